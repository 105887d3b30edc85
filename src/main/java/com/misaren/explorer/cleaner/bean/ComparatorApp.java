/*
 * Orders AppProcessInfo entries by ascending uid and, within the same uid, by descending memory,
 * so the largest memory user in a uid comes first.
 */
package com.misaren.explorer.cleaner.bean;

import com.misaren.explorer.cleaner.base.AppProcessInfo;

import java.util.Comparator;

public class ComparatorApp implements Comparator<AppProcessInfo> {
    @Override
    public int compare(AppProcessInfo object1, AppProcessInfo object2) {
        if (object1.getUid() == object2.getUid()) {
            // A smaller memory returns 1, which places it after the larger one.
            if (object1.getMemory() < object2.getMemory()) {
                return 1;
            } else if (object1.getMemory() == object2.getMemory()) {
                return 0;
            } else {

                return -1;
            }
        }
        return object1.getUid() - object2.getUid();
    }

}
