package com.misaren.explorer.cleaner.scan

import android.graphics.drawable.Drawable
import com.misaren.explorer.cleaner.process.AndroidAppProcess

/**
 * One app's share of RAM found by ScanManager.scanRam: its processes and their summed private
 * dirty memory in MB.
 */
class AppRamInfo(
    val appName: String?,
    val pkg: String,
    val size: Float,
    val icon: Drawable?,
    val processes: ArrayList<AndroidAppProcess>
)
