package com.alvator.rtf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 *  Reads rtf tokens from an input stream.
 */
public class RtfReader
{
   /**
    *  Constructor.
    */
   public RtfReader(InputStream is)
   {
      // At most two bytes are pushed back at once, '\\' and one more, which fits the capacity of
      // 4.
      m_In = new PushbackInputStream(is, 4);
      m_Buffer = new StringBuffer();
      m_Depth = 0;
   }

   /**
    *  Set the character set to use for this RTF document.
    */
   public void setCharset(Charset cs)
   {
      m_Charset = cs;
   }

   /**
    *  Sets the default character set for this language ID.
    */
   public void setLang(int lang)
   {
      // Any other value leaves the current charset unchanged.
      if (lang == 1033)
      {
         m_Charset = Charset.forName("windows-1252");
      }
      else if (lang == 2052)
      {
         m_Charset = Charset.forName("GB2312");
      }
      else if (lang == 1041)
      {
         m_Charset = Charset.forName("Shift-JIS");
      }
   }

   /**
    *  Builds the tree. Always returns a root node, even for an empty stream.
    */
   public RtfGroup getTreeRoot() throws IOException
   {
      RtfGroup root = new RtfGroup(null);
      RtfGroup current = root;
      while (true)
      {
         RtfToken tok = getNextToken();
         if (tok == null)
         {
            break;
         }
         // This changes the charset used for \' escapes read after it. A word without a numeric
         // parameter makes parseInt throw.
         if ("lang".equals(tok.getName()) || "deflang".equals(tok.getName()))
         {
            setLang(Integer.parseInt(tok.getData()));
         }
         // 5 = group open, 6 = group close
         if (tok.getType() == 5)
         {
            current = new RtfGroup(current);
         }
         else if (tok.getType() == 6)
         {
            // A close brace returns to the enclosing group.
            current = current.getParent();
         }
         else
         {
            new RtfNode(current, tok);
         }
      }
      return root;
   }

   /**
    *  Gets next token from the stream.
    *  Result may be null on EOF.
    */
   public RtfToken getNextToken() throws IOException
   {
      // Each call starts with an empty buffer, so text left over from an earlier early return is
      // discarded.
      m_Buffer = new StringBuffer();
      while (true)
      {
         int ch = m_In.read();
         if (ch == -1)
         {
            // handle EOF
            return null;
         }

         if (ch == '\\')
         {
            // Text read before the backslash is returned first. The backslash is pushed back so
            // the next call reads the control sequence.
            if (m_Buffer.length() > 0)
            {
               m_In.unread(ch);
               String data = m_Buffer.toString();
               m_Buffer.setLength(0);
               return new RtfToken(data);
            }

            // otherwise, we have an escape sequence...

            ch = m_In.read();
            if (ch == '*')
            {
               return new RtfToken(8);
            }

            if (ch == '\'')
            {
               ByteArrayOutputStream baos = new ByteArrayOutputStream();
               // Consecutive \'xx escapes are gathered into one byte array, so a multi-byte
               // character split across two escapes decodes as one.
               while (ch == '\'')
               {
                  // note: hex characters
                  final char[] c2 = { (char)m_In.read(), (char)m_In.read() };
                  // The two bytes after \' must be hex digits; otherwise parseInt throws
                  // NumberFormatException.
                  int hex = Integer.parseInt(new String(c2), 16);
                  baos.write(hex);

                  ch = m_In.read();

                  // check for, and advance beyond multiple hex chars in sequence

                  if (ch != '\\')
                  {
                     m_In.unread(ch);
                     break;
                  }

                  ch = m_In.read();

                  if (ch != '\'')
                  {
                     m_In.unread(ch);
                     // Pushback is LIFO, so '\\' is unread last in order to be read first.
                     m_In.unread('\\');
                     break;
                  }
               }

               byte[] bytes = baos.toByteArray();
               final ByteBuffer bb = ByteBuffer.wrap(bytes);
               final CharBuffer cb = m_Charset.decode(bb);
               m_Buffer.append(cb);
               String data = m_Buffer.toString();
               return new RtfToken(data);
            }

            if (ch == '\\')
            {
               // escaped backslash
               return new RtfToken("\\");
            }

            if (ch == '~')
            {
               return new RtfToken("\u00A0"); // nbsp
            }

            if (ch == '-')
            {
               // note: this is an optional hyphen
               return new RtfToken("\u00AD"); // soft hyphen
            }

            if (ch == '_')
            {
               // note: this is a non-breaking hyphen
               return new RtfToken("\u2011"); // nb-hyphen
            }

            if (ch == '{')
            {
               // escaped open brace
               return new RtfToken("{");
            }

            if (ch == '}')
            {
               // escaped close brace
               return new RtfToken("}");
            }

            if (ch == '\r' || ch == '\n')
            {
               // a backslash before a line end is equivalent to \par
               return new RtfToken(2, "par", "");
            }

            // get token name and parameter
            
            while (Character.isLetter((char)ch))
            {
               // Letters form the name, and an optional '-' and digits form the parameter:
               // "\li-360" gives name "li" and data "-360".
               m_Buffer.append((char)ch);
               ch = m_In.read();
            }

            String name = m_Buffer.toString();
            m_Buffer.setLength(0);

            if (ch == '-')
            {
               m_Buffer.append((char)ch);
               ch = m_In.read();
            }

            while (Character.isDigit((char)ch))
            {
               m_Buffer.append((char)ch);
               ch = m_In.read();
            }

            // a space delimiter is part of the control word; anything
            // else is pushed back onto the stream

            if (!Character.isSpaceChar((char)ch))
            {
               // A single space ends the word and is consumed; any other delimiter is read again
               // next call.
               m_In.unread(ch);
            }

            String data = m_Buffer.toString();

            // reset the builder for next read
            m_Buffer.setLength(0);

            return new RtfToken(2, name, data);
         }

         if (ch == '{')
         {
            if (m_Buffer.length() > 0)
            {
               // Text before the brace is returned first, and the brace is pushed back to be read
               // as a group token next call.
               m_In.unread(ch);
               String data = m_Buffer.toString();
               return new RtfToken(data);
            }

            // group open
            m_Depth += 1;

            return new RtfToken(5);
         }

         if (ch == '}')
         {
            if (m_Buffer.length() > 0)
            {
               m_In.unread(ch);
               String data = m_Buffer.toString();
               return new RtfToken(data);
            }

            // group close
            m_Depth -= 1;

            return new RtfToken(6);
         }

         if (ch == '\r' || ch == '\n')
         {
            // note: newline characters are ignored (by definition)
            continue;
         }

         // just build up the buffer
         m_Buffer.append((char)ch);
      }
   }

   /**
    *  Gets reader nesting depth.
    *  When depth is zero, we are out of group {} tag.
    */
   public int  getDepth()
   {
      return m_Depth;
   }

   // internal

   /** The input stream. */
   private PushbackInputStream m_In;

   /** Internal token text buffer. */
   private StringBuffer m_Buffer;
   
   /** Current group nesting depth. */
   private int m_Depth;
   
   /** Character set to use. */
   private Charset m_Charset = Charset.forName("windows-1252");
}
