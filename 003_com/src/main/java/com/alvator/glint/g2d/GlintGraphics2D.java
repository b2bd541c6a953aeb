/*
 * Implements the Glint drawing interface on a Java2D Graphics2D. Fonts, colors, pens, images and
 * strings are registered through the define methods, which return ids from a shared
 * Glint2DContext; the draw methods take those ids and pass them to that context, which was built
 * around the same graphics, before painting. The constructor scales the graphics by 0.05 and by
 * the zoom, so callers work in units twenty times finer than a device pixel at 100%. Text and RTF
 * methods scale by 20 and back for each call, and flush undoes the constructor's scaling. While a
 * hyperlink is set, drawn areas are recorded in the context's URL map through m_Transform.
 */
package com.alvator.glint.g2d;

import com.alvator.glint.Color;
import com.alvator.glint.Font;
import com.alvator.glint.GraphicsCodes;
import com.alvator.glint.IGlint;
import com.alvator.glint.Image;
import com.alvator.glint.Pen;
import com.alvator.graphics.BorderStyle;
import com.alvator.graphics.GRectangle;
import com.alvator.graphics.util.WaveStroke;
import com.alvator.rtf.RtfGraphicsWalker;
import com.alvator.rtf.RtfGroup;
import com.alvator.rtf.RtfReader;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.text.AttributedString;

import org.apache.log4j.Logger;

/**
 * Keeps one Graphics2D for its whole life and changes its transform, clip and stroke as a side
 * effect of drawing.
 */
public class GlintGraphics2D implements IGlint, GraphicsCodes {


	/**
	 *	Constructs a Glint renderer drawing onto the given graphics at 100% zoom.
	 */

	public GlintGraphics2D(Graphics2D graphics) {
		// At 100% the only scaling applied is the 0.05 unit factor, so 20 drawing units map to one
		// device pixel.
		this(graphics, 100.0);
	}


	public GlintGraphics2D(
			Graphics2D graphics,
			double zoomPercent) {

		g = graphics;
		m_ZoomPercent = zoomPercent;
		cxt = new Glint2DContext(graphics);

		// The 0.05 factor is applied first and the zoom second; since both are plain scales the
		// order does not change the result, and flush reverses both.
		graphics.scale(0.05, 0.05);
		graphics.scale(m_ZoomPercent / 100.0, m_ZoomPercent / 100.0);
		// m_Transform takes only the zoom, not the 0.05 factor, so origins and URL shapes derived
		// from it stay in drawing units multiplied by the zoom.
		m_Transform.scale(m_ZoomPercent / 100.0, m_ZoomPercent / 100.0);
	}


	/**
	 * The stored width, height and orientation are only handed back by the getters below and do
	 * not affect drawing here.
	 */
	public void init(
			int width,
			int height,
			int orientation) {

		m_Width = width;
		m_Height = height;
		m_Orientation = orientation;
	}


	public int getWidth() {
		return(m_Width);
	}


	public int getHeight() {
		return(m_Height);
	}


	public int getOrientation() {
		return(m_Orientation);
	}


	public URLMap getURLMap() {
		return(cxt.getURLMap());
	}


	/*
	 *	Defines a font.
	 */

	public FontId defineFont(Font f) {
		return(cxt.addFont(f));
	}


	/*
	 *	Defines a color.
	 */

	static private final  ColorId ID_COLOR_NONE = new ColorId((short)0);

	public ColorId defineColor(Color c) {
		// Color.NONE is matched by identity and never stored in the context; id 0 is what the draw
		// methods test for to skip a fill.
		if (c == Color.NONE)
			return(ID_COLOR_NONE);
		else
			return(cxt.addColor(c));
	}


	/*
	 *	Defines an image.
	 */

	public ImageId defineImage(Image im) {
		return(cxt.addImage(im));
	}


	/*
	 *	Defines a pen.
	 */

	static private final PenId ID_PEN_NONE = new PenId((short)0);

	public PenId definePen(Pen p) {
		// Pen.NONE maps to id 0 in the same way, which the rectangle, ellipse and polygon methods
		// read as "no border".
		if (p == Pen.NONE)
			return(ID_PEN_NONE);
		else
			return(cxt.addPen(p));
	}


