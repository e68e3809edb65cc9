package atg.eai.framework;

import java.io.IOException;

/**
 * These are the services that can be used
 * by any WebAutomator Client to handle messages
 * arriving from outside the system.
 */ 

public interface EAIGlobalServices {  
  /**
   * Entry points for data arriving from outside. The route name refers to an incoming route known
   * to the routing manager.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIGlobalServices.java#2 $$Change: 651448 $";

  //--------------------------------------------
  /**
   * Processes an incoming message arriving as a Java object
   * over the given route.
   */

  void handleIncomingMessage(Object obj, String route) throws IOException, EAIException;
  /**
   * This flavor of the call can be made for a stream input. 
   */

  void handleIncomingMessage(InputStub stub, String routeName)
    throws IOException, EAIException;

}
