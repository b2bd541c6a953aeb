/*
 * Generates a configurable number of synthetic records, one value per schema column, where each
 * column is driven by a type/value pair. pushTo first substitutes and parses the count.
 * prepareValues then turns each column into a mode code in m_Types and, where needed, per-column
 * state in m_Info (auto-increment counters, lookup values). Next, buildRecord is called once per
 * record, and buildData switches on each column's mode. Script columns run in a JavaScript scope
 * where the shared m_Random is bound as "Random". Auto-increment and range columns delegate to the
 * RndType registered in RND_MAP for the column's DataType.
 */
package com.alvator.data2.datasource.rnd;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.rnd.types.BooleanRndType;
import com.alvator.data2.datasource.rnd.types.DateRndType;
import com.alvator.data2.datasource.rnd.types.DecimalRndType;
import com.alvator.data2.datasource.rnd.types.DoubleRndType;
import com.alvator.data2.datasource.rnd.types.LongRndType;
import com.alvator.data2.datasource.rnd.types.StringRndType;
import com.alvator.data2.datasource.rnd.types.TimeRndType;
import com.alvator.data2.datasource.rnd.types.TimestampRndType;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.js.JavaScriptEngine;
import com.alvator.js.ScriptException;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.log4j.Logger;

public class RndDataSource extends FileBasedDataSource {
  /**
   * Mode codes stored per column in m_Types; a column left at 0 (unrecognised type or prefix, or a
   * lookup whose table failed to load) hits the default branch of buildData and yields null.
   */
  public static final int LITERAL = 1;
  public static final int SCRIPT = 2;
  public static final int AUTO = 3;
  public static final int RANGE = 4;
  public static final int VALUES = 5;
  public static final int LOOKUP = 6;
  
  /**
   * type is matched against "Literal", "Script", "Expression" or "Lookup"; value holds the literal
   * text, the script, or an expression such as "range(1,10)".
   */
  public static class Column {
    public String   type;
    public String   value;

    public Column(String type, String value) {
      this.type = type;
      this.value = value;
    }
  }

  public RndDataSource() { }
  public RndDataSource(DataSchema schema) throws DataException {
    m_Schema = schema;
  }

  public String getName() { return m_Name; }
  
  public String getDescription() { return m_Description; }
  
  public String getType() { return "Random"; }

  /**
   * Parameters are gathered from the count and from every column value into one map, so a
   * parameter used in several places is collected through a single ArgumentMap.
   */
  public List<Parameter> getParameters() {
    ArgumentMap map = new ArgumentMap();
    map.extractParameters(m_Count);
    for (int i=0; i<m_Columns.length; i++)
      map.extractParameters(m_Columns[i].value);
    return map.getParameters();
  }

  public DataSchema getSchema() { return m_Schema; }
  
  public void setName(String name) { m_Name = name; }

  public void setDescription(String desc) { m_Description = desc; }

  public void setSchema(DataSchema schema) { m_Schema = schema; }

  public void setCount(String count) { m_Count = count; }

  public String getCount() { return m_Count; }

  /**
   * The schema must be set first, since the length is checked against its column count.
   */
  public void setColumns(Column[] cols) {
    if (cols.length != m_Schema.getColumnCount())
      throw new IllegalArgumentException("col count must match schema size");
    m_Columns = cols;
  }
  
  public Column[] getColumns() { return m_Columns; }

  /**
   * The count is parsed after substitution, so it may come from a parameter; a negative result
   * simply produces no records because the loop does not run.
   */
  public void pushTo(PushContext cxt, DataListener dl) throws DataException {
    String countString = cxt.substitute(m_Count);
    int count = 0;
    try {
      count = Integer.parseInt(countString);
    }
    catch (NumberFormatException ex) {
      throw new DataException("Can't convert \"" + m_Count + "\" to an integer");
    }

    // Must run before any record is built, because buildData indexes m_Types and m_Info by column.
    prepareValues(cxt);

    JavaScriptEngine engine = JavaScriptEngine.getInstance();
    // The pushed scope holds the "Random" binding and is popped in the finally block, even if
    // building or the listener fails.
    engine.pushScope();
    engine.declareBean("Random", m_Random);

    dl.startData(this);

    try {
      for (int i=0; i<count; i++) {
        DataRecord record = buildRecord(cxt, engine);
        // A listener returning false stops generation early; endData is still called.
        if (!dl.processRecord(record)) break;
      }
    }
    finally {
      dl.endData(this);
      engine.popScope();
      // Per-column state is dropped here and rebuilt by the next pushTo, so auto-increment
      // counters and lookup positions restart on every push.
      m_Info = null;
    }
  }

