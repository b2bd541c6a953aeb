/*
 * Wraps one spreadsheet entry and caches its worksheets as Worksheet objects, both in feed order
 * in a list and by title in a map. The constructor loads the cache at once. createWorksheet
 * inserts a new worksheet through the entry's service and then reloads the cache, so both
 * collections include it.
 */
package com.alvator.data2.google.data.spreadsheet;

import com.google.gdata.data.PlainTextConstruct;
import com.google.gdata.data.spreadsheet.SpreadsheetEntry;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class Spreadsheet {
    static Logger Log = Logger.getLogger(Spreadsheet.class);
    private final String m_Name;
    
    public Spreadsheet(SpreadsheetEntry se) throws IOException, ServiceException {
        m_SpreadsheetEntry = se;
        m_Name = se.getTitle().getPlainText();
        buildListOfWorksheets();
    }
    
    public String getName() {
        return m_Name;
    }

    
    /**
     * Clears and refills both collections in place, so lists and name sets handed out earlier
     * change with them. Worksheets with the same title share one map key, where the later one
     * wins, but all of them stay in the list.
     */
    public void buildListOfWorksheets() throws IOException, ServiceException {
        m_WorksheetMap.clear();
        m_Entries.clear();
        List<WorksheetEntry> entries = m_SpreadsheetEntry .getWorksheets();
        for (WorksheetEntry worksheetEntry : entries) {
            Worksheet worksheet = new Worksheet(worksheetEntry);
            m_WorksheetMap.put(worksheet.getName(), worksheet);
            m_Entries.add(worksheet);
        }
    }
    
    public List<Worksheet> getWorksheets() {
        // Returns the internal list itself, not a copy.
        return m_Entries;
    }
    
    public Set<String> getWorksheetNames() {
        return m_WorksheetMap.keySet();
    }
    
    /**
     * The index follows feed order; an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public Worksheet getWorksheet(int index) {
        return m_Entries.get(index);
    }
    
    public Worksheet getWorksheet(String name) {
        return m_WorksheetMap.get(name);
    }
    
    public boolean isWorksheetExist(String name) {
        return m_WorksheetMap.keySet().contains(name);
    }
    
    /**
     * The duplicate check uses only the cached names. The new entry asks for two more columns than
     * columnCount. Any failure, including one from the service insert or the rebuild, is logged
     * and reported as false.
     */
    public boolean createWorksheet(String name, int rowCount, int columnCount) {
        try {
            if (isWorksheetExist(name)) {
                Log.warn("Duplicate worksheet name exists, worksheet not created " + name);
                return false;
            }
            WorksheetEntry entry = new WorksheetEntry(rowCount, columnCount + 2);
            entry.setTitle(new PlainTextConstruct(name));
            URL worksheetFeedUrl = m_SpreadsheetEntry.getWorksheetFeedUrl();
            m_SpreadsheetEntry.getService().insert(
                    worksheetFeedUrl, entry);
            
            buildListOfWorksheets(); // rebuild List
            return true;
        } catch (Exception e) {
            Log.error("Google service unable to create worksheet " + name + " for spreadsheet " + m_Name, e);
            return false; 
        }

    }

 
    private List<Worksheet> m_Entries = new ArrayList<Worksheet>();
    private HashMap<String, Worksheet>m_WorksheetMap = new HashMap<String, Worksheet>();
    private SpreadsheetEntry m_SpreadsheetEntry;
}
