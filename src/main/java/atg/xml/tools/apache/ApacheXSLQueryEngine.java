package atg.xml.tools.apache;

/**
 * @beaninfo description: XSLQueryEngine implementation supports Apache XML
 *           parser components.
 **/
public class ApacheXSLQueryEngine
  extends atg.xml.tools.XSLQueryEngineImpl
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/tools/apache/ApacheXSLQueryEngine.java#2 $$Change: 651448 $";
  
  // no implementation for this class.
}
