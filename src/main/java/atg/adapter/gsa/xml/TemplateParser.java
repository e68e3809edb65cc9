/*
 * Turns gsa-template XML into GSA item descriptors and runs the data operations a template holds.
 * addToTemplate parses with a resolver that serves the template DTD from the class path, collects
 * the root's item-descriptor tags and, by pass, registers empty descriptors, fills them from their
 * table, property and attribute tags, or walks the operation tags writing results as template XML.
 * Filling reads referenced types and super-types back from the repository, so it relies on each
 * being registered first. A versioned type of a version repository repeats each step on the
 * wrapped repository, from a copy extended with version columns.
 */
package atg.adapter.gsa.xml;

import atg.adapter.gsa.ArrayTable;
import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.GSAView;
import atg.adapter.gsa.ListTable;
import atg.adapter.gsa.MapTable;
import atg.adapter.gsa.SetTable;
import atg.adapter.gsa.StringEnumPropertyDescriptor;
import atg.adapter.gsa.Table;
import atg.adapter.gsa.query.Builder;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.dp.Derivation;
import atg.repository.dp.DerivedPropertyDescriptor;
import atg.repository.rql.RqlStatement;
import atg.xml.tools.XMLToDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Reads gsa-template XML. Pass 1 creates the item descriptors named by the item-descriptor tags,
 * pass 2 gives them their super types, tables, properties and attributes (so that references
 * between types resolve whatever their order), pass 3 does both for one template, and pass 0
 * runs the operation tags: add-item, update-item, remove-item, print-item, query-items,
 * print-ddl, load-items and remove-all-items, writing their results to the output.
 */
