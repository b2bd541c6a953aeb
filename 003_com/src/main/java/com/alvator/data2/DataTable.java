/*
 * Holds a whole result set in memory as an array of records plus a tree of group nodes, each node
 * covering an inclusive index range of that array. The nested Builder is a listener that another
 * source pushes into: it collects records in arrival order and opens and closes group nodes around
 * them, so the tree mirrors the pushed grouping. The aggregate and search methods take a group
 * node and a column index and scan only that node's range. pushTo replays the table to another
 * listener, walking the group tree when there is one and the flat records otherwise.
 */
package com.alvator.data2;

import com.alvator.arch.IAdaptable;
import com.alvator.data2.function.Function;
import com.alvator.data2.function.RangedFunction;
import com.alvator.data2.function.RecordFunction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;
import java.util.TreeSet;

public final class DataTable extends AbstractDataSource {
    /*
     * Builder handles pushing records for a DataTable.
     */
    public static class Builder implements DataListener2 {
        /**
         * Abort checks go to the given context; without an owner, getAdapter reports the table
         * under construction.
         */
        public Builder(PushContext cxt) {
            m_Context = cxt;
        }

        /**
         * The owner, when given, is what getAdapter hands out as the IDataSource in place of the
         * table being built.
         */
        public Builder(PushContext cxt, IDataSource owner) {
            m_Context = cxt;
            m_Owner = owner;
        }

        public <T> T getAdapter(Class<T> cls) {
            if (cls == IDataSource.class) {
                if (m_Owner != null) {
                    return cls.cast(m_Owner);
                } else {
                    // Before startData runs no table exists yet, so this returns null.
                    return cls.cast(m_Table);
                }
            }
            return null;
        }

        /**
         * Creates the table on the first call; on later calls it refreshes the existing table's
         * name and schema. The new root is pushed as the bottom of the stack so startGroup always
         * finds a parent.
         */
        public void startData(IDataSource src) {
            if (m_Table == null) {
                m_Table = new DataTable(src.getName(), src.getSchema());
            } else {
                m_Table.m_Name = src.getName();
                m_Table.m_Schema = src.getSchema();
            }
            m_Table.m_Root = new GroupNode();
            m_Groups.push(m_Table.m_Root);
        }

        public void startGroup(DataGroup group) {
            GroupNode parent = (GroupNode) m_Groups.peek();
            GroupNode newGroup = new GroupNode(parent, group.getName());
            // The start is the index the group's next record will get, since records are appended
            // in order; e.g. with 7 records collected, the group starts at 7.
            newGroup.setStart(m_Records.size());
            m_Groups.push(newGroup);
        }

        public boolean processRecord(DataRecord record) throws DataException {
            // The record is kept even when the context then reports an abort, so the last record
            // received is still in the table.
            m_Records.add(record);
            // allow the context to terminate processing
            if (m_Context.isAborted()) {
                return false;
            }
            return true;
        }

        public void endGroup(DataGroup group) {
            GroupNode gn = (GroupNode) m_Groups.pop();
            // Stop is the last index appended so far; a group that received no records ends with
            // stop one below start, e.g. start 7 and stop 6, which max treats as empty.
            gn.setStop(m_Records.size() - 1);
        }

        public void endData(IDataSource src) {
            m_Groups.clear();
            DataRecord[] recs = new DataRecord[m_Records.size()];
            m_Records.toArray(recs);
            // The list is copied to an array once here, and the root is widened to the whole
            // array, so with no records it spans 0 to -1.
            m_Table.m_Records = recs;
            m_Table.m_Root.setStart(0);
            m_Table.m_Root.setStop(recs.length - 1);
        }

        public DataTable getTable() {
            // The table is null only if startData never ran; the assertion checks that endData set
            // the records, and runs only with assertions enabled.
            assert ((m_Table == null) || (m_Table.m_Records != null)) : "Records is null";
            return m_Table;
        }

        private List<DataRecord> m_Records = new ArrayList<DataRecord>();
        /**
         * Open groups, with the root at the bottom; startGroup and endGroup must nest properly for
         * start and stop indexes to match.
         */
        private Stack<DataGroup> m_Groups = new Stack<DataGroup>();
        private final PushContext m_Context;
        private DataTable m_Table;
        private IDataSource m_Owner;
    }

