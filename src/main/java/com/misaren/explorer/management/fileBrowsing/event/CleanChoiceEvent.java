/*
 * Empty marker type with only a no-argument constructor; instances carry no data.
 */
package com.misaren.explorer.management.fileBrowsing.event;

/**
 * <p>
 * 文件功能说明：清除选择EVENT
 */
public class CleanChoiceEvent {
    public CleanChoiceEvent(){
    }
}
