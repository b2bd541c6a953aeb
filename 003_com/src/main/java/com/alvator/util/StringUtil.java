/*
 * Static helpers for everyday string work: null-safe emptiness and equality checks, joining and
 * splitting on a separator, literal search and replace, XML escaping, backslash unescaping and
 * reducing HTML error pages to plain text. normalize is findAndReplace applied to CRLF,
 * stripHTMLTags walks text with a StringStepper, and the methods keep no state between calls.
 */
package com.alvator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * String utilities.
 */
public final class StringUtil {
  //
  // static methods
  //
  public static String[] keyAndValue(String s) {
    // Splits at the first '=' only, so "a = b=c" gives ["a", "b=c"]; with no '=' the input comes
    // back untrimmed with an empty value.
    int idx = s.indexOf('=');
    if (idx < 0) {
      return new String[] {s, ""};
    }
    String key = s.substring(0, idx).trim();
    String value = s.substring(idx + 1).trim();
    return new String[] {key, value};
  }

  public static String load(InputStream is) throws IOException {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    try {
      // Decodes with the platform default charset and rewrites each line with println, so every
      // line, including the last, ends in the platform line separator whatever the input used.
      BufferedReader br = new BufferedReader(new InputStreamReader(is));
      while (true) {
        String line = br.readLine();
        if (line == null) {
          break;
        }
        pw.println(line);
      }
    } finally {
      // The caller's stream is closed here even when reading throws.
      if (is != null) {
        is.close();
      }
    }
    
    return sw.toString();
  }


  public final static boolean isEmpty(String s) {
    // Strings of only spaces, tabs or other chars up to U+0020 count as empty, since trim removes
    // them.
    return s == null || s.trim().length() == 0;
  }


  public static final boolean isPositiveIntegerString(String s) {
    if (isEmpty(s)) {
      return false;
    }
    try {
      // The raw string is parsed, so " 5" is false because parseInt rejects the space, and "0" or
      // any negative number is false.
      return Integer.parseInt(s) > 0;
    } catch (NumberFormatException e) {
      return false;
    }
  }


  public final static boolean notEmpty(String s) {
    return s != null && s.trim().length() > 0;
  }


  public final static boolean equal(String s1, String s2) {
    if (s1 != null) return s1.equals(s2);
    return s2 == null;
  }


  public final static boolean notEqual(String s1, String s2) {
    if (s1 != null) return !s1.equals(s2);
    return s2 != null;
  }


  public static String concat(String[] ss, char sep) {
    // A null array gives null and an empty one gives ""; the separator goes only between elements,
    // so {"a","b"} with ',' gives "a,b".
    if (ss == null) return null;
    StrBuffer sb = new StrBuffer();
    for (int i = 0; i < ss.length; i++)
    {
      sb.append(ss[i]);
      if (i < ss.length-1) {
        sb.append(sep);
      }
    }
    return sb.toString();
  }


