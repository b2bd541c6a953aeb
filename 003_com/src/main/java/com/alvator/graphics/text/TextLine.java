package com.alvator.graphics.text;

import java.awt.font.TextLayout;

/**
 * One laid-out line of a TextBuilder: the range of the text it shows and its layout.
 */
public class TextLine
{
  public TextLine()
  {
  }

  public int        beginIndex;
  public int        endIndex;
  public TextLayout layout;
}
