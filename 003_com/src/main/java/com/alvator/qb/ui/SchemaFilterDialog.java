/*
 * A modal dialog that edits a QBFrame's schema-name filter and starts an extraction. Two disabled
 * check boxes only show whether views are included, according to frame.checkShowView. Extract
 * copies the text field into the frame's filter and calls extract, leaving the dialog open. Close
 * and the window's close box dispose it; because the dialog is modal, the constructor does not
 * return until then.
 */
package com.alvator.qb.ui;

import com.alvator.arch.Elixir;
import com.alvator.i18n.IUIFactory;
import com.alvator.util.CodeBlock;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SchemaFilterDialog
{
  public
  SchemaFilterDialog(final QBFrame frame)
  {
    try {
      // Modal, owned by the frame's dialog, so setVisible blocks until the dialog is disposed.
      m_Dialog = new JDialog(frame.getDialog(),
                                getString("Schema-Title"), true);
      m_Dialog.addWindowListener(new WL());

      JPanel center = new JPanel(new LabelLayoutEx());
      center.add(m_Factory.newLabel(BASE, "Filter-will-extract"));
      JCheckBox tablesonly = m_Factory.newCheckBox(BASE, "Tables-only");
      JCheckBox tablesandviews = m_Factory.newCheckBox(BASE, "Tables-and-Views");
      
      // Exactly one of the two boxes is ticked, depending on checkShowView.
      if (!frame.checkShowView())
      {
        tablesonly.setSelected(true);
      }
      else if (frame.checkShowView())
      {
        tablesandviews.setSelected(true);
      }
      
      // Both boxes are disabled and serve only as a display.
      tablesonly.setEnabled(false);
      tablesandviews.setEnabled(false);
      
      center.add(tablesonly);
      // Blank labels act as spacers in the center panel.
      center.add(new JLabel("        "));
      center.add(tablesandviews);
      center.add(new JLabel("        "));
      center.add(new JLabel("        "));
      center.add(m_Factory.newLabel(BASE, "Schema-Name"));
           
      m_SchemaName = new JTextField("", 30);
      // A null filter leaves the field empty.
      if (frame.getFilter() != null)
        m_SchemaName.setText(frame.getFilter());
      center.add(m_SchemaName);
      
      JPanel south = buildSouth(frame);

      m_Dialog.getContentPane().add(center, BorderLayout.CENTER);
      m_Dialog.getContentPane().add(south, BorderLayout.SOUTH);
      
      m_Dialog.pack();

      m_Dialog.setLocationRelativeTo(frame.getDialog());
      
      m_Dialog.setVisible(true);
    }
    catch (Exception ex) {
      ex.printStackTrace(System.out);
    }
  }
  
  private JPanel buildSouth(final QBFrame frame)
  {
    JPanel south = new JPanel();

    
    // The button is created without a listener; the anonymous listener is attached next.
    JButton extract = m_Factory.newButton(BASE, "ExtractSchema", (ActionListener)null);
    extract.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ev)
      {
      // The filter is stored before extract runs, so the extraction uses the text currently typed.
      frame.setFilter(m_SchemaName.getText());
        frame.extract();
      }
    });
    south.add(extract);
    
    
    JButton close = m_Factory.newButton(BASE, "Close", (ActionListener)null);
    // The CodeBlock is built with this object and the name of its close method.
    close.addActionListener(new CodeBlock(this, "close"));
    south.add(close);
    
    return south;
  }

  public String
  getString(
    String  key)
  {
    return m_Factory.getString(BASE, key);
  }

  public void
  close()
  {
    m_Dialog.dispose();
  }

  private class WL
    extends WindowAdapter
  {
    @Override
    public void
    windowClosing(
      WindowEvent ev)
    {
      ev.getWindow().dispose();
    }
  }

  /**
   * Resource base used for the dialog's labels, buttons and getString lookups.
   */
  private static final String  BASE =
      "i18n/ensemble";

  JDialog                 m_Dialog;
  JTextField              m_SchemaName;

  private IUIFactory          m_Factory =
      Elixir.get(IUIFactory.class); 
}
