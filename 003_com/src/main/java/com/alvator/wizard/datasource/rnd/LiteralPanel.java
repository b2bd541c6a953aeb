/*
 * Scrollable text area holding a literal value; setValue and getValue pass the text through
 * unchanged, so the stored string is exactly what was typed.
 */
package com.alvator.wizard.datasource.rnd;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class LiteralPanel extends JPanel
{
   public LiteralPanel()
   {
      setLayout(new BorderLayout());
      add(new JScrollPane(m_TextArea));
   }
   
   public void setValue(String s)
   {
      m_TextArea.setText(s);
   }
   
   public String getValue()
   {
      return m_TextArea.getText();
   }

   private JTextArea m_TextArea = new JTextArea();
}