	/*
	 *	Defines a string.
	 */

	public StringId defineString() {
		// The returned id is the one that substitute later finds inside text as the character
		// 0xE000 plus the id; its value is supplied separately through setString.
		return(cxt.addString());
	}


	/*
	 *	Defines a string value.
	 */

	public void setString(StringId id, String s) {
		cxt.setString(id, s);
	}


	/*
	 *	Returns previously defined font.
	 */

	public Font getFont(FontId id) {
		return(cxt.getFont(id));
	}


	/*
	 *	Returns previously defined color.
	 */

	public Color getColor(ColorId id) {
		return(cxt.getColor(id));
	}


	/*
	 *	Returns previously defined image.
	 */

	public Image getImage(ImageId id) {
		return(cxt.getImage(id));
	}


	/*
	 *	Returns previously defined pen.
	 */

	public Pen getPen(PenId id) {
		return(cxt.getPen(id));
	}


	/*
	 *	Returns previously defined string.
	 */

	public String getString(StringId id) {
		return(cxt.getString(id));
	}


	/*
	 *	Draws a line between the specified points
	 *	using the given pen.
	 */

	public void drawLine(
			PenId pen,
			int x1, int y1,
			int x2, int y2) {

		// The pen id goes to the context before g draws, so the line uses whatever stroke and
		// color the context applies for that pen.
		cxt.setPen(pen);
		g.drawLine(x1, y1, x2, y2);
	}


	/*
	 *	Draws a polyline between the specified points
	 *  using the given pen.
	 */

	public void drawPolyline(
			PenId pen,
			int xs[],
			int ys[]) {

		cxt.setPen(pen);
		GeneralPath gp = new GeneralPath();
		// At least one point is required, since xs[0] is read unconditionally, and ys must be at
		// least as long as xs; unlike drawPolygon the path is left open.
		gp.moveTo(xs[0], ys[0]);
		for (int i=1; i<xs.length; i++)
			gp.lineTo(xs[i], ys[i]);

		g.draw(gp);
	}


	/**
	 *	Draws a rectangle with the given border (if any)
	 *	and the given fill color (if any).
	 */

	public void drawRect(
			PenId borderId,
			ColorId fillId,
			int x, int y,
			int w, int h) {

		// 0x000F is the same sides value that drawRoundRect passes for a full shape.
		drawCellRect(borderId, fillId, x, y, w, h, 0x000F);
	}


	/*
	 *	Draws a cell rectangle.
	 */

	public void drawCellRect(
			PenId borderId,
			ColorId fillId,
			int x, int y,
			int w, int h,
			int sides) {

		// Fill and border are applied by GRectangle, which paints on g itself, so this method does
		// not go through render.
		Rectangle shape = new Rectangle(x, y, w, h);
		GRectangle grc = new GRectangle(shape);

		// Set background
		if (fillId.id != 0)
			grc.setBackground(cxt.getColor(fillId).getAWTColor());

		// Set border
		if (borderId.id != 0) {
			// Pen style, width and color are copied into the GRectangle border, with the style
			// mapped through BorderStyle.get.
			Pen pen = cxt.getPen(borderId);
			grc.setBorder(BorderStyle.get(pen.getStyle()),
						pen.getWidth(),
						pen.getColor().getAWTColor(),
						sides);
		}

		grc.draw(g);
		// GRectangle painted on g directly, so the context's color selection is cleared with null
		// after it.
		cxt.setColor(null);
		// Only the outline GRectangle reports is recorded, and only while a hyperlink is set.
		if (cxt.hasURL())
			addURLShape(cxt, grc.getShape());
	}


	/**
	 *	Draws a rounded rectangle with the given border (if any)
	 *	and the given fill color (if any).
	 */

	public void drawRoundRect(
			PenId borderId,
			ColorId fillId,
			int x, int y,
			int w, int h,
			int rx, int ry) {

		drawRoundCellRect(borderId, fillId, x, y, w, h, rx, ry, 0x000F);
	}


