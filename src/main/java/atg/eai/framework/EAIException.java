/*
 * Checked exception that the adapters throw for unknown routes or channels, and that the event
 * sender throws to wrap JMS failures as text.
 */
package atg.eai.framework;

public class EAIException extends Exception
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIException.java#2 $$Change: 651448 $";

  public EAIException()
  {
  }
  public EAIException(String msg)
  {
    super(msg);
  }
}
