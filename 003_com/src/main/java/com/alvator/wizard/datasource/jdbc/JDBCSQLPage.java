/*
 * Wizard page where the user supplies the SQL for a JDBC data source. The SQL can be typed, edited
 * in a larger monospaced dialog, or produced by the query builder, and the page also carries the
 * callable-statement and nulls-as-strings choices. Values are loaded from the wizard's data source
 * the first time the page is shown, and are written back through doFinish only if that load
 * happened. The query builder's model XML is kept in m_QBXML beside the SQL text so a later
 * builder session can reopen it, and QBHost replaces both when a query is built. The time button
 * assembles a separate data source from the connection, SQL, schema and options pages, asks for
 * parameter values, and reports the row count and two durations.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.jdbc.JDBCConnector;
import com.alvator.data2.datasource.jdbc.JDBCDataSource;
import com.alvator.editor.JEditor;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.ds.StatisticsListener;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.icons.DatasourceIcons;
import org.jdom2.Element;
import com.alvator.qb.model.QBModel;
import com.alvator.qb.ui.IQBHost;
import com.alvator.qb.ui.QBFrame;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.apache.log4j.Logger;

public class JDBCSQLPage extends RelativeLayoutWizardPage implements ActionListener
{
	public static final String PAGE_NAME = "JDBCSQL";
	
	JTabbedPane m_TabbedPane;
	JTextArea m_SQL;
	JCheckBox m_CallableStatement;
	JCheckBox m_NullsAsStrings;
	
	private JDBCCallableStatementPanel m_JDBCCallableStatementPanel;
	private JButton m_QueryBuilder;
	private JButton m_EditSQL;
	private JButton m_TimeSQL;
	
	private Element m_QBXML;
	private boolean m_Initialized;
	
//	--------------------------------------------------------------------------
//	COMPONENT METHODS
//	--------------------------------------------------------------------------
	public JDBCSQLPage()
	{
    	super(PAGE_NAME, "JDBCOptions");
    	I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JDBCSQLPage");
    	setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

    public void setWizard(IWizard wizard)
    {
    	super.setWizard(wizard);
    	
    	// Widgets are built here rather than in the constructor, after super.setWizard, because
    	// the FieldWatcher on the SQL text is given m_Wizard.
    	m_TabbedPane = SwingFactory.newTabbedPane("tab");
		
		JPanel panelSQL = new JPanel(new BorderLayout());
		m_SQL = new JTextArea();
		m_SQL.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		m_SQL.setLineWrap(true);
		m_SQL.setWrapStyleWord(true);
		panelSQL.add("Center", new JScrollPane(m_SQL));
		
		m_QueryBuilder = SwingFactory.newButton("query");
		m_EditSQL = SwingFactory.newButton("edit");
    	m_TimeSQL = SwingFactory.newButton("time");
		// The query builder button is handled by this page's own actionPerformed, while the edit
		// and time buttons use the inner listener classes below.
		m_QueryBuilder.addActionListener(this);
		m_EditSQL.addActionListener(new EditSQLAL());
    	m_TimeSQL.addActionListener(new TimeSQLAL());
		// buildPanelButtons adds m_QueryBuilder, m_EditSQL and m_TimeSQL to its grid, so those
		// buttons must already exist before it is called.
		panelSQL.add("South", buildPanelButtons());

		// The callable-statement panel shares the same SQL text area, and it listens for tab
		// switches.
		m_JDBCCallableStatementPanel = new JDBCCallableStatementPanel(m_SQL);
		
		m_TabbedPane.addChangeListener(m_JDBCCallableStatementPanel);
		
		// Tab order matters: the callable tab ends up at index 1, which setVisible and
		// EnableCallableTab enable or disable by that index.
		m_TabbedPane.addTab(I18N.ENSEMBLE.getString("DS.JDBCSQLPage.SQL"), panelSQL);
		m_TabbedPane.addTab(I18N.ENSEMBLE.getString("DS.JDBCSQLPage.CALLABLE"), m_JDBCCallableStatementPanel);
		m_Component.add(m_TabbedPane);
		
		I18N.ENSEMBLE_MAP.injectComponents("DS.JDBCSQLPage.", m_Component);
		
		// Pinning the "tab" component to all four edges makes the tabbed pane fill the page.
		stickTop("tab");
		stickLeft("tab");
		stickRight("tab");
		stickBottom("tab");
    }
	
	/**
	 * The two checkboxes are created here rather than in setWizard, so setVisible relies on this
	 * having run. The right grid is 2 by 2 but holds three buttons, leaving one cell empty.
	 */
	private JPanel buildPanelButtons()
	{
		JPanel panelButtons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		m_CallableStatement = SwingFactory.newCheckBox("callable");
		m_NullsAsStrings = SwingFactory.newCheckBox("convert");
		m_CallableStatement.addActionListener(new EnableCallableTab());
		
		JPanel gridLeft = new JPanel(new GridLayout(2, 1, 0,0));
		gridLeft.add(m_CallableStatement);
		gridLeft.add(m_NullsAsStrings);
		panelButtons.add(gridLeft);
		
    	JPanel gridRight = new JPanel(new GridLayout(2, 2, 5, 5));
			gridRight.add(m_QueryBuilder);
			gridRight.add(m_EditSQL);
			gridRight.add(m_TimeSQL);
		panelButtons.add(gridRight);
		return panelButtons;
	}

	/**
	 * The data source's values are copied into the widgets only on the first show. The read-only
	 * state is reapplied on every call, including when the page is hidden.
	 */
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
		// These casts require an IDataSourceWizard holding a JDBCDataSource; any other kind throws
		// ClassCastException even when the page is being hidden.
		JDBCDataSource ds = (JDBCDataSource)wizard.getDataSource();
		if (b && !m_Initialized)
		{
			m_JDBCCallableStatementPanel.setWizard(wizard);
			m_QBXML = ds.getQBXML();
			m_SQL.setText(ds.getSQL());
			
			boolean callable = ds.isCallableStatement(); 
			m_CallableStatement.setSelected(callable);
			m_NullsAsStrings.setSelected(ds.isNullsToStrings());
			// The callable tab starts enabled only when the stored data source is a callable
			// statement.
			m_TabbedPane.setEnabledAt(1, callable);
			m_Initialized = true;
		}
		
		// A secured read-only wizard disables the listed editing controls; the time button is not
		// among them.
		boolean writable = !wizard.isSecuredReadOnly();
		m_SQL.setEnabled(writable);
		m_QueryBuilder.setEnabled(writable);
		m_EditSQL.setEnabled(writable);
		m_JDBCCallableStatementPanel.setEnabled(writable);
		m_CallableStatement.setEnabled(writable);
		m_NullsAsStrings.setEnabled(writable);
	}

	/**
	 * If the page was never shown, nothing is copied, so the data source keeps its own values.
	 * This also applies to the separate data sources that TimeSQLAL and JDBCSchemaPage.infer pass
	 * in.
	 */
	public void doFinish(JDBCDataSource ds)
	{
		if (m_Initialized)
		{
			ds.setSQL(m_SQL.getText());
			ds.setQBXML(m_QBXML);
			ds.setCallableStatement(m_CallableStatement.isSelected());
			ds.setNullsToStrings(m_NullsAsStrings.isSelected());
			m_JDBCCallableStatementPanel.doFinish(ds);
		}
	}
	
	/**
	 * Back navigation skips the properties page unless the JDBC page reports that it has
	 * properties.
	 */
	public IWizardPage getPreviousPage()
	{
		JDBCPage page = (JDBCPage)m_Wizard.getPage("JDBC");
		if (page.hasJDBCProperties())
			return m_Wizard.getPage(JDBCPropertiesPage.PAGE_NAME());
		
		return page;
	}
    
    /**
     * Whitespace-only SQL counts as missing. For example, "  \n" trims to length 0, which sets the
     * SQL_REQUIRED error and blocks the next page. updateMessage makes the container show or clear
     * that error right away.
     */
    public boolean canFlipToNextPage()
	{
    	setError(null);
    	boolean sql = m_SQL.getText().trim().length() > 0;
    	if(!sql)
    		setError(I18N.ENSEMBLE.getString("DS.JDBCSQLPage.SQL_REQUIRED"));
    	else
    		setError(null);
    	m_Wizard.getContainer().updateMessage();
	    return super.canFlipToNextPage() && sql;
	}
    
    public IWizardPage getNextPage()
    {
    	return m_Wizard.getPage(m_NextPage);
    }
    
    /**
     * Always reporting complete leaves the SQL-required check entirely to canFlipToNextPage.
     */
    public boolean isPageComplete()
    {
    	return true;
    }
    
