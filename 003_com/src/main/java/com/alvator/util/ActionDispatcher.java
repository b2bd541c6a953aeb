package com.alvator.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls the target's no-argument method named by the action command ("plus", "up"...).
 */
public class ActionDispatcher implements ActionListener
   {
   public ActionDispatcher(Object target)
      {
      m_Target = target;
      }

   public void actionPerformed(ActionEvent e)
      {
      new CodeBlock(m_Target, e.getActionCommand()).run();
      }

   private final Object m_Target;
   }
