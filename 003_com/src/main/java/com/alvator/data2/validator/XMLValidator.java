/*
 * Checks an XML data source's URL through validateURL, reporting repository references whose file
 * is missing.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.xml.XMLDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class XMLValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		XMLDataSource tds = (XMLDataSource)ds;
		validateURL(fo,tds.getURL(),collector);
	}
}
