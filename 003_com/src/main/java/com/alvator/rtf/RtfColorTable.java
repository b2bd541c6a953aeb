/*
 * Visits an RTF tree and, on meeting the colortbl word, reads the other tokens of its group into
 * an ordered list of colors that getColor indexes.
 */
package com.alvator.rtf;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/**
 *  Collects color table entries.
 */
public class RtfColorTable implements RtfNode.IVisitor
{
   public Color getColor(int idx)
   {
      return m_Colors.get(idx);
   }

   public int getColorCount()
   {
      return m_Colors.size();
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
      // The table is the colortbl word's parent group. Children from index 1 on are scanned: red,
      // green and blue words set the current components, and each token whose data is ";" adds a
      // color. Components not restated carry over from the previous entry, so "\red255;\green9;"
      // adds (255,0,0) and then (255,9,0).
      RtfToken tok = node.getToken();
      if ("colortbl".equals(tok.getName()))
      {
         int red = 0;
         int green = 0;
         int blue = 0;
         RtfGroup group = node.getParent();
         int count = group.getChildCount();
         for (int i = 1; i < count; ++i)
         {
            RtfToken child = group.getChild(i).getToken();
            if ("red".equals(child.getName()))
            {
               red = Integer.parseInt(child.getData());
            }
            else if ("green".equals(child.getName()))
            {
               green = Integer.parseInt(child.getData());
            }
            else if ("blue".equals(child.getName()))
            {
               blue = Integer.parseInt(child.getData());
            }
            else if (";".equals(child.getData()))
            {
               addColor(red, green, blue);
            }
         }
         // A false result makes every enclosing group's walk return false, so the whole walk ends
         // once the table is read.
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

   private void addColor(int red, int green, int blue)
   {
      m_Colors.add(new Color(red, green, blue));
   }

   // internal fields

   private List<Color> m_Colors = new ArrayList<Color>();
}
