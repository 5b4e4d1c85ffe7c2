/*
 * Orders byte arrays by ascending length; subtraction cannot overflow because lengths are never
 * negative.
 */
package com.solrovia.wifimaster.lib.requestor;

import java.util.Comparator;

final class SizeComparator implements Comparator<byte[]> {
    SizeComparator() {
    }

    public final int compare(byte[] first, byte[] second) {
        return first.length - second.length;
    }
}
