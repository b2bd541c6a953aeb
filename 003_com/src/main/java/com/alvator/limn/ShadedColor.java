/*
 * Holds fixed base RGBA components and a display Color derived from them. getColor returns the
 * display color, which setIntensity replaces by shifting all three RGB channels by the same
 * amount. Alpha is never changed.
 */
package com.alvator.limn;

import java.awt.Color;

public class ShadedColor
{
  // constructor
  public ShadedColor(Color color)
   {
     m_R = color.getRed();
     m_G = color.getGreen();
     m_B = color.getBlue();
     m_A = color.getAlpha();
     m_BaseColor = color;
   }
  
  // constructor
  public ShadedColor(int r, int g, int b)
   {
     // Alpha defaults to 255, so isTranslucent is false.
     this(r,g,b, 255);
   }

  // constructor
  public ShadedColor(int r, int g, int b, int a)
   {
     m_R = r; m_G = g; m_B = b; m_A = a;
     m_BaseColor = new Color(m_R,m_G,m_B, m_A);
   }
   
  public boolean isTranslucent() { return(m_A < 255); }

  // lighten or darken this color, clamping each component to 0..255
  public void setIntensity(double i)
   {
     // Scales by 64 and truncates: i = 0.5 adds 32, so red 240 becomes 272 and clamps to 255,
     // while negative i darkens. Each call starts from the base components, so calls do not
     // accumulate.
     int ii = (int)(i*64.0);
     int rr = m_R + ii, gg = m_G + ii, bb = m_B + ii;
     if      (rr > 255) rr = 255;  else if (rr < 0) rr = 0;
     if      (gg > 255) gg = 255;  else if (gg < 0) gg = 0;
     if      (bb > 255) bb = 255;  else if (bb < 0) bb = 0;
     m_BaseColor = new Color(rr, gg, bb, m_A);
   }

  public Color getColor() { return(m_BaseColor); }

  public ShadedColor makeClone() {
    // The clone is rebuilt from the base components, so any intensity shift on this color is
    // dropped.
    return(new ShadedColor(m_R, m_G, m_B, m_A));
  }

  public String toString() {
    return("("+m_R+","+m_G+","+m_B+","+m_A+") -> ("+
           m_BaseColor.getRed()+","+m_BaseColor.getGreen()+","+m_BaseColor.getBlue()+") ");
  }

  // ivars
  private final int m_R, m_G, m_B, m_A;
  /**
   * Replaced by setIntensity, while the base components stay fixed.
   */
  private Color m_BaseColor;
}
