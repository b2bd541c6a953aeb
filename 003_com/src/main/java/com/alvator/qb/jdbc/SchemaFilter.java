/*
 * Filters JDBC metadata rows by regular expressions keyed on result-set column names. A row
 * matches when each filtered column with a non-null value contains a match and at least one such
 * value exists.
 */
package com.alvator.qb.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class can be used in order to filter the schema
 * 
 */
public class SchemaFilter implements ISchemaFilter {

    /**
     * The pattern is compiled here, so a bad expression throws PatternSyntaxException at once;
     * adding the same field again replaces its pattern.
     */
    @Override
    public void addSchemaFilter(String schemaField, String regexp) {
        Pattern p = Pattern.compile(regexp);
        m_SchemaField.put(schemaField, p);
    }

    @Override
    public boolean match(ResultSet resultSetToFilter) throws SQLException {
        // With no filters every row is rejected, the opposite of ISchemaFilter.ALL.
        if (m_SchemaField.isEmpty()) {
            return false;
        }
        Iterator<String> iter = m_SchemaField.keySet().iterator();
        boolean matched = false;
        while (iter.hasNext()) {
            String key = iter.next();
            String value = resultSetToFilter.getString(key);
            Pattern p = m_SchemaField.get(key);
            // Null values are skipped. find matches anywhere in the value, so "SYS" accepts
            // "MYSYSTEM" unless it is anchored as "^SYS".
            if (value != null) {
                Matcher m = p.matcher(value);
                if (!m.find()) {
                    return false;
                }
                matched = true;
            }
        }
        return matched;
    }

    /** map of schema field in JDBC resultset and values related */
    private Map<String, Pattern> m_SchemaField = new HashMap<String, Pattern>();
}
