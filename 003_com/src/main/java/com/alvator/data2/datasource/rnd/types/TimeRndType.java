/*
 * Produces time values as Dates in two ways: it steps the autoValue of a shared AutoInfo by
 * stepValue seconds, or it draws a whole-second offset from the first bound within a range.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class TimeRndType implements RndType {
    
    public TimeRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Date d = (Date) info.autoValue;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.SECOND, info.stepValue.intValue());
        // After the seconds are added, the day of month is reset to 1. Month and year stay as the
        // addition left them.
        c.set(Calendar.DAY_OF_MONTH, 1);
        info.autoValue = c.getTime();
        return info.autoValue;
    }

    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        long firstValue = ((Date) first).getTime();
        long lastValue = ((Date) last).getTime();
        long diff = (lastValue - firstValue);
        // The span is converted to whole seconds; a non-positive value returns first.
        long diffSecs = diff / 1000;
        if (diffSecs <= 0) {
            return first;
        }
        // Offsets are whole seconds, so the result keeps the millisecond part of first, e.g.
        // bounds 90.5 s apart give an offset of 0 to 90 s.
        return new Date(firstValue + (long) (rnd.nextDouble() * (diffSecs + 1)) * 1000L);
    }
    
    public Object initialValue() {
        return new Date(0);
    }
}
