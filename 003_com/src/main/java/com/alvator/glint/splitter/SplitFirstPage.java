/*
 * Splits a glint document read from a stream into two in-memory glint documents, the first page
 * and pages two through the last, each written with the source's page size and the resources from
 * getResources(0).
 */
package com.alvator.glint.splitter;

import com.alvator.glint.EyeReader;
import com.alvator.glint.EyeWriter;
import com.alvator.glint.IEye;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SplitFirstPage {
	public SplitFirstPage(InputStream is) throws IOException {
		IEye eye = new EyeReader(is);
		int pageCount = eye.getPageCount();
		// With no pages neither array is filled; with exactly one page only m_First is set.
		if (pageCount > 0) {
			ByteArrayOutputStream head = new ByteArrayOutputStream();		
			EyeWriter wh = new EyeWriter("head", head, true);
			wh.setSize(new Dimension(eye.getWidth(), eye.getHeight()));
			wh.setResources(eye.getResources(0));
			wh.addGlint(eye.getPage(1));
			wh.close();
			
			m_First = head.toByteArray();

			if (pageCount > 1) {
				ByteArrayOutputStream tail = new ByteArrayOutputStream();		
				EyeWriter wt = new EyeWriter("tail", tail, true);
				wt.setSize(new Dimension(eye.getWidth(), eye.getHeight()));
				wt.setResources(eye.getResources(0));
				// Pages are numbered from one, so this copies pages 2 to pageCount inclusive.
				for (int i = 2; i <= pageCount; ++i) {
					wt.addGlint(eye.getPage(i));
				}
				wt.close();

				m_Rest = tail.toByteArray();
			}
		}
	}
	
	public InputStream getFirst() {
		return new ByteArrayInputStream(m_First);
	}
	
	public InputStream getRest() {
		return new ByteArrayInputStream(m_Rest);
	}
	
	private byte[] m_First, m_Rest;
}