//	--------------------------------------------------------------------------
//  EVENT METHODS
//	--------------------------------------------------------------------------
    public void actionPerformed(ActionEvent ev)
	{
		// Opens the query builder on the connector taken from the JDBC page; the built query comes
		// back through QBHost.queryBuilt.
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		
		JDBCPage page = (JDBCPage)m_Wizard.getPage("JDBC");
		JDBCConnector absconn = page.getConnector();
		boolean needsExtract = false;
		QBModel model = null;
		
		// Saved builder XML reopens the earlier model with the current connector. Without it, an
		// empty model is created and needsExtract selects extract() instead of
		// extractPreservingSelection().
		if (m_QBXML != null)
		{
			model = new QBModel(absconn, m_QBXML);
		}
		else
		{
			model = new QBModel();
			model.setJDBCConnector(absconn);
			needsExtract = true;
		}
		
		QBFrame qbf = new QBFrame(f.getFrame(), new QBHost(), model, true);
		if (needsExtract)
			qbf.extract();
		else
			qbf.extractPreservingSelection();
		f.showModal(qbf.getDialog());
	}
    
//	--------------------------------------------------------------------------
//  LOG4J
//	--------------------------------------------------------------------------
	private static final Logger m_Log = Logger.getLogger(JDBCSQLPage.class);

