/*
 * Resolves JNDI names of the form "dynamo:/path" to objects, using a shared instance that the URL
 * context factory hands out. Each lookup removes the prefix and asks a NameResolver for the rest
 * of the path. That resolver is the current request when a session request can be obtained from
 * it, and otherwise a resolver built over the global Nucleus and kept in static fields. The static
 * fields are shared by every instance, so a change of global Nucleus affects them all. Binding,
 * renaming, listing and subcontext operations always throw OperationNotSupportedException, and
 * each Name overload converts to a string and delegates to its String form.
 */
package atg.jndi.url.dynamo;

import atg.naming.NameResolver;
import atg.nucleus.Nucleus;
import atg.nucleus.NucleusNameResolver;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * A JNDI context for looking up objects from the current servlet request or global Nucleus.
 *
 */

public class DynamoContext implements Context {
    //---------------------------------------------------------------------
    // Constants
    //---------------------------------------------------------------------

    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/jndi/url/dynamo/DynamoContext.java#2 $$Change: 651448 $";
    
    /**
     * Lookup removes this many leading characters by position without comparing them to the
     * prefix, so any seven characters are dropped.
     */
    public static final String URL_PREFIX = "dynamo:";
    /**
     * Computed once at class load; "dynamo:" gives 7.
     */
    static final int URL_PREFIX_LENGTH = URL_PREFIX.length();

    //---------------------------------------------------------------------
    // Properties
    //---------------------------------------------------------------------

    /**
     * The environment for this context.
     */
    Hashtable mEnvironment = null;

    //---------------------------------------------------------------------
    // Statics
    //---------------------------------------------------------------------

    /**
     * A single instance.
     */
    static Context sContext = new DynamoContext();

    /**
     * Used if we couldn't get a request by ordinary means.
     */
    static NameResolver sNameResolver = null;
    /**
     * The Nucleus the cached fallback resolver was built for; it is compared by identity to spot a
     * different global Nucleus.
     */
    static Nucleus sNameResolverNucleus;

    //---------------------------------------------------------------------
    // Constructors
    //---------------------------------------------------------------------

    public DynamoContext() {}

    /**
     * Construct from a set of properties.
     * @param pEnvironment The environment for this context.
     */
    DynamoContext(Hashtable pEnvironment) {
        // Cloned so that later puts into the caller's table do not reach this context; a null
        // argument leaves the environment null until addToEnvironment creates one.
        mEnvironment = 
            pEnvironment != null ? (Hashtable)pEnvironment.clone() : null;
    }

    //---------------------------------------------------------------------
    // Class Methods
    //---------------------------------------------------------------------

    /**
     * Get a context.
     */
    public static Context getContext() {
        // Created at class load with no environment, so getEnvironment on it returns null until
        // something is added.
        return sContext;
    }

    /**
     * Get the name resolver to use.
     */
    protected NameResolver getNameResolver() {
        // The fallback resolver is built when a global Nucleus exists, and again when another
        // Nucleus has become the global one (a restart). Until then it stays null.
        Nucleus global = Nucleus.getGlobalNucleus();
        // The comparison is by reference, and when the global Nucleus is null the previous
        // resolver, possibly built for an older Nucleus, is kept and still used.
        if (global != null && (sNameResolver == null || sNameResolverNucleus != global)) {
            sNameResolver = new NucleusNameResolver(global, global, true);
            sNameResolverNucleus = global;
        }

        // Null when ServletUtil reports no current request, which sends the method straight to the
        // Nucleus fallback.
        DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();

        if (request != null) {
            boolean success = false;

            try {
                // The returned session request is not used; the call only tests that one can be
                // obtained, and any Throwable from it, Errors included, is swallowed and treated
                // as "no request".
                request.getSessionRequest(true);

                success = true;
            }
            catch (Throwable t) {
            }

            if (!success) {
                request = null;
            }
        }

        // May still return null when no global Nucleus has existed yet; lookup turns that into a
        // NamingException.
        if (request == null) {
            return sNameResolver;
        }
        else {
            // The request itself is returned as the resolver, so names resolve in request and
            // session scope before anything global.
            return request;
        }
    }

    //---------------------------------------------------------------------
    // javax.naming.Context Methods
    //---------------------------------------------------------------------

    public Object lookup(Name pName) throws NamingException {
        // The Name's string form must still begin with the seven-character prefix, because the
        // String overload strips it blindly.
        return lookup(pName.toString());
    }

