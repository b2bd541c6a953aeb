/*
 * Produces byte values in two ways: it steps the autoValue of a shared AutoInfo, overwriting it on
 * each call, or it draws uniformly from an inclusive range between two numeric bounds.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class ByteRndType implements RndType {
    
    public ByteRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Number n = (Number) info.autoValue;
        long newValue = n.longValue() + info.stepValue.longValue();
        // The sum is taken in long so it cannot overflow. A sum of Byte.MAX_VALUE or more restarts
        // at Byte.MIN_VALUE, e.g. 120 + 10 gives -128.
        if (newValue >= Byte.MAX_VALUE) {
            newValue = Byte.MIN_VALUE;
        }
        info.autoValue = (byte) newValue;
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        int firstValue = ((Number) first).intValue();
        int lastValue = ((Number) last).intValue();
        int diff = lastValue - firstValue;
        // Equal or reversed bounds return first unchanged.
        if (diff <= 0) {
            return first;
        }
        return (byte) (firstValue + rnd.nextInt(diff + 1));
    }
    
    public Object initialValue() {
        return (byte)0;
    }
}
