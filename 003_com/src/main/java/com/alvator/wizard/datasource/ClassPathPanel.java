/*
 * Edits an ordered list of classpath entries in a table and joins the enabled ones into one path
 * string. The table's plus, edit, minus, up and down buttons arrive as action commands in
 * actionPerformed, which hands each to a method that changes the shared PathElementModel. Adding
 * and editing open a modal PathElementDialog, which writes the typed path into the element only
 * when OK is pressed; the panel checks isOk after setVisible returns. getPath walks the model in
 * row order, skips disabled entries and puts File.pathSeparatorChar between the rest.
 * setPathElements empties the model before loading a new list.
 */
package com.alvator.wizard.datasource;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.data2.datasource.object.PathElement;
import com.alvator.ensemble.I18N;
import com.alvator.v2.swing.JFileChooserEx;
import com.alvator.ui.OrderedEditableTable;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.TableUtil;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;
import com.alvator.util.URLUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself as the table's action listener, so every toolbar button of the table ends up in
 * actionPerformed.
 */
public class ClassPathPanel extends JPanel implements ActionListener
{
    /**
     * Holds the rows; every edit method and getPath read or change this one model, so table order
     * is classpath order.
     */
    protected PathElementModel m_PathElementModel;
    protected OrderedEditableTable m_Table;
    
    /**
     * Modal editor for a single PathElement's path; since setVisible blocks until ok or cancel
     * disposes it, the caller can read isOk right after.
     */
    public static class PathElementDialog extends JDialog
        implements DocumentListener
    {
        protected ArchLayout m_Layout;
        /**
         * The element being edited; ok() writes into it directly, so Cancel or closing the window
         * leaves it untouched.
         */
        protected PathElement m_Group;
        /**
         * Set only by ok(); stays false when the dialog is closed any other way.
         */
        private boolean m_IsOk;

        private JTextField m_PathElement;
        private JButton m_Ok;
        private JButton m_Cancel;

        public PathElementDialog(JFrame f, String title, PathElement group)
        {
            // The true flag makes the dialog modal, which is what lets callers read the result
            // straight after setVisible(true).
            super(f, title, true);
            
            m_Group = group;

            setDefaultCloseOperation(DISPOSE_ON_CLOSE);

            m_Layout = new ArchLayout();
            JPanel c = new JPanel(m_Layout);
            getContentPane().add(c);
            c.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

            // buildUI must come first: setupConstraints refers to the component names given there,
            // and updateButtons needs m_Ok and m_PathElement to exist.
            buildUI(c);

            setupConstraints();

            //
            // UI Update
            //
            
            updateButtons();

            // Keeps the preferred height but fixes the width at 500 before pack, giving the path
            // field room.
            Dimension sz = c.getPreferredSize();
            sz.width = 500;
            c.setPreferredSize(sz);
            
            pack();
            setLocationRelativeTo(f);
        }

        protected void buildUI(JPanel c)
        {
            //
            // UI COMPONENTS
            //
            
            m_PathElement = SwingFactory.newTextField("element", m_Group.getPath(), 32);
            // Every keystroke re-runs updateButtons, so OK tracks whether the field is empty.
            m_PathElement.getDocument().addDocumentListener(this);

            JButton dots = SwingFactory.newDotsButton("dots", new CodeBlock(this, "dots"));
            
            m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
            
            m_Cancel = SwingFactory.newCancelButton(new CodeBlock(this, "cancel"));
            
            // Create Control Panel
            
            JPanel m_CtrlPanel = new JPanel();
            // This name is what setupConstraints uses to pin the button strip to the bottom.
            m_CtrlPanel.setName("ctrlpanel");
            
            m_CtrlPanel.add(m_Ok);
            m_CtrlPanel.add(m_Cancel);
            
            //
            // Add Components To Container
            //
            
            c.add(SwingFactory.newLabel("element-label"));
            c.add(m_PathElement);
            c.add(dots);
            c.add(m_CtrlPanel);

            // Inject All String
            
            I18N.ENSEMBLE_MAP.injectComponents("PathElementDialog.", this);
        }

        protected void setupConstraints()
        {
            // Label at the left, field stretched between label and the dots button at the right,
            // all on the top row; the OK/Cancel strip sits centred at the bottom.
            m_Layout.stickLeft("element-label");
            m_Layout.vCenter("element-label", "element");
            m_Layout.putRight("element", "element-label", 10);

            m_Layout.vCenter("dots", "element");
            m_Layout.stickRight("dots");
            
            m_Layout.putLeft("element", "dots");
            m_Layout.stickTop("element");
            
            m_Layout.stickBottom("ctrlpanel");
            m_Layout.hCenter("ctrlpanel");
        }

        /**
         * Opens a jar/zip chooser preselected on the element's stored path, not the field's
         * current text; a URL or empty path is not preselected since it cannot name a local File.
         */
        public void dots()
        {
            JFileChooserEx fc = new JFileChooserEx();
            fc.addFilter("jar|zip", I18N.ENSEMBLE.getString("ClassPathPanel.JarAndZipFiles"));
            
            String path = m_Group.getPath();
            if (StringUtil.notEmpty(path) && !URLUtil.isURL(path))
                fc.setSelectedFile(new File(path));

            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            {
                // Replacing the text fires the document listener, so OK is re-enabled for the
                // chosen file.
                m_PathElement.setText(fc.getSelectedFile().getAbsolutePath());
            }
        }

        public void ok()
        {
            // Stores the text exactly as typed, without trimming.
            m_Group.setPath(m_PathElement.getText());
                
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
        // DocumentListener Implementations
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
            // Any non-empty text enables OK, including text of only spaces.
            m_Ok.setEnabled(m_PathElement.getText().length() > 0);
        }
    }

