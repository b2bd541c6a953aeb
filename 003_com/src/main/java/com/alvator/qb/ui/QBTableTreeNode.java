/*
 * Adapts a model table for rendering in combo boxes and lists. Its name is the table's name, and
 * all instances share one table icon that is loaded once from the localized resources.
 */
package com.alvator.qb.ui;

import com.alvator.ensemble.I18N;
import com.alvator.i18n.I18NUtil;
import com.alvator.qb.model.QBTable;
import com.alvator.ui.IRenderable;

import javax.swing.Icon;

class QBTableTreeNode implements IRenderable
{
    public QBTableTreeNode(QBTable table)
    {
        m_Table = table;
    }
    public String getName()
    {
        return m_Table.getName();
    }
    public Icon getIcon()
    {
        return ICON;
    }
    public QBTable getTable()
    {
        return m_Table;
    }
    private QBTable m_Table;
    private static final Icon ICON = I18NUtil.getIcon(I18N.ENSEMBLE, "Table");
}
