package com.alvator.rtf;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 *  Collects font table entries.
 */
public class RtfFontTable implements RtfNode.IVisitor
{
   public String getFontName(int idx)
   {
      return m_Fonts.get(idx);
   }

   public Charset getFontCharset(int idx)
   {
      return m_CharSets.get(idx);
   }

   public int getFontCount()
   {
      return m_Fonts.size();
   }

   // IVisitor implementation

   @Override
   public boolean pushScope(final RtfGroup group)
   {
      return true;
   }

   @Override
   public boolean visit(final RtfNode node)
   {
      RtfToken tok = node.getToken();
      // Returning false ends the whole walk once the table is read.
      if ("fonttbl".equals(tok.getName()))
      {
         RtfGroup group = node.getParent();
         int count = group.getChildCount();
         for (int i = 1; i < count; ++i)
         {
            // Every entry after the fonttbl word is expected to be a group; a plain token there
            // means the table itself holds a single font entry.
            if (!(group.getChild(i) instanceof RtfGroup))
            {
               addFont(group);
               break;
            }
            RtfGroup f = (RtfGroup)group.getChild(i);
            addFont(f);
         }
         return false;
      }
      return true;
   }

   @Override
   public boolean popScope(final RtfGroup group)
   {
      return true;
   }

   // internal

   private void addFont(RtfGroup f)
   {
      int count = f.getChildCount();

      // the font name
      RtfToken tok = f.getChild(count-1).getToken();
      // The name is the text of the entry's last child, with one trailing ";" removed.
      String fontName = tok.getData();
      if (fontName.endsWith(";"))
      {
         fontName = fontName.substring(0, fontName.length()-1);
      }
      // A font and its charset are added together, so one index addresses both lists.
      m_Fonts.add(fontName);

      // the charset
      int charset = 0;
      // The last fcharset in the entry wins. A non-numeric parameter keeps the earlier value, and
      // with none at all 0 falls to the US-ASCII default.
      for (int i = 0; i < count; ++i)
      {
         RtfToken tok1 = f.getChild(i).getToken();
         if ("fcharset".equals(tok1.getName()))
         {
            try
            {
               charset = Integer.parseInt(tok1.getData());
            }
            catch (NumberFormatException ex)
            {
               // keep going...
            }
         }
      }
      m_CharSets.add(getCharset(charset));
   }

   /**
    *  Generates the Charset object corresponding to the RTF charset value.
    *
    *  @param n  Charset value from RTF.
    *  @return Charset for the RTF value.
    */
   public static java.nio.charset.Charset getCharset(int n)
   {
      // Codes not listed here map to windows-1252 (ANSI). Charset.forName throws UnsupportedCharsetException
      // if the runtime lacks a named charset.
      switch (n)
      {
      case 128: return java.nio.charset.Charset.forName("Shift-JIS");
      case 130: return java.nio.charset.Charset.forName("x-Johab");
      case 134: return java.nio.charset.Charset.forName("GB2312");
      case 136: return java.nio.charset.Charset.forName("Big5");
      case 161: return java.nio.charset.Charset.forName("CP1253");
      case 162: return java.nio.charset.Charset.forName("CP1254");
      case 163: return java.nio.charset.Charset.forName("CP1258");
      case 177: return java.nio.charset.Charset.forName("CP1255");
      case 178: return java.nio.charset.Charset.forName("CP1256");
      case 186: return java.nio.charset.Charset.forName("CP1257");
      case 204: return java.nio.charset.Charset.forName("windows-1251");
      case 222: return java.nio.charset.Charset.forName("CP874");
      case 238: return java.nio.charset.Charset.forName("CP1250");
      default: return java.nio.charset.Charset.forName("windows-1252");
      }
   }

   // internal fields

   private List<String> m_Fonts = new ArrayList<String>();
   private List<Charset> m_CharSets = new ArrayList<Charset>();
}
