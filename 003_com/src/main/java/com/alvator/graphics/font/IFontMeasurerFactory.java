/*
 * Supplies the IFontMeasurer that measures text in a given Font.
 */
package com.alvator.graphics.font;

public interface IFontMeasurerFactory {
    IFontMeasurer getInstance(Font f);
}
