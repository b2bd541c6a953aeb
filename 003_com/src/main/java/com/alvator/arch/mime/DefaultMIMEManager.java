/*
 * Keeps MIME entries in two sorted maps, one keyed by MIME type and one by extension, both
 * pointing at the same entry objects, and stores them as XML in the application's config
 * directory. The constructor loads at once. load reads the config-dir file if it exists, otherwise
 * a locale-specific classpath resource under config/, otherwise the default resource, and swaps in
 * both maps only after the whole document has parsed. setEntries rebuilds both maps through
 * addEntry and then writes them with save, so that file is the one found first on later loads.
 */
package com.alvator.arch.mime;

import com.alvator.arch.Elixir;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import com.alvator.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The default implementation for the MIME manager.
 */
public class DefaultMIMEManager implements IMIMEManager {

    /**
     * The filename of the XML file containing the MIME type info
     */
    public static final String FILENAME = "mimetypes";

    /**
     * The extension
     */
    public static final String EXT = ".xml";

    /**
     * Creates the MIME manager
     */
    public DefaultMIMEManager() {
        // An IOException is only logged; both maps then stay at their initial empty state, so
        // lookups return null instead of failing.
        try {
            load();
        } catch (IOException ex) {
            Logger.getLogger(DefaultMIMEManager.class).error("Unable to load mimetypes.xml: " + ex, ex);
        }
    }

    @Override
    public List<MIMEEntry> getEntries() {
        // Returns a new list in MIME-type order (the map is a TreeMap); changing the list leaves
        // the manager alone, but the entry objects in it are the manager's own.
        List<MIMEEntry> list = new ArrayList<>();
        list.addAll(m_Entries.values());
        return list;
    }

    @Override
    public void setEntries(List<MIMEEntry> entries) {
        try {
            // Both maps are cleared first so extensions of dropped entries do not linger; if save
            // then fails, the maps already hold the new entries when the RuntimeException is
            // thrown.
            m_Entries.clear();
            m_Extensions.clear();
            for (MIMEEntry entry : entries) {
                addEntry(entry);
            }
            save();
        } catch (IOException ex) {
            throw new RuntimeException("Error saving mimetypes.xml: " + ex, ex);
        }
    }

    @Override
    public MIMEEntry getEntryForFilename(String filenameOrExtension) {
        // Example: "Report.Final.PDF" gives "PDF", then "pdf"; "pdf" without a dot is used whole,
        // and "archive." gives an empty key. Only the key is lowercased here, while addEntry
        // stores extensions exactly as the entry holds them.
        int idx = filenameOrExtension.lastIndexOf('.');
        String ext = idx >= 0 ? filenameOrExtension.substring(idx+1) : filenameOrExtension;
        ext = ext.toLowerCase(Locale.ENGLISH);
        return m_Extensions.get(ext);
    }

    @Override
    public MIMEEntry getEntryForMIMEType(String mimeType) {
        return m_Entries.get(mimeType);
    }

    @Override
    public void addEntry(MIMEEntry entry) {
        // A second entry with the same MIME type replaces the first in m_Entries and takes over
        // each of its own extensions; extensions held only by the replaced entry still point to
        // it.
        m_Entries.put(entry.getMIMEType(), entry);
        String[] exts = entry.getExtensions();
        for (int i = 0; i < exts.length; i++) {
            m_Extensions.put(exts[i], entry);
        }
    }