    public ClassPathPanel()
    {
        setLayout(new BorderLayout());

        m_PathElementModel = new PathElementModel(COLUMNS);

        // Table view over the model; the extra flags go to OrderedEditableTable unchanged.
        m_Table = new OrderedEditableTable(m_PathElementModel, true, false);
        m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        TableColumnModel colModel = m_Table.getTable().getColumnModel();
        TableColumn col = colModel.getColumn(1);
        
        // Sizes the Enabled column (index 1) through TableUtil from its header key in COLUMNS.
        TableUtil.setColumnWidth(m_Table.getTable(), col, I18N.ENSEMBLE, COLUMNS[1], 20);

        // Single selection means getSelectedRow names the one row that edit, minus, up and down
        // act on.
        m_Table.setSingleSelectionMode();
        m_Table.addActionListener(this);

        add(m_Table, BorderLayout.CENTER);
    }

    public void addTableModelListener(TableModelListener tml)
    {
        m_PathElementModel.addTableModelListener(tml);
    }

    public void disposeEditor()
    {
        m_Table.disposeEditor();
    }

    public void actionPerformed(ActionEvent ev)
    {
        String cmd = ev.getActionCommand();
        
        // Commands not matched below are ignored.
        if ("plus".equals(cmd))
            addPathElement();
        else if ("edit".equals(cmd))
            editPathElement();
        else if ("minus".equals(cmd))
            removePathElement();
        else if ("up".equals(cmd))
            moveUp();
        else if ("down".equals(cmd))
            moveDown();
    }

    /**
     * Builds a fresh element, lets the dialog fill it, and adds it to the model only on OK; any
     * exception is printed and swallowed, leaving the model as it was.
     */
    protected void addPathElement()
    {
        try
        {
            PathElement group = newPathElement();
            
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            JFrame frame = f.getFrame();
            String title = I18N.ENSEMBLE.getString("DS.ClassPathDialog.ADD_PATH_ELEMENT");
            
            PathElementDialog dlg = new PathElementDialog(frame, title, group);
            dlg.setVisible(true);
            
            if (dlg.isOk())
                m_PathElementModel.addPathElement(group);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Edits the selected element in place; the dialog mutates it on OK and updatePathElement then
     * lets the model know the row changed.
     */
    protected void editPathElement()
    {
        PathElement group = m_PathElementModel.getPathElement(m_Table.getSelectedRow());
        
        ElixirFrame f = Elixir.get(ElixirFrame.class);
        JFrame frame = f.getFrame();
        String title = I18N.ENSEMBLE.getString("DS.ClassPathDialog.EDIT_PATH_ELEMENT");
        
        PathElementDialog dlg = new PathElementDialog(frame, title, group);
        dlg.setVisible(true);
        
        if (dlg.isOk())
            m_PathElementModel.updatePathElement(group);
    }
    
    /**
     * Looks up the selected row's element and removes that element from the model.
     */
    protected void removePathElement()
    {
        PathElement group = m_PathElementModel.getPathElement(m_Table.getSelectedRow());
        m_PathElementModel.removePathElement(group);
    }
    
    /**
     * Example: rows a.jar (enabled), b.jar (disabled), c.zip (enabled) give "a.jar:c.zip" where
     * the separator is ':' and "a.jar;c.zip" where it is ';'. With no enabled row the result is
     * "".
     */
    public String getPath()
    {
        StringBuffer pathBuff = new StringBuffer();

        List<PathElement> pathElements = m_PathElementModel.getPathElementList();

        Iterator<PathElement> it = pathElements.iterator();
        while (it.hasNext())
        {
            PathElement pe = it.next();

            // A disabled entry adds nothing, not even a separator.
            if (pe.isEnabled())
            {
                // separate from the previous enabled element only
                if (pathBuff.length() > 0)
                {
                    pathBuff.append(File.pathSeparatorChar);
                }

                pathBuff.append(pe.getPath());
            }
        }
        
        return pathBuff.toString();
    }

    public List<PathElement> getPathElements()
    {
        return m_PathElementModel.getPathElementList();
    }

    /**
     * Clearing first makes this a replacement, so repeated calls do not pile up rows; elements are
     * added in list order.
     */
    public void setPathElements(List<PathElement> pathElements)
    {
        m_PathElementModel.removeAll();

        for (PathElement pe : pathElements)
        {
            m_PathElementModel.addPathElement(pe);
        }
    }
    
    /**
     * Row 0 is already first and -1 means no selection, so both are skipped; otherwise the
     * selection follows the element, e.g. row 3 moves to 2 and row 2 is selected.
     */
    protected void moveUp()
    {
        int row = m_Table.getSelectedRow();
        if (row > 0)
        {
            PathElement group = m_PathElementModel.getPathElement(row);
            m_PathElementModel.moveUp(group);
            m_Table.select(--row);
        }
    }
    
    /**
     * Skips no selection and the last row: with 4 rows, row 3 stays put, while row 1 moves to 2
     * and row 2 becomes selected.
     */
    protected void moveDown()
    {
        int row = m_Table.getSelectedRow();
        if (row >= 0 && row < m_PathElementModel.getRowCount() - 1)
        {
            PathElement group = m_PathElementModel.getPathElement(row);
            m_PathElementModel.moveDown(group);
            m_Table.select(++row);
        }
    }
    
    /**
     * Protected so a subclass can supply its own PathElement for new rows.
     */
    protected PathElement newPathElement()
    {
        return new PathElement();
    }

    /**
     * Resource keys for the column headers; index 1 is the column sized in the constructor.
     */
    private static final String[] COLUMNS =
    {
        "TableModel.Classpath",
        "TableModel.Enabled",
    };
}
