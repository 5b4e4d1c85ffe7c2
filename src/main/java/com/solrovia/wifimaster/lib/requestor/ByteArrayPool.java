package com.solrovia.wifimaster.lib.requestor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public final class ByteArrayPool {

    private static Comparator<byte[]> SIZE_COMPARATOR;

    private List<byte[]> recentBuffers;
    private final int maxSize;
    private int currentSize;
    private List<byte[]> sortedBuffers;

    public ByteArrayPool(int i) {
        this.recentBuffers = new LinkedList();
        this.sortedBuffers = new ArrayList(64);
        this.currentSize = 0;
        this.maxSize = i;

    }

    public final synchronized byte[] getBuf(int i) {
        byte[] arrayOfByte;
        for (int j = 0; ; j++) {
            if (j >= this.sortedBuffers.size()) {
                arrayOfByte = new byte[i];
                break;
            }
            arrayOfByte = (byte[]) this.sortedBuffers.get(j);
            if (arrayOfByte.length >= i) {
                this.currentSize -= arrayOfByte.length;
                this.sortedBuffers.remove(j);
                this.recentBuffers.remove(arrayOfByte);
                break;
            }
        }
        return arrayOfByte;
    }

    public final synchronized void returnBuf(byte[] arrayOfByte) {
        if ((arrayOfByte != null) && (arrayOfByte.length <= this.maxSize)) {
            this.recentBuffers.add(arrayOfByte);
            int i = Collections.binarySearch(this.sortedBuffers, arrayOfByte, SIZE_COMPARATOR);
            if (i < 0)
                i = -i - 1;
            this.sortedBuffers.add(i, arrayOfByte);
            this.currentSize += arrayOfByte.length;
            trim();
        }
    }

    private synchronized void trim() {
        while (this.currentSize > this.maxSize) {
            byte[] arrayOfByte = (byte[]) this.recentBuffers.remove(0);
            this.sortedBuffers.remove(arrayOfByte);
            this.currentSize -= arrayOfByte.length;
        }
    }

    static {
        SIZE_COMPARATOR = new SizeComparator();
    }
}
