package com.alvator.graphics.font;

/**
 * Font metrics in twentieths of a point.
 */
public interface IFontMeasurer {
    float getWidth(String s);

    float getWidth(String s, int offset, int len);

    float getWidth(char[] cs, int offset, int len);

    float getHeight();

    float getAscent();

    float getDescent();

    float getLeading();

    float getCharWidth(char ch);
}
