/* Stand-in for the GDT / Tencent ad SDK (com.qq.e, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.qq.e.ads.nativ;

/** Ad size in dp; FULL_WIDTH fills the parent's width, AUTO_HEIGHT lets the ad size its own height. */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    final int width;
    final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
