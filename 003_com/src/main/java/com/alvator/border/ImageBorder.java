package com.alvator.border;

import com.alvator.arch.Elixir;
import com.alvator.data2.ArgumentMap;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import com.alvator.util.FileUtil;
import com.alvator.v2.repository.FileObject;
import com.alvator.v2.repository.Repository;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.border.Border;

import org.apache.log4j.Logger;

/**
 * Border built from up to four corner images and four edge strips. Corners are drawn at their own
 * size and strips are tiled between them. Any image may be missing, and that part is then skipped.
 */
public class ImageBorder implements Border {
	
	private        BufferedImage          m_TLCorner; // Ponter to the top left corner image buffer
	private        BufferedImage          m_TRCorner; // Ponter to the top right corner image buffer
	private        BufferedImage          m_BLCorner; // Ponter to the bottom left corner image buffer
	private        BufferedImage          m_BRCorner; // Ponter to the bottom right corner image buffer
	private        BufferedImage          m_T;        // Ponter to the top strip image buffer
	private        BufferedImage          m_L;        // Ponter to the left strip image buffer
	private        BufferedImage          m_B;        // Ponter to the bottom strip image buffer
	private        BufferedImage          m_R;        // Ponter to the right strip image buffer
	private        Title                  m_Title;    // The border title
	
	/**
	 * Name is a repository path to a folder of images and an optional title.xml. Returns null when
	 * the path is missing or is a data file, not a folder.
	 */
	public static ImageBorder getBorder(String name, ArgumentMap.ICallback callback) {
		
		ImageBorder border = new ImageBorder();
		
		Repository r = Elixir.get(Repository.class);
		
		FileObject folder = r.getFile(name);
		
		if ( folder != null && !folder.isData() ) {
			
			border.setT(getImage(folder, "top.png"));
			border.setL(getImage(folder, "left.png"));
			border.setB(getImage(folder, "bottom.png"));
			border.setR(getImage(folder, "right.png"));

			border.setTLCorner(getImage(folder, "topleft.png"));
			border.setTRCorner(getImage(folder, "topright.png"));
			border.setBLCorner(getImage(folder, "bottomleft.png"));
			border.setBRCorner(getImage(folder, "bottomright.png"));
			
			border.setTitle(getTitle(folder, "title.xml", callback));
			
			return border;
		}
		else {
			return null;
		}
	}
	
	/**
	 * Returns null when the child file is absent or cannot be read. ImageIO.read also returns null
	 * when no reader recognises the format. The stream is closed on both paths.
	 */
	private static BufferedImage getImage(FileObject root, String name) {
		FileObject fo = root.getChild(name);
		if ( fo == null ) return null;
		
		InputStream is = null;
		try {
			is = fo.getInputStream();
			return ImageIO.read(is);
		}
		catch (IOException ex) {
			Logger.getLogger(ImageBorder.class).warn("Can't read image at "+fo.getPath()+": "+ex, ex);
		}
		finally {
			FileUtil.close(is);
		}
		
		return null;
	}
	
	/**
	 * Missing attributes reach the setters as null. Any exception, such as malformed XML or an I/O
	 * error, makes this return null, so the border is drawn without a title.
	 */
	public static Title getTitle(FileObject root, String name, ArgumentMap.ICallback callback) {
		FileObject fo = root.getChild(name);
		if ( fo == null ) return null;
		
		SAXBuilder sb = new SAXBuilder();
		// do not resolve external entities
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		
		try {
			Document doc = sb.build(fo.getInputStream());
			Element title = doc.getRootElement();
			
			Title t = new Title();
			
			t.setX(title.getAttributeValue("x"));
			t.setY(title.getAttributeValue("y"));
			t.setFontName(title.getAttributeValue("font-name"));
			t.setFontSize(title.getAttributeValue("font-size"));
			t.setFontBold(title.getAttributeValue("font-bold"));
			t.setFontItalic(title.getAttributeValue("font-italic"));
			t.setFontUnderline(title.getAttributeValue("font-underline"));
			t.setFontStrikethrough(title.getAttributeValue("font-strikethrough"));
			t.setFontColor(title.getAttributeValue("font-color"));
			t.setTextAlign(title.getAttributeValue("text-align"));
			
			// The callback is handed to the title unchanged; getBorder passes the caller's
			// callback straight through.
			t.setCallback(callback);
			
			return t;
		}
		catch (Exception ex) {
			return null;
		}
	}

	public void setB(BufferedImage b) {
		m_B = b;
	}


	public void setBLCorner(BufferedImage corner) {
		m_BLCorner = corner;
	}


	public void setBRCorner(BufferedImage corner) {
		m_BRCorner = corner;
	}


	public void setL(BufferedImage l) {
		m_L = l;
	}


	public void setR(BufferedImage r) {
		m_R = r;
	}


	public void setT(BufferedImage t) {
		m_T = t;
	}


	public void setTLCorner(BufferedImage corner) {
		m_TLCorner = corner;
	}


	public void setTRCorner(BufferedImage corner) {
		m_TRCorner = corner;
	}


	public void setTitle(Title title) {
		m_Title = title;
	}

	/**
	 * Insets come only from the edge strips; corner sizes are ignored. For example, an 8 px high
	 * top strip gives a top inset of 8 even if a corner is 12 px high.
	 */
	@Override
	public Insets getBorderInsets(Component c) {
		Insets in = new Insets(getTopInset(), 
				               getLeftInset(), 
				               getBottomInset(), 
				               getRightInset());
		return in;
	}

	@Override
	public boolean isBorderOpaque() {
		// False because tiles and corners need not cover every border pixel, and images may hold
		// transparent areas.
		return false;
	}

