package com.misaren.explorer.management.fileBrowsing.event;

/**
 * <p>
 * 文件功能说明：刷新EVENT
 */
public class RefreshEvent {

}
