/*
 * Fills an Excel workbook from a template workbook's first sheet while data-source events arrive.
 * Column 0 of the template holds comma-separated command words; it is hidden in the output and
 * never copied. startData copies the rows above the RecordBegin marker. Each processRecord copies
 * the block from RecordBegin through RecordEnd once, filling placeholders from that record.
 * endData copies the rows after RecordEnd and writes the file. m_BodyStart, m_BodyEnd, m_OutputRow
 * and m_Record carry state between these calls, so they must run as startData, then any number of
 * processRecord, then endData.
 */
package com.alvator.data2.output.xsltemplate;

import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataGroup;
import com.alvator.data2.DataListener;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.util.URLLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import jxl.Cell;
import jxl.CellType;
import jxl.CellView;
import jxl.FormulaCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.biff.formula.FormulaException;
import jxl.format.CellFormat;
import jxl.read.biff.BiffException;
import jxl.read.biff.WorkbookParser;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

public class TemplateDataStore implements DataListener {

	public void setTemplate(String name) {
		m_Template = name;
	}

	public String getTemplate() {
		return m_Template;
	}

	public void setOutput(String name) {
		m_Output = name;
	}

	public String getOutput() {
		return m_Output;
	}

	/**
	 * The order matters: initOutput reads the template sheet that loadTemplate loads, and
	 * copyHeader writes into the sheet that initOutput creates. IOException and WriteException
	 * both surface as DataException.
	 */
	@Override
	public void startData(IDataSource src) throws DataException {
		m_Log.debug("startData");
		
		m_Schema = src.getSchema();
		try {
			loadTemplate();
			initOutput();
			copyHeader();
		} catch (IOException ex) {
			throw new DataException("Error processing startData: " + ex, ex);
		} catch (WriteException ex) {
			throw new DataException("Error writing header: " + ex, ex);
		}
	}

	@Override
	public void startGroup(DataGroup group) throws DataException {
	}

	@Override
	public boolean processRecord(DataRecord record) throws DataException {
		m_Log.debug("processRecord");

		// Kept so the placeholder callback reads this record's values. It stays set after the
		// call, so footer placeholders later take values from the last record.
		m_Record = record;
		try {
			copyBody();
		} catch (WriteException ex) {
			throw new DataException("Error writing record: " + ex, ex);
		}
			
		return true;
	}

	@Override
	public void endGroup(DataGroup group) throws DataException {
	}

	@Override
	public void endData(IDataSource src) throws DataException {
		m_Log.debug("endData");
		
		try {
			copyFooter();
			closeOutput();
		} catch (WriteException ex) {
			throw new DataException("Error writing footer: " + ex, ex);
		} catch (IOException ex) {
			throw new DataException("Error writing footer: " + ex, ex);
		}
	}

	protected void loadTemplate() throws IOException {
		InputStream is = null;
		try {
			is = URLLoader.getInputStream(m_Template);
			m_TemplateBook = WorkbookParser.getWorkbook(is);
			int sheetCount = m_TemplateBook.getNumberOfSheets();
			m_Log.info("Template sheet count = " + sheetCount);
			m_TemplateSheet = m_TemplateBook.getSheet(0);
		} catch (BiffException ex) {
			// The BiffException's text is carried in an IOException, so startData reports it as a
			// DataException.
			throw new IOException("BiffException loading template: " + ex);
		} finally {
			if (is != null) {
				is.close();
			}
		}
	}

