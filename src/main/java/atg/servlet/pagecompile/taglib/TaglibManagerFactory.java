/*
 * Finds a tag library's TLD by trying three places in order: a class path resource, a file at the
 * web application's real path, then a plain file. It parses the TLD without validation or loading
 * the external DTD, and builds a TaglibManager with one TagManager per tag element that gives both
 * a name and a class.
 */
package atg.servlet.pagecompile.taglib;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.jsp.JspException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import atg.nucleus.Nucleus;

/**
 * Loads a tag library: reads its TLD (a class path resource, a file of
 * the web application, or a file) and makes a TagManager for each tag.
 */
public class TaglibManagerFactory
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/TaglibManagerFactory.java#1 $$Change: 651448 $";

  /** Loads the tag library of the URI */
  public static TaglibManager loadTagLibrary(String pURI, ClassLoader pLoader, int pMaxPooled,
                                             Nucleus pNucleus)
    throws JspException
  {
    InputStream in = null;
    try {
      // Class loader resource names take no leading slash, so "/tags/x.tld" is looked up as
      // "tags/x.tld", while the later lookups use the URI unchanged.
      String res = pURI.startsWith("/") ? pURI.substring(1) : pURI;
      in = pLoader.getResourceAsStream(res);
      if (in == null && pNucleus != null && pNucleus.getServletContext() != null) {
        String real = pNucleus.getServletContext().getRealPath(pURI);
        if (real != null && new File(real).isFile()) in = new FileInputStream(real);
      }
      if (in == null && new File(pURI).isFile())
        in = new FileInputStream(pURI);
      if (in == null)
        throw new JspException("Tag library " + pURI + " not found");
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setValidating(false);
      dbf.setNamespaceAware(false);
      // Stops the parser from fetching the DTD the TLD declares; a parser without this feature
      // throws here, and the catch below reports it as a JspException.
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = dbf.newDocumentBuilder().parse(in);
      TaglibManager ret = new TaglibManager(pURI);
      NodeList tags = doc.getElementsByTagName("tag");
      for (int i = 0; i < tags.getLength(); i++) {
        Element tag = (Element) tags.item(i);
        String name = childText(tag, "name");
        String cls = childText(tag, "tag-class");
        // Falls back to the JSP 1.1 element name tagclass; a tag that lacks either its name or its
        // class is skipped.
        if (cls == null) cls = childText(tag, "tagclass");
        if (name == null || cls == null) continue;
        // Passing true initializes the handler class through the given loader, so a missing class
        // fails the whole library load.
        ret.addTagManager(new TagManager(name, Class.forName(cls, true, pLoader), pMaxPooled));
      }
      return ret;
    }
    catch (JspException e) {
      // Rethrown as is, so the not-found message is not wrapped a second time by the catch below.
      throw e;
    }
    catch (Exception e) {
      throw new JspException("Can't load tag library " + pURI + ": " + e, e);
    }
    finally {
      // Close failures are ignored so they cannot replace the result or the exception already
      // being thrown.
      try { if (in != null) in.close(); } catch (Exception e) { }
    }
  }

  /**
   * Returns the trimmed text of the first direct child element with that name; deeper descendants
   * are not searched, and null means there is no such child.
   */
  static String childText(Element pElement, String pName) {
    for (Node n = pElement.getFirstChild(); n != null; n = n.getNextSibling())
      if (n instanceof Element && pName.equals(n.getNodeName()))
        return n.getTextContent().trim();
    return null;
  }
}
