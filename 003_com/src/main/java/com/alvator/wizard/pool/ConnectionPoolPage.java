/*
 * Wizard page for the pool's numeric settings: expiry, minimum and maximum pool size, statement
 * limit, connection age, and the acquire increment, retry count and retry delay. setWizard builds
 * one integer-only field per setting, attaches a FieldWatcher to each and fills them from the
 * wizard's pool. isPageComplete checks that every field parses, and doFinish parses them again
 * into the pool. All fields are tracked in m_Fields, so listeners and the enabled state are
 * applied in one loop.
 */
package com.alvator.wizard.pool;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardContainer;
import com.alvator.wizard.datasource.ldap.NumberDoc;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

public class ConnectionPoolPage extends RelativeLayoutWizardPage {
    public static final String PAGE_NAME = "ConnectionPoolPage";

    public ConnectionPoolPage() {
        super(PAGE_NAME, "Security");
        I18N.ENSEMBLE_MAP.injectObject(null, this, PAGE_NAME);
    }
    
    public void setWizard(IWizard wiz) {
        super.setWizard(wiz);
        buildFields();

        I18N.ENSEMBLE_MAP.injectComponents("ConnectionPoolPage.", m_Component);

        // Lays out components by the names passed to addLabelledField: expiry at the top with all
        // eight labels in one column beside it, and each further field aligned under the previous
        // one.
        stickTop("expiry");
        putRight("expiry",
                "expiry-label,minpool-label,maxpool-label," +
                "maxstatement-label,maxconnage-label," +
                "acquireincrement-label," +
                "acquireretryattempts-label,acquireretrydelay-label",
                10);

        alignBelow("minpool", "expiry");
        alignBelow("maxpool", "minpool");
        alignBelow("maxstatement", "maxpool");
        alignBelow("maxconnage", "maxstatement");
        alignBelow("acquireincrement", "maxconnage");
        alignBelow("acquireretryattempts", "acquireincrement");
        alignBelow("acquireretrydelay", "acquireretryattempts");

        // Listeners are attached here, after addLabelledField has swapped in the NumberDoc, so
        // they listen to the document each field actually uses; one FieldWatcher is shared by all
        // eight fields.
        FieldWatcher fw = new FieldWatcher(m_Wizard);
        for (JTextField field : m_Fields) {
            field.getDocument().addDocumentListener(fw);
        }
        
        ConnectionPoolWizard w = (ConnectionPoolWizard)m_Wizard;
        ConnectionPool pool = w.getPool();
        
        // The values are set after the listeners are attached, so these setText calls raise
        // document events on them.
        m_Expiry.setText(String.valueOf(pool.getExpiry()));
        m_MinPool.setText(String.valueOf(pool.getMinPoolSize()));
        m_MaxPool.setText(String.valueOf(pool.getMaxPoolSize()));
        m_MaxStatement.setText(String.valueOf(pool.getMaxStatements()));
        m_MaxConnectionAge.setText(String.valueOf(pool.getMaxConnectionAge()));
        m_AcquireIncrement.setText(String.valueOf(pool.getAcquireIncrement()));
        m_AcquireRetryAttempts.setText(String.valueOf(pool.getAcquireRetryAttempts()));
        m_AcquireRetryDelay.setText(String.valueOf(pool.getAcquireRetryDelay()));
    }
    
    private void buildFields() {
        m_Expiry = addLabelledField("expiry");
        m_MinPool = addLabelledField("minpool");
        m_MaxPool = addLabelledField("maxpool");
        m_MaxStatement = addLabelledField("maxstatement");
        m_MaxConnectionAge = addLabelledField("maxconnage");
        m_AcquireIncrement = addLabelledField("acquireincrement");
        m_AcquireRetryAttempts = addLabelledField("acquireretryattempts");
        m_AcquireRetryDelay = addLabelledField("acquireretrydelay");
    }
    
