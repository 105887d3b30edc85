/*
 * Carries one flag; the constructor always overwrites its default.
 */
package com.misaren.explorer.event;

public class LogoutEvent {
    //是否展示退出成功
    public boolean showToast = true;


    public LogoutEvent(boolean showToast){
        this.showToast = showToast;
    }
}
