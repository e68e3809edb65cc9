/*
 * Supplies bean metadata for the IsEmpty droplet. A static table describes its value input and its
 * true and false rendered parameters. createBeanDescriptor joins that table with the droplet class
 * and a description into one BeanDescriptor when the class is initialized. getBeanDescriptor then
 * hands out that shared descriptor.
 */
package atg.droplet;

import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;

/**
 * Beaninfo for the IsEmpty droplet.
 */
public class IsEmptyBeanInfo extends DropletBeanInfo
{
  //-------------------------------------
  // Class version string
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/IsEmptyBeanInfo.java#2 $$Change: 651448 $";

  /**
   * The output parameter descriptors.
   */
  private static final ParamDescriptor sOutputDescriptors[] = {
  };

  /**
   * The parameter descriptors.
   */
  private static final ParamDescriptor sParamDescriptors[] = {

    new ParamDescriptor(
      "value",
      "the object being evaluated",
      Object.class,
      false,
      false)
   ,
    new ParamDescriptor(
      "true",
      "rendered if value is empty",
      DynamoServlet.class,
      false,
      false)
   ,
    new ParamDescriptor(
      "false",
      "rendered if value is not empty",
      DynamoServlet.class,
      false,
      false),
  };

  /**
   * The bean descriptor.
   */
  private static final BeanDescriptor sBeanDescriptor =
    createBeanDescriptor(
      IsEmpty.class,
      null,
      "This servlet renders output based on whether value is empty or not.",
      sParamDescriptors);

  //---------------------------------------------------------------------
  /**
   * @return the BeanDescriptor for "IsEmpty"
   */
  public BeanDescriptor getBeanDescriptor() {
    // The descriptor is built once during static initialization, so every call returns the same
    // instance. To change what the droplet advertises, edit sParamDescriptors.
    return sBeanDescriptor;
  }
}
