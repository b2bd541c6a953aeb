/*
 * Maps a grouping name, the value type and optional grouping data to a Grouper that turns each
 * value into a group key and, for NamedGrouper kinds, a display name. getGroupOnNames lists the
 * names offered for a type, getGroupType gives the type of the keys a name produces, and
 * getInstance picks the grouper, first passing the grouping data through the PushContext and then
 * parsing it. The equality, all and quarter groupers are single shared instances set up in the
 * static block; the other groupers are built on each call. Groupers that check for null map it to
 * NULL_GROUP with the name "null".
 */
package com.alvator.data2.grouping;

import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.NullGroup;
import com.alvator.data2.PushContext;
import com.alvator.ensemble.I18N;
import com.alvator.util.StringUtil;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

public class GrouperFactory {

    static {
        // These are the blank finals declared at the end of the class. Every caller gets these
        // same objects from getInstance, getEqualityInstance and getQuarterInstance, so
        // QuarterGrouper must lock its one Calendar.
        EQUALITY_GROUPER = new EqualityGrouper();
        ALL_GROUPER = new AllGrouper();
        QUARTER_GROUPER = new QuarterGrouper();
    }

    public static final String GROUP_DATE_YEAR = "Year";

    public static final String GROUP_DATE_QUARTER = "Quarter";

    public static final String GROUP_DATE_MONTH = "Month";

    public static final String GROUP_DATE_MONTH_NAME = "Month (Name)";

    public static final String GROUP_DATE_MONTH_SHORT_NAME = "Month (Short Name)";

    public static final String GROUP_DATE_WEEK_OF_YEAR = "Week of Year";

    public static final String GROUP_DATE_WEEK_OF_MONTH = "Week of Month";

    public static final String GROUP_DATE_DAY_OF_YEAR = "Day of Year";

    public static final String GROUP_DATE_DAY_OF_MONTH = "Day of Month";

    public static final String GROUP_DATE_DAY_OF_WEEK = "Day of Week";

    public static final String GROUP_DATE_DAY_OF_WEEK_NAME = "Day of Week (Name)";

    public static final String GROUP_DATE_DAY_OF_WEEK_SHORT_NAME = "Day of Week (Short Name)";

    public static final String GROUP_DATE_HOUR = "Hour";

    public static final String GROUP_DATE_MINUTE = "Minute";

    public static final String GROUP_DATE_SECOND = "Second";

    public static final String GROUP_EACH_VALUE = "Each Value";

    public static final String GROUP_SUBSTRING = "Substring";

    public static final String GROUP_NONE = "None";

    public static final String GROUP_ALL = "All";

    public static final String GROUP_RANGE = "Range";

    public static final String GROUP_COUNT = "Count";

    private static final String[] GROUP_ON_NAMES = { GROUP_DATE_YEAR, GROUP_DATE_QUARTER,
            GROUP_DATE_MONTH, GROUP_DATE_MONTH_NAME, GROUP_DATE_MONTH_SHORT_NAME, GROUP_DATE_WEEK_OF_YEAR,
            GROUP_DATE_WEEK_OF_MONTH, GROUP_DATE_DAY_OF_YEAR, GROUP_DATE_DAY_OF_MONTH, GROUP_DATE_DAY_OF_WEEK,
            GROUP_DATE_DAY_OF_WEEK_NAME, GROUP_DATE_DAY_OF_WEEK_SHORT_NAME, GROUP_DATE_HOUR, GROUP_DATE_MINUTE,
            GROUP_DATE_SECOND, GROUP_EACH_VALUE, GROUP_SUBSTRING, GROUP_NONE, GROUP_ALL, GROUP_RANGE, GROUP_COUNT };

    /**
     * Returns the shared array itself rather than a copy, so a caller that writes into it changes
     * the list for every later caller.
     */
    public static String[] getGroupOnNames() {
        return GROUP_ON_NAMES;
    }

