/*
 * Contract for checking one loaded data source and reporting problems to the collector.
 */
package com.alvator.data2.validator;

import com.alvator.data2.IDataSource;
import com.alvator.v2.repository.IValidator;
import com.alvator.v2.repository.FileObject;

public interface IDSValidator
{
	public void validate(FileObject fo,IDataSource ds,IValidator.IssueCollector collector);
}
