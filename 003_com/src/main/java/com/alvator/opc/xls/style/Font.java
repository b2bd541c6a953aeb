package com.alvator.opc.xls.style;

/**
 * A cell font entry of the styles part; FontManager holds the default one.
 */
public class Font
{
}