  /**
   * Columns sharing a lookup data source name reuse one loaded table through dsCache, but only
   * within this call.
   */
  private void prepareValues(PushContext cxt) {
    m_Types = new int[m_Schema.getColumnCount()];
    m_Info = new Object[m_Schema.getColumnCount()];
    Map<String,DataTable> dsCache = new HashMap<String,DataTable>();
    for (int i=0; i<m_Info.length; i++) {
      Column col = m_Columns[i];
      if ("Literal".equals(col.type))
        m_Types[i] = LITERAL;
      else if ("Script".equals(col.type))
        m_Types[i] = SCRIPT;
      else if ("Expression".equals(col.type))
        processExpression(cxt, i, col);
      else if ("Lookup".equals(col.type))
        processLookup(cxt, dsCache, i, col);
    }
  }
  
  /**
   * Auto-increment start and step are substituted once here, while range and values expressions
   * are substituted again for every record in buildData. A value matching none of the three
   * prefixes leaves the mode at 0.
   */
  private void processExpression(PushContext cxt, int i, Column col) {
    if (col.value.startsWith("auto-increment")) {
      m_Types[i] = AUTO;
      AutoInfo info = new AutoInfo();
      String value = cxt.substitute(col.value);
      String[] startStep = getStartStep(value);
      info.startValue = startStep[0];
      try {
        info.stepValue = new BigDecimal(startStep[1]);
      }
      catch (NumberFormatException ex) {
        m_Log.warn("Can't parse step: " + startStep[1]);
        // When the step fails to parse, it falls back to a step of 1.
        info.stepValue = new Double(1.0);
      }
      m_Info[i] = info;
    }
    if (col.value.startsWith("range("))
      m_Types[i] = RANGE;
    if (col.value.startsWith("values("))
      m_Types[i] = VALUES;
  }
  
  /**
   * Values look like "sequential(ds, column)": the prefix is cut off, then the last character,
   * then parms[0] names the repository file and parms[1] the column whose values are used.
   */
  private void processLookup(PushContext cxt, Map<String,DataTable> dsCache, int i, Column col) {
    if (col.value.startsWith("sequential(")) {
      // 11, 12 and 7 are the lengths of "sequential(", "random-once(" and "random(" respectively.
      String value = col.value.substring(11);
      value = value.substring(0, value.length()-1);
      String[] parms = splitAtCommas(value);
      DataTable dt = getDataTable(dsCache, parms[0], cxt);
      if (dt == null) return;
      Object[] values = dt.getValues(parms[1]);
      m_Types[i] = LOOKUP;
      m_Info[i] = new SequentialLookupInfo(values);
    }
    else if (col.value.startsWith("random-once(")) {
      String value = col.value.substring(12);
      value = value.substring(0, value.length()-1);
      String[] parms = splitAtCommas(value);
      DataTable dt = getDataTable(dsCache, parms[0], cxt);
      if (dt == null) return;
      Object[] values = dt.getValues(parms[1]);
      m_Types[i] = LOOKUP;
      m_Info[i] = new RandomOnceLookupInfo(values);
    }
    else if (col.value.startsWith("random(")) {
      String value = col.value.substring(7);
      value = value.substring(0, value.length()-1);
      String[] parms = splitAtCommas(value);
      DataTable dt = getDataTable(dsCache, parms[0], cxt);
      if (dt == null) return;
      Object[] values = dt.getValues(parms[1]);
      m_Types[i] = LOOKUP;
      m_Info[i] = new RandomLookupInfo(values);
    }
  }
  
  /**
   * Examples: "auto-increment" gives {"0","1"}, "auto-increment(100)" gives {"100","1"},
   * "auto-increment(5, 2)" gives {"5","2"}, and "auto-increment(,3)" gives {"0","3"}. A backslash
   * escapes a comma so it is not taken as the separator.
   */
  public static String[] getStartStep(String ai) {
    if (!ai.startsWith("auto-increment"))
      throw new IllegalArgumentException("Not an auto-increment: " + ai);
    // 14 is the length of "auto-increment".
    String buff = ai.substring(14);
    if (buff.startsWith("(")) {
      buff = buff.substring(1);
      if (buff.endsWith(")"))
        buff = buff.substring(0, buff.length()-1);
      int idx = find(buff, ',');
      if (idx>=0) {
        String start = strip(buff.substring(0, idx).trim());
        String step = strip(buff.substring(idx+1).trim());
        if (StringUtil.isEmpty(start))
          start = "0";
        if (StringUtil.isEmpty(step))
          step = "1";
        return new String[] { start, step };
      }
      else
        return new String[] { buff, "1" };
    }
    else
      return new String[] { "0", "1" };
  }
  