	/**
	 *	Draws a rounded cell rectangle with the given border (if any)
	 *	and the given fill color (if any).
	 */

	public void drawRoundCellRect(
			PenId borderId,
			ColorId fillId,
			int x, int y,
			int w, int h,
			int rx, int ry,
			int sides) {

		Rectangle shape = new Rectangle(x, y, w, h);
		GRectangle grc = new GRectangle(shape);

		// Set background
		if (fillId.id != 0)
			grc.setBackground(cxt.getColor(fillId).getAWTColor());

		// Set border
		if (borderId.id != 0) {
			Pen pen = cxt.getPen(borderId);
			grc.setBorder(BorderStyle.get(pen.getStyle()),
						pen.getWidth(),
						pen.getColor().getAWTColor(),
						sides);
		}
		// The radius is set after the border, on the same GRectangle, before anything is drawn.
		grc.setBorderRadius(rx, ry);

		grc.draw(g);
		cxt.setColor(null);
		if (cxt.hasURL())
			addURLShape(cxt, grc.getShape());
	}


	/*
	 *	Draws an ellipse with the given border pen
	 *	and the given fill color.
	 */

	public void drawEllipse(
			PenId borderId,
			ColorId fillId,
			int x, int y,
			int w, int h) {

		Shape shape = new Ellipse2D.Float(x, y, w, h);
		// Ellipses and polygons go through render, which uses the context's fill color and pen
		// rather than GRectangle.
		render(borderId, fillId, shape);
	}


	/**
	 *	Draws a polygon with the given border pen
	 *	and the given fill color.
	 */

	public void drawPolygon(
			PenId borderId,
			ColorId fillId,
			int xs[],
			int ys[]) {

		GeneralPath gp = new GeneralPath();
		gp.moveTo(xs[0], ys[0]);
		for (int i=1; i<xs.length; i++)
			gp.lineTo(xs[i], ys[i]);
		// Closing the path joins the last point back to the first, so the fill and outline are a
		// closed polygon.
		gp.closePath();
		render(borderId, fillId, gp);
	}


	/*
	 *	Draws an image at the given coordinates.
	 */

	public void drawImage(
			ImageId imid,
			int x, int y) {

		com.alvator.glint.Image im = cxt.getImage(imid);
		// Image pixels are multiplied by 20 to get drawing units, so at 100% each image pixel
		// covers one device pixel; a 64x32 image becomes 1280x640 units.
		int w = im.getWidth() * 20;
		int h = im.getHeight() * 20;
		g.drawImage(im.asAWTImage(), x, y, w, h, null);
		if (cxt.hasURL()) {
			Shape s = new Rectangle(x, y, w, h);
			addURLShape(cxt, s);
		}
	}


	/*
	 *  Draws a scaled image.
	 */

	public void drawScaledImage(
			ImageId imid,
			int x, int y,
			int w, int h) {

		com.alvator.glint.Image im = cxt.getImage(imid);
		// The corner form of drawImage stretches the whole image, from (0,0) to its pixel width
		// and height, onto x..x+w and y..y+h.
		g.drawImage(im.asAWTImage(), x, y, (x + w), (y + h), 0, 0, im.getWidth(), im.getHeight(), null);
		if (cxt.hasURL()) {
			Shape s = new Rectangle(x, y, w, h);
			addURLShape(cxt, s);
		}
	}


	/*
	 *  Draws a subimage.
	 */

	public void drawSubImage(
			ImageId imid,
			int x, int y,
			int srcX, int srcY,
			int srcWidth, int srcHeight) {

		com.alvator.glint.Image im = cxt.getImage(imid);
		// Source coordinates are image pixels and the destination is srcWidth*20 by srcHeight*20
		// units; a 10x5 pixel region at (30,40) fills 200x100 units at (x, y).
		g.drawImage(im.asAWTImage(), x, y, (x + srcWidth*20), (y + srcHeight*20), srcX, srcY, (srcX+srcWidth), (srcY+srcHeight), null);
		if (cxt.hasURL()) {
			Shape s = new Rectangle(x, y, srcWidth*20, srcHeight*20);
			addURLShape(cxt, s);
		}
	}


