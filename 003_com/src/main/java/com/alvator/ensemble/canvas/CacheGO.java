/*
 * A canvas element that caches a data flow through one input and one output, both named "data". It
 * reports the schema of whatever feeds its input and passes parameter building upstream. It also
 * adds clear and refresh actions to its menu, and its settings live in user properties that
 * CacheWizard edits.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.Elixir;
import com.alvator.arch.ElixirFrame;
import com.alvator.data2.ArgumentMap;
import com.alvator.data2.DataSchema;
import com.alvator.ensemble.I18N;
import com.alvator.ensemble.canvas.action.ClearCacheAction;
import com.alvator.ensemble.canvas.action.RefreshCacheAction;
import com.alvator.ensemble.canvas.images.Icons;
import com.alvator.ensemble.wizard.cache.CacheWizard;

import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class CacheGO extends InOutGO {

  public CacheGO() {
    m_Ins.add(new In("data", 0.5));
    m_Outs.add(new Out("data", 0.5));
    
    m_Text = I18N.ENSEMBLE.getString("CacheGO.InitialText");
    
    // Defaults are expiry "0" and mode "Cache"; Cache_Filename is not set here.
    setUserProperty("Cache_Expiry", String.valueOf(0));
    setUserProperty("Cache_Mode", "Cache");
  }
  
  /**
   * Only a single incoming flow yields a schema; with none or several it returns null. The flow's
   * start must be an InOutGO.
   */
  public DataSchema getSchema() {
    In in = this.getIn("data");
    List<DataFlowGO> list = getFlowGOs(in);
    
    if (list.size() == 1) {
      DataFlowGO go = list.get(0);
    
      return ((InOutGO)go.getStartGO()).getSchema();
    }
    
    return null;
  }

  public void showProperties() {
    ElixirFrame f = Elixir.get(ElixirFrame.class);
    
    f.showWizard( new CacheWizard(this) );
  }

  public void buildParameters(ArgumentMap map) {
    In in = this.getIn("data");
    List<DataFlowGO> list = getFlowGOs(in);
    
    if (list.size() == 1) {
      DataFlowGO go = list.get(0);
      
      go.buildParameters(map);
    }
    
    // Runs even when the input is unconnected, so parameters in Cache_Filename are still
    // extracted.
    map.extractParameters(getUserProperty("Cache_Filename"));
  }
  
  public JPopupMenu getPopupMenu(Point pt) {
    JPopupMenu pm = super.getPopupMenu(pt);
    
    // Inserted at positions 1 and 2, just after the first item of the inherited menu, which
    // therefore needs at least one item.
    pm.insert(new ClearCacheAction(this), 1);
    pm.insert(new RefreshCacheAction(this), 2);
    
    return pm;
  }
  
  /**
   * Traces a hexagon pointed at the top and bottom centre. With top 0 and bottom 60, the straight
   * sides run from y 10 to y 50.
   */
  public Shape getShape() {
    GeneralPath path = new GeneralPath();
    int hcenter = m_Rect.horizontalCenter();
    
    path.moveTo(m_Rect.left, m_Rect.top+10);
    path.lineTo(hcenter, m_Rect.top);
    path.lineTo(m_Rect.right, m_Rect.top+10);
    path.lineTo(m_Rect.right, m_Rect.bottom-10);
    path.lineTo(hcenter, m_Rect.bottom);
    path.lineTo(m_Rect.left, m_Rect.bottom-10);
    path.closePath();
    
    return path;
  }
  
  public static Icon getIcon() {
    return Icons.CACHE;
  }
}