    /**
     * Each call builds a new array. Numbers add Range, strings add Substring and Range, and dates
     * add calendar fields down to the day. Times add hour to second, and timestamps add both sets.
     * Any type id not listed gets only None, All and Count.
     */
    public static String[] getGroupOnNames(DataType t) {
        int type = t.getTypeId();

        switch (type) {
        case DataType.DOUBLE_ID:
        case DataType.LONG_ID:
        case DataType.DECIMAL_ID:
            // numeric types; + increment
            return new String[] { GROUP_NONE, GROUP_EACH_VALUE, GROUP_RANGE, GROUP_ALL, GROUP_COUNT };

        case DataType.BOOLEAN_ID:
            // boolean
            return new String[] { GROUP_NONE, GROUP_EACH_VALUE, GROUP_ALL, GROUP_COUNT };

        case DataType.DATE_ID:
            // date
            return new String[] { GROUP_NONE, GROUP_EACH_VALUE, GROUP_DATE_YEAR, GROUP_DATE_QUARTER,
                    GROUP_DATE_MONTH, GROUP_DATE_MONTH_NAME, GROUP_DATE_MONTH_SHORT_NAME, GROUP_DATE_WEEK_OF_YEAR,
                    GROUP_DATE_WEEK_OF_MONTH, GROUP_DATE_DAY_OF_YEAR, GROUP_DATE_DAY_OF_MONTH, GROUP_DATE_DAY_OF_WEEK,
                    GROUP_DATE_DAY_OF_WEEK_NAME, GROUP_DATE_DAY_OF_WEEK_SHORT_NAME, GROUP_RANGE, GROUP_ALL,
                    GROUP_COUNT };

        case DataType.TIME_ID:
            // time
            return new String[] { GROUP_NONE, GROUP_EACH_VALUE, GROUP_DATE_HOUR, GROUP_DATE_MINUTE,
                    GROUP_DATE_SECOND, GROUP_RANGE, GROUP_ALL, GROUP_COUNT };

        case DataType.TIMESTAMP_ID:
            // date and time
            return new String[] { GROUP_NONE, GROUP_EACH_VALUE, GROUP_DATE_YEAR, GROUP_DATE_QUARTER,
                    GROUP_DATE_MONTH, GROUP_DATE_MONTH_NAME, GROUP_DATE_MONTH_SHORT_NAME, GROUP_DATE_WEEK_OF_YEAR,
                    GROUP_DATE_WEEK_OF_MONTH, GROUP_DATE_DAY_OF_YEAR, GROUP_DATE_DAY_OF_MONTH, GROUP_DATE_DAY_OF_WEEK,
                    GROUP_DATE_DAY_OF_WEEK_NAME, GROUP_DATE_DAY_OF_WEEK_SHORT_NAME, GROUP_DATE_HOUR,
                    GROUP_DATE_MINUTE, GROUP_DATE_SECOND, GROUP_RANGE, GROUP_ALL, GROUP_COUNT };

        case DataType.STRING_ID:
            // string; + substring
            return new String[] { GROUP_NONE, GROUP_EACH_VALUE, GROUP_SUBSTRING, GROUP_RANGE, GROUP_ALL, GROUP_COUNT };

        default:
            return new String[] { GROUP_NONE, GROUP_ALL, GROUP_COUNT };
        }
    }

    /**
     * Gives the type of the key each name yields. Calendar fields and Count give LONG. Month and
     * weekday names, Substring, All and Range give STRING. Each Value keeps the input type. None
     * and any unknown name give UNKNOWN.
     */
    public static DataType getGroupType(String groupOn, DataType type) {
        if (GROUP_DATE_YEAR.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_QUARTER.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_MONTH.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_MONTH_NAME.equals(groupOn)) {
            return DataType.STRING;
        } else if (GROUP_DATE_MONTH_SHORT_NAME.equals(groupOn)) {
            return DataType.STRING;
        } else if (GROUP_DATE_WEEK_OF_YEAR.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_WEEK_OF_MONTH.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_DAY_OF_YEAR.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_DAY_OF_MONTH.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_DAY_OF_WEEK.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_DAY_OF_WEEK_NAME.equals(groupOn)) {
            return DataType.STRING;
        } else if (GROUP_DATE_DAY_OF_WEEK_SHORT_NAME.equals(groupOn)) {
            return DataType.STRING;
        } else if (GROUP_DATE_HOUR.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_MINUTE.equals(groupOn)) {
            return DataType.LONG;
        } else if (GROUP_DATE_SECOND.equals(groupOn)) {
            return DataType.LONG;

        } else if (GROUP_EACH_VALUE.equals(groupOn)) {
            return type;

        } else if (GROUP_SUBSTRING.equals(groupOn)) {
            return DataType.STRING;

        } else if (GROUP_NONE.equals(groupOn)) {
            return DataType.UNKNOWN;

        } else if (GROUP_ALL.equals(groupOn)) {
            return DataType.STRING;

        } else if (GROUP_RANGE.equals(groupOn)) {
            return DataType.STRING;

        } else if (GROUP_COUNT.equals(groupOn)) {
            return DataType.LONG;

        } else {
            return DataType.UNKNOWN;
        }
    }

