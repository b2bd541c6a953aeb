package com.alvator.wizard.datasource.rnd;

import com.alvator.data2.datasource.rnd.RndDataSource;
import com.alvator.wizard.datasource.DataSchemaPanel;

import javax.swing.JFrame;

/**
 * User interface for the random data source schema wizard page
 * @see RandomPage
 */
public class RndSchemaPanel extends DataSchemaPanel
{
   /**
    * Duplicates the column data specified in a given array in the enclosed
    * table model.
    * @param cols The array of columns
    */
   public void setColumns(RndDataSource.Column[] cols)
   {
      // Requires the panel to hold at least cols.length columns, so setSchema must run first, as
      // RandomPage does.
      for(int i=0; i<cols.length; i++)
      {
         // The cast holds because newColumn always creates RndSchemaColumn.
         RndSchemaColumn col = (RndSchemaColumn) getColumn(i);
         col.valueType = cols[i].type;
         col.value = cols[i].value;
      }
   }
   
   /**
    * Gets the columns contained in this table model
    * @return An array of columns
    */
   public RndDataSource.Column[] getColumns()
   {
      RndDataSource.Column[] cols = new RndDataSource.Column[getColumnCount()];
      for(int i=0; i<cols.length; i++)
      {
         RndSchemaColumn col = (RndSchemaColumn) getColumn(i);
         // The arrays have the same length and order as the schema columns.
         cols[i] = new RndDataSource.Column(col.valueType, col.value); 
      }
      return cols;
   }

   /**
    * Creates a new column object
    * @return The new object
    */
   @Override
   protected SchemaColumn newColumn()
   {
      return new RndSchemaColumn();
   }
   
   /**
    * Creates a new column dialog
    * @param f The frame
    * @param title The title
    * @param group The group
    * @return The appropriate column dialog for the group in question
    */
   @Override
   protected IColumnDialog newColumnDialog(JFrame f, String title, SchemaColumn group)
   {
      return new RndColumnDialog(f, title, (RndSchemaColumn)group);
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.alvator.wizard.datasource.DataSchemaPanel#getColumnNames()
    */
   @Override
   protected String[] getColumnNames()
   {
      return COLUMNS;
   }

   /**
    * Escapes the commas contained in the specified string
    * @param s The string
    * @return An escaped string
    */
   public static String escape(String s)
   {
      if (s == null) return "";
      String buff = s;
      int idx = buff.indexOf(',');
      while (idx >= 0)
      {
         buff = buff.substring(0, idx) + "\\" + buff.substring(idx);
         // Searching from idx + 2 skips the inserted backslash and the comma it escapes.
         idx = buff.indexOf(',', idx + 2);
      }
      return buff;
   }

   /**
    * Index positions must match RndSchemaColumn.getData.
    */
   private static final String[] COLUMNS = 
   {
      "TableModel.Column",  // 0
      "TableModel.Name",    // 1
      "TableModel.Type",    // 2
      "TableModel.Value",   // 3
   };
}