	/*
	 *  Draws a scaled subimage.
	 */

	public void drawScaledSubImage(
			ImageId imid,
			int dstX, int dstY,
			int dstW, int dstH,
			int srcX, int srcY,
			int srcW, int srcH) {

		com.alvator.glint.Image im = cxt.getImage(imid);
		// Widths and heights become the end corners that the corner form of drawImage expects for
		// both rectangles.
		int dstX2 = dstX + dstW;
		int dstY2 = dstY + dstH;
		int srcX2 = srcX + srcW;
		int srcY2 = srcY + srcH;
		g.drawImage(im.asAWTImage(), dstX, dstY, dstX2, dstY2, srcX, srcY, srcX2, srcY2, null);
		if (cxt.hasURL()) {
			Shape s = new Rectangle(dstX, dstY, dstW, dstH);
			addURLShape(cxt, s);
		}
	}


	/*
	 *  Moves the origin by the specified offsets.
	 */

	public void offsetOrigin(
			int x,
			int y) {

		// g and m_Transform are translated together so getOriginX/Y and URL shapes follow the same
		// origin as the drawing.
		g.translate(x, y);
		m_Transform.translate(x, y);
	}


	/*
	 *  Moves the origin to the specified location.
	 */

	public void setOrigin(
			int x,
			int y) {

		// translateX holds the origin multiplied by the zoom, so dividing by the scale gives
		// drawing units. At 200% after offsetOrigin(100,0) translateX is 200 and oldX 100;
		// setOrigin(300,0) then translates by 200, giving translateX 600 and origin 300.
		int oldX = (int) (m_Transform.getTranslateX() / m_Transform.getScaleX());
		int oldY = (int) (m_Transform.getTranslateY() / m_Transform.getScaleY());
		g.translate(-oldX+x, -oldY+y);
		m_Transform.translate(-oldX+x, -oldY+y);
	}


	/*
	 *  Returns the origin's X coordinate.
	 */

	public int getOriginX() {
		// The cast truncates toward zero, so a fractional origin left by a non-integral zoom is
		// cut down to an int.
		return((int) (m_Transform.getTranslateX() / m_Transform.getScaleX()));
	}


	/*
	 *  Returns the origin's Y coordinate.
	 */

	public int getOriginY() {
		return((int) (m_Transform.getTranslateY() / m_Transform.getScaleY()));
	}


	/*
	 *  Activates the named hyperlink.
	 */

	public void setURL(
			String url,
			String desc) {

		cxt.setURL(url, desc);
	}


	/*
	 *  Deactivates the named hyperlink.
	 */

	public void resetURL() {
		cxt.resetURL();
	}


	/*
	 *  Pushes a rectangular clip onto the stack.
	 */

	public void pushClip(
			int x,
			int y,
			int width,
			int height) {

		// The old clip is saved before clipRect narrows it, so popClip can put back exactly the
		// clip that was in force before this call.
		cxt.pushClip(g.getClip());
		g.clipRect(x, y, width, height);
	}


	/*
	 *	Pushes a rounded rectangular clip onto the stack.
	 */

	public void pushClip(
			int x,
			int y,
			int width,
			int height,
			int rx,
			int ry,
			int sides) {

		// As with the plain form, the current clip is saved before the rounded shape is
		// intersected with it.
		cxt.pushClip(g.getClip());

		GRectangle grc = new GRectangle(new Rectangle(x, y, width, height));
		grc.setBorderRadius(rx, ry);
		// The zero width and red color are never painted; the GRectangle is built only to get the
		// rounded outline for the given sides.
		grc.setBorder(BorderStyle.SOLID,
						0,
						java.awt.Color.RED,
						sides);

		java.awt.Shape shape = grc.getShape();
		g.clip(shape);
	}


	/*
	 *  Pops a clip from the stack.
	 */

	public void popClip() {

		// Each popClip must pair with an earlier pushClip; it restores the saved clip instead of
		// widening the current one.
		Shape shape = cxt.popClip();
		g.setClip(shape);
	}


	/*
	 *  Draws a single line of aligned text.
	 */

