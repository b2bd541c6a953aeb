package com.alvator.repository;

/**
 * One stored attribute of a repository object.
 */
public interface IPersistentAttribute
{
    public String getStringValue();
}
