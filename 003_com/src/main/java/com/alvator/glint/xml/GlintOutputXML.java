package com.alvator.glint.xml;

import com.alvator.glint.Color;
import com.alvator.glint.Font;
import com.alvator.glint.GlintException;
import com.alvator.glint.GraphicsCodes;
import com.alvator.glint.IGlint;
import com.alvator.glint.IResourceManager;
import com.alvator.glint.Image;
import com.alvator.glint.Pen;
import com.alvator.util.StringUtil;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * XML implementation of the Glint interface, used to write an XML representation
 * of graphics commands as SAX events.
 */
public class GlintOutputXML implements IGlint, GraphicsCodes
{
    ///////////////////////
    // Public Data Items //
    ///////////////////////
    public static final String GLINT = "http://www.alvator.com/Glint";

    //////////////////////
    // protected fields //
    //////////////////////
    protected ContentHandler m_Handler;

    // objects to store Glint resource definitions
    protected IResourceManager m_ResourceManager;

    // container attributes
    protected int m_Width;
    protected int m_Height;
    protected int m_Orientation;

    protected int m_OriginX;
    protected int m_OriginY;

    /**
     * Create a Glint interface XML output component.  It writes the
     * graphics commands as SAX events to the specified content handler.
     */
    public GlintOutputXML(ContentHandler handler)
    {
        m_Handler = handler;

        try
        {
            // initialize component
            initResourceManager();

            // The document and the root glint element are opened here and stay open until close.
            // Every other element this class writes nests inside the root.
            m_Handler.startDocument();

            AttributesImpl attrs = new AttributesImpl();
            startElement("glint", attrs);
        }

        catch (SAXException ex)
        {
            // A failure in startDocument or in the root start tag aborts construction, so no
            // object is returned on which close could be called.
            throw new GlintException("GlintOutputXML constructor", ex);
        }
    }

    /////////////////////////////////////////////
    // Methods to Implement IGlint Interface   //
    /////////////////////////////////////////////

