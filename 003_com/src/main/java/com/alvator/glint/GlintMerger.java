/*
 * Sits between a caller and the next IGlint device, giving out its own resource ids and
 * translating them on every forwarded call. A private manager merges fonts, colors, images and
 * pens that produce the same key, and hands out ids that are list indices. Each define call
 * registers the resource locally and also with the next device, then records local id to next id
 * in a per-kind map. Draw calls swap each id for the next device's id through these maps and pass
 * everything else on unchanged. init must run before any define or get call, and a next device
 * must be set before any forwarding call.
 */
package com.alvator.glint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class GlintMerger implements IGlint {
       
    /**
     * Leaves the next device null, so setNext must be called before any call that forwards.
     */
    public GlintMerger() {
	}
	
	public GlintMerger(IGlint next) {
		m_Next = next;
	}	
	
	public IGlint getNext() {
		return m_Next;
	}
	
	public void setNext(IGlint next) {
		m_Next = next;
	}       
    
    /**
     * @see GlintDevice#init
     */
    public void init(int width, int height, int orientation) {
   		// Clearing the translation maps and making a new manager restarts local numbering, so ids
   		// given out before this init no longer translate. The call is not passed on to the next
   		// device.
   		m_PenMap.clear();
   		m_ColorMap.clear();
   		m_ImageMap.clear();
   		m_FontMap.clear();
   		m_StringMap.clear();
   		m_Width = width;
   		m_Height = height;
    	m_Orientation = orientation;
    	// The manager is created only here, so define and get calls made before the first init
    	// fail on a null reference.
    	m_ResourceManager = new MergeResourceManager();
    }
    
    /**
     * @see GlintDevice#defineFont
     */
    public FontId defineFont(Font font) {
    	// The next device is asked on every call, even when the local id already existed, and the
    	// map entry is overwritten with its latest answer. For example, defining the same font
    	// twice returns the same local id both times, but if the next device answers 3 and then 7,
    	// later draws with that font use 7.
    	FontId ret = m_ResourceManager.defineFont(font);
    	FontId next = m_Next.defineFont(font);
    	m_FontMap.put(ret, next);
    	m_Log.debug("Font map " + ret.id + "->" + next.id);
    	return ret;
    }
    
    /**
     * @see GlintDevice#defineColor
     */
    public ColorId defineColor(Color color) {
    	ColorId ret = m_ResourceManager.defineColor(color);
    	ColorId next = m_Next.defineColor(color);
    	m_ColorMap.put(ret, next);
    	m_Log.debug("Color map " + ret.id + "->" + next.id);
    	return ret;
    }
    
    /**
     * @see GlintDevice#defineImage
     */
    public ImageId defineImage(Image im) {
    	ImageId ret = m_ResourceManager.defineImage(im);
    	ImageId next = m_Next.defineImage(im);
    	m_ImageMap.put(ret, next);
    	m_Log.debug("Image map " + ret.id + "->" + next.id);
    	return ret;
    }
    
    /**
     * @see GlintDevice#definePen
     */
    public PenId definePen(Pen pen) {
    	PenId ret = m_ResourceManager.definePen(pen);
    	PenId next = m_Next.definePen(pen);
    	m_PenMap.put(ret, next);
    	m_Log.debug("Pen map " + ret.id + "->" + next.id);
    	return ret;
    }
    
    /**
     * @see GlintDevice#defineString
     */
    public StringId defineString() {
    	// Strings are never merged, so each call creates a new local id and a new id on the next
    	// device.
    	StringId ret = m_ResourceManager.defineString();
    	StringId next = m_Next.defineString();
    	m_StringMap.put(ret, next);
    	m_Log.debug("String map " + ret.id + "->" + next.id);
    	return ret;
    }
 
    /**
     * @see GlintDevice#setString
     */ 
    public void setString(StringId id, String str) {
    	// An id that did not come from defineString can make the local set throw before anything
    	// is forwarded.
    	m_ResourceManager.setString(id, str);
    	StringId next = m_StringMap.get(id);
    	m_Next.setString(next, str);    	
    }
    
    /**
     * Return the definition for the given font id
     */
    public Font getFont(FontId id) {
    	// The definition comes from the local manager by local id; the next device is not
    	// consulted.
    	return m_ResourceManager.getFont(id);
    }
    
    /**
     * Return the definition for the given color id
     */
    public Color getColor(ColorId id) {
    	return m_ResourceManager.getColor(id);
    }
    
    /**
     * Return the definition for the given image id
     */    
    public Image getImage(ImageId id) {
    	return m_ResourceManager.getImage(id);
    }
    
    /**
     * Return the definition for the given pen id
     */ 
    public Pen getPen(PenId id) {
    	return m_ResourceManager.getPen(id);
    }
  
    /**
     * Return the contents of the given string id
     */ 
    public String getString(StringId id) {
    	return m_ResourceManager.getString(id);
    }
	/**
	 * @see GlintDevice#getWidth
	 */
	public int getWidth(){
		// Width, height and orientation are the values given to init, whereas the origin getters
		// below read from the next device.
		return m_Width;
	}

	/**
	 * @see GlintDevice#getHeight
	 */
	public int getHeight() {
		return m_Height;
	}

	/**
	 * @see com.alvator.glint.IGlint#getOrientation()
	 */
	public int getOrientation() {
		return m_Orientation;
	}
          
    /**
     * @see GlintDevice#offsetOrigin
     */
    public void offsetOrigin(int x, int y) {
    	// Origin, URL and clip calls carry no resource ids and pass straight through.
    	m_Next.offsetOrigin(x, y);
    }

    /**
     * @see GlintDevice#setOrigin
     */
    public void setOrigin(int x, int y) {
    	m_Next.setOrigin(x, y);
    }
    
    /**
     * @see GlintDevice#getOriginX
     */ 
    public int getOriginX() {
    	return m_Next.getOriginX();
    }
    
    /**
     * @see GlintDevice#getOriginY
     */ 
    public int getOriginY() {
    	return m_Next.getOriginY();
    }
    
    /**
     * @see GlintDevice#setURL
     */
    public void setURL(String url, String description) {
    	m_Next.setURL(url, description);
    	
    }
    
    /**
     * @see GlintDevice#resetURL
     */
    public void resetURL() {
    	m_Next.resetURL();
    }        

    /**
     * @see GlintDevice#drawLine
     */
    public void drawLine(PenId pen, int x1, int y1, int x2, int y2) {
    	// Every draw call translates each resource id with the map helpers before forwarding;
    	// coordinates, text, alignment and sides are passed as given.
    	m_Next.drawLine(mapPen(pen), x1, y1, x2, y2);
    }

    /**
     * @see GlintDevice#drawPolyline
     */
    public void drawPolyline(PenId pen, int[] xs, int[] ys) {
        m_Next.drawPolyline(mapPen(pen), xs, ys);
    }

    /**
     * @see GlintDevice#drawRect
     */
    public void drawRect(PenId pen, ColorId fill, int x, int y, int width, int height) {
    	m_Next.drawRect(mapPen(pen), mapColor(fill), x, y, width, height);
    }

    /**
     * Draw a cell border rectangle with the given pen.
     *
     * @param pen The pen to be used for the border.
     * @param fill The fill color, or Color.NONE.
     * @param x The left location.
     * @param y The top location.
     * @param width The cell width.
     * @param height The cell height.
     * @param sides The cell sides to draw.
     */
    public void drawCellRect(PenId pen, ColorId fill, int x, int y, int width, int height, int sides) {
    	m_Next.drawCellRect(mapPen(pen), mapColor(fill), x, y, width, height, sides);
    }

    /**
     * @see GlintDevice#drawRoundRect
     */
    public void drawRoundRect(PenId pen, ColorId fill, int x, int y, int width, int height, int rx, int ry) {
    	m_Next.drawRoundRect(mapPen(pen), mapColor(fill), x, y, width, height, rx, ry);
    }

    /**
     * @see GlintDevice#drawRoundCellRect
     */
    public void drawRoundCellRect(PenId pen, ColorId fill, int x, int y, int width, int height, int rx, int ry, int sides) {
    	m_Next.drawRoundCellRect(mapPen(pen), mapColor(fill), x, y, width, height, rx, ry, sides);
    }

    /**
     * @see GlintDevice#drawEllipse
     */
    public void drawEllipse(PenId pen, ColorId fill, int x, int y, int width, int height) {
    	m_Next.drawEllipse(mapPen(pen), mapColor(fill), x, y, width, height);
    }

    /**
     * @see GlintDevice#drawPolygon
     */
    public void drawPolygon(PenId pen, ColorId fill, int[] xs, int[] ys) {
        m_Next.drawPolygon(mapPen(pen), mapColor(fill), xs, ys);
    }

    /**
     * @see GlintDevice#drawImage
     */
    public void drawImage(ImageId im, int x, int y) {
    	m_Next.drawImage(mapImage(im), x, y);
    }

    /**
     * @see GlintDevice#drawScaledImage
     */
    public void drawScaledImage(ImageId im, int x, int y, int width, int height) {
    	m_Next.drawScaledImage(mapImage(im), x, y, width, height);
    }
    
    /**
     * @see GlintDevice#drawSubImage
     */
    public void drawSubImage(ImageId im, int x, int y, int srcX, int srcY, int srcWidth, int srcHeight) {
    	m_Next.drawSubImage(mapImage(im), x, y, srcX, srcY, srcWidth, srcHeight);
    }
        
    /**
     * @see GlintDevice#drawScaledSubImage
     */
    public void drawScaledSubImage(ImageId im, int dstX, int dstY, int dstWidth, int dstHeight, int srcX, int srcY, int srcWidth, int srcHeight) {
    	m_Next.drawScaledSubImage(mapImage(im), dstX, dstY, dstWidth, dstHeight, srcX, srcY, srcWidth, srcHeight);
    }
    
    /**
     * @see GlintDevice#drawText
     */
    public void drawText(FontId font, ColorId rgb, int x, int y, int align, String txt) {
    	m_Next.drawText(mapFont(font), mapColor(rgb), x, y, align, txt);
    }

    /**
     * @see GlintDevice#drawJustifiedText
     */
    public void drawJustifiedText(FontId font, ColorId rgb, int x, int y, int width, String txt) {
        m_Next.drawJustifiedText(mapFont(font), mapColor(rgb), x, y, width, txt);
    }

    /**
     * @see GlintDevice#drawRotatedText
     */
    public void drawRotatedText(FontId font, ColorId rgb, int x, int y, int align, int degreesClockwise, String txt) {
    	m_Next.drawRotatedText(mapFont(font), mapColor(rgb), x, y, align, degreesClockwise, txt);
    }

    /**
     * @see GlintDevice#drawRotatedJustifiedText
     */
    public void drawRotatedJustifiedText(FontId font, ColorId rgb, int x, int y, int width, int degreesClockwise, String txt) {
    	m_Next.drawRotatedJustifiedText(mapFont(font), mapColor(rgb), x, y, width, degreesClockwise, txt);
    }

	/**
	 * @see com.alvator.glint.GlintDevice#drawRTF(int, int, int, int, java.lang.String)
	 */
	public void drawRTF(int x, int y, int width, int height, String txt) {
		m_Next.drawRTF(x, y, width, height, txt);
	}
		
    /**
     * @see GlintDevice#pushClip
     */
    public void pushClip(int x, int y, int width, int height) {
    	m_Next.pushClip(x, y, width, height);
    }

    /**
     * @see GlintDevice#pushClip
     */
    public void pushClip(int x, int y, int width, int height, int rx, int ry, int sides) {
    	m_Next.pushClip(x, y, width, height, rx, ry, sides);
    }

    /**
     * @see GlintDevice#popClip
     */
    public void popClip() {
      	m_Next.popClip();
    }
    
    /**
     * @see IGlint#flush()
     */
    public void flush() {}

    /**
     * Id 0 is the slot the manager reserves for Pen.NONE, so it is returned without lookup. Any
     * other pen missing from the map is logged as an error and null is handed to the drawing call.
     */
    protected PenId mapPen(PenId id) {
    	if (id.id == 0) {
    		return id;
    	}
    	PenId ret = m_PenMap.get(id);
    	if (ret == null) {
    		m_Log.error("No pen matches " + id.id);
    	}
    	return ret;
    }
    
    /**
     * As with pens, id 0 is the reserved Color.NONE slot, such as a fill of none, and skips the
     * lookup. A missing color yields a logged error and a null id.
     */
    protected ColorId mapColor(ColorId id) {
    	if (id.id == 0) {
    		return id;
    	}
     	ColorId ret = m_ColorMap.get(id);
     	if (ret == null) {
     		m_Log.error("No color matches " + id.id);
     	}
    	return ret;
    }
    
    /**
     * Fonts have no reserved id, so every font is looked up. On a miss the whole font map is
     * logged at debug level to show which ids exist.
     */
    protected FontId mapFont(FontId id) {
    	FontId ret = m_FontMap.get(id);
    	if (ret == null) {
    		m_Log.error("No font matches " + id.id);
    		dumpFonts();
    	}
    	return ret;
    }
    
    protected void dumpFonts() {
    	m_Log.debug("Available fonts are:");
    	Iterator<FontId> it = m_FontMap.keySet().iterator();
    	while (it.hasNext()) {
    		FontId key = it.next();
    		FontId value = m_FontMap.get(key);
    		m_Log.debug(key.id + "->" + value.id);
    	}
    	m_Log.debug("End of Font Map");
    }
    
    /**
     * Images have no reserved id either. An unknown id is logged and null is returned.
     */
    protected ImageId mapImage(ImageId id) {
    	ImageId ret = m_ImageMap.get(id);
    	if (ret == null) {
    		m_Log.error("No image matches " + id.id);
    	}
    	return ret;
    }
    
	/**
	 * Ids are dense list indices: a new id equals the list size before the definition is appended.
	 * Fonts, colors, images and pens with equal keys share one id.
	 */
	private static class MergeResourceManager implements IResourceManager, GraphicsCodes {
	    public MergeResourceManager() {
	    	initConstants();
	    }

	    private void initConstants() {
	    	// Reserving index 0 for Pen.NONE and Color.NONE makes the first real pen or color get
	    	// id 1. It also lets mapPen and mapColor treat 0 as none without a lookup.
	    	m_PenMap.put(getKey(Pen.NONE), new PenId(0));
	    	m_PenList.add(Pen.NONE);
	    	
	    	m_ColorMap.put(getKey(Color.NONE), new ColorId(0));
	    	m_ColorList.add(Color.NONE);	    	
	    }
	   
	    public FontId defineFont(Font font) {
	    	String key = getKey(font);
	    	FontId value = m_FontMap.get(key);
	    	if (value == null) {
	    		// For example, with two fonts stored, a new key gets id 2 and lands at index 2,
	    		// where getFont finds it. A repeated key returns the stored id and leaves the list
	    		// unchanged.
	    		value = new FontId(m_FontList.size());
	    		m_FontMap.put(key, value);
	    		m_FontList.add(font);
	    	}
	    	return value;
	    }
	    
	    public ColorId defineColor(Color color) {
	    	String key = getKey(color);
	    	ColorId value = m_ColorMap.get(key);
	    	if (value == null) {
	    		value = new ColorId(m_ColorList.size());
	    		m_ColorMap.put(key, value);
	    		m_ColorList.add(color);
	    	}
	    	return value;
	    }
	    
	    public ImageId defineImage(Image im) {
	    	String key = getKey(im);
	    	ImageId value = m_ImageMap.get(key);
	    	if (value == null) {
	    		value = new ImageId(m_ImageList.size());
	    		// An image whose key is null is still stored but is not entered into the map.
	    		// Every such image therefore gets a fresh id and is never merged.
	    		if (key != null) {
	    			m_ImageMap.put(key, value);
	    		}
	    		m_ImageList.add(im);
	    	}
	    	return value;
	    }
	    
	    public PenId definePen(Pen p) {
	    	String key = getKey(p);
	    	PenId value = m_PenMap.get(key);
	    	if (value == null) {
	    		value = new PenId(m_PenList.size());
	    		m_PenMap.put(key, value);
	    		m_PenList.add(p);
	    	}
	    	return value;
	    }

	    public StringId defineString() {
	    	// The appended entry is a placeholder at this id's index until setString replaces it.
	    	StringId value = new StringId(m_StringList.size());
	    	m_StringList.add("");
	    	return value;
	    }
	    
	    public void setString(StringId id, String s) {
	    	// Replacing in place keeps every id valid. An index outside the list throws
	    	// IndexOutOfBoundsException.
	    	m_StringList.set(id.id, s);
	    }
	    
	    public Font getFont(FontId id) {
	    	// Looks up by index, so an id outside the list throws IndexOutOfBoundsException.
	    	return m_FontList.get(id.id);
	    }
	    
	    public Color getColor(ColorId id) {
	    	return m_ColorList.get(id.id);
	    }
	    
	    public Image getImage(ImageId id) {
	    	return m_ImageList.get(id.id);
	    }
	    
	    public Pen getPen(PenId id) {
	    	return m_PenList.get(id.id);
	    }
 
	    public String getString(StringId id) {
	    	return m_StringList.get(id.id);
	    }

		/**
		 * @see IResourceManager#getFontCount()
		 */
		public int getFontCount() {
			return m_FontList.size();
		}

		/**
		 * @see IResourceManager#getColorCount()
		 */
		public int getColorCount() {
			return m_ColorList.size();
		}

		/**
		 * @see IResourceManager#getImageCount()
		 */
		public int getImageCount() {
			return m_ImageList.size();
		}

		/**
		 * @see IResourceManager#getPenCount()
		 */
		public int getPenCount() {
			return m_PenList.size();
		}

		/**
		 * @see IResourceManager#getStringCount()
		 */
		public int getStringCount() {
			return m_StringList.size();
		}
			    
	    /**
	     * Name, size and style are joined with '|', so fonts equal in those three values share one
	     * id.
	     */
	    private String getKey(Font f) {	    	
	    	StringBuffer sb = new StringBuffer();
	    	sb.append(f.getName());
	    	sb.append('|');
	    	sb.append(f.getSize());
	    	sb.append('|');
	    	sb.append(f.getStyle());
	    	return sb.toString();
	    }
	    
	    private String getKey(Color c) {
	    	// Color.NONE is matched by identity and keyed "None", so it resolves to reserved id 0.
	    	// Other colors are keyed by their decimal RGB value, so colors with equal RGB share an
	    	// id.
	    	if (c == Color.NONE) {
	    		return "None";
	    	}
	    	return Integer.toString(c.getRGB());
	    }
	    
	    private String getKey(Image im) {
	    	return im.getId();
	    }
	    
	    /**
	     * The key is the pen color's RGB value, width and style. A pen matching Pen.NONE in these
	     * values resolves to reserved id 0.
	     */
	    private String getKey(Pen p) {
	    	StringBuffer sb = new StringBuffer();
	    	sb.append(p.getColor().getRGB());
	    	sb.append('|');
	    	sb.append(p.getWidth());
	    	sb.append('|');
	    	sb.append(p.getStyle());
	    	
	    	return sb.toString();
	    }
	    
	    /**
	     * Each map links a key to its id, and each list holds definitions at the index equal to
	     * their id. The count methods report list sizes, which include the reserved entries.
	     */
	    private Map<String, FontId> m_FontMap = new HashMap<String, FontId>();
	    private Map<String, ColorId> m_ColorMap = new HashMap<String, ColorId>();
	    private Map<String, ImageId> m_ImageMap = new HashMap<String, ImageId>();
	    private Map<String, PenId> m_PenMap = new HashMap<String, PenId>();
	    private List<Font> m_FontList = new ArrayList<Font>();
	    private List<Color> m_ColorList = new ArrayList<Color>();
	    private List<Image> m_ImageList = new ArrayList<Image>();
	    private List<Pen> m_PenList = new ArrayList<Pen>();
	    private List<String> m_StringList = new ArrayList<String>();
	}

    /**
     * One map per resource kind, from this object's id to the next device's id. Entries are added
     * only by the define methods and cleared only by init.
     */
    private final Map<PenId, PenId> m_PenMap = new HashMap<PenId, PenId>();
    private final Map<ColorId, ColorId> m_ColorMap = new HashMap<ColorId, ColorId>();
    private final Map<FontId, FontId> m_FontMap = new HashMap<FontId, FontId>();
    private final Map<ImageId, ImageId> m_ImageMap = new HashMap<ImageId, ImageId>();
    private final Map<StringId, StringId> m_StringMap = new HashMap<StringId, StringId>();
   
    private IGlint m_Next;
    /**
     * Replaced on every init, which resets all local ids.
     */
    private IResourceManager m_ResourceManager;
    
    private int m_Width;
    private int m_Height;
    private int m_Orientation;
    
    private static final Logger m_Log = Logger.getLogger(GlintMerger.class);


}
