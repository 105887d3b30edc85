/*
 * Holds four int counts, total, checkTotal, unCheckTotal and rejectTotal, each set and read on its
 * own.
 */
package com.misaren.explorer.data.bean.withdraw;

public class WithdrawInfo {
    private int unCheckTotal;
    /**
     * total is stored as given and is not computed from the other three counts, so nothing here
     * keeps it equal to their sum.
     */
    private int total;
    private int checkTotal;
    private int rejectTotal;

    public void setUnCheckTotal(int unCheckTotal) {
        this.unCheckTotal = unCheckTotal;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setCheckTotal(int checkTotal) {
        this.checkTotal = checkTotal;
    }

    public void setRejectTotal(int rejectTotal) {
        this.rejectTotal = rejectTotal;
    }

    public int getUnCheckTotal() {
        return unCheckTotal;
    }

    public int getTotal() {
        return total;
    }

    public int getCheckTotal() {
        return checkTotal;
    }

    public int getRejectTotal() {
        return rejectTotal;
    }
}
