/*
 * Produces double values in two ways: it adds stepValue to the autoValue of a shared AutoInfo, or
 * it draws a random value between two bounds and cuts it to the number of decimal places written
 * in the text of the bounds.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class DoubleRndType implements RndType {
    
    public DoubleRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Number n = (Number) info.autoValue;
        double newValue = n.doubleValue() + info.stepValue.doubleValue();
        info.autoValue = newValue;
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
        // Candidates cover [first, first + diff + 1), and those above last are drawn again, e.g.
        // bounds 1 and 3 accept about two draws in three.
        do {
            ret = firstValue + rnd.nextDouble() * (diff + 1);
        } while (ret > lastValue);
        // decimals is a power of ten. For bounds "1.25" and "3.5" it is 100, so 2.3456 becomes
        // floor(234.56) / 100 = 2.34.
        if ((decimals != 1)   && (decimals <= 10000)) {
            ret *= decimals;
            ret = Math.floor(ret) / decimals;
        }
        return ret;
    }
    
    public Object initialValue() {
        return 0.0d;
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
