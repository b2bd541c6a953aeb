package com.alvator.qb.sqlfactory;

/**
 * Builds the SQL of a query builder model for one kind of database.
 */
public interface ISQLFactory {
    /**
     * The join types the database offers, for the link properties.
     */
    String[] getJoinTypes();

    String buildStatement();
}