    /**
     * Initialize glint for the specified page width and height.
     */
    public void init(int width, int height, int orientation)
    {
        // Width, height and orientation stay 0 until init is called, and the getters return those
        // zeros before then.
        m_Width = width;
        m_Height = height;
        m_Orientation = orientation;

        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "width", m_Width);
        setAttr(attrs, "height", m_Height);
        // orientation 1 is portrait, anything else landscape
        setAttr(attrs, "orientation",
            m_Orientation == 1 ? "portrait" : "landscape");
        startElement("init", attrs);
        endElement("init");
    }

    public void initResourceManager()
    {
        // create resource manager with our data stream
        m_ResourceManager = new ResourceManagerXML(m_Handler);
    }

    // define a font for subsequent text elements and return a reference for
    // later use.
    public IGlint.FontId defineFont(Font font)
    {
        AttributesImpl attrs = new AttributesImpl();
        // The marker element is sent before the resource manager call, so it precedes anything
        // that call writes to the shared handler. The element itself carries no attributes.
        startElement("font", attrs);
        endElement("font");

        return m_ResourceManager.defineFont(font);
    }

    // define a color for subsequent elements and return a reference for
    // later use.
    public IGlint.ColorId defineColor(Color color)
    {
        AttributesImpl attrs = new AttributesImpl();
        startElement("color", attrs);
        endElement("color");

        return m_ResourceManager.defineColor(color);
    }

    // define an image for subsequent elements and return a reference for
    // later use.
    public IGlint.ImageId defineImage(Image im)
    {
        AttributesImpl attrs = new AttributesImpl();
        startElement("image", attrs);
        endElement("image");

        return m_ResourceManager.defineImage(im);
    }

    // define a pen for subsequent elements and return a reference for
    // later use.
    public IGlint.PenId definePen(Pen p)
    {
        AttributesImpl attrs = new AttributesImpl();
        startElement("pen", attrs);
        endElement("pen");

        return m_ResourceManager.definePen(p);
    }

    // define a dynamic string resource that can be set later.
    public IGlint.StringId defineString()
    {
        AttributesImpl attrs = new AttributesImpl();
        startElement("string", attrs);
        endElement("string");

        return m_ResourceManager.defineString();
    }

    // set the value of a previously defined string
    // returned from a previous call to defineString
    public void setString(IGlint.StringId id, String s)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "value", s);
        startElement("set-string", attrs);
        endElement("set-string");

        m_ResourceManager.setString(id, s);
    }

    // get definitions...

    public Font getFont(IGlint.FontId id)
    {
        // Lookups go to the resource manager only, and no element is written.
        return m_ResourceManager.getFont(id);
    }

    public Color getColor(IGlint.ColorId id)
    {
        return m_ResourceManager.getColor(id);
    }

    public Image getImage(IGlint.ImageId id)
    {
        return m_ResourceManager.getImage(id);
    }

    public Pen getPen(IGlint.PenId id)
    {
        return m_ResourceManager.getPen(id);
    }

    public String getString(IGlint.StringId id)
    {
        return m_ResourceManager.getString(id);
    }

    /**
     * Return the width of the rendering target of this glint
     * instance.
     */
    public int getWidth()
    {
        return m_Width;
    }

    /**
     * Return the height of the rendering target of this glint
     * instance.
     */
    public int getHeight()
    {
        return m_Height;
    }

    /**
     * Return the orientation of the rendering target of this glint instance,
     * as passed to init.
     */
    public int getOrientation()
    {
        return m_Orientation;
    }

    /**
     * Offset the origin of this glint instance by the specified horizontal
     * and vertical amounts, relative to the previous origin of this glint
     * instance.
     */
    public void offsetOrigin(int x, int y)
    {
        // The origin accumulates, but the element records only this call's delta, so a reader of
        // the XML must sum the offsets itself. After setOrigin(10, 20) and offsetOrigin(5, -5) the
        // origin is 15,15, while the element holds x=5 and y=-5. The sums wrap silently on int
        // overflow.
        m_OriginX += x;
        m_OriginY += y;

        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        startElement("offset-origin", attrs);
        endElement("offset-origin");
    }

    /**
     * Set the origin of this glint instance to the specified horizontal
     * and vertical amounts.
     */
    public void setOrigin(int x, int y)
    {
        // This replaces the origin outright, discarding earlier offsets. The element holds the new
        // absolute values.
        m_OriginX = x;
        m_OriginY = y;

        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        startElement("set-origin", attrs);
        endElement("set-origin");
    }

    /**
     * Return the current x offset for this glint instance.
     */
    public int getOriginX()
    {
        return m_OriginX;
    }

    /**
     * Return the current y offset for this glint instance.
     */
    public int getOriginY()
    {
        return m_OriginY;
    }

    /**
     * Define a scope with the specified URL hot spot for subsequent text
     * and graphics until the next call to resetURL.
     * @param description - description of URL
     * @param url         - the target href
     */
    public void setURL(String url, String description)
    {
        AttributesImpl attrs = new AttributesImpl();

        // The description attribute is omitted entirely when StringUtil.notEmpty rejects it, so
        // readers must treat it as optional.
        if (StringUtil.notEmpty(description))
            setAttr(attrs, "description", description);

        setAttr(attrs, "href", url);
        // The url element is left open so that the following drawing elements nest inside it, and
        // resetURL closes it. SAX end tags must match the most recently opened start tag, so URL
        // scopes and clip scopes have to be closed in the reverse order they were opened.
        startElement("url", attrs);
    }

    /**
     * Indicate the end of a URL scope defined by a previous call to
     * setURL.
     */
    public void resetURL()
    {
        endElement("url");
    }

    /**
     * Push a rectangular clip with the specified x,y,w,h.
     * The clip scope is ended with a call to popClip.
     */
    public void pushClip(int x, int y, int width, int height)
    {
        AttributesImpl attrs = new AttributesImpl();
        // Converted explicitly, which gives the same text the int overload of setAttr would
        // produce.
        setAttr(attrs, "x", Integer.toString(x));
        setAttr(attrs, "y", Integer.toString(y));
        setAttr(attrs, "width", Integer.toString(width));
        setAttr(attrs, "height", Integer.toString(height));
        // The element is left open until popClip. Both pushClip overloads use the element name
        // clip, so a single popClip closes either kind.
        startElement("clip", attrs);
    }

    /**
     * Push a rounded rectangle clip with the specified x,y,w,h,
     * the specified horizontal and vertical radii of the curved
     * corners, and the specified rounded sides. The clip scope is
     * ended with a call to popClip.
     */
    public void pushClip(int x, int y, int width, int height,
                         int rx, int ry, int sides)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "x", Integer.toString(x));
        setAttr(attrs, "y", Integer.toString(y));
        setAttr(attrs, "width", Integer.toString(width));
        setAttr(attrs, "height", Integer.toString(height));
        setAttr(attrs, "rx", Integer.toString(rx));
        setAttr(attrs, "ry", Integer.toString(ry));
        setAttr(attrs, "sides", Integer.toString(sides));
        startElement("clip", attrs);
    }

    /**
     * End the most recent clip scope started by pushClip.
     */
    public void popClip()
    {
        // Closes whatever element was opened last. Calling it with no clip open, or while a url
        // scope opened after the clip is still open, sends an end tag that does not match the open
        // element.
        endElement("clip");
    }

    /**
     * Draw a line of the specified pen with specified start and end
     * from the current origin.
     */
    public void drawLine(IGlint.PenId pen, int x1, int y1, int x2, int y2)
    {
        AttributesImpl attrs = new AttributesImpl();
        // The pen is written as the id field of the reference returned by definePen.
        setAttr(attrs, "pen", pen.id);
        setAttr(attrs, "x1", x1);
        setAttr(attrs, "y1", y1);
        setAttr(attrs, "x2", x2);
        setAttr(attrs, "y2", y2);
        startElement("line", attrs);
        endElement("line");
    }

    /**
     * Draw a polyline of the specified pen through the specified points
     * from the current origin.
     */
    public void drawPolyline(IGlint.PenId pen, int[] xs, int[] ys)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "pen", pen.id);
        startElement("polyline", attrs);

        // The loop is driven by xs alone, so ys must have at least xs.length entries. Otherwise an
        // ArrayIndexOutOfBoundsException is thrown after the polyline start tag has already been
        // sent. Extra ys entries are ignored, and empty arrays give a polyline with no point
        // children.
        for (int i = 0; i < xs.length; i++)
        {
            attrs = new AttributesImpl();
            setAttr(attrs, "x", xs[i]);
            setAttr(attrs, "y", ys[i]);
            startElement("point", attrs);
            endElement("point");
        }

        endElement("polyline");
    }

    /**
     * Draw a rectangle with the specified stroke pen and fill color
     * with the specified bounds from the current origin.
     */
    public void drawRect(IGlint.PenId stroke, IGlint.ColorId fill,
                         int x, int y, int width, int height)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "pen", stroke.id);
        setAttr(attrs, "fill", fill.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "height", height);
        startElement("rect", attrs);
        endElement("rect");
    }

    /**
     * Draw a cell rectangle with the specified stroke pen and fill color
     * with specified bounds and specified cell sides from the current origin.
     */
    public void drawCellRect(IGlint.PenId stroke, IGlint.ColorId fill,
                             int x, int y, int width, int height, int sides)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "pen", stroke.id);
        setAttr(attrs, "fill", fill.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "height", height);
        setAttr(attrs, "sides", sides);
        startElement("cell-rect", attrs);
        endElement("cell-rect");
    }

    /**
     * Draw a round rectangle with the specified stroke pen and fill color
     * with the specified bounds and horizontal and vertical radii
     * of the curved corners from the current origin.
     */
    public void drawRoundRect(IGlint.PenId stroke, IGlint.ColorId fill,
                              int x, int y, int width, int height,
                              int rx, int ry)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "pen", stroke.id);
        setAttr(attrs, "fill", fill.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "height", height);
        setAttr(attrs, "rx", rx);
        setAttr(attrs, "ry", ry);
        startElement("round-rect", attrs);
        endElement("round-rect");
    }

    /**
     * Draw a round cell rectangle with the specified stroke pen and fill
     * color with specified bounds and specified cell sides using the
     * curved corner radii specified from the current origin.
     * @param rx radius of horizontal corner arcs
     * @param ry radius of vertical corner arcs
     * @param sides the rounded sides
     */
    public void drawRoundCellRect(IGlint.PenId stroke, IGlint.ColorId fill,
                                  int x, int y, int width, int height,
                                  int rx, int ry, int sides)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "pen", stroke.id);
        setAttr(attrs, "fill", fill.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "height", height);
        setAttr(attrs, "rx", rx);
        setAttr(attrs, "ry", ry);
        setAttr(attrs, "sides", sides);
        startElement("round-cell-rect", attrs);
        endElement("round-cell-rect");
    }

    /**
     * Draw an ellipse with the specified stroke pen and fill color within
     * the specified bounds from the current origin.
     */
    public void drawEllipse(IGlint.PenId stroke, IGlint.ColorId fill,
                            int x, int y, int width, int height)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "pen", stroke.id);
        setAttr(attrs, "fill", fill.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "height", height);
        startElement("ellipse", attrs);
        endElement("ellipse");
    }

    /**
     * Draw a closed polygon with the specified stroke pen and fill color
     * with specified points from the current origin.
     */
    public void drawPolygon(IGlint.PenId stroke, IGlint.ColorId fill,
                            int[] xs, int[] ys)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "pen", stroke.id);
        setAttr(attrs, "fill", fill.id);
        startElement("polygon", attrs);

        // The same rule as drawPolyline applies: ys needs at least xs.length entries and extra
        // entries are ignored. The points are written exactly as given, without repeating the
        // first.
        for (int i = 0; i < xs.length; i++)
        {
            attrs = new AttributesImpl();
            setAttr(attrs, "x", xs[i]);
            setAttr(attrs, "y", ys[i]);
            startElement("point", attrs);
            endElement("point");
        }

        endElement("polygon");
    }

    /**
     * Draw a previously defined image at x,y from the current origin.
     */
    public void drawImage(IGlint.ImageId imId, int x, int y)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "image", imId.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        // This shares the element name image with the marker written by defineImage. This form is
        // told apart by its image, x and y attributes.
        startElement("image", attrs);
        endElement("image");
    }

    /**
     * Draw a previously defined image scaled to x,y,width,height from
     * the current origin of this glint instance.
     */
    public void drawScaledImage(IGlint.ImageId imId,
                                int x, int y, int width, int height)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "image", imId.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "height", height);
        startElement("scaled-image", attrs);
        endElement("scaled-image");
    }

    /**
     * Draw the portion srcX,srcY,srcWidth,srcHeight of a previously
     * defined image at x,y from the current origin.
     */
    public void drawSubImage(IGlint.ImageId imId, int x, int y,
                             int srcX, int srcY,
                             int srcWidth, int srcHeight)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "image", imId.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "src-x", srcX);
        setAttr(attrs, "src-y", srcY);
        setAttr(attrs, "src-width", srcWidth);
        setAttr(attrs, "src-height", srcHeight);
        // Written as scaled-image, like drawScaledImage. The two differ only in their attributes:
        // src-x, src-y, src-width and src-height here, against width and height there.
        startElement("scaled-image", attrs);
        endElement("scaled-image");
    }

    /**
     * Draw the portion srcX,srcY,srcWidth,srcHeight of a previously
     * defined image into the specified dstX,dstY,dstWidth,dstHeight
     * from the current origin.
     */
    public void drawScaledSubImage(IGlint.ImageId imId,
                                   int dstX, int dstY, int dstWidth, int dstHeight,
                                   int srcX, int srcY,
                                   int srcWidth, int srcHeight)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "image", imId.id);
        setAttr(attrs, "dst-x", dstX);
        setAttr(attrs, "dst-y", dstY);
        setAttr(attrs, "dst-width", dstWidth);
        setAttr(attrs, "dst-height", dstHeight);
        setAttr(attrs, "src-x", srcX);
        setAttr(attrs, "src-y", srcY);
        setAttr(attrs, "src-width", srcWidth);
        setAttr(attrs, "src-height", srcHeight);
        // Also a scaled-image element. The dst- prefixed position and size set it apart from the
        // x, y form used by drawSubImage.
        startElement("scaled-image", attrs);
        endElement("scaled-image");
    }

    /**
     * Draw specified text from the current origin with the origin at either
     * the LEFT,RIGHT or CENTER of the horizontal baseline of the text.
     */
    public void drawText(IGlint.FontId fontId, IGlint.ColorId rgb,
                         int x, int y, int align, String txt)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "font", fontId.id);
        setAttr(attrs, "color", rgb.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "align", getAlignString(align));
        startElement("text", attrs);

        try
        {
            // The text becomes the element's character content in one call. A null txt throws
            // NullPointerException after the start tag has been sent, and an empty string sends
            // zero characters.
            m_Handler.characters(txt.toCharArray(), 0, txt.length());
        }

        catch (SAXException ex)
        {
            throw new GlintException("GlintOutputXML.characters (drawText)", ex);
        }

        endElement("text");
    }

    /**
     * Draw a justified version of the specified text in the specified
     * font and color with specified width and other parameters from the
     * current origin.
     */
    public void drawJustifiedText(IGlint.FontId fontId, IGlint.ColorId rgb,
                                  int x, int y, int width, String txt)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "font", fontId.id);
        setAttr(attrs, "color", rgb.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        // Unlike drawText there is no align attribute; the width is written instead.
        startElement("justified-text", attrs);

        try
        {
            m_Handler.characters(txt.toCharArray(), 0, txt.length());
        }

        catch (SAXException ex)
        {
            throw new GlintException("GlintOutputXML.characters (drawJustifiedText)", ex);
        }

        endElement("justified-text");
    }

    /**
     * Draw specified text in the specified font and color with the
     * origin at either the LEFT,RIGHT or CENTER of the horizontal baseline
     * of the text rotated clockwise at the specified number of degrees.
     * The origin of the text is based on the current origin of this glint.
     */
    public void drawRotatedText(IGlint.FontId fontId, IGlint.ColorId rgb,
                                int x, int y, int align,
                                int degreesClockwise, String txt)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "font", fontId.id);
        setAttr(attrs, "color", rgb.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "align", getAlignString(align));
        setAttr(attrs, "angle", degreesClockwise);
        // This shares the text element with drawText; the angle attribute is the only difference.
        startElement("text", attrs);

        try
        {
            m_Handler.characters(txt.toCharArray(), 0, txt.length());
        }

        catch (SAXException ex)
        {
            throw new GlintException("GlintOutputXML.characters (drawRotatedText)", ex);
        }

        endElement("text");
    }

    /**
     * Draw a justified version of the specified text in the specified
     * font and color with specified width rotated clockwise at the specified
     * number of degrees. The origin of the text is based on the current
     * origin of this glint.
     */
    public void drawRotatedJustifiedText(IGlint.FontId fontId, IGlint.ColorId rgb,
                                         int x, int y, int width,
                                         int degreesClockwise, String txt)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "font", fontId.id);
        setAttr(attrs, "color", rgb.id);
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "angle", degreesClockwise);
        // This shares the justified-text element with drawJustifiedText; the angle attribute is
        // the only difference.
        startElement("justified-text", attrs);

        try
        {
            m_Handler.characters(txt.toCharArray(), 0, txt.length());
        }

        catch (SAXException ex)
        {
            throw new GlintException("GlintOutputXML.characters (drawRotatedJustifiedText)", ex);
        }

        endElement("justified-text");
    }

    /**
     * Draw the specified RTF source at the specified x, y, covering
     * the specified w and h extent.
     */
    public void drawRTF(int x, int y, int width, int height, String txt)
    {
        AttributesImpl attrs = new AttributesImpl();
        setAttr(attrs, "x", x);
        setAttr(attrs, "y", y);
        setAttr(attrs, "width", width);
        setAttr(attrs, "height", height);
        startElement("rtf", attrs);

        try
        {
            // The RTF source is passed as plain character content. This code does no escaping of
            // its own.
            m_Handler.characters(txt.toCharArray(), 0, txt.length());
        }

        catch (SAXException ex)
        {
            throw new GlintException("GlintOutputXML.characters (drawRTF)", ex);
        }

        endElement("rtf");
    }

    /**
     * Write a flush element to the output.
     */
    public void flush()
    {
        // Only an empty flush element is written; the handler is not asked to flush anything.
        AttributesImpl attrs = new AttributesImpl();
        startElement("flush", attrs);
        endElement("flush");
    }

    // implementation specific methods...

    /**
     * Closes the root element and ends the document.
     */
    public void close()
    {
        // Closes the root opened by the constructor. Call it once, after every url and clip scope
        // has been closed, or the end tags will not match.
        endElement("glint");

        try
        {
            m_Handler.endDocument();
        }

        catch (SAXException ex)
        {
            throw new GlintException("GlintOutputXML.endDocument", ex);
        }
    }

    // 1 = left, 2 = right, 3 = center
    private String getAlignString(int align)
    {
        if (align == 1)
            return "left";

        if (align == 2)
            return "right";

        if (align == 3)
            return "center";

        // Any value other than 1, 2 or 3 yields an empty string, which is written as align="".
        return "";
    }

    private void setAttr(AttributesImpl attrs, String name, int value)
    {
        setAttr(attrs, name, Integer.toString(value));
    }

    private void setAttr(AttributesImpl attrs, String name, String value)
    {
        // Attributes are unqualified: the namespace URI is empty, the qualified name equals the
        // local name, and the type is CDATA.
        attrs.addAttribute("", name, name, "CDATA", value);
    }

    private void startElement(String name, Attributes attrs)
    {
        try
        {
            // Elements are placed in the GLINT namespace, and the qualified name is always
            // prefixed gl:, so text becomes gl:text.
            m_Handler.startElement(GLINT, name, "gl:" + name, attrs);
        }

        catch (SAXException ex)
        {
            // SAXException is checked and the IGlint methods declare none, so handler failures are
            // rethrown wrapped in GlintException, tagged with the element name.
            throw new GlintException("startElement(" + name + ")", ex);
        }
    }

    private void endElement(String name)
    {
        try
        {
            m_Handler.endElement(GLINT, name, "gl:" + name);
        }

        catch (SAXException ex)
        {
            throw new GlintException("endElement(" + name + ")", ex);
        }
    }
}
