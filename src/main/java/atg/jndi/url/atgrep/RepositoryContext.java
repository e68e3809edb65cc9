/*
 * Resolves repository item URLs of the form atgrep:/repository/itemDescriptor/id through the JNDI
 * Context interface, read-only. Registry services are first registered into a shared static list.
 * Lookup then strips the scheme and any query string and splits the rest into repository name,
 * item descriptor and id. It finds the repository by asking each registry in registration order,
 * then fetches the item from it. The Name overloads and lookupLink funnel into lookup(String),
 * lookupRepositoryItem adds a cast, and mutating or listing operations throw
 * OperationNotSupportedException.
 */
package atg.jndi.url.atgrep;

import atg.core.util.StringUtils;
import atg.jndi.url.dynamo.FlatNameParser;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.nucleus.RepositoryRegistryService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

/**
 * Lookups depend on registration having happened first: until a registry that holds the named
 * repository is registered, every lookup for it ends in NameNotFoundException.
 */
public class RepositoryContext implements Context
{

    // -------------------------------------
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/jndi/url/atgrep/RepositoryContext.java#2 $$Change: 651448 $";

    // -----------------------------------------------------------------------------
    // CONSTANTS
    // -----------------------------------------------------------------------------

    //-------------------------------------
    /** 
    *   Prefix for URLs 
    **/
    public static final String URL_PREFIX = "atgrep:";
    static final int URL_PREFIX_LENGTH = URL_PREFIX.length ();

    //-------------------------------------
    /** 
    *   Prefix of URLs 
    **/
    public static final String URL_PREFIX_SLASH = "atgrep:/";
    /**
     * Eight characters long; lookup cuts exactly this many from the front of a name that has
     * already been checked to start with the prefix.
     */
    static final int URL_PREFIX_SLASH_LENGTH = URL_PREFIX_SLASH.length ();

    //-------------------------------------
    /** 
    *   Parts Separator 
    **/
    public static final String PART_SEPARATOR = "/";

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
    *   Static shared instance of RepositoryContext 
    **/
    static Context sContext = new RepositoryContext ();

    //-------------------------------------
    /** 
    *   List of RepositoryRegistryServices 
    **/
    static List sRepositoryRegistryServiceList = Collections.synchronizedList (new ArrayList ());

    //-------------------------------------
    public RepositoryContext ()
    {
    }

    //-------------------------------------
    RepositoryContext (Hashtable pEnvironment)
    {
        // Clones the caller's table, so keys the caller adds or removes later do not show up here;
        // a null argument leaves the environment null, just as the no-arg constructor does.
        mEnvironment = (pEnvironment != null) ? ((Hashtable) pEnvironment.clone ()) : null;
    }

