/*
 * Opens a local file by path, or by a TaskModel's filePath, through FileUtil. A missing file, or
 * any exception thrown while opening, shows a toast instead of being passed to the caller.
 */
package com.misaren.explorer.utils

import android.content.Context

import com.misaren.explorer.cleaner.utils.ToastUtil
import com.misaren.explorer.data.bean.explorer.TaskModel

import java.io.File

object OpenFileUtil {
    fun openFile(context: Context, model: TaskModel) {
        openFile(context, model.filePath)
    }

    fun openFile(context: Context, filePath: String) {
        try {
            val file = File(filePath)
            // The existence check comes first, so a missing file gets its own message rather than
            // the generic failure message.
            if (!file.exists()) {
                ToastUtil.showToast(context, "文件不存在")
                return
            }
            FileUtil.openFile(context, file)
        } catch (e: Exception) {
            ToastUtil.showToast(context, "文件打卡异常")
        }
    }
}
