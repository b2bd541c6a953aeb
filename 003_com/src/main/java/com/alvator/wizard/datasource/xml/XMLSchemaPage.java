/*
 * Defines the wizard page that sets the root XPath and the columns of an XML data source. A
 * builder button opens RecordDesignerDialog on the XML text or URL from XMLPage, asking for
 * parameter values first if needed; OK copies the designer's schema back into this page.
 * XMLPage.doFinish calls doFinish here, which writes the root XPath, a DataSchema and one
 * XPath-and-merge column per schema column into the wizard's XMLDataSource. The XMLDataSchema
 * loaded by initData is kept in a field and shared with the dialog.
 */
package com.alvator.wizard.datasource.xml;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.ManagedDialog;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.xml.Merge;
import com.alvator.data2.datasource.xml.XMLDataSchema;
import com.alvator.data2.datasource.xml.XMLDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import org.xml.sax.InputSource;

/**
 * The XML schema page, which can be used to take the URL/XML from the XMLPage and build
 * a user-defined schema.
 */
public class XMLSchemaPage
  extends RelativeLayoutWizardPage
{
  /**
   * Set once the data source's XMLDataSchema has been loaded, so later shows or finishes keep the
   * user's edits.
   */
  private boolean m_Initialized;
  private JButton m_XPathBuilder;
  private JTextField m_RootXPath;

  private XMLSchemaPanel m_SchemaPanel;

  /**
	 * Construct an XMLSchemaPage.
   */
  public XMLSchemaPage()
  {
    // The page is named "XMLSchema", the name XMLPage and getPage use to find it.
    super("XMLSchema", "Security");
    I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.XMLSchemaPage");
    setIcon(DatasourceIcons.DATASOURCE_IMAGE);
  }

  /**
   * Builds the builder button and root XPath field, then the schema panel, which fills the rest of
   * the page.
   */
  public void setWizard(IWizard wizard)
  {
    super.setWizard(wizard);

    // Setup XPath builder and root XPath composite items
    m_XPathBuilder = SwingFactory.newButton("builder");
    m_Component.add(m_XPathBuilder);
    m_XPathBuilder.addActionListener(new CodeBlock(this, "showBuilder"));
    m_RootXPath = addLabelledField("root");

    stickTop("builder");
    hCenter("builder");
    putBelow("root", "builder", 10);
    putRight("root", "root-label",10);

    // Setup schema panel composite item
    m_SchemaPanel = new XMLSchemaPanel();
    m_Component.add(m_SchemaPanel);
    // Resources are applied before the "schema" layout calls below.
    I18N.ENSEMBLE_MAP.injectComponents("DS.XMLSchemaPage.", m_Component);

    // Setup schema panel position
    putBelow("schema", "root", 10);
    stickLeft("schema");
    stickRight("schema");
    stickBottom("schema");
  }

  public void setVisible(boolean b)
  {
    super.setVisible(b);
    if (b)
      initData();
  }

  /**
	 * Invoked from XMLPage.doFinish.
   * Copy the field selection to the XMLDataSource.
   */
  public void doFinish()
  {
    // Loads the schema first in case the page was never shown, so the panel holds the data
    // source's schema before it is read back.
    initData();

    // Commit any pending edit
    m_SchemaPanel.disposeEditor();

    IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
    // The formats stored by XMLPage.doFinish are used to build the schema, so XMLPage must store
    // them before calling this method.
    XMLDataSource ds = (XMLDataSource)wizard.getDataSource();

    // Transfer XMLSchema root XPath
    ds.setRootXPath(m_RootXPath.getText());

    // Set schema
    DataSchema schema = m_SchemaPanel.getSchema(wizard.getSchemaDateFormat(),
      wizard.getSchemaTimeFormat(), wizard.getSchemaTimestampFormat());
    ds.setSchema(schema);

    // Set columns
    int count = schema.getColumnCount();
    // Column i of the data source takes the XPath and merge from row i of the schema panel, one
    // for each schema column.
    for (int i = 0; i < count; i++)
    {
      String xpath = m_SchemaPanel.getXPath(i);
      Merge merge = m_SchemaPanel.getMerge(i);
      XMLDataSource.Column col = new XMLDataSource.Column(xpath, merge);
      ds.setColumn(i, col);
    }
  }

  private void initData()
  {
    // Loaded once only; the enabled state is rechecked on every call.
    if (m_Initialized == false)
    {
      IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
      XMLDataSource ds = (XMLDataSource)wizard.getDataSource();
      setXMLSchema(ds.getXMLSchema());

      m_Initialized = true;
    }

    checkEnabled();
  }

  public boolean isPageComplete()
  {
    // The page never blocks finishing or moving on.
    return true;
  }

  /**
   * Inline XML is used when it is not empty, otherwise the URL; parameters found in either are
   * filled in through ParameterUI before the designer opens.
   */
  public void showBuilder()
  {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    XMLPage page = (XMLPage)m_Wizard.getPage("XML");

    InputSource is = null;
    try
    {
      // Get xml data
      String xml = page.getXML();
      if (StringUtil.notEmpty(xml))
      {
        // Get parameters
        ArgumentMap map = new ArgumentMap();
        map.extractParameters(xml);
        if (ParameterUtil.getParamCount(map.getParameters()) > 0)
        {
          ParameterUI ui = new ParameterUI(map.getParameters(), null);
          f.showWizard(ui);
          // Leaving the parameter wizard without finishing cancels the builder.
          if (!ui.isFinished())
            return;

          xml = ui.substitute(xml);
        }

        is = new InputSource(new StringReader(xml));
      }
      else
      {
        // Get parameters from URL
        String url = page.getURL();
        ArgumentMap map = new ArgumentMap();
        map.extractParameters(url);
        if (ParameterUtil.getParamCount(map.getParameters()) > 0)
        {
          ParameterUI ui = new ParameterUI(map.getParameters(), null);
          f.showWizard(ui);
          if (!ui.isFinished())
            return;

          url = ui.substitute(url);
        }

        is = RecordDesigner.load(url);
      }

      new RecordDesignerDialog(f, is, page.getReadMode());
    }
    catch (IOException ex)
    {
      // Read errors are reported with the exception text added to the message, and no dialog is
      // opened.
      Elixir.error(I18N.ENSEMBLE.getString("DS.XMLSchemaPage.CANT_READ_XML") + ex, ex);
    }
  }

  /**
   * Replaces the shared schema and shows its root XPath and columns; the designer dialog's OK path
   * uses this too.
   */
  protected void setXMLSchema(XMLDataSchema xmlSchema)
  {
    m_XMLSchema = xmlSchema;
    m_RootXPath.setText(m_XMLSchema.getRootXPath());
    m_SchemaPanel.setXMLSchema(xmlSchema);
  }

  private void checkEnabled()
  {
    boolean writable = !((IDataSourceWizard)m_Wizard).isSecuredReadOnly();
    SwingUtil.setEnabled(m_Component, writable);
  }

  /**
   * Shared with RecordDesignerDialog, which reads it and can replace it through setXMLSchema.
   */
  XMLDataSchema m_XMLSchema;

  /**
   * Modal dialog that hosts the RecordDesigner; it is built, filled and shown from its
   * constructor.
   */
  public class RecordDesignerDialog extends ManagedDialog
  {
    public RecordDesignerDialog(ElixirFrame f, InputSource is, String readMode)
    {
      super("XPathBuilder", f.getFrame(), I18N.ENSEMBLE.getString("RecordDesigner.TITLE"), true);
      setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      setSize(600, 400);
      setLocationRelativeTo(f.getFrame());

      // Pass the current root XPath to the designer
      m_XMLSchema.setRootXPath(m_RootXPath.getText());

      // The designer works on the shared schema, after the root XPath typed on the page has been
      // copied into it.
      m_RecordDesigner = new RecordDesigner(m_XMLSchema, is, readMode);
      getContentPane().add(m_RecordDesigner, BorderLayout.CENTER);

      JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
      JButton ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
      south.add(ok);
      JButton cancel = SwingFactory.newCancelButton(new CodeBlock(this, "cancel"));
      south.add(cancel);
      getContentPane().add(south, BorderLayout.SOUTH);
      I18N.ENSEMBLE_MAP.injectComponents("RecordDesigner.", this);
      f.showModal(this);
    }

    /**
     * The pending edit is committed before the schema is read, so the last typed value is not
     * lost; the result replaces the page's schema.
     */
    public void ok()
    {
      // Commit any pending edit before reading the schema
      m_RecordDesigner.disposeEditor();
      setXMLSchema(m_RecordDesigner.getXMLDataSchema());
      m_RecordDesigner.saveSplitters();
      dispose();
    }

    /**
     * The splitter positions are saved but the page's schema is left as it was.
     */
    public void cancel()
    {
      m_RecordDesigner.saveSplitters();
      super.cancel();
    }

    private RecordDesigner m_RecordDesigner;

  }

}
