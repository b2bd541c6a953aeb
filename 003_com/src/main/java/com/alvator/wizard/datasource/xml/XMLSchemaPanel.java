package com.alvator.wizard.datasource.xml;

import com.alvator.data2.datasource.xml.Merge;
import com.alvator.data2.datasource.xml.XMLDataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ui.SwingFactory;
import com.alvator.wizard.datasource.ColumnDialog;
import com.alvator.wizard.datasource.DataSchemaPanel;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Schema panel for xml data sources.
 */
public class XMLSchemaPanel
      extends DataSchemaPanel
{
   /**
    * constructor
    */
   public XMLSchemaPanel()
   {
      setName("schema");
   }

   /**
    * make a new default column.
    * @return new column
    */
   public SchemaColumn newColumn()
   {
      return new XMLSchemaColumn();
   }

   /**
    * apply the specified schema to the current scheme.  removes any current columns
    * and insert the columns in the specified schema.
    * @param schema schema
    */
   public void setXMLSchema(XMLDataSchema schema)
   {
      // Existing columns are cleared first, so afterwards the model holds exactly the schema's
      // columns, in schema order. An empty schema leaves the model empty.
      m_ColumnModel.removeAll();

      int count = schema.getColumnCount();

      for (int i = 0; i < count; i++)
      {
         // The cast holds because newColumn returns an XMLSchemaColumn. An override of newColumn
         // must keep doing so, or this throws ClassCastException.
         XMLSchemaColumn col = (XMLSchemaColumn) newColumn();
         XMLDataSchema.Column c = schema.getColumn(i);

         col.name  = c.name;
         col.type  = c.type;
         col.xpath = c.xpath;
         col.merge = c.merge;

         m_ColumnModel.addColumn(col);
      }
   }

   /**
    * get the x-path for the indexed column.
    * @param idx column index
    * @return x-path
    */
   public String getXPath(int idx)
   {
      // idx must be a valid column index, and the column at that index must be an XMLSchemaColumn.
      return ((XMLSchemaColumn) m_ColumnModel.getColumn(idx)).xpath;
   }

   /**
    * set the x-path on the specified column.
    * @param idx column index
    * @param xpath new x-path
    */
   public void setXPath(int idx, String xpath)
   {
      ((XMLSchemaColumn) m_ColumnModel.getColumn(idx)).xpath = xpath;
   }

   /**
    * get the merge for the indexed column.
    * @param idx column index
    * @return merge
    */
   public Merge getMerge(int idx)
   {
      return ((XMLSchemaColumn) m_ColumnModel.getColumn(idx)).merge;
   }

   /**
    * set the merge on the specified column.
    * @param idx column index
    * @param merge new merge
    */
   public void setMerge(int idx, Merge merge)
   {
      ((XMLSchemaColumn) m_ColumnModel.getColumn(idx)).merge = merge;
   }

   /**
    * make a new column dialog based on the existing group.
    * @param f frame
    * @param title dialog title
    * @param group column data
    */
   public IColumnDialog newColumnDialog(JFrame f, String title, SchemaColumn group)
   {
      // group must be an XMLSchemaColumn, or the cast fails before the dialog is built.
      return new XMLColumnDialog(f, title, (XMLSchemaColumn) group);
   }

   /**
    * get the column names for each column in the schema.  note this is static!
    * @return array of names.
    */
   protected String[] getColumnNames()
   {
      // The same shared static array is returned to every caller, so callers must not modify it.
      return COLUMNS;
   }

   /**
    * xml-specific schema column.
    */
   public static class XMLSchemaColumn
         extends SchemaColumn
   {
      /**
       * get the data associated with the indexed column.
       * @param idx column index
       * @return data
       */
      public Object getData(int idx)
      {
         // Indices 3 and 4 match "TableModel.XPath" and "TableModel.Merge" in COLUMNS. Keep both
         // in step if either changes. Lower indices go to the superclass.
         if (idx == 3) return xpath;
         if (idx == 4) return merge;

         return super.getData(idx);
      }

      /**
       * A new column starts with an empty x-path and Merge.SPACE.
       */
      public String xpath = "";
      public Merge merge = Merge.SPACE;
   }

   /**
    * xml-specific column dialog with the added x-path query and merge.
    */
   public static class XMLColumnDialog
         extends ColumnDialog<XMLSchemaColumn>
   {
      public XMLColumnDialog(JFrame f, String title, XMLSchemaColumn group)
      {
         super(f, title, group);
      }

      /**
       * build the ui from the column.
       */
      protected JPanel buildUI()
      {
         // The x-path and merge fields are appended after the superclass components.
         JPanel c = super.buildUI();

         c.add(SwingFactory.newLabel("xpath-label"));
         m_XPath = SwingFactory.newTextField("xpath");
         c.add(m_XPath);

         c.add(SwingFactory.newLabel("merge-label"));
         m_Merge = SwingFactory.newComboBox("merge", Merge.ARRAY);
         m_Merge.setRenderer(new MergeLCR());
         c.add(m_Merge);

         // Fields are filled from the edited column only after both components exist.
         XMLSchemaColumn col = m_Group;
         m_XPath.setText(col.xpath);
         m_Merge.setSelectedItem(col.merge);

         return c;
      }

      /**
       * setup the constraints for the panel.
       */
      protected void setupConstraints()
      {
         // The layout calls below refer to components by the names given to them in buildUI.
         I18N.ENSEMBLE_MAP.injectComponents("XMLColumnDialog.", this);

         m_Layout.stickLeft("name-label");
         m_Layout.vCenter("name-label", "name");
         m_Layout.stickLeft("data-type-label");
         m_Layout.vCenter("data-type-label", "data-type");
         m_Layout.stickLeft("xpath-label");
         m_Layout.vCenter("xpath-label", "xpath");
         m_Layout.stickLeft("merge-label");
         m_Layout.vCenter("merge-label", "merge");

         // "name" is placed 10 pixels to the right of all four labels. Every field below aligns
         // with it, so the fields share one left edge.
         m_Layout.putRight("name", "name-label,data-type-label,xpath-label,merge-label", 10);
         m_Layout.stickRight("name");
         m_Layout.stickTop("name");

         m_Layout.alignBelow("data-type", "name", 5);
         m_Layout.stickRight("data-type");

         // data-attrs sits between data-type and xpath. Moving it means re-anchoring xpath as
         // well.
         m_Layout.alignBelow("data-attrs", "data-type", 5);
         m_Layout.stickLeft("data-attrs-label");
         m_Layout.putBelow("data-attrs-label", "data-type", 5);

         m_Layout.alignBelow("xpath", "data-attrs", 5);
         m_Layout.stickRight("xpath");

         m_Layout.alignBelow("merge", "xpath", 5);
         m_Layout.stickRight("merge");
      }

      /**
       * user elected to save changes.
       */
      public void ok()
      {
         m_Group.xpath = m_XPath.getText();
         m_Group.merge = (Merge) m_Merge.getSelectedItem();

         // The edited values are written into the column before super.ok(), so the column already
         // holds them when the superclass finishes.
         super.ok();
      }

      private JTextField m_XPath;
      private JComboBox m_Merge;
   }

   /**
    * The order must match the getData indices: 3 is the x-path and 4 is the merge.
    */
   private static final String[] COLUMNS = new String[]
   {
      "TableModel.Column", "TableModel.Name", "TableModel.Type", "TableModel.XPath",
      "TableModel.Merge"
   };
}
