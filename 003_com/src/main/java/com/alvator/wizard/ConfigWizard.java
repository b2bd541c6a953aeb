package com.alvator.wizard;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;
import com.alvator.ui.wizard.IWizardPage;
import com.alvator.ui.wizard.Wizard;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import javax.swing.Icon;

import org.apache.log4j.Logger;

/**
 * Pages come from an XML config whose root holds "type" elements and a "wizard" element with
 * "page" children carrying "class" and "icon" attributes.
 */
public abstract class ConfigWizard extends Wizard {
    public ConfigWizard(String name) {
        super(name);
        // Runs before subclass fields are initialised, so getConfigStream and getIconResource must
        // not depend on them.
        buildPages();
    }

    /**
     * This method returns the different types that we have
     * This could be Data Source Types, or any other type
     */
    public Element[] getTypes() {
        // Needs a loaded config; m_ConfigDocument stays null when reading it failed.
        Element config = m_ConfigDocument.getRootElement();
        List<Element> types = config.getChildren("type");
        Element[] ret = new Element[types.size()];
        types.toArray(ret);
        return ret;
    }

    /**
     * This method returns a named element from the configuration file
     * This is useful to do reverse lookup. Say we know which type, and we get datatype ID
     * from the file, and wants to find out which element contains that datatype
     */
    public Element getElement(String name) {
        Element config = m_ConfigDocument.getRootElement();
        return config.getChild(name);
    }

    protected void buildPages() {
        SAXBuilder sb = new SAXBuilder();
        try {
            m_ConfigDocument = sb.build(getConfigStream());
            Element config = m_ConfigDocument.getRootElement();
            Element wizard = config.getChild("wizard");
            buildPages(wizard);
        } catch (Exception ex) {
            // A config that cannot be read is logged, not thrown, and the wizard is left without
            // pages.
            m_Log.error("Can't read config: " + ex, ex);
        }
    }

    protected void buildPages(Element root) {
        Iterator<Element> it = root.getChildren("page").iterator();
        while (it.hasNext()) {
            Element e = it.next();
            String clsName = e.getAttributeValue("class");
            // Page entries without a class attribute are skipped.
            if (clsName != null) {
                try {
                    Class<?> cls = Class.forName(clsName);
                    m_Log.debug("WizardPage :" + clsName);
                    // The class needs a public no-argument constructor. A page that fails to load
                    // is logged and skipped, so the others still load in document order.
                    IWizardPage page = (IWizardPage) cls.newInstance();
                    page.setWizard(this);
                    page.setIcon(getIconResource(e.getAttributeValue("icon")));
                    if (page instanceof IConfigWizardPage)
                        ((IConfigWizardPage)page).config(e);
                    m_Pages.add(page);
                } catch (Exception ex) {
                    m_Log.error("Can't load wizard page: " + ex, ex);
                }
            }
        }
    }

    protected abstract InputStream getConfigStream();

    public abstract Icon getIconResource(String name);

    private Document m_ConfigDocument;
    private static final Logger m_Log = Logger.getLogger(ConfigWizard.class);
}
