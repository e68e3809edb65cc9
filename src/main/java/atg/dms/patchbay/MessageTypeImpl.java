/*
 * Describes one message type: its JMS type string, the DynamicBeanInfo for its payload, the
 * payload class name, and display metadata such as the name, description, and hidden and expert
 * flags. The display name and description are resolved on each call. Each getter tries a key in a
 * named ResourceBundle first, then a literal value, then a fallback. The constructor is
 * package-private, and the class name has no setter, so it is fixed once the object is built.
 */
package atg.dms.patchbay;

import atg.beans.DynamicBeanInfo;
import atg.dms.registry.MessageType;
import atg.service.dynamo.LangLicense;

import java.io.Serializable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageTypeImpl
  implements MessageType, Serializable
{
  //---------------------------------------------------------------------------
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/MessageTypeImpl.java#2 $$Change: 651448 $";

  ///////////////////////////////////////////////////////////////////////////
  //
  // Properties
  //

  public String getJMSType()
  {
    return mJMSType;
  }
  
  public void setJMSType(String pJMSType)
  {
    mJMSType = pJMSType;
  }
  
  String mJMSType;


  public DynamicBeanInfo getBeanInfo()
  {
    return mBeanInfo;
  }

  public void setBeanInfo(DynamicBeanInfo pBeanInfo)
  {
    mBeanInfo = pBeanInfo;
  }

  DynamicBeanInfo mBeanInfo;


  public void setMessageContext(String pMessageContext)
  {
    mMessageContext = pMessageContext;
  }

  public String getMessageContext()
  {
    return mMessageContext;
  }

  String mMessageContext;


  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  public String getDisplayName()
  {
    // The bundle is consulted only when a resource key is set and a bundle name is configured. A
    // key missing from the bundle is swallowed, so lookup falls through to the literal name
    // instead of failing.
    if (mDisplayNameResource != null)
    {
      ResourceBundle bundle = getBundle();
      
      if (bundle != null)
      {
        try
        {
          return bundle.getString(mDisplayNameResource);
        }
        catch (MissingResourceException mre)
        {
        }
      }
    }

    // If neither the resource nor the literal name is available, the JMS type is used. For a type
    // built with JMS type orderPlaced and nothing else set, the display name is orderPlaced.
    return (mDisplayName != null) ? (mDisplayName) : (mJMSType);
  }

  String mDisplayName;


  public void setDisplayNameResource(String pDisplayNameResource)
  {
    mDisplayNameResource = pDisplayNameResource;
  }

  public String getDisplayNameResource()
  {
    return mDisplayNameResource;
  }

  String mDisplayNameResource;


  public void setDescription(String pDescription)
  {
    mDescription = pDescription;
  }

  public String getDescription()
  {
    if (mDescriptionResource != null)
    {
      ResourceBundle bundle = getBundle();
      
      if (bundle != null)
      {
        try
        {
          return bundle.getString(mDescriptionResource);
        }
        catch (MissingResourceException mre)
        {
        }
      }
    }

    // Falls back to getDisplayName(), not to the JMS type directly, so the description passes
    // through the whole display-name chain. With only the JMS type orderPlaced set, both getters
    // return orderPlaced.
    return (mDescription != null) ? (mDescription) : (getDisplayName());
  }

  String mDescription;


  public void setDescriptionResource(String pDescriptionResource)
  {
    mDescriptionResource = pDescriptionResource;
  }

  public String getDescriptionResource()
  {
    return mDescriptionResource;
  }

  String mDescriptionResource;


  public void setResourceBundle(String pResourceBundle)
  {
    mResourceBundle = pResourceBundle;
  }

  public String getResourceBundle()
  {
    return mResourceBundle;
  }
  String mResourceBundle;

  /**
   * A null bundle name yields null, which tells both getters to skip resource lookup. Otherwise
   * the bundle is looked up anew on every call, using the locale from
   * LangLicense.getLicensedDefault().
   */
  public ResourceBundle getBundle()
  {
    if (mResourceBundle == null)
      return null;

    return ResourceBundle.getBundle(mResourceBundle, LangLicense.getLicensedDefault());
  }

  public void setHidden(boolean pHidden)
  {
    mHidden = pHidden;
  }

  public boolean isHidden()
  {
    return mHidden;
  }

  boolean mHidden;


  public void setExpert(boolean pExpert)
  {
    mExpert = pExpert;
  }

  public boolean isExpert()
  {
    return mExpert;
  }

  boolean mExpert;


  ///////////////////////////////////////////////////////////////////////////


  public String getClassName()
  {
    return mClassName;
  }

  /**
   * Set only by the constructor; no setter exists.
   */
  String mClassName;
    

  ///////////////////////////////////////////////////////////////////////////
  //
  // Constructors / Private Methods
  //


  /**
   *
   * Constructor
   *
   **/
  MessageTypeImpl(String pJMSType,
		  DynamicBeanInfo pBeanInfo,
		  String pClassName)
  {
    mJMSType = pJMSType;
    mBeanInfo = pBeanInfo;
    mClassName = pClassName;
  }
  

}
