/*
 * Wraps one list-feed entry of a worksheet as Cell objects, kept both in column order and in a
 * name map. The constructors read the entry's custom elements and build the cells. addCell writes
 * a new value into the entry's element collection as well as into both collections. delete removes
 * the entry through the service and reports failure as false.
 */
package com.alvator.data2.google.data.spreadsheet;

import com.google.gdata.data.spreadsheet.CustomElementCollection;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class Row {
    static Logger log = Logger.getLogger(Row.class);
    
    public Row() {
        this(new ListEntry());
    }
    
    public Row(ListEntry le) {
        m_ListEntry = le;
        m_CustomElementCollection = m_ListEntry.getCustomElements();
        assert(m_CustomElementCollection!=null);
        // An empty array means the cells keep the entry's own tag names.
        buildCell(new String[0]);
    }
    
    public Row(String[] headers, ListEntry le) {
        m_ListEntry = le;
        m_CustomElementCollection = m_ListEntry.getCustomElements();
        assert(m_CustomElementCollection!=null);
        buildCell(headers);
    }
    
    /**
     * Rebuilds both cell collections from the entry's current tags. A non-empty mappedHeaders
     * renames the tags by position, in the tag set's iteration order. It therefore needs at least
     * as many names as tags, or the loop throws ArrayIndexOutOfBoundsException. The value is
     * always read under the original tag name.
     */
    public void buildCell(String[] mappedHeaders) {
        m_Cells.clear();
        m_CellMap.clear();
        Set<String> headerSet = m_CustomElementCollection.getTags();
        int sz = headerSet.size();
        String[] headers = headerSet.toArray(new String[sz]);
        for (int i = 0; i < sz; ++i) { 
            String name = headers[i];
            String val = m_CustomElementCollection.getValue(name);
            if(mappedHeaders.length > 0) {
                name = mappedHeaders[i];
            }
            Cell cell = new Cell(name, val);
            // If two cells share a name, the map keeps the later one while the list keeps both.
            m_CellMap.put(name, cell);
            m_Cells.add(cell);
        }
    }
    
    public boolean delete() {
        try {
            m_ListEntry.delete();
            return true;
        } catch (IOException e) {
            log.warn("Unable to delete", e);
            return false;
        } catch (ServiceException e) {
            log.warn("Unable to delete", e);
            return false;
        }
    }

    
    ListEntry getListEntry() {
        return m_ListEntry;
    }

    /**
     * Reads tag names from the entry, so after a mapped buildCell these differ from the cell
     * names.
     */
    public String[] getCellNames() {
        Set<String> tags = m_CustomElementCollection.getTags();
        return tags.toArray(new String[tags.size()]);
    }

    /**
     * Returns a new array; changing it does not change the row.
     */
    public Cell[] getCells() {
        return m_Cells.toArray(new Cell[m_Cells.size()]);
    }

    public Cell getCell(String cellName) {
        return m_CellMap.get(cellName);
    }
    
    public int getCellCount() {
        return m_Cells.size();
    }
    
    public void addValue(String name, Object value) {
        addCell(new Cell(name, value));
    }
    
    public void addCell(Cell cell) {
        m_Cells.add(cell);
        m_CellMap.put(cell.getName(), cell);
        // A null value is written as "".
        m_CustomElementCollection.setValueLocal(cell.getName(), cell.getStringValue());
    }

    private HashMap<String, Cell> m_CellMap = new HashMap<String, Cell>();
    private ArrayList<Cell> m_Cells = new ArrayList<Cell>();
    private final CustomElementCollection m_CustomElementCollection;
    private ListEntry m_ListEntry;
}
