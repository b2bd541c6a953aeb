/*
 * Describes the ordered columns of a record, each with a name, DataType and attributes, plus a
 * case-sensitivity flag for name lookup and three date, time and timestamp patterns. parse,
 * format, narrow and convert turn values between text and typed objects using those patterns; each
 * pattern is held both as a string and as a formatter, and its setter replaces the two together.
 * equals, hashCode and whatIsDifferent compare the same fields, and write and read move the whole
 * schema through a binary stream that starts with a four-byte marker.
 */
package com.alvator.data2;

import com.alvator.util.base64.Base64Decoder;
import com.alvator.util.base64.Base64Encoder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

@SuppressWarnings("BooleanMethodIsAlwaysInverted")
public final class DataSchema {
  public static final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd";
  public static final String DEFAULT_TIME_FORMAT = "HH:mm:ss";
  public static final String SHORT_TIME_FORMAT = "HH:mm";
  /**
   * Date and time joined by one space, giving "yyyy-MM-dd HH:mm:ss".
   */
  public static final String DEFAULT_TIMESTAMP_FORMAT = DEFAULT_DATE_FORMAT + ' ' + DEFAULT_TIME_FORMAT;
  public static final String OLD_ER_DATE_FORMAT = "MM/dd/yy HH:mm:ss";
  /**
   * Written first by write and checked byte by byte by read, so read rejects streams that do not
   * begin with it.
   */
  public static final byte[] BINARY_MARKER = {'d', 's', 's', 'c'};

  public DataSchema() {
    this(true, new SchemaItem[0]);
  }

  /**
   * A length mismatch throws IllegalArgumentException before any field is set, and every column
   * gets its own empty DataAttributes.
   */
  public DataSchema(boolean isCaseSensitive, String[] cols, DataType[] types) {
    if (cols.length != types.length) {
      throw new IllegalArgumentException("cols.length!=types.length");
    }
    m_IsCaseSensitive = isCaseSensitive;
    m_Items = new SchemaItem[cols.length];
    for (int i = 0; i < m_Items.length; i++) {
      m_Items[i] = new SchemaItem(cols[i], types[i], new DataAttributes());
    }
  }

  /**
   * Null entries in attrs are replaced by a fresh empty DataAttributes, so each column built here
   * has one to add to.
   */
  public DataSchema(boolean isCaseSensitive, String[] cols, DataType[] types, DataAttributes[] attrs) {
    if (cols.length != types.length) {
      throw new IllegalArgumentException("cols.length!=types.length");
    }
    if (cols.length != attrs.length) {
      throw new IllegalArgumentException("cols.length!=attrs.length");
    }
    m_IsCaseSensitive = isCaseSensitive;
    m_Items = new SchemaItem[cols.length];
    for (int i = 0; i < m_Items.length; i++) {
      DataAttributes as = attrs[i];
      if (as == null) {
        as = new DataAttributes();
      }
      m_Items[i] = new SchemaItem(cols[i], types[i], as);
    }
  }

  /**
   * Copies the array, so later changes to the caller's array leave this schema alone; the
   * SchemaItem objects themselves are shared.
   */
  public DataSchema(boolean isCaseSensitive, SchemaItem[] items) {
    m_IsCaseSensitive = isCaseSensitive;
    m_Items = new SchemaItem[items.length];
    System.arraycopy(items, 0, m_Items, 0, items.length);
  }

  public DataSchema(boolean isCaseSensitive, Collection<? extends SchemaItem> items) {
    m_IsCaseSensitive = isCaseSensitive;
    m_Items = items.toArray(new SchemaItem[items.size()]);
  }

  public DataAttributes getAttributes(int idx) {
    return m_Items[idx].attrs;
  }

  public <T extends DataAttribute> T getAttribute(int idx, Class<T> cls) {
    return m_Items[idx].attrs.getAttribute(cls);
  }

  public void addAttribute(int idx, DataAttribute attr) {
    m_Items[idx].attrs.addAttribute(attr);
  }

  /**
   * Scans columns in order and returns the first one holding any attribute with that name, or -1.
   */
  public int getAttributeIndex(String attrName) {
    for (int i = 0; i < m_Items.length; i++) {
      for (DataAttribute da : m_Items[i].attrs.getAttributes()) {
        if (attrName.equals(da.getName())) {
          return i;
        }
      }
    }
    return -1;
  }

  public boolean isCaseSensitive() {
    return m_IsCaseSensitive;
  }

