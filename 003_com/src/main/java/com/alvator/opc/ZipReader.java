/*
 * Reads a zipped package in two passes. First, each file entry becomes a part in a Package, keyed
 * by its entry name with a leading slash, and its content is kept as relationships, a parsed XML
 * document or raw bytes. Then each XML part that is not itself a relationships part is linked to
 * the relationships part found at its "_rels" path.
 */
package com.alvator.opc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
 * Reads a zipped package: ".rels" entries become RelationshipsParts, other XML entries XMLParts
 * (linked to their relationships), and the rest plain parts with their bytes.
 */
public class ZipReader
{
    public static Package read(InputStream is) throws IOException
    {
        Package pkg = new Package();
        ZipInputStream zis = new ZipInputStream(is);
        // Directory entries carry no data and are skipped. Each other entry is read in full before
        // getNextEntry moves the stream on to the next one.
        for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry())
        {
            if (e.isDirectory())
                continue;
            // Zip entry names have no leading slash, so one is added to make an absolute part name
            // such as "/xl/workbook.xml". A later entry with the same name replaces the earlier
            // one in the package.
            String name = "/" + e.getName();
            byte[] bytes = readAll(zis);
            // The ".rels" test must come before the ".xml" test. Both tests are case-sensitive, so
            // a name ending in ".XML" is kept as plain bytes.
            if (name.endsWith(".rels"))
            {
                RelationshipsPart rels = new RelationshipsPart(name);
                rels.loadRelationships(new ByteArrayInputStream(bytes));
                pkg.addPart(rels);
            }
            else if (name.endsWith(".xml"))
            {
                XMLPart part = new XMLPart(name, "application/xml");
                part.setDocument(parse(bytes));
                pkg.addPart(part);
            }
            else
            {
                Part part = new Part(name, "application/octet-stream");
                part.setBytes(bytes);
                pkg.addPart(part);
            }
        }
        // Linking waits until every entry has been read, because a part's relationships entry may
        // come before or after it in the zip.
        for (Part p : pkg.getParts())
        {
            if (p instanceof XMLPart && !(p instanceof RelationshipsPart))
            {
                String n = p.getName();
                int slash = n.lastIndexOf('/');
                // For "/xl/workbook.xml" the last slash is at index 3, giving "/xl/" + "_rels/" +
                // "workbook.xml" + ".rels". A root part "/a.xml" gives "/_rels/a.xml.rels".
                Part rels = pkg.getPart(n.substring(0, slash + 1) + "_rels/" + n.substring(slash + 1) + ".rels");
                // When no such part exists, getPart returns null, which fails instanceof, so the
                // XML part keeps no relationships.
                if (rels instanceof RelationshipsPart)
                    ((XMLPart) p).setRelationships((RelationshipsPart) rels);
            }
        }
        return pkg;
    }

    private static org.jdom2.Document parse(byte[] bytes) throws IOException
    {
        SAXBuilder sb = new SAXBuilder();
        // do not resolve external entities
        sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
        sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        try
        {
            return sb.build(new ByteArrayInputStream(bytes));
        }
        catch (JDOMException ex)
        {
            // A parse failure is rethrown as an IOException, so read reports bad XML the same way
            // it reports a bad zip.
            throw new IOException("JDOMException: " + ex);
        }
    }

    private static byte[] readAll(InputStream is) throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buff = new byte[8192];
        int len;
        // read returns -1 at the end of the current zip entry, so the loop copies exactly that
        // entry's bytes.
        while ((len = is.read(buff)) > 0)
            baos.write(buff, 0, len);
        return baos.toByteArray();
    }
}
