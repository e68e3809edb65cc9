package atg.nucleus;

import atg.core.util.ResourceUtils;
import atg.nucleus.naming.ComponentName;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;

import java.util.ResourceBundle;

/**
* A service that keeps a reference to another component, named by a component
* path that can be set on this service, and provides that reference to whomever
* needs it.
**/

public class GenericReference extends GenericService
// -----------------------------------
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/GenericReference.java#2 $$Change: 651448 $";

  //-------------------------------------
  // ResourceBundle
  //-------------------------------------

  private static final String RESOURCE_BUNDLE_NAME =
    "atg.nucleus.NucleusResources";

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, LangLicense.getLicensedDefault());

  //-------------------------------------
  // Properties
  //-------------------------------------

  /** Resolve Count */
  int mResolveCount=0;

  /** Path to component to keep reference to */
  ComponentName mComponentPath;
  public void setComponentPath(String pComponentPath)
  {
    // A null path clears the target. doStartService then fails.
    if (pComponentPath != null) {
      mComponentPath = ComponentName.getComponentName(pComponentPath);
    } else {
      mComponentPath = null;
    }
  }

  public String getComponentPath() {
    // Returns the path in its string form, or null when none is set.
    if (mComponentPath != null) return mComponentPath.getName(); else return null;
  }

  /** UseRequestNameResolver */
  boolean mUseRequestNameResolver=false;
  public void setUseRequestNameResolver (boolean pUseRequestNameResolver) {
      mUseRequestNameResolver=pUseRequestNameResolver;
  }
  public boolean getUseRequestNameResolver () {
      return mUseRequestNameResolver;
  }

  /** Reference value to be exported */
  Object mReference;
  public Object getReference()
  {
    // Before start, or while the target resolved to null, each call resolves again, at most 100
    // times in all. That result is not stored. After the 100th such call, null is returned until
    // start sets mReference.
    if((mReference==null)&&(mComponentPath!=null))
    {
	if(mResolveCount < 100)
	{
	    ++mResolveCount;
	    return resolveName();
	}
    }

    return mReference;
  }

  // Follows chained references, up to a fixed number of steps
  static Object findReferenceObject(Object pObject)
  {
      if( pObject instanceof GenericReference )
      {
	  GenericReference genericRef = (GenericReference) pObject;
	  Object obj = genericRef.getReference();
	  // Follows up to 1000 further links. For example, if A refers to B and B refers to object X,
	  // the result is X. A cycle stops after 1000 steps and returns whichever GenericReference it
	  // reached.
	  for(int count=0; (count<1000)&&((obj instanceof GenericReference));
	      ++count)
	  {
	      genericRef = (GenericReference)obj;
	      obj = genericRef.getReference();
	  }
	  return obj;
      }

      return pObject;
  }

  //---------------------------------------------------------------------------
  // service lifecycle methods
  //---------------------------------------------------------------------------

  /**
  * Called to start this service.  Resolves the reference and binds it under this name
  **/

  public void doStartService()
    throws ServiceException
  {
    // A path is required; without one, start fails with a ServiceException.
    if (getComponentPath()==null)
    {
      String msg=ResourceUtils.getMsgResource ("componentPathIsNull", RESOURCE_BUNDLE_NAME, sResourceBundle);
      throw new ServiceException (msg);
    }

    if (isLoggingInfo ()) {
        Object[] args = { getComponentPath() };

        String msg = ResourceUtils.getMsgResource ("resolveReference",
                    RESOURCE_BUNDLE_NAME, sResourceBundle, args);
      
        logInfo(msg);
    }
    mReference=resolveName();

    //auto-resolve the absolute name so we don't just get a null later on
    if (mReference instanceof GenericService)
      ((GenericService)mReference).getAbsoluteName();

    // Replaces this service's own entry in its name context with the target, so later lookups of
    // this name return the target itself. A null target removes the entry. This needs the service
    // to be bound, since getNameContext() is otherwise null.
    if (mReference!=null)
        getNameContext().putElement(getName(), mReference);
    else
        getNameContext().removeElement(getName());
  }

  //-------------------------------------
    protected Object resolveName ()
    {
      Object l_reference = null;

      // When set, the target is resolved through the current request instead of this service's
      // name context.
      if(getUseRequestNameResolver()) 
          l_reference = ServletUtil.getCurrentRequest().resolveName(mComponentPath);
      else
          l_reference = resolveName(mComponentPath);

      return l_reference;
    }
}
