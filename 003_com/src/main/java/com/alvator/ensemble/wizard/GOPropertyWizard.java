package com.alvator.ensemble.wizard;

import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.InOutGO;
import com.alvator.wizard.GOFirstPage;
import com.alvator.wizard.GOWizard;

import java.awt.Container;

/**
 * The property wizard of a flow node: its name and colour, then the user properties the
 * node's builder reads.
 */
public class GOPropertyWizard<T extends InOutGO> extends GOWizard {
   /**
    * The pages of rows, if any, follow the user properties in the order given (each names the next
    * itself); the subclass writes their rows to the node on finish.
    */
   public GOPropertyWizard(String titleKey, T go, String[] keys, String[][] choices, NodeRowsPage... rows) {
      super(titleKey);
      m_GO = go;
      m_Rows = rows;
      String next = rows.length > 0 ? rows[0].getName() : null;
      m_First = new GOFirstPage<T>(go, FIRST, keys.length > 0 ? PROPS : next);
      m_Pages.add(m_First);
      m_First.setWizard(this);
      I18N.ENSEMBLE_MAP.injectComponents("", (Container) m_First.getComponent());
      if (keys.length > 0)
         {
         m_Props = new UserPropertyPage(PROPS, next, go, keys, choices);
         m_Pages.add(m_Props);
         m_Props.setWizard(this);
         }
      for (NodeRowsPage p : rows)
         {
         m_Pages.add(p);
         p.setWizard(this);
         }
   }

   public T getGO() {
      return m_GO;
   }

   public boolean performFinish() {
      m_First.performFinish();
      if (m_Props != null)
         m_Props.performFinish();
      if (m_GO.getDiagram() != null)
         m_GO.getDiagram().drawShapes();
      return true;
   }

   protected static final String FIRST = "GOFirstPage";
   protected static final String PROPS = "UserPropertyPage";
   protected T m_GO;
   protected GOFirstPage<T> m_First;
   protected UserPropertyPage m_Props;
   protected NodeRowsPage[] m_Rows;
}
