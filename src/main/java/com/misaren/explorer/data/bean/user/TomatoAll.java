/*
 * Wraps a single int tomato count, and a new instance reads 0 until setTomato is called.
 */
package com.misaren.explorer.data.bean.user;

public class TomatoAll {
    private int tomato;

    public TomatoAll() {
        super();
    }

    public int getTomato() {
        return tomato;
    }

    public void setTomato(int tomato) {
        this.tomato = tomato;
    }
}
