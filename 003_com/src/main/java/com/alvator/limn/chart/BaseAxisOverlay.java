package com.alvator.limn.chart;

import com.alvator.limn.ArrayOf3dPoints;
import com.alvator.limn.Line3d;
import com.alvator.limn.RenderContext;
import com.alvator.limn.RenderedPolygon;
import com.alvator.util.Point3d;
import com.alvator.util.StringUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Overlay for chart base axes (bottom left and right axes) on the base
 * orthogonal to the slices.  Draws the grid (depth lines) and labels on the
 * base (if any).
 */
public class BaseAxisOverlay extends AbstractAxisOverlay
{
   /** The distance from the bottom of the background that tick labels are drawn */
   static public final int TICK_GAP = 10;

   /** The distance the axis labels are drawn from the axis */
   static public final int LABEL_GAP = 30;

   /**
    * Construct {@link BaseAxisOverlay} from the left and right axis values
    */
   public BaseAxisOverlay(IAxisValues left, IAxisValues right)
   {
      // Either side may be null. That side then draws no grid and builds no labels, which is how
      // ChartWorld passes a base with only one bottom axis.
      m_LeftAxisValues = left;
      m_RightAxisValues = right;
   }

   /**
    * Provide the details for drawing the left axis
    * @param gridColor the color to use for the grid
    * @param labelColor the color to use for the label (if any)
    * @param labelFont the font to use for the label (if any)
    */
   public void setLeftTickUi(Color gridColor, Color labelColor, Font labelFont)
   {
      m_LeftGridColor = gridColor;
      m_LeftTickLabelColor = labelColor;
      m_LeftTickLabelFont = labelFont;
   }

   /**
    * Provide the details for drawing the left axis title
    * @param label the title
    * @param labelColor the color to use for the label
    * @param labelFont the font to use for the label
    */
   public void setLeftLabelUi(String label, Color labelColor, Font labelFont)
   {
      m_LeftLabel = label;
      m_LeftLabelColor = labelColor;
      m_LeftLabelFont = labelFont;
   }

   /**
    * Provide the details for drawing the right axis
    * @param gridColor the color to use for the grid
    * @param labelColor the color to use for the label (if any)
    * @param labelFont the font to use for the label (if any)
    */
   public void setRightTickUi(Color gridColor, Color labelColor, Font labelFont)
   {
      m_RightGridColor = gridColor;
      m_RightTickLabelColor = labelColor;
      m_RightTickLabelFont = labelFont;
   }

   /**
    * Provide the details for drawing the right axis title
    * @param label the title
    * @param labelColor the color to use for the label
    * @param labelFont the font to use for the label
    */
   public void setRightLabelUi(String label, Color labelColor, Font labelFont)
   {
      m_RightLabel = label;
      m_RightLabelColor = labelColor;
      m_RightLabelFont = labelFont;
   }

   /**
    * Override to build the labels for the left and right axes
    * @see AbstractAxisOverlay#buildLabels(RenderContext, ArrayOf3dPoints, List)
    */
   public void buildLabels(RenderContext cxt,
                           ArrayOf3dPoints ownerPts,
                           List<Label> labels)
   {
      buildLeftLabels(cxt, ownerPts, labels);
      buildRightLabels(cxt, ownerPts, labels);
   }

