package atg.repository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A SerializableRepositoryItem that can be changed.  
 */
public class MutableSerializableRepositoryItem
  extends SerializableRepositoryItem
  implements MutableRepositoryItem, Serializable
{
  /**
   * Changing this value makes previously serialized instances fail to deserialize.
   */
  static final long serialVersionUID =6725984937723156517L;
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/MutableSerializableRepositoryItem.java#2 $$Change: 651448 $";


  /**
   * View of all changes to the item.
   * The values of this dictionary may include the NULL token.  No changes
   * have been made if this is null.
   */
  Dictionary mPropertyChanges = null;

/** returns dictionary specifying all property changes made to this item.
* Changes triggered by calls to setPropertyValue are described here.
* @return map of property names and current values.  Null if not created.
* Value may be NULL token.
*/
  public Dictionary getPropertyChanges() {
    return mPropertyChanges;
  }

  /**
   * Create a new MutableSerializableRepositoryItem from the given item.
   */
  
  public MutableSerializableRepositoryItem(RepositoryItem pSource)
  {
    super(pSource);
  }

  //-------------------------------------
  /**
   *  updates this item in the given repository with any changes to
   *  this item.  Does nothing if no property has been changed.
   * @param pRep the repository holding the item
   */
  public void updateRepository(MutableRepository pRep) throws RepositoryException {
    // Nothing is fetched or written when no property has been set since construction. The item is
    // looked up by ID only, without a descriptor name.
    if (mPropertyChanges != null) {
      MutableRepositoryItem repItem = pRep.getItemForUpdate(getRepositoryId());
      updateRepositoryItem(repItem);
      if (repItem != null)
        pRep.updateItem(repItem);
    }
  }

  //-------------------------------------
  /**
   *  sets each property changed in this item on the destination item.
   * @param pDest the item to update; nothing is done if null
   * @throws RepositoryException 
   */
  public void updateRepositoryItem(MutableRepositoryItem pDest) throws RepositoryException {
    if (pDest == null)
      return;
    if (mPropertyChanges != null) {
      Enumeration keys = mPropertyChanges.keys();

      while (keys.hasMoreElements()) {
        String name = (String) keys.nextElement();
        // getPropertyValue turns the null token back into null, so a property set to null is
        // written as null on the destination.
        pDest.setPropertyValue(name, getPropertyValue(name));
      }
    }
  }
  //-------------------------------------
  private static class NullPropertyValue implements Serializable {}

  /**
   * Set the property value.  The value is stored in the property changes element.
   * @param pPropertyName
   * @param pPropertyValue If set to null, a token is placed in the changes valued.
   * @see #getPropertyChanges
   */
  public synchronized void setPropertyValue(String pPropertyName,
    Object pPropertyValue)
  {
    // Created on the first set; a null dictionary is how updateRepository tells that nothing
    // changed.
    if (mPropertyChanges == null)
      mPropertyChanges = new Hashtable();
    // Hashtable rejects null values, so null is stored as a token; a null property name throws
    // NullPointerException.
    if (pPropertyValue == null)
      pPropertyValue = new NullPropertyValue();
    mPropertyChanges.put(pPropertyName, pPropertyValue);
  }

  /**
   * Returns a value for one of the properties.
   * A changed value is returned if there is one (a value changed to null gives null);
   * otherwise the value of the source item is returned.      */
  public synchronized  Object getPropertyValue(String pPropertyName)
  {
    if (mPropertyChanges != null) {
      Object value = mPropertyChanges.get(pPropertyName);
      // A missing entry comes back as null, since Hashtable holds no nulls. That means the
      // property is unchanged and the source value applies.
      if (value != null) {
        if (value instanceof NullPropertyValue)
          value = null;
        return value; 
      } 
    }
    return super.getPropertyValue(pPropertyName);
  }

  /**
   * Writes only this class's change dictionary; the tokens are Serializable, so changes to null
   * survive a round trip.
   */
  private void writeObject(ObjectOutputStream pOut) throws IOException {
    pOut.writeObject(mPropertyChanges);
  }

  private void readObject(ObjectInputStream pIn) throws IOException, ClassNotFoundException {
    // A deserialized token is a new object, which is why getPropertyValue tests it with instanceof
    // rather than identity.
    mPropertyChanges = (Dictionary) pIn.readObject();
  }
}
