/*
 * Turns one text attribute key and its value into a short readable label such as "Size 12.0" or
 * "Underline On". It returns null when it does not recognise the pair. All the work is a chain of
 * identity checks against the TextAttribute constants, so the class keeps no state and its methods
 * can be called in any order.
 */
package com.alvator.graphics.text;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TransformAttribute;
import java.text.AttributedCharacterIterator;
import java.text.AttributedCharacterIterator.Attribute;

import static java.awt.font.TextAttribute.*;

public class ACIUtil
{
  public static AttributedCharacterIterator toACI(String string)
  {
    return null;
  }

  /**
   * Keys and enumerated values are matched with ==. A value that equals a constant but is a
   * different object, such as a freshly created Float of the same number, therefore takes the
   * unmatched path and usually yields null.
   */
  public static String toString(Attribute attr, Object value)
  {
    if (attr == BACKGROUND) {
      if (value instanceof Color) {
        Color c = (Color) value;
        // getRGB packs alpha and RGB into one int, which is printed in decimal, so opaque black
        // gives "Background -16777216".
        return "Background " + c.getRGB();
      } else
        return null;

    } else if (attr == BIDI_EMBEDDING) {
      return "BidiEmbedding " + value;

    } else if (attr == FAMILY) {
      return "Family " + value;

    } else if (attr == FONT) {
      // The value must be a Font here; any other non-null object throws ClassCastException.
      Font f = (Font) value;
      String style = null;
      // Style trace: plain gives "-PLAIN-", bold alone gives "-BOLD-", italic alone gives
      // "-ITALIC-" and bold italic gives "-BOLDITALIC-". A bold 12 point Serif font prints "Font
      // [Serif-BOLD-12]".
      if (f.isPlain()) {
        style = "-PLAIN-";
      } else {
        if (f.isBold())
          style = "-BOLD";
        else
          style = "-";

        if (f.isItalic())
          style += "ITALIC";

        style += "-";
      }

      return "Font [" + f.getName() + style + f.getSize() + "]";

    } else if (attr == FOREGROUND) {
      if (value instanceof Color) {
        Color c = (Color) value;
        return "Foreground " + c.getRGB();
      } else
        return null;

    } else if (attr == JUSTIFICATION) {
      if (value == JUSTIFICATION_FULL)
        return "Justification Full";
      else if (value == JUSTIFICATION_NONE)
        return "Justification None";
      else
        return "Justification " + value;

    } else if (attr == POSTURE) {
      if (value == POSTURE_OBLIQUE)
        return "Posture Oblique";
      else if (value == POSTURE_REGULAR)
        return "Posture Regular";

    } else if (attr == RUN_DIRECTION) {
      if (value == RUN_DIRECTION_LTR)
        return "RunDirection LTR";
      else if (value == RUN_DIRECTION_RTL)
        return "RunDirection RTL";
      else
        return null;

    } else if (attr == SIZE) {
      return "Size " + value;

    } else if (attr == STRIKETHROUGH) {
      if (value == STRIKETHROUGH_ON)
        return "Strikethrough On";
      else
        return null;

    } else if (attr == SUPERSCRIPT) {
      if (value == SUPERSCRIPT_SUB)
        return "Superscript Sub";
      else if (value == SUPERSCRIPT_SUPER)
        return "Superscript Super";
      else
        return null;

    } else if (attr == SWAP_COLORS) {
      if (value == SWAP_COLORS_ON)
        return "SwapColors On";
      else
        return null;

    } else if (attr == TRANSFORM) {
      // The value must be a TransformAttribute, and an identity transform is reported by name
      // rather than as numbers.
      TransformAttribute at = (TransformAttribute) value;
      if (at.isIdentity()) {
        return "Transform Identity";
      } else {
        // getMatrix fills six entries in the order m00, m10, m01, m11, m02, m12, so a uniform
        // scale by 2 prints "Transform [2.0,0.0,0.0,2.0,0.0,0.0]".
        double[] matrix = new double[6];
        at.getTransform().getMatrix(matrix);

        StringBuffer sb = new StringBuffer();
        sb.append("Transform [");
        for (int i = 0; i < matrix.length; i++) {
          sb.append(matrix[i]);
          // The comma is skipped after the last entry so the list has no trailing separator.
          if (i < matrix.length - 1) {
            sb.append(",");
          }
        }
        sb.append("]");

        return sb.toString();
      }

    } else if (attr == UNDERLINE) {
      if (value == UNDERLINE_LOW_DASHED)
        return "Underline LowDashed";
      else if (value == UNDERLINE_LOW_DOTTED)
        return "Underline LowDotted";
      else if (value == UNDERLINE_LOW_GRAY)
        return "Underline LowGray";
      else if (value == UNDERLINE_LOW_ONE_PIXEL)
        return "Underline LowOnePixel";
      else if (value == UNDERLINE_LOW_TWO_PIXEL)
        return "Underline LowTwoPixel";
      else if (value == UNDERLINE_ON)
        return "Underline On";
      else
        return null;

    } else if (attr == WEIGHT) {
      if (value == WEIGHT_BOLD)
        return "Weight Bold";
      else if (value == WEIGHT_DEMIBOLD)
        return "Weight Demibold";
      else if (value == WEIGHT_DEMILIGHT)
        return "Weight Demilight";
      else if (value == WEIGHT_EXTRA_LIGHT)
        return "Weight ExtraLight";
      else if (value == WEIGHT_EXTRABOLD)
        return "Weight Extrabold";
      else if (value == WEIGHT_HEAVY)
        return "Weight Heavy";
      else if (value == WEIGHT_LIGHT)
        return "Weight Light";
      else if (value == WEIGHT_MEDIUM)
        return "Weight Medium";
      else if (value == WEIGHT_REGULAR)
        return "Weight Regular";
      else if (value == WEIGHT_SEMIBOLD)
        return "Weight Semibold";
      else if (value == WEIGHT_ULTRABOLD)
        return "Weight Ultrabold";
      else
        return null;

    } else if (attr == WIDTH) {
      if (value == WIDTH_CONDENSED)
        return "Width Condensed";
      else if (value == WIDTH_EXTENDED)
        return "Width Extended";
      else if (value == WIDTH_REGULAR)
        return "Width Regular";
      else if (value == WIDTH_SEMI_CONDENSED)
        return "Width SemiCondensed";
      else if (value == WIDTH_SEMI_EXTENDED)
        return "Width SemiExtended";
      else
        return null;

    }
    // Reached by unknown keys and by posture values that neither posture branch matched.
    return null;
  }
}
