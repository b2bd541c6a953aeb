/*
 * A data store graphic with only an output "data" port, saved under the tag "datadrop" and edited
 * through DataDropWizard.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.datastore.DataDropWizard;

import java.awt.Shape;
import java.awt.geom.GeneralPath;

import javax.swing.Icon;

public class DataDropGO extends DataStoreGO  {

  public DataDropGO() {
    m_Outs.add(new InOutGO.Out("data", 0.5));
    m_Text = I18N.ENSEMBLE.getString("DataDropGO.InitialText");
  }

  @Override
  public String getTagName() { return "datadrop"; }

  public void showProperties() {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    f.showWizard(new DataDropWizard(this));
  }

  /**
   * An arrow-like hexagon with a point on the right and a notch on the left, both inset by 10; for
   * left 0, right 100, top 0, bottom 40 the points are
   * (0,0),(90,0),(100,20),(90,40),(0,40),(10,20).
   */
  public Shape getShape() {
    GeneralPath path = new GeneralPath();
    path.moveTo(m_Rect.left, m_Rect.top);
    path.lineTo(m_Rect.right - 10, m_Rect.top);
    path.lineTo(m_Rect.right, m_Rect.verticalCenter());
    path.lineTo(m_Rect.right - 10, m_Rect.bottom);
    path.lineTo(m_Rect.left, m_Rect.bottom);
    path.lineTo(m_Rect.left + 10, m_Rect.verticalCenter());
    path.closePath();
    return path;
  }

  public static Icon getIcon() {
    return Icons.DATADROP;
  }

}
