/*
 * Holds a path string together with an enabled flag and an editable flag, and exposes the path and
 * flag as two columns for table-style access.
 */
package com.alvator.data2.datasource.object;

public class PathElement
 {
         /**
          * Defaults to an empty path that is enabled and editable.
          */
         public PathElement() { this("",true,true); }
         public PathElement(String path, boolean enabled) {this(path,enabled, true);}
         public PathElement(String path, boolean enabled, boolean isEditable) {m_Path = path; m_Enabled = enabled; m_IsEditable = isEditable;}
         public boolean isEnabled() {return m_Enabled; }
         public String getPath() {return m_Path; }
         public void setEnabled(boolean b) {m_Enabled = b;}
         public void setPath(String path) {m_Path = path;}

         /**
          * Column 0 is the path and column 1 is the enabled flag boxed as Boolean; any other index
          * returns null.
          */
         public Object getData(int idx)
         {
                 switch(idx)
                 {
                         case 0: return m_Path;
                         case 1: return m_Enabled; 
                 }
                 return null;
         }

         /**
          * Other indexes are ignored; column 0 needs non-null data and column 1 a Boolean, or the
          * cast fails.
          */
         public void setData(Object data, int idx)
         {
                 switch(idx)
                 {
                         case 0: m_Path = data.toString(); break;
                         case 1: m_Enabled = (Boolean) data; break;
                 }
         }

        /**
         * A single flag covers every column; columnIndex is not consulted.
         */
        public boolean isEditable(int columnIndex)
        {
                return m_IsEditable;
        }

        public void setEditable(boolean isEditable)
        {
                m_IsEditable = isEditable;
        }

         private boolean m_Enabled;
         private String m_Path;
         private boolean m_IsEditable = true;
}