   /**
    * Builds tick labels and title for the left axis. Vertex indices follow ChartAxes.buildPoints:
    * 0 is (-1,-1,-1), 1 is (-1,-1,200), 5 is (200,-1,-1) and 6 is (200,-1,200). Any other vertex
    * layout would misplace everything here.
    */
   public void buildLeftLabels(RenderContext cxt,
                               ArrayOf3dPoints ownerPts,
                               List<Label> labels)
   {
      if (m_LeftAxisValues == null || !m_LeftAxisValues.isShowAxis()) {
         return;
      }
      // Holds the boxes of this axis's tick labels only, so the title is moved off these and not
      // off the other axis's labels.
      List<Rectangle2D> rects = new ArrayList<Rectangle2D>();
      FontRenderContext frc = cxt.getFontRenderContext();
      Line3d frontLeft = new Line3d(ownerPts.getPoint(1), ownerPts.getPoint(6));
      Line3d backRight = new Line3d(ownerPts.getPoint(0), ownerPts.getPoint(5));

      if (m_LeftAxisValues.isShowTickLabels()) {
         Line3d backEdge = new Line3d(ownerPts.getPoint(0), ownerPts.getPoint(1));
         Line3d frontEdge = new Line3d(ownerPts.getPoint(5), ownerPts.getPoint(6));

         // tickLine joins the TICK_GAP extensions of edges 0-1 and 5-6. It runs in x like the left
         // grid lines, so a location lands on the same fraction of both.
         Point3d backPoint = backEdge.extend(TICK_GAP);
         Point3d frontPoint = frontEdge.extend(TICK_GAP);
         Line3d tickLine = new Line3d(backPoint, frontPoint);

         Point3d pt1;
         ArrayOf3dPoints pts;
         ArrayOf3dPoints screenPts;
         int count = m_LeftAxisValues.getPositionCount();
         for (int i = 0; i < count; i++) {
            IAxisValues.Position pos = m_LeftAxisValues.getPosition(i);
            // location is a fraction and Line3d.position takes a percent, so 0.25 becomes 25.
            double locPercent = pos.location*100;

            // Tick labels
            pt1 = tickLine.position(locPercent);

            // Project to 2d and draw
            pts = new ArrayOf3dPoints(1);
            // The anchor is lowered 5 units in y before projection, below the base plane at y =
            // -1.
            pts.setPoint(0, pt1.x, pt1.y-5, pt1.z);
            screenPts = cxt.project(pts);

            Point pt = new Point((int)screenPts.x[0], (int)screenPts.y[0]);
            Label label = new Label(pos.label, pt, ALIGN_RIGHT, ORIENT_0,
                                    m_LeftTickLabelColor, m_LeftTickLabelFont);
            rects.add(label.getBoundingBox(frc));
            labels.add(label);
         }
      }

      // Add any axis description
      if (StringUtil.notEmpty(m_LeftLabel)) {
         // The title anchor uses the midpoints of the two edges the left grid lines span. They are
         // projected, then handed to LimnUtil.extend with LABEL_GAP in screen pixels.
         Point3d pt1 = backRight.position(50);
         Point3d pt2 = frontLeft.position(50);

         // Project to 2d and draw
         ArrayOf3dPoints pts = new ArrayOf3dPoints(2);
         pts.setPoint(0, pt1.x, pt1.y, pt1.z);
         pts.setPoint(1, pt2.x, pt2.y, pt2.z);
         ArrayOf3dPoints screenPts = cxt.project(pts);

         Point pt = LimnUtil.extend(screenPts.x[0], screenPts.y[0],
                                    screenPts.x[1], screenPts.y[1],
                                    LABEL_GAP);
         Label label = new Label(m_LeftLabel, pt, ALIGN_RIGHT, ORIENT_0,
                                 m_LeftLabelColor, m_LeftLabelFont);

         // constraint label position based on bbox intersections
         if (rects.size() > 0) {
            Rectangle2D lrc = label.getBoundingBox(frc);
            while (intersects(lrc, rects)) {
               label.offsetX(-3);
               label.offsetY(3);
               lrc = label.getBoundingBox(frc);
            }
         }
         labels.add(label);
      }
   }