    public static DataTable build(IDataSource ds) throws DataException {
        return build(new DefaultPushContext(), ds);
    }

    public static DataTable build(IDataSource ds, IDataSource owner) throws DataException {
        return build(new DefaultPushContext(), ds, owner);
    }

    /**
     * A DataTable input is returned as is, without pushing, so the result may be the very object
     * passed in; anything else is pushed through a fresh Builder.
     */
    public static DataTable build(PushContext cxt, IDataSource ds) throws DataException {
        if (ds instanceof DataTable) {
            return (DataTable) ds;
        }
        Builder b = new Builder(cxt);
        ds.pushTo(cxt, b);
        return b.getTable();
    }

    /**
     * Same as the two-argument form, but during the push the builder reports owner as its
     * IDataSource adapter.
     */
    public static DataTable build(PushContext cxt, IDataSource ds, IDataSource owner) throws DataException {
        if (ds instanceof DataTable) {
            return (DataTable) ds;
        }
        Builder b = new Builder(cxt, owner);
        ds.pushTo(cxt, b);
        return b.getTable();
    }

    protected DataTable() {
    }

    protected DataTable(String name, DataSchema schema) {
        m_Name = name;
        m_Schema = schema;
    }

    /**
     * Shares the other table's record array and group tree rather than copying them, so changes to
     * records in either table are seen by both.
     */
    protected DataTable(DataTable table) {
        m_Name = table.m_Name;
        m_Schema = table.m_Schema;
        m_Records = table.m_Records;
        m_Root = table.m_Root;
    }

    public DataTable(String name, DataSchema schema, DataRecord[] records) {
        m_Name = name;
        setRecords(schema, records);
    }

    public int hashCode() {
        // Seeds the hash with the record count, then XORs in each record's hash, so the result
        // doesn't depend on record order.
        int code = m_Records.length;
        for (int i = 0; i < m_Records.length; i++) {
            code ^= m_Records[i].hashCode();
        }
        return code;
    }

    //
    // Adaptable support
    //
    public <T> T getAdapter(Class<T> cls) {
        // Only IAdaptable is supported; every other class yields null.
        if (cls == IAdaptable.class) {
            return cls.cast(this);
        }
        return null;
    }

    //
    // Accessors
    //
    public String getName() {
        return m_Name;
    }

    public void setName(String name) {
        m_Name = name;
    }

    public String getType() {
        return "DataTable";
    }

    public DataSchema getSchema() {
        return m_Schema;
    }

    public int getColumnIndex(String name) {
        return m_Schema.getColumnIndex(name);
    }

    public void setDescription(String desc) {
        m_Description = desc;
    }

    public String getDescription() {
        return m_Description;
    }

    //
    // Records
    //
    public void setRecords(DataSchema schema, DataRecord[] records) {
        // The asserts guard only when assertions are enabled. The root is rebuilt to span the new
        // records, which drops any earlier grouping.
        assert schema != null : "Schema is null";
        assert records != null : "Records is null";
        m_Schema = schema;
        m_Records = records;
        m_Root = new GroupNode(0, records.length - 1);
    }

    public int getRecordCount() {
        return m_Records.length;
    }

    public DataRecord getRecord(int idx) {
        return m_Records[idx];
    }

    public DataRecord[] getRecords() {
        return m_Records;
    }

    public DataTable subTable(int start, int len) {
        // Copies len records from start into a new array, so the sub-table has its own array but
        // shares the record objects and schema, and has no groups; a range past the end makes
        // arraycopy throw IndexOutOfBoundsException.
        DataRecord[] recs = new DataRecord[len];
        System.arraycopy(m_Records, start, recs, 0, recs.length);
        return new DataTable(m_Name, m_Schema, recs);
    }

    //
    // Data Access
    //
    public Object[] getUniqueValues(String fieldname) {
        int idx = getColumnIndex(fieldname);
        return getUniqueValues(idx);
    }

