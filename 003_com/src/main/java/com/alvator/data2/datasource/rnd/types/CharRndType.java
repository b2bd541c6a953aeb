/*
 * Produces char values in two ways: it steps the autoValue of a shared AutoInfo, overwriting it on
 * each call, or it draws a character uniformly from an inclusive range of code units.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class CharRndType implements RndType {
    
    public CharRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Character c = (Character) info.autoValue;
        long newValue = c.charValue() + info.stepValue.longValue();
        // A sum at or above Character.MAX_VALUE restarts at 0.
        if (newValue >= Character.MAX_VALUE) {
            newValue = 0;
        }
        info.autoValue = (char) newValue;
        return info.autoValue;
    }

    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        char firstValue = (Character) first;
        char lastValue = (Character) last;
        int diff = lastValue - firstValue;
        // Equal or reversed bounds return first. Otherwise nextInt(diff + 1) lets last be drawn,
        // e.g. 'a' to 'c' gives one of three characters.
        if (diff <= 0) {
            return first;
        }
        else {
            return new Character((char) (firstValue + rnd.nextInt(diff + 1)));
        }
    }
    
    public Object initialValue() {
        return (char)0;
    }
}
