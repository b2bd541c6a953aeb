/*
 * Adapts a Graphics2D to ILineDrawable by forwarding colour, stroke, draw and fill calls. The
 * no-argument constructor leaves no target, so setGraphics must be called before any drawing call.
 */
package com.alvator.graphics;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;

public class GraphicsLineDrawable implements ILineDrawable {

	public GraphicsLineDrawable() {

	}

	public GraphicsLineDrawable(Graphics2D gd2) {
		this.setGraphics(gd2);
	}

	public void setGraphics(Graphics2D gd2) {
		g2 = gd2;
	}

	public void setColor(Color col) {
		g2.setColor(col);
	}

	public void draw(Shape shape) {
		g2.draw(shape);
	}

	public void fill(Shape shape) {
		g2.fill(shape);
	}

	public void setStroke(Stroke stroke) {
		g2.setStroke(stroke);
	}

	private Graphics2D g2;

}
