package atg.droplet;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Base of the BeanInfo classes of droplets: builds a BeanDescriptor that
 * carries the droplet's parameter descriptors.
 */
public class DropletBeanInfo extends SimpleBeanInfo
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/DropletBeanInfo.java#1 $$Change: 651448 $";

  /** The BeanDescriptor attribute that holds the ParamDescriptor array */
  public static final String PARAM_DESCRIPTORS_ATTRIBUTE = "paramDescriptors";
  /** The BeanDescriptor attributes that hold the component categories */
  public static final String FUNCTIONAL_COMPONENT_CATEGORY_ATTRIBUTE = "functionalComponentCategory";
  public static final String FEATURE_COMPONENT_CATEGORY_ATTRIBUTE = "featureComponentCategory";

  //-------------------------------------
  /**
   * Creates the bean descriptor of a droplet.
   */
  public static BeanDescriptor createBeanDescriptor(Class pBeanClass,
                                                    Class pCustomizerClass,
                                                    String pShortDescription,
                                                    ParamDescriptor[] pParams)
  {
    BeanDescriptor bd = new BeanDescriptor(pBeanClass, pCustomizerClass);
    if (pShortDescription != null)
      bd.setShortDescription(pShortDescription);
    bd.setValue(PARAM_DESCRIPTORS_ATTRIBUTE, pParams);
    return bd;
  }

  //-------------------------------------
  /**
   * Creates the bean descriptor of a droplet, with its component categories.
   */
  public static BeanDescriptor createBeanDescriptor(Class pBeanClass,
                                                    Class pCustomizerClass,
                                                    String pShortDescription,
                                                    ParamDescriptor[] pParams,
                                                    String pFunctionalCategory,
                                                    String pFeatureCategory)
  {
    BeanDescriptor bd = createBeanDescriptor(pBeanClass, pCustomizerClass,
                                             pShortDescription, pParams);
    bd.setValue(FUNCTIONAL_COMPONENT_CATEGORY_ATTRIBUTE, pFunctionalCategory);
    bd.setValue(FEATURE_COMPONENT_CATEGORY_ATTRIBUTE, pFeatureCategory);
    return bd;
  }

  //-------------------------------------
  /**
   * Returns the parameter descriptors of a droplet class, or null.
   */
  public static ParamDescriptor[] getParamDescriptors(BeanDescriptor pDescriptor) {
    return pDescriptor == null ? null :
      (ParamDescriptor[]) pDescriptor.getValue(PARAM_DESCRIPTORS_ATTRIBUTE);
  }
}
