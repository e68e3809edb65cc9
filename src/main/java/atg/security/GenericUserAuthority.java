package atg.security;

import atg.nucleus.RegisteredService;
import atg.service.datacollection.DataListener;

import java.util.HashMap;
import java.util.Iterator;

/**
 * This class provides a level 2 authority with the toolkit it needs
 * to implement it according to the hierarchical model.
 **/
public class GenericUserAuthority extends RegisteredService implements UserAuthority2 {
    public static String CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericUserAuthority.java#2 $$Change: 651448 $";

    //-------------------------------------
    // member variables
    //-------------------------------------
    private String mName;

    /**
     * This is the list of DataListeners that receive notifications that
     * authentication has succeeded.
     **/
    private DataListener[] mAuthenticationSucceededListeners;
    /**
     * This is the list of DataListeners that receive notifications that
     * authentication has failed.
     **/
    private DataListener[] mAuthenticationFailedListeners;
    /**
     * This is an array of the ProxyUserAuthorities that wrap this user
     * authority.
     **/
    private ProxyUserAuthority[] mProxyUserAuthorities;

    // A cache where special personae are stored, hashed by name.
    private HashMap mSpecialPersonae;

    //-------------------------------------
    // constructors
    //-------------------------------------
    public GenericUserAuthority() {
	// The default name is distinct per instance only as far as hashCode differs, e.g.
	// "GenericUserAuthority:12345".
	mName = "GenericUserAuthority:" + hashCode();
    }

    public GenericUserAuthority(String name) {
	mName = name;
    }

    //-------------------------------------
    // utilities
    //-------------------------------------
    /**
     * Cause all of the AuthenticationSucceededListeners to get an
     * AuthenticationSucceededEvent
     **/
    protected void
	fireAuthenticationSucceededEvent(String pSource, String pLoginName) {
	// Reads the array once into a local. Null or empty means no event is built.
	DataListener[] listeners = mAuthenticationSucceededListeners;
	if (listeners == null || listeners.length == 0) {
	    return;
	}
	AuthenticationEvent event =
	    new AuthenticationSucceededEvent(this, pSource, pLoginName);
	for (int i = 0; i < listeners.length; i ++) {
	    listeners[i].addDataItem(event);
	}
    }

    /**
     * Cause all of the AuthenticationFailedListeners to get an
     * AuthenticationFailedEvent
     **/
    protected void
	fireAuthenticationFailedEvent(String pSource, String pLoginName) {
	DataListener[] listeners = mAuthenticationFailedListeners;
	if (listeners == null || listeners.length == 0) {
	    return;
	}
	AuthenticationEvent event =
	    new AuthenticationFailedEvent(this, pSource, pLoginName);
	for (int i = 0; i < listeners.length; i ++) {
	    listeners[i].addDataItem(event);
	}
    }

    /**
     * Add a persona to the hashtable of personae that apply to specially
     * identified ids.
     **/
    public void
	addSpecialPersona(Persona pPersona) {
	if (mSpecialPersonae == null) {
	    // The map is created lazily and keyed by persona name. A persona with a name already
	    // present replaces the earlier one.
	    mSpecialPersonae = new HashMap(11);
	}
	mSpecialPersonae.put(pPersona.getName(), pPersona);
    }
    
    /**
     * Remove the given special persona from currently specified special
     * personae.
     **/
    public void
	removeSpecialPersona(Persona pPersona) {
	if (mSpecialPersonae != null) {
	    // Removal goes by name, so any persona with the same name removes the stored one. An
	    // emptied map is reset to null, which getPersona and getSpecialPersonae treat as no
	    // special personae.
	    mSpecialPersonae.remove(pPersona.getName());
	    if (mSpecialPersonae.size() == 0) {
		mSpecialPersonae = null;
	    }
	}
    }

    /**
     * Return whether this user authority supports the top-level "everyone"
     * persona. This is true if there has been an EveryonePersona
     * that was added to the list of special personae that this user authority
     * supports.
     **/
    public boolean
	getSupportsEveryone() {
	if (mSpecialPersonae != null) {
	    // True only if some persona is stored under the exact key "EVERYONE".
	    return mSpecialPersonae.get("EVERYONE") != null;
	} else {
	    return false;
	}
    }

