/*
 * Column attribute holding the principals string that the column is filtered by, kept as raw text.
 * The text is written unchanged as element content and is appended after the base memento. The
 * element and string factory methods rebuild the attribute from either form.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

/** The column must be filtered according to the specified principals. */

public class ColumnSecurity extends DataAttribute
{
  public static final String NAME = "ColumnSecurity";

  public static DataAttribute newColumnSecurity(Element memento)
  {
    return new ColumnSecurity(memento.getText());
  }

  public static DataAttribute newColumnSecurity(String memento)
  {
    return new ColumnSecurity(memento);
  }

  public ColumnSecurity(String principals)
  {
    super(NAME);
    m_Principals = principals;
  }

  @Override
  public String getRenderableValue()
  {
    // newlines and tabs are rendered as spaces
    return m_Principals.replace("\n", " ").replace("\t", " ");
  }

  public String getPrincipals()
  {
    return m_Principals;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    // xml:space="preserve" asks XML readers to keep whitespace, including the newlines and tabs
    // that getRenderableValue flattens.
    e.setAttribute("space", "preserve", Namespace.XML_NAMESPACE);
    e.addContent(m_Principals);
    return e;
  }

  @Override
  public String getMemento()
  {
    String s = super.getMemento();
    return s + m_Principals;
  }

  private final String m_Principals;
}