  /**
   * "range(1, 10)" gives {"1","10"}; "range(5)" gives {"5",""}, with the single bound returned
   * without trimming or escape stripping.
   */
  public static String[] getFirstLast(String range) {
    if (!range.startsWith("range("))
      throw new IllegalArgumentException("Not a range: " + range);
    String buff = range.substring(6);
    if (buff.endsWith(")"))
      buff = buff.substring(0, buff.length()-1);
    int idx = find(buff, ',');
    if (idx>=0) {
      String first = strip(buff.substring(0, idx).trim());
      String last = strip(buff.substring(idx+1).trim());
      return new String[] { first, last };
    }
    else
      return new String[] { buff, "" };
  }
  
  /**
   * Splits on every comma, without the backslash escaping that find and split honour.
   */
  public static String[] splitAtCommas(String s) {
    String[] ss = s.split(",");
    for (int i=0; i<ss.length; i++)
      ss[i] = ss[i].trim();
    return ss;
  }
  
  /**
   * Returns null when the repository has no such file or loading fails. A failure is not cached,
   * so a later column naming the same source tries again.
   */
  private DataTable getDataTable(Map<String,DataTable> cache, String dsName, PushContext cxt) {
    DataTable table = cache.get(dsName);
    if (table == null) {
      Repository r = Elixir.get(Repository.class);
      FileObject fo = r.getFile(dsName);
      if (fo != null) {
        try {
          IDataSource ds = DSUtil.load(fo);
          table = DataTable.build(cxt, ds);
          cache.put(dsName, table);
        }
        catch (Exception ex) {
          m_Log.error("Error loading datasource " + dsName + ": " + ex, ex);
        }
      }
    }
    return table;
  }
  
  private DataRecord buildRecord(PushContext cxt, JavaScriptEngine engine) {
    int count = m_Schema.getColumnCount();
    Object[] data = new Object[count];
    for (int i=0; i<data.length; i++)
      data[i] = buildData(cxt, engine, i);
    return new DataRecord(m_Schema, data);
  }

  /**
   * The value is substituted for every record, so parameters inside range and values expressions
   * are re-read each row. Auto-increment and lookup columns ignore it and use their m_Info state.
   */
  private Object buildData(PushContext cxt, JavaScriptEngine engine, int idx) {
    Column col = m_Columns[idx];
    String value = cxt.substitute(col.value);
    switch (m_Types[idx]) {
      case LITERAL:
        DataType dataType = m_Schema.getColumnType(idx);
        try {
          return m_Schema.parse(dataType, value);
        }
        catch (DataException ex) {
          m_Log.warn("Can't parse \"" + value + "\" as a " + dataType.getTypeName());
          return null;
        }
      case SCRIPT:
        try {
          // The script result is narrowed to the column's declared type; failures are logged and
          // give null for that cell only.
          return m_Schema.narrow(m_Schema.getColumnType(idx), engine.evaluate("RndDataSource", value));
        }
        catch (ScriptException ex) {
          m_JSLog.warn("Can't process script for \"" + m_Schema.getColumnName(idx) + "\"", ex);
          return null;
        }
        catch (DataException ex) {
          m_Log.warn("Can't narrow script value for \"" + m_Schema.getColumnName(idx) + "\": " + ex);
          return null;
        }
      case AUTO:
        return buildAuto(idx, m_Schema.getColumnType(idx));
      case RANGE:
        return buildRange(value, m_Schema.getColumnType(idx));
      case VALUES:
        return buildValues(value, m_Schema.getColumnType(idx));
      case LOOKUP:
        return ((ILookupInfo)m_Info[idx]).getValue();
      default:
        return null;
    }
  }

  /**
   * The first call returns the start value as parsed; later calls pass the AutoInfo, which holds
   * the previous value and the step, to the type's buildFromAuto.
   */
  private Object buildAuto(int idx, DataType dataType) {
    int id = dataType.getTypeId();
    AutoInfo info = (AutoInfo)m_Info[idx];
    if (info.autoValue == null) {
      setInitialValue(dataType, id, info);
      return info.autoValue;
    }
    
    RndType rt = getRndType(dataType);
    return rt.buildFromAuto(info);
  }
  
  /**
   * Only the eight DataTypes registered in RND_MAP have a strategy; any other type gives null
   * here.
   */
  private RndType getRndType(DataType dataType) {
    return RND_MAP.get(dataType);
  }

  /**
   * Start values that are empty or fail to parse fall back to the type's own initialValue.
   */
  private void setInitialValue(DataType dataType, int id, AutoInfo info) {
    // Are we given a value?
    if (StringUtil.notEmpty(info.startValue)) {
      try {
        info.autoValue = m_Schema.parse(dataType, info.startValue);
      }
      catch (DataException ex) {
        m_Log.warn("Can't parse start:" + info.startValue);
      }
    }
    if (info.autoValue == null) {
      RndType rt = getRndType(dataType);
      info.autoValue = rt.initialValue();
    }
  }
  
