package com.alvator.graphics;

import java.awt.Color;
import java.awt.Shape;
import java.awt.Stroke;

/**
 * The drawing calls GLine needs, so lines can go to a Graphics2D or elsewhere.
 */
public interface ILineDrawable {

	public void setColor(Color col);

	public void setStroke(Stroke stroke);

	public void draw(Shape shape);

	public void fill(Shape shape);

}
