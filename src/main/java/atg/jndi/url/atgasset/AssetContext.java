/*
 * Exposes asset lookup through the JNDI Context interface as a read-only naming context. Every
 * lookup path ends in lookup(String), which passes the whole name to the asset resolver obtained
 * from AssetUtils and returns the wrapper it resolves. The Name overloads and lookupLink funnel
 * into that method, and lookupRepositoryItem adds a cast on top. Operations that would change or
 * enumerate bindings all throw OperationNotSupportedException. One shared instance is reached
 * through getContext, and the environment table belongs to each instance and is created on the
 * first addToEnvironment call.
 */
package atg.jndi.url.atgasset;

import atg.jndi.url.dynamo.FlatNameParser;
import atg.repository.RepositoryItem;
import atg.service.asset.AssetResolver;
import atg.service.asset.AssetResolverException;
import atg.service.asset.AssetUtils;
import atg.service.asset.AssetWrapper;

import java.util.Hashtable;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Keeps no bindings of its own: names are resolved afresh on each call, and the only per-instance
 * state is the environment table.
 */
public class AssetContext implements Context
{

    // -------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/jndi/url/atgasset/AssetContext.java#2 $$Change: 651448 $";

    // -----------------------------------------------------------------------------
    // PROPERTIES
    // -----------------------------------------------------------------------------

    //-------------------------------------
    /** 
    *   Environment 
    **/
    Hashtable mEnvironment = null;

    //-------------------------------------
    /** 
    *   Static shared instance of AssetContext 
    **/
    static Context sContext = new AssetContext ();

    //-------------------------------------
    public AssetContext ()
    {
    }

    //-------------------------------------
    AssetContext (Hashtable pEnvironment)
    {
        // Clones the caller's table, so keys the caller adds or removes later do not show up here;
        // a null argument leaves the environment null, just as the no-arg constructor does.
        mEnvironment = (pEnvironment != null) ? ((Hashtable) pEnvironment.clone ()) : null;
    }

