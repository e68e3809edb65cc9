package atg.repository.tojava;

import atg.core.util.StringUtils;
import atg.repository.Repository;

import java.util.HashMap;
import java.util.Map;

//----------------------------------------------------------------------

/**
 * The Repository object describes a repository.
 *
 * <PRE>
 * @beaninfo description: The Repository object describes a repository.
 * </PRE>
 */
public class RJRepository {

    //====================================================================
    // static variables
    //====================================================================

    //----------------------
    // class version string
    //----------------------

    public static String
	CLASS_VERSION =
	"$Id: //product/DAS/version/10.0.3/Java/atg/repository/tojava/RJRepository.java#2 $$Change: 651448 $";

    //====================================================================
    // members
    //====================================================================

    String              mName;
    /**
     * These fields have package access, so classes in this package can read and write them
     * directly without going through the setters.
     */
    String              mVersionedRepositoryName;
    String              mPackageName;
    String              mHomeFactoryName;
    /**
     * Arrays here are kept by reference as passed, so later changes by the caller show through,
     * and a null array is stored as null.
     */
    String[]            mHomeFactoryImplementsInterfaces;
    String              mRepositoryHomesName;
    String              mBeanHomesName;
    String              mVersionedRepositoryHomesName;
    String              mResourceBundle;
    RJItemDescriptor[]  mItemDescriptors;
    /**
     * This array and mExcludeItemDescriptorByName are separate. The lookup methods below read only
     * the map, so a name that is only in this array is not found by hasExcludeItemDescriptor.
     */
    String[]            mExcludeItemDescriptors;
    RJRepositoryToJava  mRepositoryToJava;
    Repository          mRepository;
    
    //-------------------------------------
    // property: Name
    //-------------------------------------
    /**
     * @beaninfo description: The name of this repository.
     */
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
    // property: VersionedRepositoryName
    //-------------------------------------
    /**
     * @beaninfo description: The name of the versioned repository.
     */
    public String
	getVersionedRepositoryName ()
    {
	return mVersionedRepositoryName;
    }

    public void
	setVersionedRepositoryName (String pVersionName)
    {
	mVersionedRepositoryName = pVersionName;
    }

    //-------------------------------------
    // property: PackageName
    //-------------------------------------
    /**
     * @beaninfo description: The package name to which all classes
     * in this repository should be generated.
     */
    public String
	getPackageName ()
    {
	return mPackageName;
    }

    public void
	setPackageName (String pPackageName)
    {
	mPackageName = pPackageName;
    }

    //-------------------------------------
    // property: HomeFactoryName
    //-------------------------------------
    /**
     * @beaninfo description: The name of the home factory to be generated.
     */
    public String
	getHomeFactoryName ()
    {
	return mHomeFactoryName;
    }

    public void
	setHomeFactoryName (String pHomeFactoryName)
    {
	mHomeFactoryName = pHomeFactoryName;
    }

    //-------------------------------------
    // property: HomeFactoryImplementsInterfaces
    //-------------------------------------
    public String[]
	getHomeFactoryImplementsInterfaces ()
    {
	return mHomeFactoryImplementsInterfaces;
    }

    public void
	setHomeFactoryImplementsInterfaces (String [] pImplementsInterface)
    {
	mHomeFactoryImplementsInterfaces = pImplementsInterface;
    }


    //-------------------------------------
    // property: RepositoryHomesName
    //-------------------------------------
    /**
     * @beaninfo description: The name of the repository homes object.
     */
    public String
	getRepositoryHomesName ()
    {
	return mRepositoryHomesName;
    }

    public void
	setRepositoryHomesName (String pRepositoryHomesName)
    {
	mRepositoryHomesName = pRepositoryHomesName;
    }

    //-------------------------------------
    // property: BeanHomesName
    //-------------------------------------
    /**
     * @beaninfo description: The name of the bean homes object.
     */
    public String
	getBeanHomesName ()
    {
	return mBeanHomesName;
    }

    public void
	setBeanHomesName (String pBeanHomesName)
    {
	mBeanHomesName = pBeanHomesName;
    }

    //-------------------------------------
    // property: VersionedRepositoryHomesName
    //-------------------------------------
    /**
     * @beaninfo description: The name of the versioned repository
     * homes object.
     */
    public String
	getVersionedRepositoryHomesName ()
    {
	return mVersionedRepositoryHomesName;
    }

    public void
	setVersionedRepositoryHomesName (String pRepositoryHomesName)
    {
	mVersionedRepositoryHomesName = pRepositoryHomesName;
    }

