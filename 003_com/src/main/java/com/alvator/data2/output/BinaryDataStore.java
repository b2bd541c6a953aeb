/*
 * Serializes a data stream to a binary format. A header of marker bytes, version bytes and a 'C'
 * or 'U' compression flag is followed by an optionally deflated body. The body holds the schema,
 * group start and end blocks tagged 'C''S' and 'C''E' with a length-prefixed payload, records
 * tagged 'R', and a final 'X'. Output goes to a stream given to the constructor, to a repository
 * file held under a lock, or to a file URL opened by startData. endData writes the end marker,
 * closes the stream and releases any lock.
 */
package com.alvator.data2.output;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.PushContext;
import com.alvator.data2.datasource.composite.DataStore;
import com.alvator.v2.repository.FileLock;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import org.apache.log4j.Logger;

/**
 *	Writes schema, groups and records to a binary stream, optionally deflated.
 */
 
public	class 	BinaryDataStore
		implements
			IDataStore2
{
	// Constructor ----------------------------------------------------------

	public BinaryDataStore ()
	{
		super ();
	}

	/**
	 * The header is written at construction, so startData finds the stream already set and does
	 * not open one from the URL.
	 */
	public BinaryDataStore (OutputStream os, boolean compress) throws IOException
	{
		super ();
		m_Compress = compress;
		configureOutputStream (os);
	}

	public void	setContext (PushContext cxt) { m_Context = cxt; }

	/**
	 * Only the IDataSource adapter is offered; any other class gives null.
	 */
	public <T> T getAdapter (Class<T> cls)
	{
		if (cls == IDataSource.class) {
			return cls.cast (new DSWrapper (this));
		}

		return null;
	}
	
	// IDataStore Implementation --------------------------------------------
	
	public String	getName()		{ return m_Name; }
	public void	setName (String name)	{ m_Name = name; }

	public DataStore	getDataStore()			{ return m_DataStore; }
	public void		setDataStore (DataStore store)	{ m_DataStore = store; }

	/**
	 * Parameters come from placeholders in the URL, as extracted by ArgumentMap.
	 */
	public List<Parameter>	getParameters ()
	{
		ArgumentMap map = new ArgumentMap ();
		map.extractParameters (m_URL);
		return map.getParameters ();
	}
	
	public void			setURL (String url) { m_URL = url; }
	public String			getURL ()           { return m_URL; }
	public void			setCompress (boolean b) { m_Compress = b; }
	public boolean		getCompress ()          { return m_Compress; }
	public void			startGroup (DataGroup group) throws DataException
	{
		try {
			m_OutputStream.writeByte ('C');
			m_OutputStream.writeByte ('S');
	
			// The group is serialized to a buffer first so its length can precede it: a 12-byte
			// group is written as 'C', 'S', the int 12, then the 12 bytes.
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			DataOutputStream dos = new DataOutputStream (baos);
			group.write (dos);
			dos.flush ();
			byte [] data = baos.toByteArray ();
				
			m_OutputStream.writeInt (data.length);
			m_OutputStream.write (data);
		}
	
		catch (IOException ex) {
			m_Log.error ("IOException in startGroup", ex);
			throw new DataException ("IOException in startGroup", ex);
		}
	}

	public void			endGroup (DataGroup group) throws DataException
	{
		try {
			m_OutputStream.writeByte ('C');
			m_OutputStream.writeByte ('E');
	
			ByteArrayOutputStream baos = new ByteArrayOutputStream ();
			DataOutputStream dos = new DataOutputStream (baos);
			group.write (dos);
			dos.flush ();
			byte [] data = baos.toByteArray ();
				
			m_OutputStream.writeInt (data.length);
			m_OutputStream.write (data);
		}
	
		catch (IOException ex) {
			m_Log.error ("IOException in endGroup", ex);
			throw new DataException ("IOException in endGroup", ex);
		}
	}

	public void			startData (IDataSource src) throws DataException
	{
		m_Schema = src.getSchema();
		
		if (m_OutputStream == null) {
			initOutputStream ();
		}
		
		try {
			// The schema follows the header directly, with no tag byte.
			m_Schema.write (m_OutputStream);
		}
		
		catch (IOException ex) {
			m_Log.error ("IOException in startData", ex);
			throw new DataException ("IOException in startData", ex);
		}
	}

	public boolean		processRecord (DataRecord record) throws DataException
	{
		try {
			m_OutputStream.writeByte ('R');	// marker that a record follows
			record.write (m_OutputStream);
			// Returns false once the context reports an abort, and true when there is no context.
			return (m_Context != null) ? (! m_Context.isAborted ()) : true;
		}
	
		catch (IOException ex) {
			m_Log.error ("IOException in processRecord", ex);
			throw new DataException ("IOException in processRecord", ex);
		}
	}

	public void			endData (IDataSource src) throws DataException
	{
		// Does nothing when no stream was ever opened; the lock is released even if writing the
		// marker or closing fails.
		if (m_OutputStream != null) {
			try {
				try {
					m_OutputStream.writeByte ('X');	// end-of-data marker
					m_OutputStream.close ();
				}
				finally {
					if (m_FileLock != null) {
						m_FileLock.releaseLock ();
					}
				}
	
				m_URL = null;
			}
		
			catch (IOException ex) {
				m_Log.error ("IOException in endData", ex);
				throw new DataException ("IOException in endData", ex);
			}
		}
	}

	// public	-------------------------------------------------------------
	
	public static final byte [] BINARY_MARKER = { 'd', 's', 'b', 'i' };
	public static final byte [] VERSION_MARKER = { 0, 1, 0, 0 };

	// protected	---------------------------------------------------------
	
	protected void		initOutputStream () throws DataException
	{
		// Requires setContext beforehand. ".bin" is appended only when the expanded URL has no dot
		// anywhere, so "file:/tmp/out" becomes "file:/tmp/out.bin".
		String urlString = m_Context.substitute (m_URL);
		
		if (urlString.indexOf ('.') < 0) urlString = urlString + ".bin";
		
		try {
			if (urlString.startsWith ("repository:")) {
				// 11 is the length of the "repository:" prefix; the remaining path names a
				// repository file that is created when it is absent and stays locked until
				// endData.
				urlString = urlString.substring (11);

				Repository r =  Elixir.get (Repository.class);
				
				m_FileObject = r.getFile (urlString);

				if (m_FileObject == null) {
					m_FileObject = r.createData (urlString);
				}
				
				m_FileLock = m_FileObject.lock ();
				OutputStream os;
				try {
					os = m_FileObject.getOutputStream (m_FileLock);
				}
				catch (IOException ex) {
					m_FileLock.releaseLock ();
					m_FileLock = null;
					throw ex;
				}
				configureOutputStream (os);
			}
			
			else {
				URL url = new URL (urlString);
				// '+' is escaped before decoding so that a literal plus in the path stays a plus
				// instead of becoming a space; missing parent directories are created.
				File binFile = new File (URLDecoder.decode (url.getFile ().replace ("+", "%2B"), "UTF-8"));
				binFile.getAbsoluteFile ().getParentFile ().mkdirs ();

				OutputStream os = new FileOutputStream (binFile);
				configureOutputStream (os);
			}
		}
	
		catch (IOException ex) {
			m_Log.error ("IOException in initOutputStream", ex);
			throw new DataException ("IOException in initOutputStream", ex);
		}
	}

	/**
	 * The header is written and flushed on the raw stream before any deflater wraps it, so the
	 * compression flag can be read without inflating.
	 */
	private void configureOutputStream (OutputStream os) throws IOException
	{
		os.write (BINARY_MARKER);
		os.write (VERSION_MARKER);

		os.write ((byte) (m_Compress ? 'C' : 'U'));
		os.flush ();

		if (m_Compress) {
			final Deflater deflater = new Deflater (Deflater.BEST_COMPRESSION);
			os = new DeflaterOutputStream (os, deflater) {
				public void close () throws IOException
				{
					try {
						super.close ();
					}
					finally {
						// The Deflater was supplied by this code, so the stream's close does not
						// end it; ending it here frees its native memory.
						deflater.end ();
					}
				}
			};
		}

		m_OutputStream = new DataOutputStream (os);
	}

	// private --------------------------------------------------------------

	private String				m_Name;
	private DataStore			m_DataStore;

	private String 				m_URL;
	private DataOutputStream 	m_OutputStream;
	private FileObject 			m_FileObject;
	private FileLock 			m_FileLock;

	private PushContext			m_Context;
	
	private DataSchema m_Schema;
	
	private boolean m_Compress;

	private static final Logger	m_Log = Logger.getLogger (BinaryDataStore.class);
}