	/**
	 * Has no effect when the folder had no readable title.xml.
	 */
	public void setText(String text) {
		if ( m_Title != null ) {
			m_Title.setText(text);
		}
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, 
			                int height) {
		
		// Each strip spans the full edge by default, and each corner that exists narrows its two
		// adjacent strips. With width 200, a top-left corner 10 wide and a top-right corner 12
		// wide, the top strip runs from x+10 to x+188.
		int startTopX = x;
		int stopTopX = x + width;
		
		int startBottomX = x;
		int stopBottomX = x + width;
		
		int startLeftY = y;
		int stopLeftY = y + height;
		
		int startRightY = y;
		int stopRightY = y + height;
		
		// draw the corners and find the starting and ending points for the side lines
		if ( m_TLCorner != null) {
			g.drawImage(m_TLCorner, x, y, null);
			startTopX = x + m_TLCorner.getWidth();
			startLeftY = y + m_TLCorner.getHeight();
		}
		
		if ( m_TRCorner != null) {
			g.drawImage(m_TRCorner, x+width-m_TRCorner.getWidth(), y, null);
			stopTopX = x + width - m_TRCorner.getWidth();
			startRightY = y + m_TRCorner.getHeight();
		}

		if (m_BLCorner != null) {
			g.drawImage(m_BLCorner, x, y+height-m_BLCorner.getHeight(), null);
			startBottomX = x + m_BLCorner.getWidth();
			stopLeftY = y + height - m_BLCorner.getHeight();
		}

		if (m_BRCorner != null) {
			g.drawImage(m_BRCorner, x+width-m_BRCorner.getWidth(), 
					    y+height - m_BRCorner.getHeight(), null);
			stopBottomX = x + width - m_BRCorner.getWidth();
			stopRightY = y + height - m_BRCorner.getHeight();
		}
		
		// now draw the side lines of the border
		if (m_T != null) {
			hdraw(g, m_T, y, startTopX, stopTopX);
		}

		if (m_B != null) {
			// The bottom and right strips are aligned to the far edge using their own height or
			// width, not the corner sizes.
			hdraw(g, m_B, y+height-m_B.getHeight(), startBottomX, stopBottomX);
		}
		
		if (m_L != null) {
			vdraw(g, m_L, x, startLeftY, stopLeftY);
		}

		if ( m_R != null) {
			vdraw(g, m_R, x+width-m_R.getWidth(), startRightY, stopRightY);
		}
		
		// draw the title text
		if ( m_Title != null ) {
			// The cast relies on Swing passing a Graphics2D. The title gets the whole border
			// rectangle, not the area inside the insets.
			m_Title.paint((Graphics2D)g, new Rectangle(x, y, width, height));
		}
	}

	/**
	 * Draw the given image horizontally on the edge specified, starting 
	 * from the start point and ending at the stop point
	 * @param g is the graphics to use
	 * @param im is the pointer to the image buffer
	 * @param startx is the starting point on the edge
	 * @param stopx is the ending point on the edge
	 */
	protected void hdraw(Graphics g, BufferedImage im, int y, int startx, int stopx) {
		// Tiles from startx in steps of the image width until stopx; the last tile is cut by the
		// clip. From 10 to 188 with w=16, tiles start at 10, 26, … 186, and the one at 186 is
		// clipped at 188. When stopx <= startx no tile is drawn.
		int w = im.getWidth();
		int h = im.getHeight();
		int xpos = startx;
		
		// clipRect intersects with the current clip, so the old clip must be restored. Otherwise
		// later strips and the title would be confined to this strip.
		Shape oldClip = g.getClip();
		g.clipRect(startx, y, stopx-startx, h);  // limit the drawing area to an 
		                                         // imaginary rectangle
		
		while ( xpos < stopx ) {
			g.drawImage(im, xpos, y, null);
			xpos += w;
		}
		
		g.setClip(oldClip);
	}
	
	/**
	 * Draw the given image vertically on the edge specified, starting from 
	 * the start point and ending at the stop point
	 * @param g is the graphics to use
	 * @param im is the pointer to the image buffer
	 * @param starty is the starting point on the edge
	 * @param stopy is the ending point on the edge
	 */
	protected void vdraw(Graphics g, BufferedImage im, int x, int starty, int stopy) {
		// Vertical counterpart of hdraw: steps by the image height and clips at stopy.
		int w = im.getWidth();
		int h = im.getHeight();
		int ypos = starty;
		
		Shape oldClip = g.getClip();
		g.clipRect(x, starty, w, stopy-starty);  // limit the drawing area to an 
		                                         // imaginary rectangle
		
		while ( ypos < stopy ) {
			g.drawImage(im, x, ypos, null);
			ypos += h;
		}

		g.setClip(oldClip);
	}

	/**
	 * Use this method to return the top border's inset
	 * @return the inset value in pixels
	 */
	protected int getTopInset() {
		return m_T != null? m_T.getHeight() : 0;
	}
	
	/**
	 * Use this method to return the left border's inset
	 * @return the inset value in pixels
	 */
	protected int getLeftInset() {
		return m_L != null? m_L.getWidth() : 0;
	}
	
	/**
	 * Use this method to return the bottom border's inset
	 * @return the inset value in pixels
	 */
	protected int getBottomInset() {
		return m_B != null? m_B.getHeight() : 0;
	}
	
	/**
	 * Use this method to return the right border's inset
	 * @return the inset value in pixels
	 */
	protected int getRightInset() {
		return m_R != null? m_R.getWidth() : 0;
	}
}
