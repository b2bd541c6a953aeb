// Stand-in for the report engine, which is not in the tree: only the members the runtime
// (com.alvator.report2.runtime) calls. See README, "Stand-ins under stubs/".
package com.alvator.report2.raw.property;

import com.alvator.property.IMasterPropertyList;
import com.alvator.property.Name;
import com.alvator.property.PropertyData;
import com.alvator.property.PropertyType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The registered report properties, in registration order.
 */
public class MasterPropertyList implements IMasterPropertyList
{
  public Collection<PropertyData> getPropertyData()
  {
    return m_Data.values();
  }

  public PropertyType getPropertyType(Name name)
  {
    PropertyData pd = m_Data.get(name);
    return pd == null ? null : pd.type;
  }

  public Object getDefaultValue(Name name)
  {
    PropertyData pd = m_Data.get(name);
    return pd == null ? null : pd.defaultValue;
  }

  public boolean contains(Name name)
  {
    return m_Data.containsKey(name);
  }

  public boolean isInherited(Name name)
  {
    PropertyData pd = m_Data.get(name);
    return pd != null && pd.inherited;
  }

  /**
   * The text converted to the property's type; unregistered names keep the text.
   */
  public Object getValue(Name name, String value)
  {
    PropertyData pd = m_Data.get(name);
    return pd == null ? value : pd.type.toType(value);
  }

  public void register(Name name, PropertyType type, Object defaultValue, boolean styleable, boolean inheritable)
  {
    m_Data.put(name, new PropertyData(name, type, defaultValue, styleable, inheritable));
  }

  private final Map<Name, PropertyData> m_Data = new LinkedHashMap<Name, PropertyData>();
}
