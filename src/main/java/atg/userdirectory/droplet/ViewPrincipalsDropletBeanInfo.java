/*
 * Describes ViewPrincipalsDroplet's parameters to the droplet framework: a userId string, a
 * principalType string, and the output, empty and error parameters it can render. The output entry
 * carries a nested descriptor for the principals collection. All of it is built once into a static
 * bean descriptor that getBeanDescriptor returns.
 */
package atg.userdirectory.droplet;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;
import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;
import java.util.Collection;

public class ViewPrincipalsDropletBeanInfo
extends DropletBeanInfo
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/userdirectory/droplet/ViewPrincipalsDropletBeanInfo.java#2 $$Change: 651448 $";



  //-------------------------------------
  private static final ParamDescriptor sOutputDescriptors[] =
  {
    new ParamDescriptor
      ( "principals", 
        "collection of principals to iterate through", 
        Collection.class, false, false)
  };


  /**
   * Declaring output with sOutputDescriptors ties the principals parameter to output rather than
   * listing it at top level.
   */
  private static final ParamDescriptor sParamDescriptors[] =
  {
    new ParamDescriptor
      ( "userId",
        "the id of the user whose principals will be retrieved",
        String.class, false, false),
        
    new ParamDescriptor
      ( "principalType",
        "the type of principal to retrieve, either \"organization\" or \"role\". Default is organization",
        String.class, true, false),

    new ParamDescriptor
      ( "output",
        "rendered if there are principals found",
        DynamoServlet.class, true, true,
        sOutputDescriptors),
    
    new ParamDescriptor
      ( "empty",
      "rendered if there are no principals found",
        DynamoServlet.class, false, true),
        
    new ParamDescriptor
      ( "error",
        "rendered if an error occurred",
        DynamoServlet.class, false, true)
  };

  /**
   * Must stay below both arrays, because static initializers run in textual order and this one
   * reads sParamDescriptors.
   */
  private static final BeanDescriptor sBeanDescriptor =
      createBeanDescriptor
        ( ViewPrincipalsDroplet.class, 
          null, 
          "This servlet renders an output if principals can be found for the given user",
          sParamDescriptors );
      
  //-------------------------------------
  public BeanDescriptor getBeanDescriptor()
  {
    // Every call returns the same shared instance, so any change a caller makes to it is seen by
    // all later callers.
    return sBeanDescriptor;
  }
  
} // end of class