	public void drawText(
			FontId font,
			ColorId rgb,
			int x, int y,
			int align,
			String txt) {

		// Empty text draws nothing and records no URL area.
		if (txt.length() == 0)
			return;

		// The transform is saved only to restore it after an exception; on success the steps below
		// are reversed one by one.
		AffineTransform saved = g.getTransform();
		try {
			cxt.setFont(font);
			cxt.setColor(rgb.id);
			g.translate(x, y);
			// Scaling by 20 cancels the constructor's 0.05, so text is laid out in the font's own
			// units while translated to (x, y).
			g.scale(20.0, 20.0);

			// Private-use characters are expanded to defined string values before measuring, so
			// width and alignment use the final text.
			txt = substitute(txt);

			FontRenderContext frc = g.getFontRenderContext();
			AttributedString as = new AttributedString(txt);
			as.addAttribute(TextAttribute.FONT, g.getFont());
			as.addAttribute(TextAttribute.FOREGROUND, g.getColor());
			if (cxt.isFontUnderlined())
				as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			if (cxt.isFontStrikethrough())
				as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			// The layout is used for measuring advance, ascent and descent; the text itself is
			// drawn with drawString below.
			TextLayout layout = new TextLayout(as.getIterator(), frc);
			float left = 0;
			// The text starts at left relative to x: with an advance of 50, align 2 gives -50,
			// align 3 gives -25 and any other value 0.
			float width = layout.getAdvance();
			// 2 = right-aligned, 3 = centred
			if (align == 2)
				left = -width;
			else if (align == 3)
				left = -width / 2.0f;

			// drawString takes the plain string, so underline and strikethrough are drawn by hand
			// below from the font's line metrics.
			g.drawString(txt, left, 0.0f);

			// Each line runs from left to left + width at the metric's offset from the baseline,
			// using a stroke as thick as the metric.
			if (cxt.isFontUnderlined() ||
						cxt.isFontStrikethrough()) {

				LineMetrics lm = g.getFont().getLineMetrics(txt, frc);
				float offset, thick;

				if (cxt.isFontUnderlined()) {
					offset = lm.getUnderlineOffset();
					thick = lm.getUnderlineThickness();
					g.setStroke(new BasicStroke(thick));
					GeneralPath path = new GeneralPath();
					path.moveTo(left, offset);
					path.lineTo(left + width, offset);
					g.draw(path);
				}

				if (cxt.isFontStrikethrough()) {
					offset = lm.getStrikethroughOffset();
					thick = lm.getStrikethroughThickness();
					g.setStroke(new BasicStroke(thick));
					GeneralPath path = new GeneralPath();
					path.moveTo(left, offset);
					path.lineTo(left + width, offset);
					g.draw(path);
				}
			}

			// Scale and translate are undone in reverse order so g returns to the transform it had
			// before this call.
			g.scale(0.05, 0.05);
			g.translate(-x, -y);

			if (cxt.hasURL()) {
				float ascent = layout.getAscent();
				float height = ascent + layout.getDescent();
				// Layout measures are multiplied by 20 back into drawing units. With x=1000,
				// y=2000, left=-25, width=50, ascent 10 and descent 3, the area is x 500, y 1800,
				// width 1000, height 260.
				Shape s = new Rectangle2D.Float((float) x + (left * 20f),
							(float) y - (ascent * 20f),
							width * 20f,
							height * 20f);
				addURLShape(cxt, s);
			}
		}
		catch (Exception ex) {
			// On failure the saved transform is put back so a half-applied translate or scale does
			// not carry into later drawing.
			g.setTransform(saved);
			m_Log.error("Error in drawText("
						+ font.id + ","
						+ rgb.id + ","
						+ x + ","
						+ y + ","
						+ align + ","
						+ txt + ") : " + ex, ex);
		}
	}


	/*
	 *  Draws a single line of justified text.
	 */

