/*
 * Wraps one Google spreadsheet worksheet entry and reads or writes its header row, its data rows
 * and its size through the entry's service. The constructor caches the entry, its title, its list
 * and cell feed URLs and its service, and every other method works from these. Column headers are
 * cells in row 1, and data rows start at row 2. The header methods query or rewrite row 1 cell by
 * cell. appendRows places new cells after the rows the list feed already holds, and getRows pairs
 * each list-feed entry with the current header array.
 */
package com.alvator.data2.google.data.spreadsheet;

import com.google.gdata.client.Service;
import com.google.gdata.client.spreadsheet.CellQuery;
import com.google.gdata.data.spreadsheet.CellEntry;
import com.google.gdata.data.spreadsheet.CellFeed;
import com.google.gdata.data.spreadsheet.ListEntry;
import com.google.gdata.data.spreadsheet.ListFeed;
import com.google.gdata.data.spreadsheet.WorksheetEntry;
import com.google.gdata.util.ServiceException;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class Worksheet {
    static Logger Log =  Logger.getLogger(Worksheet.class);
    protected Service m_Service;
    protected URL m_ListFeedUrl;
    protected URL m_CellFeedURL;
    protected String m_Name;
    protected WorksheetEntry m_WorksheetEntry;
    /**
     * Every value is read from the entry once, so the entry must not be null; later changes to the
     * title or feed URLs on the server are not seen.
     */
    public Worksheet(WorksheetEntry worksheetEntry) throws IOException, ServiceException {
        super();
        m_WorksheetEntry=worksheetEntry;
        m_Name=m_WorksheetEntry.getTitle().getPlainText();
        m_ListFeedUrl=m_WorksheetEntry.getListFeedUrl();
        m_CellFeedURL=m_WorksheetEntry.getCellFeedUrl();
        m_Service=m_WorksheetEntry.getService();
    }


    public String getName() {
        return m_Name;
    }

    /**
     * With reset false the row is rewritten only when the header counts differ or any position
     * differs. For example, current {"a","b"} and new {"a","c"} differ at index 1, so the row is
     * rewritten.
     */
    public void setColumnHeaders(String[] headers, boolean reset) throws IOException {
        boolean bReset=reset;
        if (bReset) {
            setColumnHeaders(headers);
            return;
        } else {
            try {
                // getColumnHeaders returns an empty array on any failure. A failed read therefore
                // looks like a count mismatch and forces a rewrite whenever headers is non-empty.
                String[] currentHeaders=getColumnHeaders();
                if (headers.length == currentHeaders.length) {
                    for (int i=0 ; i<headers.length ; i++) {
                        if (headers[i].equals(currentHeaders[i])) {
                            continue;
                        } else {
                            bReset=true;
                            break;
                        }
                    }
                } else {
                    bReset=true;
                }
            } catch (Exception e) {
                String msg="Unable to set column headers, "+e.getMessage();
                Log.error(msg, e);
                throw new IOException(msg, e);
            }
            if (bReset) {
                setColumnHeaders(headers);
            }
        }
    }

    /**
     * Deletes every current header cell, then inserts one cell per new header, with one request
     * per cell. A shorter list therefore leaves no old headers to its right. A failure partway
     * through leaves the deletes and inserts that already ran in place.
     */
    public void setColumnHeaders(String[] headers) throws IOException {
        try {
            List<CellEntry> currentHeaders=getColumnHeaderEntries();
            for (CellEntry cellEntry : currentHeaders) {
                cellEntry.delete();
            }
            URL cellFeedURL= m_WorksheetEntry.getCellFeedUrl();
            CellEntry[] listOfCellEntries = new CellEntry[headers.length];
            CellFeed cellFeed = m_Service.getFeed(cellFeedURL, CellFeed.class);
            for (int i = 0; i < listOfCellEntries.length; i++) {
                // Header i goes to row 1, column i+1, so index 0 gets id R1C1.
                listOfCellEntries[i] = new CellEntry(1, i + 1, "R1C" + (i + 1));
                listOfCellEntries[i].changeInputValueLocal(headers[i]);
                cellFeed.insert(listOfCellEntries[i]);
            }
        }catch (Exception e) {
            String msg="Unable to set column headers, "+e.getMessage();
            Log.error(msg, e);
            throw new IOException(msg, e);
        }
    }

    /**
     * Any exception becomes an empty array, so callers cannot tell a failed read from a sheet with
     * no headers.
     */
    public String[] getColumnHeaders() {
        try {
            List<CellEntry> headerList = getColumnHeaderEntries();
            String[] strings = new String[headerList.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = headerList.get(i).getTextContent().getContent().getPlainText();
            }
            return strings;
        } catch (Exception e) {
            return new String[0];
        }
    }

    /**
     * Limits the query to rows 0 to 1 and columns 0 to the cached column count, so only row-1
     * cells come back, in feed order.
     */
    public List<CellEntry> getColumnHeaderEntries() throws IOException, ServiceException {
        int maxCol = m_WorksheetEntry.getColCount();
        CellQuery query = new CellQuery(m_WorksheetEntry.getCellFeedUrl());
        query.setMinimumRow(0);
        query.setMaximumRow(1);
        query.setMinimumCol(0);
        query.setMaximumCol(maxCol);
        CellFeed cellFeed = m_Service.query(query, CellFeed.class);
        return cellFeed.getEntries();
    }

    /**
     * Types are taken from row 2, by column. Numeric cells give their Number subclass, and all
     * others, blank ones included, give String.
     */
    public Class[] getColumnType(int sz) throws IOException {
        Class[] classes=new Class[sz];

        try {
            CellQuery query = new CellQuery(m_WorksheetEntry.getCellFeedUrl());
            query.setMinimumRow(2);
            query.setMaximumRow(2);
            query.setMinimumCol(0);
            query.setMaximumCol(sz);
            CellFeed cellFeed = m_Service.query(query, CellFeed.class);
            List<CellEntry> cellEntries = cellFeed.getEntries();
            // Filled before the loop so any column with no returned cell stays String.
            Arrays.fill(classes, String.class);
            for (CellEntry cellEntry : cellEntries) {
                com.google.gdata.data.spreadsheet.Cell cell = cellEntry.getCell();
                Number value = cell.getNumericValue();
                if(value!=null) {
                    // Columns are 1-based, so a number in column 3 sets classes[2].
                    classes[cell.getCol() - 1]=value.getClass();
                }
            }
        } catch (Exception e){
            throw new IOException(e);
        }
        return classes;
    }

    public boolean appendRows(Row[] rows) {
        try {
            ListFeed listFeed = m_Service.getFeed(m_ListFeedUrl, ListFeed.class);
            // The number of list entries is taken as the number of data rows already below the
            // header row.
            int lastRow = listFeed.getEntries().size();
            // Rejects the whole batch before writing anything. For example, with a row count of
            // 100, 97 existing rows and 3 new rows, 97+3 >= 100, so it returns false.
            if (lastRow + rows.length >= getRowCount()) {
                Log.error("Max row reach, please increase the cell rows manually by " + rows.length);
                return false;
            }
            CellFeed cellFeed = m_Service.getFeed(m_CellFeedURL, CellFeed.class);
            for (int ri = 0; ri < rows.length; ri++) {
                Row row = rows[ri];
                Cell[] cells = row.getCells();
                CellEntry[] listOfCellEntries = new CellEntry[cells.length];
                for (int ci = 0; ci < cells.length; ci++) {
                    // The +2 skips the header row and converts to 1-based numbering. With 5
                    // existing rows, the first new row is row 7.
                    int rowIndex = lastRow + ri + 2;
                    int colIndex = ci + 1;
                    listOfCellEntries[ci] = new CellEntry(rowIndex, colIndex, "R" + rowIndex + "C" + colIndex);
                    listOfCellEntries[ci].changeInputValueLocal(cells[ci].getStringValue());
                    cellFeed.insert(listOfCellEntries[ci]);
                }
            }
        } catch (IOException e) {
            Log.error("Unable to append rows, " + e.getMessage(), e);
            return false;
        } catch (ServiceException e) {
            Log.error("Unable to append rows, " + e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Deletes the list entries one request at a time. It returns false at the first failure, and
     * the earlier deletions remain.
     */
    public boolean deleteAllRows() {
        try {
            ListFeed listFeed = m_Service.getFeed(m_ListFeedUrl, ListFeed.class);
            List<ListEntry> list = listFeed.getEntries();
            for (ListEntry listEntry : list) {
                listEntry.delete();
            }
            return true;
        } catch (Exception e) {
            Log.error("Unable to delete rows, " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Read from the cached entry, so this reflects setRowCount calls on this object but not
     * changes made elsewhere.
     */
    public int getRowCount() {
        return m_WorksheetEntry.getRowCount();
    }

    /**
     * The local entry is changed before the update; if the update fails, the entry keeps the new
     * count while the exception reports the failure.
     */
    public void setRowCount(int rowCount) throws IOException {
        m_WorksheetEntry.setRowCount(rowCount);
        try {
            m_WorksheetEntry.update();
        } catch (ServiceException e) {
            throw new IOException("Unable to set row count ", e);
        }
    }

    public int getColumnCount() {
        return m_WorksheetEntry.getColCount();
    }

    public void setColumnCount(int count) throws IOException {
        m_WorksheetEntry.setColCount(count);
        try {
            m_WorksheetEntry.update();
        } catch (ServiceException e) {
            throw new IOException("Unable to set column count ", e);
        }
    }

    /**
     * Headers are fetched first and shared by every Row. Because getColumnHeaders swallows errors,
     * rows may be built with an empty header array.
     */
    public Row[] getRows() throws IOException {
        try {
            String[] columnHeaders = getColumnHeaders();
            ListFeed listFeed = m_Service.getFeed(m_ListFeedUrl, ListFeed.class);
            List<ListEntry> list = listFeed.getEntries();
            List<Row> rows = new ArrayList<>(list.size());
            for (ListEntry listEntry : list) {
                rows.add(new Row(columnHeaders, listEntry));
            }
            Log.debug("number of row obtained is "+rows.size());
            return rows.toArray(new Row[rows.size()]);
        } catch (Exception e) {
            // Any failure, including one while building a Row, is wrapped in an IOException.
            throw new IOException(e);
        }
    }


}