	protected void initOutput() throws IOException {
		File f = new File(m_Output);
		File parent = f.getParentFile();
		// A bare file name has no parent, so no directory is made.
		if (parent != null) {
			parent.mkdirs();
		}
		m_OutputStream = new FileOutputStream(f);
		m_OutputWorkbook = Workbook.createWorkbook(m_OutputStream);

		m_OutputSheet = m_OutputWorkbook.createSheet(m_TemplateSheet.getName(),
				0);

		// Copy column widths and formats; the command column is hidden
		int count = m_TemplateSheet.getColumns();
		for (int i = 0; i < count; i++) {
			CellView cv = m_TemplateSheet.getColumnView(i);

			CellView outcv = new CellView();
			m_Log.debug(i + " cv.getSize()=" + cv.getSize());
			// Sizes under 10 are multiplied by 256 and larger ones are copied unchanged: a size of
			// 8 becomes 2048, while 3000 stays 3000.
			if (cv.getSize() < 10) {
				outcv.setSize(cv.getSize() * 256);
			} else {
				outcv.setSize(cv.getSize());
			}

			// The command column gets width 0 and is hidden whatever the template says; other
			// columns keep the template's hidden flag.
			if (i == 0) {
				outcv.setSize(0);
			}
			outcv.setHidden(i == 0 || cv.isHidden());

			outcv.setFormat(cv.getFormat());
			m_OutputSheet.setColumnView(i, outcv);
		}
	}

