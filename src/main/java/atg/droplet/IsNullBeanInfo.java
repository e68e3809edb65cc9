/*
 * Supplies bean metadata for the IsNull droplet. A static table lists its value input and its true
 * and false rendered parameters. createBeanDescriptor combines that table with IsNull.class and a
 * description into one BeanDescriptor when the class loads, and getBeanDescriptor returns it.
 */
package atg.droplet;

import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;

/**
* Beaninfo for the IsNull droplet.
*/

public class IsNullBeanInfo extends DropletBeanInfo {
  //-------------------------------------
  // Class version string
    public static String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/IsNullBeanInfo.java#2 $$Change: 651448 $";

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
      "rendered if value is null",
      DynamoServlet.class,
      false,
      false)
   ,
    new ParamDescriptor(
      "false",
      "rendered if value is not null",
      DynamoServlet.class,
      false,
      false),
  };

  /**
   * The bean descriptor.
   */
  private static final BeanDescriptor sBeanDescriptor =
    createBeanDescriptor(
      IsNull.class,
      null,
      "This servlet renders outputs based on whether value is null or not.",
      sParamDescriptors);

  //---------------------------------------------------------------------
  /**
   * @return the BeanDescriptor for "IsNull"
   */
  public BeanDescriptor getBeanDescriptor() {
    // Returns the same static instance on every call; parameter changes belong in
    // sParamDescriptors, which feeds this descriptor at class initialization.
    return sBeanDescriptor;
  }
}
