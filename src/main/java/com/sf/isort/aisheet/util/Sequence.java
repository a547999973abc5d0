/*
 * Hands out one process-wide message number, atomically incremented and wrapping to 0 at
 * 4294967295.
 */
package com.sf.isort.aisheet.util;

import java.util.concurrent.atomic.AtomicLong;

public class Sequence {


    private static AtomicLong sn = new AtomicLong(0);

    public static long getSn(){
        return sn.incrementAndGet()%4294967295L;
    }
}