	public void drawJustifiedText(
			FontId font,
			ColorId rgb,
			int x, int y,
			int width,
			String txt) {

		if (txt.length() == 0)
			return;

		AffineTransform saved = g.getTransform();
		try {
			cxt.setFont(font);
			cxt.setColor(rgb.id);
			g.translate(x, y);
			g.scale(20.0, 20.0);

			txt = substitute(txt);
			FontRenderContext frc = g.getFontRenderContext();
			AttributedString as = new AttributedString(txt);
			as.addAttribute(TextAttribute.FONT, g.getFont());
			as.addAttribute(TextAttribute.FOREGROUND, g.getColor());
			if (cxt.isFontUnderlined())
				as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			if (cxt.isFontStrikethrough())
				as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			// The target width is in drawing units, so it is divided by 20 to match the layout's
			// scaled units; 2000 units justify to 100.
			TextLayout layout = new TextLayout(as.getIterator(), frc).getJustifiedLayout((float) width/20.0f);

			// TextLayout draws its own underline and strikethrough from the attributes, so this
			// variant draws no lines by hand.
			layout.draw(g, 0.0f, 0.0f);

			g.scale(0.05, 0.05);
			g.translate(-x, -y);

			if (cxt.hasURL()) {
				float ascent = layout.getAscent();
				float height = ascent + layout.getDescent();

				// The justified line starts at x and spans the caller's width as given, since that
				// width is already in drawing units.
				Shape s = new Rectangle2D.Float((float) x,
							(float) y - (ascent * 20f),
							width,
							height * 20f);
				addURLShape(cxt, s);
			}
		}
		catch (Exception ex) {
			g.setTransform(saved);
			m_Log.error("Error in drawJustifiedText("
						+ font.id + ","
						+ rgb.id + ","
						+ x + ","
						+ y + ","
						+ width + ","
						+ txt + ") : " + ex, ex);
		}
	}


	/*
	 *  Draws a single line of aligned text
	 *  at an angle.
	 */

	public void drawRotatedText(
			FontId font,
			ColorId rgb,
			int x, int y,
			int align,
			int degreesClockwise,
			String txt) {

		if (txt.length() == 0)
			return;

		AffineTransform saved = g.getTransform();
		try {
			cxt.setFont(font);
			cxt.setColor(rgb.id);
			// The angle becomes negated radians; 90 gives -π/2, applied around the translated
			// point (x, y).
			double theta = (-degreesClockwise * Math.PI) / 180.0;
			g.translate(x, y);
			// Rotation is applied after translating and before the text scale, so text turns about
			// its anchor point.
			g.rotate(theta, 0.0, 0.0);
			g.scale(20.0, 20.0);

			txt = substitute(txt);
			FontRenderContext frc = g.getFontRenderContext();
			AttributedString as = new AttributedString(txt);
			as.addAttribute(TextAttribute.FONT, g.getFont());
			as.addAttribute(TextAttribute.FOREGROUND, g.getColor());
			if (cxt.isFontUnderlined())
				as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			if (cxt.isFontStrikethrough())
				as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			TextLayout layout = new TextLayout(as.getIterator(), frc);
			float left = 0;
			float width = layout.getAdvance();
			// 2 = right-aligned, 3 = centred
			if (align == 2)
				left = -width;
			else if (align == 3)
				left = -width / 2.0f;
			g.drawString(txt, left, 0.0f);

			if (cxt.isFontUnderlined() ||
						cxt.isFontStrikethrough()) {

				LineMetrics lm = g.getFont().getLineMetrics(txt, frc);
				float offset, thick;

				if (cxt.isFontUnderlined()) {
					offset = lm.getUnderlineOffset();
					thick = lm.getUnderlineThickness();
					g.setStroke(new BasicStroke(thick));
					GeneralPath path = new GeneralPath();
					path.moveTo(left, offset);
					path.lineTo(left + width, offset);
					g.draw(path);
				}

				if (cxt.isFontStrikethrough()) {
					offset = lm.getStrikethroughOffset();
					thick = lm.getStrikethroughThickness();
					g.setStroke(new BasicStroke(thick));
					GeneralPath path = new GeneralPath();
					path.moveTo(left, offset);
					path.lineTo(left + width, offset);
					g.draw(path);
				}
			}

			// Undo runs in reverse: the scale first, then the rotation, then the translation.
			g.scale(0.05, 0.05);
			g.rotate(-theta, 0.0, 0.0);
			g.translate(-x, -y);

			if (cxt.hasURL()) {
				float ascent = layout.getAscent();
				float height = ascent + layout.getDescent();
				Shape s = new Rectangle2D.Float((float) x + (left * 20f),
							(float) y - (ascent * 20f),
							width * 20f,
							height * 20f);
				// The area is built unrotated in drawing units and then turned by the same theta
				// around (x, y), matching the drawn text.
				AffineTransform at = AffineTransform.getRotateInstance(theta, x, y);
				s = at.createTransformedShape(s);
				addURLShape(cxt, s);
			}
		}
		catch (Exception ex) {
			g.setTransform(saved);
			m_Log.error("Error in drawRotatedText("
						+ font.id + ","
						+ rgb.id + ","
						+ x + ","
						+ y + ","
						+ align + ","
						+ degreesClockwise + ","
						+ txt + ") : " + ex, ex);
		}
	}


