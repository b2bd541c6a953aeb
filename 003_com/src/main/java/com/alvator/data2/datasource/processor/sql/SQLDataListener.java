/*
 * Data listener that runs the `SQLNode`'s scripts at each push event (start and end of data, start
 * and end of each group, each record) and then forwards the event to the next listener. One
 * connection and statement are opened in `startData`, shared by every later event, and closed in
 * `endData`, or at once if `startData` fails. The record script runs with the record's fields in a
 * JavaScript scope and a substitution context built from them. The other scripts substitute
 * through the push context itself. Inside a script, `#name` lines split the text into separately
 * executed statements.
 */
package com.alvator.data2.datasource.processor.sql;

import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.RecordScope;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.js.JavaScriptEngine;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

public class SQLDataListener implements DataListener {
  /**
   * The five scripts are copied from the node here, so edits to the node after construction do not
   * affect this listener.
   */
  public SQLDataListener(SQLProcessor proc, PushContext cxt, DataListener next) {
    m_Processor = proc;
    m_Node = (SQLNode) m_Processor.getProcessorNode();
    m_Context = cxt;
    m_Substitution = cxt;
    m_Next = next;

    m_StartData = m_Node.getStartData();
    m_StartGroup = m_Node.getStartGroup();
    m_ProcessRecord = m_Node.getProcessRecord();
    m_EndGroup = m_Node.getEndGroup();
    m_EndData = m_Node.getEndData();
  }

  public void startData(IDataSource src) throws DataException {
    // One scope per data run; `processRecord` reuses it and only swaps in each record's data.
    m_Scope = new RecordScope(src.getSchema());

    ConnectorNode node = m_Node.getConnectorNode();
    JDBCConnector conn = node.getConnector(m_Context);

    try {
      // If opening fails, `closeConnection` copes with whichever of the two fields are still null.
      // The processor, not the upstream source, is forwarded as the source.
      m_Connection = conn.getConnection(m_Context);
      m_Statement = m_Connection.createStatement();
      execute("startData", m_StartData);
      m_Next.startData(m_Processor);
    }
    catch(SQLException ex) {
      closeConnection();
      throw new DataException("Error in startData: "+ex, ex);
    }
  }

  public void startGroup(DataGroup group) throws DataException {
    try {
      execute("startGroup", m_StartGroup);
      m_Next.startGroup(group);
    }
    catch(SQLException ex) {
      throw new DataException("Error in startGroup: "+ex, ex);
    }
  }

  public boolean processRecord(DataRecord record) throws DataException {
    try {
      // With no record script, the record is forwarded as is, without touching the scope.
      if(StringUtil.notEmpty(m_ProcessRecord)) {
        JavaScriptEngine e = JavaScriptEngine.getInstance();
        m_Scope.setData(record.getData());
        e.pushScope(m_Scope);
        // The sub-context is built from the scope's substitution map, so placeholders in the
        // record script resolve to the current record's values.
        m_Substitution = m_Context.subContext(m_Scope.getSubstitutionMap());
        try {
          execute("processRecord", m_ProcessRecord);
        }
        finally {
          // The scope pop and the substitution reset run even when the SQL fails, so later events
          // never see this record's values.
          e.popScope();
          m_Substitution = m_Context;
        }
      }

      return m_Next.processRecord(record);
    }
    catch(SQLException ex) {
      throw new DataException("Error in processRecord: "+ex, ex);
    }
  }

  public void endGroup(DataGroup group) throws DataException {
    try {
      execute("endGroup", m_EndGroup);
      m_Next.endGroup(group);
    }
    catch(SQLException ex) {
      throw new DataException("Error in endGroup: "+ex, ex);
    }
  }

  public void endData(IDataSource src) throws DataException {
    try {
      execute("endData", m_EndData);
      m_Next.endData(m_Processor);

      // Closing inside the try reports close failures as `DataException`. The `finally` block then
      // closes both again with errors ignored.
      m_Statement.close();
      m_Connection.close();
    }
    catch(SQLException ex) {
      throw new DataException("Error in endData: "+ex, ex);
    }
    finally {
      closeConnection();
    }
  }

  /**
   * Each close has its own guard, so a failing statement close does not skip the connection close.
   */
  private void closeConnection() {
    try {
      if(m_Statement != null) {
        m_Statement.close();
      }
    }
    catch(SQLException ex) {}
    try {
      if(m_Connection != null) {
        m_Connection.close();
      }
    }
    catch(SQLException ex) {}
  }

  // Implementation -----------------------------------------------------------
  // Lines starting with "##" are skipped; a line "#name" runs the buffered
  // statement and starts a new statement called name.
  private void execute(String name, String sql) throws SQLException {
    // Null or empty scripts do nothing. Each kept line is trimmed, substituted and ended with a
    // newline. Example: "INSERT a\n##note\n#second\nUPDATE b", run as "startData", executes
    // "INSERT a" under the name startData and then "UPDATE b" under the name second; the "##" line
    // and blank lines are dropped.
    if(StringUtil.notEmpty(sql)) {
  
      StrBuffer sb = new StrBuffer();
      BufferedReader br = new BufferedReader(new StringReader(sql));
      String currentName = name;
      try {
        while(true) {
          String line = br.readLine();
          if(line == null) {
            // End of input flushes whatever statement is still buffered.
            execBuffer(currentName, sb);
            return;
          }
          line = line.trim();
  
          if(line.length() == 0 || line.startsWith("##")) {
            continue;
          }
          
          if(line.startsWith("#")) {
            // A `#name` line at the very start finds an empty buffer, so it only sets the name.
            execBuffer(currentName, sb);
            currentName = line.substring(1).trim();
            continue;
          }
          // Substitution is applied line by line, so a placeholder cannot span two lines.
          sb.append(m_Substitution.substitute(line));
          sb.append('\n');
        }
      }
      catch(IOException ex) {}
    }
  }
  
  private void execBuffer(String name, StrBuffer sb) throws SQLException {  
    // An empty buffer, as after two consecutive `#name` lines, runs nothing.
    if(sb.length() > 0) {
      try {
        String sql = sb.toString();
        if(m_Log.isDebugEnabled()) {
          m_Log.debug(name+": "+sql);
        }
        // Uses `executeUpdate`, so under JDBC a statement that returns a result set raises
        // `SQLException`.
        m_Statement.executeUpdate(sb.toString());
      }
      catch(SQLException ex) {
        m_Log.error("Can't execute sql (#"+name+"): "+ex);
        // The statement's name is logged here; the caller wraps the rethrown exception with the
        // event name.
        throw ex;
      }
      // The buffer is reset only after the statement succeeds.
      sb.resetLength();
    }
  }

  // Private data -------------------------------------------------------------
  private final SQLProcessor m_Processor;
  private final SQLNode m_Node;
  private final PushContext m_Context;
  private final DataListener m_Next;
  private String m_StartData;
  private String m_StartGroup;
  private String m_ProcessRecord;
  private String m_EndGroup;
  private String m_EndData;
  private RecordScope m_Scope;
  private Connection m_Connection;
  private Statement m_Statement;
  /**
   * Substitution context used by `execute`. It equals `m_Context` except while the record script
   * runs.
   */
  private PushContext m_Substitution;

  private static final Logger m_Log = Logger.getLogger(SQLDataListener.class);
}