// --------------------------------------------------------------------------
// INNER CLASS FOR SHOWING MONO-SPACED SQL TEXT AREA
// --------------------------------------------------------------------------
	final class EditSQLAL implements ActionListener
	{	
		public void actionPerformed(ActionEvent e)
		{
			// The editor works on a copy of the current SQL, and only its OK button writes the
			// text back into m_SQL.
			SQLEditor sqlEditor = new SQLEditor(Elixir.get(ElixirFrame.class).getFrame(), m_SQL);
			sqlEditor.setVisible(true);
		}
	}
	
// --------------------------------------------------------------------------
// INNER CLASS FOR TIMING THE RUN OF THE QUERY
// --------------------------------------------------------------------------
    final class TimeSQLAL implements ActionListener
    {
		public void actionPerformed(ActionEvent e)
		{
			// A new data source is filled here, so timing never alters the wizard's own data
			// source.
			JDBCDataSource ds = new JDBCDataSource();
			JDBCPage page = (JDBCPage)m_Wizard.getPage("JDBC");
			JDBCSQLPage pageSQL = (JDBCSQLPage)m_Wizard.getPage("JDBCSQL");
			JDBCSchemaPage pageSchema = (JDBCSchemaPage)m_Wizard.getPage("JDBCSchema");
			JDBCOptionsPage pageOptions = (JDBCOptionsPage)m_Wizard.getPage("JDBCOptions");
			
			// Showing and then hiding the schema and options pages runs their first-show loading,
			// so their doFinish calls below have values to copy rather than skipping.
			pageSchema.setVisible(true);
			pageSchema.setVisible(false);
			pageOptions.setVisible(true);
			pageOptions.setVisible(false);
			
			page.doFinish(ds, false);
			// pageSQL is this same page looked up by name, so its doFinish copies the current SQL,
			// model XML and flags.
			pageSQL.doFinish(ds);
			pageSchema.doFinish(ds);
			pageOptions.doFinish(ds);
			
			ElixirFrame f = Elixir.get(ElixirFrame.class);
			f.setWaitCursor();
			
			try
			{
				List<Parameter> params = ds.getParameters();
				
				boolean cancelled = false;
				Map<String, String> values = new HashMap<>();
				
				// When the SQL has parameters, their values are asked for first; cancelling that
				// dialog skips the timing but still reaches finally.
				if (ParameterUtil.getParamCount(params) > 0)
				{
					ParameterUI ui = new ParameterUI(params, null);
					f.showWizard(ui);
					
					if (ui.isFinished())
						ui.populateProperties(values);
					else
						cancelled = true;
				}
				if (!cancelled)
				{
					IDataAccess access = Elixir.get(IDataAccess.class);
					// Two durations are reported: the one measured inside timeSQL, carried in
					// stats, and the wall-clock time around the whole call. For example, stats of
					// 1200 ms and a wall clock of 1350 ms read "read N records in 1,200ms overall
					// turnaround in 1,350ms", with locale grouping.
					long start = System.currentTimeMillis();
					StatisticsListener.Statistics stats = access.timeSQL(ds, values);
					long stop = System.currentTimeMillis();
					
					f.setArrowCursor();
					
					NumberFormat nf = NumberFormat.getInstance();
					nf.setGroupingUsed(true);
					
					StringBuilder line1 = new StringBuilder();
					StringBuilder line2 = new StringBuilder();
					
					// The trailing space after "ms" keeps the two lines readable when they are
					// joined for the log.
					line1.append(ds.getName()).append(" read ").append(stats.count).append(" records in ").append(nf.format(stats.getDurationMillis())).append("ms ");
					line2.append("overall turnaround in ").append(nf.format(stop - start)).append("ms");
					
					m_Log.info(line1.toString() + line2.toString());
					
					StringBuilder msg = new StringBuilder();
					// The HTML wrapper lets the <br> split the message onto two lines in the
					// dialog.
					msg.append("<html>").append(line1.toString()).append("<br>").append(line2.toString()).append("</html>");
					JOptionPane.showMessageDialog(m_Component, msg.toString());
				}
			}
			catch (Throwable ex)
			{
				Elixir.error(I18N.ENSEMBLE.getString("DS.JDBCSQLPage.TIME_SQL_ERROR"), ex);
			}
			finally
			{
				f.setArrowCursor();
	    	}
		}
	}

	