  public String getDateFormat() {
    return m_DateFormat;
  }

  public String getTimeFormat() {
    return m_TimeFormat;
  }

  public String getTimestampFormat() {
    return m_TimestampFormat;
  }

  /**
   * Replaces the pattern and its formatter together; an invalid pattern makes the SimpleDateFormat
   * constructor throw IllegalArgumentException.
   */
  public void setDateFormat(String format) {
    m_DateFormat = format;
    m_DateFormatter = new SimpleDateFormat(m_DateFormat);
  }

  /**
   * Only the full time pattern changes; parseTime's fallback keeps using the fixed HH:mm
   * formatter.
   */
  public void setTimeFormat(String format) {
    m_TimeFormat = format;
    m_TimeFormatter = new SimpleDateFormat(m_TimeFormat);
  }

  public void setTimestampFormat(String format) {
    m_TimestampFormat = format;
    m_TimestampFormatter = new SimpleDateFormat(m_TimestampFormat);
  }

  public List<SchemaItem> getColumns() {
    return Collections.unmodifiableList(Arrays.asList(m_Items));
  }

  public int getColumnCount() {
    return m_Items.length;
  }

  public SchemaItem getColumn(int idx) {
    return m_Items[idx];
  }

  public String getColumnName(int idx) {
    return m_Items[idx].name;
  }

  public DataType getColumnType(int idx) {
    return m_Items[idx].type;
  }

  /**
   * With columns Id and Name, the name NAME gives 1 when the schema is case-insensitive and -1
   * when it is case-sensitive; with duplicate names the first match wins.
   */
  public int getColumnIndex(String name) {
    if (name == null) {
      return -1;
    }
    if (m_IsCaseSensitive) {
      for (int i = 0; i < m_Items.length; i++) {
        if (name.equals(m_Items[i].name)) {
          return i;
        }
      }
    } else {
      for (int i = 0; i < m_Items.length; i++) {
        if (name.equalsIgnoreCase(m_Items[i].name)) {
          return i;
        }
      }
    }
    return -1;
  }

  /**
   * Null stays null. If type1 is UNKNOWN, LONG, DOUBLE or DECIMAL, the value is returned as is or
   * coerced to that numeric class, with null for a non-number, and type2 is ignored. Otherwise o
   * is formatted as type1 and parsed as type2, so type1 STRING with "42" and type2 LONG gives 42L.
   */
  public Object convert(DataType type1, Object o, DataType type2) throws DataException {
    if (o == null) {
      return o;
    }

    switch (type1.getTypeId()) {
      case DataType.UNKNOWN_ID:
        return o;
      case DataType.LONG_ID:
        return asLong(o);
      case DataType.DOUBLE_ID:
        return asDouble(o);
      case DataType.DECIMAL_ID:
        return asDecimal(o);
    }

    return parse(type2, format(type1, o));
  }

  /**
   * Null or empty text gives null; every type other than STRING and UNKNOWN parses the trimmed
   * text.
   */
  public Object parse(DataType type, String text) throws DataException {
    if (text == null || text.length() == 0) {
      return null;
    }
    try {
      return switch (type.getTypeId()) {
        case DataType.UNKNOWN_ID -> text;
        case DataType.STRING_ID -> text;
        // Boolean's string constructor yields true only for "true" in any case, so any other text
        // gives false rather than an error.
        case DataType.BOOLEAN_ID -> new Boolean(text.trim());
        // Parsed through Double, so "3.9" gives 3 and "1e3" gives 1000, and digits beyond a
        // double's precision are lost.
        case DataType.LONG_ID -> new Double(text.trim()).longValue();
        case DataType.DOUBLE_ID -> new Double(text.trim());
        case DataType.DECIMAL_ID -> new BigDecimal(text.trim());
        case DataType.DATE_ID -> parseDate(text.trim());
        case DataType.TIME_ID -> parseTime(text.trim());
        case DataType.TIMESTAMP_ID -> parseTimestamp(text.trim());
        case DataType.BYTE_ARRAY_ID -> Base64Decoder.decode(text.trim());
        // This DataException is raised inside the try, so it is caught below and wrapped in a
        // second DataException.
        default -> throw new DataException("Unknown DataType: " + type.getTypeName());
      };
    } catch (Exception ex) {
      if (type.getTypeId() == DataType.TIMESTAMP_ID) {
        m_Log.error("Can't parse " + text + " expecting format: " + m_DateFormat);
      }
      // Every failure, including a pattern mismatch or a bad number, comes out as a DataException
      // with the original exception as its cause.
      throw new DataException("DataSchema.parse(" + type.getTypeName() + ',' + text + ") Exception: " + ex, ex);
    }
  }

