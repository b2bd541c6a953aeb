/*
 * Column attribute that records whether the column accepts null, stored in both forms as the word
 * "yes" or "no".
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;

/** A column can store null or not.  */

public class Nullable extends DataAttribute
{
  public static final String NAME = "Nullable";

  public static DataAttribute newNullable(Element memento)
  {
    // Anything other than exactly "yes", including a missing attribute, reads as not nullable.
    boolean nullable = "yes".equals(memento.getAttributeValue("nullable"));
    return new Nullable(nullable);
  }

  public static DataAttribute newNullable(String memento)
  {
    // The string memento follows the same rule: only "yes" gives true, so null or "YES" yields
    // false.
    boolean nullable = "yes".equals(memento);
    return new Nullable(nullable);
  }

  public Nullable(boolean b)
  {
    super(NAME);
    m_IsNullable = b;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    e.setAttribute("nullable", m_IsNullable ? "yes" : "no");
    return e;
  }

  @Override
  public String getMemento()
  {
    return super.getMemento() + (m_IsNullable ? "yes" : "no");
  }

  public boolean isNullable()
  {
    return m_IsNullable;
  }

  @Override
  public String getRenderableName()
  {
    // Name and value both render as "Nullable" or "NotNull" rather than as the stored yes or no.
    if (m_IsNullable)
      return "Nullable";
    else
      return "NotNull";
  }

  @Override
  public String getRenderableValue()
  {
    if (m_IsNullable)
      return "Nullable";
    else
      return "NotNull";
  }

  private final boolean m_IsNullable;
}
