/*
 * Base panel for the connection forms. Each helper adds a label named name + "-label", stuck to
 * the left edge and vertically centred on its component, and then adds the component under name
 * and stretches it to the right edge. Labels are added before their components, and these helpers
 * set no vertical order between rows.
 */
package com.alvator.wizard.datasource.jdbc;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.ui.SwingFactory;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

abstract class JDBCDefinitionPanel
    extends JPanel {

    public JDBCDefinitionPanel() {
        setLayout(m_Layout);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }

    protected JLabel addLabel(final String name) {
        // Callers must pass a name ending in "-label"; the 6 characters cut off below are that
        // suffix, so "url-label" is centred on "url".
        assert name.endsWith("-label");
        final JLabel item = SwingFactory.newLabel(name);
        add(item);
        m_Layout.stickLeft(name);
        // centre on the component named without the "-label" suffix
        m_Layout.vCenter(name, name.substring(0, name.length() - 6));
        return item;
    }

    protected JTextField addField(final String name) {
        addLabel(name + "-label");
        final JTextField item = SwingFactory.newTextField(name);
        add(item);
        m_Layout.stickRight(name);
        return item;
    }

    protected JTextArea addTextArea(final String name,
                                    final JTextArea ta) {
        // The caller's text area is named here because the layout finds components by name.
        ta.setName(name);
        addLabel(name + "-label");
        add(ta);
        m_Layout.stickRight(name);
        return ta;
    }

    protected JComboBox addCombo(final String name) {
        addLabel(name + "-label");
        final JComboBox item = SwingFactory.newComboBox(name);
        add(name, item);
        m_Layout.stickRight(name);
        return item;
    }

    protected ArchLayout m_Layout = new ArchLayout();
}
