/*
 * Builds styled text by appending pieces, each with its own attribute map, to one character buffer
 * and to a list of chunks that record where each piece starts. Chunks lie end to end in the order
 * add was called, so a position is mapped to its chunk by a linear scan. getIterator wraps the
 * store in an ACI, which reads characters and chunk attributes through these lookups, and every
 * key seen by add is gathered for getAllKeys.
 */
package com.alvator.rtf;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ACS
{
   public void add(String text, Map<AttributedCharacterIterator.Attribute, Object> values)
   {
      // The start is taken before the append, so it equals the text length so far: adding "abc"
      // then "de" gives starts 0 and 3. An empty text makes a chunk that covers no position.
      m_Chunks.add(new Chunk(m_SB.length(), text, values));
      m_SB.append(text);
      m_AllKeys.addAll(values.keySet());
   }

   public AttributedCharacterIterator getIterator()
   {
      return new ACI(this);
   }

   public int getBeginIndex()
   {
      return 0;
   }

   public int getEndIndex()
   {
      return m_SB.length();
   }

   public char getCharacter(int idx)
   {
      return m_SB.charAt(idx);
   }

   public int getChunkCount()
   {
      return m_Chunks.size();
   }

   public Chunk getChunk(int idx)
   {
      return m_Chunks.get(idx);
   }

   public Set<AttributedCharacterIterator.Attribute> getAllKeys()
   {
      return Collections.unmodifiableSet(m_AllKeys);
   }

   /**
    * Returns the first chunk covering pos, or null when no chunk does, as for the end index
    * itself.
    */
   protected Chunk getChunkForIndex(int pos)
   {
      Iterator<Chunk> it = m_Chunks.iterator();
      while (it.hasNext())
      {
         Chunk ch = it.next();
         if (ch.contains(pos))
         {
            return ch;
         }
      }
      return null;
   }

   /**
    * Same scan as getChunkForIndex, but it yields the list position, or -1 when no chunk covers
    * pos.
    */
   protected int getChunkIndex(int pos)
   {
      int idx = 0;
      Iterator<Chunk> it = m_Chunks.iterator();
      while (it.hasNext())
      {
         Chunk ch = it.next();
         if (ch.contains(pos))
         {
            return idx;
         }
         idx += 1;
      }
      return -1;
   }

   // internal classes

   static protected class Chunk
   {
      public int start;
      public String text;
      public Map<AttributedCharacterIterator.Attribute, Object> values;

      public Chunk(int start, String text, Map<AttributedCharacterIterator.Attribute, Object> values)
      {
         this.start = start;
         this.text = text;
         // Copying into a fresh map and wrapping it read-only keeps later changes to the caller's
         // map out of the chunk and stops readers of values from changing it.
         this.values = new HashMap<>();
         this.values.putAll(values);
         this.values = Collections.unmodifiableMap(this.values);
      }

      public boolean contains(int pos)
      {
         // Half-open range: a chunk starting at 3 with text "de" covers only 3 and 4.
         return pos >= start && pos < start + text.length();
      }
   }

   // internal fields

   private StringBuilder m_SB;
   private List<Chunk> m_Chunks;
   private Set<AttributedCharacterIterator.Attribute> m_AllKeys;

   // constructor

   public ACS()
   {
      m_SB = new StringBuilder();
      m_Chunks = new ArrayList<Chunk>();
      m_AllKeys = new HashSet<>();
   }
}
