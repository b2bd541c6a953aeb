/*
 * Produces dates in two ways: it moves the autoValue of a shared AutoInfo forward by stepValue
 * calendar days, or it picks a random whole-day offset from the first bound. Calendar arithmetic
 * uses the default time zone and keeps the time of day of the starting date.
 */
package com.alvator.data2.datasource.rnd.types;

import com.alvator.data2.DataType;
import com.alvator.data2.datasource.rnd.AutoInfo;
import com.alvator.data2.datasource.rnd.RndType;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class DateRndType implements RndType {
    
    private static final long MILLISECS_PER_DAY = 24 * 60 * 60 * 1000L;
    
    public DateRndType() {
    }
    
    public Object buildFromAuto(AutoInfo info) {
        Date d = (Date) info.autoValue;
        Calendar c = Calendar.getInstance();
        c.setTime(d);
        c.add(Calendar.DATE, info.stepValue.intValue());
        info.autoValue = c.getTime();
        return info.autoValue;
    }
    
    public Object buildFromRange(Random rnd, Object first, Object last, DataType dataType, String firstString, String lastString) {
        long firstValue = ((Date) first).getTime();
        long lastValue = ((Date) last).getTime();
        long diff = (lastValue - firstValue);
        // The span is cut to whole days, e.g. bounds 2.5 days apart give 2, so an offset of 0 to 2
        // days is drawn. A reversed span, or one under a day, returns first.
        int diffDays = (int) (diff / MILLISECS_PER_DAY);
        if (diffDays <= 0) {
            return first;
        }
        int addDays = rnd.nextInt(diffDays + 1);
        Calendar c = Calendar.getInstance();
        c.setTime((Date) first);
        c.add(Calendar.DATE, addDays);
        return c.getTime();
    }
    
    public Object initialValue() {
        return new Date(0);
    }
}