    // resolve(null, ...) passes no context: the grouping data is then used as given.
    private static String substitute(PushContext cxt, String groupData) {
        return cxt != null ? cxt.substitute(groupData) : groupData;
    }

    /**
     * Names are checked in a fixed order before the type is looked at. All, Count, Each Value,
     * Quarter and Range are chosen whatever the type. Only the remaining names reach the switch on
     * the type id. Example: type DATE, name "Month", data "3" gives a DateGrouper on
     * Calendar.MONTH with interval 3.
     */
    public static Grouper getInstance(PushContext cxt, DataSchema schema, DataType type, String groupOn,
            String groupData) {
        // A null or empty name groups by equality, the same as "Each Value".
        if (groupOn == null || groupOn.length() == 0) {
            return EQUALITY_GROUPER;
        }

        // This is the only branch that returns no grouper, so callers must handle null.
        if (GROUP_NONE.equals(groupOn)) {
            return null;
        }

        if (GROUP_ALL.equals(groupOn)) {
            return ALL_GROUPER;
        }

        if (GROUP_COUNT.equals(groupOn)) {
            // Count and Range get the substituted text unparsed; those classes interpret it.
            return new CountGrouper(substitute(cxt, groupData));

        }

        if (GROUP_EACH_VALUE.equals(groupOn)) {
            return EQUALITY_GROUPER;
        }
        
        if (GROUP_DATE_QUARTER.equals(groupOn)) {
            return QUARTER_GROUPER;
        }

        if (GROUP_RANGE.equals(groupOn)) {
            return new RangeGrouper(schema, type, substitute(cxt, groupData));
        }

        // A name not matched above is judged by the type. For example, a calendar field name on a
        // STRING column ends up in plain equality grouping.
        switch (type.getTypeId()) {
        case DataType.STRING_ID:
            // A grouper built here is always case sensitive; getStringInstance lets the caller
            // choose.
            if (GROUP_SUBSTRING.equals(groupOn)) {
                // groupData is substituted with cxt before it is parsed as a range.
                SubstringRange range = new SubstringRange(substitute(cxt, groupData));
                return new StringGrouper(range, true);

            } else {
                return EQUALITY_GROUPER;
            }

        case DataType.TIMESTAMP_ID:
        case DataType.DATE_ID:
        case DataType.TIME_ID: {
            // The interval stays 1 when the grouping data is empty or does not parse as an int. A
            // parse failure is only logged.
            int groupInterval = 1;
            if (StringUtil.notEmpty(groupData)) {
                String gd = substitute(cxt, groupData);
                try {
                    groupInterval = Integer.parseInt(gd);

                } catch (NumberFormatException ex) {
                    m_Log.warn("Unable to parse " + gd + " as an integer");
                }
            }

            // An interval of 0 falls back to equality grouping, so no grouper ever divides by it.
            if (groupInterval == 0) {
                return EQUALITY_GROUPER;
            } else {
                return new DateGrouper(groupOn, groupInterval);
            }
        }

        // DECIMAL_ID is not listed, so decimals reach the default branch and are grouped by
        // equality. Unlike the date branch, this one has no emptiness check: empty data goes to
        // parseInt, throws NumberFormatException, is logged, and leaves the interval at 1.
        case DataType.LONG_ID:
        case DataType.DOUBLE_ID: {
            int groupInterval = 1;
             String gd = substitute(cxt, groupData);
             try {
                 groupInterval = Integer.parseInt(gd);

             } catch (NumberFormatException ex) {
                 m_Log.warn("Unable to parse " + gd + " as an integer");
             }

             if (groupInterval == 0) {
                 return EQUALITY_GROUPER;
             }

             return new NumberGrouper(groupInterval);
        }

        default:
            return EQUALITY_GROUPER;
        }
    }

    /**
     * Each distinct value is its own group; the value itself is the key.
     */
    private static class EqualityGrouper implements NamedGrouper {
        @Override
        public Object getGroup(Object o) {
            if (o == null) {
                return NULL_GROUP;
            }

            return o;
        }

