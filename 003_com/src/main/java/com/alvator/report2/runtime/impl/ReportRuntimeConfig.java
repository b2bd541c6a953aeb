/*
 * Implementation classes that ReportRuntime binds for the application, repository and data source
 * manager; null fields get its defaults.
 */
package com.alvator.report2.runtime.impl;

import com.alvator.arch.IApplication;
import com.alvator.data2.DataSourceManager;
import com.alvator.v2.repository.Repository;

public class ReportRuntimeConfig
{
	public Class<? extends Repository> repository;
	public Class<? extends IApplication> application;
	public Class<? extends DataSourceManager> dsm;
}
