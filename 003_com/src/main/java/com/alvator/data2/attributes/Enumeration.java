/*
 * Column attribute listing allowed values, tagged with a type string such as Nominal or Ordinal.
 * The string memento is the type, a dot, then the choices joined with '|'. The XML form puts the
 * type in a "type" attribute and each choice in a "choice" child in the datasource namespace. Both
 * factory methods keep the choices in their written order.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.Data2Constants;
import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import com.alvator.util.StrBuffer;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class Enumeration
  extends DataAttribute
{
  public static final String NAME = "Enumeration";
  public static final String NOMINAL = "Nominal";
  public static final String ORDINAL = "Ordinal";

  public static Enumeration newNominal(List<String> choices)
  {
    return new Enumeration(NAME, NOMINAL, choices);
  }

  public static Enumeration newOrdinal(List<String> choices)
  {
    return new Enumeration(NAME, ORDINAL, choices);
  }

  public static Enumeration newEnumeration(Element memento)
  {
    String type = memento.getAttributeValue("type");

    // Only "choice" children in the datasource namespace are read, which matches what getElement
    // writes.
    List<Element> choiceList =
      memento.getChildren("choice", Data2Constants.NS_DATASOURCE);
    List<String> choices = new ArrayList<String>();
    for (Element e : choiceList)
    {
      choices.add(e.getAttributeValue("value"));
    }
    return new Enumeration(NAME, type, choices);
  }

  public static Enumeration newEnumeration(String memento)
  {
    // The split happens at the first dot, so "Ordinal.low|mid|high" gives type "Ordinal" and the
    // choices low, mid and high; input without a dot makes substring throw.
    int idx = memento.indexOf('.');
    String type = memento.substring(0, idx);
    String rest = memento.substring(idx + 1);
    List<String> choices = StringUtil.listOfSubstrings(rest, '|');
    return new Enumeration(NAME, type, choices);
  }

  private Enumeration(String name, String type, List<String> choices)
  {
    super(name);
    m_Type = type;
    // The caller's list is stored as given, not copied.
    m_Choices = choices;
  }

  @Override
  public String getMemento()
  {
    StrBuffer sb = new StrBuffer();
    sb.append(super.getMemento());
    sb.append(m_Type);
    sb.append('.');
    Iterator<String> it = m_Choices.iterator();
    while (it.hasNext())
    {
      sb.append(it.next());
      if (it.hasNext())
        sb.append('|');
    }
    return sb.toString();
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    e.setAttribute("type", m_Type);
    Iterator<String> it = m_Choices.iterator();
    while (it.hasNext())
    {
      Element c = new Element("choice", Data2Constants.NS_DATASOURCE);
      c.setAttribute("value", it.next());
      e.addContent(c);
    }
    return e;
  }

  public String getType()
  {
    return m_Type;
  }

  public List<String> getChoices()
  {
    // This is a read-only view over the stored list, so it still reflects changes made through the
    // list that was passed in.
    return Collections.unmodifiableList(m_Choices);
  }

  @Override
  public String getRenderableName()
  {
    // For Ordinal with choices low and high this yields "Ordinal[low,high]", which also serves as
    // the renderable value.
    StringBuilder sb = new StringBuilder();
    sb.append(m_Type);
    sb.append('[');
    Iterator<String> it = m_Choices.iterator();
    while (it.hasNext())
    {
      sb.append(it.next());
      if (it.hasNext())
        sb.append(',');
    }
    sb.append(']');
    return sb.toString();
  }

  @Override
  public String getRenderableValue()
  {
    return getRenderableName();
  }

  protected final String m_Type;
  protected final List<String> m_Choices;
}
