/*
 * Column attribute giving a start bound and a stop bound as uninterpreted strings. XML keeps each
 * bound as an optional attribute, while the string memento joins them with '|'. Renderings show
 * them as start..stop.
 */
package com.alvator.data2.attributes;

import com.alvator.data2.DataAttribute;
import org.jdom2.Element;
import com.alvator.util.StringUtil;

/** A range. */

public class Range extends DataAttribute
{
  public static final String NAME = "Range";

  public static DataAttribute newRange(Element memento)
  {
    return new Range(memento.getAttributeValue("start"),
                     memento.getAttributeValue("stop"));
  }

  public static DataAttribute newRange(String memento)
  {
    // "1|10" yields start "1" and stop "10"; any split other than two fields returns null.
    String[] ss = StringUtil.arrayOfSubstrings(memento, '|');
    if (ss.length != 2)
      return null;
    return new Range(ss[0], ss[1]);
  }

  public Range(String start, String stop)
  {
    super(NAME);
    m_Start = start;
    m_Stop  = stop;
  }

  public String getStart()
  {
    return m_Start;
  }

  public String getStop()
  {
    return m_Stop;
  }

  @Override
  public String getRenderableName()
  {
    return NAME + "(" + m_Start + ".." + m_Stop + ")";
  }

  @Override
  public String getRenderableValue()
  {
    return m_Start + ".." + m_Stop;
  }

  @Override
  public Element getElement()
  {
    Element e = super.getElement();
    // A null bound is omitted, so newRange(Element) reads it back as null.
    if (m_Start != null)
      e.setAttribute("start", m_Start);
    if (m_Stop != null)
      e.setAttribute("stop", m_Stop);
    return e;
  }

  @Override
  public String getMemento()
  {
    String s = super.getMemento();
    return s + m_Start + "|" + m_Stop;
  }

  private final String m_Start;
  private final String m_Stop;
}
