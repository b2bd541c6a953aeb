package com.alvator.rtf;

/**
 *  One token read by RtfReader.
 *  Types: 2 = control word (name and parameter), 5 = group open, 6 = group close,
 *  7 = text, 8 = the \* destination marker.
 */
public class RtfToken
{
   /**
    *  A text token.
    */
   public RtfToken(String text)
   {
      this(7, null, text);
   }

   /**
    *  A token without name or data: 5, 6 or 8.
    */
   public RtfToken(int type)
   {
      this(type, null, null);
   }

   /**
    *  A control word; data is "" when the word has no parameter.
    */
   public RtfToken(int type, String name, String data)
   {
      m_Type = type;
      m_Name = name;
      m_Data = data;
   }

   public int getType()
   {
      return m_Type;
   }

   /**
    *  The control word's name, null for other tokens.
    */
   public String getName()
   {
      return m_Name;
   }

   /**
    *  The text, or the control word's parameter.
    */
   public String getData()
   {
      return m_Data;
   }

   // internal fields

   private final int m_Type;
   private final String m_Name;
   private final String m_Data;
}
