/*
 * Orders DataUsage entries by ascending UNIX usage time, e.g. 100 before 200; equal times compare
 * as 0, so a stable sort keeps their original order.
 */
package com.telreza.econnect.model.item;

import java.util.Comparator;

public class DataUsageComparator implements Comparator<DataUsage> {
    @Override
    public int compare(DataUsage u1, DataUsage u2) {
        int time1 = u1.getUsageUNIX();
        int time2 = u2.getUsageUNIX();

        if(time1 > time2) {
            return 1;
        } else if(time1 == time2) {
            return 0;
        } else {
            return -1;
        }
    }
}
