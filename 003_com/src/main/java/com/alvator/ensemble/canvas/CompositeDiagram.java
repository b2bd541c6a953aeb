/*
 * A Diagram bound to a CompositeDataSource, whose IDirtyState adapter it uses to read and set the
 * dirty flag. It can also find the ResultGO among the objects it owns through Owns relationships.
 */
package com.alvator.ensemble.canvas;

import com.alvator.arch.IDirtyState;
import com.alvator.canvas.corego.Diagram;
import com.alvator.canvas.diagram.IPolicy;
import com.alvator.canvas.graph.Node;
import com.alvator.canvas.graph.RelCol;
import com.alvator.canvas.graph.RelType;
import com.alvator.data2.datasource.composite.CompositeDataSource;

/** The diagram holds the canvas data */

public class CompositeDiagram extends Diagram {
  /**
   * This constructor sets no data source, so isDirty and setDirty need setDataSource called first.
   */
  public CompositeDiagram() {
    super();
  }

  public CompositeDiagram(CompositeDataSource src, String name) {
    super(name);
    setDataSource(src);
  }

  public CompositeDiagram(CompositeDataSource src, String name, IPolicy p) {
    super(name, p);
    setDataSource(src);
  }

  /**
   * Rejects a source without an IDirtyState adapter, so after a successful call the dirty methods
   * always have a target.
   */
  public void setDataSource(CompositeDataSource src) {
    m_DataSource = src;
    m_DirtyState = m_DataSource.getAdapter(IDirtyState.class);
    if (m_DirtyState == null) {
      throw new IllegalArgumentException("src " + src.getClass() +
                                         " has no dirty state");
    }
  }

  /**
   * Returns the first ResultGO among the targets of this diagram's Owns relationships, or null
   * when none is owned.
   */
  public ResultGO getResult() {
    RelCol rc = getOutRelCol(RelType.Owns);
    for (Node n : rc.getTargetElements()) {
      if (n instanceof ResultGO) {
        return (ResultGO)n;
      }
    }
    return null;
  }

  public boolean isDirty() {
    return m_DirtyState.isDirty();
  }

  /**
   * Only sets the flag. Nothing in this class clears it.
   */
  public void setDirty() {
    m_DirtyState.setDirty(true);
  }
  
  public CompositeDataSource getDataSource() {
    return m_DataSource;
  }
  
  private CompositeDataSource m_DataSource;
  private IDirtyState m_DirtyState;
}
