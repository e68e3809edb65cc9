/*
 * Describes EndTransactionDroplet to the droplet tooling through a single BeanDescriptor built
 * once at class load by createBeanDescriptor. That descriptor lists three parameters: the op
 * string, and the errorOutput and successOutput open parameters. errorOutput also carries the
 * nested errorMessage and errorStackTrace descriptors, which match the two parameters the droplet
 * sets before rendering errorOutput.
 */
package atg.dtm;

import atg.droplet.DropletBeanInfo;
import atg.droplet.ParamDescriptor;
import atg.servlet.DynamoServlet;

import java.beans.BeanDescriptor;

//-----------------------------------------------------------------------------
/**
 * This class describes the EndTransactionDroplet servlet bean.
 */

public class 
EndTransactionDropletBeanInfo
  extends DropletBeanInfo
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/EndTransactionDropletBeanInfo.java#2 $$Change: 651448 $";

  //-----------------------------------
  static final private ParamDescriptor sErrorOutputParams [] =
  {
    new ParamDescriptor ("errorMessage",
			 "text message indicating the error",
			 String.class,
			 false,
			 false),
    new ParamDescriptor ("errorStackTrace",
			 "full stack trace of the error",
			 String.class,
			 false,
			 false)
  };

  //-----------------------------------
  static final private ParamDescriptor sParamDescriptors[] = {

    new ParamDescriptor ("op",
			 "how transaction should be ended: commit or rollback",
			 String.class,
			 false,
			 false),

    new ParamDescriptor ("errorOutput",
			 "rendered if there was a transaction-related error",
			 DynamoServlet.class,
			 true,
			 true,
			 sErrorOutputParams),

    new ParamDescriptor ("successOutput",
			 "rendered if there were no transaction-related errors",
			 DynamoServlet.class,
			 true,
			 true)
  };

  //-----------------------------------
  static final private BeanDescriptor sBeanDescriptor = 
     createBeanDescriptor (EndTransactionDroplet.class,
			   null,
			   "This servlet is used to enclose an area of " +
			   "a page within its own transaction context " +
			   "behavior.",
			   sParamDescriptors);

  //-----------------------------------------------
  // BeanInfo methods
  //-----------------------------------------------

  //----------------------------------------
  /**
   * Returns the BeanDescriptor for the EndTransactionDroplet class's
   * BeanInfo.
   **/

  public BeanDescriptor getBeanDescriptor ()
  {
      // Every call returns the same static descriptor. The parameter names it lists, "op",
      // "successOutput", "errorOutput", "errorMessage" and "errorStackTrace", must stay identical
      // to the strings EndTransactionDroplet reads and sets.
      return sBeanDescriptor;
  }
}
