/*
 * Dialog that hosts one ValuesPanel above a close button. setColumnInfo passes the statistics to
 * the panel to fill, and closing disposes the window.
 */
package com.alvator.data2.values;

import com.alvator.arch.ui.ArchLayout;
import com.alvator.ensemble.I18N;
import com.alvator.ui.EscapableDialog;
import com.alvator.ui.SwingFactory;
import com.alvator.util.CodeBlock;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Shows All Values
 */
public class ValuesDialog extends EscapableDialog {

  public ValuesDialog(JFrame f) {
    super(f);
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    setTitle(I18N.ENSEMBLE.getString("ValuesDialog.TITLE"));

    setLayout(m_Layout);

    ((JComponent) getContentPane()).setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));

    add("values", m_ValuesPanel);

    JButton close = SwingFactory.newCloseButton();
    // The button is wired through a CodeBlock given this dialog and the string "close", which is
    // the name of the method below.
    close.addActionListener(new CodeBlock(this, "close"));
    add("close", close);

    m_Layout.stickTop("values");
    m_Layout.stickLeft("values");
    m_Layout.stickRight("values", 5);
    m_Layout.stickBottom("close");
    m_Layout.stickRight("close", 10);
    m_Layout.putAbove("values", "close", 5);

    pack();
    // Set after pack, this fixed 600 by 420 size replaces the packed size.
    setSize(new Dimension(600,420));
  }

  public void setColumnInfo(ColumnInfo info) {
    m_ValuesPanel.load(info);
  }

  public void close() {
    dispose();
  }

  private final ArchLayout m_Layout = new ArchLayout();
  private final ValuesPanel m_ValuesPanel = new ValuesPanel();
}