// --------------------------------------------------------------------------
// INNER CLASS FOR SHOWING MONO-SPACED SQL TEXT AREA
// --------------------------------------------------------------------------
	public final static class SQLEditor extends JDialog
	{
		private JEditor m_Editor;
		
		private JTextArea m_SQL;
		private JButton m_Ok;
		private JButton m_Cancel;

		/**
		 * A modal dialog that edits a copy of the given text area's SQL in a bold 12-point
		 * monospaced JEditor.
		 */
		public SQLEditor(JFrame frame, JTextArea ta)
		{
			super(frame, true);
			setTitle(I18N.ENSEMBLE.getString("DS.JDBC.SQLEditor.TITLE"));
			
			m_Editor = new JEditor(new RESQLTypes.Kit(), new Font("Monospaced", Font.BOLD, 12));
			m_SQL = ta;
			m_Editor.setText(m_SQL.getText());
			
			Container pane = getContentPane();
			pane.setLayout(new BorderLayout());
			pane.add("Center", new JScrollPane(m_Editor));
			
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
			
			m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
			m_Cancel = SwingFactory.newCancelButton(new CodeBlock(this, "cancel"));
			
			JPanel pane1 = new JPanel();
			pane1.setLayout(new GridLayout(1,2));
			pane1.add(m_Ok);
			pane1.add(m_Cancel);
			
			JPanel base = new JPanel(new FlowLayout(FlowLayout.CENTER));
			base.add(pane1);
			pane.add("South", base);
			
			I18N.ENSEMBLE_MAP.injectComponents("DS.JDBC.SQLEditor.", this);
			
			setSize(new Dimension(500, 450));
			// The dialog is centred over the SQL text area it edits.
			setLocationRelativeTo(m_SQL);
		}

		/**
		 * Copies the edited text back into the page's text area, then closes; cancel closes
		 * without copying anything.
		 */
		public void ok()
		{
			m_SQL.setText(m_Editor.getText());
			dispose();
		}
		
		public void cancel()
		{
			dispose();
		}
	}
	
// --------------------------------------------------------------------------
// INNER CLASS FOR ENABLING THE CALLABLE STATEMENT TAB
// --------------------------------------------------------------------------
	final class EnableCallableTab implements ActionListener
	{
		public void actionPerformed(ActionEvent e)
		{
			// Keeps the callable tab, at index 1, enabled only while the callable checkbox is
			// ticked.
			m_TabbedPane.setEnabledAt(1,m_CallableStatement.isSelected());
		}
	}
	
// --------------------------------------------------------------------------
// INNER CLASS FOR RECEIVING THE QUERY BUILDER RESULT
// --------------------------------------------------------------------------
	final class QBHost implements IQBHost
	{
		public boolean showFileOperations()
		{
			return false;
		}

		/**
		 * Replaces both the saved model XML and the SQL text, so any hand edits made since the
		 * last build are overwritten.
		 */
		public void queryBuilt(QBModel model, String sql)
		{
			m_QBXML = model.toXML();
			m_SQL.setText(sql);
		}

		public void queryCancelled()
		{
		}
	}
}
