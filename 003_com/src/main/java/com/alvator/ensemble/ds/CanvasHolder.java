package com.alvator.ensemble.ds;

import com.alvator.arch.IUINavigator;
import com.alvator.arch.UINavigatorPath;
import com.alvator.ensemble.canvas.ICanvasPanel;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The designer tab: a stack of canvas panels of which only the top one shows. A sub-flow is
 * pushed over its parent and popped when closed; the root one stays.
 */
public class CanvasHolder extends JPanel implements IUINavigator {
   public CanvasHolder() {
      super(new BorderLayout());
   }

   public void pushCanvas(ICanvasPanel cp) {
      m_Stack.add(cp);
      show(cp);
   }

   public void popCanvas() {
      if (m_Stack.size() > 1)
         {
         m_Stack.remove(m_Stack.size() - 1);
         show(m_Stack.get(m_Stack.size() - 1));
         }
   }

   private void show(ICanvasPanel cp) {
      removeAll();
      add(cp.getComponent(), BorderLayout.CENTER);
      revalidate();
      repaint();
   }

   public void showUINavigator(UINavigatorPath path) {
      if (m_Stack.isEmpty()) return;
      Object top = m_Stack.get(m_Stack.size() - 1);
      if (top instanceof IUINavigator)
         ((IUINavigator) top).showUINavigator(path);
   }

   private List<ICanvasPanel> m_Stack = new ArrayList<ICanvasPanel>();
}
