/*
 * First wizard page of a random data source, adding a required row count and a schema panel to the
 * name and description fields of DSFirstPage. setWizard builds these components, so it must run
 * before the page is shown. The first time the page becomes visible it copies the data source's
 * settings into them, and doFinish writes the edited settings back. Each showing also re-applies
 * the wizard's security flags, disabling edits when read-only and hiding the count and schema when
 * internals are hidden.
 */
package com.alvator.wizard.datasource.rnd;

import com.alvator.data2.DataSchema;
import com.alvator.data2.datasource.rnd.RndDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.wizard.FieldWatcher;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.util.StringUtil;
import com.alvator.wizard.datasource.DSFirstPage;
import com.alvator.wizard.datasource.IDataSourceWizard;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class RandomPage extends DSFirstPage implements IFinishPage
{
   public static final String PAGE_NAME = "Random";
   
   public RandomPage()
   {
      super(PAGE_NAME, "Security");
      I18N.ENSEMBLE_MAP.injectObject(null, this, "RandomPage");
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see com.alvator.wizard.datasource.DSFirstPage#setWizard(com.alvator.ui.wizard.IWizard)
    */
   @Override
   public void setWizard(IWizard wizard)
   {
      super.setWizard(wizard);
      m_CountLabel = SwingFactory.newLabel("count-label");
      m_Count = addField("count", m_CountLabel);
      
      // Count edits are watched with the wizard passed in, so the wizard can recheck the page
      // while the count is typed.
      m_Count.getDocument().addDocumentListener(new FieldWatcher(wizard));

      m_Panel = new RndSchemaPanel();
      m_Panel.setName("panel");
      m_Component.add(m_Panel);

      I18N.ENSEMBLE_MAP.injectComponents("RandomPage.", m_Component);

      putRight("DSFirstPage.name", "DSFirstPage.name-label,DSFirstPage.desc-label,count-label", 10);
      alignBelow("count", "DSFirstPage.desc");

      putBelow("panel", "count", 5);
      stickLeft("panel");
      stickRight("panel");
      stickBottom("panel");
   }

   public void setVisible(boolean b)
   {
      super.setVisible(b);
      if (b)
      {
         IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;

         // The data source is read only on the first showing, so returning to the page keeps the
         // user's edits.
         if (!m_Initialized)
         {
            RndDataSource ds = (RndDataSource) wizard.getDataSource();
            
            m_Name.setText(ds.getName());
            m_Description.setText(ds.getDescription());
            
            m_Count.setText(ds.getCount());
            m_Panel.setSchema(ds.getSchema());
            m_Panel.setColumns(ds.getColumns());

            m_Initialized = true;
         }

         // Security flags are read again on every showing, not only the first.
         boolean writable = !wizard.isSecuredReadOnly();
         boolean showDetails = !wizard.isSecuredHideInternals();

         m_Name.setEnabled(writable);
         m_Description.setEnabled(writable);
         m_Count.setEnabled(writable);
         m_Panel.setSchemaFixed(!writable);

         m_CountLabel.setVisible(showDetails);
         m_Count.setVisible(showDetails);
         m_Panel.setVisible(showDetails);
      }
   }
   
   /* 
    * (non-Javadoc)
    * 
    * @see com.alvator.wizard.datasource.DSFirstPage#canFlipToNextPage()
    */
   @Override
   public boolean canFlipToNextPage()
   {
      return isPageComplete() && super.canFlipToNextPage();
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see com.alvator.wizard.datasource.DSFirstPage#isPageComplete()
    */
   @Override
   public boolean isPageComplete()
   {
      boolean ok = super.isPageComplete();
      if (ok)
      {
         // An empty count blocks completion with an error; the base checks run first, and when
         // they fail this check is skipped.
         if (StringUtil.isEmpty(m_Count.getText()))
         {
            ok = false;
            setError(I18N.ENSEMBLE.getString("RandomPage.COUNT_REQUIRED"));
         }
      }
      // The container's message is refreshed whether or not the page is complete.
      m_Wizard.getContainer().updateMessage();
      
      return ok;
   }
   
   public DataSchema getSchema()
   {
      return m_Panel.getSchema();
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see com.alvator.ui.wizard.IFinishPage#doFinish()
    */
   @Override
   public void doFinish()
   {
      IDataSourceWizard wizard = (IDataSourceWizard)m_Wizard;
      RndDataSource ds = (RndDataSource)wizard.getDataSource();
      
      ds.setName(m_Name.getText());
      ds.setDescription(m_Description.getText());
      
      ds.setCount(m_Count.getText());
      ds.setSchema(m_Panel.getSchema());
      ds.setColumns(m_Panel.getColumns());

      // Security is finished and the source marked dirty only after every field has been copied
      // into it.
      wizard.finishSecurity();
      ds.setDirty(true);
   }
   
   private boolean m_Initialized;
   private JLabel m_CountLabel;
   private JTextField m_Count;
   private RndSchemaPanel m_Panel;
}
