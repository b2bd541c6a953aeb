/*
 * Holds shapes read from a shapefile along with their overall bounds and an optional attribute
 * table, which stays null until setRecords is called.
 */
package com.alvator.map.shapefile;

import com.alvator.data2.DataTable;
import com.alvator.map.IShape;
import com.alvator.map.IShapes;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class SHPShapes implements IShapes {
	
	private final Rectangle2D m_Bounds;
	private final List<SHPShape> m_Shapes = new ArrayList<SHPShape>();
	private DataTable m_DataTable;

	public SHPShapes(Rectangle2D bounds) {
		m_Bounds = bounds;
	}
	
	
	public boolean isOriginBottomLeft() {
		// Always true for shapefile data.
		return true;
	}
	
	public void addShape(SHPShape shape) {
		m_Shapes.add(shape);
	}
	
	public Rectangle2D getBounds() {
		return m_Bounds;
	}

	public List<? extends IShape> getShapes() {
		// Returns the live list, so shapes added later appear in it.
		return m_Shapes;
	}

	public void setRecords(DataTable table) {
		m_DataTable = table;
	}

	public DataTable getRecords() {
		return m_DataTable;
	}

}
