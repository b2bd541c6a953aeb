/*
 * Shows a modal dialog for creating and deleting links between columns of two tables. The
 * constructor builds the table choices, lays out two table and column pickers above a list of the
 * model's links, then blocks in setVisible until the dialog closes. Each combo box feeds its own
 * column list through a ComboListener, and the add action reads the two column lists. The link
 * list reads the model live and refreshes on the model's "links" property change. That listener is
 * attached in the constructor and removed when the window closes.
 */
package com.alvator.qb.ui;

import com.alvator.ensemble.I18N;
import com.alvator.qb.model.QBTable;
import com.alvator.qb.ui.action.AddLink;
import com.alvator.qb.ui.action.DeleteLinkFromList;
import com.alvator.ui.LCellRenderer;
import com.alvator.ui.SwingFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.EventListener;

import javax.swing.AbstractListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class QBLinkBuilder 
{
    public QBLinkBuilder(QBFrame frame)
    {
        m_Frame = frame;
		QBTable[] tables = m_Frame.getModel().getTables();
        m_ListModel = new LinkListModel();
        m_Frame.getModel().addPropertyChangeListener(m_ListModel);
        ArrayList<QBTableTreeNode> listOfTables = new ArrayList<QBTableTreeNode>();
        // An empty schema selection means no filter, so every table is offered. Otherwise only
        // tables whose schema is in the selection are kept: with selection [A] and tables A.X and
        // B.Y, only A.X appears.
        boolean bEmpty = m_Frame.getModel().getSelectedSchemas().isEmpty();
        for (int i = 0; i < tables.length; i++) {
        	if (!bEmpty) {
        		if (m_Frame.getModel().getSelectedSchemas().contains(tables[i].getSchema())) {
        			listOfTables.add(new QBTableTreeNode(tables[i]));
        		}
        	} else {
        		listOfTables.add(new QBTableTreeNode(tables[i]));
        	}
        }
        m_Tables = listOfTables.toArray(new QBTableTreeNode[listOfTables.size()]);
        m_Dialog = new JDialog(m_Frame.getDialog(), I18N.ENSEMBLE.getString("Relationship-Builder"), true);
        // Both the close button and the window's close box end in dispose, which fires
        // windowClosed, so the listener is removed on either path and the model stops notifying a
        // discarded list.
        m_Dialog.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent ev)
            {
                ev.getWindow().dispose();
            }
            public void windowClosed(WindowEvent ev)
            {
                m_Frame.getModel().removePropertyChangeListener(m_ListModel);
            }
        });
        Container c = m_Dialog.getContentPane();
        JPanel p = new JPanel(new GridLayout(1, 2));
        // The left and right panels must be built before the bottom panel, because the add action
        // is handed m_LeftColumns and m_RightColumns, and before the selections made below.
        p.add(getLeftPanel());
        p.add(getRightPanel());
        c.add(p);
        c.add(getBottomPanel(), "South");
        // The combo box already shows its first item, so selecting index 0 fires no item event and
        // the columns are loaded directly. The right side starts on the second table so the two
        // sides differ.
        m_LeftTables.setSelectedIndex(0);
        m_LeftColumns.setListData(m_Tables[0].getTable().getColumns());
        m_RightTables.setSelectedIndex(1);
        m_RightColumns.setListData(m_Tables[1].getTable().getColumns());
		I18N.ENSEMBLE_MAP.injectComponents("QBLinkBuilder.", m_Dialog);
        m_Dialog.pack();
        m_Dialog.setLocationRelativeTo(m_Frame.getDialog());
        // The dialog is modal, so this call returns only after the dialog has been closed.
        m_Dialog.setVisible(true);
    }

    public QBFrame getFrame()
    {
        return m_Frame;
    }    
    /**
     * Asks the add and delete actions to refresh their own state; both are created in
     * getBottomPanel, which must have run first.
     */
    public void checkState()
    {
        m_Add.checkState();
        m_Delete.checkState();
    }
    protected JComponent getLeftPanel()
    {
        JPanel p = new JPanel(new BorderLayout());
        m_LeftTables = new JComboBox<QBTableTreeNode>(m_Tables);
        m_LeftTables.setRenderer(new LCellRenderer());
        m_LeftColumns = SwingFactory.newList();
        m_LeftTables.addItemListener(new ComboListener(m_LeftColumns));
        p.add(m_LeftTables, "North");
        m_LeftColumns.setVisibleRowCount(8);
        p.add(new JScrollPane(m_LeftColumns), "Center");
        return p;
    }
    protected JComponent getRightPanel()
    {
        JPanel p = new JPanel(new BorderLayout());

        m_RightTables = new JComboBox<QBTableTreeNode>(m_Tables);
        m_RightTables.setRenderer(new LCellRenderer());
        m_RightColumns = SwingFactory.newList();
        m_RightTables.addItemListener(new ComboListener(m_RightColumns));
        p.add(m_RightTables, "North");
        m_RightColumns.setVisibleRowCount(8);
        p.add(new JScrollPane(m_RightColumns), "Center");
        return p;
    }
    protected JComponent getBottomPanel()
    {
        JPanel p = new JPanel(new BorderLayout());
        // The list shares m_ListModel, so it shows the model's links without being filled here.
        JList list = SwingFactory.newList(m_ListModel);
        list.setVisibleRowCount(8);
        list.setCellRenderer(new LCellRenderer());
        p.add(new JScrollPane(list));
        JPanel north = new JPanel();
        JPanel south = new JPanel();
		m_Add = new AddLink(this, m_Frame, m_LeftColumns, m_RightColumns);
		JButton add = new JButton(m_Add);
		m_Delete = new DeleteLinkFromList(this, m_Frame, list);
		JButton delete = new JButton(m_Delete);
        JButton close = SwingFactory.newButton("close", (ActionListener) null);
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ev)
            {
                m_Dialog.dispose();
            }
        });
        north.add(add);
        north.add(delete);
        south.add(close);
        p.add(north, "North");
        p.add(south, "South");
        return p;
    }
	private class ComboListener implements ItemListener
	{
		private JList m_List;
		public ComboListener(JList list)
		{
			m_List = list;
		}
		/**
		 * A selection change fires a deselect event for the old item and then a select event for
		 * the new one. Each event reloads the columns, so the newly chosen table's columns are
		 * what remain. A null item clears the list.
		 */
		public void itemStateChanged(ItemEvent ev)
		{
			QBTableTreeNode node = (QBTableTreeNode) ev.getItem();
			if (node != null) {
				m_List.setListData(node.getTable().getColumns());
			} else {
				m_List.setListData(new Object[0]);
			}
		}
	}
    /**
     * Holds no copy of the links: size and elements come from the model on each call, and
     * getElementAt wraps a new QBLinkTreeNode every time.
     */
    private class LinkListModel extends AbstractListModel implements PropertyChangeListener
    {
        public void propertyChange(PropertyChangeEvent ev)
        {
            // Other property changes are ignored. A "links" change tells every attached list that
            // the range 0 to size-1 changed, so each one re-reads from the model.
            if (ev.getPropertyName().equals("links")) {
                ListDataEvent lde = new ListDataEvent(this, ListDataEvent.CONTENTS_CHANGED, 0, getSize() - 1);
                EventListener[] ls = getListeners(ListDataListener.class);
                for (int i = 0; i < ls.length; i++) {
                    ((ListDataListener) ls[i]).contentsChanged(lde);
                }
            }
        }

        public int getSize()
        {
            return m_Frame.getModel().getLinkCount();
        }
        public Object getElementAt(int idx)
        {
            return new QBLinkTreeNode(m_Frame.getModel().getLink(idx));
        }
    }
    private final QBFrame m_Frame;
	private final JDialog m_Dialog;
    private JComboBox m_LeftTables;
    private JList m_LeftColumns;
    private JComboBox m_RightTables;
    private JList m_RightColumns;
    private final QBTableTreeNode[] m_Tables;
    private final LinkListModel m_ListModel;
	private AddLink m_Add;
	private DeleteLinkFromList m_Delete;
}
