/*
 * Ant task that collects nested file systems and parameters plus the data source and data store
 * attributes, then hands them to a CommandLine and runs it in execute.
 */
package com.alvator.ensemble;

import com.alvator.data2.DataException;
import com.alvator.ensemble.ant.FileSystemElement;
import com.alvator.ensemble.ant.ParameterElement;
import com.alvator.v2.repository.FileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class EnsembleTask extends Task {

	public void addConfiguredFileSystem(FileSystemElement element) {
		m_FileSystems.add(element);
	}

	/**
	 * A repeated parameter name replaces the earlier value.
	 */
	public void addConfiguredParameter(ParameterElement param) {
		m_Parameters.put(param.getName(), param.getValue());
	}

	public void setDataSource(String ds) {
		// Backslashes become forward slashes, so reports\sales.ds is passed on as
		// reports/sales.ds.
		m_DataSource = ds.replace('\\', '/');
	}

	public void setDataStore(String ds) {
		m_DataStore = ds;
	}

	public void execute() throws BuildException {
		CommandLine cl = new CommandLine();
		for (FileSystemElement fse : m_FileSystems) {
			// A file system that fails to open is logged and skipped, and a null one is ignored,
			// so the run goes on with the rest.
			try {
				FileSystem fs = fse.getFileSystem();
				if (fs != null)
					cl.addFileSystem(fs);
			}
			catch (IOException ex) {
				log("Error: " + ex);
				ex.printStackTrace();
			}
		}
		cl.setDataSource(m_DataSource);
		cl.setDataStore(m_DataStore);
		cl.setParameters(m_Parameters);
		try {
			cl.execute();
		}
		catch (DataException ex) {
			log("Error: " + ex);
			ex.printStackTrace();
			throw new BuildException("Error generating data", ex);
		}
	}

	private List<FileSystemElement> m_FileSystems 
		= new ArrayList<FileSystemElement>();
	private String m_DataSource;
	private String m_DataStore;
	private Map<String,String> m_Parameters 
		= new HashMap<String,String>();
}