  public static String concat(Collection<String> ss, char sep) {
    if (ss == null) return null;
    StrBuffer sb = new StrBuffer();
    Iterator<String> it = ss.iterator();
    while (it.hasNext())
    {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append(sep);
      }
    }
    return sb.toString();
  }


  public static String concat(Collection<String> ss, String sep) {
    if (ss == null) return null;
    StrBuffer sb = new StrBuffer();
    Iterator<String> it = ss.iterator();
    while (it.hasNext())
    {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append(sep);
      }
    }
    return sb.toString();
  }


  public static int count(String s, char c) {
    int count = 0;
    int pos = s.indexOf(c);
    while (pos >= 0) {
      ++count;
      pos = s.indexOf(c, pos+1);
    }
    return count;
  }             
  
  
  /**
   * Normalize new lines. Eliminates \r\n, replacing with a single \n.
   */
  public static String normalize(String s) {
    // A lone \r is left as it is.
    return findAndReplace(s, "\r\n", "\n");
  }
  
  
  public static String[] arrayOfSubstrings(String s, char separator) {
    List<String> list = listOfSubstrings(s, separator);

    String[] ret = new String[list.size()];
    list.toArray(ret);

    return ret;
  }


  public static List<String> listOfSubstrings(String s, char separator) {
    int to = 0;
    int from = 0;

    List<String> list = new ArrayList<String>();

    // Each separator ends one piece; a trailing remainder is added only if non-empty. Example:
    // "a,,b," gives ["a", "", "b"] and "" gives an empty list.
    while ((to = s.indexOf(separator, to)) != -1) {
      String str = s.substring(from, to);
      list.add(str);
      ++to;
      from = to;
    }

    if (from < s.length()) {
      list.add(s.substring(from, s.length()));
    }
    return list;
  }


  /**
   * Pairs follow the map's key iteration order, and a null value prints as "null".
   */
  public static String toString(Map<String, String> map) {
    StringBuilder sb = new StringBuilder();
    Set<String> keys = map.keySet();
    for (String key : keys) {
      if (sb.length() > 0) {
        sb.append(',');
      }
      Object val = map.get(key);
      sb.append(key).append("=").append(val);
    }
    return sb.toString();
  }


  public static String toXML(String content) {
    return toXML(content,
        new char[]{'&', '\'', '>', '<', '"'},
        new String[]{"&amp;", "&apos;", "&gt;", "&lt;", "&quot;"});
  }


  /**
   * specialchar and xmltoken are parallel arrays, and xmltoken must be at least as long: "a<b"
   * gives "a&lt;b".
   */
  public static String toXML(String content,
                             char[] specialchar,
                             String[] xmltoken) {
    StrBuffer returnString = new StrBuffer();
    int len = content.length();
    char c;

    // Each input character is replaced at most once, so the "&amp;" produced for '&' is not
    // escaped again, whatever order the arrays use.
    for (int i = 0; i < len; i++) {
      c = content.charAt(i);

      boolean isMatch = false;
      for (int j = 0; j < specialchar.length; j++) {
        if (c == specialchar[j]) {
          returnString.append(xmltoken[j]);
          isMatch = true;
          break;
        }
      }
      if (!isMatch) {
        returnString.append(c);
      }
    }
    return returnString.toString();
  }


  public static String findAndReplace(String src, char find, String rep) {
    return findAndReplace(src, String.valueOf(find), rep);
  }


  public static String findAndReplace(String src,
                                      String find,
                                      String rep) {
    StrBuffer returnString = new StrBuffer();
    int start = 0;
    int end = 0;
    // Matches are found left to right without overlap: "aaa" with find "aa" and rep "b" gives
    // "ba", since the search resumes after the replaced text.
    while (end > -1) {
      end = src.indexOf(find, start);
      if (end > -1) {
        returnString.append(src.substring(start, end)).append(rep);
        start = end + find.length();
      }
      else {
        returnString.append(src.substring(start, src.length()));
      }
    }
    return returnString.toString();
  }


  public static String findAndReplace(String src,
                                      String[] find,
                                      String[] rep) {
    String content = src;
    for (int i = 0; i < find.length; i++) {
      // Pairs are applied in order, each to the previous result, so a later find can match text an
      // earlier rep inserted; rep needs at least as many entries as find.
      content = findAndReplace(content, find[i], rep[i]);
    }
    return content;
  }


  public static String nullTrim(String src) {
    // A non-null string is returned unchanged, not trimmed.
    if (src == null) return EMPTY_STRING;
    return src;
  }
  
  
  public static String unescape(String s) {
    StringReader sr = new StringReader(s);
    StringWriter sw = new StringWriter();
    try {
      while (true) {
        int ch = sr.read();
        if (ch < 0) {
          break;
        }
        // Only n, r and t become control characters; any other escaped character is written
        // without its backslash, so "\q" gives "q" and "\\" gives a single backslash.
        if (ch == '\\') {
          // it's an escaped character, look at the next one
          ch = sr.read();
          if (ch == -1) {
            // it ended in a backslash, just put one there
            ch = '\\';
          }
          else if (ch == 'n') {
            ch = '\n';
          }
          else if (ch == 'r') {
            ch = '\r';
          }
          else if (ch == 't') {
            ch = '\t';
          }
        }
        sw.write(ch);
      }
    }

    // just a StringReader and StringWriter, no exceptions expected
    catch (IOException ex) {
      throw new RuntimeException("unescape failed on \"" + s + "\"");
    }
    
    return sw.toString();
  }
  
  
  /**
   * Strips the HTML tags.
   */
  public static final String stripHTMLTags(String msg) {
    // A '<' without a closing '>' drops the rest of the text. Entities are decoded after tags are
    // stripped, so "&lt;b&gt;" survives as "<b>". &amp; is decoded last, so "&amp;lt;" gives
    // "&lt;".
    StringBuilder sb = new StringBuilder();
    StringStepper ss = new StringStepper(msg);
    while (!ss.atEnd()) {
      char ch = ss.getChar();
      if (ch == '<') {
        ss.skipTo('>');
      }
      else {
        sb.append(ch);
      }
      // After skipTo the cursor rests on '>', so this advance also steps past the tag's closing
      // bracket.
      ss.advance();
    }
    
    String buff = sb.toString().trim();
    
    buff = buff.replaceAll("&lt;", "<");  
    buff = buff.replaceAll("&gt;", ">");  
    buff = buff.replaceAll("&amp;", "&");
    buff = buff.replaceAll("&nbsp;", " ");
    
    // common rest service messages to be removed
    buff = buff.replaceAll("Error 403", " ");
    buff = buff.replaceAll("HTTP ERROR: 403", "");
    buff = buff.replaceAll("Powered by Jetty://", "");
    
    // Text longer than 400 characters keeps its first 400 and gains a newline and "..."; the final
    // trim removes whitespace left by the message removals above.
    if (buff.length() > 400)  
      buff = buff.substring(0, 400) + "\n...";
      
    return buff.trim();
  }


  //
  // constants
  //
  public final static String[] EMPTY_ARRAY = new String[0];

  public final static String   EMPTY_STRING = "";

  public final static int      TEXT_INSET = 0;

  public final static int      TAB = 4;
}
