/*
 * Carries one int, fixed at construction and readable or replaceable through its accessors.
 */
package com.misaren.explorer.event;

public class UpdateTomatoEvent {
    //显示番茄信息的位置
    private int tomato;

    public UpdateTomatoEvent(int tomato) {
        this.tomato = tomato;
    }

    public int getTomato() {
        return tomato;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }
}
