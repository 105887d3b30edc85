/* Stand-in for the GDT / Tencent ad SDK (com.qq.e, not served): a plain placeholder ad (a view that says "ad"), no network. */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
    /** The placeholder ads keep no state across processes, so there is nothing to set. */
    public static void setMultiProcess(boolean multiProcess) {
    }
}
