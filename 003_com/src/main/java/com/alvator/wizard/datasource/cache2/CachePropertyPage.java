package com.alvator.wizard.datasource.cache2;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSourceManager;
import com.alvator.data2.IDataSource;
import com.alvator.data2.Parameter;
import com.alvator.data2.ParameterUtil;
import com.alvator.data2.datasource.Argument;
import com.alvator.data2.datasource.cache2.CacheDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.wizard.ParameterUI;
import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;
import com.alvator.i18n.I18NUtil;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.TimeFieldPane;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.IDataSourceWizard;
import com.alvator.wizard.datasource.RefArgPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;

/**
 * Second page of the cache wizard. It sets the cache type, the expiry interval and the arguments
 * passed to the referenced datasource.
 */
public class CachePropertyPage extends RelativeLayoutWizardPage implements ActionListener
{
    // -----------------------------------------------------------------------
    // CREATION
    // -----------------------------------------------------------------------

    public CachePropertyPage()
    {
        // The next page is "Security".
        super(PAGE_NAME, "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.CachePropertyPage");
    }

    /**
     *  This page has no required fields, so it is always complete.
     */

    @Override
    public boolean isPageComplete()
    {
        return true;
    }

    /**
     *  Set up the wizard page fields when the wizard is first displayed.
     */

    @Override
    public void setWizard(IWizard wizard)
    {
        super.setWizard(wizard);

        // IDS and KEYS are parallel arrays. The id is what gets stored in the data source, and the
        // key supplies the display text, so the two must keep the same length and order.
        I18NName[] typeData = I18NComboBox.buildModel(IDS, I18N.ENSEMBLE, KEYS);

        //  Build the components.

        m_CacheType    = SwingFactory.newI18NComboBox("type", typeData);
        m_ExpiryInterval = new TimeFieldPane(8);
        // The layout constraints find this component by the name "expiry".
        m_ExpiryInterval.setName("expiry");
        m_Extract      = SwingFactory.newButton("extract");
        m_Extract.addActionListener(this);

        m_ArgPanel     = new RefArgPanel();

        //  Set the properties page onto the layout panel.

        m_Component.add(SwingFactory.newLabel("type-label"));
        m_Component.add(m_CacheType);
        m_Component.add(SwingFactory.newLabel("expiry-label"));
        m_Component.add(m_ExpiryInterval);
        m_Component.add(m_Extract);
        m_Component.add(m_ArgPanel);

        I18N.ENSEMBLE_MAP.injectComponents("DS.CachePropertyPage.", m_Component);

        //  Layout the page with the fields.

        stickTop("type");
        vCenter("type-label", "type");
        stickLeft("type-label");
        putRight("type", "type-label", 10);

        putRight("expiry-label", "type", 10);
        vCenter("expiry-label", "type");
        vCenter("expiry", "type");
        putRight("expiry", "expiry-label", 10);

        putBelow("extract", "expiry", 5);
        hCenter("extract");

        putBelow("args", "extract", 5);
        stickLeft("args");
        stickRight("args");
        stickBottom("args");
    }

    /**
     *  Display the controls. Initialize them using the values from the underlying
     *  data source if we haven't already done so. Update the status of all the
     *  components on the page according to the security settings.
     */

    @Override
    public void setVisible(boolean b)
    {
        super.setVisible(b);
        // The argument panel is told on every show and hide, before the one-time initialization.
        m_ArgPanel.setCurrent(b);

        IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;

        // Values are loaded only on the first showing, so edits made here survive page flips.
        if (b && !m_Initialized) {
            CacheDataSource ds = (CacheDataSource)wizard.getDataSource();

            m_CacheType.setSelectedId(ds.getCacheType());
            m_ExpiryInterval.setDuration(ds.getExpiryInterval());
            m_ArgPanel.setArguments(ds.getArguments());
            m_Initialized = true;
        }

        updateComponentStatus(wizard);
    }

    /**
     *  For every component on the page, set the enable status.  This is called whenever
     *  we flip onto the page to make sure that the states are always consistent with
     *  security configuration.
     */

    private void updateComponentStatus(IDataSourceWizard wizard)
    {
        boolean writable = !wizard.isSecuredReadOnly();

        m_CacheType.setEnabled(writable);
        m_ExpiryInterval.setEnabled(writable);
        m_Extract.setEnabled(writable);
        m_ArgPanel.setEnabled(writable);
    }

    /**
     *  An ActionEvent arises when the user clicks on the extract button. In this case,
     *  we wish to use the parameters in the DS string to fill out the argument table.
     */

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // This reads the live text from the first page, not the data source, so an unsaved name is
        // used.
        CachePage page1 = (CachePage)m_Wizard.getPage(CachePage.PAGE_NAME);
        String dsName = page1.getDSName();

        //  Extract parameters from the datasource name. If there are any, let the user
        //  assign values to those parameters before we get started.

        ArgumentMap map = new ArgumentMap();
        map.extractParameters(dsName);
        List<Parameter> ps = map.getParameters();

        // The user is prompted only when the name contains parameters. If the dialog is not
        // finished, the name is used unsubstituted.
        if (ParameterUtil.getParamCount(ps) > 0) {
            ParameterUI ui = new ParameterUI(ps, null);
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            f.showWizard(ui);

            // Make the substitutions in the datasource name.
            if (ui.isFinished()) {
                dsName = ui.substitute(dsName);
            }
        }

        //  Now actually extract the parameters from that substituted data source.

        DataSourceManager dsm = Elixir.get(DataSourceManager.class);
        try {
            IDataSource ds = dsm.getDataSource(dsm, dsName);
            // Rows are appended to the existing table without clearing it.
            for (Parameter p: ds.getParameters()) {
                m_ArgPanel.addArgument(new Argument(p.getName(), p.getDefaultValue()));
            }
        } catch (DataException ex) {
            String msg = I18NUtil.getString(I18N.ENSEMBLE, "DS.RefPropertyPage.CANT_READ", dsName, ex);
            Elixir.error(msg);
        }
    }

    // -----------------------------------------------------------------------
    // FINISHING
    // -----------------------------------------------------------------------

    /**
     *  Take the information on the page and add it to the data source.  This is called
     *  from the Cache creation page when the Finish button is pressed.  Nothing is
     *  written if the page was never initialized.
     */

    public void performFinish()
    {
        // A page that was never shown leaves the data source untouched.
        if (m_Initialized) {
            IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
            CacheDataSource ds = (CacheDataSource)wizard.getDataSource();

            ds.setCacheType(m_CacheType.getSelectedId());
            ds.setExpiryInterval(m_ExpiryInterval.getDuration());

            // Existing arguments are cleared before the table is copied in, so removed rows
            // disappear and kept rows are not doubled.
            ds.removeAllArguments();

            List<Argument> args = m_ArgPanel.getArguments();
            for (Argument arg: args) {
                ds.addArgument(arg.getName(), arg.getValue());
            }
        }
    }

    // -----------------------------------------------------------------------
    //  COMPONENTS
    // -----------------------------------------------------------------------

    public static final String PAGE_NAME = "CacheProperties";

    private I18NComboBox    m_CacheType;                           //  Type of cache.
    private TimeFieldPane  m_ExpiryInterval;                       //  Expiry interval.
    private JButton         m_Extract;                             //  Extract args button.
    private RefArgPanel     m_ArgPanel;                            //  Argument table

    private boolean         m_Initialized;

    /**
     * Memory is currently the only cache type offered.
     */
    private static final String[] IDS = {"Memory"};
    private static final String[] KEYS = {"CacheDataSource.Memory"};
}
