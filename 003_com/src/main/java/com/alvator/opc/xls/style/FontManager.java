package com.alvator.opc.xls.style;

/**
 * Holds the font every XF starts with (font index 0 of the styles part).
 */
public class FontManager
{
    public static final Font DEFAULT_FONT = new Font();
}
