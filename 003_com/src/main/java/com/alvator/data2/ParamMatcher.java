/*
 * Finds "${...}" tokens in a string one at a time. Each find() resumes where the previous match
 * ended and, on success, records the token's start and end. The token body is then split at '#'
 * into name, type and default, and the getters return those parts. A backslash escapes the next
 * character, both while searching for the closing brace and while splitting.
 */
package com.alvator.data2;

import com.alvator.util.StringStepper;

public class ParamMatcher {

   public ParamMatcher(String s) {
      m_String = s;
      m_Length = m_String.length();
   }

   /**
    * Returns false when no later "${" has a closing '}'; an unterminated token ends the search.
    */
   public boolean find() {
      for(int i = m_End; i < m_Length; i++) {
         char ch = charAt(i);
         if(ch == '$') {
            char ch2 = charAt(i + 1);
            if(ch2 == '{') {
               //  Try to find closing brace
               int pos = i + 2;
               char endChar = charAt(pos);
               while(endChar != '}') {
                  if(endChar == '\0') return false;
                  // Skips the escaped character, so "\}" does not close the token.
                  if(endChar == '\\') pos++;
                  pos++;
                  endChar = charAt(pos);
               }
               // Got a parameter
               m_Start = i;
               // The end is exclusive and is where the next find starts; for "a${x}b" start is 1
               // and end is 5.
               m_End = pos + 1;
               return buildMatch();
            }
         }
      }
      return false;
   }

   /**
    * The name of the parameter
    */
   public String getName() {
      return m_Name;
   }

   /**
    * The type of the parameter (may be empty)
    */
   public String getType() {
      return m_Type;
   }

   /**
    * The default value of the parameter, or <code>null</code> if there is none
    */
   public String getDefault() {
      return m_Default;
   }

   public int getStart() {
      return m_Start;
   }

   public int getEnd() {
      return m_End;
   }

   private boolean buildMatch() {
      StringBuilder name = new StringBuilder();
      StringBuilder type = new StringBuilder();
      StringBuilder defaultValue = new StringBuilder();

      // The body lies between "${" and the closing '}'.
      String part = m_String.substring(m_Start + 2, m_End - 1);
      StringStepper ss = new StringStepper(part);
      StringBuilder[] current = new StringBuilder[]{name, type, defaultValue};
      int idx = 0;
      while(! ss.atEnd()) {
         char ch = ss.getChar();
         if(ch == '\\') {
            ss.advance();
            if(! ss.atEnd()) {
               current[idx].append(ss.getChar());
            }
         } else if(ch == '#') {
            idx++;
            // A third '#' stops the split and ignores the rest; "n#t#d#e" gives default "d".
            if(idx == current.length) break;
         } else {
            current[idx].append(ch);
         }
         ss.advance();
      }
      m_Name = name.toString().trim();
      m_Type = type.toString().trim();
      // A default exists only once the second '#' is seen: "${n#t#}" gives "" but "${n#t}" gives
      // null. Name and type are trimmed, but the default is not.
      if(idx > 1) m_Default = defaultValue.toString();
      else m_Default = null;
      return true;
   }

   private char charAt(int idx) {
      // Past the end, 0 is returned as a sentinel that find() treats as end of text.
      if(idx >= m_Length) return (char)0;
      return m_String.charAt(idx);
   }

   private final String m_String;
   private final int m_Length;
   private int m_Start;
   private int m_End;
   private String m_Name;
   private String m_Type;
   private String m_Default;

}
