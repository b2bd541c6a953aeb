package com.alvator.opc;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents an XML part    with contenttype "application/vnd.openxmlformats-package.relationships+xml". 
 * This part represents a collection of relationships. Relationship parts are 
 * identified   by the naming convention: "/[folder]/_rels/[part_name].rels". 
 */
public class RelationshipsPart extends XMLPart
{
    // content type for relationships.
    public static final String CONTENT_TYPE  = "application/vnd." +
                                               "openxmlformats-package." +
                                               "relationships+xml";
    /**
     * Highest numeric id suffix generated or taken over so far. The next generated id is "rId" +
     * (m_UniqueId + 1). Zero means no id has been generated yet, which the load and fill methods
     * assert.
     */
    private int                m_UniqueId;

    /**
     * @param name the name of the source part
     */
    public RelationshipsPart(String name)
    {
        super(name, CONTENT_TYPE);

        // Starts with an empty Relationships root in Build.NS_R. All lookups below search that
        // namespace.
        setDocument(buildDocument());
    }

    /**
     * Add a new relationship, generating the id. Returns the id.
     */
    public String addRelationship(Relationship r)
    {
        // The id must be set before buildElement runs, because buildElement reads it back from r.
        String id = nextUniqueId();
        r.setId(id);

        Element root = m_Document.getRootElement();
        Namespace ns = root.getNamespace();
        root.addContent(buildElement(ns, r));

        return id;
    }

    /**
     * Return the ids of all of the relationships
     */
    public List<String> getRelIds()
    {
        List<String> ids = new ArrayList<String>();
        Element root = m_Document.getRootElement();
        // Only Relationship children in Build.NS_R are counted. An element without an Id attribute
        // adds null to the list.
        List rels = root.getChildren("Relationship", Build.NS_R);
        Iterator iter = rels.iterator();
        while (iter.hasNext()) {
            Element rel = (Element) iter.next();
            ids.add(rel.getAttributeValue("Id"));
        }

        return ids;
    }

    /**
     * Returns the raw Target attribute, unlike getPartName, which resolves it against this part's
     * name. Returns null for an unknown id.
     */
    public String getTarget(String relId)
    {
        Element e = getElement(relId);
        if (e != null) {
            return e.getAttributeValue("Target");
        }

        return null;
    }

    /**
     * Remove the first relationship with the given target.
     * @param target the target of the relationship to be removed
     */
    public void removeRelationshipWithTarget(String target)
    { 
        Element root = m_Document.getRootElement();
        List rels = root.getChildren("Relationship", Build.NS_R);
        Iterator iter = rels.iterator();

        while (iter.hasNext()) {
            Element rel = (Element) iter.next();

            // target must not be null. Returning right after the removal means only the first
            // match goes, and iteration stops once the child list has changed.
            if (target.equals(rel.getAttributeValue("Target"))) {
                root.removeContent(rel);

                return;
            }
        }
    }

    public void removeRelationship(String relId)
    {
        Element e = getElement(relId);
        if (e != null) {
            m_Document.getRootElement().removeContent(e);
        }
    }

    /**
     * @param relId the id of a single Relationship
     * @exception IllegalArgumentException if relId is null
     * @return null if no Relationship with the given id exists
     */
    public String getPartName(String relId)
    {
        if (relId == null) {
            throw new IllegalArgumentException("relId==null");
        }

        Element root = m_Document.getRootElement();
        List rels = root.getChildren("Relationship", Build.NS_R);
        Iterator iter = rels.iterator();

        while (iter.hasNext()) {
            Element rel = (Element) iter.next();
            String id = rel.getAttributeValue("Id");

            if (relId.equals(id)) {
                // The Target is resolved to an absolute part name, for example "/ppt/media/x.png"
                // rather than a relative path.
                return makeAbsolute(rel.getAttributeValue("Target"));
            }
        }

        return null;
    }

