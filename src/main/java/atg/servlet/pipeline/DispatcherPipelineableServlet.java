package atg.servlet.pipeline;

import atg.nucleus.ServiceMap;
import atg.servlet.DynamoHttpServletRequest;

/**
 * This interface is implemented by servlets which have a dispatching attribute,
 * and a map from those attributes to the actual servlet beans for those
 * attribute values.
 *
 * @see atg.servlet.pipeline.PipelineableServlet
 **/
public interface DispatcherPipelineableServlet
    extends PipelineableServlet
{
  //-------------------------------------
  public static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pipeline/DispatcherPipelineableServlet.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * ServiceMap of attribute-name to servlet.
   **/
  public ServiceMap getDispatcherServiceMap();
  public void setDispatcherServiceMap(ServiceMap pMapping);

  //-------------------------------------
  /**
   * Returns the attribute object that should be used to key into the
   * destination maps.
   **/
  public Object getDispatchingAttribute(DynamoHttpServletRequest pRequest);
}
