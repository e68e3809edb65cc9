package atg.droplet;

import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.util.Collection;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * This servlet checks to see if a value is in a given collection.
 * The default value of the value parameter is null.<p>
 *
 * If the collection is null or no such value is contained in the
 * collection, the servlet renders the oparam named false.<p>
 *
 * If the collection contains the value, the servlet renders
 * the oparam named true.<p>
 */

public class Contains extends DynamoServlet {
    
  //---------------------------------------------------------------------------

  /*
   * A Contains accepts the following parameters.
   *
   * value       :  the object to try to find
   * collection  :  the list of objects to look through.
   */
  static public final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/Contains.java#2 $$Change: 651448 $";

  public static final ParameterName VALUE = 
    ParameterName.getParameterName("value");
  public static final ParameterName COLLECTION = 
    ParameterName.getParameterName("collection");

  // oparam names
  public static final ParameterName TRUE = 
    ParameterName.getParameterName("true");
  public static final ParameterName FALSE = 
    ParameterName.getParameterName("false");

  //---------------------------------------------------------------------------
  // Methods
  //---------------------------------------------------------------------------

  /**
   * Reads the parameters and conditionally renders the oparam named true or false.
   * The default value of value is null.
   * @param pRequest Servlet's request
   * @param pResponse Servlet's response
   */
  public void service (DynamoHttpServletRequest pRequest, 
                       DynamoHttpServletResponse pResponse)
    throws ServletException, IOException
  {
    // An absent value parameter searches for null.
    Object value = pRequest.getObjectParameter(VALUE);
    if (isLoggingDebug()) logDebug("value="+value);
    Object collection = pRequest.getObjectParameter(COLLECTION);
    if (isLoggingDebug()) logDebug("collection="+collection);

    // A null collection always renders false.
    if (collection == null) {
      if (isLoggingDebug()) logDebug("collection is null");
      pRequest.serviceLocalParameter(FALSE, pRequest, pResponse);
      return;
    }

    if (collection instanceof Collection) {
      if (isLoggingDebug()) logDebug("collection is a Collection; contains=" + 
                                     ((Collection)collection) .contains (value));
      if (((Collection)collection).contains (value)) {
        pRequest.serviceLocalParameter(TRUE, pRequest, pResponse);
        return;
      }
    }

    else if (collection.getClass().isArray()) {
      if (isLoggingDebug()) logDebug("collection is an array");
      int length = java.lang.reflect.Array.getLength(collection);
      for (int i=0;i<length;i++) {
        Object element = java.lang.reflect.Array.get(collection, i);
        // Null-safe match: a null value matches a null element.
        if (value == null ? element == null : value.equals(element)) {
          pRequest.serviceLocalParameter(TRUE, pRequest, pResponse);
          return;
        }
      }
    } 

    else if (collection instanceof java.util.Map) {
      if (isLoggingDebug()) logDebug("collection is Map; contains=" + 
                                     ((Map)collection).containsKey(value));
      if (((Map)collection).containsKey (value)) {
        pRequest.serviceLocalParameter(TRUE, pRequest, pResponse);
        return;
      }
    }

    else if (collection instanceof java.util.Dictionary) {
      if (isLoggingDebug()) logDebug("collection is Dictionary");
      Dictionary dict = (Dictionary) collection;
      Enumeration en = dict.keys();
      while (en.hasMoreElements()) {
        Object next = en.nextElement();
        // Reached only for a Dictionary that is not a Map. The comparison is called on each key.
        if (next.equals(value)) {
          pRequest.serviceLocalParameter(TRUE, pRequest, pResponse);
          return;
        }
      }
    }

    else if (collection instanceof String && value instanceof String) {
      if (isLoggingDebug()) logDebug("collection is a String");
      if (((String)collection).indexOf ((String)value) != -1) {
        pRequest.serviceLocalParameter(TRUE, pRequest, pResponse);
        return;
      }
    } 
    // No match, or a collection of any other type, renders false.
    pRequest.serviceLocalParameter(FALSE, pRequest, pResponse);
  }

  //---------------------------------------------------------------------------
} // end of class