public class TemplateParser
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/xml/TemplateParser.java#2 $$Change: 651448 $";

  /** the start of a template file; {0} is the encoding */
  public static final String XML_FILE_HEADER =
    "<?xml version=\"1.0\" encoding=\"{0}\"?>\n"
    + "<!DOCTYPE gsa-template SYSTEM \"dynamosystemresource:/atg/dtds/gsa/gsa_1.0.dtd\">\n"
    + "<gsa-template>\n";

  /** the end of a template file */
  public static final String XML_FILE_FOOTER = "</gsa-template>\n";

  public static final String NEW_LINE = "\n";

  /** the DTD of gsa-template, in the class path */
  static final String DTD_RESOURCE = "/atg/dtds/gsa/gsa_1.0.dtd";

  /**
   * Used both by convert to read date text and by format to write dates, so a printed date parses
   * back; convert falls back to plain yyyy-MM-dd when this pattern fails.
   */
  static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

  //-------------------------------------
  // Entry points
  //-------------------------------------

  public static void addToTemplate(InputStream pIn, String pFileName, XMLToDOMParser pParser,
                                   GSARepository pRepository, int pPass)
    throws RepositoryException, IOException
  {
    // Without a writer, a pass 0 run writes its results to an in-memory buffer that is then
    // dropped.
    addToTemplate(pIn, pFileName, pParser, pRepository, pPass, null);
  }

  /**
   * Reads a template.
   * @param pFileName the file read, for messages; may be null
   * @param pPass 1 create the item descriptors, 2 define them, 3 both, 0 run the operations
   * @param pOut where operations write their results; may be null
   */
  public static void addToTemplate(InputStream pIn, String pFileName, XMLToDOMParser pParser,
                                   GSARepository pRepository, int pPass, PrintWriter pOut)
    throws RepositoryException, IOException
  {
    Document doc;
    try {
      // The resolver answers a system id ending in gsa_1.0.dtd with the DTD resource from the
      // class path; any other entity, or a resource that cannot be found, resolves to empty input
      // rather than being fetched by its system id.
      pParser.setEntityResolver(new EntityResolver() {
        public InputSource resolveEntity(String pPublicId, String pSystemId) {
          if (pSystemId != null && pSystemId.endsWith("gsa_1.0.dtd")) {
            InputStream dtd = TemplateParser.class.getResourceAsStream(DTD_RESOURCE);
            if (dtd != null)
              return new InputSource(dtd);
          }
          return new InputSource(new StringReader(""));
        }
      });
      doc = pParser.parse(pIn, false, null);
    }
    catch (IOException e) {
      // An IOException passes through unchanged; every other parse failure becomes a
      // RepositoryException naming the file, or no name when pFileName is null.
      throw e;
    }
    catch (Exception e) {
      throw new RepositoryException("cannot parse template " + (pFileName == null ? "" : pFileName) + ": " + e, e);
    }
    Element root = doc.getDocumentElement();
    // Only direct children of the root count, in document order, so an item-descriptor tag nested
    // deeper is never created or defined.
    List descriptors = children(root, "item-descriptor");
    // In pass 3 every descriptor is created before any is defined, so a property of the first type
    // can name the last type as its item-type.
    if (pPass == 1 || pPass == 3) {
      for (int i = 0; i < descriptors.size(); i++)
        createItemDescriptor(pRepository, (Element)descriptors.get(i));
    }
    // Pass 2 on its own expects pass 1 to have run over every template; a type another template
    // should have created is otherwise reported as unknown.
    if (pPass == 2 || pPass == 3) {
      for (int i = 0; i < descriptors.size(); i++)
        defineItemDescriptor(pRepository, (Element)descriptors.get(i));
    }
    if (pPass == 0) {
      // A pass number other than 0 to 3 does nothing after parsing.
      PrintWriter out = (pOut == null) ? new PrintWriter(new java.io.StringWriter()) : pOut;
      runOperations(pRepository, root, out);
      // The writer is flushed but not closed, so a caller's writer stays usable.
      out.flush();
    }
  }

  //-------------------------------------
  // Item descriptors
  //-------------------------------------

  static List children(Element pParent, String pTag) {
    // A null tag matches every child element; text, comment and other non-element nodes are
    // skipped, and grandchildren are never included.
    List result = new ArrayList();
    for (Node n = pParent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && (pTag == null || pTag.equals(((Element)n).getTagName())))
        result.add(n);
    }
    return result;
  }

  static String attr(Element pElement, String pName) {
    String v = pElement.getAttribute(pName);
    // DOM gives an empty string for an absent attribute, so absent and empty both come back as
    // null and callers need one null check.
    return (v == null || v.length() == 0) ? null : v;
  }

  static boolean bool(Element pElement, String pName, boolean pDefault) {
    String v = attr(pElement, pName);
    // Any text other than true, in any case, reads as false: "yes" gives false, while an absent or
    // empty attribute gives pDefault.
    return (v == null) ? pDefault : "true".equalsIgnoreCase(v);
  }

  static String[] split(String pValue) {
    if (pValue == null)
      return null;
    // Commas, spaces, tabs and newlines all separate, and runs of them produce no empty tokens:
    // "a, b,,c" gives [a, b, c].
    StringTokenizer st = new StringTokenizer(pValue, ", \t\n");
    String[] result = new String[st.countTokens()];
    for (int i = 0; i < result.length; i++)
      result[i] = st.nextToken();
    return result;
  }

  /** "item-cache-size" to "itemCacheSize" */
  static String camel(String pName) {
    StringBuffer sb = new StringBuffer();
    boolean up = false;
    for (int i = 0; i < pName.length(); i++) {
      char c = pName.charAt(i);
      // A dash is dropped and only the next non-dash character is upper-cased, so "a--b" gives
      // "aB" and a trailing dash vanishes.
      if (c == '-') { up = true; continue; }
      sb.append(up ? Character.toUpperCase(c) : c);
      up = false;
    }
    return sb.toString();
  }

  static GSAItemDescriptor lookup(GSARepository pRepository, String pName) {
    try {
      // A RepositoryException from the repository becomes null, so callers only test for null.
      return (GSAItemDescriptor)pRepository.getItemDescriptor(pName);
    }
    catch (RepositoryException e) {
      return null;
    }
  }

  /** pass 1: the item descriptor, its view, registered with the repository */
  static void createItemDescriptor(GSARepository pRepository, Element pElement) throws RepositoryException {
    String name = attr(pElement, "name");
    if (name == null)
      throw new RepositoryException("item-descriptor without a name");
    // A name that is already registered is left alone, so pass 1 can run twice and
    // defineItemDescriptor can call this without making a second descriptor.
    if (lookup(pRepository, name) != null)
      return;
    // A versioned type gets a VersionItemDescriptor with a VersionView; any other type gets a
    // plain GSA descriptor and view.
    VersionRepository versions = isVersioned(pRepository, pElement) ? (VersionRepository)pRepository : null;
    GSAItemDescriptor d = (versions != null) ? new VersionItemDescriptor(versions) : new GSAItemDescriptor(pRepository);
    d.setItemDescriptorName(name);
    GSAView view = (versions != null) ? new atg.adapter.version.VersionView((VersionItemDescriptor)d) : new GSAView(d);
    // The view is attached before the descriptor and the view are registered, so the registered
    // descriptor already carries its view.
    d.setRepositoryView(view);
    pRepository.addItemDescriptor(d);
    pRepository.addView(view);
    // The recursive call creates a descriptor of the same name in the wrapped repository, deciding
    // versioning again against that repository, and the two descriptors are then linked in both
    // directions.
    if (versions != null) {
      // the versions live in the descriptor of the same name in the wrapped repository
      createItemDescriptor(versions.getWrappedRepository(), pElement);
      GSAItemDescriptor wrapped = lookup(versions.getWrappedRepository(), name);
      ((VersionItemDescriptor)d).setWrappedDescriptor(wrapped);
      wrapped.setVersionDescriptorWrapper((VersionItemDescriptor)d);
    }
  }

  /**
   * The type a reference names: a version (in the wrapped repository of a versioned repository)
   * refers to the asset of a versioned type, as seen in the current line.
   */
  static GSAItemDescriptor refType(GSARepository pRepository, String pName) {
    // Checks the version repository that wraps this one, if any: when it has a versioned
    // descriptor of that name, the reference points there, so a version table's item-type names
    // the asset type; otherwise this repository's own descriptor is used.
    VersionRepository versions = pRepository.getVersionRepositoryWrapper();
    GSAItemDescriptor asset = (versions == null) ? null : lookup(versions, pName);
    return (asset instanceof VersionItemDescriptor) ? asset : lookup(pRepository, pName);
  }

  /** the positions in the id of each column of a property, or null if none is an id column */
  static int[] idParts(String[] pColumns, String[] pIdColumns) {
    // A property with no columns yields null, the same answer as one with no id column.
    if (pColumns == null)
      return null;
    int[] parts = new int[pColumns.length];
    boolean any = false;
    for (int i = 0; i < pColumns.length; i++) {
      // Each entry is the position of the column among the id columns, or -1; names match
      // case-insensitively and a later match overwrites an earlier one. Example: columns [ID, seq]
      // against id columns [id, seq] give [0, 1], and [name] gives null.
      parts[i] = -1;
      for (int j = 0; j < pIdColumns.length; j++) {
        if (pColumns[i].equalsIgnoreCase(pIdColumns[j])) {
          parts[i] = j;
          any = true;
        }
      }
    }
    return any ? parts : null;
  }

  /** true for a type of a version repository that is versioned (attribute versionable, else the repository's default) */
  static boolean isVersioned(GSARepository pRepository, Element pElement) {
    // Only a version repository that actually wraps another repository versions its types; in any
    // other repository every type is plain.
    if (!(pRepository instanceof VersionRepository) || ((VersionRepository)pRepository).getWrappedRepository() == null)
      return false;
    String versionable = attr(pElement, "versionable");
    // Boolean.valueOf reads anything but true, in any case, as false, so versionable="yes" means
    // not versioned.
    return (versionable == null) ? ((VersionRepository)pRepository).getVersionItemsByDefault() : Boolean.valueOf(versionable).booleanValue();
  }

  /**
   * The definition of the versions of a versioned type: each table of pElement also keyed by the
   * asset version column, the primary table with the version columns and the history id.
   */
  static Element versionDefinition(VersionRepository pRepository, Element pElement) {
    // Works on a deep clone, so the element the asset type was defined from keeps its original
    // tables.
    Element e = (Element)pElement.cloneNode(true);
    List tables = children(e, "table");
    for (int i = 0; i < tables.size(); i++) {
      Element t = (Element)tables.get(i);
      // Every table's id gains the asset version column: with id-column-name id and a version
      // column called V, the result is id-column-names "id,V"; the single-name attribute is
      // removed so only the extended list remains.
      String ids = attr(t, "id-column-names");
      if (ids == null)
        ids = attr(t, "id-column-name");
      if (ids == null)
        ids = "id";
      t.removeAttribute("id-column-name");
      t.setAttribute("id-column-names", ids + "," + pRepository.getAssetVersionColumnName());
      // Only the primary table gets the version properties; other tables just carry the extended
      // id.
      if (!"primary".equals(attr(t, "type")))
        continue;
      // Each row is a property name, its column list (null means a column named like the property)
      // and its data type; the history id property maps onto the original id columns.
      String[][] columns = {
        { pRepository.getHistoryIdPropertyName(), ids, "string" },
        { pRepository.getAssetVersionColumnName(), null, "int" },
        { pRepository.getWorkspaceColumnName(), null, "string" },
        { pRepository.getBranchColumnName(), null, "string" },
        { pRepository.getIsBranchHeadColumnName(), null, "boolean" },
        { pRepository.getVersionEditableColumnName(), null, "boolean" },
        { pRepository.getVersionDeletedColumnName(), null, "boolean" },
        { pRepository.getPredecessorColumnName(), null, "int" },
        { pRepository.getCheckinDateColumnName(), null, "timestamp" } };
      for (int j = 0; j < columns.length; j++) {
        Element p = e.getOwnerDocument().createElement("property");
        p.setAttribute("name", columns[j][0]);
        p.setAttribute("column-names", (columns[j][1] == null) ? columns[j][0] : columns[j][1]);
        p.setAttribute("data-type", columns[j][2]);
        t.appendChild(p);
      }
    }
    return e;
  }

  /** pass 2: the definition of an item descriptor */
  static void defineItemDescriptor(GSARepository pRepository, Element pElement) throws RepositoryException {
    // A descriptor that pass 1 did not create is created here, so pass 2 also works alone for a
    // type with no outside references.
    GSAItemDescriptor d = lookup(pRepository, attr(pElement, "name"));
    if (d == null) {
      createItemDescriptor(pRepository, pElement);
      d = lookup(pRepository, attr(pElement, "name"));
    }
    // A type with a primary table and the gsa.defined marker is skipped; this makes the later loop
    // turn of a super-type, already defined early for a subtype, do nothing. A type whose tags
    // give it no primary table is defined again on every call.
    if (d.getPrimaryTable() != null && d.getValue("gsa.defined") != null)
      return;
    d.setValue("gsa.defined", Boolean.TRUE);

    String superType = attr(pElement, "super-type");
    String subTypeValue = attr(pElement, "sub-type-value");
    // The sub-type value is kept both as a descriptor attribute and, below, as the descriptor's
    // sub-type value.
    if (subTypeValue != null)
      d.setValue("subTypeValue", subTypeValue);
    if (superType != null) {
      GSAItemDescriptor parent = lookup(pRepository, superType);
      if (parent == null)
        throw new RepositoryException("item-descriptor " + d.getItemDescriptorName() + ": unknown super-type " + superType);
      // A super-type still without a primary table is defined first from its sibling tag in the
      // same document, so its properties exist before this type attaches to it; a super-type with
      // no tag here is used as it stands.
      if (parent.getPrimaryTable() == null) {
        Element parentElement = findDescriptorElement(pElement, superType);
        if (parentElement != null)
          defineItemDescriptor(pRepository, parentElement);
      }
      d.setSuperTypeDescriptor(parent);
      // Only a subtype with its own sub-type-value gets one; a subtype without the attribute keeps
      // whatever default its sub-type property has.
      if (subTypeValue != null) {
        d.setSubTypeValueString(subTypeValue);
        // a new item of this type carries its sub-type value in the (inherited) sub-type property
        GSAPropertyDescriptor typeProp = d.getSubTypeProperty();
        // When this type holds a property descriptor object of its own under the sub-type
        // property's name, that copy gets this type's value as default, so new items of the
        // subtype carry it; when it is the same object as the one d reports, the default is left
        // untouched.
        RepositoryPropertyDescriptor own = (typeProp == null) ? null
          : (RepositoryPropertyDescriptor)d.getPropertyDescriptor(typeProp.getName());
        if (own != null && own != typeProp)
          own.setDefaultValue(d.getSubTypeValue());
      }
    }

    // the item descriptor's XML attributes and attribute tags
    org.w3c.dom.NamedNodeMap attrs = pElement.getAttributes();
    // Every XML attribute is stored as a descriptor value under its camel-case name,
    // item-cache-size as itemCacheSize; attribute tags come after, so on a clash of names the
    // tag's value wins.
    for (int i = 0; i < attrs.getLength(); i++) {
      Node a = attrs.item(i);
      d.setValue(camel(a.getNodeName()), a.getNodeValue());
    }
    List attributeTags = children(pElement, "attribute");
    for (int i = 0; i < attributeTags.size(); i++) {
      Element a = (Element)attributeTags.get(i);
      d.setValue(attr(a, "name"), attr(a, "value"));
    }

    // tables and their properties
    List tables = children(pElement, "table");
    // Tables are defined in tag order; their properties join the descriptor as each table is read.
    for (int i = 0; i < tables.size(); i++)
      defineTable(pRepository, d, (Element)tables.get(i));

    // transient properties
    List props = children(pElement, "property");
    // Property tags directly under the item descriptor have no table, so defineProperty gives them
    // no columns and marks them not persistent. property-type is resolved before anything else, so
    // an unknown class fails even for a derived property.
    for (int i = 0; i < props.size(); i++) {
      Element p = (Element)props.get(i);
      Class type = propertyTypeClass(p);
      // A derivation tag decides first; then a property-type that is not a GSAPropertyDescriptor
      // class makes a plugin property; everything else goes through defineProperty.
      if (!children(p, "derivation").isEmpty()) {
        d.addPropertyDescriptor(defineDerivedProperty(pRepository, d, p));
        continue;
      }
      if (type != null && !GSAPropertyDescriptor.class.isAssignableFrom(type)) {
        d.addPropertyDescriptor(definePluginProperty(d, p, type));
        continue;
      }
      GSAPropertyDescriptor pd = defineProperty(pRepository, d, null, p);
      d.addPropertyDescriptor(pd);
    }

    // descriptor level settings
    String display = attr(pElement, "display-property");
    if (display != null)
      d.setItemDisplayNameProperty(display);
    String cacheMode = attr(pElement, "cache-mode");
    if (cacheMode != null)
      d.setCacheMode(cacheMode);
    String itemCacheSize = attr(pElement, "item-cache-size");
    // A non-numeric size throws NumberFormatException, not RepositoryException, leaving the
    // descriptor half defined.
    if (itemCacheSize != null)
      d.setItemCacheSize(Integer.parseInt(itemCacheSize));
    // The plural id-space-names wins over id-space-name; the list is split on commas and
    // whitespace.
    String idSpaces = attr(pElement, "id-space-names");
    if (idSpaces == null)
      idSpaces = attr(pElement, "id-space-name");
    if (idSpaces != null)
      d.setIdSpaceNames(split(idSpaces));
    String subTypeProperty = attr(pElement, "sub-type-property");
    if (subTypeProperty != null) {
      // Looked up after all tables and transient properties are added, so the named property can
      // come from any of them or from what the descriptor already inherits.
      d.setSubTypeProperty((GSAPropertyDescriptor)d.getPropertyDescriptor(subTypeProperty));
      // the root's own sub-type value, which a new item of the root type carries
      if (superType == null && subTypeValue != null) {
        d.setSubTypeValueString(subTypeValue);
        d.getSubTypeProperty().setDefaultValue(d.getSubTypeValue());
      }
    }
    String versionProperty = attr(pElement, "version-property");
    if (versionProperty != null)
      d.setVersionProperty((RepositoryPropertyDescriptor)d.getPropertyDescriptor(versionProperty));
    // a content or folder item type (atg.repository.content) and the properties that play its parts
    if (bool(pElement, "content", false)) {
      // A content type is flagged on the descriptor and also registered with the repository; a
      // folder tag replaces any folder descriptor set before.
      d.setContent(true);
      pRepository.addContentItemDescriptor(d);
    }
    if (bool(pElement, "folder", false))
      pRepository.setFolderItemDescriptor(d);
    // Absent attributes keep the descriptor's current setting, so a type without them keeps the
    // roles it already reports.
    d.setUseIdForPath(bool(pElement, "use-id-for-path", d.getUseIdForPath()));
    d.setContentProperty(role(d, pElement, "content-property", d.getContentProperty()));
    d.setFolderIdProperty(role(d, pElement, "folder-id-property", d.getFolderIdProperty()));
    d.setContentNameProperty(role(d, pElement, "content-name-property", d.getContentNameProperty()));
    d.setContentPathProperty(role(d, pElement, "content-path-property", d.getContentPathProperty()));
    d.setLastModifiedProperty(role(d, pElement, "last-modified-property", d.getLastModifiedProperty()));
    d.setContentLengthProperty(role(d, pElement, "content-length-property", d.getContentLengthProperty()));
    d.setContentChecksumProperty(role(d, pElement, "content-checksum-property", d.getContentChecksumProperty()));

    // The descriptor is updated only after all properties, tables and roles are in place; the
    // query cache size and the named queries below are applied afterwards to its view.
    d.updateItemDescriptor();
    String queryCacheSize = attr(pElement, "query-cache-size");
    if (queryCacheSize != null)
      d.getGSARepositoryView().setQueryCacheSize(Integer.parseInt(queryCacheSize));
    // named queries of the view: RQL whose ?0, ?1... are parameters given when the query is run
    GSAView view = d.getGSARepositoryView();
    List namedQueries = children(pElement, "named-query");
    for (int i = 0; i < namedQueries.size(); i++) {
      List rqlQueries = children((Element)namedQueries.get(i), "rql-query");
      for (int j = 0; j < rqlQueries.size(); j++) {
        Element q = (Element)rqlQueries.get(j);
        // getElementsByTagName searches all descendants, and only the first rql and query-name
        // element of each rql-query is read; the query name is trimmed, the RQL text is not.
        String rql = q.getElementsByTagName("rql").item(0).getTextContent();
        // The parameter count is the number of question marks anywhere in the RQL: "name = ?0 AND
        // age > ?1" gives 2; a question mark inside a string literal counts too.
        Object[] parameters = new Object[rql.length() - rql.replace("?", "").length()];
        // Every slot holds the same parameter expression object, made once by the view's builder.
        java.util.Arrays.fill(parameters, ((Builder)view.getQueryBuilder()).createParameterQueryExpression());
        view.createNamedQuery(q.getElementsByTagName("query-name").item(0).getTextContent().trim(),
          RqlStatement.parseRqlStatement(rql).getQuery().createQuery(view.getQueryBuilder(), view, parameters));
      }
    }
    // After the asset type, its version type in the wrapped repository is defined from the copy
    // with version columns; the recursive call creates that type there if pass 1 has not.
    if (d instanceof VersionItemDescriptor) {
      VersionRepository versions = (VersionRepository)pRepository;
      defineItemDescriptor(versions.getWrappedRepository(), versionDefinition(versions, pElement));
    }
  }

  /** the property an attribute of pElement names, or pDefault (say, the super-type's) without the attribute */
  static RepositoryPropertyDescriptor role(GSAItemDescriptor pDescriptor, Element pElement, String pAttribute,
                                           RepositoryPropertyDescriptor pDefault) {
    // An attribute naming a property this descriptor does not have yields null, replacing the
    // default.
    String name = attr(pElement, pAttribute);
    return (name == null) ? pDefault : (RepositoryPropertyDescriptor)pDescriptor.getPropertyDescriptor(name);
  }

  static Element findDescriptorElement(Element pSibling, String pName) {
    // Searches only sibling item-descriptor tags of the same parent; the first whose name matches
    // wins.
    Node root = pSibling.getParentNode();
    if (!(root instanceof Element))
      return null;
    List all = children((Element)root, "item-descriptor");
    for (int i = 0; i < all.size(); i++) {
      if (pName.equals(attr((Element)all.get(i), "name")))
        return (Element)all.get(i);
    }
    return null;
  }

  /** a table tag: the table and its properties */
  static void defineTable(GSARepository pRepository, GSAItemDescriptor pDescriptor, Element pElement)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    String type = attr(pElement, "type");
    // id-column-names wins over id-column-name; with neither, the id is one column named id.
    String ids = attr(pElement, "id-column-names");
    if (ids == null)
      ids = attr(pElement, "id-column-name");
    String[] idCols = (ids == null) ? new String[] { "id" } : split(ids);
    String multiColumn = attr(pElement, "multi-column-name");
    boolean primary = "primary".equals(type);
    Table table;
    // A multi table's class follows the first data-type among its property tags: set, map, array,
    // else list; SetTable is the only one built without the multi column name.
    if ("multi".equals(type)) {
      String dataType = multiDataType(pElement);
      if ("set".equals(dataType))
        table = new SetTable(name, idCols);
      else if ("map".equals(dataType))
        table = new MapTable(name, idCols, multiColumn);
      else if ("array".equals(dataType))
        table = new ArrayTable(name, idCols, multiColumn);
      else
        table = new ListTable(name, idCols, multiColumn);
    }
    else {
      // Any other type, including none, is a plain table; it is primary only when type is exactly
      // primary.
      table = new Table(name, idCols, primary);
    }
    table.setItemDescriptor(pDescriptor);
    table.setReadOnly(bool(pElement, "read-only", false));

    List props = children(pElement, "property");
    // Each property joins both the table and the descriptor; defineProperty gives table properties
    // their columns.
    for (int i = 0; i < props.size(); i++) {
      GSAPropertyDescriptor pd = defineProperty(pRepository, pDescriptor, table, (Element)props.get(i));
      table.addPropertyDescriptor(pd);
      pDescriptor.addPropertyDescriptor(pd);
    }
    if (primary) {
      // the id property: the one on the id columns, else an implicit "id"
      GSAPropertyDescriptor idProp = null;
      // Read before any implicit id is added, so pds holds only properties from the tags.
      GSAPropertyDescriptor[] pds = table.getPropertyDescriptors();
      for (int i = 0; i < pds.length; i++) {
        // A property is the id property when its column list equals the id columns exactly, in
        // order and case-sensitively; with several such properties the last wins.
        if (java.util.Arrays.equals(pds[i].getColumnNames(), idCols))
          idProp = pds[i];
      }
      // An implicit id property is built only when no tag property maps the id columns and the
      // descriptor has no property named id yet.
      if (idProp == null && pDescriptor.getPropertyDescriptor("id") == null) {
        idProp = new GSAPropertyDescriptor("id");
        idProp.setColumnNames(idCols);
        int[] dts = new int[idCols.length];
        java.util.Arrays.fill(dts, GSAPropertyDescriptor.STRING);
        // an id column with a property of its own has that property's type
        for (int i = 0; i < pds.length; i++) {
          // Each id column defaults to string; a tag property mapping exactly one column, an id
          // column, lends its first data type. Example: id columns [order_id, line] and an int
          // property on [line] give types [STRING, INT].
          int[] parts = idParts(pds[i].getColumnNames(), idCols);
          if (parts != null && parts.length == 1 && parts[0] >= 0 && pds[i].getDataTypes() != null)
            dts[parts[0]] = pds[i].getDataTypes()[0];
        }
        idProp.setDataTypes(dts);
        // One id column gives a String id, several give an Object[] of parts.
        idProp.setPropertyType(idCols.length == 1 ? String.class : Object[].class);
        idProp.setItemDescriptor(pDescriptor);
        idProp.setQueryable(true);
        idProp.setReadable(true);
        idProp.setWritable(false);
        idProp.setCacheable(true);
        table.addPropertyDescriptor(idProp);
        pDescriptor.addPropertyDescriptor(idProp);
      }
      if (idProp != null)
        idProp.setIdProperty(true);
      // a property on some of the id columns reads its value from those parts of the id
      for (int i = 0; i < pds.length; i++) {
        // Every other property records, per column, its position in the id, or null when none of
        // its columns is an id column: with id columns [a, b], a property on [b] gets [1].
        if (pds[i] != idProp)
          pds[i].setIdPartIndices(idParts(pds[i].getColumnNames(), idCols));
      }
      // Each primary table tag becomes the primary table in turn, so with two the last one wins.
      pDescriptor.addTable(table);
      pDescriptor.setPrimaryTable(table);
    }
    else {
      pDescriptor.addTable(table);
    }
  }

  /**
   * Returns the first data-type found among the table's property tags, or list when none has one.
   */
  static String multiDataType(Element pTable) {
    List props = children(pTable, "property");
    for (int i = 0; i < props.size(); i++) {
      String dt = attr((Element)props.get(i), "data-type");
      if (dt != null)
        return dt;
    }
    return "list";
  }

  /**
   * Matching ignores case; null and unknown names both give STRING, and any name starting with
   * enumerated, such as enumerated String, gives ENUMERATED.
   */
  static int dataTypeCode(String pType) {
    if (pType == null) return GSAPropertyDescriptor.STRING;
    String t = pType.toLowerCase();
    if (t.equals("big string")) return GSAPropertyDescriptor.BIG_STRING;
    if (t.equals("int") || t.equals("integer")) return GSAPropertyDescriptor.INT;
    if (t.equals("long")) return GSAPropertyDescriptor.LONG;
    if (t.equals("short")) return GSAPropertyDescriptor.SHORT;
    if (t.equals("byte")) return GSAPropertyDescriptor.BYTE;
    if (t.equals("float")) return GSAPropertyDescriptor.FLOAT;
    if (t.equals("double")) return GSAPropertyDescriptor.DOUBLE;
    if (t.equals("big decimal")) return GSAPropertyDescriptor.BIG_DECIMAL;
    if (t.equals("boolean")) return GSAPropertyDescriptor.BOOLEAN;
    if (t.equals("date")) return GSAPropertyDescriptor.DATE;
    if (t.equals("timestamp")) return GSAPropertyDescriptor.TIMESTAMP;
    if (t.equals("binary")) return GSAPropertyDescriptor.BINARY;
    if (t.equals("array")) return GSAPropertyDescriptor.ARRAY;
    if (t.equals("set")) return GSAPropertyDescriptor.SET;
    if (t.equals("list")) return GSAPropertyDescriptor.LIST;
    if (t.equals("map")) return GSAPropertyDescriptor.MAP;
    if (t.startsWith("enumerated")) return GSAPropertyDescriptor.ENUMERATED;
    return GSAPropertyDescriptor.STRING;
  }

  /** a property tag */
  static GSAPropertyDescriptor defineProperty(GSARepository pRepository, GSAItemDescriptor pDescriptor,
                                              Table pTable, Element pElement)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    // data-types is read when data-type is absent.
    String dataType = attr(pElement, "data-type");
    if (dataType == null)
      dataType = attr(pElement, "data-types");
    List options = children(pElement, "option");
    GSAPropertyDescriptor pd;
    // enumerated String keeps string codes, each defaulting to its option's value; a blank code
    // attribute also counts as absent.
    if (dataType != null && dataType.equalsIgnoreCase("enumerated String")) {
      StringEnumPropertyDescriptor spd = new StringEnumPropertyDescriptor();
      String[] values = new String[options.size()];
      String[] codes = new String[options.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = attr((Element)options.get(i), "value");
        codes[i] = attr((Element)options.get(i), "code");
        if (codes[i] == null) codes[i] = values[i];
      }
      spd.setStringEnumeration(values, codes);
      pd = spd;
    }
    else if (dataType != null && dataType.toLowerCase().startsWith("enumerated")) {
      // Integer codes default to the option's position: options a, b (code 7), c give codes 0, 7,
      // 2. A non-numeric code throws NumberFormatException.
      EnumPropertyDescriptor epd = new EnumPropertyDescriptor();
      String[] values = new String[options.size()];
      Integer[] codes = new Integer[options.size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = attr((Element)options.get(i), "value");
        String code = attr((Element)options.get(i), "code");
        codes[i] = Integer.valueOf(code == null ? i : Integer.parseInt(code));
      }
      epd.setEnumeration(values, codes);
      epd.setUseCodeForValue(bool(pElement, "use-code-for-value", false));
      pd = epd;
    }
    else {
      Class type = propertyTypeClass(pElement);
      // A property-type class is created through its no-argument constructor and cast to
      // GSAPropertyDescriptor.
      pd = (GSAPropertyDescriptor)((type == null) ? new GSAPropertyDescriptor() : newInstance(type, name));
    }
    pd.setName(name);
    pd.setItemDescriptor(pDescriptor);

    String cols = attr(pElement, "column-names");
    if (cols == null)
      cols = attr(pElement, "column-name");
    // Only table properties get columns; without column-names the column takes the property's
    // name, so property title maps to column title.
    if (pTable != null)
      pd.setColumnNames((cols == null) ? new String[] { name } : split(cols));

    int code = dataTypeCode(dataType);
    String itemType = attr(pElement, "item-type");
    String componentItemType = attr(pElement, "component-item-type");
    String componentDataType = attr(pElement, "component-data-type");

    // A reference property stores the referenced item's id, so its column type becomes STRING
    // whatever data-type says; refType may resolve to the asset type of a version repository.
    if (itemType != null) {
      RepositoryItemDescriptor ref = refType(pRepository, itemType);
      if (ref == null)
        throw new RepositoryException("property " + name + ": unknown item-type " + itemType);
      pd.setPropertyItemDescriptor(ref);
      pd.setPropertyType(RepositoryItem.class);
      code = GSAPropertyDescriptor.STRING;
    }
    else if (code == GSAPropertyDescriptor.SET || code == GSAPropertyDescriptor.LIST
             || code == GSAPropertyDescriptor.ARRAY || code == GSAPropertyDescriptor.MAP) {
      // Array becomes Object[]. Elements are items of component-item-type if given, otherwise
      // values of component-data-type, read as string when that is absent.
      pd.setPropertyType(code == GSAPropertyDescriptor.SET ? Set.class : code == GSAPropertyDescriptor.LIST
                         ? List.class : code == GSAPropertyDescriptor.MAP ? Map.class : Object[].class);
      if (componentItemType != null) {
        RepositoryItemDescriptor ref = refType(pRepository, componentItemType);
        if (ref == null)
          throw new RepositoryException("property " + name + ": unknown component-item-type " + componentItemType);
        pd.setComponentItemDescriptor(ref);
        pd.setComponentPropertyType(RepositoryItem.class);
      }
      else {
        pd.setComponentPropertyType(GSAPropertyDescriptor.getDataTypeClass(dataTypeCode(componentDataType)));
      }
    }
    else {
      // An enumerated property exposes Integer when use-code-for-value is set and String
      // otherwise; any other type takes the class of its data type code.
      pd.setPropertyType(code == GSAPropertyDescriptor.ENUMERATED
                         ? (((EnumPropertyDescriptor)pd).getUseCodeForValue() ? Integer.class : String.class)
                         : GSAPropertyDescriptor.getDataTypeClass(code));
    }
    // One data type per column; a collection property puts its own kind in slot 0 and the element
    // type in the others. Example: a map on columns [key, value] with component-data-type int
    // gives [MAP, INT]; a property without columns gets one entry.
    int columns = (pd.getColumnNames() == null) ? 1 : pd.getColumnNames().length;
    int[] dts = new int[columns];
    java.util.Arrays.fill(dts, (code == GSAPropertyDescriptor.SET || code == GSAPropertyDescriptor.LIST
                                || code == GSAPropertyDescriptor.ARRAY || code == GSAPropertyDescriptor.MAP)
                          ? dataTypeCode(componentDataType) : code);
    if (code == GSAPropertyDescriptor.SET || code == GSAPropertyDescriptor.LIST || code == GSAPropertyDescriptor.MAP
        || code == GSAPropertyDescriptor.ARRAY)
      dts[0] = code;
    pd.setDataTypes(dts);

    pd.setRequired(bool(pElement, "required", false));
    pd.setQueryable(bool(pElement, "queryable", true));
    pd.setReadable(bool(pElement, "readable", true));
    pd.setWritable(bool(pElement, "writable", true));
    // Caching is off only for cache-mode exactly disabled.
    pd.setCacheable(!"disabled".equals(attr(pElement, "cache-mode")));
    // Only table properties are persistent, and only those of the primary table are default
    // properties.
    pd.setPersistent(pTable != null);
    pd.setDefaultProperty(pTable != null && pTable.isPrimaryTable());
    String displayName = attr(pElement, "display-name");
    if (displayName != null)
      pd.setDisplayName(displayName);
    // Properties of one group load together: by default a single-valued table column loads with
    // the other columns of its table, and a multi-valued property loads on its own.
    String group = attr(pElement, "group");
    // Example: a column property of table user joins group user, while a property emails of multi
    // table user_email joins group user_email.emails; a transient property gets no group unless
    // the tag names one.
    if (group == null && pTable != null)
      group = pTable.isMultiTable() ? pTable.getName() + "." + pd.getName() : pTable.getName();
    if (group != null)
      pd.setGroup(group);
    String loading = attr(pElement, "loading-strategy");
    if (loading != null)
      pd.setLoadingStrategy(loading);
    String cascade = attr(pElement, "cascade");
    // cascade is matched by substring, so cascade="insert,delete" turns on insert and delete but
    // not update.
    if (cascade != null) {
      pd.setCascadeInsert(cascade.indexOf("insert") >= 0);
      pd.setCascadeUpdate(cascade.indexOf("update") >= 0);
      pd.setCascadeDelete(cascade.indexOf("delete") >= 0);
    }
    List attributeTags = children(pElement, "attribute");
    for (int i = 0; i < attributeTags.size(); i++) {
      Element a = (Element)attributeTags.get(i);
      pd.setValue(attr(a, "name"), attr(a, "value"));
    }
    // The default is parsed last, once type and referenced descriptor are known; a default naming
    // an item fetches it now, and a missing item fails the definition.
    String def = attr(pElement, "default");
    if (def != null)
      pd.setDefaultValue(parseValue(pRepository, pd, def));
    return pd;
  }

  /**
   * The class a property tag's property-type names: a type name registered with
   * RepositoryPropertyDescriptor, else a class name; null without the attribute.
   */
  static Class propertyTypeClass(Element pElement) throws RepositoryException {
    // Registered type names are tried before class names, so a registered name hides a class of
    // the same name; an unknown name throws rather than returning null.
    String type = attr(pElement, "property-type");
    if (type == null)
      return null;
    Class c = RepositoryPropertyDescriptor.getPropertyDescriptorClass(type);
    if (c != null)
      return c;
    try {
      return Class.forName(type);
    }
    catch (ClassNotFoundException exc) {
      throw new RepositoryException("property " + attr(pElement, "name") + ": unknown property-type " + type, exc);
    }
  }

  static Object newInstance(Class pClass, String pName) throws RepositoryException {
    try {
      // Any failure, such as no accessible no-argument constructor, is wrapped with the property's
      // name.
      return pClass.getDeclaredConstructor().newInstance();
    }
    catch (Exception exc) {
      throw new RepositoryException("property " + pName + ": cannot create " + pClass.getName(), exc);
    }
  }

  /**
   * A derived property: its value comes from the expressions of its derivation tag (other
   * properties of the item) through the derivation method, after the override property if set.
   */
  static RepositoryPropertyDescriptor defineDerivedProperty(GSARepository pRepository, GSAItemDescriptor pDescriptor,
                                                            Element pElement)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    DerivedPropertyDescriptor pd = new DerivedPropertyDescriptor(name);
    pd.setItemDescriptor(pDescriptor);
    String itemType = attr(pElement, "item-type");
    if (itemType != null) {
      RepositoryItemDescriptor ref = refType(pRepository, itemType);
      if (ref == null)
        throw new RepositoryException("property " + name + ": unknown item-type " + itemType);
      pd.setPropertyItemDescriptor(ref);
      pd.setPropertyType(RepositoryItem.class);
    }
    else {
      // Without data-type the property takes the class of STRING.
      pd.setPropertyType(GSAPropertyDescriptor.getDataTypeClass(dataTypeCode(attr(pElement, "data-type"))));
    }
    pd.setQueryable(bool(pElement, "queryable", true));
    pd.setWritable(bool(pElement, "writable", true));
    String displayName = attr(pElement, "display-name");
    if (displayName != null)
      pd.setDisplayName(displayName);
    // Only the first derivation tag is read; defineItemDescriptor calls this only when one exists.
    Element tag = (Element)children(pElement, "derivation").get(0);
    Derivation derivation = new Derivation();
    pd.setDerivation(derivation);
    String method = attr(tag, "method");
    if (method != null)
      derivation.setDerivationMethodName(method);
    String userMethod = attr(tag, "user-method");
    if (userMethod != null)
      derivation.setDerivationMethodClassName(userMethod);
    String override = attr(tag, "override-property");
    if (override != null)
      derivation.setOverridePropertyName(override);
    // Expressions are added in tag order with their text untrimmed.
    List expressions = children(tag, "expression");
    for (int i = 0; i < expressions.size(); i++)
      derivation.addExpression(((Element)expressions.get(i)).getTextContent());
    List attributeTags = children(pElement, "attribute");
    for (int i = 0; i < attributeTags.size(); i++) {
      Element a = (Element)attributeTags.get(i);
      pd.setValue(attr(a, "name"), attr(a, "value"));
    }
    return pd;
  }

  /** a transient property of a property-type that is not a GSA property descriptor */
  static RepositoryPropertyDescriptor definePluginProperty(GSAItemDescriptor pDescriptor, Element pElement,
                                                           Class pClass)
    throws RepositoryException
  {
    String name = attr(pElement, "name");
    // The class is checked before it is created, so a wrong property-type fails without running
    // its constructor.
    if (!RepositoryPropertyDescriptor.class.isAssignableFrom(pClass))
      throw new RepositoryException("property " + name + ": " + pClass.getName()
                                    + " is not a RepositoryPropertyDescriptor");
    RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor)newInstance(pClass, name);
    pd.setName(name);
    pd.setItemDescriptor(pDescriptor);
    String dataType = attr(pElement, "data-type");
    if (dataType != null)
      pd.setPropertyType(GSAPropertyDescriptor.getDataTypeClass(dataTypeCode(dataType)));
    // Absent attributes keep the values the new instance already reports.
    pd.setQueryable(bool(pElement, "queryable", pd.isQueryable()));
    pd.setWritable(bool(pElement, "writable", pd.isWritable()));
    String displayName = attr(pElement, "display-name");
    if (displayName != null)
      pd.setDisplayName(displayName);
    List attributeTags = children(pElement, "attribute");
    for (int i = 0; i < attributeTags.size(); i++) {
      Element a = (Element)attributeTags.get(i);
      pd.setValue(attr(a, "name"), attr(a, "value"));
    }
    return pd;
  }

  //-------------------------------------
  // Values
  //-------------------------------------

  /** the value of a property given as text */
  static Object parseValue(GSARepository pRepository, RepositoryPropertyDescriptor pDesc, String pText)
    throws RepositoryException
  {
    if (pText == null)
      return null;
    // A reference is a single item id, trimmed and fetched at once; getItem throws when no such
    // item exists.
    if (pDesc.getPropertyItemDescriptor() != null)
      return getItem(pDesc.getPropertyItemDescriptor(), pText.trim());
    if (pDesc.isMultiValued()) {
      Collection c;
      Class t = pDesc.getPropertyType();
      // Map text is comma-separated key=value pairs split at the first '=': "a=1, b=2" gives keys
      // a and b with values converted to the element type; an entry with no '=' or one starting
      // with '=' is dropped.
      if (Map.class.isAssignableFrom(t)) {
        Map m = new HashMap();
        String[] entries = splitList(pText);
        for (int i = 0; i < entries.length; i++) {
          int eq = entries[i].indexOf('=');
          if (eq > 0)
            m.put(entries[i].substring(0, eq).trim(), element(pDesc, entries[i].substring(eq + 1).trim()));
        }
        return m;
      }
      // A set keeps first-seen order and drops duplicates; list and array keep every element in
      // order.
      c = Set.class.isAssignableFrom(t) ? (Collection)new LinkedHashSet() : new ArrayList();
      String[] elements = splitList(pText);
      for (int i = 0; i < elements.length; i++)
        c.add(element(pDesc, elements[i].trim()));
      // An array property gets a plain Object[] whatever its element type.
      if (t.isArray())
        return c.toArray();
      return c;
    }
    return convert(pDesc.getPropertyType(), pText);
  }

  static String[] splitList(String pText) {
    List l = new ArrayList();
    // Splits on commas only, trims, and drops empty pieces: " a, ,b" gives [a, b]; a value that
    // itself contains a comma cannot be written.
    StringTokenizer st = new StringTokenizer(pText, ",");
    while (st.hasMoreTokens()) {
      String s = st.nextToken().trim();
      if (s.length() > 0)
        l.add(s);
    }
    return (String[])l.toArray(new String[l.size()]);
  }

  static Object element(RepositoryPropertyDescriptor pDesc, String pText) throws RepositoryException {
    if (pDesc.getComponentItemDescriptor() != null)
      return getItem(pDesc.getComponentItemDescriptor(), pText);
    return convert(pDesc.getComponentPropertyType(), pText);
  }

  static RepositoryItem getItem(RepositoryItemDescriptor pDesc, String pId) throws RepositoryException {
    RepositoryItem item = pDesc.getRepository().getItem(pId, pDesc.getItemDescriptorName());
    if (item == null)
      throw new RepositoryException("no " + pDesc.getItemDescriptorName() + " item with id " + pId);
    return item;
  }

  /** text to a value of a type */
  static Object convert(Class pType, String pText) throws RepositoryException {
    // String, Object and a null type return the text unchanged and untrimmed; the other types
    // below trim it first.
    if (pType == null || pType == String.class || pType == Object.class)
      return pText;
    try {
      if (pType == Integer.class) return Integer.valueOf(pText.trim());
      if (pType == Long.class) return Long.valueOf(pText.trim());
      if (pType == Short.class) return Short.valueOf(pText.trim());
      if (pType == Byte.class) return Byte.valueOf(pText.trim());
      if (pType == Float.class) return Float.valueOf(pText.trim());
      if (pType == Double.class) return Double.valueOf(pText.trim());
      if (pType == BigDecimal.class) return new BigDecimal(pText.trim());
      // Boolean.valueOf gives false for any text but true, in any case.
      if (pType == Boolean.class) return Boolean.valueOf(pText.trim());
      // Date text is tried with time, then as date only, which gives midnight in the default time
      // zone; the exact sql subtype asked for is returned, other Date types get java.util.Date.
      if (java.util.Date.class.isAssignableFrom(pType)) {
        long t;
        try {
          t = new SimpleDateFormat(DATE_FORMAT).parse(pText.trim()).getTime();
        }
        catch (java.text.ParseException e) {
          t = new SimpleDateFormat("yyyy-MM-dd").parse(pText.trim()).getTime();
        }
        if (pType == Timestamp.class) return new Timestamp(t);
        if (pType == java.sql.Date.class) return new java.sql.Date(t);
        return new java.util.Date(t);
      }
    }
    catch (Exception e) {
      // Any failure, including NumberFormatException and a failed second date pattern, becomes a
      // RepositoryException naming the text and type; the cause is carried only in the message.
      throw new RepositoryException("cannot convert \"" + pText + "\" to " + pType.getName() + ": " + e);
    }
    // Other types go through a registered java.beans PropertyEditor; when none is found the text
    // itself is returned.
    PropertyEditor pe = PropertyEditorManager.findEditor(pType);
    if (pe != null) {
      pe.setAsText(pText);
      return pe.getValue();
    }
    return pText;
  }

  /** a value as template text */
  static String format(Object pValue) {
    // Reverses parseValue: null gives empty text, an item its id, a date the DATE_FORMAT text, a
    // map its key=value pairs and arrays or collections a comma list, each element formatted in
    // turn.
    if (pValue == null)
      return "";
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem)pValue).getRepositoryId();
    if (pValue instanceof java.util.Date)
      return new SimpleDateFormat(DATE_FORMAT).format((java.util.Date)pValue);
    if (pValue instanceof Map) {
      StringBuffer sb = new StringBuffer();
      for (Iterator i = ((Map)pValue).entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry)i.next();
        sb.append(sb.length() > 0 ? "," : "").append(e.getKey()).append('=').append(format(e.getValue()));
      }
      return sb.toString();
    }
    if (pValue instanceof Object[])
      pValue = java.util.Arrays.asList((Object[])pValue);
    if (pValue instanceof Collection) {
      // A comma is added only once the buffer holds text, so leading elements that format as empty
      // leave no trace: [null, a] gives "a".
      StringBuffer sb = new StringBuffer();
      for (Iterator i = ((Collection)pValue).iterator(); i.hasNext();)
        sb.append(sb.length() > 0 ? "," : "").append(format(i.next()));
      return sb.toString();
    }
    return pValue.toString();
  }

  //-------------------------------------
  // Operations
  //-------------------------------------

  static void runOperations(GSARepository pRepository, Element pRoot, PrintWriter pOut) throws RepositoryException {
    // Every child element is an operation, run in document order: item-descriptor and header tags
    // are skipped, transaction runs its children through this method, and any other unknown tag
    // throws, stopping the remaining operations.
    List ops = children(pRoot, null);
    for (int i = 0; i < ops.size(); i++) {
      Element op = (Element)ops.get(i);
      String tag = op.getTagName();
      if ("add-item".equals(tag)) addItem(pRepository, op, pOut);
      else if ("update-item".equals(tag)) updateItem(pRepository, op, pOut);
      else if ("remove-item".equals(tag)) removeItem(pRepository, op, pOut);
      else if ("print-item".equals(tag)) printItem(pRepository, op, pOut);
      else if ("query-items".equals(tag)) queryItems(pRepository, op, pOut);
      else if ("print-ddl".equals(tag)) pOut.print(pRepository.generateSQL());
      else if ("load-items".equals(tag)) loadItems(pRepository, op);
      else if ("remove-all-items".equals(tag)) removeAllItems(pRepository, op, pOut);
      else if ("transaction".equals(tag)) runOperations(pRepository, op, pOut);
      else if (!"item-descriptor".equals(tag) && !"header".equals(tag))
        throw new RepositoryException("unknown operation <" + tag + ">");
    }
  }

  static String descriptorName(Element pOp) throws RepositoryException {
    String d = attr(pOp, "item-descriptor");
    if (d == null)
      throw new RepositoryException("<" + pOp.getTagName() + "> without item-descriptor");
    return d;
  }

  static void setProperties(GSARepository pRepository, MutableRepositoryItem pItem, Element pOp)
    throws RepositoryException
  {
    List sets = children(pOp, "set-property");
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    for (int i = 0; i < sets.size(); i++) {
      Element s = (Element)sets.get(i);
      String name = attr(s, "name");
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor)((GSAItemDescriptor)desc).getPropertyDescriptor(name);
      if (pd == null)
        throw new RepositoryException("no property " + name + " in " + desc.getItemDescriptorName());
      // The value attribute wins over the tag's body text.
      String text = attr(s, "value");
      if (text == null)
        text = s.getTextContent();
      // Empty text gives null, except for a String property, which gets the empty string; a body
      // of only whitespace is not empty and is parsed.
      Object value = (text == null || text.length() == 0) && !String.class.equals(pd.getPropertyType())
        ? null : parseValue(pRepository, pd, text);
      // With add set, parsed elements join the current collection in place; with remove set they
      // are taken out; if both are set only add runs. A null current value, or a map or array, is
      // simply replaced.
      if (bool(s, "add", false) && pd.isMultiValued() && value instanceof Collection) {
        Object current = pItem.getPropertyValue(name);
        if (current instanceof Collection) {
          ((Collection)current).addAll((Collection)value);
          continue;
        }
      }
      if (bool(s, "remove", false) && pd.isMultiValued() && value instanceof Collection) {
        Object current = pItem.getPropertyValue(name);
        if (current instanceof Collection) {
          ((Collection)current).removeAll((Collection)value);
          continue;
        }
      }
      // Each set-property is applied as it is read, so a later tag for the same property
      // overwrites an earlier one.
      pItem.setPropertyValue(name, value);
    }
  }

  static void addItem(GSARepository pRepository, Element pOp, PrintWriter pOut) throws RepositoryException {
    String descName = descriptorName(pOp);
    String id = attr(pOp, "id");
    // Without an id the repository picks one; the printed id is taken from the item addItem
    // returns.
    MutableRepositoryItem item = (id == null) ? pRepository.createItem(descName) : pRepository.createItem(id, descName);
    setProperties(pRepository, item, pOp);
    RepositoryItem added = pRepository.addItem(item);
    pOut.println("<add-item item-descriptor=\"" + descName + "\" id=\"" + added.getRepositoryId() + "\"/>");
  }

  static void updateItem(GSARepository pRepository, Element pOp, PrintWriter pOut) throws RepositoryException {
    String descName = descriptorName(pOp);
    String id = attr(pOp, "id");
    MutableRepositoryItem item = pRepository.getItemForUpdate(id, descName);
    // An update of a missing item throws rather than creating one.
    if (item == null)
      throw new RepositoryException("no " + descName + " item with id " + id);
    setProperties(pRepository, item, pOp);
    pRepository.updateItem(item);
    pOut.println("<update-item item-descriptor=\"" + descName + "\" id=\"" + id + "\"/>");
  }

  static void removeItem(GSARepository pRepository, Element pOp, PrintWriter pOut) throws RepositoryException {
    String descName = descriptorName(pOp);
    String id = attr(pOp, "id");
    // The tag is written after removeItem returns, so it only appears when removal raised no
    // exception.
    pRepository.removeItem(id, descName);
    pOut.println("<remove-item item-descriptor=\"" + descName + "\" id=\"" + id + "\"/>");
  }

  static void printItem(GSARepository pRepository, Element pOp, PrintWriter pOut) throws RepositoryException {
    String descName = descriptorName(pOp);
    String id = attr(pOp, "id");
    RepositoryItem item = pRepository.getItem(id, descName);
    // A missing item is reported as an XML comment rather than an error, and later operations
    // still run.
    if (item == null)
      pOut.println("<!-- no " + descName + " item with id " + id + " -->");
    else
      print(item, pOut);
  }

  /** writes an item as an add-item tag */
  public static void print(RepositoryItem pItem, PrintWriter pOut) throws RepositoryException {
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    // The output is an add-item tag that addItem can read back.
    pOut.println("<add-item item-descriptor=\"" + desc.getItemDescriptorName() + "\" id=\"" + pItem.getRepositoryId() + "\">");
    DynamicPropertyDescriptor[] pds = ((GSAItemDescriptor)desc).getPropertyDescriptors();
    for (int i = 0; i < pds.length; i++) {
      // Id properties, unreadable properties and descriptors that are not repository property
      // descriptors are skipped, as are null values below.
      if (!(pds[i] instanceof RepositoryPropertyDescriptor) || ((RepositoryPropertyDescriptor)pds[i]).isIdProperty()
          || !pds[i].isReadable())
        continue;
      Object v = pItem.getPropertyValue(pds[i].getName());
      if (v == null)
        continue;
      // Values are written inside CDATA in format's text, which parseValue reads back.
      pOut.println("  <set-property name=\"" + pds[i].getName() + "\"><![CDATA[" + format(v) + "]]></set-property>");
    }
    pOut.println("</add-item>");
  }

  /** the view of an item descriptor; an unknown name is an error of the operation */
  static RepositoryView view(GSARepository pRepository, String pDescName) throws RepositoryException {
    RepositoryView view = pRepository.getView(pDescName);
    if (view == null)
      throw new RepositoryException("no item descriptor " + pDescName);
    return view;
  }

  static void queryItems(GSARepository pRepository, Element pOp, PrintWriter pOut) throws RepositoryException {
    String descName = descriptorName(pOp);
    String rql = pOp.getTextContent();
    RepositoryView view = view(pRepository, descName);
    // An empty body runs ALL, matching every item; the query is executed with no parameters.
    RepositoryItem[] items = RqlStatement.parseRqlStatement((rql == null || rql.trim().length() == 0) ? "ALL" : rql.trim())
      .executeQuery(view, null);
    int n = (items == null) ? 0 : items.length;
    // With id-only, each item is written as a print-item tag instead of its full add-item form.
    boolean idOnly = bool(pOp, "id-only", false);
    for (int i = 0; i < n; i++) {
      if (idOnly)
        pOut.println("<print-item item-descriptor=\"" + descName + "\" id=\"" + items[i].getRepositoryId() + "\"/>");
      else
        print(items[i], pOut);
    }
    pOut.println("<!-- " + descName + " items returned: " + n + " -->");
  }

  static void loadItems(GSARepository pRepository, Element pOp) throws RepositoryException {
    String descName = descriptorName(pOp);
    // The ids are comma-separated body text; with none, no call is made, and the items getItems
    // returns are not used.
    String[] ids = splitList(pOp.getTextContent() == null ? "" : pOp.getTextContent());
    if (ids.length > 0)
      pRepository.getItems(ids, descName);
  }

  static void removeAllItems(GSARepository pRepository, Element pOp, PrintWriter pOut) throws RepositoryException {
    String descName = descriptorName(pOp);
    RepositoryView view = view(pRepository, descName);
    // Every item is fetched first with an unconstrained query, then removed one at a time by id;
    // the count written is the number fetched.
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    int n = (items == null) ? 0 : items.length;
    for (int i = 0; i < n; i++)
      pRepository.removeItem(items[i].getRepositoryId(), descName);
    pOut.println("<!-- " + descName + " items removed: " + n + " -->");
  }

  //-------------------------------------
  // Export order
  //-------------------------------------

  /**
   * Orders item descriptors so that each comes after the ones its required references point
   * to (the order their items can be added, and their tables created, in).
   * @param pTopDown true to put the referenced types first
   */
  public static ArrayList sortExportList(GSARepository pRepository, ArrayList pList, boolean pTopDown) {
    // Depth-first: before a descriptor is added, every listed descriptor it references through an
    // item-valued property is added, so referenced types come first. Example: order refers to
    // user, giving [user, order]; pTopDown false reverses it to [order, user].
    ArrayList result = new ArrayList();
    Set done = new HashSet();
    for (int i = 0; i < pList.size(); i++)
      visit((GSAExportDescriptor)pList.get(i), pList, done, result);
    // Reversing after the walk puts referencing types before the types they refer to.
    if (!pTopDown)
      java.util.Collections.reverse(result);
    return result;
  }

  static void visit(GSAExportDescriptor pDesc, List pAll, Set pDone, List pResult) {
    // The name is marked before its references are followed, so cycles end and duplicates appear
    // once: with a and b referring to each other and a first, the result is [b, a].
    if (!pDone.add(pDesc.getItemDescriptorName()))
      return;
    // An unknown descriptor name still goes into the result, with no ordering drawn from it.
    GSAItemDescriptor d = pDesc.getItemDescriptor();
    if (d != null) {
      DynamicPropertyDescriptor[] pds = d.getPropertyDescriptors();
      for (int i = 0; pds != null && i < pds.length; i++) {
        if (!(pds[i] instanceof RepositoryPropertyDescriptor))
          continue;
        RepositoryItemDescriptor ref = ((RepositoryPropertyDescriptor)pds[i]).getPropertyItemDescriptor();
        if (ref == null)
          continue;
        // Only references to descriptors in pAll are followed, matched by name; other referenced
        // types are neither added nor walked.
        for (int j = 0; j < pAll.size(); j++) {
          GSAExportDescriptor other = (GSAExportDescriptor)pAll.get(j);
          if (other.getItemDescriptorName().equals(ref.getItemDescriptorName()))
            visit(other, pAll, pDone, pResult);
        }
      }
    }
    // Added after all its references, which gives the referenced-first order.
    pResult.add(pDesc);
  }
}
