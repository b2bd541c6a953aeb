/*
 * Provides the first page of a wizard for a raw tabular data source, editing its name, description
 * and column schema. On first display it loads these from the wizard's data source, and on every
 * display it applies the read-only and hide-internals security flags. Column dialogs report
 * renamed columns and changed types to the TabularValues page so its data follows the schema.
 * doFinish writes name and description back, finishes that page and the security step, and marks
 * the source dirty.
 */
package com.alvator.wizard.datasource.tabular;

import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.datasource.RawDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.wizard.datasource.ColumnDialog;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.DataSchemaPanel;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JFrame;

public class TabularPage extends DSFirstPage implements IFinishPage
{
    public static final String PAGE_NAME = "Data";

    private class MyDataSchemaPanel extends DataSchemaPanel
    {
        @Override
        protected IColumnDialog newColumnDialog( JFrame frame, String title, SchemaColumn group )
        {
            // Gives the schema panel dialogs that report their edits back to this page.
            return new TabularColumnDialog( frame, title, group );
        }
    }

    class TabularColumnDialog extends ColumnDialog<DataSchemaPanel.SchemaColumn>
    {
        public TabularColumnDialog( JFrame frame, String title, DataSchemaPanel.SchemaColumn group )
        {
            super( frame, title, group );
        }

        @Override
        protected void setupConstraints()
        {
            // Components are injected with the dialog's own prefix before the base constraints are
            // set up.
            I18N.ENSEMBLE_MAP.injectComponents( "TabularColumnDialog.", this );
            super.setupConstraints();
        }

        @Override
        public void setVisible( boolean b )
        {
            // Name and type are read before and after super.setVisible, and any difference is
            // forwarded. The rename goes first because the type update is given the new name.
            String oldName = m_Group.name;
            DataType oldDT = m_Group.type;
            super.setVisible( b );
            String newName = m_Group.name;
            DataType newDT = m_Group.type;

            if( !oldName.equals( newName ) ) {
                TabularPage.this.renameColumn( oldName, newName );
            }

            if( oldDT != newDT ) {
                TabularPage.this.updateSchema( newName, oldDT, newDT );
            }
        }
    }

    public TabularPage()
    {
        super( PAGE_NAME, "TabularValues" );
        I18N.ENSEMBLE_MAP.injectObject( null, this, "DS.TabularPage" );
    }

    @Override
    public void setWizard( IWizard wizard )
    {
        super.setWizard( wizard );
        // The schema panel exists only from here on, so getSchema and setVisible need setWizard to
        // have run.
        m_Panel = new MyDataSchemaPanel();
        m_Component.add( m_Panel );
        I18N.ENSEMBLE_MAP.injectComponents( "DS.TabularPage.", m_Component );
        // Name and description fields sit 10 to the right of both labels, and the schema component
        // fills the rest below the description.
        putRight( "DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label", 10 );
        putBelow( "schema", "DSFirstPage.desc", 5 );
        stickLeft( "schema" );
        stickRight( "schema" );
        stickBottom( "schema" );
    }

    @Override
    public void setVisible( boolean b )
    {
        super.setVisible( b );
        if( b ) {
            IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
            // Loading happens once, so returning to the page keeps the user's edits, while the
            // security flags below are reapplied on every showing.
            if( !m_Initialized ) {
                RawDataSource ds = (RawDataSource)wizard.getDataSource();
                m_Name.setText( ds.getName() );
                m_Description.setText( ds.getDescription() );
                m_Panel.setSchema( ds.getSchema() );
                m_Initialized = true;
            }

            boolean writable = !wizard.isSecuredReadOnly();
            boolean show = !wizard.isSecuredHideInternals();
            m_Name.setEnabled( writable );
            m_Description.setEnabled( writable );
            m_Panel.setSchemaFixed( !writable );
            m_Panel.setVisible( show );
        }
    }

    @Override
    public boolean canFlipToNextPage()
    {
        // isPageComplete is evaluated first, so the container message is refreshed on every check.
        return isPageComplete() && super.canFlipToNextPage();
    }

    @Override
    public boolean isPageComplete()
    {
        boolean ok = super.isPageComplete();
        m_Wizard.getContainer().updateMessage();
        return ok;
    }

    @Override
    public IWizardPage getNextPage()
    {
        boolean hideInternals = ( (IDataSourceWizard)m_Wizard ).isSecuredHideInternals();
        if( hideInternals ) {
            // When internals are hidden, the wizard jumps straight to the Security page.
            return m_Wizard.getPage( "Security" );
        }
        return super.getNextPage();
    }

    public DataSchema getSchema()
    {
        return m_Panel.getSchema();
    }

    @Override
    public void doFinish()
    {
        IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
        RawDataSource ds = (RawDataSource)wizard.getDataSource();
        ds.setName( m_Name.getText() );
        ds.setDescription( m_Description.getText() );

        // The values page is initialised and finished from here, before security is finished and
        // the source is marked dirty.
        TabularValuesPage page = (TabularValuesPage)m_Wizard.getPage( "TabularValues" );
        page.init();
        page.doFinish();
        wizard.finishSecurity();
        ds.setDirty( true );
    }

    public void renameColumn( String oldName, String newName )
    {
        TabularValuesPage page = (TabularValuesPage)m_Wizard.getPage( "TabularValues" );
        page.renameColumn( oldName, newName );
    }

    public void updateSchema( String columnName, DataType oldDT, DataType newDT )
    {
        TabularValuesPage page = (TabularValuesPage)m_Wizard.getPage( "TabularValues" );
        page.updateSchema( columnName, oldDT, newDT );
    }

    private boolean m_Initialized;

    private MyDataSchemaPanel m_Panel;
}
