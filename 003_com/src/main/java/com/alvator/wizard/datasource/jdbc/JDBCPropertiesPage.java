/*
 * Edits JDBC connection properties as a name/value table inside a wizard. setWizard builds the
 * table over a PropertiesModel, whose list of string pairs holds the edited data. The first show
 * fills that list from the JDBC page, the plus and minus table actions add and remove rows, and
 * doFinish pushes the result back to the JDBC page. Until the page has been shown,
 * getJDBCProperties returns the JDBC page's properties as they are.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.ensemble.I18N;
import com.alvator.ui.EditableTable;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.ui.wizard.IFinishPage;
import com.alvator.ui.wizard.IWizard;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.ui.wizard.WizardPage;
import com.alvator.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JTable;

/**
 * Page of the JDBC driver properties, a name/value table. It shows the JDBC page's properties
 * and writes them back there on finish. Rows with an empty name are dropped.
 */
public class JDBCPropertiesPage extends WizardPage implements IFinishPage, ActionListener {
    public static String PAGE_NAME() {
        return "JDBCProperties";
    }

    public JDBCPropertiesPage() {
        this(PAGE_NAME(), "JDBCSQL");
    }

    protected JDBCPropertiesPage(String name, String next) {
        super(name, next);
        I18N.ENSEMBLE_MAP.injectObject(null, this, "DS.JDBCPropertiesPage");
    }

    public void setWizard(IWizard wizard) {
        super.setWizard(wizard);
        m_Component.setLayout(new BorderLayout());
        m_Component.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_Table = new EditableTable(m_Model, false, false);
        m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // Table actions reach actionPerformed below, which handles the "plus" and "minus"
        // commands.
        m_Table.addActionListener(this);
        m_Component.add(m_Table, BorderLayout.CENTER);
    }

    /**
     * The table is filled when the page is first shown.
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible && !m_Loaded) {
            m_Loaded = true;
            // Once m_Loaded is set, getJDBCProperties reads the table; later shows keep the user's
            // edits instead of reloading.
            setJDBCProperties(loadProperties());
        }
    }

    /**
     * The properties the table starts from.
     */
    protected Properties loadProperties() {
        return getJDBCPage().getJDBCProperties();
    }

    private JDBCPage getJDBCPage() {
        return (JDBCPage) m_Wizard.getPage("JDBC");
    }

    public IWizardPage getPreviousPage() {
        return m_Wizard.getPage("JDBC");
    }

    public void setJDBCProperties(Properties props) {
        m_Model.m_Rows.clear();
        if (props != null) {
            // The TreeSet sorts the names, so rows appear in alphabetical order whatever order the
            // Properties yields.
            for (String name : new TreeSet<String>(props.stringPropertyNames())) {
                m_Model.m_Rows.add(new String[] {name, props.getProperty(name)});
            }
        }
        m_Model.fireTableDataChanged();
    }

    public Properties getJDBCProperties() {
        if (!m_Loaded) {
            return loadProperties();
        }
        m_Table.disposeEditor();
        Properties props = new Properties();
        for (String[] row : m_Model.m_Rows) {
            // Names are trimmed when stored but values are not, and a null value becomes "". When
            // two rows share a trimmed name, the later row wins: " user"=a then "user"=b gives
            // user=b.
            if (StringUtil.notEmpty(row[0])) {
                props.setProperty(row[0].trim(), row[1] == null ? "" : row[1]);
            }
        }
        return props;
    }

    public void doFinish() {
        getJDBCPage().setJDBCProperties(getJDBCProperties());
    }

    public void actionPerformed(ActionEvent e) {
        String cmd = e.getActionCommand();
        if ("plus".equals(cmd)) {
            m_Table.disposeEditor();
            // The new row goes at the end, at an index equal to the old size; it is selected and
            // its name cell opened for editing.
            int row = m_Model.m_Rows.size();
            m_Model.m_Rows.add(new String[] {"", ""});
            m_Model.fireTableRowsInserted(row, row);
            m_Table.select(row);
            m_Table.editCell(row, 0);
        } else if ("minus".equals(cmd)) {
            m_Table.disposeEditor();
            int[] rows = m_Table.getSelectedRows();
            // Removing from the highest selected index down keeps the lower indices valid: a
            // selection of {1,3} removes row 3 first, then row 1.
            for (int i = rows.length - 1; i >= 0; i--) {
                m_Model.m_Rows.remove(rows[i]);
            }
            m_Model.fireTableDataChanged();
        }
    }

    /**
     * Table model over a list of two-element String arrays, name then value; every cell is
     * editable and edits are written straight into the array.
     */
    private static class PropertiesModel extends ElxTableModel {
        final List<String[]> m_Rows = new ArrayList<String[]>();

        PropertiesModel() {
            super(I18N.ENSEMBLE, new String[] {"DS.JDBCPropertiesPage.NAME", "DS.JDBCPropertiesPage.VALUE"});
        }

        public int getRowCount() {
            return m_Rows.size();
        }

        public Object getValueAt(int row, int col) {
            return m_Rows.get(row)[col];
        }

        public boolean isCellEditable(int row, int col) {
            return true;
        }

        public void setValueAt(Object value, int row, int col) {
            m_Rows.get(row)[col] = (String) value;
        }
    }

    private final PropertiesModel m_Model = new PropertiesModel();
    private EditableTable m_Table;
    private boolean m_Loaded;
}
