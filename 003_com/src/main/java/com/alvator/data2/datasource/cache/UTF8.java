package com.alvator.data2.datasource.cache;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads a string in the form DataOutputStream.writeUTF writes it: an unsigned two-byte length
 * followed by that many bytes of modified UTF-8.
 */
public class UTF8
{
   public static String read(ByteBuffer bb) throws IOException
   {
      int len = bb.getShort() & 0xffff;
      byte[] data = new byte[len + 2];
      data[0] = (byte)(len >> 8);
      data[1] = (byte)len;
      bb.get(data, 2, len);
      return new DataInputStream(new ByteArrayInputStream(data)).readUTF();
   }
}
