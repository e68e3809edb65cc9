package atg.eai.framework;

public interface EAIInputChannel 
  extends EAIChannel 
{
  /**
   * The route name passed to register is the route whose data this channel receives.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIInputChannel.java#2 $$Change: 651448 $";

  /**
   * A component calls register() to signify that
   * the given route can receives data.
   */
  public void register(String routeName);
}
