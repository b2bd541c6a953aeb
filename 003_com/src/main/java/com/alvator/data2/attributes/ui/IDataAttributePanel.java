package com.alvator.data2.attributes.ui;

import com.alvator.data2.DataAttribute;

import javax.swing.JComponent;

/**
 * One card of the DataAttributeDialog: edits the data attribute of one type.
 */
public interface IDataAttributePanel
{
   public String getType();

   public JComponent getComponent();

   public void setAttribute(DataAttribute da);

   public DataAttribute getAttribute();

   public void setEnabled(boolean b);
}
