package com.alvator.awt;

/**
 * Horizontal text alignment codes (Text draws 1 at the left, 2 at the right and others centred;
 * GlyphPen offsets by the whole spare width for 2 and by half of it for 4).
 */
public interface Alignment
{
    int LEFT = 1;
    int RIGHT = 2;
    int CENTER = 4;
}
