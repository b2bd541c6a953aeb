/*
 * Column attribute holding a formatting pattern as raw text. The pattern is kept unchanged through
 * element content or the string memento and is shown as Format(pattern) in renderings.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

/** A data formatting pattern. */

public class Format extends DataAttribute
{
  public static final String NAME = "Format";

  public static DataAttribute newFormat(Element memento)
  {
    return new Format(memento.getText());
  }

  public static DataAttribute newFormat(String memento)
  {
    return new Format(memento);
  }

  public Format(String f)
  {
    super(NAME);
    m_Format = f;
  }

  public String getFormat()
  {
    return m_Format;
  }

  @Override
  public String getRenderableName()
  {
    // A pattern "#,##0.00" renders as Format(#,##0.00).
    return NAME + "(" + m_Format + ")";
  }

  @Override
  public String getRenderableValue()
  {
    return m_Format;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    // xml:space="preserve" keeps spaces in the pattern when the element is read back through
    // getText.
    e.setAttribute("space", "preserve", Namespace.XML_NAMESPACE);
    e.addContent(m_Format);
    return e;
  }

  @Override
  public String getMemento()
  {
    String s = super.getMemento();
    return s + m_Format;
  }

  private final String m_Format;
}
