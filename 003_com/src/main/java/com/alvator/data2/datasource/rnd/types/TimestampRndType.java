/*
 * Produces timestamps as Dates in two ways: it steps the autoValue of a shared AutoInfo by
 * stepValue seconds, or it draws a random offset from the first bound made of whole days plus
 * milliseconds.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class TimestampRndType implements RndType {
    
    private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000L;
    
    public TimestampRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Date d = (Date) info.autoValue;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.SECOND, info.stepValue.intValue());
        info.autoValue = c.getTime();
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        long firstValue = ((Date) first).getTime();
        long lastValue = ((Date) last).getTime();
        long diff = (lastValue - firstValue);
        int diffDays = (int) (diff / MILLISECS_PER_DAY);
        // diffSecs holds the milliseconds left over after whole days. This is under 86400000, so
        // the int cast is exact.
        int diffSecs = (int) (diff % MILLISECS_PER_DAY);
        if (diffDays < 0) {
            return first;
        }
        if (diffDays == 0) {
            if (diffSecs <= 0) {
                return first;
            }
            return new Date(firstValue + rnd.nextInt(diffSecs + 1));
        }
        // Days and leftover milliseconds are drawn separately, e.g. a span of one day and 5000 ms
        // gives 0 or 1 days plus 0 to 5000 ms.
        return new Date(firstValue + rnd.nextInt(diffDays + 1) * MILLISECS_PER_DAY + rnd.nextInt(diffSecs + 1));
    }
    
    public Object initialValue() {
        return new Date(0);
    }
}
