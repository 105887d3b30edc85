package com.misaren.explorer.management.fileBrowsing.event;

/**
 * <p>
 * 文件功能说明：清除选择EVENT
 */
public class CleanActionModeEvent {

}
