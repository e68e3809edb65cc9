package atg.repository.loader;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.pagecompile.PageEncodingTyper;
import atg.servlet.pagefilter.HtmlFilterParser;
import atg.servlet.pagefilter.ParsedAttribute;
import atg.servlet.pagefilter.ParsedTag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * a subclass of HtmlFilterParser that parses an HTML page and gathers
 * all of the meta tags. It puts these into a Map for access by the caller's
 * accessor method.
 */
public class HtmlMetaParser extends HtmlFilterParser {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/HtmlMetaParser.java#2 $$Change: 651448 $";

  /**
   * returns a Map representing the key/value pairs of the 
   * parsed meta tags.
   *
   */
  Map mMetaTags;
  /**
   * A new map replaces this on every parse(File, String) call, so a reference taken earlier keeps
   * the old contents. Each value is an ArrayList of content strings.
   */
  public Map getMetaTags() { return mMetaTags; }

  //--------------------------------------
  /** 
   * if true, prints debugging messages
   */
  static boolean mDebug = false;

  /** 
   * sets whether to print debugging messages or not
   */
  public static void setDebug(boolean pDebug) { mDebug = pDebug; }

  /**
   * This is the charset handleNewTag expects. It stays set after a parse, so the next parse(File)
   * on the same instance starts from it instead of ISO-8859-1.
   */
  String mCurrentCharset;
  /** true while a file is re-read after a charset change; further charset declarations are not followed */
  private boolean mCharsetReread;
  public void setCurrentCharset(String pCurrentCharset) { 
    mCurrentCharset = pCurrentCharset;
  }
  public String getCurrentCharset() { return mCurrentCharset; }

  //--------------------------------------------------
  PageEncodingTyper mEncodingTyper;
  public void setEncodingTyper(PageEncodingTyper pValue) {
    mEncodingTyper = pValue;
  }
  public PageEncodingTyper getEncodingTyper() {
    return mEncodingTyper;
  }


  /** 
   * creates an HtmlMetaParser with the pWriter, pRequest and pFileLastModified. 
   * Constructor passes these to 
   * HtmlFilterParser constructor. We should have no need for the Writer,
   * Request, or file last modified date, but
   * we must pass them in since the HtmlFilterParser constructor requires them.
   */
  public HtmlMetaParser(Writer pWriter, DynamoHttpServletRequest pRequest,
			long pFileLastModified) {
    super(pWriter, pRequest, pFileLastModified);
  }


  //------------------------------------------
  // IMPLEMENTED METHODS
  //

  // overridden superclass method
  /**
   * Throws an EncodingChangedException if a new charset
   * is found which does not match the initial one. This should
   * trigger a re-reading of the file with the new encoding.
   */
  public void handleNewTag(ParsedTag pTag) {
    // get current meta map
    Map tagMap = mMetaTags;
    // When no charset is set yet, any charset attribute counts as different and triggers a
    // re-read.
    String charset = mCurrentCharset;
    String key = null;
    String content = null;

    if (pTag.getTagName().equalsIgnoreCase("meta") &&
	(pTag.getAttributeCount() > 0)) {
      //
      // we found a meta tag. Read the name and the content attributes.
      // Note: the name + content strings will be surrounded by quotes
      // if the original tag had them as well.
      //
      int cAttrs = pTag.getAttributeCount();
      StringBuffer stringBuff = new StringBuffer();
      // first look for a charset= 
      for (int ix=0; ix < cAttrs; ix++) {
	ParsedAttribute nextAttr = pTag.getAttribute(ix);
	Object nextKey = nextAttr.getAttributeName();
	// The charset check covers every attribute before name and content are read, so a change stops
	// this tag before anything is stored.
	if (((String)nextKey).equalsIgnoreCase("charset")) {
	  String charsetValue = pTag.getAttributeValue((String)nextKey);
	  // Case is ignored here, so "utf-8" against "UTF-8" does not force a re-read.
	  if (!mCharsetReread && !charsetValue.equalsIgnoreCase(charset)) {
	    throw new EncodingChangedException("Encoding changing to " +
					       charsetValue, charsetValue);
	  }
	}
      }
      // Name and content may appear in either order. A pair is stored once both are seen, and a
      // tag with only one of them adds nothing.
      for (int i=0; i < cAttrs; i++) {
	ParsedAttribute attr = pTag.getAttribute(i);
	Object newKey = attr.getAttributeName();
	if (((String)newKey).equalsIgnoreCase("name") ||
	    ((String)newKey).equalsIgnoreCase("content")) {
	  Object newValue = attr.getAttributeValue();
	  // Quoted values keep their quote characters here; double quotes are removed below.
	  if (attr.getQuoted()) {
	    // then add the quoteChar chars, too
	    stringBuff = new StringBuffer();
	    stringBuff.append(attr.getQuoteChar());
	    stringBuff.append(attr.getAttributeValue());
	    stringBuff.append(attr.getQuoteChar());
	    newValue = stringBuff.toString();
	  } else
	    newValue = attr.getAttributeValue();

	  // now either get the name or the content
	  if (((String)newKey).equalsIgnoreCase("name"))
	    key = (String)newValue;
	  if (((String)newKey).equalsIgnoreCase("content"))
	    content = (String)newValue;	  
	  if ((key != null) && (content != null)) {
	    // Example: "\"Keywords\"" becomes " Keywords " and trims to "Keywords". Keys stay
	    // case-sensitive in the map.
	    key = key.replace('\"', ' ').trim();
	    content = content.replace('\"', ' ').trim();
	    // ArrayList *only* has meaning for repeating keys, and the map
	    // cannot have repeating keys so we need to check to see if this key
	    // is already in the map, and if so, append this value to that key's valList
	    if (tagMap.containsKey(key)) {
	      ArrayList valList = (ArrayList)tagMap.get(key);
	      valList.add(content);
	      tagMap.put(key, valList);
	    } else {
	      ArrayList valList = new ArrayList();
	      valList.add(content);
	      tagMap.put(key, valList);
	    }
	    // Cleared so that a later name/content pair in the same tag starts fresh.
	    key = null;
	    content = null;
	  }
	}
      }
      // publish the tagMap under this object's lock
      synchronized(this) {
	mMetaTags = tagMap;
      }
    } // end if meta tag
  }

