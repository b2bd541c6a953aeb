/*
 * Defines the first page of the XML data source wizard, where the user gives a name, description,
 * a URL or inline XML, a read mode and date, time and timestamp formats. setWizard builds and lays
 * out the controls; the first time the page is shown they are filled from the wizard's
 * XMLDataSource. On finish the values are written back and XMLSchemaPage.doFinish is called, so
 * both pages commit together. The page needs a URL or XML text before it is complete, and secured
 * wizards can disable the page or hide everything but name and description.
 */
package com.alvator.wizard.datasource.xml;

import com.alvator.data2.datasource.xml.XMLDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;
import com.alvator.ui.FileLoadDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.SwingUtil;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.util.FileUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * The first wizard page shown for XML data sources.
 */
public class XMLPage
  extends DSFirstPage
  implements IFinishPage
{
  /**
   * Kept so the scroll pane around the XML area, not just the area, can be hidden.
   */
  private JScrollPane m_ScrollPane;
  /**
   * Set once the fields have been filled from the data source, so later shows keep the user's
   * edits.
   */
  private boolean m_Initialized;
  private JLabel m_URLLabel;
  private JTextField m_URL;
  private JLabel m_XMLLabel;
  private JTextArea m_XML;
  private JButton m_Browse;
  private JLabel m_ReadModeLabel;
  private I18NComboBox m_ReadMode;
  private JLabel m_DateFormatLabel;
  private JTextField m_DateFormat;
  private JLabel m_TimeFormatLabel;
  private JTextField m_TimeFormat;
  private JLabel m_TimestampFormatLabel;
  private JTextField m_TimestampFormat;

  /**
	 * Construct an XML page with the PAGE_NAME.
   */
  public XMLPage()
  {
    super(PAGE_NAME, "XMLSchema");
    // Lets the resource map apply the "DS.XMLPage" entries to this page object.
    I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.XMLPage");
  }

  /**
   * Must run after super.setWizard, because the field watchers and the components below rely on
   * m_Wizard and m_Component set there.
   */
  public void setWizard(IWizard wizard)
  {
    super.setWizard(wizard);

    m_URLLabel = addLabel(SwingFactory.newLabel("url-label"));
    m_URL = SwingFactory.newTextField("url");
    // Edits to the URL or XML text are reported to the wizard through a FieldWatcher.
    m_URL.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
    m_Component.add(m_URL);

    m_XMLLabel = addLabel(SwingFactory.newLabel("xml-label"));
    m_XML = new JTextArea(3, 30);
    m_XML.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
    m_Component.add(m_ScrollPane = SwingFactory.newScrollPane("xml", m_XML));

    m_Browse = SwingFactory.newDotsButton("browse", new CodeBlock(this, "browse"));
    m_Component.add(m_Browse);

    m_ReadModeLabel = addLabel(SwingFactory.newLabel("mode-label"));
    // Combo entries follow MODE_IDS order, so selected index 1, 2 and 3 mean HugeXML, HTML and
    // EDIFACT, as isHuge, isHTML, isEDIFACT and doFinish assume.
    I18NName[] model = I18NComboBox.buildModel(MODE_IDS, I18N.ENSEMBLE, MODE_KEYS);
    m_ReadMode = new I18NComboBox(model);
    m_ReadMode.setName("mode");
    m_Component.add(m_ReadMode);

    // These labels are not passed to addLabel; addFieldForLabel creates each text field for its
    // label.
    m_DateFormatLabel = SwingFactory.newLabel("date-label");
    m_TimeFormatLabel = SwingFactory.newLabel("time-label");
    m_TimestampFormatLabel = SwingFactory.newLabel("timestamp-label");
    m_DateFormat = addFieldForLabel(m_DateFormatLabel);
    m_TimeFormat = addFieldForLabel(m_TimeFormatLabel);
    m_TimestampFormat = addFieldForLabel(m_TimestampFormatLabel);

    // Text is applied from the "DS.XMLPage." resources; positionComponents then refers to the
    // components by name.
    I18N.ENSEMBLE_MAP.injectComponents("DS.XMLPage.", m_Component);
    positionComponents();
  }

  private void positionComponents()
  {
    // All field labels are placed with a gap of 10 to the left of the inherited name field, so
    // their field columns line up.
    putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label,url-label,xml-label," +
      "mode-label,date-label,time-label,timestamp-label", 10);
    alignBelow("url", "DSFirstPage.desc");

    // The browse button sits to the right of the URL field, is pinned to the right edge, centred
    // vertically on it and given its height.
    putLeft("url", "browse");
    stickRight("browse");
    m_Layout.vCenter("browse", "url");
    setHeight("browse", "url");

    alignBelow("xml", "url");
    stickRight("xml");

    alignBelow("mode", "xml");
    // The formats block is separated from the read mode by an extra gap of 10.
    alignBelow("date", "mode", 10);
    alignBelow("time", "date");
    alignBelow("timestamp", "time");
  }

  public boolean canFlipToNextPage()
  {
    // This page's own check runs first, so its error message is set even if the inherited check
    // would also block moving on.
    return isPageComplete() && super.canFlipToNextPage();
  }

  public boolean isPageComplete()
  {
    boolean ok = super.isPageComplete();
    if (ok)
    {
      String filename = m_URL.getText();
      String xml = m_XML.getText();
      // A URL or inline XML text is enough; the page fails only when both are empty.
      if (filename.length() == 0 && xml.length() == 0)
      {
        setError(I18N.ENSEMBLE.getString("DS.XMLPage.URL_OR_XML_REQUIRED"));
        ok = false;
      }
    }

    // The message area is refreshed on every check, including when the check passes.
    m_Wizard.getContainer().updateMessage();
    return ok;
  }

  public IWizardPage getNextPage()
  {
    boolean hideInternals = (((IDataSourceWizard)m_Wizard).isSecuredHideInternals());
    // When internals are hidden the schema page is skipped and the wizard goes straight to the
    // Security page.
    if (hideInternals)
      return m_Wizard.getPage("Security");
    else
      return super.getNextPage();
  }

  public void setVisible(boolean b)
  {
    super.setVisible(b);
    if (b)
    {
      // Fields are filled only on the first show; the date, time and timestamp formats come from
      // the data source's schema.
      if (m_Initialized == false)
      {
        IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
        XMLDataSource ds = (XMLDataSource)wizard.getDataSource();
        m_Name.setText(ds.getName());
        m_Description.setText(ds.getDescription());
        m_URL.setText(ds.getURL());
        m_XML.setText(ds.getXML());
        m_ReadMode.setSelectedId(ds.getReadMode());
        m_DateFormat.setText(ds.getSchema().getDateFormat());
        m_TimeFormat.setText(ds.getSchema().getTimeFormat());
        m_TimestampFormat.setText(ds.getSchema().getTimestampFormat());
        m_Initialized = true;
      }
    }

    // Enabled and visible states are rechecked on every show, since the security flags are read
    // each time.
    if (b)
      checkEnabled();
  }

  public void doFinish()
  {
    IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
    XMLDataSource ds = (XMLDataSource)wizard.getDataSource();
    ds.setName(m_Name.getText());
    ds.setDescription(m_Description.getText());
    ds.setURL(m_URL.getText());
    ds.setXML(m_XML.getText());
    // The read mode index sets three flags: index 0 (XML) clears all of them, and index 2 sets
    // only HTML.
    int idx = m_ReadMode.getSelectedIndex();
    ds.setHuge(idx == 1);
    ds.setHTML(idx == 2);
    ds.setEDIFACT(idx == 3);
    // The formats go to the wizard and not the data source; XMLSchemaPage.doFinish reads them back
    // when it builds the schema.
    wizard.setSchemaDateFormat(m_DateFormat.getText());
    wizard.setSchemaTimeFormat(m_TimeFormat.getText());
    wizard.setSchemaTimestampFormat(m_TimestampFormat.getText());

    // Finish XMLSchemaPage too
    XMLSchemaPage page = (XMLSchemaPage)m_Wizard.getPage("XMLSchema");
    // Committing the schema page here means its root XPath, schema and columns are saved even if
    // the user never opened it.
    page.doFinish();
  }

  public void browse()
  {
    FileLoadDialog dlg = new FileLoadDialog();
    if (dlg.showOpenDialog(m_Component) == JFileChooser.APPROVE_OPTION)
    {
      File f = dlg.getSelectedFile();
      // The chosen file is stored in the URL field as a URL, not a plain path.
      m_URL.setText(FileUtil.asURL(f));
    }
  }

  /**
	 * Answer the url.
	 * @return String the url.
   */
  public String getURL()
  { return m_URL.getText(); }

  /**
	 * Answer the xml data.
	 * @return String the xml data.
   */
  public String getXML()
  { return m_XML.getText(); }

	/**
	 * Answer whether the data is formatted as HTML.
	 * @return boolean whether the data is formatted as HTML.
	 */
  public boolean isHTML()
  { return (m_ReadMode.getSelectedIndex() == 2); }

	/**
	 * Answer whether we will use a large XML model.
	 * @return boolean whether we will use a large XML model.
	 */
  public boolean isHuge()
  { return (m_ReadMode.getSelectedIndex() == 1); }

	/**
	 * Answer whether the data is structured as EDIFACT.
	 * @return boolean whether the data is structured as EDIFACT.
	 */
  public boolean isEDIFACT()
  { return (m_ReadMode.getSelectedIndex() == 3); }

	/**
	 * Answer the user's read mode selection id.
	 * @return String the id of the user's read mode selection.
   */
  public String getReadMode()
  { return m_ReadMode.getSelectedId(); }

  /**
   * Read-only mode disables every control; browse is also disabled when DSUtil reports a remote
   * session. Hiding internals hides all fields but name and description.
   */
  private void checkEnabled()
  {
    boolean writable = !((IDataSourceWizard)m_Wizard).isSecuredReadOnly();
    boolean show = !((IDataSourceWizard)m_Wizard).isSecuredHideInternals();

    SwingUtil.setEnabled(m_Component, writable);
    m_Browse.setEnabled(writable && !DSUtil.isRemote());

    m_URLLabel.setVisible(show);
    m_URL.setVisible(show);
    m_XMLLabel.setVisible(show);
    m_ScrollPane.setVisible(show);
    m_Browse.setVisible(show);
    m_ReadModeLabel.setVisible(show);
    m_ReadMode.setVisible(show);
    m_DateFormatLabel.setVisible(show);
    m_DateFormat.setVisible(show);
    m_TimeFormatLabel.setVisible(show);
    m_TimeFormat.setVisible(show);
    m_TimestampFormatLabel.setVisible(show);
    m_TimestampFormat.setVisible(show);
  }

  public static final String PAGE_NAME = "XML";
  /**
   * Order must match MODE_KEYS and the index checks in doFinish and the isXxx methods.
   */
  private static final String[] MODE_IDS = {"XML", "HugeXML", "HTML", "EDIFACT"};
  private static final String[] MODE_KEYS = {"XMLMode.XML", "XMLMode.HugeXML", "XMLMode.HTML", "XMLMode.EDIFACT"};

}