    public Object[] getUniqueValues(int idx) {
        // A negative index gives an empty array. Values are sorted by natural order and nulls are
        // skipped, so every non-null value in the column must be comparable to the others.
        if (idx >= 0) {
            Set<Object> set = new TreeSet<Object>();
            for (int i = 0; i < m_Records.length; i++) {
                Object value = m_Records[i].getData(idx);
                if (value != null) {
                    set.add(value);
                }
            }
            Object[] ret = new Object[set.size()];
            set.toArray(ret);
            return ret;
        }
        return new Object[0];
    }

    public Object[] getUniqueValuesInOriginalOrder(int idx) {
        if (idx >= 0) {
            // Keeps first-seen order instead of sorted order, and drops duplicates by equals and
            // hashCode.
            Set<Object> set = new LinkedHashSet<Object>();
            for (int i = 0; i < m_Records.length; i++) {
                Object value = m_Records[i].getData(idx);
                if (value != null) {
                    set.add(value);
                }
            }
            Object[] ret = new Object[set.size()];
            set.toArray(ret);
            return ret;
        }
        return new Object[0];
    }

    public Object[] getUniqueValuesIncludingNull(int idx) {
        if (idx >= 0) {
            boolean hasNull = false;
            Set<Object> set = new TreeSet<Object>();
            for (int i = 0; i < m_Records.length; i++) {
                Object value = m_Records[i].getData(idx);
                if (value != null) {
                    set.add(value);
                } else {
                    hasNull = true;
                }
            }
            // A null in the column takes slot 0, which is left unset, and the sorted values shift
            // one place right; e.g. values b, null, a give null, a, b.
            if (hasNull) {
                Object[] ret = new Object[set.size() + 1];
                System.arraycopy(set.toArray(), 0, ret, 1, set.size());
                return ret;
            } else {
                Object[] ret = new Object[set.size()];
                set.toArray(ret);
                return ret;
            }
        }
        return new Object[0];
    }

    public Object[] getValues(String fieldname) {
        int idx = getColumnIndex(fieldname);
        return getValues(idx);
    }

    public Object[] getValues(int idx) {
        if (idx >= 0) {
            // One entry per record, nulls included, in record order.
            Object[] ret = new Object[m_Records.length];
            for (int i = 0; i < ret.length; i++) {
                ret[i] = m_Records[i].getData(idx);
            }
            return ret;
        }
        return new Object[0];
    }

    public Map<Object, Integer> getOccurrences(int idx) {
        // NULLS_FIRST lets null be a key, which a natural-order TreeMap would reject, and sorts it
        // before other values; e.g. a column x, null, x gives {null=1, x=2}.
        Map<Object, Integer> map = new TreeMap<Object, Integer>(NULLS_FIRST);
        if (idx >= 0) {
            for (int i = 0; i < m_Records.length; i++) {
                Object value = m_Records[i].getData(idx);
                Integer count = map.get(value);
                if (count == null) {
                    map.put(value, 1);
                } else {
                    map.put(value, count + 1);
                }
            }
        }
        return map;
    }

    public Object lookup(String name, Object value, String lookup) throws DataException {
        int find = m_Schema.getColumnIndex(name);
        int ret = m_Schema.getColumnIndex(lookup);
        if ((find < 0) || (ret < 0)) {
            return null;
        }
        DataType findType = m_Schema.getColumnType(find);
        // The probe value is converted to the search column's type before equals is used. The
        // first matching record's lookup cell is returned; a missing column or no match gives
        // null.
        Object narrowValue = m_Schema.narrow(findType, value);
        for (int i = 0; i < m_Records.length; i++) {
            Object o = m_Records[i].getData(find);
            if (narrowValue.equals(o)) {
                return m_Records[i].getData(ret);
            }
        }
        return null;
    }

    /**
     * Like lookup, but returns the first matching record itself.
     */
    public DataRecord lookupRecord(String name, Object value) throws DataException {
        int find = m_Schema.getColumnIndex(name);
        if (find < 0) {
            return null;
        }
        DataType findType = m_Schema.getColumnType(find);
        Object narrowValue = m_Schema.narrow(findType, value);
        for (int i = 0; i < m_Records.length; i++) {
            Object o = m_Records[i].getData(find);
            if (narrowValue.equals(o)) {
                return m_Records[i];
            }
        }
        return null;
    }

