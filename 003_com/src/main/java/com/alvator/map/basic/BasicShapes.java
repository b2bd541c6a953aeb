/*
 * Collects shapes in load order together with the data table describing them, and reports their
 * combined bounds with a bottom-left origin.
 */
package com.alvator.map.basic;

import com.alvator.data2.DataTable;
import com.alvator.map.IShape;
import com.alvator.map.IShapes;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BasicShapes implements IShapes {
	public void add(BasicShape bs) { m_Shapes.add(bs); }
	
	@Override
	public boolean isOriginBottomLeft() { return true; }
	
	@Override
	public Rectangle2D getBounds() {
		Iterator<BasicShape> it = m_Shapes.iterator();
		if (it.hasNext()) {
			// The first shape's bounds seed the union, and later bounds are merged into rc in
			// place. With no shapes, a zero-size rectangle at the origin is returned.
			Rectangle2D rc = it.next().getBounds();
			while (it.hasNext())
				Rectangle2D.union(rc, it.next().getBounds(), rc);
			return rc;
		}
		return new Rectangle2D.Float(0f, 0f, 0f, 0f);
	}

	@Override
	public List<? extends IShape> getShapes() { return m_Shapes; }
	
	public void setRecords(DataTable table) { m_DataTable = table; }
	
	@Override
	public DataTable getRecords() { return m_DataTable; }
	
	private List<BasicShape> m_Shapes = new ArrayList<BasicShape>();
	private DataTable m_DataTable;
}