    /**
     * Loads all relationships from the stream, copying them into this part's
     * document.
     */
    public void loadRelationships(InputStream is) throws IOException
    {
        // Loaded and generated ids share one counter, so loading must come before any
        // addRelationship call. The assertion only fires when assertions are enabled.
        assert(m_UniqueId == 0) : "Can't load relationships after they have "
               + "been explicitly added";

        Element root = m_Document.getRootElement();
        
        SAXBuilder sb = new SAXBuilder();
        // do not resolve external entities
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try {
            Document doc = sb.build(is);
            List relationships = 
                 doc.getRootElement().getChildren("Relationship", Build.NS_R);
            for (Iterator iter = relationships.iterator(); iter.hasNext(); ) {
                Element child = (Element) iter.next();
                String id = child.getAttributeValue("Id");
                String type = child.getAttributeValue("Type");
                String target = child.getAttributeValue("Target");
                String targetMode = child.getAttributeValue("TargetMode");

                // Each relationship is rebuilt in Build.NS_R, keeping only Id, Type, Target and
                // TargetMode. Any other attribute is dropped.
                Element rel = new Element("Relationship", Build.NS_R);
                rel.setAttribute("Id", id);
                rel.setAttribute("Type", type);
                rel.setAttribute("Target", target);
                if(targetMode != null) {
                    rel.setAttribute("TargetMode", targetMode);
                }
                
                root.addContent(rel);
            }

            // The counter becomes the largest numeric rId suffix read. For example, loaded ids
            // rId2 and rId7 make the next generated id "rId8".
            fillRelationships();
        } catch (JDOMException ex){
            // Parse failures are wrapped, so callers only handle IOException.
            throw new IOException("JDOMException: "+ex);
        }
    }

    /**
     * Scan the contents of the relationships for relIds, and if they take the 
     * form rIdXXX, work out what the next m_UniqueId should be. Used  to set up 
     * relationships for a document we've opened, without clobbering the IDs of 
     * existing  relationships.
     */
    public void fillRelationships()
    {
        assert(m_UniqueId == 0) : "Can't fill relationships after they have "
               + "been explicitly added";

        Element root = m_Document.getRootElement();
        List relationships = 
                   root.getChildren("Relationship", Build.NS_R);
        for (Iterator iter = relationships.iterator(); iter.hasNext(); ) {
            Element child = (Element) iter.next();  
            String id = child.getAttributeValue("Id");

            // Ids not of the form "rId" + integer are skipped. For example, rId2, rId7 and rIdX
            // set the counter to 7, so the next generated id is rId8.
            if (id.startsWith("rId")) {
                try {
                    m_UniqueId = Math.max(m_UniqueId,
                                          Integer.parseInt(id.substring(3)));
                } catch (NumberFormatException ignore) { }
            }
        }
    }

    protected String nextUniqueId()
    {
        // Pre-increment, so the first id generated is "rId1".
        return "rId" + ++m_UniqueId;    
    }

    protected static Document buildDocument()
    {
        Element root = new Element("Relationships", Build.NS_R);

        return new Document(root);
    }

    /**
     * @param ns Namespace for Relationships
     */
    protected static Element buildElement(Namespace ns, Relationship r)
    {
        Element rel = new Element("Relationship", ns);
        rel.setAttribute("Id", r.getId());
        rel.setAttribute("Type", r.getType());
        rel.setAttribute("Target", r.getTarget());
        Relationship.TargetMode mode = r.getTargetMode();
        // TargetMode is written only for non-Internal modes. Internal is the default when the
        // attribute is absent.
        if (mode != Relationship.TargetMode.Internal) {
            rel.setAttribute("TargetMode", mode.toString());
        }

        return rel;
    }

    /**
     * Resolve the relative path to an absolute path for the enclosing package.
     * The relative path is relative to the parent of the folder containing the 
     * relationship part.
     */
    protected String makeAbsolute(String path)
    {
        // A null path is returned as is.
        if (path == null) {
            return path;
        }

        if (path.startsWith("/")) {
            // path is already absolute
            return path;
        }

        String name = getName();

        // path is relative to parent of rels dir
        int idx = name.indexOf("_rels");
        if (idx >= 0) {
            // The prefix up to the first "_rels" is prepended. For example,
            // "/ppt/slides/_rels/slide1.xml.rels" with "../media/a.png" gives
            // "/ppt/slides/../media/a.png". The ".." is not collapsed.
            return name.substring(0, idx) + path;
        } else {
            throw new IllegalStateException("RelationshipPart name must " + 
                         "include _rels: " + name);
        }
    }

    /**
     * Returns the first Relationship whose Id matches, or null. relId must not be null.
     */
    protected Element getElement(String relId)
    {
        Element root = m_Document.getRootElement();
        List rels = root.getChildren("Relationship", Build.NS_R);
        Iterator iter = rels.iterator();

        while (iter.hasNext()) {
            Element rel = (Element) iter.next();
            if (relId.equals(rel.getAttributeValue("Id"))) {
                return rel;
            }
        }

        return null;
    }
}
