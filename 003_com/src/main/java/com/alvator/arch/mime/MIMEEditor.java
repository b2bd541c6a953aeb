/*
 * Shows the MIME manager's entries in an editable table as a global tab, lets the user add, remove
 * and edit them through a modal dialog, and writes them back on finish only when something
 * changed. The table model holds copies of the manager's entries and is rebuilt each time the tab
 * is entered, so edits stay local until performFinish hands the whole list to setEntries.
 * actionPerformed handles the table's "plus", "minus" and "edit" commands. The dialog changes the
 * entry passed to it in place and reports through isOk whether the user confirmed. The model
 * re-sorts its rows by MIME type after adds and edits.
 */
package com.alvator.arch.mime;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IGlobalTabComponent;
import com.alvator.arch.ui.ArchLayout;
import com.alvator.i18n.Bundle;
import com.alvator.ui.EditableTable;
import com.alvator.ui.EscapableDialog;
import com.alvator.v2.swing.JFileChooserEx;
import com.alvator.ui.SwingFactory;
import com.alvator.ui.TabComponent;
import com.alvator.ui.table.ElxTableModel;
import com.alvator.util.CodeBlock;
import com.alvator.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * An editor to add/remove/edit MIME types.
 */
public class MIMEEditor extends TabComponent implements IGlobalTabComponent, ActionListener {

    /**
     * Creates the editor
     * @param mgr the MIME manager
     */
    public MIMEEditor(IMIMEManager mgr) {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        m_MIMEManager = mgr;
        m_Model = new MIMEModel();
        m_Table = new EditableTable(m_Model, true, false);
        m_Table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Action events from the table arrive in actionPerformed as "plus", "minus" or "edit"
        // commands.
        m_Table.addActionListener(this);
        add(new JScrollPane(m_Table), BorderLayout.CENTER);
    }

    @Override
    public void entered() {
        // Re-reading from the manager throws away edits not yet saved; m_IsDirty is left as it is.
        m_Model = new MIMEModel();
        m_Table.setModel(m_Model);
    }

    @Override
    public String getName() {
        return Bundle.ARCH.getString("MIMEEditor.TITLE");
    }

    @Override
    public String getMessage() {
        return Bundle.ARCH.getString("MIMEEditor.MESSAGE");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        String cmd = ev.getActionCommand();
        if ("plus".equals(cmd)) {
            // A new entry starts with an empty MIME type; the dialog keeps OK disabled while the
            // type field is empty.
            MIMEEntry entry = new MIMEEntry("");
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            String title = Bundle.ARCH.getString("MIMEDialog.NEW");
            MIMEDialog dlg = new MIMEDialog(f.getFrame(), title, entry);
            f.showModal(dlg);
            if (dlg.isOk()) {
                // add re-sorts the list and returns the new row's index so it can be selected.
                // Duplicate MIME types are allowed in the list; when setEntries rebuilds the
                // manager, the later one in the list wins.
                int idx = m_Model.add(entry);
                m_Table.select(idx);
                m_IsDirty = true;
            }

        } else if ("minus".equals(cmd)) {
            int[] idxs = m_Table.getSelectedRows();
            // Removing from the highest index down keeps the lower indices valid; for a selection
            // {1, 3}, row 3 goes first, then row 1.
            Arrays.sort(idxs);
            for (int i = idxs.length - 1; i >= 0; i--) {
                m_Model.remove(idxs[i]);
            }
            // Selects the row above the first removed one: removing rows 2 and 4 selects row 1,
            // while removing row 0 selects nothing.
            int sel = idxs[0] - 1;
            if (sel >= 0 && sel < m_Model.getRowCount()) {
                m_Table.select(sel);
            }
            m_IsDirty = true;

        } else if ("edit".equals(cmd)) {
            int idx = m_Table.getSelectedRow();
            MIMEEntry entry = m_Model.getEntry(idx);
            // The copy is taken before the dialog changes the entry in place, so equals (type,
            // launch command, properties, extensions) can show whether OK actually changed
            // anything.
            MIMEEntry original = new MIMEEntry(entry);    // so we can diff
            ElixirFrame f = Elixir.get(ElixirFrame.class);
            String title = Bundle.ARCH.getString("MIMEDialog.EDIT");
            MIMEDialog dlg = new MIMEDialog(f.getFrame(), title, entry);
            f.showModal(dlg);
            if (dlg.isOk()) {
                // The MIME type may have changed, so the entry is re-sorted and its new row is
                // selected.
                idx = m_Model.updateEntry(idx);
                m_Table.select(idx);
                if (!original.equals(entry)) {
                    m_IsDirty = true;
                }
            }
        }
    }

    @Override
    public boolean containsProperty(String name) {
        if (name.startsWith("MIMEType:")) {
            // The prefix "MIMEType:" is 9 characters, so "MIMEType:text/html" selects the
            // text/html row if there is one; any name with the prefix returns true even when no
            // row matches.
            name = name.substring(9);
            int idx = m_Model.getEntryIndex(name);
            if (idx >= 0) {
                m_Table.select(idx);
            }
            return true;
        }
        return false;
    }