   /**
    * Build the tick labels and title for the right axis
    */
   public void buildRightLabels(RenderContext cxt,
                                ArrayOf3dPoints ownerPts,
                                List<Label> labels)
   {
      // Mirrors buildLeftLabels with the edges swapped: ticks lie along lines varying in z, use
      // ALIGN_LEFT, and the title is nudged right and down instead of left and down.
      if (m_RightAxisValues == null || !m_RightAxisValues.isShowAxis()) {
         return;
      }
      List<Rectangle2D> rects = new ArrayList<Rectangle2D>();
      FontRenderContext frc = cxt.getFontRenderContext();
      Line3d frontRight = new Line3d(ownerPts.getPoint(6), ownerPts.getPoint(5));
      Line3d backLeft = new Line3d(ownerPts.getPoint(1), ownerPts.getPoint(0));

      if (m_RightAxisValues.isShowTickLabels()) {
         Line3d backEdge = new Line3d(ownerPts.getPoint(0), ownerPts.getPoint(5));
         Line3d frontEdge = new Line3d(ownerPts.getPoint(1), ownerPts.getPoint(6));

         Point3d backPoint = backEdge.extend(TICK_GAP);
         Point3d frontPoint = frontEdge.extend(TICK_GAP);
         Line3d tickLine = new Line3d(frontPoint, backPoint);

         Point3d pt1;
         ArrayOf3dPoints pts;
         ArrayOf3dPoints screenPts;
         int count = m_RightAxisValues.getPositionCount();
         for (int i = 0; i < count; i++) {
            IAxisValues.Position pos = m_RightAxisValues.getPosition(i);
            double locPercent = pos.location*100;

            // Tick labels
            pt1 = tickLine.position(locPercent);

            // Project to 2d and draw
            pts = new ArrayOf3dPoints(1);
            pts.setPoint(0, pt1.x, pt1.y-5, pt1.z);
            screenPts = cxt.project(pts);

            Point pt = new Point((int)screenPts.x[0], (int)screenPts.y[0]);
            Label label = new Label(pos.label, pt, ALIGN_LEFT, ORIENT_0,
                                    m_RightTickLabelColor, m_RightTickLabelFont);
            rects.add(label.getBoundingBox(frc));
            labels.add(label);
         }
      }

      // Add any axis description
      if (StringUtil.notEmpty(m_RightLabel)) {
         Point3d pt1 = backLeft.position(50);
         Point3d pt2 = frontRight.position(50);

         // Project to 2d and draw
         ArrayOf3dPoints pts = new ArrayOf3dPoints(2);
         pts.setPoint(0, pt1.x, pt1.y, pt1.z);
         pts.setPoint(1, pt2.x, pt2.y, pt2.z);
         ArrayOf3dPoints screenPts = cxt.project(pts);

         Point pt = LimnUtil.extend(screenPts.x[0], screenPts.y[0],
                                    screenPts.x[1], screenPts.y[1],
                                    LABEL_GAP);
         Label label = new Label(m_RightLabel, pt, ALIGN_LEFT, ORIENT_0,
                                 m_RightLabelColor, m_RightLabelFont);

         // constraint label position based on bbox intersections
         if (rects.size() > 0) {
            Rectangle2D lrc = label.getBoundingBox(frc);
            // Steps 3 px right and 3 px down on each pass until clear of this axis's tick boxes.
            while (intersects(lrc, rects)) {
               label.offsetX(3);
               label.offsetY(3);
               lrc = label.getBoundingBox(frc);
            }
         }
         labels.add(label);
      }
   }

   /**
    * Render grid lines and labels
    * @see AbstractAxisOverlay#render(Graphics2D, RenderContext, RenderedPolygon, Polygon)
    */
   public void render(Graphics2D g, RenderContext cxt,
                      RenderedPolygon owner, Polygon poly)
   {
      // These are the vertices of the whole ChartAxes polyhedron, not just this face, so the fixed
      // indices used below address the base corners.
      ArrayOf3dPoints ownerPts = owner.getPolyhedron().getVertices();

      // Grid lines depend only on the values being non-null. isShowAxis and isShowTickLabels are
      // checked only when building labels.
      if (m_LeftAxisValues != null) {
         drawLeftRight(g, cxt, ownerPts);
      }
      if (m_RightAxisValues != null) {
         drawRightLeft(g, cxt, ownerPts);
      }

      // Labels are drawn after the grid, so text sits over the grid lines. They are rebuilt on
      // every render, just as in getBoundingBox.
      List<Label> labels = new ArrayList<Label>();
      buildLabels(cxt, ownerPts, labels);
      for (Label label : labels) {
         label.draw(g);
      }
   }

   /**
    * @see RenderedPolygon.Face#getBoundingBox(RenderContext, ArrayOf3dPoints)
    */
   public Rectangle2D getBoundingBox(RenderContext cxt,
                                     ArrayOf3dPoints ownerPoints)
   {
      // Rebuilds the same labels as render, so the box matches what is drawn. Returns null when no
      // label is built: both sides null or hidden, or nothing shown.
      List<Label> labels = new ArrayList<Label>();
      buildLabels(cxt, ownerPoints, labels);

      FontRenderContext frc = cxt.getFontRenderContext();
      Rectangle2D rc = null;
      Iterator<Label> it = labels.iterator();
      if (it.hasNext()) {
         rc = it.next().getBoundingBox(frc);
         while (it.hasNext()) {
            // union writes into its third argument, so rc accumulates the running box.
            Rectangle2D.union(rc, it.next().getBoundingBox(frc), rc);
         }
      }
      return rc;
   }

