package com.alvator.limn.chart;

import com.alvator.limn.ArrayOf3dPoints;
import com.alvator.limn.RenderContext;
import com.alvator.limn.RenderedPolygon;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Root class for overlays of chart axes on the faces of the chart axes.
 * All that is typically required to implement a subclass is to override
 * {@link #buildLabels(RenderContext, ArrayOf3dPoints, List)} to set the
 * labels for the given axis.
 */
public abstract class AbstractAxisOverlay implements RenderedPolygon.Face
{
   /** Align the text line labels to the left */
   static public final int ALIGN_LEFT = 1;
   /** Center the text line labels */
   static public final int ALIGN_CENTER = 2;
   /** Align the text line labels to the right */
   static public final int ALIGN_RIGHT = 3;

   /** Don't rotate the label */
   static public final int ORIENT_0 = 4;
   /** Rotate the label 90 degrees clockwise */
   static public final int ORIENT_90 = 5;
   /** Rotate the label 270 degrees clockwise */
   static public final int ORIENT_270 = 6;

   /**
    * Render this overlay using the given context.
    * @param g the graphics context
    * @param cxt the rendering context
    * @param owner the parent polygon
    * @param poly the 2d projection of the polygon
    */
   abstract public void render(Graphics2D g, RenderContext cxt,
                               RenderedPolygon owner, Polygon poly);

   /**
    * Build the labels for this axis
    * @param cxt the rendering context
    * @param ownerPts points of the background (not projected to 2d)
    * @param labels the list the labels are added to
    */
   abstract public void buildLabels(RenderContext cxt,
                                    ArrayOf3dPoints ownerPts,
                                    List<Label> labels);

   /**
    * Check whether a rectangle intersects any of the given rectangles
    * @param rc the rectangle to check
    * @param rects the rectangles to check against
    */
   protected boolean intersects(Rectangle2D rc, List<Rectangle2D> rects)
   {
      // Returns on the first overlap, and an empty list always gives false. Rectangle2D.intersects
      // needs interior overlap, so boxes that only share an edge, or have zero width or height,
      // don't count.
      for (Rectangle2D rect : rects) {
         if (rc.intersects(rect)) {
            return true;
         }
      }
      // Reached when rects is empty or no box overlaps rc, which is what ends the label-nudging
      // loops in BaseAxisOverlay.
      return false;
   }
}
