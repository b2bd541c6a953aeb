/*
 * Produces int values in two ways: it steps the autoValue of a shared AutoInfo, or it draws
 * uniformly from an inclusive range between two numeric bounds.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class IntegerRndType implements RndType {
    
    public IntegerRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Number n = (Number) info.autoValue;
        long newValue = n.longValue() + info.stepValue.longValue();
        // A long sum of Integer.MAX_VALUE or more restarts at Integer.MIN_VALUE.
        if (newValue >= Integer.MAX_VALUE) {
            newValue = Integer.MIN_VALUE;
        }
        info.autoValue = (int) newValue;
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        int firstValue = ((Number) first).intValue();
        int lastValue = ((Number) last).intValue();
        // The span is computed in long, so bounds -2000000000 and 2000000000 give 4000000000
        // instead of overflowing.
        long diff = (long) lastValue - firstValue;
        if (diff <= 0) {
            return first;
        }
        if (diff < Integer.MAX_VALUE) {
            return firstValue + rnd.nextInt((int) diff + 1);
        }
        // Spans of Integer.MAX_VALUE or more are too wide for nextInt, so they take floorMod of a
        // random long, which stays in [0, diff].
        return (int) (firstValue + Math.floorMod(rnd.nextLong(), diff + 1));
    }
    
    public Object initialValue() {
        return 0;
    }
}