    @Override
    public void performFinish() {
        // When dirty, the whole model list replaces the manager's entries; failures, including the
        // RuntimeException from a failed save, are shown through Elixir.error instead of being
        // thrown.
        if (m_IsDirty) {
            try {
                m_MIMEManager.setEntries(m_Model.getEntries());
            } catch (Exception ex) {
                Elixir.error(Bundle.ARCH.getString("Error"), ex);
            }
        }
    }

    private class MIMEModel extends ElxTableModel {
        public MIMEModel() {
            super(Bundle.ARCH, COLUMNS);
            Iterator<MIMEEntry> it = m_MIMEManager.getEntries().iterator();
            while (it.hasNext()) {
                // Each entry is copied with the copy constructor so that dialog edits do not touch
                // the manager's objects before performFinish.
                m_Entries.add(new MIMEEntry(it.next()));
            }
        }

        @Override
        public int getRowCount() {
            return m_Entries.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            MIMEEntry entry = m_Entries.get(row);
            switch (col) {
            case 0: return entry.getMIMEType();
            case 1: return entry.getLaunchCommand();
            // Extensions are shown joined with ',', the same form the dialog's extensions field
            // uses.
            case 2: return StringUtil.concat(entry.getExtensions(), ',');
            default: return null;
            }
        }

        protected int add(MIMEEntry entry) {
            m_Entries.add(entry);
            Collections.sort(m_Entries);
            fireTableDataChanged();
            // indexOf uses equals, which compares every field, so an identical duplicate can make
            // this return the earlier row.
            return m_Entries.indexOf(entry);
        }

        protected void remove(int idx) {
            m_Entries.remove(idx);
            // Removing keeps the list sorted, so only a single-row deletion event is needed.
            fireTableRowsDeleted(idx, idx);
        }

        protected MIMEEntry getEntry(int idx) {
            return m_Entries.get(idx);
        }

        /**
         * Linear search on the exact MIME type; returns -1 when no row has it.
         */
        protected int getEntryIndex(String mimeType) {
            int count = m_Entries.size();
            for (int i = 0; i < count; i++) {
                MIMEEntry entry = m_Entries.get(i);
                String mt = entry.getMIMEType();
                if (mt != null && mt.equals(mimeType)) {
                    return i;
                }
            }
            return -1;
        }

        protected int updateEntry(int idx) {
            // The entry is fetched before sorting so its new position can be found afterwards.
            MIMEEntry entry = getEntry(idx);
            Collections.sort(m_Entries);
            fireTableDataChanged();
            return m_Entries.indexOf(entry);
        }

        protected List<MIMEEntry> getEntries() {
            // Returns the live list rather than a copy; setEntries reads it directly.
            return m_Entries;
        }

        private List<MIMEEntry> m_Entries = new ArrayList<MIMEEntry>();
    }

    /**
     * A dialog for adding/editing MIME entries.
     */
    public static class MIMEDialog extends EscapableDialog {

        /**
         * Creates the dialog
         * @param parent the parent frame
         * @param title the title for the dialog
         * @param entry the entry
         */
        public MIMEDialog(JFrame parent, String title, MIMEEntry entry) {
            super(parent);
            setModal(true);
            setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            setTitle(title);
            m_Entry = entry;
            buildUI();
            m_MIMEType.setText(m_Entry.getMIMEType());
            m_Launcher.setText(m_Entry.getLaunchCommand());
            m_Extensions.setText(StringUtil.concat(m_Entry.getExtensions(), ','));
            // Each change to the type field re-runs checkEnabled, and the final call sets OK's
            // initial state.
            m_MIMEType.getDocument().addDocumentListener(new CodeBlock(this, "checkEnabled"));
            pack();
            setLocationRelativeTo(parent);
            m_MIMEType.requestFocus();
            checkEnabled();
        }

        /**
         * Returns true if the user clicked OK
         */
        public boolean isOk() {
            return m_IsOk;
        }

        public void dots() {
            // Strips a trailing " %s" (3 chars) or " \"%s\"" (5 chars) and surrounding quotes to
            // find the executable for the chooser. Example: "\"/opt/viewer/bin/view\" %s" becomes
            // /opt/viewer/bin/view; choosing a file then gives its quoted absolute path followed
            // by " \"%s\"".
            boolean gotPercentS = false;
            String txt = m_Launcher.getText().trim();
            if (txt.endsWith(" %s") || txt.endsWith(" \"%s\"")) {
                gotPercentS = true;
                txt = txt.substring(0, txt.length() - (txt.endsWith(" %s") ? 3 : 5)).trim();
            }
            if (txt.length() > 1 && txt.startsWith("\"") && txt.endsWith("\"")) {
                txt = txt.substring(1, txt.length() - 1);
            }
            String desc = Bundle.ARCH.getString("MIMEEditor.EXEFileType");
            JFileChooserEx fc = new JFileChooserEx();
            fc.setFilter("exe", desc);
            File file = new File(txt);
            // A missing file falls back to its parent directory; empty text has no parent, so the
            // chooser opens without a selection.
            if (!file.exists()) {
                file = file.getParentFile();
            }
            if (file != null && file.exists()) {
                fc.setSelectedFile(file);
            }
            if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                String launch = fc.getSelectedFile().getAbsolutePath();
                launch = '\"' + launch + '\"';
                if (gotPercentS) {
                    launch += " \"%s\"";
                }
                m_Launcher.setText(launch);
            }
        }

