/*
 * Checks an ARFF data source by passing its URL to validateURL, which reports a repository
 * reference that names no existing file.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.arff.ARFFDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class ARFFValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		ARFFDataSource tds = (ARFFDataSource)ds;
		validateURL(fo,tds.getURL(),collector);
	}
}
