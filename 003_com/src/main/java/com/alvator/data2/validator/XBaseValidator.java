/*
 * Checks an XBase data source by passing its URL to validateURL, so only repository references to
 * missing files are reported.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.xbase.XBaseDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class XBaseValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		XBaseDataSource xds = (XBaseDataSource)ds;
		validateURL(fo,xds.getURL(),collector);
	}
}
