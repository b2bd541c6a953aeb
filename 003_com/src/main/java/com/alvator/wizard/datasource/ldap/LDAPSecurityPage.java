/*
 * Edits how the LDAP data source authenticates: the authentication type, user name, password and
 * protocol. Changing the type calls updateUI, which hides the three credential rows when "none" is
 * chosen. Values are loaded from the wizard's data source on first display and written back by
 * doFinish only if the page was ever shown. LDAPDefinitionPage also calls doFinish(LDAPDataSource)
 * to copy these settings onto its temporary source.
 */
package com.alvator.wizard.datasource.ldap;

import com.alvator.arch.ui.ViewablePasswordField;
import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.datasource.ldap.LDAPDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NComboBox;
import com.alvator.i18n.I18NName;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.util.CodeBlock;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class LDAPSecurityPage extends RelativeLayoutWizardPage {
    public static final String PAGE_NAME = "LDAPSecurity";

    public LDAPSecurityPage() {
        // Registers "LDAPDefinition" as the next page.
        super(PAGE_NAME, "LDAPDefinition");
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.LDAPSecurityPage");
        setIcon(DatasourceIcons.DATASOURCE_IMAGE);
    }

    @Override
    public void setWizard(IWizard container) {
        super.setWizard(container);

        addLabel(SwingFactory.newLabel("auth-type-label"));
        // IDS and KEYS are matched by position: both hold four entries in the same order, so they
        // must be changed together.
        I18NName[] authTypeModel = I18NComboBox.buildModel(IDS, I18N.ENSEMBLE, KEYS);
        m_AuthenticationType = new I18NComboBox(authTypeModel);
        m_AuthenticationType.setName("auth-type");
        // The listener refers to updateUI by its name as a string, so renaming that method would
        // break this link.
        m_AuthenticationType.addItemListener(new CodeBlock(this, "updateUI"));
        m_Component.add(m_AuthenticationType);

        m_UserLabel = addLabel(SwingFactory.newLabel("username-label"));
        m_UserName = SwingFactory.newTextField("username");
        m_Component.add(m_UserName);

        m_PasswordLabel = addLabel(SwingFactory.newLabel("password-label"));
        m_Password = new ViewablePasswordField();
        m_Password.setName("password");
        m_Component.add(m_Password);

        m_ProtocolLabel = addLabel(SwingFactory.newLabel("protocol-label"));
        m_Protocol = SwingFactory.newTextField("protocol");
        m_Component.add(m_Protocol);

        I18N.ENSEMBLE_MAP.injectComponents("DS.LDAPSecurityPage.", m_Component);

        stickTop("auth-type");
        // All input fields are placed 10 pixels right of the widest of the four labels.
        putRight("auth-type", "auth-type-label,username-label,password-label,protocol-label", 10);

        alignBelow("username", "auth-type", 10);
        alignBelow("password", "username");

        alignBelow("protocol", "password");

        stickRight("username");
        stickRight("password");
        stickRight("protocol");
    }

    private void updateComponentStatus(IDataSourceWizard dsw) {
        // Only the inputs are disabled in read-only mode; the labels stay as they are.
        boolean enabled = !dsw.isSecuredReadOnly();
        
        m_AuthenticationType.setEnabled(enabled);
        m_Password.setEnabled(enabled);
        m_Protocol.setEnabled(enabled);
        m_UserName.setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // initData runs before updateUI so the credential rows match the loaded authentication
        // type. The enabled state is set even when the page is hidden.
        if (visible) {
            initData();
            updateUI();
        }
        updateComponentStatus((IDataSourceWizard) m_Wizard);
    }

    private void initData() {
        // Values are copied from the data source only on the first display, so later visits keep
        // what the user edited.
        if (!m_Initialized) {
            IDataSourceWizard idsw = (IDataSourceWizard) m_Wizard;
            LDAPDataSource lds = (LDAPDataSource) idsw.getDataSource();

            m_AuthenticationType.setSelectedId(lds.getAuthenticationType());
            m_UserName.setText(lds.getPrinciple());
            m_Password.setText(lds.getCredentials());
            m_Protocol.setText(lds.getProtocol());

            m_Initialized = true;
        }
    }

    public void doFinish() {
        // A page that was never shown holds no loaded values, so it returns instead of overwriting
        // the source with empty fields.
        if (!m_Initialized) {
            return;
        }

        IDataSourceWizard idsw = (IDataSourceWizard) m_Wizard;
        LDAPDataSource lds = (LDAPDataSource) idsw.getDataSource();

        doFinish(lds);
    }

    protected void doFinish(LDAPDataSource lds) {
        lds.setAuthenticationType(m_AuthenticationType.getSelectedId());
        lds.setPrinciple(m_UserName.getText());
        lds.setCredentials(m_Password.getText());
        lds.setProtocol(m_Protocol.getText());
    }

    @Override
    public boolean canFlipToNextPage() {
        return isPageComplete() && super.canFlipToNextPage();
    }

    @Override
    public IWizardPage getNextPage() {
        // Always goes to the page set in the constructor, "LDAPDefinition".
        return m_Wizard.getPage(m_NextPage);
    }

    @Override
    public boolean isPageComplete() {
        // Always complete, so canFlipToNextPage depends only on the superclass.
        return true;
    }

    public void updateUI() {
        String authenticationType = m_AuthenticationType.getSelectedId();
        // Any id other than "none", including a null selection, shows the credential rows:
        // "simple" shows them and "none" hides them.
        boolean mode = !"none".equals(authenticationType);

        m_UserLabel.setVisible(mode);
        m_UserName.setVisible(mode);
        m_PasswordLabel.setVisible(mode);
        m_Password.setVisible(mode);
        m_ProtocolLabel.setVisible(mode);
        m_Protocol.setVisible(mode);
    }

    private boolean m_Initialized;
    private I18NComboBox m_AuthenticationType;
    private JLabel m_UserLabel;
    private JTextField m_UserName;
    private JLabel m_PasswordLabel;
    private ViewablePasswordField m_Password;
    private JLabel m_ProtocolLabel;
    private JTextField m_Protocol;

    /**
     * These ids are the values stored through setAuthenticationType.
     */
    private static final String[] IDS = {
        "none",
        "simple",
        "GSSAPI",
        "DIGEST-MD5"
    };

    private static final String[] KEYS = {
        "LDAPSecurity.NONE",
        "LDAPSecurity.SIMPLE",
        "LDAPSecurity.GSSAPI",
        "LDAPSecurity.DIGEST_MD5"
    };
}
