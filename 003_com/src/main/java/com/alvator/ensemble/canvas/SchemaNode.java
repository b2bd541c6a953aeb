/*
 * Converts a DataSchema into a graph of nodes and back. The constructor turns each column into an
 * ItemNode owned through RelType.Owns, and each ItemNode owns one AttributeNode per column
 * attribute. getSchema walks those same Owns links to rebuild a schema. It then reapplies the case
 * flag and the date, time and timestamp formats kept as fields. getProperties and setProperty
 * expose those fields, and each item's name and type, as string pairs under fixed keys that
 * setProperty reads back.
 */
package com.alvator.ensemble.canvas;

import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.DataAttribute;
import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SchemaNode extends Node
{
  /**
   * Leaves the formats null and case sensitivity false until setProperty fills them.
   */
  public SchemaNode()
  {
  }

  public SchemaNode(DataSchema schema)
  {
    m_IsCaseSensitive = schema.isCaseSensitive();
    m_DateFormat = schema.getDateFormat();
    m_TimeFormat = schema.getTimeFormat();
    m_TimestampFormat = schema.getTimestampFormat();

    int count = schema.getColumnCount();
    // Columns are connected in index order, so column 0 becomes the first Owns target.
    for(int i = 0; i < count; ++ i) {
      ItemNode node = new ItemNode(schema.getColumnName(i), schema.getColumnType(i), schema.getAttributes(i));
      connectTo(node, RelType.Owns);
    }
  }

  public DataSchema getSchema()
    {
    // Column order in the rebuilt schema follows the order in which the Owns collection yields its
    // targets, and every target is cast to ItemNode.
    SchemaBuilder sb = new SchemaBuilder(m_IsCaseSensitive);
    RelCol rc = getOutRelCol(RelType.Owns);
    for(Node n : rc.getTargetElements()) {
      ItemNode node = (ItemNode)n;
      sb.add(node.getName(), node.getType(), node.getAttributes());
    }
    DataSchema ret = sb.getSchema();
    // The formats are set on the built schema because the builder is created from the case flag
    // alone.
    ret.setDateFormat(m_DateFormat);
    ret.setTimeFormat(m_TimeFormat);
    ret.setTimestampFormat(m_TimestampFormat);

    return ret;
  }

  public Map<String, String> getProperties()
  {
    Map<String, String> map = super.getProperties();
    map.put("CaseSensitive", m_IsCaseSensitive ? "Yes" : "No");
    map.put("DateFormat", m_DateFormat);
    map.put("TimeFormat", m_TimeFormat);
    map.put("TimestampFormat", m_TimestampFormat);

    return map;
  }

  public void setProperty(String name, String value)
  {
    if (name.equals("CaseSensitive")) {
      // Only the exact string "Yes" turns case sensitivity on; "yes", "No" or null all turn it
      // off, matching the "Yes"/"No" that getProperties writes.
      m_IsCaseSensitive = "Yes".equals(value);
    } else if (name.equals("DateFormat")) {
      m_DateFormat = value;
    } else if (name.equals("TimeFormat")) {
      m_TimeFormat  = value;
      } else if (name.equals("TimestampFormat")) {
      m_TimestampFormat = value;
    } else {
      super.setProperty(name, value);
    }
  }

  public static class ItemNode extends Node
  {
    public ItemNode()
    {
    }
    /**
     * A null attribute collection leaves the item with no AttributeNode children; the List
     * overload below behaves the same way.
     */
    public ItemNode(String name, DataType type, DataAttributes attrs)
    {
      m_Name = name;
      m_Type = type;

      if (attrs != null) {
        for (DataAttribute da : attrs.getAttributes()) {
          AttributeNode an = new AttributeNode(da);
          connectTo(an, RelType.Owns);
        }
      }
    }

    public ItemNode(String name, DataType type, List<DataAttribute> attrs)
    {
      m_Name = name;
      m_Type = type;

      if (attrs != null) {
        for (DataAttribute da : attrs) {
          AttributeNode an = new AttributeNode(da);
          connectTo(an, RelType.Owns);
        }
      }
    }

    public String getName()
    {
      return m_Name;
    }

    public DataType getType()
    {
      return m_Type;
    }

    public DataAttributes getAttributes()
    {
      // Returns a new DataAttributes built on each call from the owned AttributeNodes in
      // relationship order, and empty when none are owned.
      RelCol rc = getOutRelCol(RelType.Owns);
      List<DataAttribute> attrs = new ArrayList<DataAttribute>();
      for(int i = 0, count = rc.getCount(); i < count; ++ i) {
        AttributeNode an = (AttributeNode)rc.getItem(i).getDestination();
        attrs.add(an.getDataAttribute());
      }
      return new DataAttributes(attrs);
    }

    public Map<String, String> getProperties()
    {
      Map<String, String> map = super.getProperties();
      map.put("Name", m_Name);
      map.put("Type", m_Type.getTypeName());

      return map;
    }

    public void setProperty(String name, String value)
    {
      if (name.equals("Name")) {
        m_Name = value;
      } else if (name.equals("Type")) {
        // Type is written as getTypeName and read back through DataType.getInstance, so a property
        // round trip passes through both.
        m_Type = DataType.getInstance(value);
      } else {
        super.setProperty(name, value);
      }
    }

    private String m_Name;
    private DataType m_Type;
  }

  private boolean m_IsCaseSensitive;
  private String m_DateFormat;
  private String m_TimeFormat;
  private String m_TimestampFormat;
}
