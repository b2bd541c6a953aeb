/*
 * Checks a reference data source by validating the name it points to as a repository path, and
 * reports an issue when that file is missing.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.RefDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class RefValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		RefDataSource cds = (RefDataSource)ds;
		validatePath(fo,cds.getDataSourceName(),collector);
	}
}