        public void ok() {
            // Overwrites the caller's entry in place. Extensions are split on commas, empty pieces
            // are skipped and the rest trimmed, so "htm, HTML,," gives "htm" and "HTML"; they are
            // not lowercased here.
            m_Entry.setMIMEType(m_MIMEType.getText());
            m_Entry.setLaunchCommand(m_Launcher.getText());
            m_Entry.removeAllExtensions();
            String[] exts = m_Extensions.getText().split(",");
            for (int i = 0; i < exts.length; i++) {
                if (StringUtil.notEmpty(exts[i])) {
                    m_Entry.addExtension(exts[i].trim());
                }
            }
            // m_IsOk is set only here, so cancel or closing the window leaves it false.
            m_IsOk = true;
            dispose();
        }

        public void cancel() {
            dispose();
        }

        public void checkEnabled() {
            m_Ok.setEnabled(StringUtil.notEmpty(m_MIMEType.getText()));
        }

        private void buildUI() {
            // Layout constraints refer to components by the names given to SwingFactory, such as
            // "mime-type" and "launcher", so renaming a field means renaming it in these calls
            // too.
            ArchLayout layout = new ArchLayout();
            JComponent c = (JComponent) getContentPane();
            c.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            c.setLayout(layout);

            // add labels
            c.add(SwingFactory.newLabel("mime-type-label"));
            c.add(SwingFactory.newLabel("launcher-label"));
            c.add(SwingFactory.newLabel("extensions-label"));

            // add dots button
            JButton dots = SwingFactory.newDotsButton("dots", new CodeBlock(this, "dots"));
            c.add(dots);
            layout.stickRight("dots");
            layout.setHeight("dots", "launcher");
            layout.vCenter("dots", "launcher");

            // line up labels with fields
            layout.stickLeft("mime-type-label");
            layout.stickLeft("launcher-label");
            layout.stickLeft("extensions-label");
            layout.vCenter("mime-type-label", "mime-type");
            layout.vCenter("launcher-label", "launcher");
            layout.vCenter("extensions-label", "extensions");

            // add fields
            c.add(m_MIMEType);
            c.add(m_Launcher);
            c.add(m_Extensions);
            c.add(SwingFactory.newLabel("note"));

            // layout fields
            layout.stickRight("mime-type");
            // The launcher field stretches up to the dots button, which is pinned to the right
            // edge.
            layout.putLeft("launcher", "dots");
            layout.stickRight("extensions");
            layout.stickTop("mime-type");
            layout.putRight("mime-type", "mime-type-label,launcher-label,extensions-label", 10);
            layout.alignBelow("launcher", "mime-type");
            layout.alignBelow("extensions", "launcher");
            layout.alignBelow("note", "extensions");

            // add default buttons
            m_Ok = SwingFactory.newOkButton(new CodeBlock(this, "ok"));
            JButton cancel = SwingFactory.newCancelButton(new CodeBlock(this, "cancel"));
            c.add(m_Ok);
            c.add(cancel);
            Bundle.ARCH_MAP.injectComponents("MIMEDialog.", this);
            layout.stickRight("SwingFactory.Cancel");
            layout.putBelow("SwingFactory.Cancel", "note", 5);
            layout.putLeft("SwingFactory.Ok", "SwingFactory.Cancel", -10);
            layout.vCenter("SwingFactory.Ok", "SwingFactory.Cancel");
        }

        /**
         * The caller's entry, changed in place by ok.
         */
        private MIMEEntry m_Entry;
        private JTextField m_MIMEType = SwingFactory.newTextField("mime-type");
        private JTextField m_Launcher = SwingFactory.newTextField("launcher");
        private JTextField m_Extensions = SwingFactory.newTextField("extensions");
        private JButton m_Ok;
        private boolean m_IsOk;
    }

    private IMIMEManager m_MIMEManager;
    private EditableTable m_Table;
    private MIMEModel m_Model;
    /**
     * Set by adds, removals and edits that changed an entry; read by performFinish.
     */
    private boolean m_IsDirty;

    /**
     * Bundle keys for the column headers, in the order of getValueAt's columns 0 to 2.
     */
    private static final String[] COLUMNS = {
        "MIMEEditor.MIME-Type",
        "MIMEEditor.Launcher",
        "MIMEEditor.Extensions",
    };
}