        @Override
        public DataType getGroupType(DataType input) {
            return input;
        }

        @Override
        public String getGroupName(Object o, DataType type) {
            if (o == null) {
                return NULL_GROUP_NAME;
            }

            int typeId = type.getTypeId();
            if (typeId == DataType.DATE_ID) {
                // Dates and times are named with the default-locale DateFormat. Other types,
                // timestamps included, use toString.
                DateFormat df = DateFormat.getDateInstance();
                return df.format(o);
                
            } else if (typeId == DataType.TIME_ID) {
                DateFormat df = DateFormat.getTimeInstance();
                return df.format(o);
                
            } else {
                return o.toString();
            }
        }
    }

    public static Grouper getEqualityInstance() {
        return EQUALITY_GROUPER;
    }

    /**
     * Puts every value, null included, into the single group "All".
     */
    private static class AllGrouper implements NamedGrouper {
        @Override
        public Object getGroup(Object o) {
            return "All";
        }

        @Override
        public DataType getGroupType(DataType input) {
            return DataType.STRING;
        }

        @Override
        public String getGroupName(Object o, DataType type) {
            return "All";
        }
    }

    /**
     * Groups strings by the part that SubstringRange selects. getGroupName repeats the same steps,
     * so the name always equals the key.
     */
    private static class StringGrouper implements NamedGrouper {
        public StringGrouper(SubstringRange range, boolean caseSensitive) {
            m_Range = range;
            m_CaseSensitive = caseSensitive;
        }

        @Override
        public Object getGroup(Object o) {
            if (o == null) {
                return NULL_GROUP;
            }

            String s = m_Range.substring((String) o);
            if (!m_CaseSensitive) {
                // When not case sensitive, the part is upper-cased in the default locale, so "ab"
                // and "AB" fall into one group.
                s = s.toUpperCase(Locale.getDefault());
            }
            return s;
        }

        @Override
        public DataType getGroupType(DataType input) {
            return DataType.STRING;
        }

        @Override
        public String getGroupName(Object o, DataType type) {
            if (o == null) {
                return NULL_GROUP_NAME;
            }

            String s = m_Range.substring((String) o);
            if (!m_CaseSensitive) {
                s = s.toUpperCase(Locale.getDefault());
            }
            return s;
        }

        private final SubstringRange m_Range;

        private final boolean m_CaseSensitive;
    }

    /**
     * Calendar.MONTH runs 0 to 11, so month / 3 gives keys 0 to 3, while the name adds 1. Example:
     * May is month 4, which gives key 1 and the resource key "Quarter.2".
     */
    private static class QuarterGrouper implements NamedGrouper {
        public QuarterGrouper() {
        }

        @Override
        public Object getGroup(Object o) {
            if (o == null) {
                return NULL_GROUP;
            }

            // The single Calendar is shared by all callers of the shared instance. The lock keeps
            // setTime and get of one call from mixing with another call.
            synchronized (m_Calendar) {
                m_Calendar.setTime((Date) o);
                return Long.valueOf(m_Calendar.get(Calendar.MONTH) / 3);
            }
        }

        @Override
        public DataType getGroupType(DataType input) {
            return DataType.LONG;
        }

        @Override
        public String getGroupName(Object o, DataType type) {
            if (o == null) {
                return NULL_GROUP_NAME;
            }

            int no;
            synchronized (m_Calendar) {
                m_Calendar.setTime((Date) o);
                no = 1 + m_Calendar.get(Calendar.MONTH) / 3;
            }
            return I18N.ENSEMBLE.getString("Quarter." + no);
        }

        private final Calendar m_Calendar = Calendar.getInstance();
    }

