/*
 * Checks an Excel data source by passing its URL to validateURL, so only repository references to
 * missing files produce issues.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.excel.ExcelDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class ExcelValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		ExcelDataSource tds = (ExcelDataSource)ds;
		validateURL(fo,tds.getURL(),collector);
	}
}
