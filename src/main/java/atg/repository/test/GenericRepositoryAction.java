/*
 * Reads one item action from a test element and keeps, as strings, what it needs later: item
 * descriptor name, id, ACL text and property values in document order. setItemProperties turns
 * each string into a typed value through convert. convert checks the date and timestamp markers
 * first, then item references, then strings and dates, and finally the bean converter. setItemACL
 * applies the ACL only when the test's repository is a SecuredRepository. construct binds the Test
 * that supplies the repository, so it must run before the other methods.
 */
package atg.repository.test;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.SecuredRepository;
import atg.repository.SecuredRepositoryItem;
import atg.security.AccessControlList;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An action on one item: its item descriptor, id, property values
 * (&lt;property name="..." value="..."/&gt; children) and ACL (acl attribute).
 * Values "$date:...$" and "$time:...$" are dates and timestamps,
 * "__NULL__" is null; other values are converted to the property type.
 */
public class GenericRepositoryAction extends ActionImpl
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/GenericRepositoryAction.java#2 $$Change: 651448 $";

  Test mTest;
  String mItemDescriptorName;
  String mId;
  String mAcl;
  /**
   * Insertion order is kept, so properties are set on the item in the order of their elements; a
   * repeated name keeps its last value in its first position.
   */
  Map<String, String> mProperties = new LinkedHashMap<String, String>();

  //-------------------------------------
  public void construct(Node pNode, Test pTest) throws Exception {
    mTest = pTest;
    NamedNodeMap attrs = pNode.getAttributes();
    mItemDescriptorName = ValidatedTestParser.getAttribute(attrs, ITEM_DESCRIPTOR);
    mId = ValidatedTestParser.getAttribute(attrs, ID);
    mAcl = ValidatedTestParser.getAttribute(attrs, ACL);
    NodeList children = pNode.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node n = children.item(i);
      if (n instanceof Element && PROPERTY.equals(n.getNodeName())) {
        NamedNodeMap pa = n.getAttributes();
        // The value attribute wins. Without one, the element's text content is used, so <property
        // name="x">text</property> also works; the null marker in the attribute gives null.
        String value = ValidatedTestParser.getAttribute(pa, VALUE, n.getTextContent());
        mProperties.put(ValidatedTestParser.getAttribute(pa, NAME), value);
      }
    }
    super.construct(pNode, pTest);
  }

  //-------------------------------------
  public MutableRepository getRepository() { return mTest == null ? null : mTest.getRepository(); }
  public String getId() { return mId; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public Map<String, String> getProperties() { return mProperties; }

  //-------------------------------------
  /** Sets the properties on the item, converting each string value. */
  public void setItemProperties(MutableRepositoryItem pItem, Map<String, String> pProperties)
    throws RepositoryException
  {
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    for (Map.Entry<String, String> e : pProperties.entrySet()) {
      Object pd = desc.getPropertyDescriptor(e.getKey());
      // A property the descriptor does not describe as a RepositoryPropertyDescriptor is typed as
      // String, so its text is set unchanged.
      Class type = pd instanceof RepositoryPropertyDescriptor ?
        ((RepositoryPropertyDescriptor) pd).getPropertyType() : String.class;
      pItem.setPropertyValue(e.getKey(), convert(e.getValue(), type, (RepositoryPropertyDescriptor) pd));
    }
  }

  Object convert(String pValue, Class pType, RepositoryPropertyDescriptor pDesc) throws RepositoryException {
    if (pValue == null)
      return null;
    // The marker wins over the property type. The text between the markers goes to DateHelper: the
    // start delimiter is cut off the front and one character off the end.
    if (pValue.startsWith(DATE_START_DELIMITER) && pValue.endsWith(DATE_END_DELIMITER))
      return DateHelper.newDate(pValue.substring(DATE_START_DELIMITER.length(), pValue.length() - 1));
    if (pValue.startsWith(TIMESTAMP_START_DELIMITER) && pValue.endsWith(TIMESTAMP_END_DELIMITER))
      return DateHelper.newTimestamp(pValue.substring(TIMESTAMP_START_DELIMITER.length(), pValue.length() - 1));
    // For an item-valued property, the text is an id looked up in the repository of the referenced
    // item type.
    if (pDesc != null && pDesc.getPropertyItemDescriptor() != null) {
      RepositoryItemDescriptor t = pDesc.getPropertyItemDescriptor();
      return t.getRepository().getItem(pValue, t.getItemDescriptorName());
    }
    // String and Object properties, and properties with no known type, take the text as it is.
    if (pType == null || pType == String.class || pType == Object.class)
      return pValue;
    // Timestamp properties parse the text as a timestamp; any other Date type parses it as a date.
    if (Date.class.isAssignableFrom(pType))
      return pType == java.sql.Timestamp.class ? (Object) DateHelper.newTimestamp(pValue) :
        (Object) DateHelper.newDate(pValue);
    // All remaining types go through the shared bean converter.
    return atg.beans.DynamicPropertyConverterImpl.CONVERTER.convertValue(pType, pValue);
  }

  /** Gives the item the action's ACL, if it has one. */
  public void setItemACL(SecuredRepositoryItem pItem) throws RepositoryException {
    // Without an ACL, or when the repository is not a SecuredRepository, the item's access control
    // is left as it is.
    if (mAcl == null || !(getRepository() instanceof SecuredRepository))
      return;
    try {
      pItem.setAccessControlList(AccessControlList.parse(mAcl,
        ((SecuredRepository) getRepository()).getSecurityConfiguration()));
    }
    catch (Exception e) {
      // Any parse or set failure is wrapped, so callers handle only RepositoryException.
      throw new RepositoryException(e);
    }
  }

  public String toString() {
    // For example, this gives "user:u1 {login=bob} " followed by the superclass text.
    return mItemDescriptorName + ":" + mId + " " + mProperties + " " + super.toString();
  }
}