  /**
   * Bounds are parsed with the column's type. If either bound parses to null, no value is
   * produced.
   */
  private Object buildRange(String range, DataType dataType) {
    String[] firstLast = getFirstLast(range);
    String firstString = firstLast[0];
    String lastString = firstLast[1];
    try {
      Object first = m_Schema.parse(dataType, firstString);
      Object last = m_Schema.parse(dataType, lastString);
      if (first != null && last != null) {
        RndType rt = getRndType(dataType);
        return rt.buildFromRange(m_Random, first, last, dataType, firstString, lastString);
      }
    }
    catch (DataException ex) {
      m_Log.warn("Can't parse range \"" + firstString + "\",\"" + lastString + "\" with " + dataType.getTypeName());
    }
    return null;
  }
  
  /**
   * For example, "values(red, green, blue)" yields the choices red, green and blue, and one is
   * picked uniformly via nextInt(3).
   */
  private Object buildValues(String values, DataType dataType) {
    String buff = values.substring(7);
    if (buff.endsWith(")"))
      buff = buff.substring(0, buff.length()-1);
    List<String> choices = new ArrayList<String>();
    // The loop always runs at least once, so choices is never empty and nextInt gets a positive
    // bound; "values()" yields one empty choice.
    while (buff != null) {
      String[] ss = split(buff);
      choices.add(ss[0]);
      buff = ss[1];
    }
    String value = choices.get(m_Random.nextInt(choices.size()));
    try {
      return m_Schema.parse(dataType, value);
    }
    catch (DataException ex) {
      m_Log.warn("Can't parse value \"" + value + "\" with " + dataType.getTypeName());
    }
    return null;
  }
  
  /**
   * The character after a backslash is skipped, so in "a\,b" the comma is not found and the result
   * is -1.
   */
  private static int find(String s, char ch) {
    int len = s.length();
    for (int i=0; i<len; i++) {
      char test = s.charAt(i);
      if (test=='\\')
        i++;
      else if (test==ch)
        return i;
    }
    return -1;
  }
  
  /**
   * Returns the first segment and the rest of the string, or the whole string and null when no
   * unescaped comma remains; buildValues loops until that null.
   */
  private String[] split(String s) {
    int pos = find(s, ',');
    if (pos<0)
      return new String[] { s, null };
    return new String[] { strip(s.substring(0, pos).trim()), s.substring(pos+1).trim() };
  }
  
  /**
   * Each backslash is removed and the character after it is kept, so "a\,b" becomes "a,b".
   */
  private static String strip(String s) {
    int idx = s.indexOf('\\');
    if (idx<0) return s;
    StrBuffer sb = new StrBuffer();
    int len = s.length();
    for (int i=0; i<len; i++) {
      char ch = s.charAt(i);
      if (ch=='\\')
        ch = s.charAt(++i);
      sb.append(ch);
    }
    return sb.toString();
  }

  private String m_Name;
  private String m_Description;
  private DataSchema m_Schema;
  /**
   * EMPTY lets getParameters and getColumns work before setColumns is called.
   */
  private Column[] m_Columns = EMPTY;
  private String m_Count;
  /**
   * m_Types and m_Info are indexed like the schema's columns and exist only while pushTo runs.
   */
  private int[] m_Types;
  private Object[] m_Info;
  /**
   * A single Random per data source instance, shared by ranges, values choices, lookups and
   * scripts.
   */
  private Random m_Random = new Random();
  
  private static final Column[] EMPTY = new Column[0];
  private static final Logger m_Log = Logger.getLogger(RndDataSource.class);
  private static final Logger m_JSLog = Logger.getLogger("JavaScript");

  /**
   * Maps each supported column DataType to its RndType.
   */
  private static final Map<DataType,RndType> RND_MAP = new HashMap<DataType, RndType>();
  static {
    RND_MAP.put(DataType.BOOLEAN, new BooleanRndType());
    RND_MAP.put(DataType.DATE, new DateRndType());
    RND_MAP.put(DataType.DOUBLE, new DoubleRndType());
    RND_MAP.put(DataType.LONG, new LongRndType());
    RND_MAP.put(DataType.STRING, new StringRndType());
    RND_MAP.put(DataType.TIME, new TimeRndType());
    RND_MAP.put(DataType.TIMESTAMP, new TimestampRndType());
    RND_MAP.put(DataType.DECIMAL, new DecimalRndType());
  }
  
}