   /**
    * Draws one grid line per left position, from frontLeft to backRight at the same percent. For
    * example, location 0.5 joins the midpoints of edges 1-6 and 0-5. pts is reused on each pass
    * and projected again every time.
    */
   private void drawLeftRight(Graphics g, RenderContext cxt,
                              ArrayOf3dPoints ownerPts)
   {
      Line3d backRight = new Line3d(ownerPts.getPoint(0), ownerPts.getPoint(5));
      Line3d frontLeft = new Line3d(ownerPts.getPoint(1), ownerPts.getPoint(6));

      Point3d pt1, pt2;
      ArrayOf3dPoints pts = new ArrayOf3dPoints(2);
      ArrayOf3dPoints screenPts;
      int count = m_LeftAxisValues.getPositionCount();
      for (int i = 0; i < count; i++) {
         IAxisValues.Position pos = m_LeftAxisValues.getPosition(i);
         double locPercent = pos.location*100;

         pt1 = frontLeft.position(locPercent);
         pt2 = backRight.position(locPercent);

         // Project to 2d and draw
         pts.setPoint(0, pt1.x, pt1.y, pt1.z);
         pts.setPoint(1, pt2.x, pt2.y, pt2.z);
         screenPts = cxt.project(pts);

         g.setColor(m_LeftGridColor);
         g.drawLine((int)screenPts.x[0], (int)screenPts.y[0],
                    (int)screenPts.x[1], (int)screenPts.y[1]);
      }
   }

   /**
    * Same as drawLeftRight for the right positions, using edges 6-5 and 1-0.
    */
   private void drawRightLeft(Graphics g, RenderContext cxt,
                              ArrayOf3dPoints ownerPts)
   {
      Line3d backLeft = new Line3d(ownerPts.getPoint(1), ownerPts.getPoint(0));
      Line3d frontRight = new Line3d(ownerPts.getPoint(6), ownerPts.getPoint(5));

      Point3d pt1, pt2;
      ArrayOf3dPoints pts = new ArrayOf3dPoints(2);
      ArrayOf3dPoints screenPts;
      int count = m_RightAxisValues.getPositionCount();
      for (int i = 0; i < count; i++) {
         IAxisValues.Position pos = m_RightAxisValues.getPosition(i);

         double locPercent = pos.location*100;

         pt1 = frontRight.position(locPercent);
         pt2 = backLeft.position(locPercent);

         // Project to 2d and draw
         pts.setPoint(0, pt1.x, pt1.y, pt1.z);
         pts.setPoint(1, pt2.x, pt2.y, pt2.z);
         screenPts = cxt.project(pts);

         g.setColor(m_RightGridColor);
         g.drawLine((int)screenPts.x[0], (int)screenPts.y[0],
                    (int)screenPts.x[1], (int)screenPts.y[1]);
      }
   }

   /**
    * These defaults hold until the set...Ui methods replace them; the titles start unset.
    */
   private Color m_LeftGridColor = Color.gray;
   private Color m_LeftTickLabelColor = Color.blue;
   private Font m_LeftTickLabelFont = ChartWorld.DEFAULT_LABEL_FONT;
   private String m_LeftLabel;
   private Color m_LeftLabelColor = Color.black;
   private Font m_LeftLabelFont = ChartWorld.DEFAULT_LABEL_FONT;

   private IAxisValues m_LeftAxisValues;

   private Color m_RightGridColor = Color.gray;
   private Color m_RightTickLabelColor = Color.blue;
   private Font m_RightTickLabelFont = ChartWorld.DEFAULT_LABEL_FONT;
   private String m_RightLabel;
   private Color m_RightLabelColor = Color.black;
   private Font m_RightLabelFont = ChartWorld.DEFAULT_LABEL_FONT;

   private IAxisValues m_RightAxisValues;
}
