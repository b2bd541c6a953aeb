package com.alvator.opc;

import org.jdom2.Document;

/**
 * A part holding an XML document, with the relationships part that belongs to it, if any.
 */
public class XMLPart extends Part
{
    public XMLPart(String name, String contentType)
    {
        super(name, contentType);
    }

    public Document getDocument()
    {
        return m_Document;
    }

    public void setDocument(Document doc)
    {
        m_Document = doc;
    }

    /**
     * The part "/dir/_rels/name.rels" of the part "/dir/name", or null.
     */
    public RelationshipsPart getRelationships()
    {
        return m_Relationships;
    }

    public void setRelationships(RelationshipsPart rels)
    {
        m_Relationships = rels;
    }

    protected Document m_Document;
    private RelationshipsPart m_Relationships;
}
