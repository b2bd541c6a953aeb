/*
 * Keeps a cursor over a fixed char array for hand-written parsers: getChar reads at the cursor,
 * advance moves it, and upTo, skipTo and eatWhite scan forward from it.
 */
package com.alvator.util;

/**
 * Steps through a string character by character.
 */
public final class StringStepper
   {
   public StringStepper(String s)
      {
      m_String = s.toCharArray();
      }

   public char getChar()
      {
      // Returns char 0 past the end, which upTo and skipTo treat as the end, so a NUL inside the
      // text also stops them.
      if (m_Index >= m_String.length)
         return 0;
      return m_String[m_Index];
      }

   public boolean atEnd()
      {
      return m_Index >= m_String.length;
      }

   public void advance()
      {
      // Not clamped: repeated calls at the end push the index past the length, which getChar and
      // atEnd still treat as the end.
      m_Index++;
      }

   public void advance(int offset)
      {
      m_Index += offset;
      if (m_Index > m_String.length)
         m_Index = m_String.length;
      }

   public String getString()
      {
      return new String(m_String);
      }

   public String substring(int start, int stop)
      {
      return new String(m_String, start, stop - start);
      }

   public char charAt(int index)
      {
      return m_String[index];
      }

   public int getIndex()
      {
      return m_Index;
      }

   public void eatWhite()
      {
      char ch = getChar();
      while ((ch == '\r') || (ch == '\n') || (ch == ' ') || (ch == '\t'))
         {
         advance();
         ch = getChar();
         }
      }

   /**
    * Stops on test without consuming it, so after upTo(',') on "ab,c" the result is "ab" and
    * getChar returns ','.
    */
   public String upTo(char test)
      {
      StringBuffer sb = new StringBuffer();
      char ch = getChar();
      while ((ch != test) && (ch != 0))
         {
         sb.append(ch);
         advance();
         ch = getChar();
         }
      return sb.toString();
      }

   public void skipTo(char test)
      {
      char ch = getChar();
      while ((ch != test) && (ch != 0))
         {
         advance();
         ch = getChar();
         }
      }

   public String remainder()
      {
      return new String(m_String, m_Index, m_String.length - m_Index);
      }

   private char[] m_String;
   private int m_Index;
   }
