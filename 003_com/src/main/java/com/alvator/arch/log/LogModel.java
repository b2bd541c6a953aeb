/*
 * Holds log4j events as rows of a Swing table, with a fixed maximum row count set by the history
 * size. Each model adds itself at construction to a static set ordered by name, and getLogModels
 * returns that set as an array sorted by name. Tables are told about row inserts and deletes so
 * they stay in step, and serialize writes the rows out as text.
 */
package com.alvator.arch.log;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;

import org.apache.log4j.spi.LoggingEvent;

public class LogModel extends AbstractTableModel implements Comparable<LogModel>
{
  private static final long serialVersionUID = 1L;

  private final List<LoggingEvent> m_Rows = new ArrayList<LoggingEvent>();
  private final String m_Name;
  private final int m_History;

  /**
   * The set is ordered by compareTo, which compares names only, so a model whose name is already
   * in the set is not added.
   */
  private static final Set<LogModel> LOGS = new TreeSet<LogModel>();
  
  public static LogModel[] getLogModels()
  {
    LogModel[] ret = new LogModel[LOGS.size()];
    LOGS.toArray(ret);
    return ret;
  }
  
  public LogModel(String name, int history)
  {
    m_Name = name;
    m_History = history;
    LOGS.add(this);
  }
  
  public static final String[] COLUMNS = { "Time", "Type", "Component", "Description" };
  private String[] m_Columns = COLUMNS;
  
  public void setColumns(String[] cols)
  {
    m_Columns = cols;
  }
  
  public int getColumnCount()
  {
    return m_Columns.length;
  }

  public String getColumnName(int column)
  {
    return m_Columns[column];
  }
  
  public String toString()
  {
    return m_Name;
  }

  /**
   * Writes a header line, then one tab-separated level, logger and message line per event,
   * followed by any stack-trace lines, and ends with a blank line.
   */
  public void serialize(PrintWriter pw)
  {
    pw.println("---- LOGMODEL: " + m_Name + " ----");

    Iterator<LoggingEvent> it = m_Rows.iterator();
    while (it.hasNext())
    {
      LoggingEvent le = it.next();
      pw.println(le.getLevel() + "\t" + le.getLoggerName() + "\t" + le.getRenderedMessage());
      String[] ss = le.getThrowableStrRep();
      if (ss != null)
      {
        for (int i = 0; i < ss.length; i++)
        {
          pw.println(ss[i]);
        }
      }
    }
    pw.println();
  }
  
  public String getName()
  {
    return m_Name;
  }
  
  @Override
  public int compareTo(LogModel other)
  {
    return m_Name.compareTo(other.m_Name);    
  }

  public void clear()
  {
    m_Rows.clear();
    fireTableDataChanged();
  }
  
  /**
   * When the row count reaches the history size, the oldest row is removed first. For example,
   * with history 500 and 500 rows, row 0 is deleted, idx becomes 499, and the new event is
   * inserted at row 499.
   */
  public void addEvent(LoggingEvent ev)
  {
    int idx = m_Rows.size();
    // drop the oldest row once the history limit is reached
    if (idx == m_History) 
    {
      m_Rows.remove(0);
      fireTableRowsDeleted(0, 0);
      idx--;
    }
    
    m_Rows.add(ev);
    fireTableRowsInserted(idx, idx);
  }

  public LoggingEvent getLoggingEvent(int idx)
  {
    return m_Rows.get(idx);
  }
  
  public int getRowCount()
  {
    return m_Rows.size();
  }

  /**
   * Columns 0 to 3 map to the time, level, logger and message. Any other index gives "", even
   * after setColumns adds columns.
   */
  public Object getValueAt(int rowIndex, int columnIndex)
  {
    LoggingEvent ev = m_Rows.get(rowIndex);
    if (columnIndex == 0)   
      return new Date(ev.timeStamp);
    
    if (columnIndex == 1)
      return ev.getLevel().toString();
    
    if (columnIndex == 2)
      return ev.getLoggerName();
    
    if (columnIndex == 3)
      return ev.getMessage();
    
    return "";
  }
}
