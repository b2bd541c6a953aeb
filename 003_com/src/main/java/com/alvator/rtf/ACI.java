package com.alvator.rtf;

import java.text.AttributedCharacterIterator;
import java.text.CharacterIterator;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 *  AttributedCharacterIterator implementation.
 */
public final class ACI implements AttributedCharacterIterator
{
   /**
    *  Constructor.  Use like this:
    *
    *  <pre>
    *  ACI iter = new ACI(attributedString);
    *  </pre>
    *
    *  @param acs  Attributed string.
    */
   public ACI(ACS acs)
   {
      // The iterator reads the string in place and has no end snapshot, so text added to acs later
      // is visible through it.
      m_ACS = acs;
   }

   /**
    *  Gets beginning run index.
    */
   @Override
   public int getRunStart()
   {
      // Precondition: m_Index must lie inside some chunk, because getChunkIndex returns -1 when no
      // chunk holds it.
      int idx = m_ACS.getChunkIndex(m_Index);
      return m_ACS.getChunk(idx).start;
   }

   /**
    *  Gets beginning run index for attribute.
    */
   @Override
   public int getRunStart(Attribute attribute)
   {
      // The run covers neighbouring chunks that hold an equal value for the attribute.
      int idx = m_ACS.getChunkIndex(m_Index);
      Object value = m_ACS.getChunk(idx).values.get(attribute);
      while (idx > 0 && Objects.equals(value, m_ACS.getChunk(idx-1).values.get(attribute)))
      {
         --idx;
      }
      return m_ACS.getChunk(idx).start;
   }

   /**
    *  Gets beginning run index for attributes.
    */
   @Override
   public int getRunStart(Set<? extends Attribute> attributes)
   {
      //!!!!... should include attribute values!
      int idx = m_ACS.getChunkIndex(m_Index);
      return m_ACS.getChunk(idx).start;
   }

   /**
    *  Gets ending run index.
    *  The ending run index is the index of the first character
    *  after the current run.
    *  If it does not apply then return end index.
    */
   @Override
   public int getRunLimit()
   {
      int count = m_ACS.getChunkCount();
      int idx = m_ACS.getChunkIndex(m_Index);
      // The last chunk has no successor, so its run ends at the end index.
      if (idx < count-1)
      {
         return m_ACS.getChunk(idx+1).start;
      }
      return getEndIndex();
   }

   /**
    *  Gets ending run index for attribute.
    *  The ending run index is the index of the first character
    *  after the attribute for this run.
    *  If it does not apply then return end index.
    */
   @Override
   public int getRunLimit(Attribute attribute)
   {
      int count = m_ACS.getChunkCount();
      int idx = m_ACS.getChunkIndex(m_Index);
      // A run for one attribute is a stretch of neighbouring chunks that hold an equal value for
      // the key, an absent key counting as null. With chunks starting at 0, 5 and 9 and the key
      // only in the first two with one value, the limit from index 2 is 9.
      Object value = m_ACS.getChunk(idx).values.get(attribute);
      for (int i = idx + 1; i < count; ++i)
      {
         ACS.Chunk ch = m_ACS.getChunk(i);
         if (!Objects.equals(value, ch.values.get(attribute)))
         {
            return ch.start;
         }
      }
      return getEndIndex();
   }

   /**
    *  Gets ending run index for attributes.
    *  The ending run index is the index of the first character
    *  after the attributes for this run.
    *  If it does not apply then return end index.
    */
   @Override
   public int getRunLimit(Set<? extends Attribute> attributes)
   {
      int count = m_ACS.getChunkCount();
      int idx = m_ACS.getChunkIndex(m_Index);
      // This scan compares only presence: a chunk counts as "present" when every key in the set
      // is present.
      boolean contains = m_ACS.getChunk(idx).values.keySet().containsAll(attributes);
      for (int i = idx + 1; i < count; ++i)
      {
         ACS.Chunk ch = m_ACS.getChunk(i);
         boolean nextContains = ch.values.keySet().containsAll(attributes);
         if (contains != nextContains)
         {
            return ch.start;
         }
      }
      return getEndIndex();
   }

   /**
    *  Gets attributes as a map.
    */
   @Override
   public Map<Attribute, Object> getAttributes()
   {
      // Chunk maps are wrapped unmodifiable, so callers cannot alter the string's attributes
      // through this map.
      return m_ACS.getChunkForIndex(m_Index).values;
   }

   /**
    *  Gets attribute for a single attribute.
    */
   @Override
   public Object getAttribute(Attribute attribute)
   {
      ACS.Chunk chunk = m_ACS.getChunkForIndex(m_Index);
      return chunk.values.get(attribute);
   }

