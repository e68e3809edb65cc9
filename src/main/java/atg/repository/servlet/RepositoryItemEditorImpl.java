package atg.repository.servlet;

import atg.beans.DynamicBeans;
import atg.beans.DynamicPropertyConverter;
import atg.beans.DynamicPropertyConverterImpl;
import atg.beans.DynamicPropertyDescriptor;
import atg.beans.PropertyNotFoundException;
import atg.core.util.StringUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *
 * This class packages up information required for RepositoryForm editing.
 */
public class RepositoryItemEditorImpl
  implements RepositoryFormConstants, RepositoryItemEditor
{

  //-------------------------------------
  // member variables
  //-------------------------------------


  /**
   * Class version string
   */

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryItemEditorImpl.java#2 $$Change: 651448 $";


  /**
   * This is the dynamic property converter shared by all instances of
   * this class
   */
  final static DynamicPropertyConverter CONVERTER =
    DynamicPropertyConverterImpl.CONVERTER;


  /**
   * The form data to which this instance is attached
   */
  private RepositoryFormData mRepositoryFormData;


  static {

    // Registered once at class load so that DynamicBeans lookups, such as the one in
    // getValueProperty, can resolve names inside a RepositoryFormHashtable.
    DynamicBeans.registerPropertyMapper
      (RepositoryFormHashtable.class,
       new RepositoryFormHashtablePropertyMapper());

  }


  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   *
   * Constructor.
   */
  public RepositoryItemEditorImpl (RepositoryFormData pRepositoryFormData) {

    mRepositoryFormData = pRepositoryFormData;

  }


  //-------------------------------------
  // Instance methods
  //-------------------------------------


  /**
   * This method returns the repository form data to which this instance
   * is associated
   */
  public RepositoryFormData getFormData () {

    return mRepositoryFormData;

  }


  /**
   *
   * Check to see if all required properties are present in the property
   * bag.  If not, report an error.
   */
  public void checkForRequiredProperties (RepositoryItem pItem)
    throws RepositoryException
  {

    // A required property counts as missing when it is null, the "null" marker, a blank string or
    // an empty array. A form value takes precedence over the item's stored value, and every
    // missing property is reported, not just the first.
    RepositoryItemDescriptor descriptor = getFormData().getItemDescriptor();
    DynamicPropertyDescriptor[] pdescs =
      descriptor.getPropertyDescriptors ();

    for (int i = 0; i < pdescs.length; i++) {

      if (pdescs[i].isRequired()) {

        String key = StringUtils.toUpperCase(pdescs[i].getName());
        Object value = getValueProperty(key);

        // For item-valued properties the form holds a nested hashtable, and only its REPOSITORYID
        // entry decides presence.
        if ((value != null) && (value instanceof RepositoryFormHashtable))
          value = ((RepositoryFormHashtable)value).get("REPOSITORYID");

        // The stored value is consulted only when the form gives nothing. Because getValueProperty
        // maps the marker to null, an explicit null in the form also falls back here. With a null
        // pItem only form values count.
        if ((value == null) && (pItem != null))
          value = pItem.getPropertyValue(key);

        if ((value == null) ||
            (value.equals("null")) ||
            (value instanceof String && ((String)value).trim().length()==0) ||
            ((value.getClass().isArray()) && Array.getLength(value) == 0))
          getFormData().getErrorHandler().errorMissingRequiredProperty(descriptor, pdescs[i]);

      }

    }

  }


  /**
   * Gets the value of the property with the given name from the values
   * hashtable.
   */
  public Object getValueProperty (String pName) {

    try {
      Object o = DynamicBeans.getSubPropertyValue(getFormData().getValue(),
                                    StringUtils.toUpperCase(pName));

      // This identity test matches the "null" literal stored by setValueProperty and turns that
      // explicit-null marker back into null. A property that was never set also yields null,
      // through the catch below, so callers cannot tell the two apart here.
      if( o != "null" )
        return o;
      else
        return null;
    }
    catch (PropertyNotFoundException ex) {
      return null;
    }
  }


  /**
   * Sets the property with the given name in the values hashtable to
   * the given value.
   */
  public void setValueProperty (String pName,
                                Object pValue)
  {

    // If the value is null, we put in a string indicating this.  This
    // is an unfortunate workaround because we can't really be sure
    // whether a property that is not set simply wasn't specified in the
    // form or whether the user wanted to explicitly set it to null.
    // (Consider the example of constructing a form as a result of a call
    // to beginSelectForwardForm with property values Hashtable - this
    // form shouldn't clear properties that aren't set.)  So we use the
    // string "null" to try to indicate a distinction here.  If we put the
    // null into the Hashtable, then we would have no way of determining this
    // distinction since a nonexistant property and property with value set
    // to null would look the same if null was put directly in the
    // Hashtable.  Unfortunately this means that we don't allow you to
    // explicitly set a property to the string "null"
    // ("Pigeonhole Principle" strikes?)

    if (pValue == null)
      pValue = "null";

    // Keys are stored upper-cased, so names differing only in case share one entry.
    getFormData().getValue().put(StringUtils.toUpperCase(pName), pValue);

  }


  /**
   *
   * Gets the repository ID from the form data and then looks in
   * the repository to find the value of the property in the specified
   * repository item.
   */
  public Object getItemProperty (String pPropertyName,
                                 String pItemDescriptorName)
  {

    String id = getFormData().getRepositoryId();

    // If id is null them we don't have any item, so return the default
    // value of the property.  Otherwise, look up the id in the
    // repository and then find the property value in there.

    if (id == null) {

      try {

        RepositoryItemDescriptor descriptor =
          getFormData().getItemDescriptor();
        DynamicPropertyDescriptor pdesc =
          descriptor.getPropertyDescriptor (pPropertyName);
        // Only a RepositoryPropertyDescriptor exposes a default value; any other descriptor yields
        // null.
        if ((pdesc != null) &&
            (pdesc instanceof RepositoryPropertyDescriptor))
          return ((RepositoryPropertyDescriptor)pdesc).getDefaultValue();
        else
          return null;

      } catch (RepositoryException e) {
        return null;
      }

    } else {

      Repository repository = getFormData().getRepository();

      if (repository != null) {

        try {
          RepositoryItem item =
            repository.getItem (id, pItemDescriptorName);
          if (item == null)
            return null;
          else
            return item.getPropertyValue(pPropertyName);
        } catch (RepositoryException e) {
          return null;
        }

      } else {

        return null;

      }

    }

  }


  /**
   * Set the properties on the given Mutable Repository Item according to
   * the properties in the given Dictionary, and according to the form's
   * attributes.
   */
  public void updateItemProperties (MutableRepositoryItem pItem,
                                    Dictionary pValues,
                                    String pItemPath)
    throws RepositoryException
  {

    if (getFormData().getLogger().isLoggingDebug())
      getFormData().getLogger().logDebug("updateItemProperties... ");

    for (Enumeration e = pValues.keys(); e.hasMoreElements(); ) {

      String key = (String)e.nextElement();
      Object value = pValues.get(key);
      // This identity test turns the marker written by setValueProperty back into null before any
      // conversion.
      if( value == "null" )
        value = null;

      if (getFormData().getLogger().isLoggingDebug())
        getFormData().getLogger().logDebug("updateItemProperties: looking for property info(" +
                             key + "," + value + ")");

      RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();

      RepositoryPropertyDescriptor pdesc =
        (RepositoryPropertyDescriptor)
        descriptor.getPropertyDescriptor(key);

      if (pdesc == null) {
        // REPOSITORYID is a bookkeeping key that nested dictionaries carry for
        // updateChildItemProperty, so it is skipped without an error.
        if (!key.equalsIgnoreCase("REPOSITORYID")) {
          // Error - this repository item descriptor doesn't define
          // this property
          getFormData().getErrorHandler().errorNoSuchRepositoryItemProperty(descriptor, key);
        }
        continue;
      }

      // When checkForReadOnlyProperties is off, read-only properties and those marked
      // uiwritable=false are skipped silently. When it is on, every property enters this branch,
      // so read-only ones are reported and uiwritable=false ones are set like any other.
      if (getFormData().getCheckForReadOnlyProperties() ||
          (pdesc.isWritable() &&
           !testPropertyAttribute(pdesc, "uiwritable", "false"))) {

        if (!pdesc.isWritable()) {

          getFormData().getErrorHandler().errorReadOnlyProperty(descriptor, pdesc);

        } else if (testPropertyAttribute(pdesc,
                                         "repositoryFormHandlerSettable",
                                         "false")) {

          // The repositoryFormHandlerSettable attribute is present and
          // is false.  So we don't allow the repository form handler to
          // set the property.

        } else {
          if (pdesc.getPropertyItemDescriptor() != null) {
            // This property has a value that is itself a repository item

            if (value == null)
              pItem.setPropertyValue(key, null);

            else if (value instanceof Dictionary) {
              RepositoryItem nonMutableItem =
                (RepositoryItem)pItem.getPropertyValue(key);

              // If the value is non-null for this property, then this
              // means we should update the property.  In the case of
              // hierarchical properties, we need to handle the special
              // case that a dictionary may have already been set on the
              // dynaharmic object, but that dictionary could be empty.
              // If it is empty, then we need to pretend that the user
              // didn't actually pass in anything for this property.  We
              // can distinguish this case from the case of passing in
              // null for the value because if they supply a null value
              // then it will be the string "null" rather than a null
              // value.

              Dictionary subValueDict = (Dictionary)value;
              if( (nonMutableItem != null) && subValueDict.isEmpty() )
              {
                /* This case is treated like the user didn't
                 tell us to set the value for this hierarchical
                 property:
                */
              }
              else if( (nonMutableItem == null) && subValueDict.isEmpty() ) {
            	  //both value and property are empty, nothing to do 
              }
              else
              {
                updateChildItemProperty(pdesc, value, key, pItem, pItemPath);
              }
            } else {
              // Values other than null or a Dictionary are only logged; the error handler is not
              // called and the property is left unchanged.
              if (getFormData().getLogger().isLoggingError())
                getFormData().getLogger().
                    logError("invalid value supplied for hierarchical property value: " +
                                     value);
            }
          }
          else if (pdesc.isMultiValued()) {
            // Only form maps and form lists are applied; any other value for a multi-valued
            // property is ignored.
            if (value instanceof RepositoryFormMap) {
              updateMapProperty(pItem, (RepositoryFormMap)value);
            } else if (value instanceof RepositoryFormList) {
              updateListProperty(pItem, (RepositoryFormList)value);
            }
          } else {
            String propertyName = pdesc.getName();
            // no need to inspect collections, only individual value

            try {
              // A conversion failure is reported and the property is skipped, leaving the item's
              // current value in place.
              value = CONVERTER.convertValue(pdesc, value);
            } catch (IllegalArgumentException ex) {
              getFormData().getErrorHandler().errorInvalidPropertyValue(descriptor, pdesc, value, ex);
              continue;
            }

            // Blank strings and empty arrays count as null, so an empty field clears the property,
            // or trips the required check below.
            if (value != null &&
                ((value instanceof String && ((String)value).trim().length()==0) ||
                 ((value.getClass().isArray()) && Array.getLength(value) == 0)))
              value = null;

            if (getFormData().getLogger().isLoggingDebug())
              getFormData().getLogger().logDebug ("updateItemProperties: calling setPropertyValue(" +
                                    propertyName + "," + value + ")");

            // When this error fires the property is not set, so the item keeps its previous value.
            if (getFormData().getCheckForRequiredProperties() &&
                value == null &&
                pdesc.isRequired()) {

              getFormData().getErrorHandler().errorMissingRequiredProperty(descriptor, pdesc);

            } else {
              // trim trailing spaces for string values
              // if this property is one we care about
              if (value instanceof String &&
                  getFormData().isTrimProperty(propertyName)) {
                // Whitespace-only strings already became null above; this only strips the ends of
                // non-blank values.
                value = ((String)value).trim();
              }

              pItem.setPropertyValue(propertyName, value);
            }

          }

        }

      }

    }

    // Special check:  If the values dict was empty then there may have
    // been no chance to do the code above that checks for missing required
    // properties.  In this case we check here to see if we are missing
    // any required properties.

    if (pValues.isEmpty() && getFormData().getCheckForRequiredProperties()) {
      RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
      DynamicPropertyDescriptor[] descriptors = descriptor.getPropertyDescriptors();

      for (int i = 0; i < descriptors.length; i++) {
        DynamicPropertyDescriptor propertyDescriptor = descriptors[i];

        if (propertyDescriptor.isRequired()) {
          String propertyName = propertyDescriptor.getName();
          Object value = pItem.getPropertyValue(propertyName);

          if (value == null) {
            getFormData().getErrorHandler().errorMissingRequiredProperty(descriptor, propertyDescriptor);
          }
        }
      }
    }
  }


  /**
   * This method updates a child item property.  A child item property is
   * a property whose type is some kind of repository item.
   */
  public void updateChildItemProperty (RepositoryPropertyDescriptor pDesc,
                                       Object pValue,
                                       String pKey,
                                       MutableRepositoryItem pItem,
                                       String pItemPath)
    throws RepositoryException
  {

    boolean newItem = false;

    RepositoryItemDescriptor pt =
      pDesc.getPropertyItemDescriptor();
    MutableRepository pmr =
      (MutableRepository)pt.getRepository();
    Dictionary subValueDict =
      (Dictionary)pValue;
    Object newId =
      subValueDict.get("REPOSITORYID");

    RepositoryItem item =
      null;

    if (newId != null) {

      // Identity comparison against the marker literal; clearing leaves item null, so no nested
      // update follows.
      if (newId == "null") {

        // If the new ID is a null value, then they are clearing
        // the property value
        pItem.setPropertyValue(pKey, null);

      }
      else
      {
          // The id is looked up under the property's item descriptor name, so an item of another
          // type is reported as not found.
          item = pmr.getItem(newId.toString(), pt.getItemDescriptorName());
          if (item == null) {

              // Error - no repository item with that descriptor
              // and ID
              getFormData().getErrorHandler().errorNoRepositoryItemWithType(pItem, pt, newId);
              // Returning here means none of the remaining nested values are applied.
              return;

          }
          else
          {
            // Otherwise, the ID is non-null
            pItem.setPropertyValue(pKey, item);
          }
      }

    } else {
        // No REPOSITORYID is set for this property.  So this means
        // we ned to (a) get the item, or (b) create a new one.

      RepositoryItem nonMutableItem = (RepositoryItem)pItem.getPropertyValue(pKey);

      if (nonMutableItem != null) {
          if( nonMutableItem instanceof MutableRepositoryItem )
              item = (MutableRepositoryItem)nonMutableItem;
          else
          {
              // A non-mutable value is re-fetched for update from its own repository.
              item = ((MutableRepository) nonMutableItem.getRepository()).getItemForUpdate(nonMutableItem.getRepositoryId(),
           		                                                                           nonMutableItem.getItemDescriptor().getItemDescriptorName()); 
          }
      }
      if (item == null) {
        // If item is still null, then create a new one
        item = pmr.createItem(pt.getItemDescriptorName());
        pItem.setPropertyValue(pKey, item);
        newItem = true;
      }

    }

    // The nested dictionary is applied unless it holds only REPOSITORYID, which means the id alone
    // made the selection. For example, {REPOSITORYID: x} only points the property at x, while
    // {REPOSITORYID: x, NAME: y} also edits x. After a "null" id, item stays null and nothing more
    // happens.
    if ((item != null) &&
        (subValueDict.size() != 1 ||
         subValueDict.get("REPOSITORYID") == null)) {

      MutableRepositoryItem mutableItem =
          //this actually returns a MutableRepositoryItem
          ((MutableRepository)item.getRepository()).
          getItemForUpdate(item.getRepositoryId(),
                           item.getItemDescriptor().getItemDescriptorName());

      // Recursively call updateItemProperties with the child hashtable
      // and the child item
      if( pItemPath!=null )
        updateItemProperties(mutableItem, subValueDict, pItemPath+"."+pKey);
      else
        updateItemProperties(mutableItem, subValueDict, pKey);

      // Call add or update item on the parent repository
      if( newItem ) {
        // A new item is added to the repository only when transient creation is off. An existing
        // item is always updated.
        if( !getFormData().isCreateTransientItems() )
          pmr.addItem(mutableItem,pt.getItemDescriptorName());
      }
      else
        pmr.updateItem(mutableItem);

    }

  }


  /**
   *
   * This method updates a map property based on the values contained in
   * the repository form map.
   */
  public void updateMapProperty (MutableRepositoryItem pItem,
                                 RepositoryFormMap pFormMap)
    throws RepositoryException
  {

    RepositoryPropertyDescriptor pdesc =
      pFormMap.getPropertyDescriptor();

    String updateMode = pFormMap.getUpdateMode();
    String[] keys = pFormMap.getKeys();
    Object[] values = pFormMap.getValues();

    // If the keys and values of the map are set to null then we will
    // set the map completely to null.

    if( (values != null) && (values.length > 0) && (values[0].equals("null")) ) {
      if( getFormData().getLogger().isLoggingDebug() )
        getFormData().getLogger().logDebug("values set to null, clearing the map.");
      pFormMap.clear();
      // The map is changed in place; this method never calls setPropertyValue.
      Map map = (Map)pFormMap.getPropertyValue();
      if (map == null)
        map = (Map) pItem.getPropertyValue (pdesc.getName());
      map.clear();
      return;
    }

    // Check if number of keys equals number of values.

    if ((keys.length != pFormMap.size()) &&
        (!(updateMode.equals("remove")))) {

      getFormData().getErrorHandler().errorDifferentNumberOfKeysAndValues(pItem, pdesc, pFormMap, keys);
      return;

    }

    // Now get the map value

    Map map = (Map) pFormMap.getPropertyValue();
    if (map == null)
      map = (Map) pItem.getPropertyValue (pdesc.getName());

    if (updateMode.equals("replace")) {
      map.clear ();
    }

    if (!(updateMode.equals("remove"))) {
      Object[] formMapValues = pFormMap.getValues();
      for (int i=0; i<keys.length; i++) {
        // A "null" value mid-list stops the loop, but entries already put into the map stay.
        if( !formMapValues[i].equals("null") ) {
          if( !pFormMap.shouldSkip(i) ) {
            // This runs before getValue(i) is read, so the value put into the map reflects it.
            pFormMap.updateItemProperties(i);
            if (getFormData().getLogger().isLoggingDebug())
              getFormData().getLogger().logDebug("Adding map entry key=" + keys[i] +
                                   " value=" + pFormMap.getValue(i) + " to property " +
                                   pFormMap.getPropertyDescriptor().getName());
            map.put (keys[i], pFormMap.getValue(i));
          }
        }
        else {
          // getPropertyValues returns the string null as one of the values
          // so we clear the list
          if( getFormData().getLogger().isLoggingDebug() )
            getFormData().getLogger().logDebug("null set as one of the properties clearing the map.");
          pFormMap.clear();
          break;
        }
      }
      // if the values were cleared by a null being passed in then all values
      // should be cleard out not just the null
      if( pFormMap.getNumNewValues() != 0 ) {
        pFormMap.clear();
      }
    }
    else {
      // Remove mode deletes by key alone; the form's values are ignored.
      for (int i=0; i<keys.length; i++) {
        if (getFormData().getLogger().isLoggingDebug())
          getFormData().getLogger().logDebug ("Removing map key=" + keys[i] + " from property " +
                               pFormMap.getPropertyDescriptor().getName());
        map.remove (keys[i]);
      }
      pFormMap.clear();
    }
  }


  /**
   * This method updates a list property based on the values contained in
   * the repository form list.
   */
  public void updateListProperty (MutableRepositoryItem pItem,
                                  RepositoryFormList pFormList)
    throws RepositoryException
  {

    RepositoryPropertyDescriptor pdesc = pFormList.getPropertyDescriptor();
    String updateMode = pFormList.getUpdateMode();
    List l = null;

    Object value = pFormList.getPropertyValue();
    if( value == null )
      value = pItem.getPropertyValue (pdesc.getName());
    if (getFormData().getLogger().isLoggingDebug())
      getFormData().getLogger().logDebug("updatingListProperty: "+pdesc.getName()+" with mode: "+updateMode+" to: "+value);

    // Set-typed properties are handled here; prepend has no meaning for a set and acts as add.
    if (Set.class.isAssignableFrom(pdesc.getPropertyType())) {

      Set svalue = (Set)value;
      Set retainvalues = null;
      // In replace mode on a set, the form's values are collected, missing ones are added, and
      // retainAll then drops the rest. For example, {a,b} with form [b,c] becomes {a,b,c} and then
      // {b,c}.
      if ( updateMode.equals("replace")) {
        retainvalues = new HashSet();
      }

      if (!(updateMode.equals("remove"))) {
        Object[] formListValues = pFormList.getValues();
        for (int i=0; i<pFormList.size(); i++) {
          if( !formListValues[i].equals("null") ) {
            if( !pFormList.shouldSkip(i) ) {
              pFormList.updateItemProperties(i);
              if( retainvalues != null ) {
                retainvalues.add(pFormList.getValue(i));
              }
              if( !svalue.contains(pFormList.getValue(i))) {
                svalue.add(pFormList.getValue(i));
              }
            }
          }
          else {
            // getPropertyValues returns the string null as one of the values
            // so we clear the list
            if (getFormData().getLogger().isLoggingDebug())
              getFormData().getLogger().logDebug("null set as one of the properties clearing the list.");
            pFormList.clear();
            // After this break, replace keeps only the values seen before the marker. For example,
            // {a,b} with form [b,"null",c] ends as {b}.
            break;
          }
        }
        if ( updateMode.equals("replace")) {
          svalue.retainAll(retainvalues);
        }

        // if the values were cleared by a null being passed in then all values
        // should be cleard out not just the null
        if( pFormList.getNumNewValues() != 0 ) {
          pFormList.clear();
        }
      } else {
  
        for (int i=0; i<pFormList.size(); i++) {
          svalue.remove(pFormList.getValue(i));
        }
        pFormList.clear();
      }  
      // The set is changed in place; it is never written back with setPropertyValue.
      return;
    } else {

      boolean isArray = pdesc.getPropertyType().isArray();
      // suck the values into a list
      List l_ret = null;
      int clearIndex = 0;
      if( isArray ) {
        // The array is copied into a list so it can grow. Replace starts from an empty list, so
        // clearIndex stays 0.
        Object[] arr = (Object[])value;
        if( (arr == null) || (updateMode.equals("replace")))
          l_ret = new ArrayList();
        else {
          l_ret = new ArrayList(arr.length);
          for( int i=0; i<arr.length; i++ ) {
            l_ret.add(arr[i]);
          }
        }
        l = l_ret;
      } else {
        l = (List)value;
        if( updateMode.equals("replace") && (l != null) ) {
          // Replace on a List appends the new values and then removes the first clearIndex old
          // ones. For example, [a,b] with form [c] becomes [a,b,c] and then [c].
          clearIndex = l.size();
        }
      }

      if( updateMode.equals("prepend") ) {
        // Walking backwards and inserting at 0 keeps the form's order. For example, [x] with form
        // [a,b] becomes [b,x] and then [a,b,x]. This branch does not look for the "null" marker.
        for( int i=pFormList.size()-1; i>=0; i-- ) {
          if( !pFormList.shouldSkip(i) ) {
            pFormList.updateItemProperties(i);
            l.add(0,pFormList.getValue(i));
          }
        }
        if( pFormList.getNumNewValues() != 0 ) {
          pFormList.clear();
        }
      } else if (!(updateMode.equals("remove"))) {
        Object[] formListValues = pFormList.getValues();
        for (int i=0; i<pFormList.size(); i++) {
          if( !formListValues[i].equals("null") ) {
            if( !pFormList.shouldSkip(i) ) {
              pFormList.updateItemProperties(i);
              l.add(pFormList.getValue(i));
            }
          }
          else {
            // getPropertyValues returns the string null as one of the values
            // so we clear the list
            if( getFormData().getLogger().isLoggingDebug() )
              getFormData().getLogger().logDebug("null set as one of the properties clearing the list.");
            pFormList.clear();
            break;
          }
        }
        if( updateMode.equals("replace") && (clearIndex > 0) ) {
          for( int k=0; k<clearIndex; k++ ) {
            l.remove(0);
          }
        }

        // if the values were cleared by a null being passed in then all values
        // should be cleard out not just the null
        if( pFormList.getNumNewValues() != 0 ) {
          pFormList.clear();
        }
      } else {
        for (int i=0; i<pFormList.size(); i++) {
          // List.remove(Object) drops only the first equal element, so [a,a] minus a leaves [a].
          l.remove(pFormList.getValue(i));
        }
        pFormList.clear();
      }

      if (isArray) {
        // Only arrays are written back, as a new array of the component type; Lists are changed in
        // place.
        Object[] arrholder = (Object[])Array.newInstance(pdesc.getComponentPropertyType(), l.size());
        Object[] arr = l.toArray(arrholder);
        pItem.setPropertyValue (pdesc.getName(), arr);
      }
    }

  }


  /**
   * Returns true if the given property descriptor has the given
   * attribute, and the attribute value is equal ignoring
   * case to the given test value.
   */
  public boolean testPropertyAttribute (DynamicPropertyDescriptor pDpd,
                                        String pAttrName,
                                        String pTest)
  {

    String attrVal = (String) pDpd.getValue(pAttrName);
    // An absent or empty attribute never matches.
    return (!(StringUtils.isEmpty(attrVal)) &&
            (attrVal.equalsIgnoreCase(pTest)));

  }


} // end of class
