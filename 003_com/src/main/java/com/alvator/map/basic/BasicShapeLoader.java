/*
 * Parses a UTF-8 text stream of tab-separated blocks into polygon shapes and a matching data
 * table. Blocks are separated by blank lines. The first line of a block gives the id and Field
 * value, and each later line gives an x and a y coordinate. initShape ends the current block
 * through addShape, which appends both a BasicShape and a DataRecord, so shapes and records stay
 * in the same order. All parsing state lives in fields that each loadShapes call resets, so
 * concurrent calls on one instance would share it.
 */
package com.alvator.map.basic;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataTable;
import com.alvator.data2.DataType;
import com.alvator.data2.SchemaBuilder;
import com.alvator.map.IShapes;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BasicShapeLoader {
	public IShapes loadShapes(InputStream is) throws IOException {
		SchemaBuilder sb = new SchemaBuilder(true);
		sb.add(BasicShape.ID, DataType.STRING, new DataAttributes());
		sb.add("Field", DataType.STRING, new DataAttributes());
		m_Schema = sb.getSchema();
		
		// Points must be cleared before initShape runs; otherwise points left from an earlier load
		// would be added as a shape to the new collection.
		m_Records.clear();
		m_Points.clear();
		m_Shapes = new BasicShapes();
		initShape();
		m_LineNo = 0;

		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		String line;
		while ((line = br.readLine()) != null) {
			m_LineNo++;
			line = line.trim();
			if (line.length() == 0) {
				initShape();
				continue;
			}
			processLine(line);
		}
		// A final block with no blank line after it is added here. A block with one or two points
		// makes BasicShape throw IllegalArgumentException, which loadShapes does not catch.
		if (m_Points.size() > 0)
			addShape();
		
		DataRecord[] recs = new DataRecord[m_Records.size()];
		m_Records.toArray(recs);
		DataTable table = new DataTable("Basic", m_Schema, recs);
		
		m_Shapes.setRecords(table);
		return m_Shapes;
	}
	
	private void initShape() {
		if (m_Points.size() > 0)
			addShape();
		
		m_ExpectingFirstLine = true;
		m_Id = null;
		m_Field = null;
		m_Points.clear();
	}
	
	private void processLine(String line) throws IOException {
		// Columns after the second are ignored, so "A\tB\tC" as a header sets id A and Field B. A
		// coordinate that is not a number throws NumberFormatException, not IOException.
		String[] ss = line.split("\t");
		if (ss.length < 2)
			throw new IOException("Syntax error on line " + m_LineNo + ": " + line);
		
		if (m_ExpectingFirstLine) {
			m_Id = ss[0];
			m_Field = ss[1];
			m_ExpectingFirstLine = false;
		} else {
			float x = Float.parseFloat(ss[0]);
			float y = Float.parseFloat(ss[1]);
			m_Points.add(new Point2D.Float(x, y));
		}
	}
	
	private void addShape() {
		Map<String,String> map = new HashMap<String,String>();
		map.put("Field", m_Field);
		
		int len = m_Points.size();
		float[] xs = new float[len];
		float[] ys = new float[len];
		for (int i = 0; i < len; i++) {
			Point2D pt = m_Points.get(i);
			xs[i] = (float) pt.getX();
			ys[i] = (float) pt.getY();
		}
		
		m_Shapes.add(new BasicShape(m_Id, map, xs, ys));
		
		// The record columns follow the schema order built in loadShapes: Id first, then Field.
		Object[] data = { m_Id, m_Field };
		m_Records.add(new DataRecord(m_Schema, data));
	}
	
	//
	// Members
	//
	private final List<Point2D> m_Points = new ArrayList<>();
	private boolean m_ExpectingFirstLine;
	private String m_Id;
	private String m_Field;
	private int m_LineNo;
	private BasicShapes m_Shapes;
	private DataSchema m_Schema;
	private final List<DataRecord> m_Records = new ArrayList<>();
}
