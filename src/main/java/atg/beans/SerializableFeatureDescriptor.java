package atg.beans;

import atg.nucleus.Nucleus;
import atg.service.dynamo.LangLicense;

import java.beans.FeatureDescriptor;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * FeatureDescriptor is not Serializable, so its state is not written by default serialization.
 * writeObject and readObject below carry it by hand.
 */
public class SerializableFeatureDescriptor
  extends FeatureDescriptor
  implements java.io.Serializable
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/beans/SerializableFeatureDescriptor.java#2 $$Change: 651448 $";
  static final long serialVersionUID = -2838051153704950676L;

  //-------------------------------------
  /** Attribute (key) under which the name of the resource bundle used
   *  to resolve the display name and short description resources is stored.
   */
  public static final String BUNDLE_ATTRIBUTE_NAME = "resourceBundle";
  
  //-------------------------------------
  /** Attribute (key) under which the locale associated with the resource
   *  bundle is stored.  If present, it is appended to the display name,
   *  so that multiple property descriptors with the same base display
   *  name can be told apart.
   */
  public static final String LOCALE_ATTRIBUTE_NAME = "locale";
  

  //----------------------------------------
  /**
   * Cached lower-cased display name, used for sorting.  Transient
   * so it doesn't get serialized.
   **/
  private transient String mDisplaySortString;

  //----------------------------------------
  /**
   * Cached lower-cased name, used for sorting.  Transient
   * so it doesn't get serialized.
   **/
  private transient String mSortString;

  //----------------------------------------
  /**
   * The resource key for display name.
   **/
  String mDisplayNameResource;

  //----------------------------------------
  /**
   * The resource key for short description.
   **/
  String mShortDescriptionResource;

  //----------------------------------------
  /** This returns getDisplayName().
   **/
  public String toString ()
  {
    return getDisplayName ();
  } 

  //-------------------------------------
  /**
   * Returns a cached copy of this feature descriptor's getDisplayName ().
   * toLowerCase()'d presumably for use when comparing against user
   * specified Strings.
   **/
  public String getDisplaySortString ()
  {
    // Computed on the first call and then kept, so a later change of display name, locale or
    // bundle does not refresh it. toLowerCase uses the default JVM locale.
    if (mDisplaySortString == null 
        && getDisplayName () != null)
      mDisplaySortString = getDisplayName ().toLowerCase ();

    return mDisplaySortString;
  } // getDisplaySortString

  //-------------------------------------
  /**
   * Returns a cached copy of this feature descriptor's getName ()
   * toLowerCase()'d presumably for use when comparing against user
   * specified Strings.
   **/
  public String getSortString ()
  {
    if (mSortString == null 
        && getName () != null)
      mSortString = getName ().toLowerCase ();

    return mSortString;
  } // getSortString

  //-------------------------------------
  /**
   * If a DisplayNameResource has been provided then try to
   * resolve it using the ResourceBundle provided via the
   * "resourceBundle" attribute.
   **/
  public String getDisplayName ()
  {
    // With no resource key this falls back to the inherited display name, which FeatureDescriptor
    // defaults to getName().
    if (mDisplayNameResource == null) return super.getDisplayName ();

    // getResourceBundle is called outside the try, so a missing bundle throws
    // MissingResourceException to the caller. Only a missing key is caught below.
    ResourceBundle b = getResourceBundle ();

    // With no bundle attribute, the resource key itself is shown so the text is never null.
    if (b == null) return mDisplayNameResource;

    try {
      String displayName = b.getString (mDisplayNameResource);

      // The locale suffix is added only when the key resolves. For example, "Price" with locale
      // "fr" gives "Price (fr)".
      String locale = (String) getValue (LOCALE_ATTRIBUTE_NAME);

      if (locale != null)
        displayName += " (" + locale + ")";

      return displayName;
    }
    catch (MissingResourceException mre) { return mDisplayNameResource; }
  } 

  //-------------------------------------
  /**
   * Set the display name resource name 
   *
   * @param pDisplayNameResource is the resource name to 
   * the display name resource
   **/
  public void setDisplayNameResource (String pDisplayNameResource)
  {
    mDisplayNameResource = pDisplayNameResource;
  } 

  //-------------------------------------
  /**
   * Get the display name resource name
   *
   * @return the resource name for the display name resource
   **/
  public String getDisplayNameResource ()
  {
    return mDisplayNameResource;
  } 

  //-------------------------------------
  /**
   * If a ShortDescriptionResource has been provided then try to
   * resolve it using the ResourceBundle provided via the
   * "resourceBundle" attribute.
   **/
  public String getShortDescription ()
  {
    if (mShortDescriptionResource == null) {
      String desc=super.getShortDescription();
      // FeatureDescriptor defaults the short description to the display name. A description still
      // equal to that default is replaced by the resolved getDisplayName(), so the localized name
      // shows.
      if (desc != null && desc.equals(super.getDisplayName()))
        return getDisplayName();
      else
        return desc;
    }

    ResourceBundle b = getResourceBundle ();

    // With no bundle attribute, the resource key is returned as the text.
    if (b == null) return mShortDescriptionResource;

    try {
      return b.getString (mShortDescriptionResource);
    }
    catch (MissingResourceException mre) { return mShortDescriptionResource; }
  } // getShortDescription

  //-------------------------------------
  /**
   * Set the short description resource name 
   *
   * @param pShortDescriptionResource is the resource name to 
   * the short description resource
   **/
  public void setShortDescriptionResource (String pShortDescriptionResource)
  {
    mShortDescriptionResource = pShortDescriptionResource;
  } 

  //-------------------------------------
  /**
   * Get the description resource name
   *
   * @return the resource name for the short description resource
   **/
  public String getShortDescriptionResource ()
  {
    return mShortDescriptionResource;
  } 

  //---------------------------------------------
  /**
   * This searches for the stored name of a ResourceBundle and then
   * looks up & returns the ResourceBundle of that name for the
   * licensed default locale.
   **/
  public ResourceBundle getResourceBundle ()
  {
    String bundleName = (String) getValue (BUNDLE_ATTRIBUTE_NAME);
    if (bundleName == null) return null;
    // The bundle is looked up on every call and always uses the licensed default locale, never a
    // per-request one.
    return ResourceBundle.getBundle (bundleName, LangLicense.getLicensedDefault());
  }


  //-------------------------------------
  /**
   * Copy attributes from the passed in feature descriptor pDesc
   * into this descriptor object.
   * @param pDesc - the FeatureDescriptor to copy attribute data into this descriptor.
   **/
  protected void copyFeatureDescriptor (FeatureDescriptor pDesc) 
  {
    // The source's getters resolve resources, so resolved text is stored here as the plain values.
    // Resource keys are copied only from a SerializableFeatureDescriptor; otherwise this object
    // keeps its own keys, and they still win over the plain text.
    setExpert (pDesc.isExpert ());
    setHidden (pDesc.isHidden ());
    setPreferred (pDesc.isPreferred ());
    setShortDescription (pDesc.getShortDescription ());
    if (pDesc instanceof SerializableFeatureDescriptor) {
      setShortDescriptionResource (((SerializableFeatureDescriptor) pDesc).getShortDescriptionResource ());
    }
    setName (pDesc.getName ());
    setDisplayName (pDesc.getDisplayName ());
    if (pDesc instanceof SerializableFeatureDescriptor) {
      setDisplayNameResource (((SerializableFeatureDescriptor) pDesc).getDisplayNameResource ());
    }

    // Attributes are added or overwritten one by one; keys this object already has that the source
    // lacks stay in place.
    Enumeration e = pDesc.attributeNames ();

    while (e.hasMoreElements ()) {
      String key = (String) e.nextElement ();
      setValue (key, pDesc.getValue (key));
    } 
  }  // end of copyFeatureDescriptor


  // Serialization support (see interface Serializable)
  // We know we're serializable, but attributes we added might not be.

  //-------------------------------------
  private void writeObject(ObjectOutputStream pOut)
    throws IOException
  {
    // save all our attributes set in this object
    pOut.writeBoolean (isExpert ());
    // The order must match readObject exactly: three booleans, five objects, then the attribute
    // table. Names go through the resolving getters, so the resolved text is what gets written.
    pOut.writeBoolean (isHidden ());
    pOut.writeBoolean (isPreferred ());
    pOut.writeObject (getShortDescription ());
    pOut.writeObject (getShortDescriptionResource ());
    pOut.writeObject (getName ());
    pOut.writeObject (getDisplayName ());
    pOut.writeObject (getDisplayNameResource ());

    // Only save those attributes that are serializable
    Hashtable attributes = new Hashtable();
    for ( Enumeration keys = attributeNames() ; keys.hasMoreElements() ; )
      {
      String key = (String) keys.nextElement();
      Object val = getValue(key);
      // Attributes that are not serializable are dropped with a warning, so a round trip can lose
      // attributes.
      if ( val instanceof Serializable || val instanceof Externalizable ) 
        {
        attributes.put(key, getValue(key));
        }
      else // log the problem
        {
        // Logging here needs a global Nucleus to be present during serialization.
        Nucleus.getGlobalNucleus().logWarning("Attribute "+key+" of "+getDisplayName()+" is not Serializable.");
        }
      }
    pOut.writeObject (attributes);
  }

  //-------------------------------------
  private void readObject(ObjectInputStream pIn)
    throws IOException, ClassNotFoundException
  {
    // Fields are read in the same order as written. The transient sort caches stay null and are
    // rebuilt on first use.
    setExpert(pIn.readBoolean());
    setHidden(pIn.readBoolean());
    setPreferred(pIn.readBoolean());
    setShortDescription((String)pIn.readObject());
    setShortDescriptionResource((String)pIn.readObject());
    setName((String)pIn.readObject());
    setDisplayName((String)pIn.readObject());
    setDisplayNameResource((String)pIn.readObject());

    // A cast failure here means the stream was not written by writeObject above.
    Hashtable attributes = (Hashtable)pIn.readObject();
    for (Enumeration keys = attributes.keys() ; keys.hasMoreElements() ; )
      {
      String key = (String)keys.nextElement();
      setValue(key, attributes.get(key));
      }
  }
} // end of class SerializableFeatureDescriptor