  /**
   * Null and NullGroup give the empty string; any other value is rendered according to its column
   * type.
   */
  public String format(DataType dt, Object data) {
    if (data == null) {
      return "";
    }
    if (data instanceof NullGroup) {
      return "";
    }
    try {
      return switch (dt.getTypeId()) {
        case DataType.STRING_ID -> data.toString();
        case DataType.UNKNOWN_ID -> data.toString();
        // A value that is not a byte array gives the empty string instead of an error.
        case DataType.BYTE_ARRAY_ID -> {
          try {
            if (data instanceof byte[]) {
              yield Base64Encoder.encode((byte[]) data);
            }
            yield "";
          } catch (IOException ex) {
            m_Log.warn("Can't encode Blob data " + ex, ex);
            yield "";
          }
        }
        case DataType.DATE_ID -> formatDate((Date) data);
        case DataType.TIME_ID -> formatTime((Date) data);
        case DataType.TIMESTAMP_ID -> formatTimestamp((Date) data);
        // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 gives "1000".
        case DataType.DECIMAL_ID -> ((BigDecimal) data).toPlainString();
        // Going through BigDecimal avoids exponent notation: 1.0E10 becomes "10000000000".
        // NaN and the infinities have no decimal form; a Float keeps its own digits.
        case DataType.DOUBLE_ID -> Double.isNaN(((Number) data).doubleValue()) || Double.isInfinite(((Number) data).doubleValue())
          ? data.toString() : new BigDecimal(data.toString()).toPlainString();
        default -> data.toString();
      };
    } catch (ClassCastException ex) {
      m_Log.error("Attempt to cast a " + data.getClass().getSimpleName() + " to a " + dt.getTypeName());
      return "<Error>";
    }
  }

  /**
   * Coerces a value to the Java class of its type. STRING uses toString, and the numeric types go
   * through the as helpers, so narrow(LONG, 2.7) gives 2L and narrow(LONG, "5") gives null. The
   * other known types pass through unchecked.
   */
  public Object narrow(DataType type, Object o) throws DataException {
    if (o == null) {
      return o;
    }
    return switch (type.getTypeId()) {
      case DataType.UNKNOWN_ID -> o;
      case DataType.STRING_ID -> o.toString();
      case DataType.BOOLEAN_ID -> o;
      case DataType.LONG_ID -> asLong(o);
      case DataType.DOUBLE_ID -> asDouble(o);
      case DataType.DECIMAL_ID -> asDecimal(o);
      case DataType.DATE_ID -> o;
      case DataType.TIME_ID -> o;
      case DataType.TIMESTAMP_ID -> o;
      case DataType.BYTE_ARRAY_ID -> o;
      default -> throw new DataException("Unknown DataType: " + type.getTypeName());
    };
  }

  /**
   * Uses only what equals compares in every case: the case flag, each column's name length and
   * type identity, and the three patterns. Attributes are left out because null equals empty.
   */
  @Override
  public int hashCode() {
    int h = m_IsCaseSensitive ? 1 : 0;
    for (SchemaItem item : m_Items) {
      // Length is used instead of characters because a case-insensitive match such as Id and ID
      // has equal lengths but different character hashes.
      h = 31 * h + item.name.length();
      h = 31 * h + System.identityHashCode(item.type);
    }
    h = 31 * h + m_DateFormat.hashCode();
    h = 31 * h + m_TimeFormat.hashCode();
    return 31 * h + m_TimestampFormat.hashCode();
  }

