package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of {@link atg.security.Persona Persona} that adapts an
 * arbitrary persona object to the interface. Useful deployments include:
 * <UL>
 *   <LI> Represent a synthetic persona, such as the "owner", "group", and
 *        "everyone" organization personae in UNIX
 *   <LI> Adapt an LDAP persona object to the Persona interface
 * </UL>
 */
public class PersonaAdapter implements Persona, Serializable {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/PersonaAdapter.java#2 $$Change: 651448 $";

  //-------------------------------------
  // instance variables
  //-------------------------------------

  /** Persona name */
  private String mName;
  /** Sub-Persona[e] collection */
  private volatile Persona[] mSubPersonae;
  /** The UserAuthority object with all our sub-Persona[e] */
  private transient UserAuthority mAuthority;
  /** Arbitrary attributes, if any */
  private transient Map mAttributes;
  /** Indicates whether this object is read-only or not (default is false) */
  private boolean mReadOnly;

  //-------------------------------------
  /**
   * Create a persona adapter.
   */
  //-------------------------------------
  public PersonaAdapter(String pName, UserAuthority pAuthority) {
    mName = pName;
    mAuthority = pAuthority;
  }

  // ISREADONLY
  //-------------------------------------
  /**
   * Determine whether or not this object is read-only
   */
  //-------------------------------------
  public boolean isReadOnly() {
    return mReadOnly;
  }
  // ISREADONLY

  // SETREADONLY
  //-------------------------------------
  /**
   * Set the read-only flag for this object.
   * <P>WARNING : once the flag is true, any further call is an error and will
   * throw an IllegalStateException.
   * @param pReadOnly The new value of the read-only flag
   * @throws IllegalStateException if the flag is already true.
   */
  //-------------------------------------
  public void setReadOnly(boolean pReadOnly) {
    if (mReadOnly) {
      throw new IllegalStateException();
    }
    mReadOnly = pReadOnly;
  }
  // SETREADONLY
  
  // SETATTRIBUTE
  //-------------------------------------
  /**
   * Set an attribute on this persona
   * @param pName The name of the new attribute
   * @param pValue The attribute value
   * @throws IllegalStateException If this object is read-only
   */
  //-------------------------------------
  public void setAttribute(String pName, Object pValue) {
    if (mReadOnly) {
      throw new IllegalStateException();
    }
    if (mAttributes == null) {
      mAttributes = new HashMap(7);
    }
    mAttributes.put(pName, pValue);
  }
  // SETATTRIBUTE
  
  // SETATTRIBUTES
  //-------------------------------------
  /**
   * Set this object's attributes map
   * @param mNewAttributes The new attributes map to set on this object
   * @throws IllegalStateException If this object is read-only
   */
  //-------------------------------------
  public void setAttributes(Map mNewAttributes) {
    if (mReadOnly) {
      throw new IllegalStateException();
    }
    mAttributes = mNewAttributes;
  }
  // SETATTRIBUTES
  
  // toString
  //-------------------------------------
  /**
   * Return a string representation of this persona
   */
  //-------------------------------------
  public String toString() {
    return SecurityUtils.personaToString(this);
  }
  // toString
  
  // hashCode
  //-------------------------------------
  /**
   * Returns a hash code for this persona
   */
  //-------------------------------------
  public int hashCode() {
    return mName.hashCode();
  }
  // hashCode
  
  // equals
  //-------------------------------------
  /**
   * Determine if this object is equal to the object provided
   */
  //-------------------------------------
  public boolean equals(Object pObject) {
    if (pObject == null) {
      return false;
    }
    if (!(pObject instanceof Persona)) {
      return false;
    }

    Persona thisPersona = AliasedPersona.unalias(this);
    Persona testPersona = AliasedPersona.unalias((Persona)pObject);

    return SecurityUtils.compareUserAuthorities(thisPersona.getUserAuthority(), testPersona.getUserAuthority()) &&
           (thisPersona == testPersona ||
            thisPersona.getName().equals(testPersona.getName()));
  }
  // equals
  
  //---------------------------------------------------------------------
  // GETNAME
  //---------------------------------------------------------------------

  /**
   * Returns the name of this persona which must be unique within
   * the UserAuthority of the persona.
   */

  public String getName() {
    return mName;
  }
  