    public int seek(GroupNode group, int idx, Object value) {
        // Scans the group's inclusive range and returns the first absolute record index whose cell
        // equals value, or -1; value must not be null because equals is called on it.
        int start = group.getStart();
        int stop = group.getStop();
        for (int i = start; i <= stop; i++) {
            Object o = m_Records[i].getData(idx);
            if (value.equals(o)) {
                return i;
            }
        }
        return -1;
    }

    public int seek(int start, int idx, Object value) {
        // Same scan, running from start to the table's end instead of within a group.
        int stop = m_Records.length - 1;
        for (int i = start; i <= stop; i++) {
            Object o = m_Records[i].getData(idx);
            if (value.equals(o)) {
                return i;
            }
        }
        return -1;
    }

    public DataTable select(GroupNode group, int idx, Object value) {
        List<DataRecord> records = new ArrayList<DataRecord>();
        int start = group.getStart();
        int stop = group.getStop();
        for (int i = start; i <= stop; i++) {
            Object o = m_Records[i].getData(idx);
            // Null matches only null. Numbers of different classes that fail equals still match
            // when their double values are equal, e.g. Integer 3 and Long 3L.
            if (value == null) {
                if (o == null) {
                    records.add(m_Records[i]);
                }
            } else {
                if (value.equals(o)) {
                    records.add(m_Records[i]);
                } else if (value instanceof Number && o instanceof Number) {
                    double v1 = ((Number) value).doubleValue();
                    double v2 = ((Number) o).doubleValue();
                    if (v1 == v2) {
                        records.add(m_Records[i]);
                    }
                }
            }
        }
        // The result is a new table with its own array and a flat root over the matches, so it
        // carries no groups.
        DataTable table = new DataTable(m_Name, m_Schema);
        table.m_Records = new DataRecord[records.size()];
        records.toArray(table.m_Records);
        table.m_Root = new GroupNode(0, records.size() - 1);
        return table;
    }

    public Object apply(Function fn, GroupNode group, int idx) {
        int start = group.getStart();
        int stop = group.getStop();
        // A RecordFunction is told the column and fed whole records; any other function gets just
        // the column's cell.
        if (fn instanceof RecordFunction) {
            ((RecordFunction) fn).setColumnIndex(idx);
            for (int i = start; i <= stop; i++) {
                fn.update(m_Records[i]);
            }
        } else {
            for (int i = start; i <= stop; i++) {
                fn.update(m_Records[i].getData(idx));
            }
        }
        // The function accumulates its own state across update calls, and its result is read after
        // the whole range is fed.
        return fn.getResult();
    }

    public void setRange(RangedFunction fn, GroupNode range, int idx) {
        int rstart = range.getStart();
        int rstop = range.getStop();
        // Values are copied into a zero-based array; e.g. a range of 3 to 5 fills values[0] to
        // values[2].
        Object[] values = new Object[rstop - rstart + 1];
        for (int i = rstart; i <= rstop; i++) {
            values[i - rstart] = m_Records[i].getData(idx);
        }
        fn.setRange(values);
    }

    public Object max(GroupNode group, int idx) {
        Object max = null;
        DataType type = m_Schema.getColumnType(idx);
        int start = group.getStart();
        int stop = group.getStop();
        // An empty group, such as one the Builder leaves with stop below start, has no maximum.
        if (start > stop) {
            // empty group
            return null;
        }
        for (int i = start; i <= stop; i++) {
            Object o = m_Records[i].getData(idx);
            // The first cell seeds the result even if it is null. A null seed gives way to the
            // next cell and later nulls are skipped, with order from the column's DataType; e.g.
            // null, 5, 3 gives 5.
            if (max == null) {
                max = o;
            } else if (o != null) {
                if (type.compare(o, max) > 0) {
                    max = o;
                }
            }
        }
        return max;
    }

    public Object min(GroupNode group, int idx) {
        Object min = null;
        DataType type = m_Schema.getColumnType(idx);
        int start = group.getStart();
        int stop = group.getStop();
        // Same rule as max: a null seed gives way to the next cell and later nulls are skipped; an
        // empty range never enters the loop and returns null.
        for (int i = start; i <= stop; i++) {
            Object o = m_Records[i].getData(idx);
            if (min == null) {
                min = o;
            } else {
                if (o != null) {
                    if (type.compare(o, min) < 0) {
                        min = o;
                    }
                }
            }
        }
        return min;
    }

