/*
 * Management interface for reading and changing the data source manager class name.
 */
package com.alvator.data2;

public interface DataSourceManagerFactoryMBean {
    void setDataSourceManagerClassName(String name);

    String getDataSourceManagerClassName();
}