    /**
     * Example: "dynamo:/atg/Foo" becomes "/atg/Foo" before resolution; a name shorter than seven
     * characters makes substring throw StringIndexOutOfBoundsException rather than a
     * NamingException.
     */
    public Object lookup(String pName) throws NamingException {
        // Strip the dynamo: bit off.
        String nameLookup = pName.substring(URL_PREFIX_LENGTH);

        // For instance "dynamo:atg/Foo" leaves "atg/Foo", which returns null instead of throwing,
        // so callers must check for null.
        if (!nameLookup.startsWith("/")) {
            // If doesn't start with slash, we don't understand it.
            return null; 
        }

        // Picked again on every lookup, so the same name can resolve differently from one request
        // or thread to another.
        NameResolver resolver = getNameResolver();
        if (resolver != null) {
            return resolver.resolveName(nameLookup);
            }

        // Reached only when there is no usable request and no global Nucleus has been seen.
        throw(new NamingException("NameResolver is null"));
    }

    //---------------------------------------------------------------------

    public void bind(Name pName, Object pObject) throws NamingException {
        bind(pName.toString(), pObject);
    }

    public void bind(String pName, Object pObject)
        throws NamingException {
            
        // The context is read-only; every String overload of bind, rebind, unbind, rename, list,
        // listBindings, createSubcontext and destroySubcontext throws, and the Name overloads
        // reach the same throw.
        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public void rebind(Name pName, Object pObject) throws NamingException {
        rebind(pName.toString(), pObject);
    }

    public void rebind(String pName, Object pObject) throws NamingException {
        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public void unbind(Name pName) throws NamingException {
        unbind(pName.toString());
    }

    public void unbind(String pName) throws NamingException {
        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public void rename(Name pOldName, Name pNewName) throws NamingException {
        rename(pOldName.toString(), pNewName.toString());
    }

    public void rename(String pOldName, String pNewName) throws NamingException {
        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public NamingEnumeration list(Name pName) throws NamingException {
        return list(pName.toString());
    }

    public NamingEnumeration list(String pName) throws NamingException {
        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public NamingEnumeration listBindings(Name pName) throws NamingException {
        return listBindings(pName.toString());
    }

    public NamingEnumeration listBindings(String pName)
            throws NamingException {

        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public void destroySubcontext(Name pName) throws NamingException {
        destroySubcontext(pName.toString());
    }

    public void destroySubcontext(String pName) throws NamingException {
        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public Context createSubcontext(Name pName) throws NamingException {
        return createSubcontext(pName.toString());
    }

    public Context createSubcontext(String pName) throws NamingException {
        throw new javax.naming.OperationNotSupportedException();
    }

    //---------------------------------------------------------------------

    public Object lookupLink(Name pName) throws NamingException {
        // No link handling is separate from lookup: links are resolved exactly like ordinary
        // names.
        return lookup(pName);
    }

    public Object lookupLink(String pName) throws NamingException {
        return lookup(pName);
    }

    //---------------------------------------------------------------------

    public NameParser getNameParser(Name pName) throws NamingException {
        return getNameParser(pName.toString());
    }

    public NameParser getNameParser(String pName) throws NamingException {
        // The same flat, case-sensitive parser is returned whatever name is passed.
        return FlatNameParser.getNameParser();
    }

    //---------------------------------------------------------------------

    public Name composeName(Name pName, Name pPrefix) throws NamingException {
        // The prefix is cloned so the caller's Name is left unchanged; pName's components are then
        // appended, e.g. prefix "a" and name "b/c" give "a/b/c".
        Name result = (Name)pPrefix.clone();
        result.addAll(pName);
        return result;
    }

    public String composeName(String pName, String pPrefix) throws NamingException {
        // Both strings are parsed with composite-name syntax, so slashes separate components
        // before joining.
        Name result = composeName(new CompositeName(pName),
                                  new CompositeName(pPrefix));
        return result.toString();
    }

    //---------------------------------------------------------------------

    public Object addToEnvironment(String pPropertyName, Object pPropertyValue) 
            throws NamingException {
        // The table is created on first use, so a context built without an environment can still
        // take properties.
        if (mEnvironment == null)
            mEnvironment = new Hashtable();

        // Returns the previous value for the property, or null if it was not set.
        return mEnvironment.put(pPropertyName, pPropertyValue);
    }

    public Object removeFromEnvironment(String pPropertyName) throws NamingException {
        // With no table yet, nothing can be removed and null is returned.
        if (mEnvironment == null)
            return null;

        return mEnvironment.remove(pPropertyName);
    }

    public Hashtable getEnvironment() throws NamingException {
        // Returns the live table, not a copy, or null if none was ever set, so changes made by the
        // caller show in this context.
        return mEnvironment;
    }

    //---------------------------------------------------------------------

    public void close() throws NamingException {
    }

    //---------------------------------------------------------------------

    public String getNameInNamespace() throws NamingException {
        // Fixed at "dynamo:/" for every instance, whatever names have been looked up.
        return URL_PREFIX + "/";
    }

    //---------------------------------------------------------------------

}  // end of class
