/*
 * Produces strings in two ways. buildFromAuto keeps a Long counter in a shared AutoInfo and
 * returns its decimal text. buildFromRange builds a string as long as the longer bound, drawing
 * each character between the characters at the same position in the two bounds. For this reason
 * initialValue is a Long, not a string.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;
import com.alvator.util.StrBuffer;

import java.util.Random;

public class StringRndType implements RndType {
    
    public StringRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Number n = (Number) info.autoValue;
        long newValue = n.longValue() + info.stepValue.longValue();
        info.autoValue = new Long(newValue);
        return String.valueOf(info.autoValue);
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        String firstValue = (String) first;
        String lastValue = (String) last;
        StrBuffer sb;
        // The shorter bound is padded with spaces, e.g. "ab" and "z" become "ab" and "z ".
        int diff = firstValue.length() - lastValue.length();
        if (diff > 0) {
            sb = new StrBuffer(lastValue);
            for (int i = 0; i < diff; ++i) {
                sb.append(" ");
            }
            lastValue = sb.toString();
        }
        else if (diff < 0) {
            diff = -diff;
            sb = new StrBuffer(firstValue);
            for (int i = 0; i < diff; ++i) {
                sb.append(" ");
            }
            firstValue = sb.toString();
        }
        assert firstValue.length() == lastValue.length();
        int len = firstValue.length();
        StrBuffer ret = new StrBuffer();
        for (int i = 0; i < len; ++i) {
            ret.append(randomChar(rnd, firstValue.charAt(i), lastValue.charAt(i)));
        }
        return ret.toString();
    }
    
    public Object initialValue() {
        return 0L;
    }

    private char randomChar(Random rnd, char first, char last) {
        // The order of the two characters does not matter, because a negative diff draws from last
        // up to first. For example, ' ' and 'b' span 67 code units.
        int diff = last - first;
        if (diff > 0) {
            return (char) (first + rnd.nextInt(diff + 1));
        }
        else if (diff < 0) {
            return (char) (last + rnd.nextInt(-diff + 1));
        }
        return first;
    }
}
