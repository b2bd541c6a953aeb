/*
 * Produces float values in two ways: it adds stepValue to the autoValue of a shared AutoInfo, or
 * it draws a random value between two bounds. The range value is drawn in double precision, cut to
 * the decimal places written in the text of the bounds, and then narrowed to float.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class FloatRndType implements RndType {
    
    public FloatRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Number n = (Number) info.autoValue;
        // The sum is taken in double, so it can pass Float.MAX_VALUE and reach the wrap check
        // instead of becoming float infinity.
        double newValue = n.doubleValue() + info.stepValue.doubleValue();
        // Reaching the float maximum restarts at -Float.MAX_VALUE, the most negative float.
        if (newValue >= Float.MAX_VALUE) {
            newValue = -Float.MAX_VALUE;
        }
        info.autoValue = (float) newValue;
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        double firstValue = ((Number) first).doubleValue();
        double lastValue = ((Number) last).doubleValue();
        long decimals = getDecimals(firstString);
        decimals = Math.max(decimals, getDecimals(lastString));
        double diff = lastValue - firstValue;
        if (diff <= 0) {
            return first;
        }
        double ret = 0;
        // Candidates cover [first, first + diff + 1), and those above last are drawn again.
        do {
            ret = firstValue + rnd.nextDouble() * (diff + 1);
        } while (ret > lastValue);
        // With bounds "0.5" and "2.125", decimals is 1000, so 1.23456 becomes floor(1234.56) /
        // 1000 = 1.234 before the float cast.
        if ((decimals != 1)   && (decimals <= 10000)) {
            ret *= decimals;
            ret = Math.floor(ret) / decimals;
        }
        return (float) ret;
    }
    
    public Object initialValue() {
        return 0.0f;
    }
    
    // 10 to the power of the number of digits after the decimal point, or 1 if there is none.
    private long getDecimals(String s) {
        String buff = s.trim();
        int idx = buff.indexOf('.');
        if (idx < 0) {
            return 1;
        }
        int len = buff.length() - idx - 1;
        return (long) Math.pow(10.0, len);
    }
}
