/*
 * Converts between repository items and an XML form, and finds the items an XML document
 * describes. The writing path runs from toXML through writeItem, which calls writeValue for each
 * scalar, map entry, collection member or item reference, while escape and indent shape the
 * output. The reading path runs from convertValue, which turns element text into a value of a
 * property's Java type, with dates going through parseDate. getRepositoryItemsFromXML parses a
 * document, picks the item descriptor from the root element through the schema manager, and builds
 * a query from chosen child elements. Dates are written in DATE_TIME_FORMAT, which parseDate tries
 * first when reading, so written dates read back.
 */
package atg.repository.xml;

import atg.nucleus.GenericService;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Conversions between repository items and their XML form (see
 * XMLSchemaManager): writing an item as XML, reading property values from
 * element text, and finding the items an XML document describes.
 */
public class RepositoryXMLTools extends GenericService implements XMLSchemaConstants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/RepositoryXMLTools.java#2 $$Change: 651448 $";

  /** element of a value inside a collection property */
  public static final String ELEMENT_TAG = "element";
  /** element of an entry inside a map property */
  public static final String ENTRY_TAG = "entry";
  /** attribute of a map entry holding its key */
  public static final String KEY_ATTRIBUTE = "key";

  /**
   * Every written date uses this pattern, and parseDate tries it first.
   */
  static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

  XMLSchemaManager mSchemaManager;
  /**
   * The date-only pattern is the last one parseDate tries before it falls back to milliseconds.
   */
  String mDateFormat = "yyyy-MM-dd";

  public XMLSchemaManager getSchemaManager() { return mSchemaManager; }
  public void setSchemaManager(XMLSchemaManager pSchemaManager) { mSchemaManager = pSchemaManager; }

  /** the format of dates without a time */
  public String getDateFormat() { return mDateFormat; }
  public void setDateFormat(String pDateFormat) { mDateFormat = pDateFormat; }

  //-------------------------------------
  /** The repository id an id attribute stands for (surrounding blanks removed). */
  public String getRepositoryIdentifier(String pIdValue) {
    // Null stays null, and " 123 " gives "123"; text that is all blanks gives "", which callers
    // must check for themselves.
    return pIdValue == null ? null : pIdValue.trim();
  }

  //-------------------------------------
  // Reading values
  //-------------------------------------

  /**
   * Converts element text to a value of the given type. Dates take the
   * date format, "yyyy-MM-dd HH:mm:ss[.SSS]" or milliseconds.
   */
  public Object convertValue(String pText, Class pType) throws RepositoryException {
    // Null text gives null for every type, before any type is looked at.
    if (pText == null)
      return null;
    // Numbers and dates are parsed from the trimmed text, so blanks that pretty-printed XML puts
    // around a value do no harm.
    String t = pText.trim();
    try {
      // String, Object and an unknown (null) type get the untrimmed text, so blanks in string
      // values are kept.
      if (pType == null || pType == String.class || pType == Object.class)
        return pText;
      if (pType == Integer.class || pType == Integer.TYPE)
        return Integer.valueOf(t);
      if (pType == Long.class || pType == Long.TYPE)
        return Long.valueOf(t);
      if (pType == Double.class || pType == Double.TYPE)
        return Double.valueOf(t);
      if (pType == Float.class || pType == Float.TYPE)
        return Float.valueOf(t);
      if (pType == Short.class || pType == Short.TYPE)
        return Short.valueOf(t);
      if (pType == Byte.class || pType == Byte.TYPE)
        return Byte.valueOf(t);
      // Only "true", in any case, gives true; any other text, "yes" or "1" included, gives false
      // and raises no error.
      if (pType == Boolean.class || pType == Boolean.TYPE)
        return Boolean.valueOf(t);
      // Empty text gives null, and longer text keeps only its first character, so "abc" gives 'a'.
      if (pType == Character.class || pType == Character.TYPE)
        return t.length() == 0 ? null : Character.valueOf(t.charAt(0));
      if (pType == BigDecimal.class)
        return new BigDecimal(t);
      // Timestamp and java.sql.Date are rebuilt from the parsed milliseconds; any other Date
      // subclass receives a plain Date.
      if (Date.class.isAssignableFrom(pType)) {
        Date d = parseDate(t);
        if (pType == Timestamp.class)
          return new Timestamp(d.getTime());
        if (pType == java.sql.Date.class)
          return new java.sql.Date(d.getTime());
        return d;
      }
    }
    catch (NumberFormatException e) {
      // The numeric parsers and BigDecimal report bad text through NumberFormatException, which
      // becomes a RepositoryException naming the type; pType cannot be null here because a null
      // type returned earlier.
      throw new RepositoryException("\"" + t + "\" is not a " + pType.getName());
    }
    // A type with no case above gets the raw, untrimmed text.
    return pText;
  }

  Date parseDate(String pText) throws RepositoryException {
    // The patterns are tried from longest to shortest, so a value that has a time is not read by a
    // pattern that would drop it.
    String[] formats = {DATE_TIME_FORMAT, "yyyy-MM-dd HH:mm:ss", mDateFormat};
    for (String f : formats) {
      SimpleDateFormat df = new SimpleDateFormat(f);
      df.setLenient(false);
      try {
        // parse accepts a matching prefix and ignores the rest, so the reformatted text must be as
        // long as the input: "2020-01-02x" is rejected by "yyyy-MM-dd" (10 characters against 11),
        // and so is "2020-1-2", which reformats to the 10-character "2020-01-02".
        if (df.format(df.parse(pText)).length() == pText.length())
          return df.parse(pText);
      }
      catch (ParseException e) {
        // try the next one
      }
    }
    // When no pattern fits, the text is taken as milliseconds since the epoch, so "0" gives the
    // epoch itself.
    try {
      return new Date(Long.parseLong(pText));
    }
    catch (NumberFormatException e) {
      throw new RepositoryException("\"" + pText + "\" is not a date");
    }
  }

  //-------------------------------------
  // Writing items
  //-------------------------------------

  /** The XML of the item (its writable, stored properties). */
  public String toXML(RepositoryItem pItem) throws RepositoryException {
    StringWriter w = new StringWriter();
    try {
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      // Only the root element carries the xmlns attribute; it starts at indent 0.
      writeItem(pItem, w, true, 0);
    }
    catch (IOException e) {
      throw new RepositoryException(e);
    }
    return w.toString();
  }

  /**
   * Writes the item element. Referenced items are written as empty
   * elements carrying their id.
   */
  public void writeItem(RepositoryItem pItem, Writer pOut, boolean pWithNamespace, int pIndent)
    throws IOException, RepositoryException
  {
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    String name = desc.getItemDescriptorName();
    indent(pOut, pIndent);
    pOut.write("<" + name);
    if (pWithNamespace)
      pOut.write(" xmlns=\"" + escape(XMLSchemaManager.getNamespace(pItem.getRepository())) + "\"");
    // The id is always written as an attribute, which is why id properties are skipped below.
    pOut.write(" " + REPOSITORY_ID + "=\"" + escape(pItem.getRepositoryId()) + "\">\n");
    Object[] pds = desc.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (!(pds[i] instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) pds[i];
      // Only properties that can be both read and written, and are neither derived nor the id, are
      // written.
      if (!pd.isReadable() || !pd.isWritable() || pd.isDerived() || pd.isIdProperty())
        continue;
      Object value = pItem.getPropertyValue(pd.getName());
      // A null value writes no element at all.
      if (value == null)
        continue;
      indent(pOut, pIndent + 1);
      pOut.write("<" + pd.getName() + ">");
      if (value instanceof Map) {
        pOut.write("\n");
        for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext(); ) {
          Map.Entry e = (Map.Entry) it.next();
          indent(pOut, pIndent + 2);
          // Each map entry becomes an entry element whose key attribute holds String.valueOf(key),
          // with the value written inside it.
          pOut.write("<" + ENTRY_TAG + " " + KEY_ATTRIBUTE + "=\"" + escape(String.valueOf(e.getKey())) + "\">");
          writeValue(e.getValue(), pOut, pIndent + 3);
          pOut.write("</" + ENTRY_TAG + ">\n");
        }
        indent(pOut, pIndent + 1);
      }
      else if (value instanceof Collection || value instanceof Object[]) {
        pOut.write("\n");
        // An object array is wrapped as a list so that it is written the same way as a collection.
        Collection c = value instanceof Collection ? (Collection) value :
          java.util.Arrays.asList((Object[]) value);
        for (Object v : c) {
          // Items inside a collection are written as bare reference elements; any other value is
          // wrapped in an element tag.
          if (v instanceof RepositoryItem) {
            writeValue(v, pOut, pIndent + 2);
            continue;
          }
          indent(pOut, pIndent + 2);
          pOut.write("<" + ELEMENT_TAG + ">");
          writeValue(v, pOut, pIndent + 3);
          pOut.write("</" + ELEMENT_TAG + ">\n");
        }
        indent(pOut, pIndent + 1);
      }
      else
        writeValue(value, pOut, pIndent + 2);
      pOut.write("</" + pd.getName() + ">\n");
    }
    indent(pOut, pIndent);
    pOut.write("</" + name + ">\n");
  }

  /**
   * A referenced item is written as an empty element holding its id and none of its properties.
   */
  void writeValue(Object pValue, Writer pOut, int pIndent) throws IOException, RepositoryException {
    if (pValue instanceof RepositoryItem) {
      RepositoryItem ref = (RepositoryItem) pValue;
      pOut.write("<" + ref.getItemDescriptor().getItemDescriptorName() + " " + REPOSITORY_ID + "=\"" +
                 escape(ref.getRepositoryId()) + "\"/>");
    }
    else if (pValue instanceof Date)
      pOut.write(new SimpleDateFormat(DATE_TIME_FORMAT).format((Date) pValue));
    else
      pOut.write(escape(String.valueOf(pValue)));
  }

  /**
   * Each level adds two spaces.
   */
  static void indent(Writer pOut, int pLevel) throws IOException {
    for (int i = 0; i < pLevel; i++)
      pOut.write("  ");
  }

  /**
   * Only the four characters below are replaced; the apostrophe is left as it is because every
   * attribute is written in double quotes. Null text throws a NullPointerException.
   */
  static String escape(String pText) {
    StringBuilder sb = new StringBuilder(pText.length());
    for (int i = 0; i < pText.length(); i++) {
      char c = pText.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  //-------------------------------------
  // Matching
  //-------------------------------------

  /**
   * Finds the items of the repository whose given properties have the
   * values the XML document gives them.
   * @param pInput the XML of one item
   * @param pMatchProperties the properties that must match
   * @return the matching items, or null if none match
   */
  public RepositoryItem[] getRepositoryItemsFromXML(String pInput, String[] pMatchProperties)
    throws RepositoryException
  {
    Element root;
    try {
      DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      f.setNamespaceAware(true);
      // External general and parameter entities and external DTD loading are turned off, and
      // secure processing is turned on; any parser setup or parse failure is wrapped in a
      // RepositoryException.
      f.setFeature("http://xml.org/sax/features/external-general-entities", false);
      f.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      Document doc = f.newDocumentBuilder().parse(new InputSource(new StringReader(pInput)));
      root = doc.getDocumentElement();
    }
    catch (Exception e) {
      throw new RepositoryException(e);
    }
    if (mSchemaManager == null)
      throw new RepositoryException(NO_SCHEMA_MGR);
    // If the element has no local name, its tag name is used.
    String localName = root.getLocalName() == null ? root.getTagName() : root.getLocalName();
    RepositoryItemDescriptor desc = mSchemaManager.getItemDescriptor(root.getNamespaceURI(), localName);
    if (desc == null)
      throw new RepositoryException(java.text.MessageFormat.format(UNABLE_TO_OBTAIN_ITEM_DESC, localName));
    RepositoryView view = desc.getRepositoryView();
    QueryBuilder qb = view.getQueryBuilder();
    List<Query> parts = new ArrayList<Query>();
    // Each match property adds one condition; a null array adds none.
    for (int i = 0; pMatchProperties != null && i < pMatchProperties.length; i++) {
      String prop = pMatchProperties[i];
      Element e = child(root, prop);
      Object pd = desc.getPropertyDescriptor(prop);
      if (!(pd instanceof RepositoryPropertyDescriptor))
        throw new RepositoryException("no property " + prop + " in " + desc.getItemDescriptorName());
      Query q;
      // A missing child makes an IS NULL condition, and a present one makes an EQUALS condition on
      // its text converted to the property's type. For example, {"login", "email"} with only
      // <login>bob</login> gives login = "bob" AND email IS NULL. An empty element gives "", which
      // fails conversion for numeric types.
      if (e == null)
        q = qb.createIsNullQuery(qb.createPropertyQueryExpression(prop));
      else
        q = qb.createComparisonQuery(qb.createPropertyQueryExpression(prop),
          qb.createConstantQueryExpression(
            convertValue(e.getTextContent(), ((RepositoryPropertyDescriptor) pd).getPropertyType())),
          QueryBuilder.EQUALS);
      parts.add(q);
    }
    // No conditions give an unconstrained query that matches every item of the descriptor; a
    // single condition is used as it is; more are joined with AND.
    Query query = parts.isEmpty() ? qb.createUnconstrainedQuery() :
      parts.size() == 1 ? parts.get(0) : qb.createAndQuery(parts.toArray(new Query[parts.size()]));
    RepositoryItem[] items = view.executeQuery(query);
    // Both a null result and an empty one come back as null, so callers test for null rather than
    // for length.
    return items == null || items.length == 0 ? null : items;
  }

  /**
   * Only direct children are searched, by local name and ignoring namespace, and the first match
   * wins.
   */
  static Element child(Element pParent, String pName) {
    NodeList nl = pParent.getChildNodes();
    for (int i = 0; i < nl.getLength(); i++) {
      Node n = nl.item(i);
      if (n instanceof Element) {
        String ln = n.getLocalName() == null ? n.getNodeName() : n.getLocalName();
        if (ln.equals(pName))
          return (Element) n;
      }
    }
    return null;
  }
}
