/*
 * Writes new content into a side file and swaps it in on close, keeping the previous content as a
 * .bak file. getDummy falls back to the target itself when it is missing, empty, or already a .bak
 * or .sos file. close then renames the target to its backup and the side file to the target,
 * unless a write failed, in which case the side file is deleted.
 */
package com.alvator.repository.local;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class SafeOutputStream extends OutputStream {
	public SafeOutputStream(File f) throws FileNotFoundException {
		m_File = f;
		m_Dummy = getDummy(m_File);
		m_Out = new FileOutputStream(m_Dummy);
	}
	
	public void					write(byte[] b) throws IOException {
		try {
			m_Out.write(b);
		} catch (IOException ex) {
			m_HasError = true;
			throw(ex);
		}
	}
	
	public void					write(int b) throws IOException {
		try {
			m_Out.write(b);
		} catch (IOException ex) {
			m_HasError = true;
			throw(ex);
		}
	}
	
	public synchronized void				close() throws IOException {
		// A second close does nothing, because the finally block nulls m_Out.
		if (m_Out == null)
			return;
		try {
			m_Out.close();
			// A reference check: when getDummy returned the target itself, writes went straight in
			// and no swap is needed.
			if (!m_HasError && m_File != m_Dummy) {
				String file = m_File.getAbsolutePath();
				String dummy = m_Dummy.getAbsolutePath();
				File backup = getBackup(m_File);
				if (backup.exists())
					backup.delete();
				if (!m_File.renameTo(backup))
					throw new IOException("Unable to backup to " + backup.getName());
				if (!m_Dummy.renameTo(new File(file)))
					throw new IOException("Unable to commit " + m_Dummy.getName());
				new File(dummy).delete();
			} else if (m_HasError && m_File != m_Dummy) {
				m_Dummy.delete();
			}
		} finally {
			m_Out = null;
		}
	}
	
	protected static File			getDummy(File f) {
		if (!f.exists())
			return(f);
		if (f.length() == 0)
			return(f);
		if (f.getName().endsWith(".bak"))
			return(f);
		if (f.getName().endsWith(".sos"))
			return(f);
		File parent = f.getParentFile();
		File ret = new File(parent,f.getName() + ".sos");
		int i = 1;
		// Example: if a.txt.sos exists, the names a.txt.sos.1, a.txt.sos.2 and so on are tried
		// until one is free.
		while (ret.exists()) {
			ret = new File(parent,f.getName() + ".sos." + i);
			i++;
		}
		return(ret);
	}
	
	protected static File	getBackup(File f) {
		if (!f.exists())
			return(f);
		File parent = f.getParentFile();
		return(new File(parent,f.getName() + ".bak"));
	}

	public static final Logger  	m_Logger =
									Logger.getLogger(SafeOutputStream.class);

	protected File					m_File;
	protected File					m_Dummy;
	protected FileOutputStream		m_Out;
	protected boolean				m_HasError;

}
