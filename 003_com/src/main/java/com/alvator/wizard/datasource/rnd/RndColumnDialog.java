/*
 * Column editor for the random data source schema, extending the base column dialog with a data
 * type limited to eight types, a value type combo and a ValuePanel that shows one card per value
 * type. Choosing a value type switches the visible card. ok copies the chosen type and the value
 * read from the panel into the edited column before the base dialog finishes. Other panels follow
 * the data type through getDataType and addDataTypeItemListener.
 */
package com.alvator.wizard.datasource.rnd;

import com.alvator.data2.DataType;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.wizard.datasource.ColumnDialog;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;

class RndColumnDialog extends ColumnDialog<RndSchemaColumn> 
   implements ItemListener
{
   /**
    * 
    * @param f The frame
    * @param title The title
    * @param group The group
    */
   public RndColumnDialog(JFrame f, String title, RndSchemaColumn group)
   {
      super(f, title, group);
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see
    * java.awt.event.ItemListener#itemStateChanged(java.awt.event.ItemEvent)
    */
   @Override
   public void itemStateChanged(ItemEvent e)
   {
      // TYPES and TYPES_UI are matched by index, so the combo's selected index names the card to
      // show.
      m_Value.showCard(ValuePanel.TYPES[m_Type.getSelectedIndex()]);
   }
   
   public DataType getDataType()
   {
      return (DataType) m_DataType.getSelectedItem();
   }
   
   public void addDataTypeItemListener(ItemListener l)
   {
      m_DataType.addItemListener(l);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvator.wizard.datasource.ColumnDialog#packAndSize()
    */
   @Override
   protected void packAndSize()
   {
      pack();
      
      Dimension dim = getPreferredSize();
      // Keeps the packed height but makes the dialog three times its preferred width.
      setSize(dim.width * 3, dim.height);
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see com.alvator.wizard.datasource.ColumnDialog#buildUI()
    */
   @Override
   protected JPanel buildUI()
   {
      JPanel c = super.buildUI();
      
      m_DataType.setModel(getTypeModel());
      // The data type combo starts at the column's current type.
      m_DataType.setSelectedItem(m_Group.type);
      
      m_Type = SwingFactory.newComboBox("type", ValuePanel.TYPES_UI);
      
      RndSchemaColumn col = m_Group;
      // The index is set before the listener is attached; an event at this point would reach
      // itemStateChanged while m_Value is still null.
      m_Type.setSelectedIndex(ValuePanel.getTypeIndex(col.valueType));
      
      m_Type.addItemListener(this);
      
      // Built after the data type model is set, with this dialog passed in.
      m_Value = new ValuePanel(this, col);
      m_Value.setName("value");
      
      c.add(SwingFactory.newLabel("type-label"));
      c.add(m_Type);
      
      c.add(SwingFactory.newLabel("value-label"));
      c.add(m_Value);
      
      return c;
   }
   
   @Override
   protected void setupConstraints()
   {
      // Texts are injected before the layout rules are applied.
      I18N.ENSEMBLE_MAP.injectComponents("RndColumnDialog.", this);
      
      m_Layout.stickLeft("name-label");
      m_Layout.vCenter("name-label", "name");
      m_Layout.stickLeft("data-type-label");
      m_Layout.vCenter("data-type-label", "data-type");
      m_Layout.putRight("name", "name-label,data-type-label", 10);
      m_Layout.stickRight("name");
      m_Layout.stickTop("name");
      
      m_Layout.alignBelow("data-type", "name", 2);
      m_Layout.stickRight("data-type");

      m_Layout.stickLeft("type-label");
      m_Layout.vCenter("type-label", "type");
      m_Layout.alignBelow("type", "data-type", 5);
      m_Layout.stickRight("type");

      m_Layout.stickLeft("value-label");
      m_Layout.vCenter("value-label", "value");
      m_Layout.alignBelow("value", "type", 2);
      m_Layout.stickRight("value");
   }
   
   /**
    * Only these eight types are offered; LookupPanel lists just the columns whose type equals the
    * one selected here.
    */
   protected ComboBoxModel getTypeModel()
   {
      DefaultComboBoxModel model = new DefaultComboBoxModel();

      model.addElement(DataType.BOOLEAN);
      model.addElement(DataType.DATE);
      model.addElement(DataType.DECIMAL);
      model.addElement(DataType.DOUBLE);
      model.addElement(DataType.LONG);
      model.addElement(DataType.STRING);
      model.addElement(DataType.TIME);
      model.addElement(DataType.TIMESTAMP);

      return model;
   }
   
   /*
    * (non-Javadoc)
    * 
    * @see com.alvator.wizard.datasource.ColumnDialog#ok()
    */
   @Override
   public void ok()
   {
      // The value type is stored first because it is passed in to read the value from the panel;
      // both are set before the base ok runs.
      m_Group.valueType = ValuePanel.TYPES[m_Type.getSelectedIndex()];
      m_Group.value = m_Value.getValue(m_Group.valueType);
      super.ok();
   }
   
   private JComboBox m_Type;
   private ValuePanel m_Value;
}