  /**
   * parses pXMLFile using the super(HtmlFilterParser) file parser and fills
   * the mMetaTags Map object with the key-value set derived from the meta tags. 
   * Retrieve this Map using getMetaTags().
   */
  public Map parse(File pXMLFile) throws HtmlMetaParserException {
    // default to ISO-8859-1 when no charset is known yet
    String charset = mCurrentCharset;
    if (charset == null)
      charset = "ISO-8859-1";

    if (mDebug) System.out.println("parsing " + pXMLFile.getPath());

    // The typer is asked by the file's parent directory. A non-null answer overrides both the
    // stored and the default charset.
    if (getEncodingTyper() != null) {

      String encoding = getEncodingTyper().
	getEncodingType(pXMLFile.getParent());
      
      if (mDebug) System.out.println("encodingTyper is being used, encoding found for " + pXMLFile.getParent() + " is " + encoding);
      
      if (encoding != null)
	charset = encoding;
    }

    return parse(pXMLFile, charset);
  }

  public Map parse(File pXMLFile, String pEncoding) throws HtmlMetaParserException {
    if (mDebug) System.out.println("parse " + pXMLFile.getPath() + " using encoding: " + pEncoding);

    // Each call makes a fresh map, including the nested call made after an encoding change.
    mMetaTags = new HashMap();

    InputStream fis = null;
    Reader fr = null;
    try {
      // read using the given encoding
      fis = new FileInputStream(pXMLFile);
      fr = new InputStreamReader(fis, pEncoding);
      // The charset is set before parsing, so the re-read with the new charset finds a match in
      // handleNewTag and does not throw again.
      synchronized(this) {
	setCurrentCharset(pEncoding);
      }
      parse(fr);
      return (getMetaTags());
    } catch (EncodingChangedException ex) {
      // if the encoding changes, then we must re-read this file using the new
      // charset.
      try {
	// The reader is closed here before recursing. The finally block closes it again once the
	// nested call returns.
	if (fr != null)
	  fr.close();
      } catch (IOException io) {
	throw new HtmlMetaParserException(io.toString());
      }
      mMetaTags.clear();
      if (mDebug) System.out.println("encoding has changed to " + ex.getNewCharset());
      // The nested call reads the whole file again, and its map is the one returned. Its own
      // failures come out as HtmlMetaParserException.
      mCharsetReread = true;
      try {
        return(parse(pXMLFile, ex.getNewCharset()));
      } finally {
        mCharsetReread = false;
      }
    } catch (FileNotFoundException fnex) {
      throw new HtmlMetaParserException(fnex.toString());
    } catch (UnsupportedEncodingException uex) {
      throw new HtmlMetaParserException(uex.toString());
    } catch (IOException ioex) {
      throw new HtmlMetaParserException(ioex.toString());
    } finally {
      try {
	if (fr != null)
	  fr.close();
	else if (fis != null)
	  fis.close();
      } catch (IOException e) {
        throw new HtmlMetaParserException(e.toString());
      }
    }
  }

  // does nothing. Superclass requires that this be implemented
  // so we must, but we don't care about most of this stuff 
  // in this situation.
  public void writeTagChar(int ch) throws IOException {}
  public void writeTextChar(int ch) throws IOException {}

  /**
   * main method for testing only.
   */
  public static void main (String [] args) throws IOException {
    // Debug output goes to System.out for every parse in this run.
    HtmlMetaParser.setDebug(true);
    if (args.length != 1)
      System.out.println("Usage: java -classpath libs.jar atg.repository.loader.HtmlMetaParser <xmlFileToParse>");
    PrintStream out = System.out;
    PrintWriter ps = new PrintWriter(out);
    HtmlMetaParser parser = new HtmlMetaParser(null, null, 0);
    Map metaMap = null;
    try {
      metaMap = parser.parse(new File(args[0]));
      out.println("in main() after parse... metaTags contains: " + metaMap);
    } catch (HtmlMetaParserException e) { System.out.println(e.toString()); }
    Iterator iter = metaMap.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Object val = metaMap.get(key);
      System.out.println("key=|" + key + "|, value=" + val + ", class of value: " + val.getClass());
    }
    metaMap = null;
    try {
      metaMap = parser.parse(new File(args[args.length - 1]));
      out.println("in main() after second parse... metaTags contains: " + metaMap);
    } catch (HtmlMetaParserException e) { System.out.println(e.toString()); }
    iter = metaMap.keySet().iterator();
    while (iter.hasNext()) {
      String key = (String)iter.next();
      Object val = metaMap.get(key);
      System.out.println("key=|" + key + "|, value=" + val + ", class of value: " + val.getClass());
    }
  }
}
