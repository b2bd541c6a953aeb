/*
 * Keeps the scene's objects and a light point. The light starts at (100,100,100), is rotated about
 * x by pi/3 and then about y by pi/5, and is then normalized with 1.0.
 */
package com.alvator.limn;

import com.alvator.util.Point3d;

import java.util.ArrayList;
import java.util.List;

public class World
{
  public World() {
     m_Light.rotateAboutXaxis(Math.PI/3.0);
     m_Light.rotateAboutYaxis(Math.PI/5.0);
     m_Light.normalize(1.0);
  }

  public void add(Object3d obj) { m_AllObjects.add(obj); }
  public void getObjects(List<Object3d> list) { list.addAll(m_AllObjects); }

  /**
   * Both accessors go through makeClone rather than handing over the stored point.
   */
  public Point3d getLight() { return(m_Light.makeClone()); }
  public void setLight(Point3d point) { m_Light = point.makeClone(); }

  public IndexingPolygon getPolygon(String id) {
    // Returns the first match in the order objects were added, or null if no object has that id.
    for (Object3d obj: m_AllObjects) {
      IndexingPolygon p = obj.getPolygon(id);
      if (p != null) return(p);
    }
    return(null);
  }

  // ivars
  protected List<Object3d> m_AllObjects = new ArrayList<>();
  protected Point3d m_Light = new Point3d(100.0, 100.0, 100.0);
}
