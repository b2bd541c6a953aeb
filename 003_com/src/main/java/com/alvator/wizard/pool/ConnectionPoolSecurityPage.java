/*
 * Security page of the pool wizard: BasicSecurityPage edits the ISecurity of the wizard's
 * ConnectionPool and marks that same pool dirty, so its changes are held in the object the wizard
 * saves.
 */
package com.alvator.wizard.pool;

import com.alvator.arch.ISecurity;
import com.alvator.data2.pool.ConnectionPool;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.wizard.datasource.BasicSecurityPage;

public class ConnectionPoolSecurityPage extends BasicSecurityPage implements IFinishPage {   
    public void setWizard(IWizard wiz) {
        super.setWizard(wiz);
        // Runs after super.setWizard because getSecurity and setDirty read m_Wizard.
        init();
    }
    
    protected ISecurity getSecurity() {
        ConnectionPoolWizard dswiz = (ConnectionPoolWizard)m_Wizard;
        ConnectionPool pool = dswiz.getPool();
        return pool.getSecurity();
    }
    
    protected void setDirty(boolean dirty) {
        ConnectionPoolWizard dswiz = (ConnectionPoolWizard)m_Wizard;
        ConnectionPool pool = dswiz.getPool();
        pool.setDirty(dirty);
    }
    
    protected String getModuleName() { return "Ensemble"; }
}
