package atg.security;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * The User record is the top-level runtime data structure
 * used as a principal within a security domain.  It contains
 * a list of Personae and their Rights in an opaque data structure.
 * From the point of view of the user, the User is a unique key
 * for a grouping of Personae (or capabilities, or vouchers, or
 * security tokens).
 **/
 
public class User implements Serializable {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/User.java#2 $$Change: 651448 $";


    /**
     * Changing this makes User instances serialized under the old value unreadable.
     */
    static final long serialVersionUID = -3554416276507000965L;

    /**
     * Not written by default serialization: writeObject and readObject carry it by hand. Keys are
     * base authorities from SecurityUtils.baseUserAuthority. Values are Persona arrays that
     * addPersona and removePersona replace rather than edit, so an array a reader already holds
     * never changes.
     */
    private transient Hashtable mPersonaeByAuthority = new Hashtable (11);
	/**
	 *
	 * Returns true if this user has any persona at all from the specified user authority.
	 **/

	public boolean hasUserAuthority(UserAuthority pAuthority) {
		// Look up by the base authority, in case UserAuthority objects
		// were not resolved to a singular static object
	    return mPersonaeByAuthority.get (SecurityUtils.baseUserAuthority (pAuthority)) != null;
	}

	/**
	 *
	 * Attempts to match the argument to any persona for this user.
	 **/

	public boolean hasPersona(Persona pPersona) {
		if (pPersona==null) return false;
		
		// Matching is keyed by the base authority, so two authority objects with the same base
		// share one persona array.
		UserAuthority authority = SecurityUtils.baseUserAuthority (pPersona.getUserAuthority());
		if (authority == null) return false;
		
		Persona[] authorityPersonae = (Persona[]) mPersonaeByAuthority.get (authority);

		if (authorityPersonae == null) {
			return false;
		}
		else {
			// Each stored persona decides through its own hasPersona whether it covers the
			// argument.
			for (int i = 0; i < authorityPersonae.length; i++) {
				if (authorityPersonae[i].hasPersona (pPersona))
				    return true;
			}
			return false; // none matched
		}
	}

	/**
	 *
	 * Returns whether the specified access right is held by this user.
	 **/

	public boolean hasAccessRight(AccessRight pAccessRight) {
        Collection accessRights = getAccessRights();
	    if (accessRights == null) return false;
	    Iterator accessRightIter = accessRights.iterator();
	    while (accessRightIter.hasNext()) {
	        AccessRight accessRight = (AccessRight) accessRightIter.next();
	        if (accessRight.equals(pAccessRight)) {
	            return true;
	        }
	    }
	    return false;
	}

	/**
	 *
	 * Returns a collection of Accessright instances that represents the access rights
	 * for this user.
	 **/

	public Collection getAccessRights() {
	    Persona[] personae = getPersonae();
	    if (personae == null) return null;
	    // A set, so a right held by several personae appears once.
	    HashSet accessRights = new HashSet();
	    for (int i = 0; i < personae.length; i++) {
	        Persona persona = personae[i];
	        Collection personaAccessRights = persona.getAccessRights();
	        if (personaAccessRights != null) {
	            accessRights.addAll(persona.getAccessRights());
	        }
	    }
	    return accessRights;
	}
	
	/**
	 *
	 * Returns the first the the personae of this user that was
	 * obtained from the specified user authority.  Returns
	 * null if the user has no such persona.
	 **/

	public Persona getPrimaryPersona(UserAuthority pAuthority) {

		// Look up by the base authority, in case UserAuthority objects
		// were not resolved to a singular static object
		pAuthority = SecurityUtils.baseUserAuthority(pAuthority);

		// Index 0 is the earliest persona added by addPersona, or the first element of the array
		// given to setPersonae.
		Persona[] matchApersonae = (Persona[]) mPersonaeByAuthority.get (pAuthority);

		// An authority set with a null or empty array still has an entry, so hasUserAuthority is
		// true while this returns null.
		if (matchApersonae == null || matchApersonae.length == 0) {
			return null;
		}

		return matchApersonae[0];
	}

	/**
	 *
	 * Returns the personae of this user.
	 **/

