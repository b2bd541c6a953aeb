package com.alvator.map;

import java.io.IOException;

/**
 * Reads shapes one at a time; close releases what the iterator holds open.
 */
public interface IShapeIterator {
	boolean hasNext();

	IShape next() throws IOException;

	void close();
}
