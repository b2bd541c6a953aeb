/*
 * Wraps a single StringBuilder behind chaining append overloads, each returning this, and exposes
 * it as a CharSequence. resetLength lets one instance be filled, read with toString and filled
 * again without a new buffer.
 */
package com.alvator.util;

/**
 * An unsynchronized string buffer whose length can be reset so that one instance is reused.
 */
public final class StrBuffer implements CharSequence
   {
   public StrBuffer()
      {
      m_Buffer = new StringBuilder();
      }

   public StrBuffer(String s)
      {
      m_Buffer = new StringBuilder(s);
      }

   public StrBuffer append(Object o)
      {
      m_Buffer.append(o);
      return this;
      }

   public StrBuffer append(String s)
      {
      m_Buffer.append(s);
      return this;
      }

   public StrBuffer append(CharSequence s)
      {
      m_Buffer.append(s);
      return this;
      }

   public StrBuffer append(char[] c)
      {
      m_Buffer.append(c);
      return this;
      }

   public StrBuffer append(char[] c, int offset, int len)
      {
      m_Buffer.append(c, offset, len);
      return this;
      }

   public StrBuffer append(char c)
      {
      m_Buffer.append(c);
      return this;
      }

   public StrBuffer append(int i)
      {
      m_Buffer.append(i);
      return this;
      }

   public StrBuffer append(long l)
      {
      m_Buffer.append(l);
      return this;
      }

   public StrBuffer append(double d)
      {
      m_Buffer.append(d);
      return this;
      }

   public StrBuffer append(boolean b)
      {
      m_Buffer.append(b);
      return this;
      }

   /**
    * Empties the buffer, keeping its capacity.
    */
   public void resetLength()
      {
      // setLength(0) drops the characters but keeps the builder's backing array, so refilling up
      // to the earlier size needs no reallocation.
      m_Buffer.setLength(0);
      }

   public void setLength(int len)
      {
      // As with StringBuilder, a shorter length truncates and a longer one pads with null
      // characters; a negative length throws.
      m_Buffer.setLength(len);
      }

   public int length()
      {
      return m_Buffer.length();
      }

   public char charAt(int index)
      {
      return m_Buffer.charAt(index);
      }

   public CharSequence subSequence(int start, int end)
      {
      // StringBuilder returns a new String here, so later appends or resets do not change the
      // returned sequence.
      return m_Buffer.subSequence(start, end);
      }

   public String toString()
      {
      return m_Buffer.toString();
      }

   private final StringBuilder m_Buffer;
   }
