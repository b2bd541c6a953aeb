package com.alvator.ensemble.wizard.cube;

import com.alvator.ensemble.canvas.CubeGO;

/**
 * The cube node edited by the cube wizard.
 */
public class CubeGOWrapper {
   public CubeGOWrapper(CubeGO go) {
      m_GO = go;
   }

   public CubeGO getGO() {
      return m_GO;
   }

   private CubeGO m_GO;
}
