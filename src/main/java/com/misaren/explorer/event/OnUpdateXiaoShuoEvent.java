/*
 * Wraps one Fiction object in a public field set at construction.
 */
package com.misaren.explorer.event;

import com.misaren.explorer.data.bean.explorer.Fiction;

public class OnUpdateXiaoShuoEvent {
    public Fiction fiction;
    public OnUpdateXiaoShuoEvent(Fiction fiction){
        this.fiction = fiction;
    }
}
