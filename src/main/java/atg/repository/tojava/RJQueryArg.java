/*
 * Holds the settings for one argument of a query that code is to be generated for. Public bean
 * properties carry the argument's name, description, description resource key, resource bundle,
 * class name, and the repository and item descriptor names it refers to. Package-private
 * properties hold the owning query, a resolved item descriptor, a type string and an enumeration
 * flag, which only classes in this package can set. The class has no logic: each getter returns
 * what its setter last stored, so string and object fields stay null, and the flag false, until
 * set.
 */
package atg.repository.tojava;

//----------------------------------------------------------------------

/**
 * @beaninfo description: An argument of a query to be generated.
 */

public class RJQueryArg {

    // static

    //------------------------

    /**
     * Class version string
     */

    public static String  CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/RJQueryArg.java#2 $$Change: 651448 $";

    //------------------------------------
    // member variables
    //------------------------------------

    String mName;
    String mDescription;
    /**
     * Kept apart from mDescription and mResourceBundle; nothing in this class looks the key up in
     * the bundle or falls back from one to the other.
     */
    String mDescriptionResource;
    String mResourceBundle;
    /**
     * A class name held as text, separate from mArgType; neither is derived from the other here.
     */
    String mArgClass;
    String mRepositoryName;
    /**
     * Only names are stored; this class never resolves them to mArgItemDescriptor, so the names
     * and that object agree only if the caller sets both.
     */
    String mItemDescriptorName;
    /**
     * Back-reference to the query that owns this argument, with package-level access only.
     */
    RJQuery mQuery;
    RJItemDescriptor mArgItemDescriptor;
    String mArgType;
    /**
     * Starts false until setEnumeration is called.
     */
    boolean mEnumeration;

    //-------------------------------------
    // property: Name
    //-------------------------------------
    public String getName ()
    {
	return mName;
    }

    public void
	setName (String pName)
    {
	mName = pName;
    }

    //-------------------------------------
    // property: Description
    //-------------------------------------
    public String getDescription ()
    {
	return mDescription;
    }

    public void
	setDescription (String pDescription)
    {
	mDescription = pDescription;
    }

    //-------------------------------------
    // property: DescriptionResource
    //-------------------------------------
    public String getDescriptionResource ()
    {
	return mDescriptionResource;
    }

    public void
	setDescriptionResource (String pDescriptionResource)
    {
	mDescriptionResource = pDescriptionResource;
    }

    //-------------------------------------
    // property: ResourceBundle
    //-------------------------------------
    public String getResourceBundle ()
    {
	return mResourceBundle;
    }

    public void
	setResourceBundle (String pResourceBundle)
    {
	mResourceBundle = pResourceBundle;
    }

    //-------------------------------------
    // property: ArgClass
    //-------------------------------------
    public String getArgClass ()
    {
	return mArgClass;
    }

    public void
	setArgClass (String pArgClass)
    {
	mArgClass = pArgClass;
    }


    //-------------------------------------
    // property: RepositoryName
    //-------------------------------------
    /**
     * @beaninfo description: Repository that this item descriptor comes
     * from.
     */
    public String getRepositoryName ()
    {
	return mRepositoryName;
    }

    public void
	setRepositoryName (String pRepository)
    {
	mRepositoryName = pRepository;
    }


    //-------------------------------------
    // property: ItemDescriptorName
    //-------------------------------------
    /**
     * @beaninfo description: Name of item descriptor to be used as argument.
     */
    public String getItemDescriptorName ()
    {
	return mItemDescriptorName;
    }

    public void
	setItemDescriptorName (String pItemDescriptorName)
    {
	mItemDescriptorName = pItemDescriptorName;
    }

    //-------------------------------------
    // property: Query
    //-------------------------------------
    RJQuery
	getQuery ()
    {
	return mQuery;
    }

    /**
     * Package-private, so code outside this package cannot attach the argument to a query.
     */
    void
	setQuery (RJQuery pQuery)
    {
	mQuery = pQuery;
    }


    //-------------------------------------
    // property: ArgItemDescriptor
    //-------------------------------------
    RJItemDescriptor
	getArgItemDescriptor ()
    {
	return mArgItemDescriptor;
    }

    /**
     * Stores the descriptor as given; it is not checked against mItemDescriptorName.
     */
    void
	setArgItemDescriptor (RJItemDescriptor pArgItemDescriptor)
    {
	mArgItemDescriptor = pArgItemDescriptor;
    }


    //-------------------------------------
    // property: ArgType
    //-------------------------------------
    String
	getArgType ()
    {
	return mArgType;
    }

    void
	setArgType (String pArgType)
    {
	mArgType = pArgType;
    }


    //-------------------------------------
    // property: Enumeration
    //-------------------------------------
    boolean
        isEnumeration ()
    {
        return mEnumeration;
    }

    void
        setEnumeration (boolean pEnumeration)
    {
        mEnumeration = pEnumeration;
    }


} // end of class
