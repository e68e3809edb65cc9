/*
 * Builds a detached snapshot of a RepositoryItem that can be serialized. The constructor copies
 * the id, display name, repository, item descriptor, toString text and the serializable property
 * values, and the getters return only these copies. writeObject and readObject move the same
 * fields in the same order, writing the repository only when it is itself Serializable.
 */
package atg.repository;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Hashtable;

public class SerializableRepositoryItem
implements RepositoryItem, Serializable
{
  static final long serialVersionUID = 7799608636233977486L;
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SerializableRepositoryItem.java#2 $$Change: 651448 $";
  
  Dictionary mPropertyValues = null;
  String mRepositoryId = null;
  String mDisplayName = null;
  Repository mRepository = null;
  RepositoryItemDescriptor mItemDescriptor = null;
  String mToString = null;
  
  public SerializableRepositoryItem(RepositoryItem pSource)
  {
    try
    {
      // A failure here is swallowed and ends in the NullPointerException below, so a source item
      // without a descriptor cannot be copied.
      this.mItemDescriptor = pSource.getItemDescriptor();
    }
    catch (RepositoryException exc) {}
    if (this.mItemDescriptor == null) {
      throw new NullPointerException("source.itemDescriptor must not be equal to null");
    }
    this.mRepositoryId = pSource.getRepositoryId();
    this.mDisplayName = pSource.getItemDisplayName();
    this.mRepository = pSource.getRepository();
    this.mToString = pSource.toString();
    
    // only serializable, non-null property values are copied
    String[] propertyNames = this.mItemDescriptor.getPropertyNames();
    // With no property names the table stays null and every getPropertyValue call returns null.
    if ((propertyNames != null) && (propertyNames.length > 0))
    {
      this.mPropertyValues = new Hashtable();
      int len = propertyNames.length;
      for (int c = 0; c < len; c++)
      {
        Object propertyValue = pSource.getPropertyValue(propertyNames[c]);
        // Null and non-serializable values are dropped, so reading them back gives null, the same
        // as for an unknown property.
        if ((propertyValue != null) && ((propertyValue instanceof Serializable))) {
          this.mPropertyValues.put(propertyNames[c], propertyValue);
        }
      }
    }
  }
  
  public String getRepositoryId()
  {
    return this.mRepositoryId;
  }
  
  public String getItemDisplayName()
  {
    return this.mDisplayName;
  }
  
  public synchronized Object getPropertyValue(String pPropertyName)
  {
    Object value;
    if (this.mPropertyValues != null) {
      value = this.mPropertyValues.get(pPropertyName);
    } else {
      value = null;
    }
    return value;
  }
  
  public Repository getRepository()
  {
    return this.mRepository;
  }
  
  public RepositoryItemDescriptor getItemDescriptor()
    throws RepositoryException
  {
    return this.mItemDescriptor;
  }
  
  private void writeObject(ObjectOutputStream pOut)
    throws IOException
  {
    // The read order in readObject must match this write order exactly.
    pOut.writeObject(this.mPropertyValues);
    pOut.writeObject(this.mRepositoryId);
    pOut.writeObject(this.mDisplayName);
    pOut.writeObject(this.mToString);
    if ((this.mRepository instanceof Serializable)) {
      pOut.writeObject(this.mRepository);
    } else {
      // A repository that is not Serializable is written as null, so after deserialization
      // getRepository returns null.
      pOut.writeObject(null);
    }
    pOut.writeObject(this.mItemDescriptor);
  }
  
  private void readObject(ObjectInputStream pIn)
    throws IOException, ClassNotFoundException
  {
    this.mPropertyValues = ((Dictionary)pIn.readObject());
    this.mRepositoryId = ((String)pIn.readObject());
    this.mDisplayName = ((String)pIn.readObject());
    this.mToString = ((String)pIn.readObject());
    this.mRepository = ((Repository)pIn.readObject());
    this.mItemDescriptor = ((RepositoryItemDescriptor)pIn.readObject());
  }
  
  public String toString()
  {
    // Returns the source item's toString text as captured at copy time, not text built from the
    // copied fields.
    return this.mToString;
  }
  
  public boolean isTransient()
  {
    return false;
  }
  
  public Collection<String> getContextMemberships()
    throws RepositoryException
  {
    throw new UnsupportedOperationException("not implemented.");
  }
}
