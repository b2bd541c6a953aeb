/*
 * Collects glint pages, each encoded into its own byte buffer, plus one shared resource buffer,
 * and hands them back as bytes or replays them through GlintInput into any IGlint. newPage creates
 * an empty page that is written through the returned IGlint, while addGlint wraps bytes already
 * encoded. Each page's init widens the eye's size to the largest page seen so far. With shared
 * images, pages store resources through the eye's manager into the shared buffer; otherwise each
 * page gets a combined manager that also writes into that page's own stream.
 */
package com.alvator.glint;

import com.alvator.glint.midp.MIDPResourceManager;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Simple eye to read encoded glint data.
 *
 */
public class Eye implements IEye, EyeConstants {
    public Eye(String name, boolean shareImages) {
        m_Name = name;
        m_ShareImages = shareImages;
        m_Size = new Dimension(0, 0);
        m_Resources = new ByteArrayOutputStream();
        // The shared manager writes into m_Resources, so resources defined through it end up in
        // what getResources returns.
        m_ResourceManager = new ResourceManager(m_Resources);
        m_Glints = new ArrayList();
    }

    public ResourceManager getResourceManager() {
        return m_ResourceManager;
    }

    public String getName() {
        return m_Name;
    }


    public IGlint newPage() throws IOException {
        EyeGlint g = new EyeGlint();
        m_Glints.add(g);
        return g;
    }

    public void setSize(Dimension sz) {
        m_Size = sz;
    }

    public void setResources(byte[] bytes) throws IOException {
        // Appends rather than replaces, so calling this twice concatenates both byte arrays.
        m_Resources.write(bytes);
    }

    public void addGlint(byte[] bytes) throws IOException {
        m_Glints.add(new EyeGlint(bytes));
    }

    public void setTick(TOC toc) {
        m_Tick = toc;
    }

    public TOC getTick() {
        return m_Tick;
    }

    public void setPrintAttributes(PrintAttributes attrs) {
        m_PrintAttributes = attrs;
    }

    public PrintAttributes getPrintAttributes() {
        return m_PrintAttributes;
    }

    public void close() throws IOException {
    }


    public int getWidth() {
        return m_Size.width;
    }

    public int getHeight() {
        return m_Size.height;
    }

    /**
     * Returns number of resources.
     */
    public int getResourceCount() {
        // All resources live in the single m_Resources buffer, so index 0 is the only valid index.
        return 1;
    }

    /**
     * Returns given resources.
     */
    public byte[] getResources(int idx) {
        if (idx != 0) {
            throw new IllegalArgumentException("Only a single resource [0] supported");
        }
        return m_Resources.toByteArray();
    }

    public void getResources(int idx, IGlint g) {
        GlintInput.read(new ByteArrayInputStream(getResources(idx)), false, g);
    }

    public void getResources(IGlint g) {
        GlintInput.read(new ByteArrayInputStream(getResources(0)), false, g);
    }

    /**
     * Returns number of pages.
     */
    public int getPageCount() {
        return m_Glints.size();
    }

    /**
     * Returns a page of glint data.
     */
    public byte[] getPage(int pageNo) {
        // Page numbers start at 1, so pageNo 1 reads list index 0; a pageNo of 0, or one past
        // getPageCount, throws IndexOutOfBoundsException.
        EyeGlint g = m_Glints.get(pageNo - 1);
        return g.toByteArray();
    }

    /**
     * Reads a given glint page into a given IGlint processor.
     */
    public void getPage(int pageNo, IGlint g) {
        GlintInput.read(new ByteArrayInputStream(getPage(pageNo)), true, g);
    }

    public PageSetup getPageSetup(int pageNo) {
        EyeGlint g = m_Glints.get(pageNo - 1);
        // The values come from the page's own init, not from the eye-wide maximum size.
        return new IEye.PageSetup(g.getWidth(), g.getHeight(), g.getOrientation());
    }

    public int getByteCount() {
        // Adds the resource bytes to the bytes of every page buffer.
        int ret = m_Resources.size();
        for (Iterator it = m_Glints.iterator(); it.hasNext();) {
            EyeGlint g = (EyeGlint) it.next();
            ret += g.getByteCount();
        }
        return ret;
    }

    protected class EyeGlint extends GlintOutput {

        public EyeGlint() {
            // m_BAOS is a field initializer, so it already exists here; the output stream must be
            // created before initResourceManager, which gives an unshared page manager this
            // stream.
            m_Out = new DataOutputStream(m_BAOS);
            initResourceManager();
        }

        public EyeGlint(byte[] bytes) throws IOException {
            // The existing bytes go in first, so anything written later through m_Out is appended
            // after them.
            m_BAOS.write(bytes);
            m_Out = new DataOutputStream(m_BAOS);
            initResourceManager();
        }

        public void init(int width, int height, int orientation) {
            // m_Size is changed in place, so a Dimension passed to setSize is modified by later
            // page inits.
            Eye.this.m_Size.width = Math.max(Eye.this.m_Size.width, width);
            Eye.this.m_Size.height = Math.max(Eye.this.m_Size.height, height);
            super.init(width, height, orientation);
        }

        public void initResourceManager() {
            if (Eye.this.m_ShareImages) {
                m_ResourceManager = Eye.this.m_ResourceManager;
            } else {
                ResourceManager pageRM = new ResourceManager(m_Out);
                // The combined manager is given both the eye's shared manager and one that writes
                // into this page's stream.
                m_ResourceManager = new MIDPResourceManager(Eye.this.m_ResourceManager, pageRM);
            }
        }

        public int getWidth() {
            return m_Width;
        }

        public int getHeight() {
            return m_Height;
        }

        public int getOrientation() {
            return m_Orientation;
        }

        public int size() {
            return m_BAOS.size();
        }

        public byte[] toByteArray() {
            return m_BAOS.toByteArray();
        }

        /**
         * Returns the same value as size(), the number of bytes encoded so far.
         */
        public int getByteCount() {
            return m_BAOS.size();
        }

        private final ByteArrayOutputStream m_BAOS = new ByteArrayOutputStream();
    }

    protected final String m_Name;
    protected final boolean m_ShareImages;
    protected Dimension m_Size;
    protected ByteArrayOutputStream m_Resources;
    protected ResourceManager m_ResourceManager;
    protected List<EyeGlint> m_Glints;

    protected TOC m_Tick;
    protected PrintAttributes m_PrintAttributes;
}