    /**
     * Specify whether this user authority should support the top-level
     * "everyone" persona, by adding or removing an EveryonePersona in the
     * list of special personae that this user authority supports.
     **/
    public void
	setSupportsEveryone(boolean pSupported) {
	if (pSupported) {
	    // A fresh EveryonePersona is built on each call. Removal still works because matching is
	    // by name, not identity.
	    addSpecialPersona(new EveryonePersona(this));
	} else {
	    removeSpecialPersona(new EveryonePersona(this));
	}
    }

    /**
     * Set the special personae that this User Authority supports.
     **/
    public void
	setSpecialPersonae(Persona[] pPersonae) {
	if (pPersonae == null) {
	    mSpecialPersonae = null;
	} else {
	    // Replaces the whole map. For duplicate names the later element wins. An empty array
	    // leaves an empty map rather than null.
	    mSpecialPersonae = new HashMap(11);
	    for (int i = 0; i < pPersonae.length; i ++) {
		mSpecialPersonae.put(pPersonae[i].getName(), pPersonae[i]);
	    }
	}
    }

    /**
     * Set the user authority name.
     **/
    public void
	setUserAuthorityName(String newName) {
	mName = newName;
    }

    /**
     * Return the ProxyUserAuthorities array that wraps this user authority.
     **/
    public ProxyUserAuthority[]
	getProxyUserAuthorities() {
	return mProxyUserAuthorities;
    }

    /**
     * Set the ProxyUserAuthorities array that wraps this user authority.
     * The previous proxies are detached from this user authority and the
     * new ones are attached to it.
     **/
    public void
	setProxyUserAuthorities(ProxyUserAuthority[] pProxies) {
	// Old proxies are detached before new ones are attached, so a proxy present in both arrays
	// ends up attached.
	if (mProxyUserAuthorities != null) {
	    for (int i = 0; i < mProxyUserAuthorities.length; i ++) {
		if (mProxyUserAuthorities[i] != null) {
		    mProxyUserAuthorities[i].setUserAuthority(null);
		}
	    }
	}
	if (pProxies != null) {
	    for (int i = 0; i < pProxies.length; i ++) {
		// Null elements are skipped with a warning but stay in the stored array.
		if (pProxies[i] == null) {
		    if (isLoggingWarning()) {
			logWarning("proxyUserAuthorities element #" + i
				   + " is null");
		    }
		} else {
		    pProxies[i].setUserAuthority(this);
		}
	    }
	}
	mProxyUserAuthorities = pProxies;
    }

    //-------------------------------------
    // interface Authority
    //-------------------------------------
    /**
     * Return the name that globally identifies this authority.
     **/
    public String
	getUserAuthorityName() {
	return mName;
    }

    /**
     * Called when the given user is being destroyed.  Does nothing by
     * default.
     **/
    public void
	userDestroyed(User pUser) {
    }

    /**
     * Return the special persona with the given id, or null if there is
     * none.
     **/
    public Persona getPersona (Object pId) {
	if (mSpecialPersonae != null) {
	    // pId is used directly as the map key, so only an id equal to a persona's name finds it.
	    return (Persona)mSpecialPersonae.get(pId);
	} else {
	    return null;
	}
    }

    //-------------------------------------
    // interface Authority2
    //-------------------------------------
    /**
     * Add an AuthenticationSucceededListener.  All listeners get
     * an event if authentication succeeds.
     **/
    public void
	addAuthenticationSucceededListener(DataListener pListener) {
	// Copy-on-write, with duplicates allowed. A listener added twice gets each event twice.
	if (mAuthenticationSucceededListeners == null) {
	    mAuthenticationSucceededListeners = new DataListener[1];
	    mAuthenticationSucceededListeners[0] = pListener;
	} else {
	    DataListener[] newListeners =
		new DataListener[mAuthenticationSucceededListeners.length+1];
	    System.arraycopy(mAuthenticationSucceededListeners, 0, newListeners,
			     0, mAuthenticationSucceededListeners.length);
	    newListeners[mAuthenticationSucceededListeners.length] = pListener;
	    mAuthenticationSucceededListeners = newListeners;
	}
    }

