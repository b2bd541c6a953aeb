/*
 * Produces long values in two ways: it adds stepValue to the autoValue of a shared AutoInfo with
 * no wrap, or it draws from a range between two numeric bounds.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class LongRndType implements RndType {
    
    public LongRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Number n = (Number) info.autoValue;
        long newValue = n.longValue() + info.stepValue.longValue();
        info.autoValue = newValue;
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        long firstValue = ((Number) first).longValue();
        long lastValue = ((Number) last).longValue();
        // The subtraction is done in double, so a span wider than the long range cannot overflow.
        double diff = (double) lastValue - firstValue;
        if (diff <= 0) {
            return first;
        }
        else {
            // Narrow spans draw an exact int offset. Wider spans scale nextDouble by diff + 1 and
            // truncate the result.
            if (diff < (Integer.MAX_VALUE - 1)) {
                return new Long(firstValue + rnd.nextInt((int) diff + 1));
            }
            else {
                return firstValue + (long) (rnd.nextDouble() * (diff + 1));
            }
        }
    }
    
    public Object initialValue() {
        return 0L;
    }
}
