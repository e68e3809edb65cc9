/*
 * Keeps each item as one .xml file whose root element's child elements carry the item's
 * properties. Reading parses the file and copies each child element whose name matches a property
 * descriptor into the item, converting its text to the property's type. Adding and updating both
 * go through write, which rewrites the whole file from the item's writable, non-null properties.
 * Removal deletes the file and drops the id from the repository's content index when there is one.
 */
package atg.adapter.xml;

import atg.adapter.html.IndexedContent;
import atg.adapter.html.MutableMetaDataStore;
import atg.adapter.html.SimpleRepositoryItem;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The data store of an XML repository: each .xml file is an item; the
 * child elements of its root element are its properties
 * (<code>&lt;item&gt;&lt;title&gt;...&lt;/title&gt;...&lt;/item&gt;</code>).
 */
public class XMLDataStore extends IndexedContent implements MutableMetaDataStore
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/xml/XMLDataStore.java#2 $$Change: 651448 $";

  /**
   * Used only when writing; loadMetaData ignores the root's name, so files with any root element
   * are read the same way.
   */
  String mRootElementName = "item";

  public XMLDataStore() {
    // Limits the inherited store to files ending in .xml.
    setFileExtensions(new String[] {".xml"});
  }

  /** the name of the root element of written files */
  public String getRootElementName() { return mRootElementName; }
  public void setRootElementName(String pName) { mRootElementName = pName; }

  //-------------------------------------
  /** Gives the new item the default values of its properties. */
  public void populateDefaultProperties(MutableRepositoryItem pItem) throws RepositoryException {
    DynamicPropertyDescriptor[] pds = pItem.getItemDescriptor().getPropertyDescriptors();
    // Only writable repository property descriptors with a non-null default are set, so other
    // properties keep whatever value the new item already has.
    for (int i = 0; pds != null && i < pds.length; i++)
      if (pds[i] instanceof atg.repository.RepositoryPropertyDescriptor && pds[i].isWritable()) {
        Object d = ((atg.repository.RepositoryPropertyDescriptor) pds[i]).getDefaultValue();
        if (d != null)
          pItem.setPropertyValue(pds[i].getName(), d);
      }
  }

  //-------------------------------------
  protected void loadMetaData(File pFile, SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException
  {
    Element root;
    try {
      // Any parse or configuration failure, for example a malformed file, is wrapped into a
      // RepositoryException with the file named.
      root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(pFile).getDocumentElement();
    }
    catch (Exception e) {
      throw new RepositoryException("cannot read " + pFile + ": " + e, e);
    }
    NodeList children = root.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      // Whitespace text, comments and other non-element children of the root are skipped.
      if (!(n instanceof Element))
        continue;
      DynamicPropertyDescriptor pd = pDescriptor.getPropertyDescriptor(n.getNodeName());
      // Elements with no matching property are ignored; if an element name repeats, the later
      // element's value overwrites the earlier one.
      if (pd == null)
        continue;
      String text = n.getTextContent();
      Class type = pd.getPropertyType();
      // String or untyped properties keep the text untrimmed; other types get the trimmed text
      // converted, so the text " 42 " reaches the converter as "42".
      pItem.setPropertyValue(pd.getName(), type == null || type == String.class ? text :
                             DynamicPropertyConverterImpl.CONVERTER.convertValue(type, text.trim()));
    }
  }

  void write(SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor) throws RepositoryException {
    File file = fileForId(pItem.getRepositoryId());
    // Creates any missing parent directories so the FileOutputStream can open the file.
    if (file.getParentFile() != null)
      file.getParentFile().mkdirs();
    // FileOutputStream replaces any existing file, and try-with-resources closes the writer even
    // if a write fails.
    try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<" + mRootElementName + ">\n");
      DynamicPropertyDescriptor[] pds = pDescriptor.getPropertyDescriptors();
      for (int i = 0; pds != null && i < pds.length; i++) {
        if (!pds[i].isWritable())
          continue;
        Object v = pItem.getPropertyValue(pds[i].getName());
        // Null values produce no element, so reading the file back leaves those properties unset.
        if (v == null)
          continue;
        w.write("  <" + pds[i].getName() + ">" + escape(v.toString()) + "</" + pds[i].getName() + ">\n");
      }
      w.write("</" + mRootElementName + ">\n");
    }
    catch (java.io.IOException e) {
      throw new RepositoryException("cannot write " + file + ": " + e, e);
    }
  }

  static String escape(String pText) {
    // The ampersand is replaced first; otherwise the ampersands of the entities just added would
    // be escaped again, turning "<" into "&amp;lt;". For example, "a<b & c" becomes "a&lt;b &amp;
    // c".
    return pText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  //-------------------------------------
  // MutableMetaDataStore
  //-------------------------------------

  public SimpleRepositoryItem createItemForStore(String pId) {
    return new SimpleRepositoryItem(pId, fileForId(pId));
  }

  public SimpleRepositoryItem addItemToStore(SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException
  {
    write(pItem, pDescriptor);
    return pItem;
  }

  public void updateMetaData(SimpleRepositoryItem pItem, RepositoryItemDescriptor pDescriptor)
    throws RepositoryException
  {
    write(pItem, pDescriptor);
  }

  public void removeItemFromStore(String pId) throws RepositoryException {
    File file = fileForId(pId);
    // A file that is already missing is not an error; only a failed delete of an existing file
    // throws.
    if (file.exists() && !file.delete())
      throw new RepositoryException("cannot delete " + file);
    // The index is updated only when the store has a repository and that repository has a content
    // index.
    if (getRepository() != null && getRepository().getContentIndex() != null)
      getRepository().getContentIndex().removeItem(pId);
  }
}