    //-------------------------------------
    /** 
    *   Convenience method for retreiving the RepositoryContext singleton 
    **/
    public static Context getContext ()
    {
        // Returns the instance built with the no-arg constructor; because that instance is shared,
        // an environment change made through it is seen by every caller of getContext.
        return sContext;
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#lookup(javax.naming.Name) 
    **/
    public Object lookup (Name pName) throws NamingException
    {
        // Flattens the Name to its string form, so it must still carry the full atgrep:/ prefix to
        // pass the check in lookup(String).
        return lookup (pName.toString ());
    }

    //-------------------------------------
    /** 
    *   Registers a RepositoryRegistryService unless it is already registered 
    **/
    public static synchronized void registerRepositoryRegistryService (RepositoryRegistryService pRepositoryRegistryService)
    {
        // The contains-then-add pair runs under the class lock, so concurrent registrations of one
        // service add it only once; duplicates are detected with equals, and a repeat call does
        // nothing.
        if (!sRepositoryRegistryServiceList.contains (pRepositoryRegistryService))
            sRepositoryRegistryServiceList.add (pRepositoryRegistryService);
    }

    //-------------------------------------
    /** 
    *   Allows one to lookup Repositories by repository name
    **/
    protected synchronized Repository getRepositoryByName (String pRepositoryName)
    {
        // Iterating a synchronized list requires holding the list's own monitor by hand; holding
        // it also makes registrations wait until the scan ends, because the wrapper's add uses the
        // same monitor.
        synchronized (sRepositoryRegistryServiceList)
        {
            for (Iterator iterRegistries = sRepositoryRegistryServiceList.iterator (); iterRegistries.hasNext ();)
            {
                RepositoryRegistryService registry = (RepositoryRegistryService) iterRegistries.next ();
                
                // Registries are asked in registration order, and the first one whose element
                // under this name is a Repository wins; a registry that returns null or another
                // type is skipped.
                Object objFound = registry.getElement (pRepositoryName);

                if (objFound instanceof Repository)
                    return (Repository) objFound;
            }
        }

        // No registry has a repository under this name; lookup reports this case exactly like a
        // missing item.
        return null;
    }

    //-------------------------------------
    /** 
    *   @see javax.naming.Context#lookup(java.lang.String) 
    **/
    public Object lookup (String pName) throws NamingException
    {
        // The check is case-sensitive and requires the slash, so a name such as
        // atgrep:Repo/user/42 is rejected with NamingException.
        if (!pName.startsWith (URL_PREFIX_SLASH))
            throw new NamingException ("Does not begin with '"+URL_PREFIX_SLASH+"': " + pName);

        // Remove the query string from the pName, if present
        int idxQuerySep = pName.lastIndexOf ("?");
        // Cuts at the last '?', so atgrep:/Repo/user/42?x=1 becomes atgrep:/Repo/user/42, and an
        // earlier '?' inside the id is kept. The shortened name is also what NameNotFoundException
        // reports.
        if (idxQuerySep != -1)
            pName = pName.substring (0, idxQuerySep);

        // Remove the protocol (atgrep:/) from the lookup
        String nameLookup = pName.substring (URL_PREFIX_SLASH_LENGTH);

        // Parse the name into the Repository name, ItemDescriptor Name and Repository Id
        String[] parts = StringUtils.splitStringAtString (nameLookup,PART_SEPARATOR);

        // Fewer than three segments cannot name a repository, a descriptor and an id; this case
        // surfaces as the unchecked IllegalArgumentException, not as a NamingException.
        if (parts.length < 3)
            throw (new IllegalArgumentException (pName));

        String strRepositoryName = parts [0];
        String strItemDescName = parts [1];

        // The id is everything after the item descriptor segment; the common case is a single
        // segment.
        String strRepoId = parts [2];

        // Extra segments are rejoined with '/': atgrep:/Repo/user/a/b splits into Repo, user, a
        // and b, and parts 2 onward are joined back into the id a/b.
        if (parts.length > 3)
        {
            StringBuffer strbuf = new StringBuffer (parts [2]);

            for (int i = 3; i < parts.length; i++)
            {
                strbuf.append (PART_SEPARATOR);
                strbuf.append (parts [i]);
            }

            strRepoId = strbuf.toString ();
        }

        // Perform the lookup
        RepositoryItem itemFound = null;

        // Check for the repository's existence
        Repository repositoryFound = getRepositoryByName (strRepositoryName);
        // A missing repository skips the fetch and leaves itemFound null, so it is reported the
        // same way as a missing item.
        if (repositoryFound != null)
        {
            // Repository exists
            try 
            {
                // The argument order is id first, then item descriptor name.
                itemFound = repositoryFound.getItem (strRepoId, strItemDescName);
            }
            catch (RepositoryException e)
            {
                // Repository failures are rethrown as NamingException with the exception's
                // toString as the message.
                throw new NamingException (e.toString ());
            }
        }

        // Throw a NameNotFoundException if the item does not exist
        if (itemFound == null)
            throw new NameNotFoundException (pName);

        // Return the item to the caller
        return itemFound;
    }

    //-------------------------------------
    /** 
    *   This is a convenience method for doing both the JNDI
    *   lookup and the cast.
    **/
    public static RepositoryItem lookupRepositoryItem (String pName) throws NamingException
    {
        // lookup only returns RepositoryItem instances, so the cast matches what it produces.
        // Errors arrive as NamingException, or as IllegalArgumentException when the name has too
        // few segments.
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
        // Links are treated as ordinary names, so lookupLink and lookup return the same item for
        // the same URL.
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
        // Ignores the name argument and returns the one shared flat parser for every name.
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
        // The table is created lazily on the first added property; put returns the previous value
        // for the key, or null.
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
        // Reports the same prefix that lookup requires, so names built on this root pass the
        // prefix check.
        return URL_PREFIX_SLASH;
    }
}
