package com.alvator.repository;

import java.io.IOException;
import java.util.Map;

/**
 * A repository object whose attributes are stored with it.
 */
public interface IPersistent
{
    public Map<String, IPersistentAttribute> getPersistentAttributeMap() throws IOException;
}
