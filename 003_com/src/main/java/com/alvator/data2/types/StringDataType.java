/*
 * Handles text column values: it orders them with nulls first and clamps results to -1, 0 or 1,
 * converts other objects to String (byte arrays are decoded as UTF-8), and serializes them with a
 * tag. A non-null value is written as tag 2, then an int chunk count, then one writeUTF record per
 * chunk; readUtf joins the chunks back together. writeLength(String) must predict exactly the
 * bytes writeUtf produces.
 */
package com.alvator.data2.types;

import com.alvator.data2.DataType;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public class StringDataType extends DataType
{
	public int getTypeId()
	{
		return STRING_ID;
	}
	
	public String getTypeName()
	{
		return "String";
	}
	
	public boolean isNumeric()
	{
		return false;
	}
	
	public Object defaultValue()
	{
		return "";
	}
	
	public int compare(Object obj1,Object obj2)
	{
		if (obj1 == null && obj2 == null)
			return 0;
		if (obj1 == null)
			return -1;
		if (obj2 == null)
			return 1;
		String v1 = (String)obj1;
		String v2 = (String)obj2;
		int value = v1.compareTo(v2);
		if (value < 0)
			return -1;
		if (value > 0)
			return 1;
		return 0;
	}
	
	public String narrow(Object obj)
	{
		if (obj == null)
			return null;
		if (obj instanceof String)
			return (String)obj;
		if (obj instanceof byte[])
			return new String((byte[]) obj,Charset.forName("UTF-8"));
		return String.valueOf(obj);
	}
	
	public int writeLength(Object obj)
	{
		if (obj == null)
			return 1;
		return 1 + writeLength((String)obj);
	}
	
	public void write(DataOutputStream os,Object obj) throws IOException
	{
		if (obj == null)
			os.writeByte(0);
		else {
			String value = (String)obj;
			os.writeByte(2);
			writeUtf(os,value);
		}
	}
	
	public Object read(DataInputStream is) throws IOException
	{
		int tag = is.readByte();
		if (tag == 0)
			return null;
		if (tag != 2)
			throw new IOException("String tag expected, got " + tag);
		return readUtf(is);
	}

	/**
	 * Mirrors writeUtf's layout. "abc" is one chunk, so it takes 4 + 2 + 3 = 9 bytes, and the
	 * Object overload adds the tag byte for 10.
	 */
	public int writeLength(String s)
	{
		int len = s.length();
		int numChunks = (len == 0) ? 0 : ((len - 1) / ChunkSize) + 1;
		switch (numChunks) {
			case 0:
				return 4;
			case 1:
			default:
				// the chunk count, then per chunk writeUTF's two length bytes and the text
				return 4 + 2 * numChunks + utf8Length(s);
		}
	}

	/**
	 * Counts bytes the way writeUTF encodes them: a zero char takes two bytes and any char above
	 * 0x07FF takes three.
	 */
	private int utf8Length(String s)
	{
		int strlen = s.length();
		int utflen = 0;
		int c = 0;
		for (int i=0;i<strlen;i++) {
			c = s.charAt(i);
			if ((c >= 0x0001) && (c <= 0x007F))
				utflen += 1;
			else
				if (c > 0x07FF)
					utflen += 3;
				else
					utflen += 2;
		}
		return utflen;
	}
	
	// Long strings are split into chunks so each piece fits within writeUTF's length limit
	public void writeUtf(DataOutputStream dos,String s) throws IOException
	{
		int len = s.length();
		int numChunks = (len == 0) ? 0 : ((len - 1) / ChunkSize) + 1;
		dos.writeInt(numChunks);
		switch (numChunks) {
			case 0:
				break;
			case 1:
				dos.writeUTF(s);
				break;
			default:
				for (int i=0;i<numChunks;i++) {
					int start = ChunkSize * i;
					int end = Math.min(start + ChunkSize,len);
					String substr = s.substring(start,end);
					dos.writeUTF(substr);
				}
				break;
		}
	}
	
	/**
	 * A chunk count of zero returns the empty string without reading further. Otherwise it reads
	 * exactly the number of records that writeUtf recorded.
	 */
	public String readUtf(DataInputStream dis) throws IOException
	{
		int numChunks = dis.readInt();
		switch(numChunks) {
			case 0:
				return "";
			case 1:
				return dis.readUTF();
			default:
				StringBuilder sb = new StringBuilder();
				for (int i=0;i<numChunks;i++)
					sb.append(dis.readUTF());
				return sb.toString();
		}
	}
	
	/**
	 * At most 3 bytes per char, so 20480 chars encode to at most 61440 bytes, under the 65535-byte
	 * cap that writeUTF puts on one record.
	 */
	private static final int ChunkSize = 20 * 1024;
}
