package com.alvator.data2.datasource.composite;

import com.alvator.data2.IDataSource;

/**
 * Always named "[Result]", so instances differ only by the wrapped source.
 */
public class Result extends DataStore {
    public Result(IDataSource src) {
	super("Result");
	setName("[Result]");
	setDataSource(src);
    }

    public boolean equals(Object rhs) {
	if (!(rhs instanceof Result)) {
	    return false;
	}
	//results are equal when they wrap the same datasource
	return getDataSource() == ((Result) rhs).getDataSource();
    }
}
