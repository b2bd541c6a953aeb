/*
 * A node that owns an ordered list of children, filled by RtfNode's constructor. walk goes depth
 * first: pushScope, each child in turn, then popScope; any false stops it and propagates up.
 */
package com.alvator.rtf;

import java.util.ArrayList;
import java.util.List;

public class RtfGroup extends RtfNode
{
   public RtfGroup(RtfGroup parent)
   {
      // A group carries no token, so getToken returns null for it.
      super(parent, null);
   }

   @Override
   public int getChildCount()
   {
      return m_Children.size();
   }

   @Override
   public RtfNode getChild(int idx)
   {
      return m_Children.get(idx);
   }

   @Override
   public boolean walk(IVisitor visitor)
   {
      if (!visitor.pushScope(this))
      {
         return false;
      }
      for (RtfNode node : m_Children)
      {
         if (!node.walk(visitor))
         {
            return false;
         }
      }
      return visitor.popScope(this);
   }

   // internal functions

   protected void addChild(RtfNode node)
   {
      m_Children.add(node);
   }

   // internal fields

   private final List<RtfNode> m_Children = new ArrayList<RtfNode>();
}
