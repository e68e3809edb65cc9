/*
 * Describes TransactionDroplet's page parameters for page tools: a transAttribute string chooses
 * the transaction behavior, output is rendered inside that context, and then either successOutput
 * or errorOutput is rendered. errorOutput carries two nested string parameters. The descriptor
 * arrays are built once when the class loads and are wrapped in a single bean descriptor that
 * getBeanDescriptor hands back.
 */
package atg.dtm;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;
import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;

/**
 * This BeanInfo class describes the TransactionDroplet parameters.
 **/

public class TransactionDropletBeanInfo 
  extends DropletBeanInfo                                                   
{
  /** Class version string **/

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/TransactionDropletBeanInfo.java#2 $$Change: 651448 $";


  /**
   * Nested under errorOutput below; TransactionDroplet fills errorMessage from the Throwable's
   * toString and errorStackTrace from its printed stack trace.
   */
  private static final ParamDescriptor [] sErrorOutputParams = {
      new ParamDescriptor ("errorMessage", "text message indicating the error", String.class, 
                           false, false),
      new ParamDescriptor ("errorStackTrace", "full stack trace of the error", String.class, 
                           false, false) };

  /**
   * For transAttribute, the droplet treats a missing value as requiresNew, while an unrecognized
   * string is logged and nothing at all is rendered.
   */
  private  static final ParamDescriptor[] sParamDescriptors = {
    // This parameter indicates the transactional behavior.
    new ParamDescriptor("transAttribute",
                        "the mode of the transaction",
                        java.lang.String.class,
                        false,
                        false),
    // This parameter is rendered within the transaction context.
    new ParamDescriptor("output",
                        "output rendered within the context of the specified transactional behavior",
                        DynamoServlet.class,
                        true,
                        true),
                        
    // This parameter is rendered on a transaction-related error.
    new ParamDescriptor("errorOutput",
                        "rendered if there was a transaction-related error",
                        DynamoServlet.class, 
                        true,
                        true,
                        sErrorOutputParams),
    // This parameter is rendered if there was no transaction-related error.
    new ParamDescriptor("successOutput",
                        "rendered if there were no transaction-related errors",
                        DynamoServlet.class, 
                        true,
                        true) };
  
  /**
   * Static fields initialize in textual order, so both descriptor arrays must stay declared above
   * this line or null would be passed in.
   */
  private static final  BeanDescriptor sBeanDescriptor
      = createBeanDescriptor (TransactionDroplet.class, null,
                              "This servlet is used to enclose an area of a page within "
                              +"its own transaction context behavior.",
                              sParamDescriptors);
  
  @Override
  public BeanDescriptor getBeanDescriptor () 
  {
    // Returns the same shared instance on every call, with no copy made.
    return sBeanDescriptor;
  }
}
