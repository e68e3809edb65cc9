package atg.repository.servlet;

import atg.core.util.ResourceUtils;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * Reads the "item" and "name" local parameters, sets "value" to that property's value and renders
 * "output".
 */
public class RepositoryItemPropertyValueServlet 
extends RepositoryServlet {

  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/servlet/RepositoryItemPropertyValueServlet.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // constants
  //-------------------------------------

  /** Input parameter for repository item. */
  public static final String REPOSITORYITEM = "item";

  /** Input parameter for repository item property name. */
  public static final String REPOSITORYITEMPROPERTYNAME = "name";

  /** Output parameter for repository item property value. */
  public static final String REPOSITORYITEMPROPERTYVALUE = "value";

  //-------------------------------------
  // methods
  //-------------------------------------
  
  public class RepositoryItemPropertyValueParameters{
    /**
     * Per-request holder; service creates a fresh one on each call, so request state is never kept
     * in servlet fields.
     */
    RepositoryItem mItem = null;
    String mName = null;
    
    public RepositoryItem getItem() {
      return mItem;
    }
    public void setItem(RepositoryItem pItem) {
      mItem = pItem;
    }
    public String getName() {
      return mName;
    }
    public void setName(String pName) {
      mName = pName;
    }    
  }
  /**
   * Gets and checks necessary input parameters.
   * An illegal repository item parameter is logged and ignored.
   */
  protected void getInputParameters(DynamoHttpServletRequest request,
                                    DynamoHttpServletResponse response,
                                    RepositoryItemPropertyValueParameters rItemPropertyValueParams){	
  	
    RepositoryItem item = null;
    String name = null;
    Object value;
    
    // Only local parameters are read. A value that is not a RepositoryItem is logged, and item
    // stays null.
    if ((value = request.getLocalParameter(REPOSITORYITEM)) != null) {
      if (value instanceof RepositoryItem) {
    	item = (RepositoryItem) value;
      } else if (isLoggingError()) {
    	logError(ResourceUtils.getMsgResource("illegalRepositoryItem",
                                              "atg.repository.servlet.RepositoryServletResources",
                                              sResourceBundle));
      }
    }   
    
    if ((value = request.getLocalParameter(REPOSITORYITEMPROPERTYNAME)) != null) {
      // Any object is accepted as the name through toString.
      name = value.toString();
    }
    // Both are set even when null, leaving the checks and logging to getPropertyValue.
    rItemPropertyValueParams.setName(name);
    rItemPropertyValueParams.setItem(item);
  }

  /**
   * Gets the property value of the property whose name is {@name}
   * from the item {@item}.
   *
   * @param item - the item for which the property value must be retrieved
   * @param name - name of the property
   *
   * @return    Object - the property value
   */
  protected Object getPropertyValue(RepositoryItem item, String name)
  {
    Object value = null;

    // A missing item or name is logged, and null is returned. The output is still rendered, with a
    // null value.
    if(item == null){
      if(isLoggingError()) {
        logError(ResourceUtils.getMsgResource("noRepositoryItem",
                                              "atg.repository.servlet.RepositoryServletResources",
                                              sResourceBundle));
      }
      return value;
    }
    
    if(name == null){
      if(isLoggingError()) {
        logError(ResourceUtils.getMsgResource("noPropertyName",
                                              "atg.repository.servlet.RepositoryServletResources",
                                              sResourceBundle));
      }
      return value;
    }
    
    value = item.getPropertyValue(name);
    
    return value;
  }
	
  /**
   * Puts the item property value keyed as "value" into the request scope.
   */
  protected void setValue(DynamoHttpServletRequest request,
                          DynamoHttpServletResponse response,
                          Object value)
    {               
      // This must run before "output" is serviced, so that the rendered content can read "value".
      request.setParameter(REPOSITORYITEMPROPERTYVALUE, value);
    }	

  /**
   * Runs the servlet chain with the new parameter values. 
   */
  protected void serviceRepositoryItemPropertyValue(DynamoHttpServletRequest request,
                                                    DynamoHttpServletResponse response,
                                                    Object object)
    throws ServletException, IOException
    {               
      setValue(request, response, object);
      // "output" is rendered in every case, including when the value is null.
      request.serviceLocalParameter("output", request, response);
    }
  
  /**
   * Runs the servlet chain with the new parameter values. 
   */
  protected void serviceRepositoryItemPropertyValue(DynamoHttpServletRequest request,
                                                    DynamoHttpServletResponse response,
                                                    RepositoryItem item, String name)
    throws ServletException, IOException
    {               
      Object object = null;
      object = getPropertyValue(item, name);
      serviceRepositoryItemPropertyValue(request, response, object);
    }
  
  /**
   * Main method of servlet.
   */
  @Override
  public void service(DynamoHttpServletRequest request,
                      DynamoHttpServletResponse response)
    throws ServletException, IOException
  {
    RepositoryItem item = null;
    String name = null;
    RepositoryItemPropertyValueParameters rItemPropertyValueParams = 
                                            new RepositoryItemPropertyValueParameters();
    getInputParameters(request, response, rItemPropertyValueParams);
    
    item = rItemPropertyValueParams.getItem();
    name = rItemPropertyValueParams.getName();
    
    serviceRepositoryItemPropertyValue(request, response, item, name);
  }
  
}
