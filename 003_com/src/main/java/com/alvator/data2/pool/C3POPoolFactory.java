/*
 * Creates a C3POPool by name and destroys one by passing its data source to DataSources.destroy;
 * destroy casts, so it takes only a C3POPool.
 */
package com.alvator.data2.pool;

import com.mchange.v2.c3p0.DataSources;

import java.sql.SQLException;

public class C3POPoolFactory implements IPoolFactory
{
	@Override
	public IPool newPool(String name) {
		return new C3POPool(name);
	}

	@Override
	public void destroy(IPool pool) throws SQLException {
		DataSources.destroy(((C3POPool)pool).getPoolObject());
	}

}
