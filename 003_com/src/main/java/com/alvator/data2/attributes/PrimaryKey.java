/*
 * Column attribute marking a column as part of the primary key, with its position in the key and
 * an optional constraint name. The string memento is sequence|constraint, where a null name is
 * written as "null" and read back as null. The XML form uses "sequence" and "constraint-name"
 * attributes.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

public class PrimaryKey extends DataAttribute
{
  public static final String NAME = "PrimaryKey";

  public static DataAttribute newPrimaryKey(Element memento)
  {
    int seq = 0;
    String constraintName = null;
    // The name is read only after the sequence parses, so a missing or non-numeric sequence leaves
    // sequence 0 and the name null.
    try
    {
      seq = Integer.parseInt(memento.getAttributeValue("sequence"));
      constraintName = memento.getAttributeValue("constraint-name");
    }
    catch (Throwable ignore)
    {
    }
    return new PrimaryKey(seq, constraintName);
  }

  public static DataAttribute newPrimaryKey(String memento)
  {
    String[] s = StringUtil.arrayOfSubstrings(memento, '|');
    // "2|PK_ORDERS" gives sequence 2 and that name. Any field count other than two returns null,
    // and a bad number keeps sequence 0.
    if (s.length != 2)
      return null;
    int seq = 0;
    try
    {
      seq = Integer.parseInt(s[0]);
    }
    catch (Throwable ignore)
    {
    }
    String constraintName = s[1];
    if ("null".equalsIgnoreCase(constraintName))
      constraintName = null;
    return new PrimaryKey(seq, constraintName);
  }

  public PrimaryKey()
  {
    this(0, null);
  }

  public PrimaryKey(int seq)
  {
    this(seq, null);
  }

  public PrimaryKey(int seq, String constraintName)
  {
    super(NAME);
    m_Sequence = seq;
    m_ConstraintName = constraintName;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    e.setAttribute("sequence", String.valueOf(m_Sequence));
    if (m_ConstraintName != null)
      e.setAttribute("constraint-name", String.valueOf(m_ConstraintName));
    return e;
  }

  @Override
  public String getMemento()
  {
    String s = super.getMemento();
    return s + m_Sequence + "|" + m_ConstraintName;
  }

  @Override
  public String getRenderableName()
  {
    // Sequence 2 renders as the base name followed by "(2)".
    return super.getRenderableName() + "(" + m_Sequence + ")";
  }

  @Override
  public String getRenderableValue()
  {
    return String.valueOf(m_Sequence);
  }

  public int getSequence()
  {
    return m_Sequence;
  }

  public String getConstraintName()
  {
    return m_ConstraintName;
  }

  private final int m_Sequence;
  private final String m_ConstraintName;
}
