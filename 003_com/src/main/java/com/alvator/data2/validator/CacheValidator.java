/*
 * Checks a cache data source by treating its data source name as a repository path, and reports an
 * issue when that file is missing.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.cache2.CacheDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public class CacheValidator extends BasicDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector)
	{
		CacheDataSource cds = (CacheDataSource)ds;
		validatePath(fo,cds.getDataSourceName(),collector);
	}
}