	/*
	 *  Draws a single line of justified text
	 *  at an angle.
	 */

	public void drawRotatedJustifiedText(
			FontId font,
			ColorId rgb,
			int x, int y,
			int width,
			int degreesClockwise,
			String txt) {

		if (txt.length() == 0)
			return;

		AffineTransform saved = g.getTransform();
		try {
			cxt.setFont(font);
			cxt.setColor(rgb.id);
			double theta = (-degreesClockwise * Math.PI) / 180.0;

			g.translate(x, y);
			g.rotate(theta, 0.0, 0.0);
			g.scale(20.0, 20.0);

			txt = substitute(txt);
			FontRenderContext frc = g.getFontRenderContext();
			AttributedString as = new AttributedString(txt);
			as.addAttribute(TextAttribute.FONT, g.getFont());
			as.addAttribute(TextAttribute.FOREGROUND, g.getColor());
			if (cxt.isFontUnderlined())
				as.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			if (cxt.isFontStrikethrough())
				as.addAttribute(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
			// Same width conversion as drawJustifiedText, applied inside the rotated space.
			TextLayout layout = new TextLayout(as.getIterator(), frc).getJustifiedLayout((float) width/20.0f);

			layout.draw(g, 0.0f, 0.0f);

			g.scale(0.05, 0.05);
			g.rotate(-theta, 0.0, 0.0);
			g.translate(-x, -y);

			if (cxt.hasURL()) {
				float ascent = layout.getAscent();
				float height = ascent + layout.getDescent();
				// As in drawRotatedText, this unrotated area is turned about (x, y) before being
				// recorded.
				Shape s = new Rectangle2D.Float((float) x,
							(float) y - (ascent * 20f),
							(float) width,
							height * 20f);
				AffineTransform at = AffineTransform.getRotateInstance(theta, x, y);
				s = at.createTransformedShape(s);
				addURLShape(cxt, s);
			}
		}
		catch (Exception ex) {
			g.setTransform(saved);
			m_Log.error("Error in drawRotatedText("
						+ font.id + ","
						+ rgb.id + ","
						+ x + ","
						+ y + ","
						+ width + ","
						+ degreesClockwise + ","
						+ txt + ") : " + ex, ex);
		}
	}


	/*
	 *  Draws the given RTF text.
	 */

	public void drawRTF(
			int x, int y,
			int width, int height,
			String txt) {

		AffineTransform saved = g.getTransform();
		try {
			// ISO-8859-1 turns each char up to 0xFF into one byte; this byte stream is what
			// RtfReader parses.
			byte[] bytes = txt.getBytes("ISO-8859-1");
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);

			RtfReader reader = new RtfReader(bais);
			RtfGroup  root = reader.getTreeRoot();
			// Bounds are divided by 20 to match the scaled-up space the walker draws in; integer
			// division truncates, so x=1010 becomes 50.
			Rectangle rc = new Rectangle(x/20, y/20, width/20, height/20);
			g.scale(20.0, 20.0);
			// No translate is applied here; the walker takes its position from rc.
			RtfGraphicsWalker walker = new RtfGraphicsWalker(rc, g);

			root.walk(walker);

			// Only the scale is undone, since drawRTF changes no other part of the transform.
			g.scale(0.05, 0.05);
		}
		catch (Exception ex) {
			g.setTransform(saved);
			m_Log.error("Error in drawRTF(): " + ex, ex);
		}
	}


