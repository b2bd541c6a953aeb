/*
 * A list panel that performs no edits itself. Each button press is re-sent, with the panel as
 * source and the button's command, to the listeners added through addActionListener. checkEnabled
 * recomputes every button's state after each selection change, each change in the model given to
 * the constructor, and each setEnabled, so the owner only needs to change the model. The up and
 * down buttons exist only for ordered lists and are null otherwise.
 */
package com.alvator.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list with buttons beside it that send "plus", "minus", "edit" (and, when ordered, "up" and
 * "down") as ActionEvents to the listeners; the list owner does the work.
 */
public class EditableList extends JPanel {
    protected JList m_List;
    protected JButton m_Plus;
    protected JButton m_Minus;
    protected JButton m_Edit;
    /**
     * m_MoveUp and m_MoveDown stay null when the list is not ordered; checkEnabled tests m_MoveUp
     * for that.
     */
    protected JButton m_MoveUp;
    protected JButton m_MoveDown;
    /** Minus is disabled once the list is down to this many rows. */
    protected int m_MinRows;

    /**
     * The button column, stacked top to bottom in the order the buttons are added.
     */
    private final JPanel m_Buttons = new JPanel();

    public EditableList(ListModel model, boolean ordered) {
        super(new BorderLayout());
        m_List = new JList(model);
        m_Buttons.setLayout(new BoxLayout(m_Buttons, BoxLayout.Y_AXIS));
        m_Plus = addButton("plus", "+");
        m_Minus = addButton("minus", "-");
        m_Edit = addButton("edit", "...");
        if (ordered) {
            m_MoveUp = addButton("up", "\u2191");
            m_MoveDown = addButton("down", "\u2193");
        }
        // The glue takes up any spare height, so the buttons stay at the top of the column.
        m_Buttons.add(Box.createVerticalGlue());
        add(new JScrollPane(m_List), BorderLayout.CENTER);
        add(m_Buttons, BorderLayout.EAST);
        m_List.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                checkEnabled();
            }
        });
        // A model change can affect Minus and the move buttons without any change in selection,
        // such as a row added behind the last selected one.
        model.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                checkEnabled();
            }

            public void intervalRemoved(ListDataEvent e) {
                checkEnabled();
            }

            public void contentsChanged(ListDataEvent e) {
                checkEnabled();
            }
        });
        // Sets the starting states before any event arrives; with nothing selected, only Plus is
        // on.
        checkEnabled();
    }

    private JButton addButton(String cmd, String text) {
        JButton b = SwingFactory.newButton(cmd);
        b.setText(text);
        b.setActionCommand(cmd);
        b.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The source is the panel, not the button, so listeners can tell which list sent
                // the command.
                ActionEvent ev = new ActionEvent(EditableList.this, ActionEvent.ACTION_PERFORMED,
                                                 e.getActionCommand());
                for (ActionListener l : listenerList.getListeners(ActionListener.class)) {
                    l.actionPerformed(ev);
                }
            }
        });
        m_Buttons.add(b);
        return b;
    }

    public void addActionListener(ActionListener l) {
        listenerList.add(ActionListener.class, l);
    }

    /**
     * Enables the buttons from the list's state.
     */
    public void checkEnabled() {
        boolean on = isEnabled();
        // JList gives the smallest selected index, or -1 when nothing is selected.
        int idx = m_List.getSelectedIndex();
        int count = m_List.getSelectedIndices().length;
        int size = m_List.getModel().getSize();
        m_Plus.setEnabled(on);
        // Minus depends on the list's size, not on the selection count: with m_MinRows 1 and one
        // row, Minus stays off even when that row is selected.
        m_Minus.setEnabled(on && idx >= 0 && size > m_MinRows);
        m_Edit.setEnabled(on && count == 1);
        if (m_MoveUp != null) {
            m_MoveUp.setEnabled(on && count == 1 && idx > 0);
            // With 3 rows and row 2 selected, Up is on (2 > 0) and Down is off (2 < 2 fails); any
            // multiple selection turns Edit, Up and Down off.
            m_MoveDown.setEnabled(on && count == 1 && idx < size - 1);
        }
    }

    public void setEnabled(boolean b) {
        // Each button condition starts with on, so disabling the panel turns every button off,
        // Plus included.
        super.setEnabled(b);
        m_List.setEnabled(b);
        checkEnabled();
    }

    public void setCellRenderer(ListCellRenderer r) {
        m_List.setCellRenderer(r);
    }

    public int getSelectedRow() {
        return m_List.getSelectedIndex();
    }

    public int[] getSelectedRows() {
        return m_List.getSelectedIndices();
    }
}
