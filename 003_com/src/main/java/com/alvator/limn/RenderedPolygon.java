/*
 * Draws an indexed polygon as a filled shape with a darker outline, and lets an optional Face add
 * its own drawing and bounding box. render works on the already projected java.awt.Polygon it is
 * given. It paints the fill and outline first, then passes the same polygon to the Face.
 * buildFaces adds the attached Face, if any, to a caller's list.
 */
package com.alvator.limn;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.util.List;

public class RenderedPolygon extends IndexingPolygon
{
  public RenderedPolygon(String name, int[] pts, ShadedColor color) {
    super(name, pts, color);
  }

  public RenderedPolygon(int[] pts, ShadedColor color) {
    super(pts, color);
  }

  public IndexingPolygon makeClone() {
    int[] indices = new int[m_Indices.length];
    System.arraycopy(m_Indices, 0, indices, 0, m_Indices.length);
    // The clone is built from indices and color only, without the name or the attached Face.
    return(new RenderedPolygon(indices, ((m_Color != null) ? m_Color.makeClone() : null)));
  }

  public void setFace(Face face) { m_Face = face; }
  public Face getFace() { return(m_Face); }

  public void buildFaces(List<Face> list)
  {
    if (m_Face != null) list.add(m_Face);
  }

  protected void render(Graphics2D g, RenderContext cxt, Polygon poly)
  {
    // With no color, the fill and outline are skipped, but a Face still renders.
    if (m_Color != null) {
      g.setColor(m_Color.getColor());
      g.fillPolygon(poly);
      // Now add a trace of a slightly darker color
      g.setColor(m_Color.getColor().darker());
      // The loop draws edges from each point to the next, and the line after it closes the outline
      // from the last point back to the first.
      int end = poly.npoints - 1;
      for (int i = 0; i < end; i++) g.drawLine(poly.xpoints[i],  poly.ypoints[i], 
                                               poly.xpoints[i+1],poly.ypoints[i+1]);
      g.drawLine(poly.xpoints[end],poly.ypoints[end], poly.xpoints[0], poly.ypoints[0]);
    }
    if (m_Face != null) m_Face.render(g, cxt, this, poly);
  }

  //////////////////
  // interface Face
  //////////////////

  public interface Face
  {
    /**
     * Implementations compute their box from the render context and the point array.
     */
    public abstract Rectangle2D getBoundingBox(RenderContext cxt, ArrayOf3dPoints pts);
    public abstract void render(Graphics2D g, RenderContext cxt, RenderedPolygon poly, Polygon p2);
  }

  private Face m_Face;
}
