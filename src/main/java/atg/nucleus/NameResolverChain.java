package atg.nucleus;

import atg.nucleus.naming.ComponentName;

/**
 * This class represents a chain of NameResolvers, a list of NucleusNameResolvers.
 * 
 * It is used to chain together lists of NucleusNameResolvers into a long list
 * of NucleusNameResolvers.  A new link is placed in front of an existing
 * chain by constructing it with that chain.
 *	
 */
public class NameResolverChain
{
    //==========================================================================
    // STATICS

    /**
     * Static class version string.
     */
    public static String  CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/NameResolverChain.java#2 $$Change: 651448 $";

    
    //==========================================================================
    // MEMBERS
   
   /**
     * The NameResolver of this link in the chain
     */
    private NucleusNameResolver mNameResolver = null;
    
    /**
     * The next element in our chain
     */
    private NameResolverChain mChain = null;

    
    //==========================================================================
    // CONSTRUCTORS

    //-------------------------------------
    /**
     * Constructor to set the local NameResolver in this link of the
     * chain to a specified pResolver; the next link in the chain stays
     * null, terminating the chain.
     *
     * @param pResolver the NameResolver defined for this link in the chain.
     */
    
    public NameResolverChain (NucleusNameResolver pResolver)
    {
        mNameResolver = pResolver;
    }

    
    //-------------------------------------
    /**
     * Constructor defines this chain link's Name Resolver, plus defines 
     * the a chain of name resolvers as well.
     *
     * @param pChain the chain of NameResolvers that this chain now points to.
     * @param pResolver the NameResolver defined for THIS link in the chain.
     */

    public NameResolverChain (NameResolverChain pChain, 
                              NucleusNameResolver pResolver)
    {
        mChain = pChain;
        mNameResolver = pResolver;
    }

    //==========================================================================
    // PUBLIC METHODS

    //-------------------------------------
    /**
     * Given a ComponentName, return the java object of
     * the component (or configuration object) being
     * name, null otherwise.
     *
     * @param pName the name of the component being looked for/
     */


    public Object resolveName (ComponentName pName)
    {
        // First resolve the component in our own name resolver.  If that
        // doesn't work and we have a valid chain, give the chain a shot.
        Object ret = null;

        if (mNameResolver != null)
            ret = mNameResolver.resolveName (pName);

        if (ret == null && mChain != null)
            return mChain.resolveName (pName);

        return ret;
    }

    //-------------------------------------
    /**
     * Get the next element in the chain;
     * @return the next link in the chain, returns null if this is the last ling in the chain.
     */
    
    public NameResolverChain getNextResolver ()
    {
        return mChain;
    }

    //-------------------------------------
    /**
     * Get the local resolver for this link in the chain;
     * @return the local Name Resolver;
     */
    public NucleusNameResolver getLocalResolver ()
    {
        return mNameResolver;
    }
}
