/*
 * Applies a parsed item document to repository items by keeping a stack of frames, one per open
 * element. An element naming an item descriptor gets an ITEM frame, a child of an item gets a
 * PROPERTY frame, a child of a property gets a VALUE frame, and anything else, or a skipped item,
 * gets an IGNORE frame. Text is collected in property and value frames. When a value or nested
 * item ends, its result is appended to the parent's values and keys. When a property ends, the
 * collected data is converted and set on the enclosing item. When an item ends, missing properties
 * may be nulled and the item is stored; the root is stored through handleEndRootElement.
 */
package atg.repository.xml;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX handler that applies an item document (see XMLSchemaManager) to
 * repository items. Each item element goes to handleInlineElement, which
 * subclasses implement to find or create the item; its property elements
 * set the item's properties: text for simple values and ids of referenced
 * items, nested item elements for references, <code>&lt;element&gt;</code>
 * children for collections, <code>&lt;entry key="..."&gt;</code> children
 * for maps. An item is stored when its element ends.
 */
public abstract class ModifyHandler extends DefaultHandler implements XMLSchemaConstants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/ModifyHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Properties
  //-------------------------------------

  ModifyService mModifyService;
  public ModifyService getModifyService() { return mModifyService; }
  public void setModifyService(ModifyService pModifyService) { mModifyService = pModifyService; }

  /** the id the root item is created with, if set */
  protected String mTopLevelId;
  public void setTopLevelId(String pTopLevelId) { mTopLevelId = pTopLevelId; }
  public String getTopLevelId() { return mTopLevelId; }

  /**
   * When set, each property that has no element inside its item is set to null when the item ends
   * (see applyMissingTags).
   */
  boolean mMissingTagIsNull;
  public void setMissingTagIsNull(boolean p) { mMissingTagIsNull = p; }
  /**
   * On by default: a property element holding only whitespace sets the property to null. When this
   * is off and emptyTagIsEmptyString does not apply, the property is left unchanged.
   */
  boolean mEmptyTagIsNull = true;
  public void setEmptyTagIsNull(boolean p) { mEmptyTagIsNull = p; }
  /**
   * For String properties this takes precedence over emptyTagIsNull and sets them to "".
   */
  boolean mEmptyTagIsEmptyString;
  public void setEmptyTagIsEmptyString(boolean p) { mEmptyTagIsEmptyString = p; }
  /**
   * When off, processEndOfItem neither adds nor updates items and returns them unstored.
   */
  boolean mPersistItem = true;
  public void setPersistItem(boolean p) { mPersistItem = p; }

  //-------------------------------------
  // Parse state
  //-------------------------------------

  static final int ITEM = 0, PROPERTY = 1, VALUE = 2, IGNORE = 3;

  /**
   * One open element. It holds the item info for ITEM frames, the property for PROPERTY and VALUE
   * frames, the names of the property elements met inside an item (mSeen), the text, and parallel
   * lists of values and keys gathered from child elements. mItemValue is the last nested item that
   * ended inside it.
   */
  static class Frame {
    int mKind;
    RepositoryItemInfo mInfo;
    RepositoryPropertyDescriptor mProperty;
    Set<String> mSeen;
    StringBuilder mText = new StringBuilder();
    List<Object> mValues = new ArrayList<Object>();
    List<Object> mKeys = new ArrayList<Object>();
    Object mKey;
    Object mItemValue;
    Frame(int pKind) { mKind = pKind; }
  }

  /**
   * The innermost open element is last; the stack is cleared at the start of each document.
   */
  List<Frame> mStack = new ArrayList<Frame>();
  ArrayList mRepositoryItemInfos = new ArrayList();
  /**
   * Set when an item element ends, so handleEndRootElement and subclasses can see which item is
   * finishing.
   */
  RepositoryItemInfo mCurrentItemInfo;

  /** the item infos of the document so far, in the order met */
  public ArrayList getRepositoryItemInfos() { return mRepositoryItemInfos; }

  /** the info of the item element that is ending */
  public RepositoryItemInfo getCurrentItemInfo() { return mCurrentItemInfo; }

  /** Forgets the state of the last document. */
  public void clearContext() {
    mStack.clear();
    // A new list rather than clear(), so a list handed out earlier by getRepositoryItemInfos keeps
    // its contents.
    mRepositoryItemInfos = new ArrayList();
    mCurrentItemInfo = null;
  }

  //-------------------------------------
  // Subclass hooks
  //-------------------------------------

  /**
   * Finds or creates the item of an item element.
   * @return its info, or null to skip the element
   */
  public abstract RepositoryItemInfo handleInlineElement(String pNamespaceURI, String pLocalName,
                                                         Attributes pAttributes, String pIDValue)
    throws SAXException, RepositoryException;

  /** Called when the root item element ends; stores the root item. */
  public void handleEndRootElement(String pNamespaceURI, String pLocalName)
    throws SAXException, RepositoryException
  {
    processEndOfItem(getCurrentItemInfo());
  }

  //-------------------------------------
  // Helpers for subclasses
  //-------------------------------------

  /** True if the element is (or, while starting, is about to be) the root element. */
  public boolean isRootElement(String pNamespaceURI, String pLocalName, boolean pStarting) {
    // While starting, an empty stack means no element is open yet. While ending, the root's own
    // frame is still on the stack, so the size is 1.
    return pStarting ? mStack.isEmpty() : mStack.size() == 1;
  }

  /** The item descriptor the element names, or null. */
  public RepositoryItemDescriptor getItemDescriptor(String pNamespaceURI, String pLocalName)
    throws RepositoryException
  {
    // Without a service or schema manager no element names an item descriptor, so only the
    // document root becomes an item frame.
    XMLSchemaManager m = mModifyService == null ? null : mModifyService.getSchemaManager();
    return m == null ? null : m.getItemDescriptor(pNamespaceURI, pLocalName);
  }

  /** The name of the item descriptor of the current item, or null. */
  public String getItemDescriptorName() {
    // Uses the innermost open item, or the last item that ended when no item is open.
    RepositoryItemInfo info = currentItemFrameInfo();
    try {
      return info == null ? null : info.getItem().getItemDescriptor().getItemDescriptorName();
    }
    catch (RepositoryException e) {
      // A failed descriptor lookup reads as no name.
      return null;
    }
  }

  RepositoryItemInfo currentItemFrameInfo() {
    for (int i = mStack.size() - 1; i >= 0; i--)
      if (mStack.get(i).mKind == ITEM)
        return mStack.get(i).mInfo;
    return mCurrentItemInfo;
  }

  /** The XML tools of the service, or plain ones. */
  public RepositoryXMLTools getXMLTools() {
    RepositoryXMLTools t = mModifyService == null ? null : mModifyService.getRepositoryXMLTools();
    // When the service has no tools, a new object is made on each call and configured from the
    // service's schema manager and date format, if there is a service.
    if (t == null) {
      t = new RepositoryXMLTools();
      if (mModifyService != null) {
        t.setSchemaManager(mModifyService.getSchemaManager());
        t.setDateFormat(mModifyService.getDateFormat());
      }
    }
    return t;
  }

  /** The item itself if mutable, else a mutable copy from its repository. */
  public MutableRepositoryItem insureMutable(RepositoryItem pItem) throws RepositoryException {
    if (pItem instanceof MutableRepositoryItem)
      return (MutableRepositoryItem) pItem;
    // Items that are not mutable are fetched again for update by id and descriptor name, which
    // requires their repository to be a MutableRepository.
    return ((MutableRepository) pItem.getRepository()).getItemForUpdate(
      pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName());
  }

  public RepositoryItemInfo createRepositoryItemInfo(String pNamespaceURI, String pLocalName,
                                                     MutableRepositoryItem pItem, String pIdValue,
                                                     boolean pTransientRoot, boolean pReference) {
    return new RepositoryItemInfo(pNamespaceURI, pLocalName, pItem, pIdValue, pTransientRoot, pReference);
  }

  /**
   * Finishes an item: with missingTagIsNull, properties without an element
   * become null; then the item is added (new: transient or not yet in the
   * repository) or updated.
   * @return the stored item
   */
  public MutableRepositoryItem processEndOfItem(RepositoryItemInfo pInfo) throws RepositoryException {
    // A null info, from a skipped element, stores nothing.
    if (pInfo == null)
      return null;
    MutableRepositoryItem item = pInfo.getItem();
    // References, and all items when persistItem is off, are returned unstored.
    if (!mPersistItem || pInfo.isReference())
      return item;
    MutableRepository repository = (MutableRepository) item.getRepository();
    // An item counts as new when it is transient, or when its id is not found under its
    // descriptor; the lookup runs only for items that are not transient.
    if (item.isTransient() ||
        repository.getItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName()) == null) {
      RepositoryItem added = repository.addItem(item);
      // When addItem returns a mutable item, that item is returned, so callers see the stored
      // instance.
      return added instanceof MutableRepositoryItem ? (MutableRepositoryItem) added : item;
    }
    repository.updateItem(item);
    return item;
  }

  //-------------------------------------
  // Logging through the service
  //-------------------------------------

  public boolean isLoggingWarning() { return mModifyService != null && mModifyService.isLoggingWarning(); }
  public void logWarning(String pMessage) { if (mModifyService != null) mModifyService.logWarning(pMessage); }
  public boolean isLoggingDebug() { return mModifyService != null && mModifyService.isLoggingDebug(); }
  public void logDebug(String pMessage) { if (mModifyService != null) mModifyService.logDebug(pMessage); }

  //-------------------------------------
  // SAX
  //-------------------------------------

  public void startDocument() {
    mStack.clear();
    mCurrentItemInfo = null;
  }

  Frame top() { return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1); }

  public void startElement(String pNamespaceURI, String pLocalName, String pQName, Attributes pAttributes)
    throws SAXException
  {
    // Without namespace processing SAX may give an empty local name, so the qualified name is
    // used.
    String local = pLocalName == null || pLocalName.length() == 0 ? pQName : pLocalName;
    Frame top = top();
    try {
      // An element becomes an item when it is the root, or when it sits inside a property or value
      // element and names an item descriptor. For example, <user> inside <friends> under an item
      // becomes a nested user item, while a direct child of an item is always a property.
      if (top == null || ((top.mKind == PROPERTY || top.mKind == VALUE) &&
                          getItemDescriptor(pNamespaceURI, local) != null)) {
        String id = pAttributes == null ? null : pAttributes.getValue(REPOSITORY_ID);
        RepositoryItemInfo info = handleInlineElement(pNamespaceURI, local, pAttributes, id);
        // A null info from the subclass gives an IGNORE frame, so the element and everything
        // inside it are skipped.
        Frame f = new Frame(info == null ? IGNORE : ITEM);
        f.mInfo = info;
        f.mSeen = new HashSet<String>();
        // A nested item records the name of the property that contains it.
        if (info != null && top != null && top.mProperty != null)
          info.setParentProperty(top.mProperty.getName());
        mStack.add(f);
        return;
      }
    }
    catch (RepositoryException e) {
      throw new SAXException(e);
    }
    if (top.mKind == ITEM) {
      Frame f = new Frame(PROPERTY);
      RepositoryItemDescriptor desc;
      try {
        desc = top.mInfo.getItem().getItemDescriptor();
      }
      catch (RepositoryException e) {
        throw new SAXException(e);
      }
      // An unknown name still gets a PROPERTY frame, but without a property; its text and children
      // are collected, and nothing is set when it ends.
      Object pd = desc.getPropertyDescriptor(local);
      if (pd instanceof RepositoryPropertyDescriptor)
        f.mProperty = (RepositoryPropertyDescriptor) pd;
      else if (isLoggingWarning())
        logWarning("No property " + local + " in item descriptor " + desc.getItemDescriptorName());
      // The name is recorded even when unknown, which also marks the item as having property
      // elements for applyMissingTags.
      top.mSeen.add(local);
      mStack.add(f);
    }
    else if (top.mKind == PROPERTY) {
      Frame f = new Frame(VALUE);
      f.mProperty = top.mProperty;
      // This is the key attribute of a map entry; collection elements have none, so it stays null.
      if (pAttributes != null)
        f.mKey = pAttributes.getValue(RepositoryXMLTools.KEY_ATTRIBUTE);
      mStack.add(f);
    }
    else
      mStack.add(new Frame(IGNORE));
  }

  public void characters(char[] pCh, int pStart, int pLength) {
    Frame top = top();
    // Text inside item and ignored frames is dropped, and text of a value frame stays with that
    // value rather than its property.
    if (top != null && (top.mKind == PROPERTY || top.mKind == VALUE))
      top.mText.append(pCh, pStart, pLength);
  }

  public void endElement(String pNamespaceURI, String pLocalName, String pQName) throws SAXException {
    String local = pLocalName == null || pLocalName.length() == 0 ? pQName : pLocalName;
    Frame f = mStack.get(mStack.size() - 1);
    try {
      switch (f.mKind) {
        case ITEM: {
          // Missing properties are nulled before the item is stored, so the nulls are saved with
          // it.
          applyMissingTags(f);
          mCurrentItemInfo = f.mInfo;
          // The root is finished through the subclass hook, which by default calls
          // processEndOfItem. After the root's frame is popped there is no parent, so its item is
          // passed nowhere.
          boolean root = mStack.size() == 1;
          Object item;
          if (root) {
            handleEndRootElement(pNamespaceURI, local);
            item = f.mInfo.getItem();
          }
          else
            item = processEndOfItem(f.mInfo);
          // The frame is popped before the parent is looked up, so top() returns the enclosing
          // frame.
          mStack.remove(mStack.size() - 1);
          Frame parent = top();
          if (parent != null) {
            // Under a VALUE frame the item becomes that element's value. Under a PROPERTY frame it
            // also becomes the single reference, and it is added to the list with a null key for
            // collections of nested items.
            parent.mItemValue = item;
            if (parent.mKind == PROPERTY) {
              parent.mValues.add(item);
              parent.mKeys.add(null);
            }
          }
          return;
        }
        case VALUE: {
          mStack.remove(mStack.size() - 1);
          Frame parent = top();
          // A nested item takes precedence over the element's text.
          Object v = f.mItemValue != null ? f.mItemValue : elementValue(f);
          // VALUE frames are only pushed onto PROPERTY frames, so a parent always exists here.
          parent.mValues.add(v);
          parent.mKeys.add(f.mKey);
          return;
        }
        case PROPERTY: {
          mStack.remove(mStack.size() - 1);
          // Property frames are only pushed onto item frames, so top() is the owning item. A
          // property frame with no descriptor sets nothing.
          if (f.mProperty != null)
            setProperty(top().mInfo.getItem(), f);
          return;
        }
        default:
          // IGNORE frames have nothing to apply.
          mStack.remove(mStack.size() - 1);
      }
    }
    catch (RepositoryException e) {
      throw new SAXException(e);
    }
  }

  void applyMissingTags(Frame pItemFrame) throws RepositoryException {
    // Nothing is nulled when the flag is off or for skipped or reference items. A nested element
    // for an existing item that has no property children also leaves that item's properties as
    // they are; the root is always handled.
    if (!mMissingTagIsNull || pItemFrame.mInfo == null || pItemFrame.mInfo.isReference() ||
        (mStack.size() > 1 && pItemFrame.mSeen.isEmpty() && !pItemFrame.mInfo.getItem().isTransient()))
      return;
    MutableRepositoryItem item = pItemFrame.mInfo.getItem();
    Object[] pds = item.getItemDescriptor().getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (!(pds[i] instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) pds[i];
      // Only writable, non-derived, optional, non-id properties are cleared, so required values
      // and ids survive.
      if (pd.isWritable() && !pd.isDerived() && !pd.isRequired() && !pd.isIdProperty() &&
          !pItemFrame.mSeen.contains(pd.getName()))
        item.setPropertyValue(pd.getName(), null);
    }
  }

  /** the value of an element of a collection or map */
  Object elementValue(Frame pFrame) throws RepositoryException {
    RepositoryPropertyDescriptor pd = pFrame.mProperty;
    String text = pFrame.mText.toString();
    // For item collections the text is an id. Other element types are converted from trimmed text
    // to the component type, or kept as String when the property is unknown.
    if (pd != null && pd.getComponentItemDescriptor() != null)
      return referencedItem(pd.getComponentItemDescriptor(), text);
    return getXMLTools().convertValue(text.trim(), pd == null ? String.class : pd.getComponentPropertyType());
  }

  RepositoryItem referencedItem(RepositoryItemDescriptor pType, String pId) throws RepositoryException {
    // The text goes through the tools' identifier parsing; a null or empty result gives null
    // without a lookup.
    String id = getXMLTools().getRepositoryIdentifier(pId);
    if (id == null || id.length() == 0)
      return null;
    Repository r = pType.getRepository();
    return r.getItem(id, pType.getItemDescriptorName());
  }

  void setProperty(MutableRepositoryItem pItem, Frame pFrame) throws RepositoryException {
    RepositoryPropertyDescriptor pd = pFrame.mProperty;
    // Read-only or derived properties are skipped, with a warning only when the service asks for
    // one.
    if (!pd.isWritable() || pd.isDerived()) {
      if (mModifyService != null && mModifyService.isLogWarningOnReadOnly() && isLoggingWarning())
        logWarning("Property " + pd.getName() + " is not writable; its element is ignored");
      return;
    }
    Class type = pd.getPropertyType();
    Object value;
    // Maps pair key i with value i in element order: <entry key="a">1</entry><entry
    // key="b">2</entry> gives {a=1, b=2}. A repeated key keeps the later value.
    if (type != null && Map.class.isAssignableFrom(type)) {
      Map m = new LinkedHashMap();
      for (int i = 0; i < pFrame.mValues.size(); i++)
        m.put(pFrame.mKeys.get(i), pFrame.mValues.get(i));
      value = m;
    }
    else if (type != null && (type.isArray() || java.util.Collection.class.isAssignableFrom(type))) {
      if (type.isArray()) {
        // The array is created with the property's component type, so Array.set throws if a
        // collected value does not fit it.
        Object arr = java.lang.reflect.Array.newInstance(type.getComponentType(), pFrame.mValues.size());
        for (int i = 0; i < pFrame.mValues.size(); i++)
          java.lang.reflect.Array.set(arr, i, pFrame.mValues.get(i));
        value = arr;
      }
      else if (Set.class.isAssignableFrom(type))
        value = new LinkedHashSet(pFrame.mValues);
      else
        value = new ArrayList(pFrame.mValues);
    }
    else if (pFrame.mItemValue != null)
      value = pFrame.mItemValue;
    else {
      // String properties keep the text untrimmed, other types convert the trimmed text, and
      // single item references look up the text as an id.
      String text = pFrame.mText.toString();
      // Whitespace-only text gives "" for Strings when emptyTagIsEmptyString is set, otherwise
      // null when emptyTagIsNull is set, otherwise the property is not touched.
      if (text.trim().length() == 0) {
        if (mEmptyTagIsEmptyString && type == String.class)
          value = "";
        else if (mEmptyTagIsNull)
          value = null;
        else
          return;
      }
      else if (pd.getPropertyItemDescriptor() != null)
        value = referencedItem(pd.getPropertyItemDescriptor(), text);
      else
        value = getXMLTools().convertValue(type == String.class ? text : text.trim(), type);
    }
    if (isLoggingDebug())
      logDebug(MessageFormat.format("Setting {0}.{1}", pItem.getRepositoryId(), pd.getName()));
    // Null values are set as well, which clears the property.
    pItem.setPropertyValue(pd.getName(), value);
  }
}
