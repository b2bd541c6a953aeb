/*
 * Shows an OLAP cube as a Swing table whose shape comes from a row header and a column header of
 * tree nodes, with each leaf column node spread over one table column per measure. The headers
 * must be refreshed first, because the sheet size, the model's row and column counts and the
 * column widths are all read from them. buildAll hands the row nodes, column nodes and measures to
 * a DataValuesBuilder that fills a DataValues store. Each value put into that store calls back
 * valueChanged, which repaints one cell. The sheet also turns cells into DataRecords for an
 * optional dynamic renderer, and turns table selections into subsets of the cube's records.
 */
package com.alvator.ensemble.cube;

import com.alvator.data2.DataAttributes;
import com.alvator.data2.DataException;
import com.alvator.data2.DataRecord;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.PushContext;
import com.alvator.data2.SchemaBuilder;
import com.alvator.data2.olap.CubeDataSource;
import com.alvator.data2.olap.IDataSet;
import com.alvator.data2.olap.Index;
import com.alvator.data2.olap.Level;
import com.alvator.data2.olap.Measure;
import com.alvator.data2.olap.TreeNode;
import com.alvator.ui.TopLeftLayoutManager;
import com.alvator.ui.table.ElxTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DataSheet extends ElxTable implements ChangeListener, DataValues.Listener
{
	public DataSheet(BasicCubeCanvas canvas, PushContext cxt, CubeDataSource src, ICubePresentation cp) throws DataException
	{
		m_CubeCanvas = canvas;
		m_DataSource = src;
		
		// buildAll reads the source's records, so the source must keep them.
		assert(m_DataSource.isKeepRecords());

		// Takes the table off the shared tooltip manager, so cells show no tooltips.
		ToolTipManager.sharedInstance().unregisterComponent(this);
		
		m_CubePresentation = cp;
		
		rowHeight = m_CubePresentation.getLineHeight();

		// Columns come from createColumnModel, sized from the column header, and not from the
		// model.
		setAutoCreateColumnsFromModel(false);
		setAutoResizeMode(AUTO_RESIZE_OFF);

		m_ColumnHeader = new ColumnHeader2(this, cp.getColumnStyle());
		m_ColumnHeader.setShowParents(m_CubeCanvas.isColumnShowParents());
		m_ColumnHeader.setTotalsAfter(m_CubePresentation.isColumnTotalsAfter());
		m_ColumnHeader.refresh(src.getColumnGrouping(cxt), src.getMeasures());
		m_ColumnHeader.addChangeListener(this);
		m_ColumnHeader.addComponentListener(m_CL);

		m_RowHeader = new RowHeader2(this, cp.getRowStyle());
		m_RowHeader.setShowParents(m_CubeCanvas.isRowShowParents());
		m_RowHeader.setTotalsAfter(m_CubePresentation.isRowTotalsAfter());
		m_RowHeader.refresh(src.getRowGrouping(cxt));
		m_RowHeader.addChangeListener(this);
		m_RowHeader.addComponentListener(m_CL);
		
		// The headers must be refreshed before this, because the sheet's size is taken from their
		// preferred sizes.
		buildSize();

		m_DataValues = new DataValues();
		m_DataValues.addListener(this);
		
		m_TableModel = new DataSheetModel();
		
		setModel(m_TableModel);
		
		buildAll();

		setCellSelectionEnabled(true);

		addMouseListener(new ML());
	}

	public void setUI(TableUI ui)
	{
		// Ignores the UI it is given and always installs a BasicTableUI.
		super.setUI(new BasicTableUI());
	}

	public void updatePresentation()
	{
		m_ColumnHeader.updatePresentation();
		m_RowHeader.updatePresentation();
		rowHeight = m_CubePresentation.getLineHeight();
		sizeChanged();
	}

	public ICubePresentation getCubePresentation()
	{
		return m_CubePresentation;
	}

	public void refresh()
	{
		m_ColumnHeader.refresh(m_DataSource.getColumnGrouping(null), m_DataSource.getMeasures());
		m_RowHeader.refresh(m_DataSource.getRowGrouping(null));
		buildSize();
		m_DataValues = new DataValues();
		m_DataValues.addListener(this);
		m_TableModel = new DataSheetModel();
		setModel(m_TableModel);
		buildAll();
		invalidate();
	}

	public void setDisableEvents(boolean b)
	{
		m_DisableEvents = b;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
		if (m_CubeCanvas != null)
		{
			if (!e.getValueIsAdjusting() && !m_DisableEvents)
				m_CubeCanvas.valueChanged(e);
			repaint();
		}
	}

	public void fireEvent(String name)
	{
		if (m_CubeCanvas != null)
			m_CubeCanvas.fireEvent(name);
	}

    protected void configureEnclosingScrollPane()
    {
        Container p = getParent();
        if (p instanceof JViewport)
        {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane)
            {
                JScrollPane scrollPane = (JScrollPane)gp;
                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this)
                    return;

				JPanel col = new JPanel(new TopLeftLayoutManager());
				col.setOpaque(false);
            	col.add(m_ColumnHeader);
                scrollPane.setColumnHeaderView(col);
                scrollPane.getColumnHeader().setOpaque(false);

				JPanel row = new JPanel(new TopLeftLayoutManager());
				row.add(m_RowHeader);
                row.setOpaque(false);
                scrollPane.setRowHeaderView(row);
                scrollPane.getRowHeader().setOpaque(false);

                Border border = scrollPane.getBorder();
                // The table border is only applied when the scroll pane has no border or a UI
                // default one; a border set by the application is kept.
                if (border == null || border instanceof UIResource)
                    scrollPane.setBorder(UIManager.getBorder("Table.scrollPaneBorder"));
            }
        }
    }

	/**
	 * Returns a dataSource of all records (rows) in the sheet
	 */
	public IDataSource getAllRecords()
	{
		return m_DataSource;
	}

	public boolean hasSelection()
	{
		int[] cols = getSelectedColumns();
		int[] rows = getSelectedRows();
		return ((rows.length != 0) && (cols.length != 0));
	}

	public SelectionMemento getSelectionMemento()
	{
		return new SelectionMemento(this);
	}

	public void setSelectionMemento(SelectionMemento mem)
	{
		mem.apply(this);
	}
	
	/**
	 * Returns a dataSource of currently selected records (rows) in the sheet. This does not
	 * necessarily equals rows * columns.
	 */
	public IDataSource getSelectedRecords()
	{
		Index idx = new Index();

		int[] cols = getSelectedColumns();
		int[] rows = getSelectedRows();
		boolean allCols = cols.length == getColumnCount();
		boolean allRows = rows.length == getRowCount();

		if (allCols && allRows)
			return m_DataSource.getCube().getDataSource();

		if (allCols)
		{
			// all columns selected, selected rows.
			for (int y = 0; y < rows.length; y++)
			{
				TreeNode row = getRow(rows[y]);
				Index rowIdx = buildIndex(row);
				idx = idx.union(rowIdx);
			}

			return new CubeSelection(this, idx);
		}

		if (allRows)
		{
			// all rows selected, selected columns
			for (int x = 0; x < cols.length; x++)
			{
				TreeNode col = getColumn(cols[x]);
				Index colIdx = buildIndex(col);
				idx = idx.union(colIdx);
			}

			return new CubeSelection(this, idx);
		}

		// both rows and columns selected
		for (int x = 0; x < cols.length; x++)
			for (int y = 0; y < rows.length; y++)
			{
				TreeNode col = getColumn(cols[x]);
				TreeNode row = getRow(rows[y]);

				Index colIdx = buildIndex(col);
				Index rowIdx = buildIndex(row);
				idx = idx.union(colIdx.intersection(rowIdx));
			}

		return new CubeSelection(this, idx);
	}

	private Index buildIndex(TreeNode node)
	{
		Index idx = node.getIndex();
		for (TreeNode nn = node.getParent(); nn != null; nn = nn.getParent())
			idx = idx.intersection(nn.getIndex());
		return idx;
	}

	public DataSchema getSchema()
	{
		return m_DataSource.getSchema();
	}
	
	public DataSchema getInputSchema()
	{
		return m_DataSource.getCube().getSchema();
	}
	
	public DataRecord[] getRecords()
	{
		return m_DataSource.getRecords();
	}
	
	public ColumnHeader2 getColumnHeader()
	{
		return m_ColumnHeader;
	}

	public RowHeader2 getRowHeader()
	{
		return m_RowHeader;
	}
	
	public Dimension getPreferredSize()
	{
		return m_Size;
	}

	public Dimension getMinimumSize()
	{
		return m_Size;
	}

	public Dimension getMaximumSize()
	{
		return m_Size;
	}

	public void buildAll()
	{
		DataValuesBuilder dvb = new DataValuesBuilder(m_DataValues, m_DataSource.getRecords());
		TreeNode[] rows = m_RowHeader.getRows();
		TreeNode[] cols = m_ColumnHeader.getColumns();
		Measure[] ms = m_ColumnHeader.getMeasures();
		
		dvb.addTask(new DataValuesBuilder.BlockTask(rows, cols, ms));
		
		String[] rowNames = m_RowHeader.getLevels();
		String[] colNames = m_ColumnHeader.getLevels();
		// Builds one cell schema per measure: the row level columns, then the column level
		// columns, then one "Value" column. Level types are looked up by name in the cube's
		// schema.
		m_CellSchema = new DataSchema[ms.length];
		
		DataSchema schema = m_CubeCanvas.getDataSource().getCube().getSchema();
		SchemaBuilder sb = new SchemaBuilder(true);
		
		for (int i = 0; i < rowNames.length; i++)
		{
			int idx = schema.getColumnIndex(rowNames[i]);
			sb.add(rowNames[i], schema.getColumnType(idx), new DataAttributes());
		}
		
		for (int i = 0; i < colNames.length; i++)
		{
			int idx = schema.getColumnIndex(colNames[i]);
			sb.add(colNames[i], schema.getColumnType(idx), new DataAttributes());
		}

		// allow us to conclude the schema
		for (int m = 0; m < ms.length; m++)
		{
			// "Value" is only added on the first pass, with its type taken from the first
			// measure's source column through getResultType. Each later entry takes the builder's
			// schema as it stands.
			if (!sb.contains("Value"))
			{
				DataType type = schema.getColumnType(ms[m].getIndex());
				type = ms[m].getResultType(type);
				sb.add("Value", type, new DataAttributes());
			}
			m_CellSchema[m] = sb.getSchema();
		}
		
		dvb.addTask(new DataValuesBuilder.TerminateTask(dvb));
	}

	public void valueChanged(TreeNode row, TreeNode col, Measure m)
	{
		int x = getX(col, m);
		int y = getY(row);
		m_TableModel.fireTableCellUpdated(y, x);
	}

	public void setDataRenderer(DataRenderer dr)
	{
		// no op
	}

	public void stateChanged(ChangeEvent ev)
	{
		sizeChanged();
	}

	public void sizeChanged()
	{
		buildSize();
		Container c = getParent().getParent().getParent();
		c.validate();
		resizeAndRepaint();
	}

	public void createColumnModel()
	{
		// Returns while no column header has been set yet.
		if (m_ColumnHeader == null)
			return;

		int cols = m_ColumnHeader.getColumnCount();
		TableColumnModel model = null;
		TableColumnModel oldModel = getColumnModel();
		// The existing column model is kept when its column count still matches, so only the
		// widths are updated.
		if (oldModel != null && cols == oldModel.getColumnCount())
			model = oldModel;

		if (model == null)
		{
			model = new DefaultTableColumnModel();
			for (int i = 0; i < cols; i++)
			{
				TableColumn col = new TableColumn();
				col.setModelIndex(i);
				model.addColumn(col);
			}
			setColumnModel(model);
		}

		for (int i = 0; i < cols; i++)
		{
			TableColumn col = model.getColumn(i);
			int headerWidth = m_ColumnHeader.getColumnWidth(i);
			headerWidth = Math.max(20, headerWidth);
			int sheetWidth = m_TableModel.getColumnWidth(i) + 5; // add a 5 pixel fudge factor
			if (sheetWidth > headerWidth)
			{
				m_ColumnHeader.setColumnWidth(i, sheetWidth);
				headerWidth = sheetWidth;
			}

			col.setWidth(headerWidth);
			col.setMinWidth(headerWidth);
			col.setMaxWidth(headerWidth);
			col.setPreferredWidth(headerWidth);
		}

		setCellSelectionEnabled(true);

		ListSelectionModel lsm = model.getSelectionModel();

		// Removing before adding keeps the sheet registered only once when the model is reused.
		lsm.removeListSelectionListener(this);
		lsm.addListSelectionListener(this);

		m_ColumnHeader.invalidate();
		m_ColumnHeader.validate();
	}
	
	public void setDynamicRenderer(IDynamicRenderer r)
	{
		m_DynamicRenderer = r;
		
		// tell it what we know
		m_DynamicRenderer.setSchema(m_CellSchema);
	}
	
	public IDynamicRenderer getDynamicRenderer()
	{
		return m_DynamicRenderer;
	}
	
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		DataRecord rec = getRecord(row, column);
		if (rec != null && m_DynamicRenderer != null)
		{
			TableCellRenderer ret = m_DynamicRenderer.getCellRenderer(row, column, rec);
			if (ret != null) return ret;
		}
		return super.getCellRenderer(row, column);
	}
	
	public DataRecord getRecord(int row, int column)
	{
		if (m_CellSchema.length > 0)
		{
			int m = column % m_CellSchema.length;
			TreeNode rowNode = getRow(row);
			TreeNode colNode = getColumn(column);
	
			DataRecord rec = new DataRecord(m_CellSchema[m], new Object[m_CellSchema[m].getColumnCount()]);
	
			if (rowNode != null) buildRecord(rec, rowNode);
			if (colNode != null) buildRecord(rec, colNode);
	
			return rec;
		}
		return null;
	}

	
	public boolean isTotalRow(int row)
	{
		TreeNode rowNode = getRow(row);
		if ((rowNode == null) || (rowNode.getChildren().size() > 0))
			return true;
		return false;
	}

	
	public boolean isTotalColumn(int column)
	{
		TreeNode colNode = getColumn(column);
		if ((colNode == null) || (colNode.getChildren().size() > 0))
			return true;
		return false;
	}

	
	public boolean isTotal(int row, int column)
	{
		TreeNode rowNode = getRow(row);
		if ((rowNode == null) || (rowNode.getChildren().size() > 0))
			return true;
		
		TreeNode colNode = getColumn(column);
		if ((colNode == null) || (colNode.getChildren().size() > 0))
			return true;
				
		return false;
	}
	
	private void buildRecord(DataRecord rec, TreeNode node)
	{
		Level level = null;
		
		IDataSet ds = node.getDataSet();
		if (ds != null)
			level = ds.getLevel();
		
		if (level != null)
		{
			String name = level.getName();
			int colIdx = rec.getSchema().getColumnIndex(name);
			Object key = node.getDataSet().getKey();
			if (colIdx >= 0)
				rec.setData(colIdx, key);
			
			TreeNode parent = node.getParent();
			if (parent != null && parent.getDepth() > 0)
				buildRecord(rec, parent);
		}
	}

	protected int getX(TreeNode col, Measure m)
	{
		return m_ColumnHeader.getX(col, m);
	}

	protected int getY(TreeNode row)
	{
		return m_RowHeader.getY(row);
	}

	protected TreeNode getRow(int y)
	{
		return m_RowHeader.getNodeAtRow(y);
	}

	protected TreeNode getColumn(int x)
	{
		int mCount = m_ColumnHeader.getMeasureCount();
		if (mCount == 0)
			return null;
		return m_ColumnHeader.getNodeAtColumn(x / mCount);
	}

	protected Measure getMeasure(int x)
	{
		return m_ColumnHeader.getMeasure(x);
	}

	private void buildSize()
	{
		m_Size = new Dimension(m_ColumnHeader.getPreferredSize().width, m_RowHeader.getPreferredSize().height);
	}

	private class DataSheetModel extends AbstractTableModel
	{
		public int getColumnCount()
		{
			return m_ColumnHeader.getColumnCount();
		}

		public int getRowCount()
		{
			return m_RowHeader.getRowCount();
		}

		public Object getValueAt(int rowIndex, int columnIndex)
		{
			TreeNode row = getRow(rowIndex);
			if (row == null)
				return null;
			
			TreeNode col = getColumn(columnIndex);
			if (col == null)
				return null;
			
			Measure m = getMeasure(columnIndex);
			return m_DataValues.getValue(row, col, m);
		}
		
		public int getColumnWidth(int columnIndex)
		{
			int width = 0;
			int rowCount = getRowCount();
			for (int y = 0; y < rowCount; y++)
			{
				TableCellRenderer tcr = getCellRenderer(y, columnIndex);
				final Object value = getValueAt(y, columnIndex);
				Component c = tcr.getTableCellRendererComponent(DataSheet.this, value, false, false, y, columnIndex);
				width = Math.max(width, c.getPreferredSize().width);
			}
			return width;
		}
	}

	private class CL extends ComponentAdapter
	{
		public void componentResized(ComponentEvent e)
		{
			sizeChanged();
		}
	}
	
	private class ML extends MouseAdapter
	{
		public void mouseClicked(MouseEvent e)
		{
			if (!SwingUtilities.isLeftMouseButton(e))
				return;
			if (e.getClickCount() == 2)
				fireEvent("doubleClick");
			else
				fireEvent("click");
		}
	}
	
	protected ColumnHeader2 m_ColumnHeader;
	protected RowHeader2 m_RowHeader;
	protected Dimension m_Size;
	protected CubeDataSource m_DataSource;
	protected ICubePresentation m_CubePresentation;
	/**
	 * Replaced on each refresh; the model and valueChanged always read the current one.
	 */
	protected DataValues m_DataValues;
	protected DataSheetModel m_TableModel;
	protected BasicCubeCanvas m_CubeCanvas;
	protected IDynamicRenderer m_DynamicRenderer;
	protected boolean m_DisableEvents;
	
	private CL m_CL = new CL();
	/**
	 * Holds one schema per measure, built in buildAll and indexed by column modulo its length.
	 */
	private DataSchema[] m_CellSchema;
		
	public interface IDynamicRenderer
	{
		public void setSchema(DataSchema[] schemas);
		public TableCellRenderer getCellRenderer(int row, int column, DataRecord one_record);
	}
}
