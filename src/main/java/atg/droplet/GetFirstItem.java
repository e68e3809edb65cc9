package atg.droplet;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import javax.servlet.ServletException;

/**
 * A droplet that retrieves the first item from a collection of objects by setting
 * the item parameter in the request parameters with the value of the first item
 * in the array parameter.
 * 
 * @beaninfo description: A droplet that retrieves the first item in an array of
 *           beans.
 */
public class GetFirstItem extends DynamoServlet
{
  //-------------------------------------
  // Class version string
    public static String CLASS_VERSION =
                "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/GetFirstItem.java#2 $$Change: 651448 $";

      //-------------------------------------
      // Constants

      /** Parameter:   Output when the item was retrieved successfully */
      public static final ParameterName OUTPUT = ParameterName.getParameterName("output");

      /** Parameter:  Output when the collection was missing or empty */
      public static final ParameterName ERROR = ParameterName.getParameterName("error");

      /** Parameter:  The collection from which we want to retrieve the first item. */
      public static final ParameterName ARRAY = ParameterName.getParameterName("array");

      /** Name of the parameter that receives the first item */
      static final String ITEM = "item";
      
      /** Parameter name for the error message */
      public static final String ERR_MSG_PARAM = "message";

    

  //---------------------------------------------------------------------
  /**
   * Check to see if the "array" parameter was specified.  If it is then put
   * the first item of the array into the "item" parameter and render "output",
   * else render "error".
   * 
   * @param pRequest the servlet's request
   * @param pResponse the servlet's response
   */
  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // Retrieve the array parameter from the request parameters
    Object value = pRequest.getObjectParameter(ARRAY);
    Collection array = (value instanceof Object[]) ? Arrays.asList((Object[])value) : (Collection)value;
    
    // A missing parameter and an empty collection both render "error" without setting "item". The
    // message is only written to the debug log. A value that is neither a Collection nor an Object
    // array fails the cast above with ClassCastException.
    if (array == null) {
      String msg = "Required parameter " + ARRAY + " is NULL.";
      if (isLoggingDebug()) 
        logDebug(msg);

      // Render the error parameter
      pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
      // Returning here keeps "output" from also being rendered after "error".
      return;
    }

    //ensure we have at least one item
    if (array!= null)
    {
      // This check must come before iterator().next(), which throws NoSuchElementException on an
      // empty collection.
      if (array.size() <=0)
      {
        String msg = "Required parameter " + ARRAY + " size is 0.";
        if (isLoggingDebug())
          logDebug(msg);

        // Render the error parameter
        pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
        return;
      }
    }
    
    //ok, we have values... let's set the parameter and render the output
    pRequest.setParameter("item", array.iterator().next());
    // "item" is set before "output" is rendered so the output body can read it. For an unordered
    // collection such as a HashSet, the first item is whichever one its iterator returns first.
    pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
  }

}