  // GETUSERAUTHORITY
  //-------------------------------------
  /**
   * Return the persona's UserAuthority, or null if there is none.
   */
  //-------------------------------------
  public UserAuthority getUserAuthority() {
    return mAuthority;
  }
  // GETUSERAUTHORITY
  
  // hasPersona
  //=========================================================================
  /**
   * Return true if the Persona argument is the same as this persona or a
   * member of this persona.
   */
  //=========================================================================
  public boolean hasPersona(Persona pPersona) {
    // first check to see if the target personas are the same
    Persona thisPersona = AliasedPersona.unalias(this);
    Persona testPersona = AliasedPersona.unalias(pPersona);
    if (thisPersona.equals(testPersona)) {
      return true;
    }

    // if not, check all sub-personas on this persona
    Persona[] personae = mSubPersonae;
    if (personae != null) {
      for (int i=0; i < personae.length; ++i) {
        Persona subPersona = AliasedPersona.unalias(personae[i]);
        if (subPersona.hasPersona(testPersona)) {
          return true;
        }
      }
    }

    return false;
  }
  // hasPersona
  
  // GETSUBPERSONAE
  //-------------------------------------
  /**
   * Return the Persona collection for this object, as an array.
   * @return An array of all persona belonging to this object.
   */
  //-------------------------------------
  public Persona[] getSubPersonae() {
    return mSubPersonae;
  }
  // GETSUBPERSONAE

  // setSubPersonae
  //-------------------------------------
  /**
   * Set the array of personae. All existing personae are replaced.
   * @param pNewPersonae the array of personae for this object (can be null to
   * remove all personae).
   * @throws InvalidPersonaException if a persona in the array is from a different
   * UserAuthority.
   */
  //-------------------------------------
  public synchronized void setSubPersonae(Persona[] pNewPersonae)
    throws InvalidPersonaException
  {
    if (mReadOnly) {
      throw new IllegalStateException();
    }
    if (pNewPersonae != null) {
      for (int i=0; i<pNewPersonae.length; i++) {
        if (pNewPersonae[i].getUserAuthority() != mAuthority) {
          throw new InvalidPersonaException(pNewPersonae[i].getName());
        }
      }
    }
    mSubPersonae = pNewPersonae;
  }
  // setSubPersonae
  
  // addSubPersona
  //-------------------------------------
  /**
   * This object should be added as a sub-Persona which belongs to the same
   * UserAuthority.
   * @param pNewPersona The new persona to add
   * @exception InvalidPersonaException if the Persona argument is from a different
   * UserAuthority than us.
   */
  //-------------------------------------
  public synchronized void addSubPersona(Persona pNewPersona)
    throws InvalidPersonaException
  {
    if (mReadOnly) {
      throw new IllegalStateException();
    }
    if (pNewPersona.getUserAuthority() != mAuthority) {
      throw new InvalidPersonaException(pNewPersona.getName());
    }
    
    if (mSubPersonae == null) {
      mSubPersonae = new Persona[1];
      mSubPersonae[0] = pNewPersona;
    } else {
      Persona[] newPersonae = new Persona[mSubPersonae.length + 1];
      System.arraycopy(mSubPersonae, 0, newPersonae, 0, mSubPersonae.length);
      newPersonae[mSubPersonae.length] = pNewPersona;
      mSubPersonae = newPersonae;
    }
  }
  // addSubPersona
  
  // removeSubPersona
  //-------------------------------------
  /**
   * This object should be removed from the array of personae previously
   * created by this object. If the Persona does not belong to the same
   * UserAuthority, an InvalidPersonaException is thrown.
   * @param pOldPersona The Persona to remove from this object's Persona collection.
   * @exception InvalidPersonaException if the Persona argument is from a
   * different UserAuthority than us.
   */
  //-------------------------------------
  public synchronized void removeSubPersona(Persona pOldPersona)
    throws InvalidPersonaException
  {
    if (mReadOnly) {
      throw new IllegalStateException();
    }
    if (pOldPersona.getUserAuthority() != mAuthority) {
      throw new InvalidPersonaException(pOldPersona.getName());
    }

    if (mSubPersonae != null) {
      for (int i=0; i<mSubPersonae.length; i++) {
        if (mSubPersonae[i].equals(pOldPersona)) {
          Persona[] newPersonae = new Persona[mSubPersonae.length - 1];
          if (i > 0) {
            System.arraycopy(mSubPersonae, 0, newPersonae, 0, i);
          }
          if (i < (mSubPersonae.length - 1)) {
            System.arraycopy(mSubPersonae, i + 1, newPersonae, i,
                             newPersonae.length - i);
          }
          mSubPersonae = newPersonae;
        }
      }
    }
  }
  // removeSubPersona

