package atg.server.soap;

import org.apache.soap.SOAPException;

/**
 An <code>SOAPFaultException</code> may be thrown when a SOAP server
 wishes to return a SOAP error/fault to the client.
 */
public class SOAPFaultException extends SOAPException
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/soap/SOAPFaultException.java#2 $$Change: 651448 $";

  //---------------------------------------------------------------------
  public SOAPFaultException (String faultcode, String msg)
  {
    // A SOAPException subclass, so NucleusProvider.invoke rethrows it unchanged with its fault
    // code.
    super(faultcode, msg);
  }
  
  public SOAPFaultException (String faultcode, String msg, Throwable targetException)
  {
    // targetException records the underlying cause of the fault.
    super(faultcode, msg, targetException);
  }
  
}