    /**
     * If a group interval > 1 then the names need a range appended.
     * 
     */
    private static class DateGrouper implements NamedGrouper {
        /**
         * Maps the grouping name to a Calendar field. A name form shares its field with its number
         * form and differs only in getName. Quarter never arrives here, because getInstance
         * returns QUARTER_GROUPER before reaching this point.
         */
        public DateGrouper(String groupOn, int groupInterval) {
            m_GroupOn = groupOn;
            m_Calendar = Calendar.getInstance();
            m_Symbols = new DateFormatSymbols();

            if (GrouperFactory.GROUP_DATE_YEAR.equals(groupOn)) {
                m_Field = Calendar.YEAR;

            } else if (GrouperFactory.GROUP_DATE_MONTH.equals(groupOn)) {
                m_Field = Calendar.MONTH;

            } else if (GrouperFactory.GROUP_DATE_MONTH_NAME.equals(groupOn)) {
                m_Field = Calendar.MONTH;

            } else if (GrouperFactory.GROUP_DATE_MONTH_SHORT_NAME.equals(groupOn)) {
                m_Field = Calendar.MONTH;

            } else if (GrouperFactory.GROUP_DATE_WEEK_OF_YEAR.equals(groupOn)) {
                m_Field = Calendar.WEEK_OF_YEAR;

            } else if (GrouperFactory.GROUP_DATE_WEEK_OF_MONTH.equals(groupOn)) {
                m_Field = Calendar.WEEK_OF_MONTH;

            } else if (GrouperFactory.GROUP_DATE_DAY_OF_YEAR.equals(groupOn)) {
                m_Field = Calendar.DAY_OF_YEAR;

            } else if (GrouperFactory.GROUP_DATE_DAY_OF_MONTH.equals(groupOn)) {
                m_Field = Calendar.DAY_OF_MONTH;

            } else if (GrouperFactory.GROUP_DATE_DAY_OF_WEEK.equals(groupOn)) {
                m_Field = Calendar.DAY_OF_WEEK;

            } else if (GrouperFactory.GROUP_DATE_DAY_OF_WEEK_NAME.equals(groupOn)) {
                m_Field = Calendar.DAY_OF_WEEK;

            } else if (GrouperFactory.GROUP_DATE_DAY_OF_WEEK_SHORT_NAME.equals(groupOn)) {
                m_Field = Calendar.DAY_OF_WEEK;

            } else if (GrouperFactory.GROUP_DATE_HOUR.equals(groupOn)) {
                m_Field = Calendar.HOUR_OF_DAY;

            } else if (GrouperFactory.GROUP_DATE_MINUTE.equals(groupOn)) {
                m_Field = Calendar.MINUTE;

            } else if (GrouperFactory.GROUP_DATE_SECOND.equals(groupOn)) {
                m_Field = Calendar.SECOND;
            } else {
                m_Field = -1;
            }

            m_GroupInterval = groupInterval;
        }

        /**
         * Takes the Calendar field directly, so the field and the name form used by getName are
         * chosen separately.
         */
        public DateGrouper(int field, String groupOn, int groupInterval) {
            m_Calendar = Calendar.getInstance();
            m_Symbols = new DateFormatSymbols();

            m_Field = field;
            m_GroupOn = groupOn;

            m_GroupInterval = groupInterval;
        }

        @Override
        public Object getGroup(Object o) {
            if (o == null) {
                return NULL_GROUP;
            }

            m_Calendar.setTime((Date) o);
            // The key is the field value divided by the interval. With interval 3 on MONTH, months
            // 0 to 2 give key 0 and July (6) gives key 2.
            return Long.valueOf(m_Calendar.get(m_Field) / m_GroupInterval);
        }

        @Override
        public DataType getGroupType(DataType input) {
            return DataType.LONG;
        }

        @Override
        public String getGroupName(Object o, DataType type) {
            if (o == null) {
                return NULL_GROUP_NAME;
            }

            m_Calendar.setTime((Date) o);
            int value = m_Calendar.get(m_Field);

            // With interval 1 the name is just the field value. Otherwise it names the span of the
            // bucket that getGroup computed. Example: MONTH, interval 3, July (value 6) gives
            // start 6 and stop 8, and the name "7-9", because getName adds 1 for Month.
            if (m_GroupInterval == 1) {
                return getName(value);

            } else {
                int start = (value / m_GroupInterval) * m_GroupInterval;
                int stop = start + m_GroupInterval - 1;
                return getName(start) + '-' + getName(stop);
            }
        }

