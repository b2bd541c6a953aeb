/*
 * Walks a parsed RTF group tree as a visitor and turns its text into chunks with java.awt text
 * attributes, collected in m_ACS and handed to the subclass's renderACS. pushScope and popScope
 * save and restore a copy of the attribute map, so formatting set inside a group ends with it.
 * visit reads the font and colour tables into m_Fonts and m_Colors, updates attributes for
 * formatting keywords and appends text; convertMap turns the attribute map into TextAttribute
 * values. Groups that must produce no text are skipped through a flag and a depth counter that all
 * three visitor methods share.
 */
package com.alvator.rtf;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

public abstract class RtfWalker
  implements RtfNode.IVisitor
  {
  /**
   * The field initializers have already created m_Colors and the other collections when
   * initAttributes runs here, so the default black lands at colour index 0.
   */
  public RtfWalker()
    {
    initAttributes();
    }

  @Override
  public boolean pushScope(final RtfGroup group)
    {
    // While skipping, each nested group raises m_SkipDepth so popScope can tell inner closes from
    // the close of the skipped group.
    if (m_SkipToCloseGroup)
      m_SkipDepth++;
    // The current map is saved and replaced by a copy, so keywords inside the group change only
    // the copy and popScope brings back the outer settings.
    m_AttributeStack.push(m_Attributes);
    final Map<String, Object> newMap = new HashMap<String, Object>();
    newMap.putAll(m_Attributes);
    m_Attributes = newMap;
    return true;
    }
  
  @Override
  public boolean visit(final RtfNode node)
    {
    if (m_SkipToCloseGroup)
      return true;
    
    final RtfToken tok = node.getToken();
    final int type = tok.getType();
    
    // A type 8 token skips the rest of its group, type 2 tokens are handled by keyword name, and
    // type 7 tokens carry text.
    if (8 == type)
      m_SkipToCloseGroup = true;
    else if (2 == type)
      {
      final String name = tok.getName();
      if ("generator".equals(tok.getName()))
        m_SkipToCloseGroup = true;
      else if ("listtable".equals(tok.getName()))
        m_SkipToCloseGroup = true;
      else if ("listoverridetable".equals(tok.getName()))
        m_SkipToCloseGroup = true;
      else if ("info".equals(tok.getName()))
        m_SkipToCloseGroup = true;
      else if ("pnseclv".equals(tok.getName()))
        m_SkipToCloseGroup = true;
      else if ("fonttbl".equals(tok.getName()))
        {
        // Children from index 1 on are the table entries; when the second child is a group, each
        // entry is its own group such as {\f1 Arial;}, otherwise the entries are plain tokens.
        final RtfGroup group = node.getParent();
        final int count = group.getChildCount();
        if (count > 1)
          {
          final RtfNode child = group.getChild(1);
          if (child instanceof RtfGroup)
            {
            for (int i = 1; i < count; i++)
              {
              final RtfNode childNode = group.getChild(i);
              if (childNode instanceof RtfGroup)
                addFont((RtfGroup) childNode);
              }
            m_SkipToCloseGroup = true;
            }
          else
            {
            // Each token whose data ends in ';' gets the number of fonts so far as its id, so
            // "Arial;" then "Times;" in an empty map become "0" and "1".
            for (int i = 1; i < count; i++)
              {
              final RtfNode childNode = group.getChild(i);
              final RtfToken childToken = childNode.getToken();
              final String data = childToken.getData();
              if (null != data && data.endsWith(";"))
                {
                final String dataStripped = data.substring(0, data.length() - 1);
                final String fontId = String.valueOf(m_Fonts.size());
                m_Fonts.put(fontId, dataStripped);
                }
              }
            m_SkipToCloseGroup = true;
            }
          }
        }
      // an RGB value for each operand
      else if ("colortbl".equals(tok.getName()))
        {
        // Clearing drops the default black from initAttributes; a ';' before any component adds
        // black again because the components start at zero.
        m_Colors.clear();

        int red = 0;
        int green = 0;
        int blue = 0;

        final RtfGroup group = node.getParent();
        final int count = group.getChildCount();
        // Components are not reset after a ';', so \red255\green0\blue0; adds Color(255,0,0) and a
        // next entry setting only \blue128 adds Color(255,0,128).
        for (int i = 1; i < count; i++)
          {
          final RtfNode childNode = group.getChild(i);
          final RtfToken child = childNode.getToken();
          if ("red".equals(child.getName()))
            red = Integer.parseInt(child.getData());
          else if ("green".equals(child.getName()))
            green = Integer.parseInt(child.getData());
          else if ("blue".equals(child.getName()))
            blue = Integer.parseInt(child.getData());
          else if (";".equals(child.getData()))
            addColor(red, green, blue);
          }
        m_SkipToCloseGroup = true;
        }
      else if ("pard".equals(name))
        {
        // A paragraph reset turns text capture back on, aligns left and drops the first-line
        // indent and the line spacing.
        m_Attributes.put("par", Boolean.TRUE);
        m_Attributes.put("q", "l");
        m_Attributes.remove("fi");
        m_Attributes.remove("sl");
        }
      else if ("par".equals(name))
        {
        // A paragraph break hands the collected chunks to the subclass and then turns bold off for
        // what follows.
        renderACS();
        m_Attributes.put("b", Boolean.FALSE);
        }
      else if ("f".equals(name))
        m_Attributes.put("f", tok.getData());
      else if ("b".equals(name))
        m_Attributes.put("b", !"0".equals(tok.getData()));
      else if ("i".equals(name))
        m_Attributes.put("i", !"0".equals(tok.getData()));
      else if ("ul".equals(name))
        m_Attributes.put("ul", !"0".equals(tok.getData()));
      else if ("ulnone".equals(name))
        m_Attributes.put("ul", Boolean.FALSE);
      else if ("strike".equals(name))
        m_Attributes.put("strike", !"0".equals(tok.getData()));
      else if ("ql".equals(name))
        m_Attributes.put("q", "l");
      else if ("qc".equals(name))
        m_Attributes.put("q", "c");
      else if ("qr".equals(name))
        m_Attributes.put("q", "r");
      else if ("qj".equals(name))
        m_Attributes.put("q", "j");
      else if ("qd".equals(name))
        m_Attributes.put("q", "d");
      else if ("sl".equals(name))
        m_Attributes.put("sl", tok.getData());
      else if ("fi".equals(name))
        m_Attributes.put("fi", tok.getData());
      else if ("tab".equals(name))
        m_ACS.add("\t", convertMap());
      else if ("pn".equals(name))
        m_SkipToCloseGroup = true;
      else if ("stylesheet".equals(name))
        m_SkipToCloseGroup = true;
      else if ("super".equals(name))
        m_Attributes.put("base", "super");
      else if ("sub".equals(name))
        m_Attributes.put("base", "sub");
      else if ("deflang".equals(name) || "lang".equals(name))
        {
        // language settings are ignored
        }
      else if (null != tok.getData())
        m_Attributes.put(name, tok.getData());
      else
        m_Log.warn("Don't know how to handle: " + tok.getName());
      }
    else if (7 == type && Boolean.TRUE == m_Attributes.get("par"))
      {
      // Text is captured only while par is TRUE, and each chunk gets its own map built from the
      // attributes at this moment.
      final String txt = tok.getData();
      m_ACS.add(txt, convertMap());
      }
    return true;
    }
  
  @Override
  public boolean popScope(final RtfGroup group)
    {
    // Restoring first makes the stack empty exactly when the outermost group closes, which the
    // check below relies on.
    m_Attributes = m_AttributeStack.pop();
    // The outermost group's close lays out the last paragraph, which need not end in \par.
    if (m_AttributeStack.isEmpty() && m_ACS.getChunkCount() > 0)
      renderACS();
    
    // Depth zero means this is the group that started the skip, so skipping ends. In {\fonttbl{\f0
    // Arial;}} the inner open raises the depth to 1, its close lowers it to 0, and the outer close
    // clears the flag.
    if (0 == m_SkipDepth)
      m_SkipToCloseGroup = false;
    else
      m_SkipDepth--;
    
    return true;
    }
  
  public float getBottom()
    {
    return m_Bottom;
    }
  
  /**
   * Receives the chunks in m_ACS at each \par and once more when the outermost group closes with
   * chunks pending.
   */
  protected abstract void renderACS();
  
  /**
   * The id comes from the entry's f keyword, else the number of fonts so far; the name is the last
   * child's data minus one trailing ';', so {\f1\froman Times;} maps "1" to "Times". A repeated id
   * replaces the earlier name.
   */
  protected void addFont(final RtfGroup f)
    {
    final int count = f.getChildCount();
    String fontId = String.valueOf(m_Fonts.size());
    for (int i = 0; i < count; i++)
      {
      final RtfNode node = f.getChild(i);
      final RtfToken child = node.getToken();
      if ("f".equals(child.getName()))
        {
        fontId = child.getData();
        break;
        }
      }
    final RtfNode node = f.getChild(count - 1);
    final RtfToken tok = node.getToken();
    String fontName = tok.getData();
    if (fontName.endsWith(";"))
      fontName = fontName.substring(0, fontName.length() - 1);
    m_Fonts.put(fontId, fontName);
    }
  
  protected void addColor(final int red, final int green, final int blue)
    {
    m_Colors.add(new Color(red, green, blue));
    }
  
  protected Map<AttributedCharacterIterator.Attribute, Object> convertMap()
    {
    final Map<AttributedCharacterIterator.Attribute, Object> map = new HashMap<AttributedCharacterIterator.Attribute, Object>();
    
    // If f holds a non-String the cast fails and the id stays "0"; an id with no font falls back
    // to the logical Serif font.
    String idx = "0";
    try
      {
      idx = (String) m_Attributes.get("f");
      }
    catch (Exception ex)
      {
      // ignore
      }
    String name = m_Fonts.get(idx);
    if (null == name)
      name = "Serif";
    // fs is in half-points: "24" gives 12 pt and "25" gives 12.5 pt through deriveFont, where the
    // int constructor alone would give 12. In this class fs is set only by initAttributes and by
    // the catch-all branch of visit that stores any keyword with data.
    final int size = Integer.parseInt((String) m_Attributes.get("fs"));
    int style = 0;
    if (Boolean.TRUE.equals(m_Attributes.get("b")))
      style |= Font.BOLD;
    if (Boolean.TRUE.equals(m_Attributes.get("i")))
      style |= Font.ITALIC;
    final Font f = new Font(name, style, size /2).deriveFont(size / 2.0f);
    
    final boolean underlined = Boolean.TRUE.equals(m_Attributes.get("ul"));
    final boolean strikethrough = Boolean.TRUE.equals(m_Attributes.get("strike")) ;
    
    map.put(TextAttribute.FONT, f);
    if (underlined)
      map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
    
    if (strikethrough)
      map.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
    
    final String base = (String) m_Attributes.get("base");
    
    if ("sub".equals(base))
      map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUB);
    else if ("super".equals(base))
      map.put(TextAttribute.SUPERSCRIPT, TextAttribute.SUPERSCRIPT_SUPER);
    
    // Without cf the colour is index 0; cf3 picks the fourth colour added.
    int colorIdx = 0;
    
    final String cf = (String) m_Attributes.get("cf");
    if (null != cf)
      {
      final String cfString = (String) m_Attributes.get("cf");
      colorIdx = Integer.parseInt(cfString);
      }
    final Color color = m_Colors.get(colorIdx);
    map.put(TextAttribute.FOREGROUND, color);
    
    final String align = (String) m_Attributes.get("q");
    if (align.equals("l"))
      map.put(ACI.ALIGNMENT, "Left");
    else if (align.equals("c"))
      map.put(ACI.ALIGNMENT, "Center");
    else if (align.equals("r"))
      map.put(ACI.ALIGNMENT, "Right");
    else if (align.equals("j") || align.equals("d"))
      map.put(TextAttribute.JUSTIFICATION, TextAttribute.JUSTIFICATION_FULL);
    
    // Integer.parseInt throws NumberFormatException for null too, so a missing sl or fi just
    // leaves that attribute out; pard removes both.
    final String slString = (String) m_Attributes.get("sl");
    try
      {
      final int sl = Integer.parseInt(slString);
      map.put(ACI.LINE_SPACING, sl);
      }
    catch (NumberFormatException ex)
      {
      // ignore
      }
    
    final String fiString = (String) m_Attributes.get("fi");
    try
      {
      final int fi = Integer.parseInt(fiString);
      map.put(ACI.FIRST_LINE_INDENT, fi);
      }
    catch (NumberFormatException ex)
      {
      // ignore
      }
    return map;
    }
  
  /**
   * Defaults before any keyword: capture on, 24 half-points, font "0", left aligned, normal
   * baseline, black at colour 0; underline is absent, which convertMap reads as off.
   */
  protected void initAttributes()
    {
    m_Attributes = new HashMap<String, Object>();
    m_Attributes.put("par", Boolean.TRUE);
    m_Attributes.put("b", Boolean.FALSE);
    m_Attributes.put("i", Boolean.FALSE);
    m_Attributes.put("strike", Boolean.FALSE);
    m_Attributes.put("fs", "24");
    m_Attributes.put("f", "0");
    m_Attributes.put("q", "l");
    m_Attributes.put("base", "normal");
    addColor(0, 0, 0);
    }
  
  protected ACS m_ACS = new ACS();
  
  /**
   * Current formatting keyed by keyword name, holding Boolean flags or keyword data strings.
   */
  protected Map<String, Object> m_Attributes;
  protected Stack<Map<String, Object>> m_AttributeStack = new Stack<Map<String, Object>>();
  protected Map<String, String> m_Fonts = new HashMap<String, String>();
  protected List<Color> m_Colors = new ArrayList<Color>();

  protected float m_X;
  protected float m_Y;
  protected float m_Bottom;
  protected int m_LineHeight;
  protected int m_LastLineHeight;
  
  /**
   * Set by keywords that open an ignored group and cleared in popScope when that group closes;
   * m_SkipDepth counts groups opened inside it.
   */
  private boolean m_SkipToCloseGroup;
  private int m_SkipDepth;
  
  private static final Logger m_Log = Logger.getLogger(RtfWalker.class);
  }
