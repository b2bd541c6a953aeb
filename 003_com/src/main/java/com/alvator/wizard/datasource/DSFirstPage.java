/*
 * First data-source wizard page, asking for a name and an optional description. The fields are
 * added in setWizard, not the constructor, because the name's FieldWatcher needs m_Wizard. Typing
 * in the name lets the wizard re-check the page, and isPageComplete then requires a non-empty name
 * that the wizard accepts as new, showing an error message otherwise.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.wizard.RelativeLayoutWizardPage;
import com.alvator.ensemble.I18N;
import com.alvator.icons.DatasourceIcons;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.StringUtil;

import javax.swing.JTextField;

public class DSFirstPage extends RelativeLayoutWizardPage 
{
    public static final String DS_NAME = "DSFirstPage.name";
    public static final String DS_NAME_LABEL = "DSFirstPage.name-label";
    public static final String DS_DESC = "DSFirstPage.desc";
    public static final String DS_DESC_LABEL = "DSFirstPage.desc-label";
    public static final String DS_ALIGN = 
        DS_NAME_LABEL + "," + DS_DESC_LABEL;

    protected JTextField m_Name;
    protected JTextField m_Description;

public DSFirstPage(String name, String next)
{
    super(name, next);
    
    setIcon(DatasourceIcons.DATASOURCE_IMAGE);
}
/**
 * Adds and positions the name and description fields.
 */
public void setWizard(IWizard wizard)
{
    // super runs first so m_Wizard is set before the FieldWatcher is created with it.
    super.setWizard(wizard);

    m_Name = addLabelledField(DS_NAME);
    // Only the name is watched; the description never affects whether the page is complete.
    m_Name.getDocument().addDocumentListener(new FieldWatcher(m_Wizard));
    
    m_Description = addLabelledField(DS_DESC);
    
    stickTop(DS_NAME);
    alignBelow(DS_DESC, DS_NAME);
}

public void setVisible(boolean visible) 
{
    super.setVisible(visible);

    // Focus goes to the name field each time the page is shown.
    if (visible)
        m_Name.requestFocusInWindow();
}

@Override
public boolean isPageComplete()
{
    // Clears any earlier error so only the current problem is shown.
    setError(null);
    
    String name = m_Name.getText();
    boolean ok = StringUtil.notEmpty(name);
    
    if (!ok)
    {
        setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_REQUIRED"));
    }
    else if (!((IDataSourceWizard)m_Wizard).isValidNewName(name))
    {
        setError(I18N.ENSEMBLE.getString("DSFirstPage.NAME_ALREADY_USED"));
        ok = false;
    }
    
    return ok;
}
}