    @Override
    public void removeEntry(String mimeType) {
        // Extension mappings are removed by identity with the removed entry, so an extension since
        // remapped to another entry is kept.
        Object obj = m_Entries.remove(mimeType);
        if (obj != null) {
            Iterator<Map.Entry<String,MIMEEntry>> it = m_Extensions.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String,MIMEEntry> entry = it.next();
                if (obj == entry.getValue()) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void save() throws IOException {
        // Writes one mime-type element per entry in MIME-type order, with name and launch
        // attributes (left out when null), extension children and property children.
        Element root = new Element("mime-types");
        Iterator<MIMEEntry> it = m_Entries.values().iterator();
        while (it.hasNext()) {
            MIMEEntry entry = it.next();
            Element mt = new Element("mime-type");
            setAttribute(mt, "name", entry.getMIMEType());
            setAttribute(mt, "launch", entry.getLaunchCommand());
            String[] exts = entry.getExtensions();
            for (int i = 0; i < exts.length; i++) {
                Element ext = new Element("extension");
                ext.setText(exts[i]);
                mt.addContent(ext);
            }
            Iterator<Map.Entry<Object,Object>> props = entry.getProperties().entrySet().iterator();
            while (props.hasNext()) {
                Map.Entry<Object,Object> e = props.next();
                Element prop = new Element("property");
                // The casts rely on every property key and value being a String, as addProperty
                // and load supply them.
                setAttribute(prop, "name", (String)e.getKey());
                // xml:space="preserve" keeps whitespace in property values, which load reads back
                // with getText rather than normalized text.
                prop.setAttribute("space", "preserve", Namespace.XML_NAMESPACE);
                prop.setText((String)e.getValue());
                mt.addContent(prop);
            }
            root.addContent(mt);
        }
        // Always writes to the config dir, replacing any existing file there, even when the data
        // was first read from a classpath resource.
        File config = Elixir.getConfigDir();
        File mimeTypes = new File(config, FILENAME + EXT);
        Document doc = new Document(root);
        XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
        FileOutputStream fos = new FileOutputStream(mimeTypes);
        try {
            out.output(doc, fos);
        } finally {
            fos.close();
        }
    }

    @Override
    public void load() throws IOException {
        // Parsing fills these local maps and the fields are assigned only at the end, so a
        // JDOMException leaves the previous maps in place.
        Map<String,MIMEEntry> entries = new TreeMap<>();
        Map<String,MIMEEntry> extensions = new TreeMap<>();
        InputStream mimeTypes = getConfigStream();
        SAXBuilder sb = new SAXBuilder();
        // don't resolve external entities
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            Document doc = sb.build(mimeTypes);
            Element root = doc.getRootElement();
            Iterator<Element> it = root.getChildren("mime-type").iterator();
            while (it.hasNext()) {
                Element mt = it.next();
                String mimeType = mt.getAttributeValue("name");
                String launch = mt.getAttributeValue("launch");
                MIMEEntry entry = new MIMEEntry(mimeType);
                entry.setLaunchCommand(launch);
                Iterator<Element> exts = mt.getChildren("extension").iterator();
                while (exts.hasNext()) {
                    Element ext = exts.next();
                    // Extension text is whitespace-normalized and lowercased, and blank ones are
                    // skipped, so " JPG " becomes "jpg"; when two mime-types list the same
                    // extension, the later one wins in the extension map.
                    String e = ext.getTextNormalize();
                    if (StringUtil.notEmpty(e)) {
                        String value = e.toLowerCase(Locale.ENGLISH);
                        extensions.put(value, entry);
                        entry.addExtension(value);
                    }
                }
                Iterator<Element> props = mt.getChildren("property").iterator();
                while (props.hasNext()) {
                    Element prop = props.next();
                    String key = prop.getAttributeValue("name");
                    String value = prop.getText();
                    if (key != null && value != null) {
                        entry.addProperty(key, value);
                    }
                }
                entries.put(mimeType, entry);
            }
            m_Entries = entries;
            m_Extensions = extensions;
        } catch (JDOMException ex) {
            // The parser's message is kept in the text, but the JDOMException is not attached as
            // the cause.
            throw new IOException("Invalid XML in " + FILENAME + EXT + ": " + ex);
        } finally {
            // getConfigStream can return null, so the close is guarded.
            if (mimeTypes != null) {
                mimeTypes.close();
            }
        }
    }

    private void setAttribute(Element e, String name, String value) {
        if (name != null && value != null) {
            e.setAttribute(name,  value);
        }
    }

    /**
     * Lookup order: config-dir file, then config/mimetypes_COUNTRY_VARIANT.xml, then
     * config/mimetypes_COUNTRY.xml, then config/mimetypes.xml. Example: country "US" with an empty
     * variant skips the first resource and tries mimetypes_US.xml, then mimetypes.xml. The
     * language part of the locale is not used.
     */
    private InputStream getConfigStream() {
        // first see if there's one in the config dir
        File file = new File(Elixir.getConfigDir(), FILENAME + EXT);
        // If the existing file cannot be opened, null is returned and the classpath resources are
        // not tried.
        if (file.exists()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                // shouldn't happen since we just checked
                e.printStackTrace();
                return null;
            }
        }

        // check for same country and variant first
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        String variant = locale.getVariant();
        if (StringUtil.notEmpty(variant)) {
            InputStream is = cl.getResourceAsStream("config/" + FILENAME + '_' + country + '_' + variant + EXT);
            if (is != null) {
                return is;
            }
        }

        // check for same country but not variant
        if (StringUtil.notEmpty(country)) {
            InputStream is = cl.getResourceAsStream("config/" + FILENAME + '_' + country + EXT);
            if (is != null) {
                return is;
            }
        }

        // fall back to default
        return cl.getResourceAsStream("config/" + FILENAME + EXT);
    }

    /**
     * Both maps share the same MIMEEntry instances; m_Extensions maps each extension to the entry
     * that lists it.
     */
    private Map<String,MIMEEntry> m_Entries = new TreeMap<>();
    private Map<String,MIMEEntry> m_Extensions = new TreeMap<>();
}