	/*
	 *  Reverses the zoom and unit scaling applied in the constructor.
	 */

	public void flush() {

		// Both scales are reversed on g, and m_Transform loses its zoom; zoomPercent must not be
		// zero, because it is divided by here.
		m_Transform.scale(100.0 / m_ZoomPercent, 100.0 / m_ZoomPercent);
		g.scale(100.0 / m_ZoomPercent, 100.0 / m_ZoomPercent);
		g.scale(20.0, 20.0);
	}


	/**
	 * Characters 0xE000 to 0xEFFF stand for defined strings, numbered by their offset from 0xE000.
	 */
	private String substitute(String s) {
		StringBuilder sb = new StringBuilder();
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			int ch = (int) s.charAt(i);
			if ((ch & 0xF000) == 0xE000)
			{
				// An id with no value set keeps the original character in the output.
				StringId id = new StringId(ch - 0xE000);
				String value = getString(id);
				if (value != null)
					sb.append(value);
				else
					sb.append((char) ch);
			}
			else
				sb.append((char) ch);
		}
		return (sb.toString());
	}


	/**
	 * Fill is painted before the border so the outline lies on top; id 0 skips either step.
	 */
	private void render(
			PenId borderId,
			ColorId fillId,
			Shape s) {

		if (fillId.id != 0) {
			cxt.setColor(fillId.id);
			cxt.g.fill(s);
		}

		if (borderId.id != 0) {
			cxt.setPen(borderId);
			cxt.g.draw(s);
		}

		// Unlike the rectangle and image methods, this records the shape without checking hasURL;
		// the context receives it either way.
		addURLShape(cxt, s);
	}


	private void addURLShape(
			Glint2DContext gcxt,
			Shape s) {

		// m_Transform applies the zoom and current origin but not the text scaling, so recorded
		// areas share one coordinate space whatever transform g held temporarily.
		Shape ts = m_Transform.createTransformedShape(s);
		gcxt.addURLShape(ts);
	}


	/**
	 * Dash lengths scale with width, with miter limit 20; style 2 at width 2 gives 10 on and 4
	 * off. Styles outside 1 to 7 return the shared one-unit plain stroke.
	 */
	public static Stroke getStroke(
			int width,
			int style) {

		// 1 solid, 2 dash, 3 dot, 4 dot-dash, 5 dot-dot-dash, 6 wave, 7 double
		if (style == 1)
			return(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER));
		else if (style == 2)
			return(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20.0f, new float [] { width * 5, width * 2 }, 0));
		else if (style == 3)
			return(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20.0f, new float [] { width, width }, 0));
		else if (style == 4)
			return(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20.0f, new float [] { width, width, width * 5, width }, 0));
		else if (style == 5)
			return(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 20.0f, new float [] { width, width, width, width, width * 5, width }, 0));
		else if (style == 6)
			return(new WaveStroke(20.0f, width * 5, width / 2.0f));
		else if (style == 7)
			return(new DoubleStroke(width));
		else
			return(PLAIN_STROKE);
	}

	private int				m_Orientation;
	private int				m_Width, m_Height;
	/**
	 * Follows g's zoom and translations but not its 0.05 unit factor; origin queries and URL
	 * shapes both read it.
	 */
	private final AffineTransform m_Transform = new AffineTransform();
	/**
	 * Shared by every instance; returned for style values getStroke does not recognize.
	 */
	private static final BasicStroke	PLAIN_STROKE = new BasicStroke(1.0f);
	private final Graphics2D  g;
	private final Glint2DContext cxt;
	/**
	 * Percent, where 100 means no zoom; the constructor scales by it and flush divides by it.
	 */
	private double			m_ZoomPercent;

	private final static boolean ENABLE_CLIPPING  = true;
	private final static boolean AVOID_TEXTLAYOUT = true;


	private final static Logger m_Log = Logger.getLogger(GlintGraphics2D.class);
}
