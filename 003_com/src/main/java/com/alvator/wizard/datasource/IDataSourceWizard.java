/*
 * A data source wizard exposes this contract to its pages: get and set the data source being
 * edited, read two security flags and run a security finishing step, get and set the schema's
 * date, time and timestamp formats, and check whether a proposed name is acceptable.
 */
package com.alvator.wizard.datasource;

import com.alvator.data2.IDataSource;

public interface IDataSourceWizard {
	
    public boolean isSecuredReadOnly();
    public boolean isSecuredHideInternals();
    
	public void setDataSource(IDataSource ds);
	
	public IDataSource getDataSource();
	
	public void finishSecurity();
	
	public String getSchemaDateFormat();

    public String getSchemaTimeFormat();

    public String getSchemaTimestampFormat();

    public void setSchemaDateFormat(String format);

    public void setSchemaTimeFormat(String format);

    public void setSchemaTimestampFormat(String format);
	
	public boolean isValidNewName(String name);
}