    public Number sum(GroupNode group, int idx) {
        DataType type = m_Schema.getColumnType(idx);
        // DECIMAL columns are summed exactly as BigDecimal; other numeric types go through double,
        // and non-numeric columns give null. Null cells are skipped, so an all-null or empty group
        // sums to zero.
        if (type == DataType.DECIMAL) {
            BigDecimal sum = new BigDecimal(0);
            int start = group.getStart();
            int stop = group.getStop();
            for (int i = start; i <= stop; i++) {
                BigDecimal no = (BigDecimal) m_Records[i].getData(idx);
                if (no != null) {
                    sum = sum.add(no);
                }
            }
            return sum;
        } else {
            double sum = 0;
            if (type.isNumeric()) {
                int start = group.getStart();
                int stop = group.getStop();
                for (int i = start; i <= stop; i++) {
                    Number no = (Number) m_Records[i].getData(idx);
                    if (no != null) {
                        sum += no.doubleValue();
                    }
                }
                return sum;
            }
        }
        return null;
    }

    public Number sumDates(GroupNode group, int idx) {
        // Adds each date's epoch milliseconds as a long, skipping nulls.
        long sum = 0;
        int start = group.getStart();
        int stop = group.getStop();
        for (int i = start; i <= stop; i++) {
            Date d = (Date) m_Records[i].getData(idx);
            if (d != null) {
                sum += d.getTime();
            }
        }
        return sum;
    }

    public Number average(GroupNode group, int idx) {
        DataType type = m_Schema.getColumnType(idx);
        // Each branch divides the sum by the count of non-null cells, not by the group size; e.g.
        // 2, null, 4 gives 6 / 2 = 3. For dates the result is a mean epoch millisecond value as a
        // double.
        if (type == DataType.DATE) {
            double sum = sumDates(group, idx).doubleValue();
            double count = count(group, idx).doubleValue();
            return sum / count;
        } else if (type == DataType.DECIMAL) {
            BigDecimal sum = (BigDecimal) sum(group, idx);
            BigDecimal count = new BigDecimal(count(group, idx).longValue());

            // The quotient is rounded with DecimalHelper.MATH_CONTEXT, because an exact BigDecimal
            // division fails on non-terminating results such as 1/3.
            return sum.divide(count, DecimalHelper.MATH_CONTEXT);
        } else if (type.isNumeric()) {
            double sum = sum(group, idx).doubleValue();
            double count = count(group, idx).doubleValue();
            return sum / count;
        }
        return null;
    }

    public Long count(GroupNode group, int idx) {
        int count = 0;
        int start = group.getStart();
        int stop = group.getStop();
        for (int i = start; i <= stop; i++) {
            Object o = m_Records[i].getData(idx);
            if (o != null) {
                count++;
            }
        }
        // Counts only non-null cells; the int count is widened to Long for the result.
        return (long) count;
    }

    public Number variance(GroupNode group, int idx) {
        DataType type = m_Schema.getColumnType(idx);

        if (type == DataType.DECIMAL) {
            // Sample variance, dividing by count minus one. Fewer than two non-null values gives
            // null here and NaN in the double branch. E.g. 2, 4, 6 has mean 4, squared deviations
            // 4 + 0 + 4 = 8, and variance 8 / 2 = 4.
            int countTest = count(group, idx).intValue();
            if (countTest < 2)
                return null;

            BigDecimal countMinusOne = new BigDecimal(countTest - 1);
            BigDecimal mean = (BigDecimal) average(group, idx);
            BigDecimal sumofdeviation = new BigDecimal(0.0);
            int start = group.getStart();
            int stop = group.getStop();

            for (int i = start; i <= stop; i++) {
                Object val = m_Records[i].getData(idx);
                // Null cells are skipped, in line with the non-null count behind the mean and the
                // divisor.
                if (val != null && val instanceof BigDecimal) {
                    BigDecimal diff = (((BigDecimal) val).subtract(mean));
                    sumofdeviation = sumofdeviation.add(diff.pow(2));
                }
            }
            return sumofdeviation.divide(countMinusOne, DecimalHelper.MATH_CONTEXT);
        } else if (type.isNumeric()) {
            int count = count(group, idx).intValue();
            if (count < 2)
                return new Double(Double.NaN);

            double mean = average(group, idx).doubleValue();
            double sumofdeviation = 0.0;
            int start = group.getStart();
            int stop = group.getStop();

            for (int i = start; i <= stop; i++) {
                Object val = m_Records[i].getData(idx);
                if (val != null && val instanceof Number)
                    sumofdeviation += Math.pow((((Number) val).doubleValue() - mean), 2);

            }
            return sumofdeviation / (count - 1);
        }

        return null;

    }

