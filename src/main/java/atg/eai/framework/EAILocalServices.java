package atg.eai.framework;

import java.io.IOException;

/**
 * A collection of services that can be used
 * by WebAutomator clients. These services
 * all require that WebAutomator understand
 * the internal representation of beans and 
 * the routing. The messages can be sent
 * outside the system, or they can be used 
 * to perform conversions. 
 */
public interface EAILocalServices 
{
  /**
   * Overloads differ by direction. Envelope arguments travel outgoing routes, while an input stub
   * or object with a route name travels an incoming route. In the adapter, an unknown route makes
   * convert return null, while sendReceive throws.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAILocalServices.java#2 $$Change: 651448 $";

  /**
   * Converts a local representation of a message (a beans, DOM, etc) into a 
   * remote representation
   */

  public Object convert(EAIEnvelope envelope)
    throws IOException, EAIException;
  
  /**
   * Converts a local representation of a message (a beans, DOM, etc) into a 
   * remote representation written to the given stub
   */
  public void convert(EAIEnvelope envelope,  OutputStub outStub )
    throws IOException, EAIException;



  /**
   * Converts a received representation of a message into a local representation
   * (DOM, beans, etc)
   */
  public EAIEnvelope convert(InputStub inStub, String routeName)
    throws IOException, EAIException;

  /**
   * Converts a received representation of a message into a local representation
   * (DOM, beans, etc)
   */
  public EAIEnvelope convert(Object inObj, String routeName)
    throws IOException, EAIException;


  /**
   * Routes a message based upon its own route
   * Waits for and return a reply
   */

  public EAIEnvelope sendReceive(EAIEnvelope envelope) 
    throws IOException, EAIException;

  
  /**
   * Sends a message based upon its internal route
   */
  public void sendMessage(EAIEnvelope envelope) 
    throws IOException, EAIException;

}
