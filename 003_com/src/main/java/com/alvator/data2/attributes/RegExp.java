/*
 * Column attribute holding a regular expression as raw text. The text is not compiled here: it is
 * only stored, rendered as RegExp(expression), and written unchanged to element content or the
 * string memento.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

public class RegExp extends DataAttribute
{
  public static final String NAME = "RegExp";

  public static DataAttribute newRegExp(Element memento)
  {
    return new RegExp(memento.getText());
  }

  public static DataAttribute newRegExp(String memento)
  {
    return new RegExp(memento);
  }

  public RegExp(String f)
  {
    super(NAME);
    m_RegExp = f;
  }

  public String getExpression()
  {
    return m_RegExp;
  }

  @Override
  public String getRenderableName()
  {
    return NAME + "(" + m_RegExp + ")";
  }

  @Override
  public String getRenderableValue()
  {
    return m_RegExp;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    // xml:space="preserve" keeps whitespace in the expression, where a space can change what it
    // matches.
    e.setAttribute("space", "preserve", Namespace.XML_NAMESPACE);
    e.addContent(m_RegExp);
    return e;
  }

  @Override
  public String getMemento()
  {
    String s = super.getMemento();
    return s + m_RegExp;
  }

  private final String m_RegExp;
}