   /**
    *  Gets set of all attribute keys.
    */
   @Override
   public Set<Attribute> getAllAttributeKeys()
   {
      return m_ACS.getAllKeys();
   }

   // implements Iterator

   /**
    *  Set index to beginning and return the character there.
    */
   @Override
   public char first()
   {
      m_Index = m_ACS.getBeginIndex();
      return m_ACS.getCharacter(m_Index);
   }

   /**
    *  Set index to the last character and return it.
    */
   @Override
   public char last()
   {
      m_Index = m_ACS.getEndIndex();
      if (m_Index <= m_ACS.getBeginIndex())
      {
         return CharacterIterator.DONE;
      }
      -- m_Index;
      return m_ACS.getCharacter(m_Index);
   }

   /**
    *  Return character at current position.
    */
   @Override
   public char current()
   {
      return m_ACS.getCharacter(m_Index);
   }

   /**
    *  Advances and returns the next character, or DONE past the end.
    */
   @Override
   public char next()
   {
      // The index stops at the end index when DONE is returned, so a previous() straight after
      // running off the end gives the last character.
      ++ m_Index;
      if (m_Index >= m_ACS.getEndIndex())
      {
         m_Index = m_ACS.getEndIndex();
         return CharacterIterator.DONE;
      }
      return m_ACS.getCharacter(m_Index);
   }

   /**
    *  Steps back and returns the previous character, or DONE before the beginning.
    */
   @Override
   public char previous()
   {
      if (m_Index <= m_ACS.getBeginIndex())
      {
         return CharacterIterator.DONE;
      }
      -- m_Index;
      return m_ACS.getCharacter(m_Index);
   }

   /**
    *  Sets index to specific position and return the character there.
    */
   @Override
   public char setIndex(int position)
   {
      // An out-of-range position is still stored; only the returned character is DONE.
      m_Index = position;
      if (m_Index < m_ACS.getBeginIndex())
      {
         return CharacterIterator.DONE;
      }
      if (m_Index >= m_ACS.getEndIndex())
      {
         return CharacterIterator.DONE;
      }
      return m_ACS.getCharacter(m_Index);
   }

   /**
    *  Gets the begin index value.
    */
   @Override
   public int getBeginIndex()
   {
      return m_ACS.getBeginIndex();
   }

   /**
    *  Gets the end index value.
    */
   @Override
   public int getEndIndex()
   {
      return m_ACS.getEndIndex();
   }

   /**
    *  Gets the current index value.
    */
   @Override
   public int getIndex()
   {
      return m_Index;
   }

   // Object overrides

   /**
    *  Clones a object.
    */
   @Override
   public Object clone()
   {
      try
      {
         // This is a shallow copy: the clone shares the same ACS, and only the index is
         // independent.
         ACI aci = (ACI)super.clone();
         aci.m_ACS = this.m_ACS;
         aci.m_Index = this.m_Index;
         return aci;
      }
      catch (CloneNotSupportedException ex)
      {
         throw new RuntimeException("ACI.clone not supported: " + ex, ex);
      }
   }

   /**
    * Leaves m_ACS null, so this instance cannot be used until a subclass sets it.
    */
   protected ACI()
   {
   }

   // attribute definitions
   
   // The following attributes are unique to our RTF stack.
   
   /**  Paragraph alignment. One of the ALIGNMENT_ string constants. */
   public static final AttributeEx ALIGNMENT = new AttributeEx("Alignment");
   
   /**  Line spacing. */
   public static final AttributeEx LINE_SPACING = new AttributeEx("LineSpacing");
   
   /**  First line indent. */
   public static final AttributeEx FIRST_LINE_INDENT = new AttributeEx("FirstLineIndent");

   // internal class definitions

   /**
    *  Custom attribute.
    */
   public static class AttributeEx extends Attribute
   {
      /**  The protected constructor for custom attributes. */
      protected AttributeEx(String name)
      {
         // Attribute's constructor is protected, so custom keys need this subclass.
         super(name);
      }
   }
   
   /**
    * Only CENTER and RIGHT are tested when rendering, so any other value, or none, lays out
    * left-aligned.
    */
   public static final String ALIGNMENT_LEFT = "Left";
   public static final String ALIGNMENT_CENTER = "Center";
   public static final String ALIGNMENT_RIGHT = "Right";

   // internal fields

   /**  The underlying attributed string. */
   private ACS m_ACS;
   
   /**  The current index. */
   private int m_Index;

}
