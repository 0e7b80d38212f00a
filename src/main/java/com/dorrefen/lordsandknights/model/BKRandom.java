/*
 * Pseudo-random generator shared as a lazily created singleton. Its state is seeded from the
 * current time. Each call to next mixes that state with a fixed sequence of additions, shifts and
 * xors, stores the result as the new state and returns its high bits. nextInt reduces that value
 * to a range.
 */
package com.dorrefen.lordsandknights.model;

import java.util.Calendar;

public class BKRandom {

    public static BKRandom myInstance;

    private int state;

    public BKRandom() {
        Calendar today = Calendar.getInstance();
        // Only the low 32 bits of this product survive the int cast in setSeed.
        long seed = (today.getTimeInMillis() * 1000);
        setSeed(seed);
    }

    public static BKRandom sharedRandom() {
        if (myInstance == null) {
            myInstance = new BKRandom();
        }
        return myInstance;
    }

    public void setSeed(long aSeed) {
        state = (int) aSeed;
    }

    public int next(int bits) {
        // integer hash mixing of the current state
        int q = state;
        q = q + 2127912214 + (q << 12);
        q &= 0xffffffff;
        q = q ^ 0xc761c23c ^ (q >> 19);
        q &= 0xffffffff;
        q = q + 374761393 + (q << 5);
        q &= 0xffffffff;
        q = (q - 744332180) ^ (q << 9);
        q &= 0xffffffff;
        q = q - 42973499 + (q << 3);
        q &= 0xffffffff;
        q = q ^ 0xb55a4f09 ^ (q >> 16);
        q &= 0xffffffff;
        state = q;

        // Clearing the sign bit keeps the result non-negative. The shift by 32 - bits keeps the
        // top bits of those 31: next(32) shifts by 0 and returns 0 to 2147483647, while next(8)
        // shifts by 24 and returns 0 to 127.
        int ret = state & 0x7FFFFFFF;
        
        return ret >>> 32 - bits;

    }

    public int nextInt(int n) {
        int ret;
        // next(32) is never negative, so the result lies in 0 to n - 1 for positive n; n of zero
        // throws ArithmeticException.
        ret = next(32) % n;
        return ret;
    }
}
