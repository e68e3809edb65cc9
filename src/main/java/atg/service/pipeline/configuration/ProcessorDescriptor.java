package atg.service.pipeline.configuration;

import atg.beans.SerializableFeatureDescriptor;
import atg.service.dynamo.LangLicense;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 *  This class represents a processor's metadata. It is the elementary
 *  metadata block for the component palette
 *
 */
//--------------------------------------------------------------------------------
public class ProcessorDescriptor extends SerializableFeatureDescriptor
{
  //  ---------------------------------------------------------------------------
  /** Class version string */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/pipeline/configuration/ProcessorDescriptor.java#2 $$Change: 651448 $";


  //----------------------------------------
  // Properties
  //----------------------------------------

  //----------------------------------------
  // Property: ResourceBundle
  //----------------------------------------
  /**
   * The resource bundle for this processor. It can be overriden
   * in each processor through the use of the resourceBundle property.
   */
  public String getResourceBundleName()
  {
    // A bundle named on the processor wins. Otherwise the configuration's name is used. The result
    // is null when neither is set.
    String bundleName = (String)getValue("resourceBundle");
    if(bundleName==null && mPipelineRegistryConfiguration!=null)
      bundleName = mPipelineRegistryConfiguration.getResourceBundleName();

    return bundleName;
  }

  public void setResourceBundleName(String pName) {
    // Null is ignored, so once a name is set this setter cannot clear it.
    if(pName != null)
      setValue("resourceBundle", pName);
  }

  //----------------------------------------
  // Property: PipelineRegistryConfiguration
  //----------------------------------------
  private PipelineRegistryConfiguration mPipelineRegistryConfiguration;

  public void setPipelineRegistryConfiguration(PipelineRegistryConfiguration pPipelineRegistryConfiguration) {
    mPipelineRegistryConfiguration = pPipelineRegistryConfiguration;
  }
  public PipelineRegistryConfiguration getPipelineRegistryConfiguration() {return mPipelineRegistryConfiguration;}

  //----------------------------------------
  // Property: IconResourcePath
  //----------------------------------------
  private String mIconResourcePath;

  public String getIconResourcePath()
  {
    // The path is tried as a bundle key first. With no bundle or a missing key, the raw path is
    // returned.
    String path = mIconResourcePath;
    ResourceBundle bundle = findResourceBundle();
    if(bundle!=null && path!=null)
    {
      try {return bundle.getString(path);}
      catch(MissingResourceException exc) {}
    }

    return path;
  }
  public void setIconResourcePath(String pIconResourcePath) {mIconResourcePath = pIconResourcePath;}

  //----------------------------------------
  // Property: ProcessorCategory
  //----------------------------------------
  private String mProcessorCategory;

  public void setProcessorCategory(String pCategory) {
    mProcessorCategory = pCategory;
  }

  /**
   * This property reflects the category for this processor.  If a
   * resourceBundle is present, then this will look up the category
   * name in the resource bundle.
   */
  public String getProcessorCategory() {
    String processorCategory;

    // A category resource key takes precedence, and the plain category is then ignored. With no
    // bundle or a missing key, the key itself is returned.
    if (mProcessorCategoryResource == null)  {
      processorCategory = mProcessorCategory;
    }
    else {
      ResourceBundle resourceBundle = findResourceBundle();
      if (resourceBundle == null) {
        processorCategory = mProcessorCategoryResource;
      }
      else {
        try {
          processorCategory = resourceBundle.getString(mProcessorCategoryResource);
        }
        catch (MissingResourceException mre) {
          processorCategory = mProcessorCategoryResource;
        }
      }
    }

    return processorCategory;
  }

  //----------------------------------------
  // Property: ProcessorCategoryResource
  //----------------------------------------
  private String mProcessorCategoryResource;

  public void setProcessorCategoryResource(String pProcessorCategoryResource) {
    mProcessorCategoryResource = pProcessorCategoryResource;
  }

  public String getProcessorCategoryResource() {
    return mProcessorCategoryResource;
  }


  //----------------------------------------
  // Methods
  //----------------------------------------
  @Override
  public ResourceBundle getResourceBundle()
  {
    String bundleName = getResourceBundleName();

    if (bundleName == null) {
      return null;
    }
    else {
      // ResourceBundle.getBundle throws MissingResourceException when no bundle can be found for
      // the name. The lookup is repeated on every call.
      Locale locale = LangLicense.getLicensedDefault();

      return java.util.ResourceBundle.getBundle(bundleName, locale);
    }
  }

  /** The resource bundle, or null when none is named or the named one cannot be found */
  private ResourceBundle findResourceBundle()
  {
    try {return getResourceBundle();}
    catch(MissingResourceException exc) {return null;}
  }

}
