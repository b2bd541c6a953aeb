/*
 * Lets the user view or configure the data flowing into a single "result" input on the canvas.
 * getResultSchema and buildParameters act only when exactly one DataFlowGO feeds that input, and
 * read the upstream node's schema or parameters through it. getSchema builds on getResultSchema
 * and removes discarded columns. The popup's View action also depends on getResultSchema, so View
 * is disabled when there is no single upstream. Viewing passes this node and the current view to
 * the IDataAccess service.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.arch.IViewModel;
import com.alvator.canvas.corego.GO;
import com.alvator.canvas.graph.Node;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataException;
import com.alvator.data2.DataSchema;
import com.alvator.data2.SchemaBuilder;
import com.alvator.ensemble.EnsembleAction;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.ds.DSPanel;
import com.alvator.ensemble.ds.IDataAccess;
import com.alvator.ensemble.wizard.result.ResultWizard;
import com.alvator.i18n.I18NBypass;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ResultGO extends InOutGO
{
  public ResultGO()
  {
    In in = new In("result", 0.5);

    in.setWidthToMatchLabel("secondary");
    m_Ins.add(in);

    m_Text = I18N.ENSEMBLE.getString("ResultGO.InitialText");
  }

  public void buildDeleteSet(Set<Node> set)
  {
  }

  public void drawBox(Graphics2D g)
  {
    // Draws the base box, then two black vertical bars 6 pixels inside each side; for a box from
    // x=100 to x=200 they fall at x=106 and x=194.
    super.drawBox(g);
    g.setColor(Color.black);
    g.drawLine(m_Rect.left + 6, m_Rect.top, m_Rect.left + 6, m_Rect.bottom);
    g.drawLine(m_Rect.right - 6, m_Rect.top, m_Rect.right - 6, m_Rect.bottom);
  }

  public DataSchema getSchema()
  {
    DataSchema schema = getResultSchema();
    if (schema == null) return null;

    SchemaBuilder sb = new SchemaBuilder(schema);
    // Columns in the discard set that GOUtil builds under the "Result_Discard" key are left out of
    // the returned schema.
    sb.discard(GOUtil.getDiscardSet(this, "Result_Discard"));

    return sb.getSchema();
  }

  public DataSchema getResultSchema()
  {
    In in = getIn("result");
    List<DataFlowGO> list = getFlowGOs(in);
    // Zero or several incoming flows both give null, so a result schema exists only with one
    // upstream node, whose start GO is cast to InOutGO.
    if(list.size() == 1) {
      DataFlowGO go = list.get(0);
      return ((InOutGO)go.getStartGO()).getSchema();
    }
    return null;
  }

  public void buildParameters(ArgumentMap map)
  {
    In in = getIn("result");

    List<DataFlowGO> list = getFlowGOs(in);
    // Parameters come only from the single incoming flow; with zero or several flows the map is
    // left as it was.
    if (list.size() == 1) {
      DataFlowGO go = list.get(0);

      go.buildParameters(map);
    }
  }

  public void showProperties()
  {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    f.showWizard(new ResultWizard(this));
  }

  public JPopupMenu getPopupMenu(Point pt)
  {
    JPopupMenu pm = new JPopupMenu();

    pm.add(new JMenuItem(new ViewAction()));

    JMenuItem mi = I18NBypass.newMenuItem(I18N.ENSEMBLE.getString("GO.PROPERTIES"));
    mi.addActionListener(new GO.ShowGOPropertiesListener());
    // Properties stays in the menu but is greyed out when the node is not editable.
    mi.setEnabled(isEditable());
    pm.add(mi);

    return pm;
  }

  protected class ViewAction extends EnsembleAction
  {
    public ViewAction()
    {
      super("GO.VIEW");

      // Enablement is fixed when the action is built, which happens on every getPopupMenu call, so
      // it reflects the connection at the moment the menu opens.
      setEnabled(ResultGO.this.getResultSchema() != null);
    }

    public void actionPerformed(ActionEvent e)
    {
      ElixirFrame f = Elixir.get(ElixirFrame.class);

      // The finally block restores the arrow cursor whether viewing succeeds or fails with a
      // DataException, which is reported as a reading error.
      try {
        f.setWaitCursor();

        IViewModel em = Elixir.get(IViewModel.class);
        DSPanel ds = (DSPanel) em.getCurrentView();

        IDataAccess access = Elixir.get(IDataAccess.class);

        access.viewData(ds, ResultGO.this);
      } catch (DataException ex) {
        Elixir.error(I18N.ENSEMBLE.getString("Error.Reading.Data"));
      } finally {
        f.setArrowCursor();
      }
    }
  }

}
