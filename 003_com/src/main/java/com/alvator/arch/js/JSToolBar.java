/*
 * Keeps the JEditor that the tool bar's buttons work on; the bar cannot be dragged out, and
 * dispose only removes its components.
 */
package com.alvator.arch.js;

import com.alvator.editor.JEditor;

import javax.swing.JToolBar;

/**
 * The tool bar over a script editor.
 */
public class JSToolBar extends JToolBar
{
   public JSToolBar(JEditor editor)
   {
      m_Editor = editor;
      setFloatable(false);
   }

   public JEditor getEditor()
   {
      return m_Editor;
   }

   public void dispose()
   {
      removeAll();
   }

   private final JEditor m_Editor;
}
