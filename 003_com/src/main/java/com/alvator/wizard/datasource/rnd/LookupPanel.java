/*
 * Edits a lookup value of the form mode(datasource,field), where the data source path is typed or
 * picked from the repository and the field is chosen from that data source's columns. update
 * rebuilds the field list whenever the path text changes or the data type selected in the owning
 * RndColumnDialog changes, offering only columns whose type equals that data type. setValue splits
 * an existing expression into mode, path and field, and getValue joins them back with commas in
 * the path and field escaped.
 */
package com.alvator.wizard.datasource.rnd;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.repository.FileType;
import com.alvator.arch.repository.RepositoryChooser;
import com.alvator.arch.repository.RepositoryExplorer;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.DataSchema;
import com.alvator.data2.DataType;
import com.alvator.data2.IDataSource;
import com.alvator.data2.datasource.rnd.RndDataSource;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSUtil;
import com.alvator.i18n.I18NComboBox;
import com.alvator.ui.ElxComboBox;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LookupPanel extends JPanel implements ActionListener, ItemListener
{
   /**
    * Message keys for the mode combo box; entry i labels the mode at MODE_NAME[i], so both arrays
    * must keep the same order and length.
    */
   static final String[] MODE_KEYS = 
   {
      "LookupMode.Sequential",
      "LookupMode.Random-Once",
      "LookupMode.Random"
   };
   /**
    * Order matters for parsing: getMode takes the first name that prefixes the text, and
    * random-once comes before random because random-once also starts with random.
    */
   static final String[] MODE_NAME = 
   {
      "sequential",
      "random-once",
      "random"
   };
   
   /**
    * 
    * @param dlg The dialog
    */
   public LookupPanel(RndColumnDialog dlg)
   {
      m_Dialog = dlg;
      // Registers for data type changes in the dialog so the field list follows the type chosen
      // there.
      m_Dialog.addDataTypeItemListener(this);
      
      setLayout(m_Layout);
      setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
      
      add(SwingFactory.newLabel("ds-label"));
      add(m_DataSource);

      JButton dots = SwingFactory.newDotsButton("dots", this);
      add(dots);
      
      add(SwingFactory.newLabel("field-label"));
      m_Field.setName("field");
      add(m_Field);
      
      add(SwingFactory.newLabel("mode-label"));
      m_Mode = new I18NComboBox(
            I18NComboBox.buildModel(MODE_NAME, I18N.ENSEMBLE, MODE_KEYS));
      m_Mode.setName("mode");
      add(m_Mode);
      
      I18N.ENSEMBLE_MAP.injectComponents("LookupPanel.", this);
      positionComponents();
      // The document listener is built from this panel and the method name update, so edits to the
      // path text refresh the field list.
      m_DataSource.getDocument().addDocumentListener(
            new CodeBlock(this, "update"));
   }
   
   private void positionComponents()
   {
      m_Layout.stickLeft("ds-label");
      m_Layout.vCenter("ds-label", "ds");
      
      m_Layout.stickLeft("field-label");
      m_Layout.vCenter("field-label", "field");

      m_Layout.stickLeft("mode-label");
      m_Layout.vCenter("mode-label", "mode");

      m_Layout.stickTop("ds");
      m_Layout.putRight("ds", "ds-label,field-label,mode-label", 10);

      m_Layout.alignBelow("field", "ds");
      m_Layout.alignBelow("mode", "field");
      m_Layout.vCenter("dots", "ds");
      m_Layout.stickRight("dots");
      m_Layout.setHeight("dots", "ds");
      m_Layout.putLeft("ds", "dots");

      m_Layout.stickRight("field");
      m_Layout.stickRight("mode");
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
    */
   @Override
   public void actionPerformed(ActionEvent e)
   {
      RepositoryExplorer re = Elixir.get(RepositoryExplorer.class);
      ElixirFrame f = Elixir.get(ElixirFrame.class);
      
      // Limits the chooser to data source files; after the modal chooser returns, an accepted
      // selection's repository path replaces the text.
      FileType type = re.getFileType("text/x-datasource");
      String title = I18N.ENSEMBLE.getString("LookupPanel.CHOOSE_DATASOURCE");
      RepositoryChooser rc = new RepositoryChooser(f.getFrame(), title, type);

      rc.setLocationRelativeTo(this);

      f.showModal(rc);

      if(rc.isOk())
      {
         FileObject fo = rc.getSelection();
         m_DataSource.setText(fo.getPath());
      }
   }

   public void setValue(String s)
   {
      // Null or empty input, and text starting with none of the mode names, leave the panel
      // unchanged.
      if(StringUtil.notEmpty(s))
      {
         int mode = getMode(s);
         if(mode >= 0)
         {
            m_Mode.setSelectedIndex(mode);
            // Skips the mode name plus its opening parenthesis: for random(data/x.ds,amount) the
            // mode is 2, seven characters are dropped, and stripping the trailing parenthesis
            // leaves data/x.ds,amount.
            String buff = s.substring(MODE_NAME[mode].length() + 1); 
            if(buff.endsWith(")"))
            {
               buff = buff.substring(0, buff.length()-1);
            }
            String[] ss = RndDataSource.splitAtCommas(buff);
            // The path is set before the field so the field list can be rebuilt from it first.
            m_DataSource.setText(ss[0]);
            if(ss.length > 1)
            {
               m_Field.setSelectedItem(ss[1]);
            }
         }
      }
   }
   
   public String getValue()
   {
      String ds = m_DataSource.getText();
      // The field is null when the list is empty; escape turns null into an empty string, giving
      // e.g. sequential(data/x.ds,).
      String field = (String) m_Field.getSelectedItem();
      return MODE_NAME[m_Mode.getSelectedIndex()] + "(" 
            + RndSchemaPanel.escape(ds) + "," 
            + RndSchemaPanel.escape(field) + ")";
   }
   
   public void update()
   {
      String dsName = m_DataSource.getText();
      
      // Only paths ending in .ds that name a data file in the repository are loaded; any other
      // path, or a load failure, falls through to an empty field list.
      if(dsName.endsWith(".ds"))
      {
         Repository r = Elixir.get(Repository.class);
         FileObject fo = r.getFile(dsName);
         
         if(fo != null && fo.isData())
         {
            try
            {
               IDataSource ds = DSUtil.load(fo);
               DataSchema schema = ds.getSchema();
               List<String> fieldList = new ArrayList<String>();
               int count = schema.getColumnCount();
               DataType rndType = m_Dialog.getDataType();
               // Types are compared by identity with the dialog's current data type, so a LONG
               // column is listed only while LONG is selected there.
               for(int i = 0; i < count; i++)
               {
                  DataType type = schema.getColumnType(i);
                  if(type == rndType)
                  {
                     fieldList.add(schema.getColumnName(i));
                  }
               }

               // The previous selection is reapplied to the new model, and if nothing ends up
               // selected the first field is chosen when any exist.
               Object oldName = m_Field.getSelectedItem();
               String[] fieldNames = new String[fieldList.size()];
               fieldList.toArray(fieldNames);
               m_Field.setModel(fieldNames);
               if(oldName != null)
               {
                  m_Field.setSelectedItem(oldName);
               }

               if(m_Field.getSelectedIndex() < 0 && fieldNames.length > 0)
               {
                  m_Field.setSelectedIndex(0);
               }
               // Returning here skips the reset below that would empty the list.
               return;
            }
            catch (IOException ex)
            {
               // The failure is reported and the list is then emptied.
               Elixir.error(
                     I18N.ENSEMBLE.getString(
                           "LookupPanel.CANT_LOAD_DATASOURCE"),
                     ex);
            }
         }
      }
      
      m_Field.setModel(new Object[0]);
   }
   
   /* (non-Javadoc)
    * @see java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
    */
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      update();
   }
   
   /**
    * Returns the index of the first mode name that prefixes the text, or -1 when none does.
    */
   private int getMode(String s)
   {
      for(int i = 0; i < MODE_NAME.length; i++)
      {
         if(s.startsWith(MODE_NAME[i]))
         {
            return i;
         }
      }
      return -1;
   }

   private ArchLayout m_Layout = new ArchLayout();
   private JTextField m_DataSource = SwingFactory.newTextField("ds");
   private ElxComboBox m_Field = new ElxComboBox();
   private I18NComboBox m_Mode;
   private RndColumnDialog m_Dialog;
}