  // getAttribute
  //=========================================================================
  /**
   * Return the generic attribute's value from this persona, or null.
   */
  //=========================================================================
  public Object getAttribute(String pAttributeName)
  {
    if (mAttributes == null) {
      return null;
    }
    return mAttributes.get(pAttributeName);
  }
  
  // hasRole
  //=========================================================================
  /**
   * Determine if persona is in the specified role.
   * @param pRoleName The role to check
   * @return True if we are in the role, else false
   */
  //=========================================================================
  public boolean hasRole(String pRoleName)
  {
    Persona rolePersona = getUserAuthority().getPersona(pRoleName);
    if (rolePersona == null) {
      return false;
    }
    return hasPersona(rolePersona);
  }
  // hasRole
  
  // getAccessRights
  //=========================================================================
  /**
   * Retrieve the access rights of the unaliased form of this persona.
   * @return A collection of the AccessRight objects associated with this
   * persona
   */
  //=========================================================================
  public Collection getAccessRights()
  {
    Persona thisPersona = AliasedPersona.unalias(this);
    return thisPersona.getAccessRights();
  }
  // getAccessRights

  // readObject
  //-------------------------------------
  /**
   * Read in this object - memory management
   * @param in The stream from which to read the object
   * @exception IOException if an error occurs during deserialization
   */
  //-------------------------------------
  private void readObject(ObjectInputStream in)
  throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    mAuthority = SerializedUserAuthority.read(in);
  }
  // readObject

  // writeObject
  //-------------------------------------
  /**
   * Write out this object - memory management
   * @param out The stream to which to write the object
   * @exception IOException if an error occurs during serialization
   */
  //-------------------------------------
  private void writeObject(ObjectOutputStream out)
  throws IOException {
    out.defaultWriteObject();
    SerializedUserAuthority.write(out, mAuthority);
  }
  // writeObject

  // main
  //-------------------------------------
  /**
   * main method for testing this class
   * @param args string array of arguments
   */
  //-------------------------------------
  public static void main(String[] args) {
    UserAuthority authority = new GenericUserAuthority();
    Persona role1 = new PersonaAdapter("role1", authority);
    Persona role2 = new PersonaAdapter("role2", authority);
    Persona subRole1 = new PersonaAdapter("subRole1", authority);
    Persona subRole2 = new PersonaAdapter("subRole2", authority);
    Persona subRole3 = new PersonaAdapter("subRole3", authority);

    test(1, "role1 == role1", role1.equals(new PersonaAdapter("role1", authority)));
    test(2, "role1 != role2", !role1.equals(role2));
    
    try {
      role1.addSubPersona(subRole1);
      role1.addSubPersona(subRole2);
      role1.addSubPersona(subRole3);

      test(3, "role1 has role1", role1.hasPersona(role1));
      test(4, "role1 has subRole1", role1.hasPersona(subRole1));
      test(5, "role1 has subRole2", role1.hasPersona(subRole2));
      test(6, "role1 has subRole3", role1.hasPersona(subRole3));

      role1.removeSubPersona(subRole2);

      test(7, "role1 has subRole1", role1.hasPersona(subRole1));
      test(8, "role1 doesn't have subRole2", !role1.hasPersona(subRole2));
      test(9, "role1 has subRole3", role1.hasPersona(subRole3));

      role1.removeSubPersona(subRole3);

      test(10, "role1 has subRole1", role1.hasPersona(subRole1));
      test(11, "role1 doesn't have subRole2", !role1.hasPersona(subRole2));
      test(12, "role1 doesn't have subRole3", !role1.hasPersona(subRole3));

      role1.addSubPersona(subRole2);
      role1.removeSubPersona(subRole1);

      test(13, "role1 doesn't have subRole1", !role1.hasPersona(subRole1));
      test(14, "role1 has subRole2", role1.hasPersona(subRole2));
      test(15, "role1 doesn't have subRole3", !role1.hasPersona(subRole3));
    }
    catch (SecurityException e) {
      e.printStackTrace();
    }
  }

  private static void test(int testNum, String expression, boolean value) {
    if (!value) {
      System.err.println("Test #" + testNum + " failed: " + expression);
    }
  }
}
