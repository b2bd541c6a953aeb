/*
 * Defines a fixed set of named border styles, each holding a display name and an integer ID. Each
 * style can be looked up by name through a map that the constructor fills, or by ID through an
 * array. getStroke maps a style ID and a width to a java.awt Stroke. Static fields initialize in
 * textual order: the map is declared above the constants so that it exists when their constructors
 * register them, and ARRAY is declared below the constants so that its entries are non-null.
 */
package com.alvator.graphics;

import com.alvator.graphics.util.DoubleStroke;
import com.alvator.graphics.util.WaveStroke;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

//**************************************************************************
/** 
 * Component Border Styles
 */
public class BorderStyle 
{
  //------------------------------------------------------------------------
  // C L A S S   M E M B E R S
  //------------------------------------------------------------------------
	
	private static final Map<String,BorderStyle> BORDER_STYLE_MAP = 
		new HashMap<String,BorderStyle>();
	
	/**
	 * Each ID must equal its style's position in ARRAY, because get(int) indexes ARRAY by ID.
	 * getStroke also switches on these values.
	 */
	public static final int NONE_ID 	 		 = 0;
  public static final int SOLID_ID     = 1;
  public static final int DASHED_ID    = 2;
  public static final int DOTTED_ID    = 3;
  public static final int DOUBLE_ID    = 4;
  public static final int GROOVE_ID    = 5;
  public static final int RIDGE_ID     = 6;
  public static final int INSET_ID     = 7;
  public static final int OUTSET_ID    = 8;
  public static final int DOTDASH_ID   = 9;
  public static final int DOTDOTDASH_ID= 10;
  public static final int WAVE_ID      = 11;
	
  //------------------------------------------------------------------------
	// S T A T I C   M E T H O D S
  //------------------------------------------------------------------------
	
	public static BorderStyle get(String name) 
	{
		// A null name quietly gives NONE. An unknown name is logged and also gives NONE. Matching
		// is exact and case-sensitive, so "Solid" is found and "solid" is not.
		if (name == null)
			return NONE;

		BorderStyle style = BORDER_STYLE_MAP.get(name);
		if (style == null) 
		{
			m_Log.error("Unknown border style: " + name);
			style = NONE;
		}
		return style;
	}

  //------------------------------------------------------------------------
	public static BorderStyle get(int id) {
  //------------------------------------------------------------------------
	  if ((id < 0) || (id >= ARRAY.length)) {
	    return null;
    }
		
		return ARRAY[id];
	}

  //------------------------------------------------------------------------
  // C L A S S   F I E L D S
  //------------------------------------------------------------------------
  
  public static final BorderStyle NONE     = new BorderStyle("None"    , NONE_ID     );
  /**
   * Constructing each constant also registers it in BORDER_STYLE_MAP under its name.
   */
  public static final BorderStyle SOLID    = new BorderStyle("Solid"   , SOLID_ID    );
  public static final BorderStyle DASHED   = new BorderStyle("Dashed"  , DASHED_ID   );
  public static final BorderStyle DOTTED   = new BorderStyle("Dotted"  , DOTTED_ID   );
  public static final BorderStyle DOUBLE   = new BorderStyle("Double"  , DOUBLE_ID   );
  public static final BorderStyle GROOVE   = new BorderStyle("Groove"  , GROOVE_ID   );
  public static final BorderStyle RIDGE    = new BorderStyle("Ridge"   , RIDGE_ID    );
  public static final BorderStyle INSET    = new BorderStyle("Inset"   , INSET_ID    );
  public static final BorderStyle OUTSET   = new BorderStyle("Outset"  , OUTSET_ID   );
  public static final BorderStyle DOTDASH  = new BorderStyle("DotDash" , DOTDASH_ID  );
  public static final BorderStyle DOTDOTDASH //dot-dot-dash
	                                         = new BorderStyle("DotDotDash", DOTDOTDASH_ID);
  public static final BorderStyle WAVE     = new BorderStyle("Wave"    , WAVE_ID     );
	
  public final String NAME;
  public final int    ID;
  
  //------------------------------------------------------------------------
	// C O N S T R U C T O R
  //------------------------------------------------------------------------
  
	protected BorderStyle(String name, int id) 
	{
		NAME = name;
		ID   = id;
		// Any instance, including one from a subclass, registers under its name. A second instance
		// with an existing name replaces the first in the map but not in ARRAY.
		BORDER_STYLE_MAP.put(NAME, this);
  }

  //------------------------------------------------------------------------
  // S T A T I C   M E T H O D S
  //------------------------------------------------------------------------
  
  public static Stroke getStroke(int width, int id) {
  //------------------------------------------------------------------------

    if (width < 0) {
      // Negative widths are rejected before any stroke is built.
      throw new IllegalArgumentException("Width error: " + width);
    }
    int decorationWidth = width;
    if (decorationWidth == 0) {
      // With width 0, every dash length would be 0, which BasicStroke rejects. A width-0 line
      // therefore still gets 1-pixel dash lengths.
      decorationWidth = 1; // for dash graphic decoration.
    }
    // Groove, ridge, inset and outset have no case here, so like NONE they end at the null return.
    switch (id) {
    case NONE_ID :
      break;
    case SOLID_ID :
      return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);

    // The pattern is 5 on and 2 off, in units of decorationWidth. For example, width 3 gives {15,
    // 6}. The fifth argument is the miter limit.
    case DASHED_ID : 
      return new BasicStroke
      (width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20, 
       new float[] {5 * decorationWidth, 2 * decorationWidth}, 0);

    // The on and off lengths are equal, so width 2 gives {2, 2}.
    case DOTTED_ID :
      return new BasicStroke
      (width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20,
       new float[] {decorationWidth, decorationWidth}, 0);

    case DOUBLE_ID : 
      return new DoubleStroke(width);

    // The pattern is dot, gap, long dash, gap. For example, width 2 gives {2, 2, 10, 2}.
    case DOTDASH_ID :
      return new BasicStroke
      (width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20,
       new float[] {decorationWidth, decorationWidth, 5 * decorationWidth, decorationWidth}, 0);

    case DOTDOTDASH_ID :
      return new BasicStroke
      (width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20,
       new float[] {decorationWidth, decorationWidth, decorationWidth, decorationWidth, 5 * decorationWidth, decorationWidth}, 0);
    
    case WAVE_ID :
      // Only decorationWidth is passed, not width. For example, width 4 gives WaveStroke(20, 20,
      // 2.0f).
      return new WaveStroke(20, 5 * decorationWidth, decorationWidth / 2.0f);
    }

    return null; // NONE and unsupported styles have no stroke.
  }

  //------------------------------------------------------------------------
  // C L A S S   M E M B E R S
  //------------------------------------------------------------------------
	
	private static final Logger m_Log = Logger.getLogger(BorderStyle.class);
	
	/**
	 * The order must match the *_ID constants, because get(int) returns ARRAY[id].
	 */
	private static final BorderStyle[] ARRAY = new BorderStyle[]
	{
		NONE, 
		SOLID, 
		DASHED, 
		DOTTED, 
		DOUBLE, 
		GROOVE, 
		RIDGE, 
		INSET, 
		OUTSET,
		DOTDASH,
		DOTDOTDASH,
		WAVE
	};

}

//**************************************************************************
// end class
