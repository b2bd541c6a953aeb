package com.alvator.arch.ext;

import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.util.StringUtil;

import java.lang.reflect.Method;

import javax.swing.table.DefaultTableModel;

import org.apache.log4j.Logger;

/**
 * TableModel of methods in a class.
 *
 */
public class MethodTableModel extends DefaultTableModel {
    /**
     * Keys resolved through I18N into headers; their order matches the values in each row.
     */
    public final String[] colNames = {
            "TableModel.Method",
            "TableModel.ReturnType"
    };

    /**
     * Constructor.
     *
     * @param clsName the name of the class to use
     */
    public MethodTableModel(String clsName) {
        Method[]	mtds;
        Method		m_Method;

        setColumnIdentifiers(I18NUtil.getStrings(I18N.ENSEMBLE, colNames));
        setRowCount(0);

        // When the name is empty, the table has headers but no rows.
        if (StringUtil.notEmpty(clsName)) {
            try{
                final ClassLoader cl = Thread.currentThread().getContextClassLoader();
                Class<?> selectedClass = cl.loadClass(clsName);
                // getMethods returns public methods, inherited ones included, in no guaranteed
                // order.
                mtds = selectedClass.getMethods();

                for (int i = 0; i < mtds.length; i++) {
                    m_Method = mtds[i];

                    // Add the method descriptor and return type to the row
                    addRow(	MethodDescriptor.formMethodSig(m_Method),
                            MethodDescriptor.getReturnType(m_Method));
                }
            } catch (Throwable t) {
                // Catches Throwable, so linkage errors while loading also just leave the table
                // empty and are logged at info.
                Logger.getLogger(MethodTableModel.class).info("Can't load class " + clsName + ": " + t);
            }
        }
    }

    @Override
    public int getColumnCount() {
        // Fixed at two to match colNames and the row layout.
        return 2;
    }

    @Override
    public boolean isCellEditable(int x, int y) {
        return false;
    }

    /**
     * Adds this method's information to the table.
     *
     * @param mtdSig the signature of the method
     * @param mtdRtnType the return type of the method
     */
    public void addRow(String mtdSig, String mtdRtnType) {
        // Order must match colNames: signature first, then return type.
        Object[] row = {
                mtdSig,
                mtdRtnType
        };
        super.addRow(row);
    }
}
