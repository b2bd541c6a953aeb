/*
 * Schema table row for a random column, adding a value type and a value expression; table column 3
 * shows the value.
 */
package com.alvator.wizard.datasource.rnd;

import com.alvator.wizard.datasource.DataSchemaPanel;

class RndSchemaColumn extends DataSchemaPanel.SchemaColumn
{
   @Override
   public Object getData(int idx)
   {
      return (idx==3 ? value : super.getData(idx));
   }
   
   public String valueType = ValuePanel.TYPES[0];
   public String value = "";
}
