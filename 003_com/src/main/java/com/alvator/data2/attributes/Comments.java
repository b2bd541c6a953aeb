/*
 * Column attribute carrying free comment text. The text round-trips unchanged through element
 * content or the string memento, and it is otherwise returned as is.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import org.jdom2.Namespace;

/** Comments on a column. */

public class Comments extends DataAttribute
{
  public static final String NAME = "Comments";

  public static DataAttribute newComments(Element memento)
  {
    return new Comments(memento.getText());
  }

  public static DataAttribute newComments(String memento)
  {
    return new Comments(memento);
  }

  public Comments(String comments)
  {
    super(NAME);
    m_Comments = comments;
  }

  @Override
  public String getRenderableValue()
  {
    return m_Comments;
  }

  public String getComments()
  {
    return m_Comments;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    // xml:space="preserve" asks readers to keep the whitespace, so newComments gets back the same
    // text through getText.
    e.setAttribute("space", "preserve", Namespace.XML_NAMESPACE);
    e.addContent(m_Comments);
    return e;
  }

  @Override
  public String getMemento()
  {
    String s = super.getMemento();
    return s + m_Comments;
  }

  private final String m_Comments;
}
