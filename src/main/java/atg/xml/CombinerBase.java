package atg.xml;

import atg.nucleus.GenericService;
import atg.xml.comment.CommentPreservingXMLTreeParser;
import atg.xml.comment.CommentedXMLTreePrinter;
import atg.xml.tools.DefaultXMLToolsFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Combines layered XML files. Each later file is merged onto the one
 * before: two tags that match (same name and, by default, the same
 * <code>xml:id</code>, <code>id</code> or <code>name</code> attribute, or
 * else the same text of the first child tag named "...-name" or
 * "...-path", or as the tag's CombinerCustomizer says) are combined following the
 * <code>xml-combine</code> attribute of the later tag (replace, remove,
 * append, append-without-matching, prepend, prepend-without-matching), or
 * the customizer's mode. Without either, a tag holding only text is
 * replaced, and a tag holding other tags has its children combined and
 * the later tag's children that match nothing appended.
 * <p>The customizers of a DTD come from the DTD itself: an attribute
 * declared of type ID is the attribute tags are matched by, and a default
 * value of an <code>xml-combine</code> attribute is the tag's default
 * mode. This is the component /atg/dynamo/service/xml/Combiner.
 */
public class CombinerBase
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/CombinerBase.java#2 $$Change: 651448 $";

  /** The attribute naming the combine mode of a tag */
  public static final String COMBINE_ATTRIBUTE = "xml-combine";

  /** Attributes that identify a tag when no customizer says otherwise */
  static final String[] DEFAULT_KEY_ATTRIBUTES = { "xml:id", "id", "name" };

  static final String[] MODE_NAMES = {
    null, "replace", "remove", "append", "append-without-matching",
    "prepend", "prepend-without-matching"
  };

  //-------------------------------------
  /** Returns the combine mode named by the string, or 0 */
  public static int getCombineMode(String pName)
  {
    if (pName == null) return 0;
    for (int i = 1; i < MODE_NAMES.length; i++)
      if (MODE_NAMES[i].equalsIgnoreCase(pName.trim())) return i;
    return 0;
  }

  /** Returns the name of a combine mode */
  public static String getCombineModeName(int pMode)
  {
    return (pMode > 0 && pMode < MODE_NAMES.length) ? MODE_NAMES[pMode] : null;
  }

  //-------------------------------------
  // Combining streams
  //-------------------------------------

  public void combineFiles(InputStream[] pFiles, PrintStream pOut,
                           CombinerCustomizers pCustomizers, String pDTDUrl)
    throws IOException
  {
    combineFiles(pFiles, null, pOut, pCustomizers, pDTDUrl);
  }

  /**
   * Parses each stream, combines them in order, and prints the result
   * with a DOCTYPE naming pDTDUrl (or the first file's DTD).
   */
  public void combineFiles(InputStream[] pFiles, String[] pNames, PrintStream pOut,
                           CombinerCustomizers pCustomizers, String pDTDUrl)
    throws IOException
  {
    ParsedTag result = null;
    String publicId = null, systemId = pDTDUrl;
    CombinerCustomizers ccs = pCustomizers;
    for (int i = 0; i < pFiles.length; i++) {
      XMLFileEntityResolver er = new XMLFileEntityResolver();
      ParsedTag tag;
      try {
        XMLReader reader = DefaultXMLToolsFactory.getInstance().createXMLReader();
        reader.setEntityResolver(er);
        String name = (pNames != null && i < pNames.length) ? pNames[i] : ("stream " + i);
        reader.setErrorHandler(new SimpleErrorHandler(name));
        XMLTreeParser parser = new CommentPreservingXMLTreeParser();
        parser.setPreserveWhitespace(true);
        parser.setFileName(name);
        tag = (ParsedTag)parser.parse(reader, pFiles[i], null);
      }
      catch (SAXException exc) {
        throw new IOException(exc.getMessage(), exc);
      }
      if (i == 0) {
        publicId = er.getPublicId();
        if (systemId == null) systemId = er.getSystemId();
        if (ccs == null && er.getDtdResourceName() != null) {
          try {
            ccs = getCombinerCustomizers(er.getDtdResourceName());
          }
          catch (XMLFileException exc) {
            throw new IOException(exc.getMessage(), exc);
          }
        }
      }
      result = (result == null) ? tag : combineFiles(result, tag, ccs);
    }
    if (result != null)
      CommentedXMLTreePrinter.printFile(result, 2, publicId, systemId, true, true, pOut);
    pOut.flush();
  }

  //-------------------------------------
  // Combining trees
  //-------------------------------------

  /**
   * Combines two parsed files: returns the first tree with the second
   * merged onto it. Neither argument is changed.
   */
  public ParsedTag combineFiles(ParsedTag pTag1, ParsedTag pTag2,
                                CombinerCustomizers pCustomizers)
  {
    if (pTag1 == null) return strip(pTag2);
    if (pTag2 == null) return pTag1;
    if (!pTag1.getName().equals(pTag2.getName()))
      return strip(pTag2);
    ParsedTag ret = combineTags(pTag1, pTag2, pCustomizers);
    return (ret == null) ? new ParsedTag(pTag1.getName()) : ret;
  }

  /** The combine mode of a tag of the later file */
  static int getMode(ParsedTag pTag, CombinerCustomizers pCustomizers)
  {
    int mode = getCombineMode(pTag.getAttributeValue(COMBINE_ATTRIBUTE));
    if (mode == 0 && pCustomizers != null) {
      CombinerCustomizer cc = pCustomizers.getCustomizer(pTag.getName());
      if (cc instanceof CombinerCustomizerImpl)
        mode = ((CombinerCustomizerImpl)cc).getCombineMode();
      else if (cc != null)
        mode = cc.getCombineMode();
    }
    return mode;
  }

  /**
   * Combines two matching tags following the later tag's mode; null means
   * the tag is removed.
   */
  ParsedTag combineTags(ParsedTag pTag1, ParsedTag pTag2, CombinerCustomizers pCustomizers)
  {
    int mode = getMode(pTag2, pCustomizers);
    if (mode == 0)
      mode = (hasChildTags(pTag1) || hasChildTags(pTag2)) ? Combiner.APPEND : Combiner.REPLACE;

    if (mode == Combiner.REMOVE)
      return null;
    if (mode == Combiner.REPLACE)
      return strip(pTag2);

    // merge attributes: the later file's values win
    ParsedTag ret = pTag1.copyTag();
    String[] names = pTag2.getAttributeNames();
    for (int i = 0; i < names.length; i++)
      if (!COMBINE_ATTRIBUTE.equals(names[i]))
        ret.setAttributeValue(names[i], pTag2.getAttributeValue(names[i]));

    // the later tag's contents go after (append) or before (prepend) the earlier ones
    boolean prepend = (mode == Combiner.PREPEND || mode == Combiner.PREPEND_WITHOUT_MATCHING);
    Vector contents = ret.getContents();
    List matched = new ArrayList();
    int insertAt = 0;
    Vector later = pTag2.getContents();
    for (int i = 0; i < later.size(); i++) {
      Object obj = later.elementAt(i);
      if (obj instanceof ParsedTag) {
        ParsedTag child = (ParsedTag)obj;
        int childMode = getMode(child, pCustomizers);
        boolean matching = childMode != Combiner.APPEND_WITHOUT_MATCHING &&
          childMode != Combiner.PREPEND_WITHOUT_MATCHING;
        ParsedTag match = matching ? findMatch(contents, child, matched, pCustomizers) : null;
        if (match != null) {
          int pos = contents.indexOf(match);
          ParsedTag combined = combineTags(match, child, pCustomizers);
          if (combined == null)
            contents.removeElementAt(pos);
          else {
            contents.setElementAt(combined, pos);
            matched.add(combined);
          }
          continue;
        }
        if (childMode == Combiner.REMOVE)
          continue;
        ParsedTag add = strip(child);
        matched.add(add);
        if (prepend || childMode == Combiner.PREPEND || childMode == Combiner.PREPEND_WITHOUT_MATCHING)
          contents.insertElementAt(add, insertAt++);
        else
          contents.addElement(add);
      }
      else if (!(obj instanceof String) || ((String)obj).trim().length() > 0) {
        // comments and text of the later file
        if (prepend) contents.insertElementAt(obj, insertAt++);
        else contents.addElement(obj);
      }
    }
    orderChildren(ret, pCustomizers);
    return ret;
  }

  /** Sorts the child tags as the tag's customizer says, if it does */
  void orderChildren(ParsedTag pTag, CombinerCustomizers pCustomizers)
  {
    CombinerCustomizer cc = (pCustomizers == null) ? null : pCustomizers.getCustomizer(pTag.getName());
    final String[] order = (cc == null) ? null : cc.getChildTagOrder();
    if (order == null) return;
    final List names = Arrays.asList(order);
    List tags = pTag.getChildTags();
    List sorted = new ArrayList(tags);
    sorted.sort(new Comparator() {
      public int compare(Object a, Object b) {
        int ia = names.indexOf(((ParsedTag)a).getName()), ib = names.indexOf(((ParsedTag)b).getName());
        return ((ia < 0) ? names.size() : ia) - ((ib < 0) ? names.size() : ib);
      }
    });
    Vector contents = pTag.getContents();
    int k = 0;
    for (int i = 0; i < contents.size(); i++)
      if (contents.elementAt(i) instanceof ParsedTag)
        contents.setElementAt(sorted.get(k++), i);
  }

  /** Finds the first unmatched tag of pContents that matches pTag */
  static ParsedTag findMatch(List pContents, ParsedTag pTag, List pMatched,
                             CombinerCustomizers pCustomizers)
  {
    for (int i = 0; i < pContents.size(); i++) {
      Object obj = pContents.get(i);
      if (obj instanceof ParsedTag && !containsSame(pMatched, obj) &&
          tagsMatch((ParsedTag)obj, pTag, pCustomizers))
        return (ParsedTag)obj;
    }
    return null;
  }

  static boolean containsSame(List pList, Object pObj)
  {
    for (int i = 0; i < pList.size(); i++)
      if (pList.get(i) == pObj) return true;
    return false;
  }

  /**
   * Returns true if two tags match: same name, and what the customizer
   * says, or else the same value of the first of xml:id, id and name
   * that either tag has, or else the same key child text.
   */
  public static boolean tagsMatch(ParsedTag pTag1, ParsedTag pTag2, CombinerCustomizers pCustomizers)
  {
    if (!pTag1.getName().equals(pTag2.getName()))
      return false;
    CombinerCustomizer cc = (pCustomizers == null) ? null : pCustomizers.getCustomizer(pTag1.getName());
    if (cc != null && cc.shouldUseIsMatch())
      return cc.isMatch(pTag1, pTag2);
    for (int i = 0; i < DEFAULT_KEY_ATTRIBUTES.length; i++) {
      String v1 = pTag1.getAttributeValue(DEFAULT_KEY_ATTRIBUTES[i]);
      String v2 = pTag2.getAttributeValue(DEFAULT_KEY_ATTRIBUTES[i]);
      if (v1 != null || v2 != null)
        return v1 != null && v1.equals(v2);
    }
    String k1 = keyChildText(pTag1, pCustomizers), k2 = keyChildText(pTag2, pCustomizers);
    if (k1 != null || k2 != null)
      return k1 != null && k1.equals(k2);
    return true;
  }

  /**
   * The text of a tag's key child: its first child tag whose name ends
   * in "-name" or "-path" (such as nucleus-name), or null. A child added
   * without matching (an item of a list, such as topic-name) is no key.
   */
  static String keyChildText(ParsedTag pTag, CombinerCustomizers pCustomizers)
  {
    Vector v = pTag.getContents();
    for (int i = 0; i < v.size(); i++) {
      if (v.elementAt(i) instanceof ParsedTag) {
        ParsedTag child = (ParsedTag)v.elementAt(i);
        int mode = getMode(child, pCustomizers);
        if (mode == Combiner.APPEND_WITHOUT_MATCHING || mode == Combiner.PREPEND_WITHOUT_MATCHING)
          continue;
        if (child.getName().endsWith("-name") || child.getName().endsWith("-path"))
          return child.getText().trim();
      }
    }
    return null;
  }

  static boolean hasChildTags(ParsedTag pTag)
  {
    Vector v = pTag.getContents();
    for (int i = 0; i < v.size(); i++)
      if (v.elementAt(i) instanceof ParsedTag) return true;
    return false;
  }

  /** A copy of the tag and its children without xml-combine attributes */
  static ParsedTag strip(ParsedTag pTag)
  {
    ParsedTag ret = pTag.copyTag();
    ret.removeAttribute(COMBINE_ATTRIBUTE);
    Vector v = ret.getContents();
    for (int i = 0; i < v.size(); i++)
      if (v.elementAt(i) instanceof ParsedTag)
        v.setElementAt(strip((ParsedTag)v.elementAt(i)), i);
    return ret;
  }

  //-------------------------------------
  // Transforms
  //-------------------------------------

  /**
   * Runs the XSL stylesheet at pXSLLocation (a class path resource, a
   * file or a URL) over the stream and returns the result.
   */
  public InputStream transformFile(InputStream pFile, String pXSLLocation)
    throws IOException
  {
    URL url = getClass().getClassLoader().getResource(pXSLLocation.startsWith("/") ?
                                                      pXSLLocation.substring(1) : pXSLLocation);
    if (url == null) {
      File f = new File(pXSLLocation);
      url = f.exists() ? f.toURI().toURL() : new URL(pXSLLocation);
    }
    try {
      Transformer t = TransformerFactory.newInstance().newTransformer(new StreamSource(url.toExternalForm()));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      t.transform(new StreamSource(pFile), new StreamResult(out));
      return new ByteArrayInputStream(out.toByteArray());
    }
    catch (TransformerException exc) {
      throw new IOException(exc.getMessage(), exc);
    }
  }

  //-------------------------------------
  // Customizers
  //-------------------------------------

  static final Pattern ATTLIST = Pattern.compile("<!ATTLIST\\s+(\\S+)([^>]*)>");
  static final Pattern ID_ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s+ID\\s");
  static final Pattern COMBINE_DEFAULT =
    Pattern.compile("xml-combine\\s+(?:\\([^)]*\\)|CDATA)\\s+\"([^\"]*)\"");

  /**
   * Returns the customizers for documents of the given DTD (or schema)
   * resource, reading them from the DTD the first time.
   */
  public CombinerCustomizers getCombinerCustomizers(String pDtdResourceName)
    throws XMLFileException
  {
    if (pDtdResourceName == null) return null;
    synchronized (Combiner.sCustomizersByDtdName) {
      CombinerCustomizers ret = (CombinerCustomizers)Combiner.sCustomizersByDtdName.get(pDtdResourceName);
      if (ret == null) {
        ret = readCustomizers(pDtdResourceName);
        Combiner.sCustomizersByDtdName.put(pDtdResourceName, ret);
        if (isLoggingDebug())
          logDebug("Read combiner customizers of " + pDtdResourceName);
      }
      return ret;
    }
  }

  CombinerCustomizers readCustomizers(String pDtdResourceName)
    throws XMLFileException
  {
    CombinerCustomizersImpl ret = new CombinerCustomizersImpl();
    String name = pDtdResourceName;
    if (name.startsWith(XMLFileEntityResolver.DEST_PREFIX))
      name = name.substring(XMLFileEntityResolver.DEST_PREFIX.length());
    while (name.startsWith("/")) name = name.substring(1);
    if (!name.toLowerCase().endsWith(Combiner.DTD_ENTITY_RESOURCE_EXTENSION))
      return ret;
    InputStream in = getClass().getClassLoader().getResourceAsStream(name);
    if (in == null)
      return ret;
    StringBuffer buf = new StringBuffer();
    try {
      Reader r = new InputStreamReader(in, "UTF-8");
      char[] cbuf = new char[4096];
      int n;
      while ((n = r.read(cbuf)) > 0) buf.append(cbuf, 0, n);
      r.close();
    }
    catch (IOException exc) {
      throw new XMLFileException(exc.getMessage(), exc);
    }
    String dtd = buf.toString().replaceAll("(?s)<!--.*?-->", "");
    Matcher m = ATTLIST.matcher(dtd);
    while (m.find()) {
      String tag = m.group(1), body = m.group(2) + " ";
      Matcher idm = ID_ATTRIBUTE.matcher(body);
      Matcher cm = COMBINE_DEFAULT.matcher(body);
      int mode = cm.find() ? getCombineMode(cm.group(1)) : 0;
      if (idm.find())
        ret.addCustomizer(tag, new AttributesCombinerCustomizer(new String[] { idm.group(1) }, mode));
      else if (mode != 0)
        ret.addCustomizer(tag, new CombinerCustomizerImpl(mode));
    }
    return ret;
  }
}
