/*
 * Produces short values in two ways: it steps the autoValue of a shared AutoInfo, overwriting it
 * on each call, or it draws uniformly from an inclusive range between two numeric bounds.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class ShortRndType implements RndType {
    
    public ShortRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Number n = (Number) info.autoValue;
        long newValue = n.longValue() + info.stepValue.longValue();
        // A sum of Short.MAX_VALUE or more restarts at Short.MIN_VALUE, e.g. 32760 + 10 gives
        // -32768.
        if (newValue >= Short.MAX_VALUE) {
            newValue = Short.MIN_VALUE;
        }
        info.autoValue = (short) newValue;
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        int firstValue = ((Number) first).intValue();
        int lastValue = ((Number) last).intValue();
        int diff = lastValue - firstValue;
        // Equal or reversed bounds return first.
        if (diff <= 0) {
            return first;
        }
        return (short) (firstValue + rnd.nextInt(diff + 1));
    }
    
    public Object initialValue() {
        return (short)0;
    }
}
