/*
 * Reads ARFF text from a URL. inferSchema scans only the header, turning each @ATTRIBUTE line into
 * a SchemaItem until @DATA, and applies any DATE format it saw to the returned schema. pushTo
 * reopens the URL, skips the header until @DATA, then parses each later line as a dense or sparse
 * record against m_Schema and hands it to the DataListener, stopping early when the listener
 * declines. pushTo uses the schema set through setSchema, not the one inferSchema returns, so a
 * schema must be set before pushing. Both passes ignore blank lines and lines starting with %.
 */
package com.alvator.data2.datasource.arff;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.SchemaItem;
import com.alvator.data2.attributes.Enumeration;
import com.alvator.util.StringStepper;
import com.alvator.util.StringUtil;
import com.alvator.util.URLLoader;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * ARFF DataSource.
 */
public class ARFFDataSource extends FileBasedDataSource {

    public static final String TYPE = "ARFF";

    private String m_Name;
    private String m_Description;
    private DataSchema m_Schema;
    private String m_URL;

    @Override
    public String getName() {
        return m_Name;
    }

    @Override
    public String getDescription() {
        return m_Description;
    }

    public String getURL() {
        return m_URL;
    }

    public void setName(String name) {
        // setDirty runs only when changed reports a difference, so setting the same value again
        // leaves the dirty flag as it was; the other setters follow the same rule.
        if (changed(m_Name, name)) {
            m_Name = name;
            setDirty(true);
        }
    }

    public void setDescription(String desc) {
        if (changed(m_Description, desc)) {
            m_Description = desc;
            setDirty(true);
        }
    }

    public void setSchema(DataSchema schema) {
        if (changed(m_Schema, schema)) {
            m_Schema = schema;
            setDirty(true);
        }
    }

    public void setURL(String url) {
        if (changed(m_URL, url)) {
            m_URL = url;
            setDirty(true);
        }
    }

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public List<Parameter> getParameters() {
        // Parameters come from the raw URL string, the same string pushTo and inferSchema resolve
        // through cxt.substitute before opening it.
        ArgumentMap map = new ArgumentMap();
        map.extractParameters(m_URL);
        return map.getParameters();
    }

    @Override
    public DataSchema getSchema() {
        return m_Schema;
    }

    @Override
    public void pushTo(PushContext cxt, DataListener dl) throws DataException {
        String url = cxt.substitute(m_URL);
        InputStream in = null;

        try {
            in = URLLoader.getInputStream(url);
            // No charset is passed to InputStreamReader, so the text is decoded with the platform
            // default.
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            boolean data = false;

            // startData is sent before any line is read; endData is sent only when the loop
            // finishes, at end of input or because the listener stopped it, and not when an
            // exception escapes.
            dl.startData(this);

            // Needs m_Schema to be set; the flags are rebuilt on each push so they match the
            // current column count.
            buildEnumerations();

            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                line = line.trim();

                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith("%")) {
                    continue;
                }

                // Only lines after the @DATA line reach here; a false return from processRecord
                // ends reading early.
                if (data) {
                    DataRecord rec = parseLine(line);
                    if (!dl.processRecord(rec)) {
                        break;
                    }
                }

                if (line.startsWith("@")) {
                    line = line.substring(1);

                    // The keyword is upper-cased before comparing, so @data and @DATA both start
                    // the data section.
                    String word = firstWord(line);
                    word = word.toUpperCase(Locale.getDefault());

                    if ("DATA".equals(word)) {
                        data = true;
                    }
                }
            }

