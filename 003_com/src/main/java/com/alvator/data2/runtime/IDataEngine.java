/*
 * Runs data generation for a document id with string parameters. It writes the output either to a
 * named raw-data file or to a caller-supplied stream, and reports the run as an `IJobInfo`.
 */
package com.alvator.data2.runtime;

import com.alvator.data2.DataException;
import com.alvator.job.IJobInfo;

import java.io.OutputStream;
import java.util.Map;

public interface IDataEngine {
    
    IJobInfo generateData(String docid, String rawDataFileName, Map<String,String> parameters) throws DataException;
    
    IJobInfo generateData(String docid, OutputStream os, Map<String,String> parameters) throws DataException;
    
}