	public Persona[] getPersonae() {
	    Vector personaeList = new Vector();
	    // Personae are grouped by authority in hash table order, not in the order they were added
	    // across authorities.
	    Enumeration authorityEnum = mPersonaeByAuthority.elements();
	    while (authorityEnum.hasMoreElements()) {
	        Persona[] personae = (Persona[]) authorityEnum.nextElement();
	        for (int i = 0; i < personae.length; i++) {
	            personaeList.addElement(personae[i]);
	        }
	    }
	    Persona[] retList = new Persona[personaeList.size()];
	    personaeList.copyInto(retList);
	    return retList;
	}

	/**
	 *
	 * Returns the personae of this user that were obtained from the
	 * specified user authority.  Returns null if the user has no
	 * personae registered for that authority.
	 **/

	public Persona[] getPersonae(UserAuthority pUserAuthority) {
		return (Persona[]) mPersonaeByAuthority.get (
				SecurityUtils.baseUserAuthority (pUserAuthority));
	}

	/**
	 *
	 * This method is used by the UserAuthority to add
	 * a new persona to the User authentication.
	 **/

	public synchronized void addPersona(Persona pNewPersona) {

		Persona[] newPersonae;
		Persona[] oldPersonae;

		// The persona must carry a user authority; its base authority is the map key.
		UserAuthority authority = SecurityUtils.baseUserAuthority(pNewPersona.getUserAuthority());

		synchronized (mPersonaeByAuthority) {
		    oldPersonae =
				(Persona[]) mPersonaeByAuthority.get (authority);

			if (oldPersonae == null) {

				newPersonae = new Persona[1];
				newPersonae[0] = pNewPersona;

			} else {

				// patch the Personae together
	
				newPersonae = new Persona[oldPersonae.length + 1];
				System.arraycopy(oldPersonae, 0, newPersonae, 0, oldPersonae.length);
				newPersonae[oldPersonae.length] = pNewPersona;
			}
			mPersonaeByAuthority.put (authority, newPersonae);
		}

	}

	/**
	 *
	 * Removes a persona from the User authentication.
	 **/

	public synchronized void removePersona(Persona pOldPersona) {
	    
		Persona[] newPersonae;
		Persona[] oldPersonae;

		UserAuthority authority = SecurityUtils.baseUserAuthority(pOldPersona.getUserAuthority());

		synchronized (mPersonaeByAuthority) {

		    oldPersonae = (Persona[]) mPersonaeByAuthority.get(authority);
		    
		    // Removing from an authority with no entry is a no-op.
		    if (oldPersonae == null)
		        return;
		    
		    for (int i = 0; i < oldPersonae.length; i++) {
		        if (oldPersonae[i].equals(pOldPersona)) {
		            
		            // patch the Personae together
		            
		            newPersonae = new Persona[oldPersonae.length - 1];
		            // Copies around index i. For example, with length 3 and i = 1, element 0 stays
		            // at 0 and element 2 moves to 1.
		            if (i > 0)
		                System.arraycopy(oldPersonae, 0, newPersonae, 0, i);
   					if (i < oldPersonae.length - 1)
		                System.arraycopy(oldPersonae, i + 1, newPersonae, i, oldPersonae.length - i - 1);
			        mPersonaeByAuthority.put(authority, newPersonae);
		        }
		    }
		}
	}

    /**
     * Assign personae to this user object.
     *
     * @param pUserAuthority    a UserAuthority object
     * @param pNewPersonae        the personae to be assigned to this user
     *
     * @throws  InvalidPersonaException if any of the personae do not reference pUserAuthority
     */

    public void setPersonae (UserAuthority pUserAuthority, Persona[] pNewPersonae) throws InvalidPersonaException {
		// Use the base authority, in case UserAuthority objects
		// were not resolved to a singular static object
		pUserAuthority = SecurityUtils.baseUserAuthority (pUserAuthority);

		// Ensure all personae reference the correct authority
		if (pNewPersonae != null) {
			// Every persona is checked before anything is stored, so a rejected call leaves the
			// user unchanged. Authorities are compared by reference after reduction to the base
			// authority.
			for (int i=0; i<pNewPersonae.length; i++) {
			    if (pNewPersonae[i] == null || SecurityUtils.baseUserAuthority (pNewPersonae[i].getUserAuthority()) != pUserAuthority)
					throw new InvalidPersonaException ();
			} //for
		} else {
			// A null array is stored as an empty one, so the authority entry still exists.
			pNewPersonae = new Persona[0];
		}
			
		mPersonaeByAuthority.put (pUserAuthority, pNewPersonae);
	} // setPersonae
	