    //-------------------------------------
    // property: ResourceBundle
    //-------------------------------------
    /**
     * @beaninfo description: The default resource bundle to use for
     * retrieving properties from resource bundles.
     *
     */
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
    // property: ItemDescriptors
    //-------------------------------------
    /**
     * @beaninfo description: This property specifies the item
     * descriptors that we want to build object for.
     */
    public RJItemDescriptor[]
	getItemDescriptors ()
    {
	return mItemDescriptors;
    }

    public void
	setItemDescriptors (RJItemDescriptor[] pItemDescriptors)
    {
	mItemDescriptors = pItemDescriptors;
    }

    //-------------------------------------
    // property: ExcludeItemDescriptors
    //-------------------------------------
    /**
     * @beaninfo description: This lists the names of the item
     * descriptors that should to be ignored during generation.
     */
    public String[]
	getExcludeItemDescriptors ()
    {
	return mExcludeItemDescriptors;
    }

    public void
	setExcludeItemDescriptors (String[] pExcludeItemDescriptors)
    {
	mExcludeItemDescriptors = pExcludeItemDescriptors;
    }

    //-------------------------------------
    // property: RepositoryToJava
    //-------------------------------------
    protected RJRepositoryToJava
	getRepositoryToJava ()
    {
	return mRepositoryToJava;
    }

    protected void
	setRepositoryToJava (RJRepositoryToJava pRepositoryToJava)
    {
	mRepositoryToJava = pRepositoryToJava;
    }

    //-------------------------------------
    // property: Repository
    //-------------------------------------
    /**
     * This is the Repository object that handles this collection of
     * item descriptors.
     */
    public Repository
	getRepository ()
    {
	return mRepository;
    }

    /**
     * Only the getter is public; the Repository is set through this protected setter or directly
     * by package code.
     */
    protected void
	setRepository (Repository pRepository)
    {
	mRepository = pRepository;
    }


    //-------------------------------------
    // property: ItemDescriptorByName
    //-------------------------------------
    Map mItemDescriptorByName = new HashMap();

    /**
     * The map starts as an empty HashMap, so lookups return null until it is filled. Passing null
     * to the setter makes later lookups throw NullPointerException.
     */
    protected Map
	getItemDescriptorByName ()
    {
	return mItemDescriptorByName;
    }

    protected void
	setItemDescriptorByName (Map pItemDescriptorByName)
    {
	mItemDescriptorByName = pItemDescriptorByName;
    }

    /**
     * Keyed by item descriptor name. Only the key set is consulted by hasExcludeItemDescriptor;
     * the stored values are never read in this class.
     */
    Map mExcludeItemDescriptorByName = new HashMap();

    protected Map
	getExcludeItemDescriptorByName ()
    {
	return mExcludeItemDescriptorByName;
    }

    protected void
	setExcludeItemDescriptorByName (Map pExcludeItemDescriptorByName)
    {
	mExcludeItemDescriptorByName = pExcludeItemDescriptorByName;
    }

    //------------------------
    // property: UseDefaultValuesForBeanProperties
    //------------------------
    //
    // Whether or not default property values should be supplied
    // by code generated for this repository.

    private boolean mUseDefaultValuesForBeanProperties;

    /**
     * Defaults to false until set.
     */
    public void
        setUseDefaultValuesForBeanProperties (boolean pUseDefaultValuesForBeanProperties)
    {
        mUseDefaultValuesForBeanProperties = pUseDefaultValuesForBeanProperties;
    }

    public boolean
        isUseDefaultValuesForBeanProperties ()
    {
        return mUseDefaultValuesForBeanProperties;
    }

    /**
     * Defaults to false until set.
     */
    private boolean mExternal;
    
    public void
        setExternal (boolean pExternal)
    {
        mExternal = pExternal;
    }

    public boolean
        isExternal ()
    {
        return mExternal;
    }
    
    //====================================================================
    // preprocessing methods
    //====================================================================
    
    protected boolean
	hasExcludeItemDescriptor (String pName)
    {
	// This is an exact, case-sensitive key match. A null name is found only if a null key was
	// stored.
	return mExcludeItemDescriptorByName.containsKey(pName);
    }
    
    protected RJItemDescriptor
	getItemDescriptor (String pName)
    {
	// Returns null for an unknown name. The cast throws ClassCastException if a value of another
	// type was put in the map.
	return (RJItemDescriptor)mItemDescriptorByName.get (pName);
    }


    //====================================================================
    // helper methods
    //====================================================================

    public boolean
	skipVersionedImplementation ()
    {
	// The result depends only on VersionedRepositoryName, as judged by StringUtils.isEmpty;
	// VersionedRepositoryHomesName is not consulted.
	return StringUtils.isEmpty (getVersionedRepositoryName ());
    }

} // end of class
