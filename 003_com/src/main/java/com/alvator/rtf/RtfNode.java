/*
 * A tree node holding one token and its parent group. Creating it with a parent appends it to that
 * parent's children. A leaf has no children, and walking it makes one visit call whose result says
 * whether the walk goes on.
 */
package com.alvator.rtf;

public class RtfNode
{
   public interface IVisitor
   {
      boolean pushScope(RtfGroup group);

      boolean visit(RtfNode node);

      boolean popScope(RtfGroup group);
   }

   public RtfNode(RtfGroup parent, RtfToken token)
   {
      m_Parent = parent;
      if (m_Parent != null)
      {
         m_Parent.addChild(this);
      }
      m_Token = token;
   }

   public RtfGroup getParent()
   {
      return m_Parent;
   }

   public int getChildCount()
   {
      return 0;
   }

   public RtfNode getChild(int idx)
   {
      return null;
   }

   public RtfToken getToken()
   {
      return m_Token;
   }

   public boolean walk(IVisitor visitor)
   {
      return visitor.visit(this);
   }

   // internal fields

   private final RtfGroup m_Parent;
   private final RtfToken m_Token;
}