    /**
     * Overrides the base method so that every field built by buildFields gets an integer-only
     * document and is recorded in m_Fields, in the order it was created.
     */
    protected JTextField addLabelledField(String name) {
        JTextField field = super.addLabelledField(name);
        
        // Replacing the document drops any listener on the previous one, so listeners must be
        // added afterwards.
        field.setDocument(new NumberDoc(NumberDoc.INTEGER));
        m_Fields.add(field);

        return field;
    }
    
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);

        // On each showing, the enabled state is recomputed from the Security page's read-only
        // flag, so a change made there is picked up when the user returns.
        if (visible) {
            ConnectionPoolSecurityPage sec = (ConnectionPoolSecurityPage)m_Wizard.getPage("Security");
            boolean enabled = !sec.isReadOnly();
            
            for (JTextField field : m_Fields) {
                field.setEnabled(enabled);
            }
        }
    }
    
    /**
     * Moving on requires the same parse checks as finishing.
     */
    public boolean canFlipToNextPage() {
        return isPageComplete();
    }
    
    /**
     * All eight fields are checked. msg is set before each parse, so the catch
     * reports the first field that fails. Empty text fails too.
     */
    public boolean isPageComplete() {
        boolean ok = true;

        String msg = null;
        try {
            msg = "ConnectionPoolPage.EXPIRY_ERROR";
            // Expiry is parsed as a long while the others must fit in an int: 3000000000 passes
            // here but fails for the pool size fields.
            Long.parseLong(m_Expiry.getText());

            msg = "ConnectionPoolPage.CONNECTIONS_ERROR";
            Integer.parseInt(m_MinPool.getText());
            
            msg = "ConnectionPoolPage.POOL_SIZE_ERROR";
            Integer.parseInt(m_MaxPool.getText());
            
            // The last five fields share one message, so the error does not say which of them
            // failed.
            msg = "ConnectionPoolPage.NUMBER_ERROR";
            Integer.parseInt(m_MaxStatement.getText());
            Integer.parseInt(m_MaxConnectionAge.getText());
            Integer.parseInt(m_AcquireIncrement.getText());
            Integer.parseInt(m_AcquireRetryAttempts.getText());
            Integer.parseInt(m_AcquireRetryDelay.getText());

            setError(null);
        } catch (NumberFormatException ex) {
            setError(I18N.ENSEMBLE.getString(msg));
            ok = false;
        }
        
        // The null check lets this run while the wizard has no container.
        IWizardContainer c = m_Wizard.getContainer();
        if (c != null) {
            c.updateMessage();
        }
        
        return ok;
    }
    
    /**
     * Parses without a catch, so it relies on isPageComplete having passed; an unparsable field
     * throws NumberFormatException here.
     */
    public void doFinish() {
        ConnectionPoolWizard wiz = (ConnectionPoolWizard)m_Wizard;
        ConnectionPool pool = wiz.getPool();
        pool.setExpiry(Long.parseLong(m_Expiry.getText()));
        pool.setMinPoolSize(Integer.parseInt(m_MinPool.getText()));
        pool.setMaxPoolSize(Integer.parseInt(m_MaxPool.getText()));
        pool.setMaxStatements(Integer.parseInt(m_MaxStatement.getText()));
        pool.setMaxConnectionAge(Integer.parseInt(m_MaxConnectionAge.getText()));
        pool.setAcquireIncrement(Integer.parseInt(m_AcquireIncrement.getText()));
        pool.setAcquireRetryAttempts(Integer.parseInt(m_AcquireRetryAttempts.getText()));
        pool.setAcquireRetryDelay(Integer.parseInt(m_AcquireRetryDelay.getText()));
    }
    
    // fields

    private JTextField m_Expiry, m_MinPool, m_MaxPool, m_MaxStatement, m_MaxConnectionAge, m_AcquireIncrement, m_AcquireRetryAttempts, m_AcquireRetryDelay;
    /**
     * Filled by addLabelledField; final, so the list itself is never replaced.
     */
    private final List<JTextField> m_Fields = new ArrayList<JTextField>();
}