            dl.endData(this);
        } catch (Exception ex) {
            // Any failure, including one thrown by the listener or by parseLine, surfaces as a
            // DataException.
            throw new DataException("Can't read URL: " + ex, ex);
        } finally {
            // Closing the underlying stream also ends the reader wrapped around it; a failure to
            // close is ignored.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Turns one data line into a record whose array is sized to the schema's column count; columns
     * that are absent or written as ? stay null. A line starting with { is sparse, so {0 5,3 red}
     * sets column 0 from 5 and column 3 from red; any other line is dense and positional.
     */
    protected DataRecord parseLine(String line) throws DataException {
        if (line.startsWith("{")) {
            // Drops the first and last characters, taken to be the braces.
            String buff = line.substring(1, line.length() - 1);
            String[] values = StringUtil.arrayOfSubstrings(buff, ',');
            Object[] data = new Object[m_Schema.getColumnCount()];

            for (int i = 0; i < values.length; i++) {
                SparseValue value;
                try {
                    value = getSparseValue(values[i]);
                } catch (Exception ex) {
                    continue;
                }

                // Sparse entries whose index is past the last column are ignored. An entry
                // without a leading index fails to parse and is skipped.
                if (value.index < data.length) {
                    // Quotes are stripped before the ? test, so '?' counts as missing too.
                    values[i] = stripQuotes(value.value);
                    if ("?".equals(values[i])) {
                        // missing value
                        continue;
                    }

                    // Non-string columns go through m_Schema.parse; string values in flagged
                    // columns are interned so repeated values share one String instance.
                    DataType dataType = m_Schema.getColumnType(value.index);
                    if (dataType.getTypeId() != DataType.STRING_ID) {
                        data[value.index] = m_Schema.parse(dataType, values[i]);
                    } else if (m_Enumerations[value.index]) {
                        data[value.index] = (values[i]).intern();
                    } else {
                        data[value.index] = values[i];
                    }
                }
            }

            return new DataRecord(m_Schema, data);
        } else {
            String[] values = StringUtil.arrayOfSubstrings(line, ',');
            Object[] data = new Object[m_Schema.getColumnCount()];
            int max = Math.min(values.length, data.length);

            for (int i = 0; i < max; i++) {
                values[i] = stripQuotes(values[i]);
                if ("?".equals(values[i])) {
                    continue;
                }

                DataType dataType = m_Schema.getColumnType(i);
                if (dataType.getTypeId() != DataType.STRING_ID) {
                    data[i] = m_Schema.parse(dataType, values[i]);
                } else if (m_Enumerations[i]) {
                    data[i] = (values[i]).intern();
                } else {                
                    data[i] = values[i];
                }
            }

            return new DataRecord(m_Schema, data);
        }
    }

    /**
     * Reads only the header and returns a new schema; it does not store it in m_Schema.
     */
    public DataSchema inferSchema(PushContext cxt) throws DataException {
        String url = cxt.substitute(m_URL);
        SchemaBuilder sb = new SchemaBuilder(true);
        InputStream in = null;

        try {
            in = URLLoader.getInputStream(url);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            while (true) {
                String line = br.readLine();
                if (line == null) {
                    break;
                }

                line = line.trim();

                if (line.length() == 0) {
                    continue;
                }
                if (line.startsWith("%")) {
                    continue;
                }

                if (!line.startsWith("@")) {
                    continue;
                }
                line = line.substring(1);

                String word = firstWord(line);
                word = word.toUpperCase(Locale.getDefault());

                // Stops at @DATA, so attributes must come before it and the data rows are never
                // read here.
                if ("DATA".equals(word)) {
                    break;
                }

                if ("ATTRIBUTE".equals(word)) {
                    // substring(10) drops the nine letters of ATTRIBUTE plus the one character
                    // after them: ATTRIBUTE age NUMERIC becomes age NUMERIC.
                    line = line.substring(10).trim();
                    String[] attr = getAttribute(line);

                    sb.add(getSchemaItem(attr));
                }
            }

            DataSchema schema = sb.getSchema();
            // m_DateFormat persists on the instance, so the last DATE attribute with a format
            // wins, and with none the default or a format from an earlier call is used.
            schema.setTimestampFormat(m_DateFormat);

            return schema;
        } catch (Exception ex) {
            throw new DataException("Can't read URL: " + ex, ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Keeps one flag per column, indexed like the record arrays in parseLine; the array is reused
     * when its length already matches the column count.
     */
    private void buildEnumerations() {
        int len = m_Schema.getColumnCount();
        
        if (m_Enumerations == null || m_Enumerations.length != len) {
            m_Enumerations = new boolean[len];
        }

        for (int i = 0; i < len; i++) {
            m_Enumerations[i] = m_Schema.getAttributeIndex("Enumeration") >= 0;
        }
    }

    // -------------------- Parsing --------------------
    
    private static String firstWord(String line) {
        return firstWord(new StringStepper(line));
    }

    /**
     * Advances to the first whitespace or the end and returns text from index 0 up to there, so
     * the result starts at the string's beginning, not at where the stepper stood.
     */
    private static String firstWord(StringStepper ss) {
        while (!ss.atEnd() && !Character.isWhitespace(ss.getChar())) {
            ss.advance();
        }
        return ss.substring(0, ss.getIndex());
    }

    /**
     * Splits an attribute declaration into name and type. A name in double or single quotes may
     * hold spaces, so 'sepal length' REAL gives sepal length and REAL; otherwise the name ends at
     * the first whitespace and the trimmed rest is the type.
     */
    private static String[] getAttribute(String line) {
        StringStepper ss = new StringStepper(line);
        String name = null;

        if (ss.getChar() == '"') {
            ss.advance();
            name = ss.upTo('"');
            ss.advance();
        } else if (ss.getChar() == '\'') {
            ss.advance();
            name = ss.upTo('\'');
            ss.advance();
        } else {
            name = firstWord(ss);
        }

        ss.eatWhite();
        String type = ss.remainder().trim();

        return new String[] { name, type };
    }

    /**
     * Maps an ARFF type to a schema item. "{a,b}" becomes a STRING with a nominal Enumeration,
     * NUMERIC and REAL become DOUBLE, INTEGER becomes LONG and DATE becomes TIMESTAMP. A DATE type
     * with a format also updates the instance-wide m_DateFormat as a side effect.
     */
    private SchemaItem getSchemaItem(String[] attr) {
        String typeName = attr[1];
        String typeNameUpper = attr[1].toUpperCase(Locale.getDefault());
        DataType type = DataType.UNKNOWN;
        DataAttributes attrs = new DataAttributes();

        // The brace test uses the original case and a missing closing brace is tolerated;
        // {red,'dark blue'} gives the choices red and dark blue.
        if (typeName.startsWith("{")) {
            typeName = typeName.substring(1);
            if (typeName.endsWith("}")) {
                typeName = typeName.substring(0, typeName.length() - 1);
            }
            List<String> ss = StringUtil.listOfSubstrings(typeName, ',');
            List<String> choices = new ArrayList<>(ss.size());

            for (String s : ss) {
                choices.add(stripQuotes(s));
            }

            type = DataType.STRING;
            attrs.addAttribute(Enumeration.newNominal(choices));
        } else if ("NUMERIC".equals(typeNameUpper)) {
            type = DataType.DOUBLE;
        } else if ("REAL".equals(typeNameUpper)) {
            type = DataType.DOUBLE;
        } else if ("INTEGER".equals(typeNameUpper)) {
            type = DataType.LONG;
        } else if ("STRING".equals(typeNameUpper)) {
            type = DataType.STRING;
        } else if (typeNameUpper.startsWith("DATE")) {
            type = DataType.TIMESTAMP;
            // DATE 'yyyy-MM-dd' leaves 'yyyy-MM-dd' after the four letters are dropped, and
            // stripQuotes then removes the quotes.
            String format = typeName.substring(4).trim();
            if (format.length() > 0) {
                m_DateFormat = stripQuotes(format);
            }
        }

        // Unrecognised type names keep DataType.UNKNOWN rather than failing.
        return new SchemaItem(attr[0], type, attrs);
    }
    
    /**
     * Reads the leading digits as the column index and the rest, after whitespace, as the value: 3
     * red gives index 3 and value red. With no leading digits parseInt gets an empty string and
     * throws NumberFormatException, which parseLine catches.
     */
    private static SparseValue getSparseValue(String s) throws NumberFormatException {
        SparseValue ret = new SparseValue();
        String trimmed = s.trim();
        StringStepper ss = new StringStepper(trimmed);

        while (Character.isDigit(ss.getChar())) {
            ss.advance();
        }

        ret.index = Integer.parseInt(trimmed.substring(0, ss.getIndex()));
        ss.eatWhite();
        ret.value = ss.remainder();

        return ret;
    }

    /**
     * Trims, then removes one matching pair of double or single quotes; a lone quote character is
     * left as it is because the length must exceed one.
     */
    private static String stripQuotes(String quoted) {
        String s = quoted.trim();

        if (s.length() > 1) {
            if (s.startsWith("\"") && s.endsWith("\"")) {
                return s.substring(1, s.length() - 1);
            } else if (s.startsWith("'") && s.endsWith("'")) {
                return s.substring(1, s.length() - 1);
            }
        }

        return s;
    }

    /**
     * Default timestamp format, replaced by any DATE format found during inferSchema.
     */
    private String m_DateFormat = "yyyy-MM-dd'T'HH:mm:ss";
    private boolean[] m_Enumerations;

    /**
     * One parsed sparse entry: the target column and its value text with quotes not yet removed.
     */
    private static class SparseValue {
        public int index;
        public String value;
    }
}
