/*
 * Modal dialog that edits a schema column's name and data type. The constructor builds the form,
 * then the OK/Cancel strip, applies layout constraints, sets OK's state and finally sizes and
 * centres the dialog. The given column is written only in ok(), so a caller opens the dialog,
 * waits for setVisible to return and checks isOk. getTypes supplies the combo's choices and
 * packAndSize its size, both protected for subclasses to change.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.DataType;
import com.alvator.i18n.Bundle;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ColumnDialog<T extends DataSchemaPanel.SchemaColumn> extends JDialog implements DataSchemaPanel.IColumnDialog, DocumentListener
{
    public ColumnDialog(final JFrame f, final String title, final T group)
    {
        // The true flag makes it modal, so setVisible blocks until ok or cancel disposes the
        // dialog.
        super(f, true);
        
        setTitle(title);
        m_Group = group;
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // buildUI and buildSouth create the components that setupConstraints and updateButtons
        // use; m_Layout is ready already because it is a field initializer.
        getContentPane().add(buildUI(), BorderLayout.CENTER);
        getContentPane().add(buildSouth(), BorderLayout.SOUTH);
        setupConstraints();
        updateButtons();
        packAndSize();
        setLocationRelativeTo(f);
    }

    public JDialog getDialog()
    {
        return this;
    }
    
    protected void packAndSize()
    {
        pack();
        Dimension dim = getPreferredSize();
        // Doubles the packed preferred width and keeps the height, e.g. 250x120 becomes 500x120.
        this.setSize(dim.width*2, dim.height);
    }

    protected JPanel buildUI()
    {
        m_Name = SwingFactory.newTextField("name", 32);
        m_Name.setText(m_Group.name);
        m_Name.getDocument().addDocumentListener(this);
        
        m_DataType = SwingFactory.newComboBox("data-type", getTypes());
        // If the column's type is not among getTypes, the non-editable combo keeps its first entry
        // selected instead.
        m_DataType.setSelectedItem(m_Group.type);
        
        JPanel c = new JPanel(m_Layout);
        c.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        c.add(SwingFactory.newLabel("name-label"));
        c.add(m_Name);

        c.add(m_DataType);
        c.add(SwingFactory.newLabel("data-type-label"));

        return c;
    }
    
    protected JPanel buildSouth()
    {
        m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
        m_Cancel = SwingFactory.newCancelButton(new CodeBlock(this, "cancel"));

        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(m_Ok);
        south.add(m_Cancel);
        
        // Enter presses OK, but only while updateButtons keeps it enabled.
        getRootPane().setDefaultButton(m_Ok);
        
        Bundle.ARCH_MAP.injectComponents(null, south);
        
        return south;
    }
    
    protected Object[] getTypes()
    {
        return DataType.TYPES;
    }
    
    protected void setupConstraints()
    {
        m_Layout.stickLeft("name-label");
        m_Layout.vCenter("name-label", "name");
        m_Layout.stickLeft("data-type-label");
        m_Layout.vCenter("data-type-label", "data-type");
        
        // The name field sits right of both labels and the type box is aligned below it, so both
        // fields line up in one column.
        m_Layout.putRight("name", "name-label,data-type-label", 10);
        m_Layout.stickRight("name");
        m_Layout.stickTop("name");
        
        m_Layout.alignBelow("data-type", "name", 5);
        m_Layout.stickRight("data-type");
    }

    public void ok()
    {
        // The name is stored trimmed, and updateButtons checks the trimmed text too.
        m_Group.name = m_Name.getText().trim();
        // The cast needs getTypes to hold only DataType values; an override returning other
        // objects would throw ClassCastException here.
        m_Group.type = (DataType)m_DataType.getSelectedItem();

        m_IsOk = true;
        dispose();
    }

    public void cancel()
    {
        dispose();
    }

    public boolean isOk()
    {
        return m_IsOk;
    }

    //
    // DOCUMENT LISTENER IMPLEMENTATIONS
    //
    
    public void changedUpdate(DocumentEvent e)
    {
        updateButtons();
    }

    public void insertUpdate(DocumentEvent e)
    {
        updateButtons();
    }

    public void removeUpdate(DocumentEvent e)
    {
        updateButtons();
    }

    protected void updateButtons()
    {
        // A name of only spaces keeps OK disabled, matching the trimmed value ok() stores.
        m_Ok.setEnabled(m_Name.getText().trim().length() > 0);
    }

    protected final ArchLayout m_Layout = new ArchLayout();
    protected final T m_Group;

    /**
     * False unless ok() ran, so closing the window counts as a cancel.
     */
    protected boolean m_IsOk;
    
    protected JTextField m_Name;
    protected JComboBox m_DataType;

    protected JButton m_Ok;
    protected JButton m_Cancel;
}
