/*
 * Recycles byte arrays while keeping their total at or below maxSize bytes. Each pooled buffer
 * sits in two lists that must change together with currentSize: recentBuffers in return order,
 * used to evict the oldest, and sortedBuffers in ascending length, used to find the smallest
 * buffer that fits.
 */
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

    public ByteArrayPool(int maxSize) {
        this.recentBuffers = new LinkedList<byte[]>();
        this.sortedBuffers = new ArrayList<byte[]>(64);
        this.currentSize = 0;
        this.maxSize = maxSize;

    }

    /**
     * Returns the smallest pooled buffer at least size long, which may be longer than asked, or
     * else a new array of exactly size. For example, with pooled lengths 16 and 64, a request for
     * 20 gets the 64.
     */
    public final synchronized byte[] getBuf(int size) {
        byte[] buf;
        for (int i = 0; ; i++) {
            if (i >= this.sortedBuffers.size()) {
                buf = new byte[size];
                break;
            }
            buf = this.sortedBuffers.get(i);
            if (buf.length >= size) {
                this.currentSize -= buf.length;
                this.sortedBuffers.remove(i);
                this.recentBuffers.remove(buf);
                break;
            }
        }
        return buf;
    }

    public final synchronized void returnBuf(byte[] buf) {
        if ((buf != null) && (buf.length <= this.maxSize)) {
            this.recentBuffers.add(buf);
            // A miss returns minus the insertion point minus one. For example, lengths 16 and 64
            // plus a buffer of 32 give -2, so the buffer goes in at index 1.
            int index = Collections.binarySearch(this.sortedBuffers, buf, SIZE_COMPARATOR);
            if (index < 0)
                index = -index - 1;
            this.sortedBuffers.add(index, buf);
            this.currentSize += buf.length;
            trim();
        }
    }

    private synchronized void trim() {
        // Evicts in return order. For example, with maxSize 100, holding a 60 and then returning a
        // 50 reaches 110, so the 60 is dropped.
        while (this.currentSize > this.maxSize) {
            byte[] buf = this.recentBuffers.remove(0);
            this.sortedBuffers.remove(buf);
            this.currentSize -= buf.length;
        }
    }

    static {
        SIZE_COMPARATOR = new SizeComparator();
    }
}
