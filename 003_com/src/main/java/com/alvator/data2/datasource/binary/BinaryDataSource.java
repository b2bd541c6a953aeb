/*
 * Streams a binary data file from a URL to a DataListener. The URL goes through the push context's
 * substitution, openData checks the header, and the schema is read. Tagged entries are then
 * dispatched as records or group boundaries until the end marker, or until the listener asks to
 * stop. inferSchema reads only the header and schema. The setters mark the source dirty only when
 * changed reports a difference.
 */
package com.alvator.data2.datasource.binary;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.FileBasedDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.output.BinaryDataStore;
import com.alvator.util.URLLoader;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * Reads the file that BinaryDataStore writes: the "dsbi" marker, the version, 'C' or 'U' for
 * compression, the schema, then 'R' records and 'C''S'/'C''E' groups up to the 'X' end marker.
 */
public class BinaryDataSource extends FileBasedDataSource
{
   public static final String TYPE = "Binary";

   public String getName()
   {
      return m_Name;
   }

   public void setName(String name)
   {
      if (changed(m_Name, name))
      {
         m_Name = name;
         setDirty(true);
      }
   }

   public String getDescription()
   {
      return m_Description;
   }

   public void setDescription(String desc)
   {
      if (changed(m_Description, desc))
      {
         m_Description = desc;
         setDirty(true);
      }
   }

   public String getURL()
   {
      return m_URL;
   }

   public void setURL(String url)
   {
      if (changed(m_URL, url))
      {
         m_URL = url;
         setDirty(true);
      }
   }

   public DataSchema getSchema()
   {
      return m_Schema;
   }

   public void setSchema(DataSchema schema)
   {
      if (changed(m_Schema, schema))
      {
         m_Schema = schema;
         setDirty(true);
      }
   }

   public String getType()
   {
      return TYPE;
   }

   @Override
   public List<Parameter> getParameters()
   {
      // Parameters are taken from the URL alone, as ArgumentMap extracts them; the file's contents
      // play no part.
      ArgumentMap map = new ArgumentMap();
      map.extractParameters(m_URL);
      return map.getParameters();
   }

   public void pushTo(PushContext cxt, DataListener dl) throws DataException
   {
      InputStream in = null;
      try
      {
         in = new BufferedInputStream(URLLoader.getInputStream(cxt.substitute(m_URL)));
         DataInputStream dis = openData(in);
         // Records are built on the schema read from the file, not on m_Schema, so they match what
         // was written.
         DataSchema schema = DataSchema.read(dis);
         dl.startData(this);
         boolean more = true;
         while (more)
         {
            // At the end of the stream readByte throws EOFException, an IOException, so a file cut
            // off before 'X' fails as unreadable.
            int tag = dis.readByte();
            if (tag == 'X')
               break;
            if (tag == 'R')
            {
               // Each record gets a new value array sized to the schema's column count, so no
               // record shares values with the one before it.
               DataRecord rec = new DataRecord(schema, new Object[schema.getColumnCount()]);
               rec.read(dis);
               // A false return ends the loop, and endData is still called afterwards.
               more = dl.processRecord(rec);
            }
            else if (tag == 'C')
            {
               int kind = dis.readByte();
               // Each group is a length-prefixed block decoded from its own byte array, so it is
               // read in full before startGroup or endGroup sees it.
               byte[] data = new byte[dis.readInt()];
               dis.readFully(data);
               DataGroup group = DataGroup.read(new DataInputStream(new ByteArrayInputStream(data)));
               // Any kind byte other than 'S' is treated as a group end.
               if (kind == 'S')
                  dl.startGroup(group);
               else
                  dl.endGroup(group);
            }
            else
               throw new DataException("Corrupt binary data file: " + m_URL);
         }
         dl.endData(this);
      }
      catch (IOException ex)
      {
         throw new DataException("Can't read URL: " + ex, ex);
      }
      finally
      {
         // A failing close is ignored so it cannot replace the result or an exception already
         // being thrown.
         if (in != null)
         {
            try
            {
               in.close();
            }
            catch (IOException ex) { /* ignore */ }
         }
      }
   }

   /**
    * The schema written at the head of the file.
    */
   public DataSchema inferSchema(PushContext cxt) throws DataException
   {
      try (InputStream in = new BufferedInputStream(URLLoader.getInputStream(cxt.substitute(m_URL))))
      {
         return DataSchema.read(openData(in));
      }
      catch (IOException ex)
      {
         throw new DataException("Can't read URL: " + ex, ex);
      }
   }

   /**
    * Checks the file's marker and version and returns the stream of its schema and records.
    */
   private DataInputStream openData(InputStream in) throws IOException, DataException
   {
      byte[] marker = new byte[4];
      byte[] version = new byte[4];
      DataInputStream header = new DataInputStream(in);
      header.readFully(marker);
      header.readFully(version);
      if (!Arrays.equals(marker, BinaryDataStore.BINARY_MARKER)
          || !Arrays.equals(version, BinaryDataStore.VERSION_MARKER))
         throw new DataException("Not a binary data file: " + m_URL);
      // Any mode other than 'C', such as 'U', reads the rest uncompressed. The inflater can wrap
      // in directly because DataInputStream adds no buffering, so header has consumed nothing past
      // the mode byte.
      int mode = header.read();
      return mode == 'C'
         ? new DataInputStream(new InflaterInputStream(in))
         : header;
   }

   private String m_Name;
   private String m_Description;
   private String m_URL;
   private DataSchema m_Schema;
}
