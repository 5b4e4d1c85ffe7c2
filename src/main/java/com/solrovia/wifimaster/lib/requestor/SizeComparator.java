package com.solrovia.wifimaster.lib.requestor;

import java.util.Comparator;

final class SizeComparator implements Comparator<byte[]> {
    SizeComparator() {
    }

    public final int compare(byte[] arrayOfByte, byte[] arrayOfByte2) {
        return arrayOfByte.length - arrayOfByte2.length;
    }
}
