/*
 * Produces Boolean values. buildFromAuto flips the autoValue kept in a shared AutoInfo on each
 * call, and initialValue starts it at FALSE. buildFromRange makes a coin flip between two bounds.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Random;

public class BooleanRndType implements RndType {

    public BooleanRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        // Only FALSE becomes TRUE; TRUE, null or any other object becomes FALSE.
        if (Boolean.FALSE.equals(info.autoValue)) {
            info.autoValue = Boolean.TRUE;
        }
        else {
            info.autoValue = Boolean.FALSE;
        }
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        if (first.equals(last)) {
            return first;
        }
        return rnd.nextBoolean()  ?Boolean.TRUE :Boolean.FALSE;
    }
    
    public Object initialValue() {
        return Boolean.FALSE;
    }
}
