/*
 * Streams shapes one at a time from a paired SHP and DBF input, reading one record ahead. The
 * constructor reads the SHP header for the bounds and the DBF field list, then reads the first
 * record; hasNext reports whether a record is waiting, and next returns it and reads the following
 * one. The caller must call close to release both streams.
 */
package com.alvator.map.shapefile;

import com.alvator.map.IShape;
import com.alvator.map.IShapeIterator;
import com.alvator.util.FileUtil;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFReader;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;

public class SHPShapeIterator implements IShapeIterator {

	private final InputStream m_SHPInput;
	private final InputStream m_DBFInput;
	private final Rectangle2D m_Bounds;
	private final DBFReader m_DBFReader;
	private final DBFField[] m_Fields;
	private final int[] m_FieldTypes;
	
	private SHPShape m_Next;

	public SHPShapeIterator(InputStream shp, InputStream dbf) throws IOException {
		m_SHPInput = shp;
		m_DBFInput = dbf;
		
		m_Bounds = ShapeFileLoader.readHeader(m_SHPInput);
		m_DBFReader = new DBFReader(m_DBFInput);
		int fieldCount = m_DBFReader.getFieldCount();
		m_Fields = new DBFField[fieldCount];
		m_FieldTypes = new int[fieldCount];
		for (int i = 0; i < fieldCount; i++) {
			m_Fields[i] = m_DBFReader.getField(i);
			m_FieldTypes[i] = ShapeFileLoader.getDataType(m_Fields[i].getDataType()).getTypeId();
		}
		
		// read the first one
		readNext();

	}

	public Rectangle2D getBounds() {
		return m_Bounds;
	}
	
	public boolean hasNext() {
		return m_Next != null;
	}

	public IShape next() throws IOException {
		// Because the next record is read before this one is returned, an I/O error on a later
		// record is thrown from this call.
		IShape ret = m_Next;
		readNext();
		return ret;
	}

	public void close() {
		FileUtil.close(m_SHPInput);
		FileUtil.close(m_DBFInput);
	}
	
	private void readNext() throws IOException {
		m_Next = ShapeFileLoader.readShapeRecord(m_SHPInput);
		if (m_Next != null) {
			Object[] data = m_DBFReader.nextRecord();
			if (data == null) {
				// When the DBF runs out before the SHP, the shape is still returned, just without
				// attributes.
				return;
			}
			for (int j = 0; j < data.length; j++) {
				// trim string-typed fields
				if (2 == m_FieldTypes[j]) {
					data[j] = ((String) data[j]).trim();
				}
			}
			for (int j = 0; j < m_Fields.length; j++) {
				// Each value goes through String.valueOf, so a null field value is stored as the
				// text "null".
				m_Next.addAttribute(m_Fields[j].getName(), String.valueOf(data[j]).trim());
			}
		}
	}

}
