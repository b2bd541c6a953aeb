/*
 * First page of the LDAP data source wizard. It holds the name, description, host location, base
 * DN, scope, filter and a panel with port, timeout and batch size. It loads its fields from the
 * wizard's data source the first time it is shown, hides internal settings when the wizard
 * requires it, and requires a location. Its doFinish completes the whole wizard: it writes its own
 * fields, then calls doFinish on the LDAPSecurity and LDAPDefinition pages, then finishSecurity,
 * and finally marks the source dirty. The doFinish(LDAPDataSource) overload also fills the
 * temporary source that LDAPDefinitionPage uses to infer a schema.
 */
package com.alvator.wizard.datasource.ldap;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.datasource.ldap.LDAPDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LDAPPage extends DSFirstPage implements IFinishPage {
    public static final String PAGE_NAME = "LDAP";

    public LDAPPage() {
        // Registers "LDAPSecurity" as the next page.
        super(PAGE_NAME, "LDAPSecurity");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.LDAPPage");
    }

    @Override
    public void setWizard(IWizard container) {
        super.setWizard(container);

        m_Location = addLabelledField("location");

        m_DN = addLabelledField("dn");

        addLabel(SwingFactory.newLabel("scope-label"));
        // Scope ids come from LDAPDataSource.SCOPES and their labels from the three KEYS below
        // (Object, OneLevel, Subtree); the selected id is what gets stored with setScope.
        I18NName[] scopeModel = I18NComboBox.buildModel(LDAPDataSource.SCOPES, I18N.ENSEMBLE, KEYS);
        m_Scope = new I18NComboBox(scopeModel);
        m_Scope.setName("scope");
        m_Component.add(m_Scope);

        m_Filter = addLabelledField("filter");

        // Edits to the name, location and DN fields notify the wizard through FieldWatcher. The
        // filter and the number fields have no watcher.
        m_Name.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
        m_Location.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
        m_DN.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));

        SwingFactory.newTitledPanel(new BorderLayout(), new JLabel(I18N.ENSEMBLE.getString("DS.LDAPPage.DEFAULT_SETTING")));

        ArchLayout l = new ArchLayout();
        m_SettingPanel = new JPanel(l);
        String defaultSetting = I18N.ENSEMBLE.getString("DS.LDAPPage.DEFAULT_SETTING");
        m_SettingPanel.setBorder(BorderFactory.createTitledBorder(defaultSetting));
        m_SettingPanel.setLayout(l);
        m_SettingPanel.add(SwingFactory.newLabel("port-label"));
        m_SettingPanel.add(m_Port);
        m_SettingPanel.add(SwingFactory.newLabel("timeout-label"));
        m_SettingPanel.add(m_TimeOut);
        m_SettingPanel.add(SwingFactory.newLabel("batchsize-label"));
        m_SettingPanel.add(m_BatchSize);
        // Port sits at the top, 10 pixels right of the wider of its two labels. Timeout lines up
        // below port, and batch size is placed 10 pixels right of the port field.
        l.stickTop("port");
        l.putRight("port", "port-label,timeout-label", 10);
        l.stickLeft("port-label");
        l.vCenter("port-label", "port");
        l.alignBelow("timeout", "port");
        l.stickLeft("timeout-label");
        l.vCenter("timeout-label", "timeout");
        l.putRight("batchsize-label", "port", 10);
        l.stickTop("batchsize");
        l.putRight("batchsize", "batchsize-label", 10);
        l.vCenter("batchsize-label", "batchsize");
        m_Component.add("ldapsetting", m_SettingPanel);
        // The documents are installed before the default texts because setDocument replaces
        // whatever text the field already held.
        m_Port.setDocument(new NumberDoc(NumberDoc.INTEGER));
        m_TimeOut.setDocument(new NumberDoc(NumberDoc.INTEGER));
        m_BatchSize.setDocument(new NumberDoc(NumberDoc.INTEGER));
        m_Port.setText("389");
        m_TimeOut.setText("0");
        m_BatchSize.setText("0");

        I18N.ENSEMBLE_MAP.injectComponents("DS.LDAPPage.", m_Component);

        positionComponents();
    }

    private void positionComponents() {
        // The name field is placed 10 pixels right of the widest of all six labels. The fields
        // below it line up under it, so every label shares one column.
        putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label,location-label,dn-label,scope-label,filter-label", 10);
        alignBelow("location", "DSFirstPage.desc", 5);
        alignBelow("dn", "location");
        alignBelow("scope", "dn");
        stickRight("scope");
        alignBelow("filter", "scope");

        // The settings panel is docked to the bottom and stretched across the full width.
        stickBottom("ldapsetting");
        stickLeft("ldapsetting");
        stickRight("ldapsetting");
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        IDataSourceWizard idsw = (IDataSourceWizard) m_Wizard;

        // Fields are loaded only on the first time the page becomes visible. Later visits keep
        // what the user typed.
        if (visible && !m_Initialized) {
            LDAPDataSource lds = (LDAPDataSource) idsw.getDataSource();

            m_Name.setText(lds.getName());
            m_Description.setText(lds.getDescription());
            m_Location.setText(lds.getLocation());
            m_DN.setText(lds.getBaseDN());
            m_Scope.setSelectedId(lds.getScope());
            m_Filter.setText(lds.getFilter());
            int port = lds.getPort();
            // A stored port of 0 is shown as 389, while a stored 636 is shown unchanged.
            m_Port.setText(Integer.toString(port == 0 ? 389 : port));
            m_TimeOut.setText(Integer.toString(lds.getTimeOut()));
            m_BatchSize.setText(Integer.toString(lds.getBatchSize()));
            m_LDAPTrace.setSelected(lds.getLDAPTrace());

            m_Initialized = true;
        }
        updateComponentStatus(idsw);
    }

    /**
     * Read-only mode disables every input. Hiding internals hides the listed fields and then every
     * other component except the name and description ones.
     */
    private void updateComponentStatus(IDataSourceWizard dsw) {
        boolean writable = !dsw.isSecuredReadOnly();
        boolean showInternals = !dsw.isSecuredHideInternals();

        m_Name.setEnabled(writable);
        m_Description.setEnabled(writable);
        m_Location.setEnabled(writable);
        m_DN.setEnabled(writable);
        m_Scope.setEnabled(writable);
        m_Filter.setEnabled(writable);
        m_Port.setEnabled(writable);
        m_TimeOut.setEnabled(writable);
        m_BatchSize.setEnabled(writable);
        m_LDAPTrace.setEnabled(writable);

        m_Location.setVisible(showInternals);
        m_DN.setVisible(showInternals);
        m_Scope.setVisible(showInternals);
        m_Filter.setVisible(showInternals);
        m_SettingPanel.setVisible(showInternals);

        Component[] components = m_Component.getComponents();
        for (Component component : components) {
            String name = component.getName();
            // Matching is by name prefix, so "DSFirstPage.desc-label" stays visible while
            // "location-label" or any unnamed component is hidden.
            if (name == null || (!name.startsWith("DSFirstPage.name") && !name.startsWith("DSFirstPage.desc"))) {
                component.setVisible(showInternals);
            }
        }
    }

    @Override
    public void doFinish() {
        IDataSourceWizard idsw = (IDataSourceWizard) m_Wizard;
        LDAPDataSource lds = (LDAPDataSource) idsw.getDataSource();

        // The order is this page, the security page, the definition page, finishSecurity, then the
        // dirty flag. The other two pages skip writing if they were never shown, so their values
        // in the source stay as they were.
        doFinish(lds);

        IWizardPage page = m_Wizard.getPage(LDAPSecurityPage.PAGE_NAME);
        ((LDAPSecurityPage) page).doFinish();

        page = m_Wizard.getPage(LDAPDefinitionPage.PAGE_NAME);
        ((LDAPDefinitionPage) page).doFinish();

        idsw.finishSecurity();

        lds.setDirty(true);
    }

    protected void doFinish(LDAPDataSource lds) {
        lds.setName(m_Name.getText());
        lds.setDescription(m_Description.getText());
        lds.setLocation(m_Location.getText());
        lds.setBaseDN(m_DN.getText());
        lds.setScope(m_Scope.getSelectedId());
        lds.setFilter(m_Filter.getText());
        // An emptied port field is stored as the default 389, an emptied timeout or batch size as 0.
        lds.setPort(parseNumber(m_Port.getText(), 389));
        lds.setTimeOut(parseNumber(m_TimeOut.getText(), 0));
        lds.setBatchSize(parseNumber(m_BatchSize.getText(), 0));
        lds.setLDAPTrace(m_LDAPTrace.isSelected());
    }

    private static int parseNumber(String text, int empty) {
        // Empty text gives the default. Any other text goes to Integer.parseInt, which throws
        // NumberFormatException for a value it cannot read as an int, such as "99999999999".
        return StringUtil.isEmpty(text) ? empty : Integer.parseInt(text);
    }

    @Override
    public boolean canFlipToNextPage() {
        // Runs the validation again, which also sets the error text and refreshes the wizard
        // message.
        return isPageComplete() && super.canFlipToNextPage();
    }

    @Override
    public IWizardPage getNextPage() {
        IDataSourceWizard iw = (IDataSourceWizard) m_Wizard;

        boolean hideInternals = iw.isSecuredHideInternals();
        // With internals hidden, the LDAPSecurity and LDAPDefinition pages are skipped and the
        // wizard goes straight to "Security".
        return hideInternals ? m_Wizard.getPage("Security") : super.getNextPage();
    }

    @Override
    public boolean isPageComplete() {
        // The location is checked only if the superclass checks pass. The message is refreshed
        // whatever the result.
        boolean complete = super.isPageComplete();

        if (complete) {
            String text = m_Location.getText();
            if (StringUtil.isEmpty(text)) {
                setError(I18N.ENSEMBLE.getString("DS.LDAPPage.HOST_REQUIRED"));
                complete = false;
            }
        }
        m_Wizard.getContainer().updateMessage();

        return complete;
    }

    private boolean m_Initialized;

    private JTextField m_Location;
    private JTextField m_DN;
    private I18NComboBox m_Scope;
    private JTextField m_Filter;
    private JCheckBox m_LDAPTrace = new JCheckBox();
    private JPanel m_SettingPanel;
    private JTextField m_Port = SwingFactory.newTextField("port", 10);
    private JTextField m_TimeOut = SwingFactory.newTextField("timeout", 10);
    private JTextField m_BatchSize = SwingFactory.newTextField("batchsize", 10);

    private static final String[] KEYS = {
        "LDAP.Scope.Object",
        "LDAP.Scope.OneLevel",
        "LDAP.Scope.Subtree"
    };
}
