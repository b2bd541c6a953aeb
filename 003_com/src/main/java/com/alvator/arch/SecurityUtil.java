/*
 * Writes an ISecurity's flags and password to a security child element in the given namespace, and
 * reads them back onto an ISecurity. A flag is written only when it is true, as the value Yes. The
 * password is written only when the object is encrypted. On loading, a missing value or any value
 * other than Yes means false.
 */
package com.alvator.arch;

import org.jdom2.Element;
import org.jdom2.Namespace;

public class SecurityUtil {
    
    public static void saveSecurity(ISecurity sec, Element parent, Namespace ns) {
        if (sec != null) {
            Element e = new Element("security", ns);
            if (sec.isEncrypted()) {
                e.setAttribute("encrypted","Yes");
                if (sec.getPassword() != null) {
                    e.setAttribute("password", sec.getPassword());
                }
            }
            if (sec.isReadOnly()) {
                e.setAttribute("read-only", "Yes");
            }
            if (sec.isHideInternals()) {
                e.setAttribute("hide-internals", "Yes");
            }
            parent.addContent(e);
        }
    }
    
    /**
     * With no security child, the object is left unchanged. Otherwise the password is always set,
     * and it becomes null when the attribute is absent.
     */
    public static void loadSecurity(Element parent, ISecurity sec, Namespace ns) {
        Element e = parent.getChild("security", ns);
        if (e != null) {
            String isEnc    = e.getAttributeValue("encrypted");
            String encPass  = e.getAttributeValue("password");
            String isRO     = e.getAttributeValue("read-only");
            String isHide   = e.getAttributeValue("hide-internals");
            sec.setEncrypted("Yes".equals(isEnc));
            sec.setPassword(encPass);
            sec.setReadOnly("Yes".equals(isRO));
            sec.setHideInternals("Yes".equals(isHide));
        }
    }
}
