/*
 * Creates a JEditor with empty text and the JavaScript editor kit, inside a scroll pane; callers
 * place getComponent in their layout and use getEditor for the text.
 */
package com.alvator.arch.js;

import com.alvator.editor.JEditor;
import com.alvator.editor.REJavaScriptTypes;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * A JavaScript editor (syntax coloured) in a scroll pane.
 */
public class ScriptEditor
{
   public ScriptEditor()
   {
      m_Editor = new JEditor("", new REJavaScriptTypes.Kit());
      m_Component = new JScrollPane(m_Editor);
   }

   public JEditor getEditor()
   {
      return m_Editor;
   }

   public JComponent getComponent()
   {
      return m_Component;
   }

   public void refresh()
   {
      // Lays the pane out again and repaints it.
      m_Component.revalidate();
      m_Component.repaint();
   }

   private final JEditor m_Editor;
   private final JScrollPane m_Component;
}
