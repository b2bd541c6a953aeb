/*
 * Checks a text data source by passing its URL to validateURL, which only looks up repository
 * references that do not contain ${.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.text.TextDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class TextValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		TextDataSource tds = (TextDataSource)ds;
		validateURL(fo,tds.getURL(),collector);
	}
}
