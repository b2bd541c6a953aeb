/*
 * Edits the MDX query of the wizard's OLAP data source and offers a timing run. The text area is
 * built in setWizard and filled from the data source on the first show, and a FieldWatcher on the
 * wizard observes its edits. canFlipToNextPage requires non-blank text and posts an error
 * otherwise. doFinish writes the text back only if the page was shown.
 */
package com.alvator.wizard.datasource.olap4j;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.olap4j.OLAPDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.ds.StatisticsListener;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

/**
 * The MDX query of an OLAP data source, with a button that times it. The schema page follows.
 */
public class OLAPMDXPage extends RelativeLayoutWizardPage
{
	public static final String PAGE_NAME = "OLAPMDX";

	public OLAPMDXPage()
	{
		super(PAGE_NAME, OLAPSchemaPage.PAGE_NAME);
		I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.OLAPMDXPage");
		setIcon(DatasourceIcons.DATASOURCE_IMAGE);
	}

	public void setWizard(IWizard wizard)
	{
		super.setWizard(wizard);

		m_MDX = SwingFactory.newTextArea("mdx-text");
		m_MDX.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
		m_Component.add(SwingFactory.newScrollPane("mdx", m_MDX));
		// CodeBlock looks up time() by name when the button is pressed, so renaming that method
		// means changing this string too.
		m_Time = SwingFactory.newButton("time", new CodeBlock(this, "time"));
		m_Component.add(m_Time);

		I18N.ENSEMBLE_MAP.injectComponents("DS.OLAPMDXPage.", m_Component);

		stickTop("mdx");
		stickLeft("mdx");
		stickRight("mdx");
		putAbove("mdx", "time", 5);
		stickRight("time");
		stickBottom("time");
	}

	public void setVisible(boolean b)
	{
		super.setVisible(b);
		IDataSourceWizard wizard = (IDataSourceWizard) m_Wizard;
		if (b && ! m_Initialized)
		{
			m_MDX.setText(((OLAPDataSource) wizard.getDataSource()).getMDX());
			m_Initialized = true;
		}
		// The enabled state is refreshed on every show, not only the first, so a change to the
		// read-only setting takes effect on the next show.
		m_MDX.setEnabled(! wizard.isSecuredReadOnly());
	}

	public boolean canFlipToNextPage()
	{
		// Clears any earlier error first so a corrected query stops showing it; updateMessage then
		// displays the current state.
		setError(null);
		boolean ok = StringUtil.notEmpty(getMDX().trim());
		if (! ok)
			setError(I18N.ENSEMBLE.getString("DS.OLAPMDXPage.MDX_REQUIRED"));
		m_Wizard.getContainer().updateMessage();
		return ok && super.canFlipToNextPage();
	}

	public boolean isPageComplete()
	{
		// Always false; the MDX check is made in canFlipToNextPage instead.
		return false;
	}

	String getMDX()
	{
		return m_MDX.getText();
	}

	/**
	 * Writes the query, if this page was shown.
	 */
	public void doFinish()
	{
		if (m_Initialized)
			((OLAPDataSource) ((IDataSourceWizard) m_Wizard).getDataSource()).setMDX(getMDX());
	}

	/**
	 * Runs the query on a copy of the typed connection and reports how long it took.
	 */
	public void time()
	{
		OLAPDataSource ds = OLAPSchemaPage.typedSource(m_Wizard);
		Map<String, String> values = OLAPSchemaPage.askParameters(ds);
		// A null map ends the timing run before anything is executed.
		if (values == null)
			return;
		ElixirFrame f = Elixir.get(ElixirFrame.class);
		try
		{
			f.setWaitCursor();
			StatisticsListener.Statistics stats = Elixir.get(IDataAccess.class).timeSQL(ds, values);
			// The cursor is restored before the dialog opens, and again in finally for the error
			// path.
			f.setArrowCursor();
			JOptionPane.showMessageDialog(m_Component,
				ds.getName() + " read " + stats.count + " records in " + stats.getDurationMillis() + "ms");
		}
		catch (Throwable ex)
		{
			Elixir.error(I18N.ENSEMBLE.getString("DS.OLAPMDXPage.TIME_ERROR"), ex);
		}
		finally
		{
			f.setArrowCursor();
		}
	}

	private JTextArea m_MDX;
	private JButton m_Time;
	private boolean m_Initialized;
}
