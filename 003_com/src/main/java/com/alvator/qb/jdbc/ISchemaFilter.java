/*
 * Contract for accepting or rejecting JDBC metadata rows: patterns are registered per result-set
 * column, and match judges the row the ResultSet currently points at.
 */
package com.alvator.qb.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

public interface ISchemaFilter {

    public void addSchemaFilter(String schemaField, String regexp);

    /**
     * Tells if the resultSet is a match or not
     */
    public boolean match(ResultSet resultSetToFilter) throws SQLException;

    /**
     * Accepts every row and ignores any filters added to it.
     */
    public static final ISchemaFilter ALL = new All();

    public static class All implements ISchemaFilter {

        @Override
        public void addSchemaFilter(String schemaField, String regexp) {
        }

        @Override
        public boolean match(ResultSet resultSetToFilter) throws SQLException {
            return true;
        }

    }

}
