/*
 * Holds up to four sets of axis values and, on build, creates the chart base and attaches an
 * overlay face to each of its first three polygons whose values are present. Left values go to
 * polygon 0, right values to polygon 1, and either bottom set to polygon 2 through one
 * BaseAxisOverlay. The overlay getters return null before build and for any absent side.
 */
package com.alvator.limn.chart;

import com.alvator.limn.RenderedPolygon;
import com.alvator.limn.ShadedColor;
import com.alvator.limn.World;

import java.awt.Color;
import java.awt.Font;

public class ChartWorld extends World
{
   /**
    * Overlay label fonts default to JFreeChart's axis tick label font.
    */
   public static final Font DEFAULT_LABEL_FONT =
      org.jfree.chart.axis.Axis.DEFAULT_TICK_LABEL_FONT;

   public ChartWorld(IAxisValues left, IAxisValues right,
                     IAxisValues bottomLeft, IAxisValues bottomRight)
   {
      m_LeftAxisValues = left;
      m_RightAxisValues = right;
      m_BottomLeftAxisValues = bottomLeft;
      m_BottomRightAxisValues = bottomRight;
   }

   public void setAxesColor(Color color)
   {
      // Read only by the first build; a call afterwards leaves the existing base color unchanged.
      m_AxesColor = color;
   }

   public void build()
   {
      // This guard makes build run once; later calls neither rebuild the base nor replace the
      // overlays.
      if (m_Axes == null) {
         m_Axes = new ChartAxes("chart", this, new ShadedColor(m_AxesColor));
         setupValues();
      }
   }

   public IAxisValues getLeftAxisValues()
   {
      return m_LeftAxisValues;
   }

   public IAxisValues getRightAxisValues()
   {
      return m_RightAxisValues;
   }

   public IAxisValues getBottomLeftAxisValues()
   {
      return m_BottomLeftAxisValues;
   }

   public IAxisValues getBottomRightAxisValues()
   {
      return m_BottomRightAxisValues;
   }

   public LeftAxisOverlay getLeftAxisOverlay()
   {
      return m_LeftAxisOverlay;
   }

   public RightAxisOverlay getRightAxisOverlay()
   {
      return m_RightAxisOverlay;
   }

   public BaseAxisOverlay getBaseAxisOverlay()
   {
      return m_BaseAxisOverlay;
   }

   private void setupValues()
   {
      if (m_LeftAxisValues != null) {
         RenderedPolygon left = (RenderedPolygon)m_Axes.getPolyhedron().getPolygon(0);
         m_LeftAxisOverlay = new LeftAxisOverlay(m_LeftAxisValues);
         left.setFace(m_LeftAxisOverlay);
      }
      if (m_RightAxisValues != null) {
         RenderedPolygon right = (RenderedPolygon)m_Axes.getPolyhedron().getPolygon(1);
         m_RightAxisOverlay = new RightAxisOverlay(m_RightAxisValues);
         right.setFace(m_RightAxisOverlay);
      }
      // One overlay serves both bottom sides; it skips any side whose values are null.
      if (m_BottomLeftAxisValues != null ||
          m_BottomRightAxisValues != null) {
         RenderedPolygon base = (RenderedPolygon)m_Axes.getPolyhedron().getPolygon(2);
         m_BaseAxisOverlay = new BaseAxisOverlay(m_BottomLeftAxisValues,
                                                 m_BottomRightAxisValues);
         base.setFace(m_BaseAxisOverlay);
      }
   }

   private ChartAxes m_Axes;
   private Color m_AxesColor = new Color(255, 255, 255);

   private IAxisValues m_LeftAxisValues;
   private IAxisValues m_RightAxisValues;
   private IAxisValues m_BottomLeftAxisValues;
   private IAxisValues m_BottomRightAxisValues;

   private LeftAxisOverlay m_LeftAxisOverlay;
   private RightAxisOverlay m_RightAxisOverlay;
   private BaseAxisOverlay m_BaseAxisOverlay;
}