  /**
   * Columns compare by position. Names are compared exactly only when this schema is
   * case-sensitive, types are compared by reference, and attributes go through equal, so null
   * matches an empty DataAttributes.
   */
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof DataSchema) {
      var s = (DataSchema) o;
      if (s.m_IsCaseSensitive != m_IsCaseSensitive) {
        return false;
      }
      if (s.m_Items.length != m_Items.length) {
        return false;
      }
      for (int i = 0; i < m_Items.length; i++) {
        if (m_IsCaseSensitive && !s.m_Items[i].name.equals(m_Items[i].name)) {
          return false;
        }
        if (!s.m_Items[i].name.equalsIgnoreCase(m_Items[i].name)) {
          return false;
        }
        if (s.m_Items[i].type != m_Items[i].type) {
          return false;
        }
        if (!equal(s.m_Items[i].attrs, m_Items[i].attrs)) {
          return false;
        }
      }
      if (!s.m_DateFormat.equals(m_DateFormat)) {
        return false;
      }
      if (!s.m_TimeFormat.equals(m_TimeFormat)) {
        return false;
      }
      if (!s.m_TimestampFormat.equals(m_TimestampFormat)) {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Runs the same checks as equals in the same order and names the first one that fails; keep the
   * two in step when either changes.
   */
  public String whatIsDifferent(Object o) {
    if (o == this) {
      return "Same object";
    }
    if (o instanceof DataSchema) {
      var s = (DataSchema) o;
      if (s.m_IsCaseSensitive != m_IsCaseSensitive) {
        return "Wrong case sensitivity";
      }
      if (s.m_Items.length != m_Items.length) {
        return "Different column length";
      }
      for (int i = 0; i < m_Items.length; i++) {
        if (m_IsCaseSensitive && !s.m_Items[i].name.equals(m_Items[i].name)) {
          return "different column name (sensitive)";
        }
        if (!s.m_Items[i].name.equalsIgnoreCase(m_Items[i].name)) {
          return "different column name (insensitive)";
        }
        if (s.m_Items[i].type != m_Items[i].type) {
          return "different types";
        }
        if (!equal(s.m_Items[i].attrs, m_Items[i].attrs)) {
          return "different attributes";
        }
      }
      if (!s.m_DateFormat.equals(m_DateFormat)) {
        return "different date format";
      }
      if (!s.m_TimeFormat.equals(m_TimeFormat)) {
        return "different time format";
      }
      if (!s.m_TimestampFormat.equals(m_TimestampFormat)) {
        return "different timestamp format";
      }
    } else {
      return "Not a schema";
    }
    return "Same contents";
  }

  /**
   * After the marker come a T or F char, the three patterns as UTF, and the column count. Each
   * column then gives its name, type id, attribute count and each attribute's memento. writeUTF
   * throws UTFDataFormatException for a string longer than 65535 encoded bytes.
   */
  public void write(DataOutputStream dos) throws IOException {
    dos.write(BINARY_MARKER);
    dos.writeChar(m_IsCaseSensitive ? 'T' : 'F');
    dos.writeUTF(m_DateFormat);
    dos.writeUTF(m_TimeFormat);
    dos.writeUTF(m_TimestampFormat);

    int count = getColumnCount();
    dos.writeInt(count);
    for (int i = 0; i < count; i++) {
      dos.writeUTF(getColumnName(i));
      dos.writeInt(getColumnType(i).getTypeId());

      DataAttributes attrs = m_Items[i].attrs;
      List<DataAttribute> attrList = attrs.getAttributes();
      dos.writeInt(attrList.size());
      for (DataAttribute attr : attrList) {
        dos.writeUTF(attr.getMemento());
      }
    }
  }

  /**
   * Reads the layout write produces, in the same order; a stream that ends too early fails with
   * EOFException from the DataInput reads.
   */
  public static DataSchema read(DataInputStream dis) throws IOException {
    byte[] marker = new byte[4];
    dis.readFully(marker);
    for (int i = 0; i < BINARY_MARKER.length; i++) {
      if (marker[i] != BINARY_MARKER[i]) {
        throw new IOException("Invalid schema header");
      }
    }

    // Any char other than T is read as case-insensitive.
    boolean isCaseSensitive = ('T' == dis.readChar());
    var sb = new SchemaBuilder(isCaseSensitive);
    sb.setDateFormat(dis.readUTF());
    sb.setTimeFormat(dis.readUTF());
    sb.setTimestampFormat(dis.readUTF());

    int count = dis.readInt();
    for (int i = 0; i < count; i++) {
      String name = dis.readUTF();
      DataType type = DataType.getInstance(dis.readInt());

      int attrCount = dis.readInt();
      DataAttributes attrs = new DataAttributes();
      for (int j = 0; j < attrCount; j++) {
        String memento = dis.readUTF();
        DataAttribute attr = DataAttribute.newDataAttribute(memento);
        // A memento for which newDataAttribute returns null stops the read with IOException
        // instead of dropping the attribute.
        if (attr == null) {
          throw new IOException("Unknown data attribute: " + memento);
        }
        attrs.addAttribute(attr);
      }
      sb.add(name, type, attrs);
    }
    return sb.getSchema();
  }

  ///////////////////////////////////////////////////////////////////////////////
  protected final boolean m_IsCaseSensitive;
  protected final SchemaItem[] m_Items;

  /**
   * Null and an empty DataAttributes count as equal in either order; otherwise
   * DataAttributes.equals decides.
   */
  private boolean equal(DataAttributes da1, DataAttributes da2) {
    if (da1 == null || da1.isEmpty()) {
      return da2 == null || da2.isEmpty();
    }
    return da1.equals(da2);
  }

  /**
   * Non-numbers give null and a Long is returned as is. NaN gives null, other numbers are
   * truncated, so 2.9 gives 2, and positive infinity gives Long.MAX_VALUE.
   */
  private Long asLong(Object o) {
    if (o instanceof Number) {
      if (o instanceof Long) {
        return (Long) o;
      }
      Number n = (Number) o;
      if (Double.isNaN(n.doubleValue())) {
        return null;
      }
      return n.longValue();
    }
    return null;
  }

  /**
   * Any Number is widened to a double, so a large Long or BigDecimal may lose digits; non-numbers
   * give null.
   */
  private Double asDouble(Object o) {
    if (o instanceof Number) {
      if (o instanceof Double) {
        return (Double) o;
      }
      Number n = (Number) o;
      return n.doubleValue();
    }
    return null;
  }

  /**
   * new BigDecimal(double) keeps the double's exact binary value, so 0.1 becomes a long expansion
   * rather than 0.1, and a NaN or infinite value throws NumberFormatException.
   */
  private BigDecimal asDecimal(Object o) {
    if (o instanceof BigDecimal) {
      return (BigDecimal) o;
    } else if (o instanceof Number) {
      Number n = (Number) o;
      double d = n.doubleValue();
      return new BigDecimal(d);
    }
    return null;
  }

  protected Date parseDate(String s) throws ParseException {
    synchronized (m_DateFormatter) {
      return m_DateFormatter.parse(s);
    }
  }

  /**
   * Tries the full time pattern first and falls back to HH:mm, so "09:30" parses even though it
   * lacks seconds; if both fail, the fallback's ParseException is the one that escapes.
   */
  protected Date parseTime(String s) throws ParseException {
    try {
      synchronized (m_TimeFormatter) {
        return m_TimeFormatter.parse(s);
      }
    } catch (ParseException ex) {
      return parseShortTime(s);
    }
  }

  protected Date parseShortTime(String s) throws ParseException {
    synchronized (m_ShortTimeFormatter) {
      return m_ShortTimeFormatter.parse(s);
    }
  }

  /**
   * Falls back to the date pattern, so timestamp text holding only the date part parses to
   * midnight of that day.
   */
  protected Date parseTimestamp(String s) throws ParseException {
    try {
      synchronized (m_TimestampFormatter) {
        return m_TimestampFormatter.parse(s);
      }
    } catch (ParseException e) {
      return parseDate(s);
    }
  }

  protected String formatDate(Date d) {
    synchronized (m_DateFormatter) {
      return m_DateFormatter.format(d);
    }
  }

  protected String formatTime(Date d) {
    synchronized (m_TimeFormatter) {
      return m_TimeFormatter.format(d);
    }
  }

  protected String formatTimestamp(Date d) {
    synchronized (m_TimestampFormatter) {
      return m_TimestampFormatter.format(d);
    }
  }

  // DateFormat is not thread-safe, so each formatter is used under its own lock
  protected DateFormat m_DateFormatter = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
  protected DateFormat m_TimeFormatter = new SimpleDateFormat(DEFAULT_TIME_FORMAT);
  /**
   * A fixed HH:mm formatter used only by parseShortTime; no setter changes it.
   */
  protected DateFormat m_ShortTimeFormatter = new SimpleDateFormat(SHORT_TIME_FORMAT);
  protected DateFormat m_TimestampFormatter = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
  /**
   * equals, hashCode, whatIsDifferent and write use these pattern strings, not the formatters.
   */
  protected String m_DateFormat = DEFAULT_DATE_FORMAT;
  protected String m_TimeFormat = DEFAULT_TIME_FORMAT;
  protected String m_TimestampFormat = DEFAULT_TIMESTAMP_FORMAT;

  private static final Logger m_Log = Logger.getLogger(DataSchema.class);
}
