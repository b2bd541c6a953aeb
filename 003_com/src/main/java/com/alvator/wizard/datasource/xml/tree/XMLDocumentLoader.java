/*
 * Loads an XML document from a URL or a local path into a W3C DOM. SAXBuilder parses it with
 * external entities turned off, and ShortFactory makes every element a ShortElement so each
 * element keeps at most MAX_CHILD_ELEMENTS child elements. The JDOM result is then turned into a
 * DOM Document. The validation flag is static, so setValidate changes every later load.
 */
package com.alvator.wizard.datasource.xml.tree;

import org.jdom2.Content;
import org.jdom2.DefaultJDOMFactory;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.Parent;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.DOMOutputter;
import com.alvator.util.URLLoader;
import com.alvator.util.URLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * loads xml documents into a dom, optionally validating them and
 * limiting the number of child elements kept per element.
 */
public final class XMLDocumentLoader
{
   public static Document getXMLDocument(String locate) throws IOException
   {
      // Strings that URLUtil accepts as URLs are streamed through URLLoader; anything else is
      // handed to the parser as a system id.
      if (URLUtil.isURL(locate))
      {
         return loadURL (locate);
      }

      return load (locate);
   }

   /**
    * loads an XML document from a URL, with name automatically set
    *
    * @param url the actual uri for the document, actual system id
    */
   public static Document loadURL (String url) throws IOException
   {
      InputStream is = URLLoader.getInputStream (url);

      try
      {
         InputSource src = new InputSource(is);
         // Setting the system id lets relative references inside the document resolve against this
         // URL.
         src.setSystemId(url.toString());

         return load(src);
      }
      finally
      {
         // The stream is closed in finally whether or not parsing succeeds, which is why it is
         // opened outside the try.
         if (is != null)
         {
            is.close();
         }
      }
   }

   public static Document load(URL url) throws IOException
   {
      InputStream is = url.openStream();

      try
      {
         InputSource src = new InputSource(is);
         src.setSystemId(url.toString());

         return load(src);
      }
      finally
      {
         if (is != null)
         {
            is.close();
         }
      }
   }

   public static Document load(String path) throws IOException
   {
      return load (new InputSource(path));
   }

   public static Document load(InputSource is)
         throws IOException
   {
      try
      {
         // The static flag is read on each call, so a setValidate call takes effect from the next
         // load onward.
         SAXBuilder   sb  = new SAXBuilder (m_Validate);
         sb.setFactory(new ShortFactory());
         // do not resolve external entities
         sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
         sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

         org.jdom2.Document
                      doc = sb.build (is);
         DOMOutputter out = new DOMOutputter ();

         // Converts the finished JDOM tree into a W3C Document, the form the DOM tree model and
         // utilities use.
         return out.output (doc);
      }
      catch (Exception ex)
      {
         // Parse, validation and conversion errors all arrive here, so callers only need to catch
         // IOException, with the cause kept.
         IOException ioex = new IOException("load Exception: " + ex);
         ioex.initCause(ex);

         throw ioex;
      }
   }

   /**
    * set whether to validate the input documents
    * @param validate validate when true
    */
   public static void setValidate (boolean validate)
   {
      m_Validate = validate;
   }

   private static class ShortFactory
         extends DefaultJDOMFactory
   {
      /**
       * Line and column are ignored. Every element overload builds a ShortElement, so the cap
       * holds at every level of the document.
       */
      public Element element(int line, int col, String name, Namespace namespace)
      {
         return new ShortElement(name, namespace);
      }

      public Element element(int line, int col, String name, String prefix, String uri)
      {
         return new ShortElement(name, prefix, uri);
      }

      public Element element(int line, int col, String name, String uri)
      {
         return new ShortElement(name, uri);
      }

      public Element element(int line, int col, String name)
      {
         return new ShortElement(name);
      }

      // The parser adds children through the factory, so the cap is applied here.
      public void addContent(Parent parent, Content child)
      {
         // Only element children added to a ShortElement are capped. Text, comments and other
         // content take the default path.
         if (parent instanceof ShortElement && child instanceof Element)
            ((ShortElement) parent).addContent((Element) child);
         else
            super.addContent(parent, child);
      }
   }

   private static class ShortElement
         extends Element
   {
      public ShortElement(final String name)
      {
         super(name);
      }

      public ShortElement(final String name, final String uri)
      {
         super(name, uri);
      }

      public ShortElement(final String name, final String prefix, final String uri)
      {
         super(name, prefix, uri);
      }

      public ShortElement(final String name, Namespace namespace)
      {
         super(name, namespace);
      }

      // once the limit is reached, the last child is replaced by the new one
      public Parent addContent(Element child)
      {
         List<Element> list = getChildren();

         // With 500 children already present, the 501st arrives: the child at index 499 is removed
         // and the new one appended. After 600 children, the element holds the first 499 plus the
         // latest one.
         if (list.size() == MAX_CHILD_ELEMENTS)
         {
            removeContent(list.get(MAX_CHILD_ELEMENTS - 1));
         }

         return super.addContent(child);
      }
   }

   private static final int MAX_CHILD_ELEMENTS = 500;

   private static boolean m_Validate = false;
}
