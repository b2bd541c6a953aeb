/*
 * Replaces ${name} placeholders in a string with values supplied by a callback. findParameters
 * scans for complete ${...} tokens, treating '\0' from the stepper as end of input and skipping
 * the character after a backslash outside braces. buildResult then strips each token to its key
 * and replaces the token wherever the callback returns a non-null value. Tokens whose key resolves
 * to null stay as written, and an unclosed ${ ends the scan without producing a token.
 */
package com.alvator.data2.datasource.xml;

import com.alvator.util.StringStepper;
import com.alvator.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VariableSubstitution
  {
  public VariableSubstitution(ICallback callback)
    {
    m_Callback = callback;
    }

  public String substitute(String source)
    {
    // Speed up... check first if source contains '$'.
    if (source.indexOf('$') < 0) return source;
              
    String[] params = findParameters(source);
    if (params.length == 0) return source;
    return buildResult(source,params);
    }
  
  private String getSetting(String key)
    {
    return m_Callback.getValue(key);
    }
    
  private String[] findParameters(String s)
    {
    StringStepper ss = new StringStepper(s);

    List<String> list = new ArrayList<String>();

    for (;;)
      {
      char c = ss.getChar();
    
      if (c == '\0')
        {
        String[] ret = new String[list.size()];
        list.toArray(ret);
      
        return ret;
        }
      else if (c == '\\')
        {
        // Skips the backslash and the character after it, so "\${x}" is not taken as a
        // placeholder.
        ss.advance();
        ss.advance();
        }
      else if (c == '$')
        {
        ss.advance();

        char d = ss.getChar();
        if (d == '{')
          {
          ss.advance();

          int start = ss.getIndex();

          while (ss.getChar() != '}' && ss.getChar() != '\0')
            {
            ss.advance();
            if (ss.getChar() == '\\') ss.advance();
            }
          // Hitting the end inside braces yields no token; the next pass reads '\0' and returns.
          if (ss.getChar() == '\0') continue;
            
          int stop = ss.getIndex();

          // The token keeps its delimiters: start points just past "${" and stop at '}', so
          // "a${name}b" yields "${name}".
          list.add(s.substring(start-2,stop+1));
          }
        }
      else
        {
        ss.advance();
        }
      }
    }
    
  private String buildResult(String s,String[] keys)
    {
    String ret = s;
      
    for (int i = 0;i < keys.length;i++)
      {
      // Strips the two-character "${" and the closing brace: "${name}" gives "name".
      String key = keys[i].substring(2,keys[i].length()-1);
        
      String value = getSetting(key);
      if (value != null)
        {
        ret = StringUtil.findAndReplace(ret,keys[i],value);
        }
      }

    return ret;
    }

  private ICallback m_Callback;

  public static interface ICallback
    {
    String getValue(String key);
    }
  }
