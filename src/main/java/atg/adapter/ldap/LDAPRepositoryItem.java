package atg.adapter.ldap;

import atg.nucleus.logging.LoggingSupport;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.groups.GroupProperties;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;

public abstract class LDAPRepositoryItem
  extends LoggingSupport
  implements RepositoryItem, java.io.Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/ldap/LDAPRepositoryItem.java#2 $$Change: 651448 $";

  /**
   * A fixed serialVersionUID keeps existing serialized items readable after recompiling. Change it
   * only when the stored form changes incompatibly.
   */
  private static final long serialVersionUID = -5484083506744601506L;

  static final String NULL_IDENTIFIER = "__NULL__";

  //--------------------------------------------------------------------------
  // member variables
  String mRepositoryId;
  /**
   * These fields are not serialized. writeObject stores the repository's absolute name and the
   * descriptor name, and readObject restores all three fields from them.
   */
  transient LDAPRepository mRepository;
  transient LDAPItemDescriptor mItemDescriptor;
  transient GroupProperties mGroupProperties;

  //--------------------------------------------------------------------------
  // public methods


  public LDAPRepositoryItem (String pRepositoryId,
                             LDAPRepository pRepository,
                             LDAPItemDescriptor pItemDescriptor)
  {
    super (pRepository);
    mRepositoryId = pRepositoryId;
    mRepository = pRepository;
    mItemDescriptor = pItemDescriptor;
    // A null repository is allowed here and leaves group properties null. getItemDisplayName's
    // fallback and writeObject still dereference the repository, though.
    if (pRepository != null) {
      mGroupProperties = pRepository.getGroupProperties();
    }
  }

  /**
   * Returns the value of a property which is a member of a boolean
   * group.
   * @param pPropertyName the property name.
   * @return the value of the property
   */
  Boolean getGroupPropertyValue (String pPropertyName) {
    // Null means no group support, not false.
    if (mGroupProperties == null) return null;
    else return mGroupProperties.getPropertyValue(pPropertyName, this);
  }

  //-----------------------------------
  abstract void update (LDAPMutableItem pItem)
    throws RepositoryException;


  //-----------------------------------
  /**
   * Returns the displayable name for this item.
   *
   * @return the displayable name for this item.
   */
  public String getItemDisplayName() {
    String propertyName = mItemDescriptor.getItemDisplayNameProperty();
    if (propertyName != null) {
      Object value = getPropertyValue(propertyName);
      if (value != null)
        return value.toString();
    }

    // Fallback format is "<repository name>:<item descriptor name>:<repository id>". It is used
    // when no display-name property is set or its value is null.
    return getRepository().getRepositoryName () +
      ":" + getItemDescriptor().getItemDescriptorName () +
      ":" + getRepositoryId();
  }

  
  //-----------------------------------
  /**
   * Returns the identifier for this item.
   *
   * @return the identifier for this item.
   */
  public String getRepositoryId() {
    return mRepositoryId;
  }


  //---------------------------------------------------------------------------
  /**
   * Returns the repository where this item or its version is stored.
   * @return the repository where this item or its version is stored.
   */
  public Repository getRepository() {
    return mRepository;
  }


  //-----------------------------------
  /**
   * Returns the RepositoryItemDescriptor which defines the type and properties
   * of this RepositoryItem
   *
   * @return the RepositoryItemDescriptor which defines the type and properties
   *         of this RepositoryItem
   */
  public RepositoryItemDescriptor getItemDescriptor()
  {
    return mItemDescriptor;
  }


  //-----------------------------------
  /**
   * Returns a short string representation of this object.
   *
   * @return a short string representation of this object.
   */
  public String toString() {
    StringBuffer buf = new StringBuffer();
    buf.append (Utils.getShortName(getClass()));
    buf.append ("[");
    buf.append (getItemDescriptor().getItemDescriptorName());
    buf.append ("][");
    buf.append (getRepositoryId());
    buf.append ("]");
    return buf.toString();
  }


  //--------------------------------------------------------------------------
  // Serialization support

  private void writeObject(ObjectOutputStream pStream)
    throws java.io.IOException
  {
    // The write order must match readObject: default fields (the repository ID) first, then the
    // repository name, then the descriptor name.
    pStream.defaultWriteObject();
    pStream.writeObject(mRepository.getAbsoluteName());
    pStream.writeObject(getItemDescriptor().getItemDescriptorName());
  }
  
  private void readObject(ObjectInputStream pStream)
    throws java.io.IOException, ClassNotFoundException
  {
    pStream.defaultReadObject();
    String repositoryName = (String) pStream.readObject();
    try {
      // The repository is found by naming lookup as "dynamo:" plus its absolute name.
      // Deserialization only succeeds where that name resolves.
      Context ctx = new InitialContext();
      mRepository = (LDAPRepository)
        ctx.lookup("dynamo:" + repositoryName);
    } catch (javax.naming.NamingException exc) {
      // readObject may only throw IOException or ClassNotFoundException, so the naming failure is
      // rethrown as InvalidObjectException.
      throw new java.io.InvalidObjectException (exc.getMessage());
    }

    // A lookup that succeeds but yields null is treated as a failure too.
    if (null == mRepository)
      throw new java.io.InvalidObjectException ("Can't find repository: " + repositoryName);

    String itemDescriptorName = (String) pStream.readObject();
    mItemDescriptor = (LDAPItemDescriptor)
      mRepository.getItemDescriptor(itemDescriptorName);

    if (null == mItemDescriptor)
      throw new java.io.InvalidObjectException
        ("Can't find item descriptor: " + itemDescriptorName);
    
    // Taken from the restored repository, the same way the constructor does it.
    mGroupProperties = mRepository.getGroupProperties();
  }

} // end of class