        /**
         * Name forms index DateFormatSymbols arrays: months 0 to 11, and weekdays by Calendar day
         * 1 (Sunday) to 7. Math.min clamps a bucket end that runs past the last entry. Example:
         * month names with interval 5 and November (10) give stop 14, which is clamped to 11.
         */
        protected String getName(int value) {
            if (GrouperFactory.GROUP_DATE_MONTH_NAME.equals(m_GroupOn)) {
                return m_Symbols.getMonths()[Math.min(value, 11)];

            } else if (GrouperFactory.GROUP_DATE_MONTH_SHORT_NAME.equals(m_GroupOn)) {
                return m_Symbols.getShortMonths()[Math.min(value, 11)];

            } else if (GrouperFactory.GROUP_DATE_DAY_OF_WEEK_NAME.equals(m_GroupOn)) {
                return m_Symbols.getWeekdays()[Math.min(value, 7)];

            } else if (GrouperFactory.GROUP_DATE_DAY_OF_WEEK_SHORT_NAME.equals(m_GroupOn)) {
                return m_Symbols.getShortWeekdays()[Math.min(value, 7)];
                
            } else if (GrouperFactory.GROUP_DATE_MONTH.equals(m_GroupOn)) {
                return Integer.toString(value+1);
                
            } else {
                return Integer.toString(value);
            }
        }

        private final String m_GroupOn;

        private final Calendar m_Calendar;

        private final DateFormatSymbols m_Symbols;

        private final int m_GroupInterval;

        private final int m_Field;
    }

    /**
     * The constructor sorts the caller's array in place and keeps it. The key is the index of the
     * first boundary greater than the value, or the boundary count when none is. With boundaries
     * 10, 20, 30: 5 gives 0, 15 gives 1, 25 gives 2 and 30 gives 3.
     */
    private static class SimpleRangeGrouper implements Grouper {
        public SimpleRangeGrouper(Comparable[] cs) {
            m_Comparables = cs;
            Arrays.sort(m_Comparables);
        }

        @Override
        public Object getGroup(Object o) {
            if (o == null) {
                return NULL_GROUP;
            }

            // With no boundaries, each value stays its own key.
            if (m_Comparables.length == 0) {
                return o;
            }

            if (m_Comparables[0].compareTo(o) > 0) {
                return Long.valueOf(0);
            }

            for (int i = 1; i < m_Comparables.length; i++) {
                if (m_Comparables[i].compareTo(o) > 0) {
                    return Long.valueOf(i);
                }
            }

            return Long.valueOf(m_Comparables.length);
        }

        @Override
        public DataType getGroupType(DataType input) {
            return DataType.LONG;
        }

        private final Comparable[] m_Comparables;
    }

    public static Grouper getRangeInstance(Comparable[] cs) {
        return new SimpleRangeGrouper(cs);
    }

    public static Grouper getStringInstance(SubstringRange range, boolean caseSensitive) {
        return new StringGrouper(range, caseSensitive);
    }

    public static Grouper getNumberInstance(int groupInterval) {
        return new NumberGrouper(groupInterval);
    }

    public static Grouper getRangeInstance(DataSchema schema, DataType type, String range) {
        return new RangeGrouper(schema, type, range);
    }

    /**
     * The field and the name form are chosen by the caller here, unlike getInstance, which derives
     * the field from the name.
     */
    public static Grouper getDateInstance(int field, String groupOn, int groupInterval) {
        return new DateGrouper(field, groupOn, groupInterval);
    }

    /**
     * Returns the shared instance; every other factory method here builds a new grouper on each
     * call.
     */
    public static Grouper getQuarterInstance() {
        return QUARTER_GROUPER;
    }
    
    
    /**
     * Truncates the number to a long and divides it by the interval. Integer division rounds
     * toward zero, so with interval 10, 25 gives 2, while both -5 and 5 give 0.
     */
    private static class NumberGrouper implements Grouper {
        public NumberGrouper(int groupInterval) {
            m_GroupInterval = groupInterval;
        }

        @Override
        public Object getGroup(Object o) {
            if (o == null) {
                return NULL_GROUP;
            }

            long value = ((Number) o).longValue();
            return Long.valueOf(value / m_GroupInterval);
        }

        @Override
        public DataType getGroupType(DataType input) {
            return DataType.LONG;
        }

        private int m_GroupInterval;
    }

    /**
     * These shared instances are assigned in the static block at the top of the class.
     */
    private static final Grouper EQUALITY_GROUPER;

    private static final Grouper ALL_GROUPER;

    private static final Grouper QUARTER_GROUPER;

    /**
     * This same object is the key that groupers checking for null return for null input.
     */
    public static final NullGroup NULL_GROUP = NullGroup.INSTANCE;

    /**
     * The display name that goes with NULL_GROUP.
     */
    private static final String NULL_GROUP_NAME = "null";

    private static final Logger m_Log = Logger.getLogger(GrouperFactory.class);
}
