/*
 * Bundles the camera, the light point and a font render context for code that draws 3d objects,
 * and hands projection of point arrays to the camera.
 */
package com.alvator.limn;

import com.alvator.util.Point3d;

import java.awt.font.FontRenderContext;

// Simple container class for context used for rendering 3d objects
public class RenderContext
{
  public RenderContext(Camera cam, Point3d light) { m_Camera = cam; m_Light = light;
                                                    // A null transform means identity, with antialiasing
                                                    // on and fractional metrics off.
                                                    m_FRC = new FontRenderContext(null,true,false);
                                                  }

  public Camera getCamera() { return(m_Camera); }
  public Point3d getLight() { return(m_Light);  }
  public ArrayOf3dPoints project(ArrayOf3dPoints pts) { return(m_Camera.project(pts)); }
  public FontRenderContext getFontRenderContext() { return(m_FRC); }

  private Camera m_Camera;
  private Point3d m_Light;
  private FontRenderContext m_FRC;
}
