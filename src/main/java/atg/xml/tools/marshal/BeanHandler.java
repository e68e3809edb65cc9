/*
 * Callbacks the bean parser fires while walking an object graph. One start/end pair brackets the
 * whole run, and each property gets startBeanProperty, then characters for atomic values or nested
 * child events, then endBeanProperty. The parser takes the result and context objects from the two
 * getters before the first callback.
 */
package atg.xml.tools.marshal;

import java.util.HashMap;

public abstract interface BeanHandler
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/marshal/BeanHandler.java#2 $$Change: 651448 $";

  
  public abstract void startBeanParsing(Object pParams, MarshalResult pResult, BaseHandlerContext pContext);

  
  public abstract void endBeanParsing(Object pParams, MarshalResult pResult, BaseHandlerContext pContext);

  
  /**
   * pClassName is null for null values and map wrappers; pAttributes is the context's shared map,
   * cleared before each call.
   */
  public abstract void startBeanProperty(Object pParams, MarshalResult pResult, BaseHandlerContext pContext, String pClassName, String pPropertyName, HashMap pAttributes);

  
  public abstract void endBeanProperty(Object pParams, MarshalResult pResult, BaseHandlerContext pContext, String pClassName, String pPropertyName);

  
  public abstract void characters(Object pParams, MarshalResult pResult, BaseHandlerContext pContext, String pCharacters);

  
  public abstract MarshalResult getMarshalResultObject()
    throws Exception;

  
  public abstract BaseHandlerContext getBeanHandlerContext()
    throws Exception;
}