	/**
	 *
	 * Runs an the specified user action as this user.
	 **/

	public Object doAs(Action pAction) throws Exception {
		return ThreadSecurityManager.doAs(this, pAction);
	}

	/**
	 *
	 * Called when the user's time has expired. The User instance will no longer have any accessabilities.
	 * This method notifies each UserAuthority that the User instance is being destroyed. 
	 **/
	 
	public synchronized void destroy() {
		// Tell UserAuthorities about it
		synchronized (mPersonaeByAuthority) {
			// Authorities are notified while the personae are still present and both locks are
			// held; the map is cleared only afterwards.
			Enumeration authorityEnum = mPersonaeByAuthority.keys();
			while (authorityEnum.hasMoreElements()) {
				UserAuthority authority = (UserAuthority) authorityEnum.nextElement();
				authority.userDestroyed(this);
			}
		}
		
		mPersonaeByAuthority.clear();
		
	}

    /**
     * Returns true iff this user has the given role relative to the given UserAuthority.
     */
	public boolean hasRole (String pRoleName, UserAuthority pAuthority)
	{
		Persona[] matchApersonae = getPersonae (pAuthority);
		if (matchApersonae != null) {
			for (int i=0; i<matchApersonae.length; i++)
			    if (matchApersonae[i].hasRole (pRoleName))
					return true;
		}

		return false;
	} // hasRole


    /**
    * @return A String representation of this User.
    */
    public String toString()
    {
        StringBuffer sb  = new StringBuffer();

        sb.append ('{');

        // Output looks like {A=(x,y)B=(z)}. No separator appears between authorities.
        for (Enumeration authEnum=mPersonaeByAuthority.keys(); authEnum.hasMoreElements(); )
        {
            UserAuthority authority = (UserAuthority)authEnum.nextElement();
            Persona[] personae = (Persona[])mPersonaeByAuthority.get (authority);

            sb.append (authority.toString());
            sb.append ("=(");

            for (int i=0; i<personae.length; i++)
            {
                if (i>0) sb.append (',');
                sb.append (personae[i].toString());
            }
            sb.append (')');
        }
        sb.append ('}');

        return sb.toString();
    } // toString.

    /**
    * Returns an array of the UserAuthority objects for which this user
    * is making persona assertions.
    */
    public UserAuthority[] getUserAuthorities()
    {
        Enumeration authEnum=mPersonaeByAuthority.keys();
        // Sized before enumeration, so the count and the keys must come from the same unchanged
        // table.
        UserAuthority[] ua=new UserAuthority[mPersonaeByAuthority.size()];
        int i=0;
        while (authEnum.hasMoreElements())
            ua[i++] = (UserAuthority)authEnum.nextElement();
        
        return ua;
    } // getUserAuthorities


	/*** Java Serialization Methods ***/

	private void readObject(ObjectInputStream in)
		throws IOException, ClassNotFoundException
	{
		// If this is the first successful deserialization, then initialize the mPersonaByAuthority hashtable.
		if (mPersonaeByAuthority == null)
			mPersonaeByAuthority = new Hashtable(11);

		// Read in the UserAuthorities and their associated Personas, and put them into the hashtable.
		for (;;) {
			// Reads (authority, persona array) pairs until the null written at the end of
			// writeObject.
			UserAuthority authority = SerializedUserAuthority.read (in);
			if (authority == null)
				break;
			Persona[] personae = (Persona[]) in.readObject();
			 
			mPersonaeByAuthority.put (authority, personae);
		}
	}

	private void writeObject(ObjectOutputStream out)
		throws IOException
	{
		// Each authority is followed directly by its array; readObject depends on this pairing and
		// order.
		Enumeration authEnum = mPersonaeByAuthority.keys();
		while (authEnum.hasMoreElements()) {
			UserAuthority authority = (UserAuthority) authEnum.nextElement();
			SerializedUserAuthority.write (out, authority);
			out.writeObject (mPersonaeByAuthority.get (authority));
		}

		out.writeObject (null); // So that readObject can tell when it's time to quit reading.
	}

} // class User
