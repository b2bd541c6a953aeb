/*
 * Produces BigDecimal values in two ways: it adds the BigDecimal stepValue to the autoValue of a
 * shared AutoInfo, or it draws a random value between two bounds. The range path takes its scale
 * from the text of the bounds, so firstString and lastString must be non-null.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.DecimalHelper;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.math.BigDecimal;
import java.util.Random;

public class DecimalRndType implements RndType {
    
    public DecimalRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        BigDecimal n = (BigDecimal) info.autoValue;
        info.autoValue = n.add((BigDecimal) info.stepValue);
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        BigDecimal firstValue = (BigDecimal) first;
        BigDecimal lastValue = (BigDecimal) last;
        int decimals = getDecimals(firstString);
        // The wider of the two scales is used, e.g. "1.5" and "2.25" give 2.
        decimals = Math.max(decimals, getDecimals(lastString));
        BigDecimal diff = lastValue.subtract(firstValue);
        if (diff.compareTo(BigDecimal.ZERO) <= 0) {
            return first;
        }
        BigDecimal ret = BigDecimal.ZERO;
        // nextDouble times diff + 1 spans [first, last + 1), and any draw above last is retried,
        // so each draw is accepted with a probability of about diff / (diff + 1).
        do {
            BigDecimal random = new BigDecimal(rnd.nextDouble());
            ret = firstValue.add(random.multiply(diff.add(BigDecimal.ONE)));
        } while (ret.compareTo(lastValue) > 0);
        
        // The double-derived value is rounded to the digit count of the bounds.
        if (decimals <= 10000) {
            ret = ret.setScale(decimals, DecimalHelper.MATH_CONTEXT.getRoundingMode());
        }
        return ret;
    }
    
    public Object initialValue() {
        return BigDecimal.ZERO;
    }
    
    // Number of digits after the decimal point, or 1 if there is no decimal point.
    private int getDecimals(String s) {
        String buff = s.trim();
        int idx = buff.indexOf('.');
        if (idx < 0) {
            return 1;
        }
        return buff.length() - idx - 1;
    }

}
