package atg.repository.xml;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Listener that sets a repository item on a specified property of another
 * repository item when notified.
 */

public class PropertyListener {
    public static String CLASS_VERSION = 
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/PropertyListener.java#2 $$Change: 651448 $";


    //-------------------------------------
    /**
     * Repository item to be updated
     */
    MutableRepositoryItem mRepositoryItem;

    /**
     *Gets the repository item
     */
    public MutableRepositoryItem getRepositoryItem() {
        return mRepositoryItem;
    }

    /**
     * Sets the repository item
     */
    public void setRepositoryItem(MutableRepositoryItem pRepositoryItem) {
        mRepositoryItem = pRepositoryItem;
    }
    //-------------------------------------
    /**
     * The repository property being listened on
     */
    RepositoryPropertyDescriptor mPropertyDescriptor;

    /**
     * Gets the property descriptor
     */
    public RepositoryPropertyDescriptor getPropertyDescriptor() {
        return mPropertyDescriptor;
    }

    /**
     * Sets the property descriptor
     */
    public void setPropertyDescriptor(RepositoryPropertyDescriptor pPropertyDescriptor) {
        mPropertyDescriptor = pPropertyDescriptor;
    }

    //-------------------------------------
    /**
     * For a the property in a map the key
     * This is optional and only relevant if
     * the property type is a map.
     */
    String mKey;

    /**
     * Gets the map key
     */
    public String getKey() {
        return mKey;
    }

    /**
     * Sets the map key
     */
    public void setKey(String pKey) {
        mKey = pKey;
    }
    

    /** 
     * Constructs a listener for the given item and property.
     **/
    public PropertyListener(MutableRepositoryItem pRepositoryItem, 
                            RepositoryPropertyDescriptor pPropertyDescriptor)
    {
        setRepositoryItem(pRepositoryItem);
        setPropertyDescriptor(pPropertyDescriptor);
    }
    

    /** 
     * Constructs a listener for the given item, property and map key.
     **/
    public PropertyListener(MutableRepositoryItem pRepositoryItem, 
                            RepositoryPropertyDescriptor pPropertyDescriptor,
                            String pKey)
    {
        setRepositoryItem(pRepositoryItem);
        setPropertyDescriptor(pPropertyDescriptor);
        setKey(pKey);
    }

    /**
     * Method to notify the owner that the property should be updated. The key could 
     * be set from the map objects.
     */
    public void notify( MutableRepositoryItem pItem, String pID, boolean pIsPersistItem ) 
        throws RepositoryException {

        // The descriptor must be set; both constructors set it.
        String propertyName = getPropertyDescriptor().getName();

        Class clazz = getPropertyDescriptor().getPropertyType();

        // if it is non multivalued this is easy
        if (!getPropertyDescriptor().isMultiValued()) {
            MutableRepositoryItem item = getRepositoryItem();
            item.setPropertyValue(propertyName, pItem);
            // The item is written to its repository only when persisting; otherwise only the
            // in-memory item changes.
            if (pIsPersistItem) {
                ((MutableRepository)item.getRepository()).updateItem(item);
            }
        }
        // in this case is either a collection, an array or a map
        else 
        if (clazz.isArray()) {
            setArrayProperty(pItem, pIsPersistItem);
        }
        else
        if (Collection.class.isAssignableFrom(clazz)) {
            setCollectionProperty(pItem, pIsPersistItem);
        }
        else
        if (Map.class.isAssignableFrom(clazz)) {
            setMapProperty(pItem, pIsPersistItem);
        }
    }
                
    
    /**
     * called when the collection must be updated.
     * @param pItem - the RepositoryItem representing an additional colection item.
     */
    public void setCollectionProperty(MutableRepositoryItem pItem, boolean pIsPersistItem)
        throws RepositoryException {
        String propertyName = getPropertyDescriptor().getName();
        // An existing collection is changed in place. A new one is stored on the item only when
        // none existed.
        Collection collection = (Collection)getRepositoryItem().getPropertyValue(propertyName);
        if (collection == null) {
            Class clazz = getPropertyDescriptor().getPropertyType();
            // Set types get a HashSet, which drops a repeated item. Other collection types get an
            // ArrayList, which keeps repeats in notification order.
            if (Set.class.isAssignableFrom(clazz)) {
                collection = new HashSet();
            }
            else {
                collection = new ArrayList();
            }
            getRepositoryItem().setPropertyValue(propertyName, collection);
        }

        collection.add(pItem);
        if (pIsPersistItem) {
            MutableRepository repository =  (MutableRepository)getRepositoryItem().getRepository();
            repository.updateItem(getRepositoryItem());
        }
    }

    /**
     * Called when the map must be updated.
     * @param pItem - the RepositoryItem representing an additional map item.
     */
    public void setMapProperty(MutableRepositoryItem pItem, boolean pIsPersistItem)
        throws RepositoryException {
        String propertyName = getPropertyDescriptor().getName();
        Map map = (Map)getRepositoryItem().getPropertyValue(propertyName);
        if (map == null){
            map = new HashMap();
            getRepositoryItem().setPropertyValue(propertyName, map);
        }

        // The key is null when the two-argument constructor was used. A second notify with the
        // same key replaces the earlier item.
        map.put(getKey(), pItem);
        if (pIsPersistItem) {
            MutableRepository repository =  (MutableRepository)getRepositoryItem().getRepository();
            repository.updateItem(getRepositoryItem());
        }
    }

    /**
     * Called when the array must be updated.
     * @param pItem - the RepositoryItem representing an additional array item.
     */
    public void setArrayProperty(MutableRepositoryItem pItem, boolean pIsPersistItem)
        throws RepositoryException {
        String propertyName = getPropertyDescriptor().getName();
        // The cast requires the current value to be null or a RepositoryItem array.
        RepositoryItem[] items = (RepositoryItem[])getRepositoryItem().getPropertyValue(propertyName);
        if (items == null){
            items = new RepositoryItem[1];
            items[0] = pItem;
        }
        else {
            // Arrays cannot grow, so each add copies into an array one longer. For example, 2
            // existing items give a length of 3, with the new item at index 2.
            RepositoryItem[] newArray = new RepositoryItem[items.length + 1];
            System.arraycopy(items, 0, newArray, 0, items.length);
            newArray[newArray.length-1] = pItem;
            items = newArray;
        }

        // The whole array is set back every time, because a new array object replaces the old
        // value.
        getRepositoryItem().setPropertyValue(propertyName, items);
        if (pIsPersistItem) {
            MutableRepository repository =  (MutableRepository)getRepositoryItem().getRepository();
            repository.updateItem(getRepositoryItem());
        }
    }
        
    
} // end of PropertyListener class