	protected void copyHeader() throws WriteException {
		m_Log.debug("copyHeader");
		int i = 0;
		try {
			// Scans from the top until a row's command set holds RecordBegin. That row is not
			// copied here but becomes m_BodyStart. Empty rows copy nothing but still advance
			// m_OutputRow, so blank header lines survive. With no marker, the loop ends when
			// getRow throws ArrayIndexOutOfBoundsException past the last row.
			for (;;) {
				Cell[] cells = m_TemplateSheet.getRow(i);
				if (cells != null && cells.length > 0) {
					String command = cells[0].getContents();
					Set<String> attrs = readCommand(command);
					m_Log.debug("set=" + attrs);
					if (attrs.contains("RecordBegin")) {
						break;
					}
					copyRow(cells);
				} else {
					m_OutputRow++;
				}
				i++;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			m_Log.debug("copyHeader: No more records at " + i);
		}
		m_BodyStart = i;
	}

	protected void copyBody() throws WriteException {
		// Copies from the RecordBegin row through the RecordEnd row, both included. Unlike in the
		// header, an empty template row here adds no blank output row. m_BodyEnd is left at the
		// RecordEnd index for copyFooter.
		int i = m_BodyStart;
		try {
			for (;;) {				
				Cell[] cells = m_TemplateSheet.getRow(i);
				if (cells != null && cells.length > 0) {
					copyRow(cells);
					String command = cells[0].getContents();
					Set<String> attrs = readCommand(command);
					if (attrs.contains("RecordEnd")) {
						break;
					}
				}
				i++;
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			m_Log.debug("copyBody: No more records at " + i);
		}
		m_BodyEnd = i;
	}

	protected void copyFooter() throws WriteException {
		if (m_BodyEnd == 0) {
			// No records, so search for the footer
			m_BodyEnd = m_BodyStart;
			// Mirrors copyBody's scan without copying, and stops at getRows() when there is no
			// RecordEnd.
			while (m_BodyEnd < m_TemplateSheet.getRows()) {
				Cell[] cells = m_TemplateSheet.getRow(m_BodyEnd);
				if (cells != null && cells.length > 0) {
					String command = cells[0].getContents();
					Set<String> attrs = readCommand(command);
					if (attrs.contains("RecordEnd")) {
						break;
					}
				}
				m_BodyEnd++;
			}
		}

		// Footer rows start just after RecordEnd. Empty ones are skipped without a blank output
		// row, and the loop ends on the exception getRow throws past the last row.
		int i = m_BodyEnd + 1;
		try {
			for (;;) {
				Cell[] cells = m_TemplateSheet.getRow(i);
				if (cells != null && cells.length > 0) {
					copyRow(cells);
				}
				i++;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	protected void closeOutput() throws IOException {
		// write must come before close; a WriteException from close is turned into an IOException
		// for endData.
		m_OutputWorkbook.write();
		try {
			m_OutputWorkbook.close();
		} catch (WriteException ex) {
			throw new IOException("closeOutput error: " + ex);
		}
		m_Log.info("Output closed");
	}

	protected void copyRow(Cell[] cells) throws WriteException {
		// Each call adds one output row at m_OutputRow. Column 0 is skipped, and every other cell
		// keeps its template column index.
		m_OutputSheet.insertRow(m_OutputRow);
		for (int i = 1; i < cells.length; i++) {
			CellFormat cf = cells[i].getCellFormat();
			CellType ct = cells[i].getType();
			String contents = cells[i].getContents();
			// Placeholders are expanded for every cell, but only label cells use the expanded
			// text.
			contents = ArgumentMap.substitute(contents, m_Callback);
			WritableCell o = null;
			if (ct != CellType.EMPTY) {
				if (ct == CellType.LABEL) {
					CellFormat outcf = new WritableCellFormat(cf);
					o = new Label(i, m_OutputRow, contents, outcf);
				} else if (ct == CellType.NUMBER) {
					CellFormat outcf = new WritableCellFormat(cf);
					// A number cell keeps its value; its displayed text may carry separators, a
					// currency sign or a percent sign.
					o = new jxl.write.Number(i, m_OutputRow, ((NumberCell) cells[i]).getValue(), outcf);
				} else if (ct == CellType.NUMBER_FORMULA) {
					try {
						CellFormat outcf = new WritableCellFormat(cf);
						contents = ((FormulaCell) cells[i]).getFormula();
						int start = 0;
						int offset = 0;
						// adjustFormula returns the text it is given, so a copied formula keeps
						// the template's own references.
						o = new Formula(i, m_OutputRow, adjustFormula(contents, 0, 0),outcf);
					} catch (FormulaException ex) {						
						// An unreadable formula becomes a label holding the exception text, so one
						// bad cell does not stop the write.
						o = new Label(i, m_OutputRow, ex.toString());
					}
				} else if (ct == CellType.FORMULA_ERROR) {
					try {
						CellFormat outcf = new WritableCellFormat(cf);
						contents = ((FormulaCell) cells[i]).getFormula();
						o = new Formula(i, m_OutputRow, contents, outcf);
					} catch (FormulaException ex) {
						o = new Label(i, m_OutputRow, ex.toString());
					}
				} else {
					// Other cell types, such as booleans or dates, are logged and left out.
					m_Log.warn("Unknown cell type: " + ct);
				}
			}

			if (o != null) {
				m_OutputSheet.addCell(o);
			}
		}
		m_OutputRow++;
	}
	
	protected Set<String> readCommand(String s) {
		// No trimming is done: "RecordBegin,Total" yields RecordBegin, but "Total, RecordBegin"
		// yields " RecordBegin", which does not match.
		String[] ss = s.split(",");
		Set<String> ret = new HashSet<String>();
		for (int i = 0; i < ss.length; i++) {
			ret.add(ss[i]);
		}
		return ret;
	}
	
	protected String adjustFormula(String s, int yStart, int yOffset) {
		
		return s;
	}

	private class Callback implements ArgumentMap.ICallback {
		/**
		 * Returns the current record's value for the named column, formatted by the schema for
		 * that column's type. For an unknown column, or before any record (as in header rows), it
		 * returns the name itself.
		 */
		public String getValue(String name, String type) {
			int idx = m_Schema.getColumnIndex(name);
			if (idx >= 0 && m_Record != null) {
				DataType dt = m_Schema.getColumnType(idx);
				return m_Schema.format(dt, m_Record.getData(idx));
			}
			return name;
		}
	}

	private String m_Template;
	private String m_Output;
	private Workbook m_TemplateBook;
	private Sheet m_TemplateSheet;
	private DataSchema m_Schema;
	private DataRecord m_Record;
	// Output
	private OutputStream m_OutputStream;
	private WritableWorkbook m_OutputWorkbook;
	private WritableSheet m_OutputSheet;
	/**
	 * Template row index of the RecordBegin row, set by copyHeader.
	 */
	private int m_BodyStart;
	/**
	 * Template row index of the RecordEnd row; 0 until copyBody or copyFooter sets it.
	 */
	private int m_BodyEnd;
	/**
	 * Next output row; every copied row and every empty header row advances it.
	 */
	private int m_OutputRow;
	private Callback m_Callback = new Callback();
	
	private static final org.apache.log4j.Logger m_Log = org.apache.log4j.Logger
			.getLogger(TemplateDataStore.class);

}