    public Number standardDeviation(GroupNode group, int idx) {

        // Square root of the variance, computed in double; for DECIMAL the result is wrapped back
        // into BigDecimal, so it carries double precision only. A null variance stays null and NaN
        // stays NaN.
        Number result = variance(group, idx);

        if (result != null) {
            DataType type = m_Schema.getColumnType(idx);
            if (type == DataType.DECIMAL)
                result = new BigDecimal(Math.sqrt(result.doubleValue()));
            else
                result = Math.sqrt(result.doubleValue());
        }
        return result;
    }

    //
    // Push Support
    //
    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        // endData is called even when the listener stops early, so every startData has a matching
        // endData.
        dl.startData(this);
        // With groups, records reach the listener only through leaf nodes; without groups they are
        // streamed flat in array order.
        if (m_Root.hasChildren()) {
            for (Iterator<GroupNode> it = m_Root.getChildIterator(); it.hasNext();) {
                GroupNode node = it.next();
                if (!processNode(node, dl)) {
                    break;
                }
            }
        } else {
            for (int i = 0; i < m_Records.length; i++) {
                if (!dl.processRecord(m_Records[i])) {
                    break;
                }
            }
        }
        dl.endData(this);
    }

    //
    // Optimized Groups Support
    //
    public void setGroups(GroupNode root) {
        // The tree's ranges must lie within the record array, because every scan indexes m_Records
        // by them directly.
        m_Root = root;
    }

    public GroupNode getGroups() {
        return m_Root;
    }

    /**
     * Depth-first replay: a group's children are visited in order, and only a leaf emits its
     * record range. endGroup runs even after a stop so calls stay balanced, and false is returned
     * so the parent's loop stops too.
     */
    protected boolean processNode(GroupNode node, DataListener dl) throws DataException {
        boolean continueOk = true;
        dl.startGroup(node);
        if (node.hasChildren()) {
            for (Iterator<GroupNode> it = node.getChildIterator(); it.hasNext();) {
                GroupNode child = it.next();
                if (!processNode(child, dl)) {
                    continueOk = false;
                    break;
                }
            }
        } else {
            for (int i = node.getStart(); i <= node.getStop(); i++) {
                if (!dl.processRecord(m_Records[i])) {
                    continueOk = false;
                    break;
                }
            }
        }
        dl.endGroup(node);
        return continueOk;
    }

    //
    // Overrides
    //
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DataTable(" + m_Records.length + "){");
        sb.append('\n');
        // Prints at most the first ten records, while the header shows the full count.
        for (int i = 0; i < Math.min(10, m_Records.length); i++) {
            sb.append(m_Records[i]);
            sb.append('\n');
        }
        sb.append('}');
        return sb.toString();
    }

    // Members
    private static final Comparator<Object> NULLS_FIRST = new Comparator<Object>() {
        @SuppressWarnings("unchecked")
        public int compare(Object a, Object b) {
            // Null sorts before everything and equals null; other values must be Comparable to
            // each other or a ClassCastException follows.
            if (a == null) {
                return (b == null) ? 0 : -1;
            }
            if (b == null) {
                return 1;
            }
            return ((Comparable<Object>) a).compareTo(b);
        }
    };
    protected String m_Name;
    protected String m_Description;
    protected DataSchema m_Schema;
    /**
     * The record array that every group node's start and stop index into, both inclusive.
     */
    protected DataRecord[] m_Records;
    /**
     * Root of the group tree; a table with no grouping has a childless root spanning all records.
     */
    protected GroupNode m_Root;
}