    //-------------------------------------
    /** 
    *   Convenience method for retreiving the AssetContext singleton 
    **/
    public static Context getContext ()
    {
        // Returns the instance built with the no-arg constructor, so its environment starts null,
        // and any addToEnvironment call on it is seen by every other caller of getContext.
        return sContext;
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#lookup(javax.naming.Name) 
    **/
    public Object lookup (Name pName) throws NamingException
    {
        // Flattens the Name to its string form, so a composite name reaches the resolver as one
        // string rather than component by component.
        return lookup (pName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#lookup(java.lang.String) 
    **/
    public Object lookup (String pName) throws NamingException
    {
        // Get the asset resolver
        AssetResolver assetResolver = AssetUtils.getAssetResolver ();
        
        // Perform the lookup
        AssetWrapper assetWrapper = null;
        try
        {
            // The name, including any scheme prefix, goes to the resolver unchanged, so the
            // resolver alone decides which name syntax is accepted.
            assetWrapper = assetResolver.resolveAsset (pName);
        }
        catch (AssetResolverException e)
        {
            // Resolver failures are rethrown as NamingException with the resolver exception's
            // toString as the message, so JNDI callers see a single checked exception type.
            throw new NamingException (e.toString ());
        }

        // Throw a NameNotFoundException if the item does not exist
        if (assetWrapper == null)
            throw new NameNotFoundException (pName);

        // Return the asset wrapper to the caller
        return assetWrapper;
    }

    //-------------------------------------
    /** 
    *   This is a convenience method for doing both the JNDI
    *   lookup and the cast.
    **/
    public static RepositoryItem lookupRepositoryItem (String pName) throws NamingException
    {
        // Goes through the shared instance and casts whatever the resolver returned. A
        // ClassCastException follows if that object is not a RepositoryItem, and
        // NameNotFoundException follows if nothing resolved.
        return (RepositoryItem) sContext.lookup (pName);
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#bind(javax.naming.Name,java.lang.Object) 
    **/
    public void bind (Name pName,Object pObject) throws NamingException
    {
        // Like every Name overload here, this converts to a string and delegates, so the String
        // method alone decides what is supported.
        bind (pName.toString (),pObject);
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#bind(java.lang.String,java.lang.Object) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public void bind (String pName,Object pObject) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#rebind(javax.naming.Name,java.lang.Object) 
    **/
    public void rebind (Name pName,Object pObject) throws NamingException
    {
        rebind (pName.toString (),pObject);
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#rebind(java.lang.String,java.lang.Object) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public void rebind (String pName, Object pObject) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#unbind(javax.naming.Name) 
    **/
    public void unbind (Name pName) throws NamingException
    {
        unbind (pName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#unbind(java.lang.String) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public void unbind (String pName) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#rename(javax.naming.Name,javax.naming.Name) 
    **/
    public void rename (Name pOldName,Name pNewName) throws NamingException
    {
        rename (pOldName.toString (), pNewName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#rename(java.lang.String,java.lang.String) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public void rename (String pOldName,String pNewName) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#list(javax.naming.Name) 
    **/
    public NamingEnumeration list (Name pName) throws NamingException
    {
        return list (pName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#list(java.lang.String) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public NamingEnumeration list (String pName) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#listBindings(javax.naming.Name) 
    **/
    public NamingEnumeration listBindings (Name pName) throws NamingException
    {
        return listBindings (pName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#listBindings(java.lang.String) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public NamingEnumeration listBindings (String pName) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#destroySubcontext(javax.naming.Name) 
    **/
    public void destroySubcontext (Name pName) throws NamingException
    {
        destroySubcontext (pName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#destroySubcontext(java.lang.String) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public void destroySubcontext (String pName) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#createSubcontext(javax.naming.Name) 
    **/
    public Context createSubcontext (Name pName) throws NamingException
    {
        return createSubcontext(pName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#createSubcontext(java.lang.String) 
    *   This method is not supported.
    *   @throws OperationNotSupportedException
    **/
    public Context createSubcontext (String pName) throws NamingException
    {
        throw new OperationNotSupportedException ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#lookupLink(javax.naming.Name) 
    **/
    public Object lookupLink (Name pName) throws NamingException
    {
        // Links are treated as ordinary names, so lookupLink and lookup return the same object for
        // the same name.
        return lookup (pName);
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#lookupLink(java.lang.String) 
    **/
    public Object lookupLink (String pName) throws NamingException
    {
        return lookup (pName);
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#getNameParser(javax.naming.Name) 
    **/
    public NameParser getNameParser (Name pName) throws NamingException
    {
        return getNameParser (pName.toString ());
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#getNameParser(java.lang.String) 
    **/
    public NameParser getNameParser (String pName) throws NamingException
    {
        // Ignores the name argument and returns the one shared flat parser, so every name under
        // this context is parsed the same way.
        return FlatNameParser.getNameParser ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#composeName(javax.naming.Name,javax.naming.Name) 
    **/
    public Name composeName (Name pName,Name pPrefix) throws NamingException
    {
        // Clones the prefix so the caller's Name is not modified, then appends the name's
        // components; for prefix a/b and name c the result is a/b/c.
        Name result = (Name) pPrefix.clone ();

        result.addAll (pName);

        return result;
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#composeName(java.lang.String,java.lang.String) 
    **/
    public String composeName (String pName, String pPrefix) throws NamingException
    {
        // Both strings are parsed as composite names, so '/' separates components; for example,
        // name "x" with prefix "y" yields "y/x".
        Name result = composeName (new CompositeName (pName), new CompositeName (pPrefix));

        return result.toString ();
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#addToEnvironment(java.lang.String,java.lang.Object) 
    **/
    public Object addToEnvironment (String pPropertyName,Object pPropertyValue) throws NamingException
    {
        // The table is created lazily, so a context built without an environment gets one when its
        // first property is added; put returns the previous value for the key, or null.
        if (mEnvironment == null)
            mEnvironment = new Hashtable ();
        
        return mEnvironment.put (pPropertyName, pPropertyValue);
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#removeFromEnvironment(java.lang.String) 
    **/
    public Object removeFromEnvironment (String pPropertyName) throws NamingException
    {
        // With no table yet there is nothing to remove, so null is returned, the same result as
        // for an absent key.
        if (mEnvironment == null)
            return null;
        else
            return mEnvironment.remove (pPropertyName);
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#getEnvironment 
    **/
    public Hashtable getEnvironment () throws NamingException
    {
        // Returns the live table rather than a copy, and null until a property has been added or a
        // table was passed to the constructor.
        return mEnvironment;
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#close() 
    **/
    public void close () throws NamingException
    {
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#getNameInNamespace 
    **/
    public String getNameInNamespace () throws NamingException
    {
        // Fixed root name: the context has no subcontexts, so every asset is resolved from the top
        // of this namespace.
        return "atgasset:/";
    }
}
