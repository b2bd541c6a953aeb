package com.alvator.map;

import java.awt.geom.Rectangle2D;
import java.util.List;

import com.alvator.data2.DataTable;

/**
 * The shapes of a map source with their records.
 */
public interface IShapes {
	boolean isOriginBottomLeft();

	Rectangle2D getBounds();

	List<? extends IShape> getShapes();

	DataTable getRecords();
}
