package atg.xml.tools.marshal;

import atg.beans.DynamicBeanInfo;
import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.eai.framework.EAIException;
import atg.eai.framework.EAIMap;
import atg.eai.framework.EAIParameter;
import atg.eai.framework.EAIParameters;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;
import atg.service.dynamo.LangLicense;

import java.beans.IntrospectionException;
import java.lang.reflect.Array;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * Walks an object graph by bean introspection and turns it into a stream of BeanHandler events;
 * the handler builds the output. Null values, atomic values, beans and multi-value objects
 * (collections, maps, arrays) each take their own path.
 */
public class BeanParser extends GenericService implements MarshallerProcessor,
    EAIMap, EAIParameters {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/BeanParser.java#2 $$Change: 651448 $";

  /** Constant identifying input types supported by this map. */
  public static final Class[] INPUT_TYPES = { Object.class };

  /** Needed for localized messages. */
  static final String RESOURCE_NAME = "atg.xml.tools.marshal.MarshalResources";

  /** Access to localized resources. */
  protected static ResourceBundle sDefaultResources = ResourceBundle.getBundle(
      RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * atg.xml.tools.marshal.BeanHandler to be used
   */
  BeanHandler mBeanHandler;

  /**
   * Returns the atg.xml.tools.marshal.BeanHandler used by this service.
   * 
   * @return The atg.xml.tools.marshal.BeanHandler used by this service.
   */
  public BeanHandler getBeanHandler() {
    return this.mBeanHandler;
  }

  /**
   * Sets the atg.xml.tools.marshal.BeanHandler used by this service.
   * 
   * @param pBeanHandler
   *          The atg.xml.tools.marshal.BeanHandler used by this service.
   */
  public void setBeanHandler(BeanHandler pBeanHandler) {
    this.mBeanHandler = pBeanHandler;
  }

  /**
   * The name to use for the element for an array element.
   */
  String mArrayElementName = "arrayElement";

  /**
   * Returns the name to use for the element for an array element.
   * 
   * @return The name to use for the element for an array element.
   */
  public String getArrayElementName() {
    return this.mArrayElementName;
  }

  /**
   * Sets the name to use for the element for an array element.
   * 
   * @param pArrayElementName
   *          The name to use for the element for an array element.
   */
  public void setArrayElementName(String pArrayElementName) {
    this.mArrayElementName = pArrayElementName;
  }

  /**
   * The name to use for the element for an map element.
   */
  String mMapElementName = "mapElement";

  /**
   * Returns the name to use for the element for an map element.
   * 
   * @return The name to use for the element for an map element.
   */
  public String getMapElementName() {
    return this.mMapElementName;
  }

  /**
   * Sets the name to use for the element for an map element.
   * 
   * @param pMapElementName
   *          The name to use for the element for an map element.
   */
  public void setMapElementName(String pMapElementName) {
    this.mMapElementName = pMapElementName;
  }

  /**
   * The name to use for the element for key entries in a map.
   */
  String mKeyEntryName = "keyEntry";

  /**
   * Returns the name to use for the element for key entries in a map.
   * 
   * @return The name to use for the element for key entries in a map.
   */
  public String getKeyEntryName() {
    return this.mKeyEntryName;
  }

  /**
   * Sets the name to use for the element for key entries in a map.
   * 
   * @param pKeyEntryName
   *          The name to use for the element for key entries in a map.
   */
  public void setKeyEntryName(String pKeyEntryName) {
    this.mKeyEntryName = pKeyEntryName;
  }

  /**
   * The name to use for the element for value entries in a map.
   */
  String mValueEntryName = "valueEntry";

  /**
   * Returns the name to use for the element for value entries in a map.
   * 
   * @return The name to use for the element for value entries in a map.
   */
  public String getValueEntryName() {
    return this.mValueEntryName;
  }

  /**
   * Sets the name to use for the element for value entries in a map.
   * 
   * @param pValueEntryName
   *          The name to use for the element for value entries in a map.
   */
  public void setValueEntryName(String pValueEntryName) {
    this.mValueEntryName = pValueEntryName;
  }

  /**
   * The name to use for the element for collection entries.
   */
  String mCollectionEntryName = "collectionEntry";

  /**
   * Returns The name to use for the element for collection entries.
   * 
   * @return The name to use for the element for collection entries.
   */
  public String getCollectionEntryName() {
    return this.mCollectionEntryName;
  }

  /**
   * Sets The name to use for the element for collection entries.
   * 
   * @param pCollectionEntryName
   *          The name to use for the element for collection entries.
   */
  public void setCollectionEntryName(String pCollectionEntryName) {
    this.mCollectionEntryName = pCollectionEntryName;
  }

  /**
   * The array properties that should be ignored by the XML marshaller
   */
  String[] mIgnorableProperties = new String[0];

  /**
   * Returns the properties that should be ignored by the XML marshaller
   * 
   * @return The array of properties that should be ignored by the XML marshaller
   */
  public String[] getIgnorableProperties() {
    return this.mIgnorableProperties;
  }

  /**
   * Sets the array properties that should be ignored by the marshaller
   * 
   * @param pIgnorableProperties
   *          The array of properties that should be ignored by the XML
   *          marshaller.
   */
  public void setIgnorableProperties(String[] pIgnorableProperties) {
    // Entries match either a bare property name such as "items" or a full dotted path such as
    // "Order.items".
    this.mIgnorableProperties = pIgnorableProperties;
  }

  /**
   * The name of the atrribute used to refer to a circular reference in the XML.
   */
  String mReferenceAttributeName = "references";

  /**
   * Get the name of the atrribute used to refer to a circular reference in the
   * XML.
   */
  public String getReferenceAttributeName() {
    return this.mReferenceAttributeName;
  }

  /**
   * Sets the name of the atrribute used to refer to a circular reference in the
   * XML.
   */
  public void setReferenceAttributeName(String pReferenceAttributeName) {
    this.mReferenceAttributeName = pReferenceAttributeName;
  }

  /**
   * The name of the atrribute used to hold an objectid in the XML.
   */
  String mObjectIdAttributeName = "objectId";

  /**
   * Get the name of the atrribute used to hold an objectid in the XML.
   */
  public String getObjectIdAttributeName() {
    return this.mObjectIdAttributeName;
  }

  /**
   * Sets the name of the atrribute used to hold an objectid in the XML.
   */
  public void setObjectIdAttributeName(String pObjectIdAttributeName) {
    this.mObjectIdAttributeName = pObjectIdAttributeName;
  }

  /**
   * The name of attribute used to hold the class name of bean encoded in the
   * generated XML
   */
  String mClassAttributeName = "class";

  /**
   * Returns the name of attribute used to hold the class name of bean encoded
   * in the generated XML
   */
  public String getClassAttributeName() {
    return this.mClassAttributeName;
  }

  /**
   * Sets the name of attribute used to hold the class name of bean encoded in
   * the generated XML
   */
  public void setClassAttributeName(String pClassAttributeName) {
    this.mClassAttributeName = pClassAttributeName;
  }

  /**
   * The class types that should be ignored by the XML marshaller
   */
  String[] mIgnorableClassTypes = { Class.class.getName() };

  /**
   * Returns the class types that should be ignored by the XML marshaller
   * 
   * @return The array of class types that should be ignored by the XML
   *         marshaller
   */
  public String[] getIgnorableClassTypes() {
    return this.mIgnorableClassTypes;
  }

  /**
   * Sets the array of class types that should be ignored by the marshaller
   * 
   * @param pIgnorableClassTypes
   *          The array of class types that should be ignored by the XML
   *          marshaller.
   */
  public void setIgnorableClassTypes(String[] pIgnorableClassTypes) {
    // Entries are fully qualified class names, compared with a property's declared type, not with
    // the runtime class of its value.
    this.mIgnorableClassTypes = pIgnorableClassTypes;
  }

  /**
   * The Simple types considered as Atomic
   */
  Class[] mAtomicClassTypes = { String.class, Integer.class, Long.class,
      Short.class, Boolean.class, Byte.class, Character.class, Double.class,
      Float.class, StringBuffer.class, Date.class, java.sql.Date.class,
      Time.class, Timestamp.class };

  /**
   * flag to indicate whether to generate the class attribute or not
   */
  boolean mGenerateClassAttribute;

  /**
   * flag to indicate whether to generate the object id attribute or not
   */
  boolean mGenerateObjectIdAttribute;

  /**
   * Returns the simple class types that should be considered atomic.
   * 
   * @return The array of class types that should be considered atomic
   */
  public Class[] getAtomicClassTypes() {
    return this.mAtomicClassTypes;
  }

  /**
   * Sets the array of simple class types that should be considered atomic.
   * 
   * @param pAtomicClassTypes
   *          The array of simple class types that should be considered Atomic
   */
  public void setAtomicClassTypes(Class[] pAtomicClassTypes) {
    // Matching is by exact class equality, so a subclass of a listed type is not atomic and is
    // introspected as a bean instead. That is why java.sql.Date, Time and Timestamp are listed
    // besides java.util.Date.
    this.mAtomicClassTypes = pAtomicClassTypes;
  }

  /**
   * Returns whether the class attribute will be generated by the marshaller
   * when encoding the bean into XML
   */
  public boolean isGenerateClassAttribute() {
    return this.mGenerateClassAttribute;
  }

  /**
   * Sets whether the class attribute will be generated by the marshaller when
   * encoding the bean into XML
   */
  public void setGenerateClassAttribute(boolean pGenerateClassAttribute) {
    this.mGenerateClassAttribute = pGenerateClassAttribute;
  }

  /**
   * Returns whether the object id attribute will be generated by the marshaller
   * when encoding the bean into XML
   */
  public boolean isGenerateObjectIdAttribute() {
    return this.mGenerateObjectIdAttribute;
  }

  /**
   * Sets whether the object id attribute will be generated by the marshaller
   * when encoding the bean into XML
   */
  public void setGenerateObjectIdAttribute(boolean pGenerateObjectIdAttribute) {
    this.mGenerateObjectIdAttribute = pGenerateObjectIdAttribute;
  }

  /**
   * Without a rootElement argument the fully qualified class name of pObject is used, so pObject
   * must then be non-null.
   */
  protected String getRootElementName(BeanToXMLArgs pArgs, Object pObject) {
    // step 1: check if pArg contains the root element name
    if ((pArgs != null) && (pArgs.getRootElementName() != null)) {
      return pArgs.getRootElementName();
    }
    else {
      return pObject.getClass().getName();
    }
  }

  /**
   * Returns object that results from transforming input object.
   * 
   * @param pObject
   *          - input data to be transformed.
   * @param pContext
   *          - contains the routing context.
   * @return object that results from transforming input object.
   */
  public Object map(Object pObject, EAIRoutingContext pContext)
      throws EAIException {
    Map params = pContext.getProcessParameters();
    BeanToXMLArgs args = new BeanToXMLArgs();
    args.setRootElementName("test");
    if (params != null && params.get("rootElement") != null)
      args.setRootElementName(params.get("rootElement").toString());

    try {
      // Errors collected in the result are reported to the routing context one by one, and the
      // document is still returned.
      MarshalResult result = marshal(pObject, args);
      Object[] errors = result.getErrors();
      if (errors != null) {
        for (int i = 0; i < errors.length; i++)
          pContext.reportError(errors[i], this);
      }

      return result.getDocumentResult();
    }
    catch (Exception e) {
      pContext.reportError(e, this);
    }

    return null;
  }

  public Class[] declareInputType() {
    return INPUT_TYPES;
  }

  public List declareParameters() {
    // This name matches the key under which BeanToXMLArgs stores the root element name.
    EAIParameter param = new EAIParameter("rootElement", String.class, false,
        "The root element name the generated XML document.");
    List list = new Vector();
    list.add(param);
    return list;
  }

  /**
   * pParams must be a BeanToXMLArgs or null; with null, the root element is named after the source
   * object's class. Introspection failures are logged and return null, while an argument of the
   * wrong type is logged and rethrown.
   */
  public MarshalResult marshal(Object pSourceObject, Object pParams)
      throws Exception {

    // create an instance of the marshalResult object
    MarshalResult result = getBeanHandler().getMarshalResultObject();

    // create an instance of the BaseHandlerContext object
    BaseHandlerContext context = getBeanHandler().getBeanHandlerContext();

    // reset the visited object map
    Map visitedObjectMap = new IdentityHashMap(131);

    // The visited map is fresh for each call, so references never point to objects from an earlier
    // marshal.
    try {
      BeanToXMLArgs args = (BeanToXMLArgs) pParams;
      // The root name also seeds the property path, e.g. "Order", to which nested properties
      // append ".items" and so on.
      String rootElementName = getRootElementName(args, pSourceObject);

      // fire the start bean parsing method
      getBeanHandler().startBeanParsing(pParams, result, context);

      // call the method to recursively generate xml for the source object
      generateXMLForObject(pParams, result, context, pSourceObject,
          visitedObjectMap, new StringBuffer(rootElementName),
          rootElementName);

      // fire the end bean parsing
      getBeanHandler().endBeanParsing(pParams, result, context);

      return result;
    }
    catch (IntrospectionException ie) {
      if (isLoggingError()) {
        logError(ie);
      }
      return null;
    }
    catch (PropertyNotFoundException pnfe) {
      if (isLoggingError()) {
        logError(pnfe);
      }
      return null;
    }
    catch (ClassCastException cce) {
      if (isLoggingError()) {
        String className = pParams.getClass().getName();
        Object[] args = {"atg.xml.tools.marshal.BeanToXMLArgs", className};
        String msg = ResourceUtils.getMsgResource("illegalClass", RESOURCE_NAME,
            sDefaultResources, args);
        logError(msg);
      }
      throw cce;
    }
  } // from marshal

  /**
   * Order matters. Null is tested before getClass is called. Atomic values are tested before the
   * bean path, so they are never marked visited and may repeat freely.
   */
  protected void generateXMLForObject(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName)
      throws PropertyNotFoundException, IntrospectionException {
    // if the object is null, emit an empty property
    if (pObject == null) {
      handleNullProperty(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
    }
    // make sure the object is atomic; if it is, no more cycles
    else if (isAtomicProperty(pObject.getClass())) {
      handleAtomicProperty(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
    }
    else // object is a bean or multi-value
    {
      handleObjectProperty(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
    }
  } // from generateXMLForObject

  /**
   * Emits an empty element with no attributes and a null class name.
   */
  public void handleNullProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName) {
    fireStartBeanProperty(pParams, pResult, pContext, pObject,
        pVisitedObjectMap, pPropertyPath, pPropertyName);

    fireEndBeanProperty(pParams, pResult, pContext, pObject, pVisitedObjectMap,
        pPropertyPath, pPropertyName);
  } // from handleNullProperty

  /**
   * The object is marked before its children are walked, so a cycle back to it ends in a reference
   * element. Marks are never removed, so an object reached again by a different path, not only
   * through a cycle, is also emitted as a reference.
   */
  public void handleObjectProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName)
      throws IntrospectionException, PropertyNotFoundException {
    // check if the object has been already visited or not
    // if already visited, then simply add a reference node and exit
    if (isCircularReference(pObject, pVisitedObjectMap)) {
      fireCircularReferenceElementEvent(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
      return;
    }

    // mark this object as visited
    markObjectVisited(pObject, pVisitedObjectMap);

    // fire the start bean property event
    fireStartBeanProperty(pParams, pResult, pContext, pObject,
        pVisitedObjectMap, pPropertyPath, pPropertyName);

    // check if the object is a multi-value property
    if (isMultiValueProperty(pObject.getClass())) {
      handleMultiValueProperty(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
    }
    else // object is a bean and we can now proceed with the introspection
    {
      handleContainerProperty(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
    }

    // fire the end bean property event
    fireEndBeanProperty(pParams, pResult, pContext, pObject, pVisitedObjectMap,
        pPropertyPath, pPropertyName);

  } // from handleObjectProperty

  /**
   * A property is emitted only if it is readable, not ignored by type or name, and has a non-null
   * value. A null-valued property produces no element at all.
   */
  public void handleContainerProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName)
      throws IntrospectionException, PropertyNotFoundException {
    // get the bean info
    DynamicBeanInfo beanInfo = DynamicBeans.getBeanInfo(pObject);

    // get property descriptors
    DynamicPropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();

    // for each property descriptor
    for (int i = 0; i < propertyDescriptors.length; i++) {
      DynamicPropertyDescriptor property = propertyDescriptors[i];

      // save the length of the propertyPath
      int oldLength = pPropertyPath.length();
      // The path is extended for the ignore check and the recursion, then cut back to oldLength so
      // the next sibling sees the parent path, e.g. "Order.items" back to "Order".
      pPropertyPath.append(".").append(property.getName());

      // get the value of the property; a missing property counts as null
      Object value = null;
      try {
        value = DynamicBeans.getPropertyValue(pObject, property.getName());
      }
      catch (PropertyNotFoundException pnfe) {
        // ignore this
      }

      // property descriptor can be "serialized"
      if ((isSerializeProperty(pObject, property, pPropertyPath))
          && (value != null)) {
        generateXMLForObject(pParams, pResult, pContext, value,
            pVisitedObjectMap, pPropertyPath, property.getName());
      }

      // restore original pPropertyPath
      pPropertyPath.delete(oldLength, pPropertyPath.length());
    }
  } // from handleContainerProperty

  /**
   * Determines whether the object is present in the array.
   */
  public boolean isObjectInArray(Object pObject, Object[] pArray) {
    // Compares with equals on each element, so elements of pArray must be non-null. A null array
    // matches nothing.
    if (isLoggingDebug())
      logDebug("Checking to see if: " + pObject + " is in array");
    // if the array is null, then return false
    if (pArray == null)
      return false;

    // iterate over the array to see if the object is present
    for (int i = 0; i < pArray.length; i++) {
      if (isLoggingDebug())
        logDebug("Checking value in array: " + pArray[i]);
      if (pArray[i].equals(pObject))
        return true;
    }

    // if we get this far, then the value is not present in the array
    return false;
  } // from isObjectInArray

  /**
   * Returns true if the object is a multi-value property (an array, collection,
   * or map).
   */
  public boolean isMultiValueProperty(Class pClass) {
    return ((Collection.class.isAssignableFrom(pClass))
        || (Map.class.isAssignableFrom(pClass)) || (pClass.isArray()));
  } // from isMultiValueProperty

  /**
   * returns true if the class is in the atomic class types
   */
  public boolean isClassInAtomicClassTypes(Class pClass) {
    return isObjectInArray(pClass, getAtomicClassTypes());
  }

  /**
   * returns true if the class is in the ignoreable class types list
   */
  public boolean isIgnorePropertyClass(Class pClass) {
    return isObjectInArray(pClass.getName(), getIgnorableClassTypes());
  }

  /**
   * Returns true if the object is an atomic property (e.g. a Java primitive, or
   * a string, or number, or character, etc.) An atomic property is one whose
   * value is converted to a string and emitted as character data.
   */
  public boolean isAtomicProperty(Class pClass) {
    // Within this class the argument is always a runtime object class, which is never primitive,
    // so boxed values depend on the wrapper types in the atomic list.
    if (pClass.isPrimitive() || isClassInAtomicClassTypes(pClass))
      return true;
    else
      return false;
  } // from isAtomicProperty

  protected boolean isSerializeProperty(Object pObject,
      DynamicPropertyDescriptor pPropertyDescriptor, StringBuffer pPropertyPath) {
    // Both the bare name and the full path are checked. "items" skips the property at any depth,
    // while "Order.items" skips it only under the root Order.
    return ((pPropertyDescriptor.isReadable())
        && (!isIgnorePropertyClass(pPropertyDescriptor.getPropertyType()))
        && (!isIgnorePropertyName(pPropertyDescriptor.getName())) && (!isIgnorePropertyName(pPropertyPath.toString())));
  } // from isSerializeProperty

  /**
   * returns true if property is in ignore property list
   */
  protected boolean isIgnorePropertyName(String pPropertyName) {
    return isObjectInArray(pPropertyName, getIgnorableProperties());
  }

  protected void markObjectVisited(Object pObjectId, Map pVisitedObjectMap) {
    // Only the key matters. The value stays null, which is why containsKey, not get, is used to
    // test it.
    pVisitedObjectMap.put(pObjectId, null);
  }

  protected Object getIdForObject(Object pObject) {
    // Based on identity rather than equals or hashCode, so two equal but distinct beans are
    // tracked separately. The same number appears in both the objectId and references attributes,
    // letting a reader pair them.
    return new Integer(System.identityHashCode(pObject));
  }

  /**
   * If an object has been processed already, a circular reference is generated
   */
  protected boolean isCircularReference(Object pObjectId, Map pVisitedObjectMap) {
    return pVisitedObjectMap.containsKey(pObjectId);
  }

  /**
   * Returns the string value of an atomic property.
   * 
   * @param pValue
   */
  public String getAtomicPropertyStringValue(Object pValue) {
    // The atomic path never passes null, since null values are handled before dispatch.
    if (pValue == null)
      return null;

    // get the string for the object
    String value = String.valueOf(pValue);

    // values containing markup characters are wrapped in a CDATA section

    if ((value.indexOf('<') == -1) && (value.indexOf('>') == -1) && (value.indexOf('&') == -1))
      return value;

    // For example "a<b" becomes "<![CDATA[a<b]]>", while "abc" is returned unchanged.
    return "<![CDATA[" + value.replace("]]>", "]]]]><![CDATA[>") + "]]>";
  }

  /**
   * The value is not marked visited, so a shared atomic value is written out in full each time it
   * appears.
   */
  public void handleAtomicProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pValue, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName) {
    // begin the property
    fireStartBeanProperty(pParams, pResult, pContext, pValue,
        pVisitedObjectMap, pPropertyPath, pPropertyName);

    // get the string value of the atomic property
    String characters = getAtomicPropertyStringValue(pValue);

    // call the handler's characters method to generate the characters
    getBeanHandler().characters(pParams, pResult, pContext, characters);

    // process end of element
    fireEndBeanProperty(pParams, pResult, pContext, pValue, pVisitedObjectMap,
        pPropertyPath, pPropertyName);
  } // from handleAtomicProperty

  /**
   * Entries take the collection entry name without extending the path. A bean inside "Order.items"
   * therefore has its properties checked as "Order.items.sku", not with an entry segment.
   */
  public void handleCollectionProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName)
      throws PropertyNotFoundException, IntrospectionException {
    // use an iterator to process each item in the collection
    Collection collection = (Collection) pObject;
    if (collection != null) {
      Iterator iterator = collection.iterator();
      while (iterator.hasNext()) {
        Object collectionValue = iterator.next();

        // generate the XML for the object
        generateXMLForObject(pParams, pResult, pContext, collectionValue,
            pVisitedObjectMap, pPropertyPath, getCollectionEntryName());
      }
    }
  } // from handleCollectionProperty

  /**
   * Each entry becomes a map element with no attributes and a null class name. It holds a key
   * entry and a value entry whose paths end, with the default names, in ".keyEntry" and
   * ".valueEntry".
   */
  public void handleMapProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName)
      throws PropertyNotFoundException, IntrospectionException {
    // process each item in the map (key-value pair)
    Map map = (Map) pObject;
    if (map != null) {
      Set entrySet = map.entrySet();
      Iterator iterator = entrySet.iterator();
      while (iterator.hasNext()) {
        // get the entry; this is a key-value pair
        Map.Entry mapEntry = (Map.Entry) iterator.next();

        // begin map element
        // property value is null
        fireStartBeanProperty(pParams, pResult, pContext, null,
            pVisitedObjectMap, pPropertyPath, getMapElementName());

        // now populate all the entries
        if (mapEntry != null) {
          // Keys and values go through the full dispatch, so a bean key that was already visited
          // becomes a reference element.
          Object mapEntryKey = mapEntry.getKey();
          Object mapEntryValue = mapEntry.getValue();

          // handle the key entry
          int oldLength = pPropertyPath.length();
          pPropertyPath.append(".").append(getKeyEntryName());
          generateXMLForObject(pParams, pResult, pContext, mapEntryKey,
              pVisitedObjectMap, pPropertyPath, getKeyEntryName());
          pPropertyPath.delete(oldLength, pPropertyPath.length());

          // handle the value entry
          oldLength = pPropertyPath.length();
          pPropertyPath.append(".").append(getValueEntryName());
          generateXMLForObject(pParams, pResult, pContext, mapEntryValue,
              pVisitedObjectMap, pPropertyPath, getValueEntryName());
          pPropertyPath.delete(oldLength, pPropertyPath.length());
        }

        // end map element
        // property value is null
        fireEndBeanProperty(pParams, pResult, pContext, null, pVisitedObjectMap,
            pPropertyPath, getMapElementName());
      }
    }
  } // from handleMapProperty

  /**
   * Array.get boxes primitive elements, so an int[] yields Integer values that take the atomic
   * path.
   */
  public void handleArrayProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName)
      throws PropertyNotFoundException, IntrospectionException {
    if (pObject != null) {
      for (int i = 0; i < Array.getLength(pObject); i++) {
        Object value = Array.get(pObject, i);
        generateXMLForObject(pParams, pResult, pContext, value,
            pVisitedObjectMap, pPropertyPath, getArrayElementName());
      } // for
    } // if
  } // handleArrayProperty

  public void handleMultiValueProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName)
      throws PropertyNotFoundException, IntrospectionException {
    // check if the object is a collection or not
    if (Collection.class.isAssignableFrom(pObject.getClass())) {
      handleCollectionProperty(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
    }
    else if (Map.class.isAssignableFrom(pObject.getClass())) {
      handleMapProperty(pParams, pResult, pContext, pObject, pVisitedObjectMap,
          pPropertyPath, pPropertyName);
    }
    else if (pObject.getClass().isArray()) {
      handleArrayProperty(pParams, pResult, pContext, pObject,
          pVisitedObjectMap, pPropertyPath, pPropertyName);
    }
  } // from handleMultiValueProperty

  /**
   * The context's attribute map is cleared and refilled for every element, so a handler that keeps
   * it across calls sees later contents. Class and objectId attributes are added only for non-null
   * objects, and only when their flags are set.
   */
  public void fireStartBeanProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName) {

    // get the attributes map object
    HashMap attributes = pContext.getHashMap();
    attributes.clear();

    if (pObject != null) {
      // check if the xml should have the class informetion or not
      if (isGenerateClassAttribute()) {
        attributes.put(getClassAttributeName(), pObject.getClass().getName());
      }

      // check if we have to generate the object id
      if (isGenerateObjectIdAttribute()) {
        attributes.put(getObjectIdAttributeName(), getIdForObject(pObject).toString());
      }
    }

    // call the handler's startElement method
    String className = (pObject == null) ? null : pObject.getClass().getName();
    getBeanHandler().startBeanProperty(pParams, pResult, pContext, className,
        pPropertyName, attributes);

  } // from fireStartBeanProperty

  public void fireEndBeanProperty(Object pParams, MarshalResult pResult,
      BaseHandlerContext pContext, Object pObject, Map pVisitedObjectMap,
      StringBuffer pPropertyPath, String pPropertyName) {
    // process end of element
    String className = (pObject == null) ? null : pObject.getClass().getName();
    getBeanHandler().endBeanProperty(pParams, pResult, pContext, className,
        pPropertyName);
  } // from fireEndBeanProperty

  /**
   * Emitted in place of the object's content: an empty element whose references attribute carries
   * the id of the earlier occurrence. No class or objectId attribute is added here.
   */
  public void fireCircularReferenceElementEvent(Object pParams,
      MarshalResult pResult, BaseHandlerContext pContext, Object pObject,
      Map pVisitedObjectMap, StringBuffer pPropertyPath, String pPropertyName) {

    // get the attributes map object
    HashMap attributes = pContext.getHashMap();
    attributes.clear();

    // start processing by calling startElement
    String objectId = getIdForObject(pObject).toString();
    attributes.put(getReferenceAttributeName(), objectId);

    // call the handler's startElement method
    getBeanHandler().startBeanProperty(pParams, pResult, pContext,
        pObject.getClass().getName(), pPropertyName, attributes);

    // process end of element
    getBeanHandler().endBeanProperty(pParams, pResult, pContext,
        pObject.getClass().getName(), pPropertyName);

  } // from fireCircularReferenceElementEvent
}