    /**
     * Remove an AuthenticationSucceededListener.
     **/
    public void
	removeAuthenticationSucceededListener(DataListener pListener) {
	if (mAuthenticationSucceededListeners == null) {
	    return;
	}
	for (int i = 0; i < mAuthenticationSucceededListeners.length; i ++) {
	    // Listeners are matched by identity, not equals.
	    if (mAuthenticationSucceededListeners[i] == pListener) {
		// Resetting to null rather than to an empty array lets the fire methods return early.
		if (mAuthenticationSucceededListeners.length == 1) {
		    // This empties out the array
		    mAuthenticationSucceededListeners = null;
		    return;
		} else {
		    DataListener[] newListeners =
			new DataListener[mAuthenticationSucceededListeners.length - 1];
		    if (i > 0) {
			System.arraycopy(mAuthenticationSucceededListeners, 0,
					 newListeners, 0, i);
		    }
		    // Example: 3 listeners, i = 1 copies index 0, then old index 2 into new index 1.
		    if (i < newListeners.length) {
			System.arraycopy(mAuthenticationSucceededListeners, i + 1,
					 newListeners, i,
					 newListeners.length - i);
		    }
		    mAuthenticationSucceededListeners = newListeners;
		}
	    }
	}
    }

    /**
     * Add an AuthenticationFailedListener.  All listeners get
     * an event if authentication fails.
     **/
    public void
	addAuthenticationFailedListener(DataListener pListener) {
	// Same copy-on-write append as the succeeded listeners.
	if (mAuthenticationFailedListeners == null) {
	    mAuthenticationFailedListeners = new DataListener[1];
	    mAuthenticationFailedListeners[0] = pListener;
	} else {
	    DataListener[] newListeners =
		new DataListener[mAuthenticationFailedListeners.length+1];
	    System.arraycopy(mAuthenticationFailedListeners, 0, newListeners,
			     0, mAuthenticationFailedListeners.length);
	    newListeners[mAuthenticationFailedListeners.length] = pListener;
	    mAuthenticationFailedListeners = newListeners;
	}
    }

    /**
     * Remove an AuthenticationFailedListener.
     **/
    public void
	removeAuthenticationFailedListener(DataListener pListener) {
	if (mAuthenticationFailedListeners == null) {
	    return;
	}
	// Listeners are matched by identity, not equals.
	for (int i = 0; i < mAuthenticationFailedListeners.length; i ++) {
	    if (mAuthenticationFailedListeners[i] == pListener) {
		if (mAuthenticationFailedListeners.length == 1) {
		    // This empties out the array
		    mAuthenticationFailedListeners = null;
		    return;
		} else {
		    DataListener[] newListeners =
			new DataListener[mAuthenticationFailedListeners.length - 1];
		    if (i > 0) {
			System.arraycopy(mAuthenticationFailedListeners, 0,
					 newListeners, 0, i);
		    }
		    if (i < newListeners.length) {
			System.arraycopy(mAuthenticationFailedListeners, i + 1,
					 newListeners, i,
					 newListeners.length - i);
		    }
		    mAuthenticationFailedListeners = newListeners;
		}
	    }
	}
    }

    /**
     * Return a list of personae that don't correspond to real users, but
     * that should still be proposed to the user authority's clients.  For
     * instance this authority may wish to propose the top-level persona
     * "everyone", which applies to all users, so that this persona can be
     * added to ACLs.
     **/
    public Persona[]
	getSpecialPersonae() {
	if (mSpecialPersonae == null) {
	    return null;
	}
	// A new array is built on each call, in HashMap iteration order, which is unspecified. Null is
	// returned only when the map is absent.
	Persona[] personae = new Persona[mSpecialPersonae.size()];
	Iterator iter = mSpecialPersonae.values().iterator();
	int i = 0;
	while (iter.hasNext()) {
	    personae[i ++] = (Persona)iter.next();
	}
	return personae;
    }
}
