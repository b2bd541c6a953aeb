/*
 * Wraps another data source and pushes only its first or last records, either as a fixed count or
 * as a percentage of the total. At push time the parent is turned into a DataTable, and the type
 * and amount strings are substituted from the push context. The amount then becomes a record count
 * clamped to the table size, and the kept records are replayed to the listener. When the table has
 * groups, the group tree is walked recursively so each group overlapping the kept range is opened
 * and closed around its kept records; otherwise records are taken straight by index.
 */
package com.alvator.data2.datasource.extract;

import com.alvator.data2.AbstractDataSource;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.GroupNode;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

public class ExtractDataSource extends AbstractDataSource {
    /**
     * Any type beginning with "Top" or "Bottom" that is not exactly the percent form is treated as
     * a plain count.
     */
    public static final String TYPE_TOP         = "Top";
    public static final String TYPE_BOTTOM      = "Bottom";
    public static final String TYPE_TOP_PERCENT = "Top%";
    public static final String TYPE_BOTTOM_PERCENT = "Bottom%";

    private final IDataSource m_Parent;
    private final String m_Type;
    /**
     * Kept unsubstituted so it may hold parameters resolved in pushTo, where the result must be
     * text that Double.parseDouble accepts.
     */
    private final String m_Amount;
    
    public ExtractDataSource(IDataSource src, String type, String amount) {
        m_Parent = src;
        m_Type = type;
        m_Amount = amount;
    }

    @Override
    public String getName() {
        return m_Parent.getName();
    }
    
    @Override
    public String getDescription() {
        return m_Parent.getDescription();
    }
    
    @Override
    public String getType() {
        return "Extract";
    }

    public String getExtractType() {
        return m_Type;
    }
    
    public String getAmount() {
        return m_Amount;
    }

    @Override
    public List<Parameter> getParameters() {
        // Parameters are collected from both the type and the amount strings, since either may be
        // filled in from the push context.
        ArgumentMap map = new ArgumentMap();
        map.extractParameters(m_Type);
        map.extractParameters(m_Amount);
        return map.getParameters();
    }
    
    @Override
    public DataSchema getSchema() {
        return m_Parent.getSchema();
    }

    @Override
    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        DataTable table = getTable();
        // Held as a double so the percentage arithmetic below is not truncated before rounding.
        double count = table.getRecordCount();
        double amount = Double.parseDouble(cxt.substitute(m_Amount));
        String type = cxt.substitute(m_Type);

        // startsWith matches both the count and percent forms of each type; only the exact percent
        // constant switches on the percentage rule.
        if (type.startsWith(TYPE_TOP)) {
            if (TYPE_TOP_PERCENT.equals(type)) {
                // Percentages round up: 25% of 10 records gives ceil(2.5) = 3.
                amount = Math.ceil((amount * count) / 100.0);
            }
            // Clamping to 0..count keeps the index loops inside the table: Top 15 on 10 records
            // keeps 10, and a negative amount keeps none.
            amount = Math.min(amount, count);
            amount = Math.max(amount, 0);
            pushTop(dl, table, (int) amount);
        } else if (type.startsWith(TYPE_BOTTOM)) {
            if (TYPE_BOTTOM_PERCENT.equals(type)) {
                amount = Math.ceil((amount * count) / 100.0);
            }
            amount = Math.min(amount, count);
            amount = Math.max(amount, 0);
            pushBottom(dl, table, (int) amount);
        } else {
            // An unrecognised type logs and returns without calling startData, so the listener
            // sees no events at all.
            m_Log.error("Extraction type undefined: " + type);
        }
    }

    /**
     * Reuses the parent when it already is a table; otherwise DataTable.build makes one, which
     * supplies the record count, index access and group tree used below.
     */
    private DataTable getTable() throws DataException {
        if (m_Parent instanceof DataTable) {
            return (DataTable) m_Parent;
        } else {
            return DataTable.build(m_Parent);
        }
    }

    private void pushTop(DataListener dl, DataTable table, int amount) throws DataException {
        GroupNode root = table.getGroups();
        dl.startData(this);
        // Grouped tables are walked from each top-level group; ungrouped ones emit records 0 to
        // amount-1 directly.
        if (root.hasChildren()) {
            for (Iterator<GroupNode> it = root.getChildIterator() ; it.hasNext() ; ) {
                GroupNode node = it.next();
                processTopNode(table.getRecords(), node, dl, amount);
            }
        } else {
            for(int i = 0 ; i < amount ; i++) {
                dl.processRecord(table.getRecord(i));
            }
        }
        dl.endData(this);
    }

    private void pushBottom(DataListener dl, DataTable table, int amount) throws DataException {
        GroupNode root = table.getGroups();
        dl.startData(this);
        if (root.hasChildren()) {
            for (Iterator<GroupNode> it = root.getChildIterator() ; it.hasNext() ; ) {
                GroupNode node = it.next();
                processBottomNode(table.getRecords(), node, dl, amount);
            }
        } else {
            // Bottom N of count records starts at index count - N, so 4 of 10 emits indexes 6 to
            // 9.
            int count = table.getRecordCount();
            for(int i = count - amount ; i < count ; i++) {
                dl.processRecord(table.getRecord(i));
            }
        }
        dl.endData(this);
    }
    
    /**
     * Group start and stop are inclusive indexes into recs. A group, with its startGroup and
     * endGroup pair, is emitted only if it begins before index amount; groups starting at or after
     * it are skipped whole.
     */
    private void processTopNode(DataRecord[] recs, GroupNode node, DataListener dl, int amount) throws DataException {
        if (node.getStart() < amount) {
            dl.startGroup(node);
            if (node.hasChildren()) {
                for (Iterator<GroupNode> it = node.getChildIterator() ; it.hasNext() ; ) {
                    processTopNode(recs, it.next(), dl, amount);
                }
            } else {
                // A leaf is cut at amount - 1: with amount 3, a leaf spanning 2..5 emits only
                // record 2.
                int stop = Math.min(node.getStop(), amount - 1);
                for (int i = node.getStart() ; i <= stop ; i++) {
                    dl.processRecord(recs[i]);
                }
            }
            dl.endGroup(node);
        }
    }
    
    private void processBottomNode(DataRecord[] recs, GroupNode node, DataListener dl, int amount) throws DataException {
        // First kept index; any group ending before it is skipped whole, including its start and
        // end events.
        int start = recs.length - amount;
        if (node.getStop() < start) {
            /* do nothing - outside range */
        } else {
            dl.startGroup(node);
            if (node.hasChildren()) {
                for (Iterator<GroupNode> it = node.getChildIterator() ; it.hasNext() ; ) {
                    processBottomNode(recs, it.next(), dl, amount);
                }
            } else {
                // A leaf straddling the boundary begins at the boundary: with 10 records and
                // amount 4, start is 6, so a leaf spanning 4..7 emits records 6 and 7.
                start = Math.max(node.getStart(), start);
                for (int i = start ; i <= node.getStop() ; i++) {
                    dl.processRecord(recs[i]);
                }
            }
            dl.endGroup(node);
        }
    }
    
    private static final Logger m_Log = Logger.getLogger(ExtractDataSource.class);
}
