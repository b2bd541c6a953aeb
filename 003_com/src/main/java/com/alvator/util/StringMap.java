/*
 * Holds string name-value pairs and converts them to and from a text form of name="value"#
 * entries.
 */
package com.alvator.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringMap {

  public StringMap() {
  }

  /**
   * Construct from a string.
   *
   * @param s format is name1="value1"#name2="value2"#
   */
  public StringMap(String s) {
    Matcher m = PATTERN.matcher(s);
    // find skips text that does not match, so a="1"#b="2"# yields a→1 and b→2; a repeated name
    // keeps its last value.
    while (m.find()) {
      m_Map.put(m.group(1), m.group(2));
    }
  }

  public void put(String name, String value) {
    if ((name != null) && (value != null)) {
      m_Map.put(name, value);
    }
  }

  public String get(String name) {
    return m_Map.get(name);
  }

  /**
   * Entries come out in HashMap order, and the text reparses to the same map only if no name holds
   * '=' and no value holds '"'.
   */
  public String asString() {
    StrBuffer sb = new StrBuffer();
    Iterator<Map.Entry<String, String>> it = m_Map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      sb.append(entry.getKey() + "=\"" + entry.getValue() + "\"#");
    }
    return sb.toString();
  }

  //
  // instance data
  //
  private Map<String, String> m_Map = new HashMap<String, String>();

  private static final String PAIR = "([^=]*)=\\\"([^\\\"]*)\\\"#";
  private static final Pattern PATTERN = Pattern.compile(PAIR);
}
