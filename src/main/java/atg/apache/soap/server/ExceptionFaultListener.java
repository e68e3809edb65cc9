package atg.apache.soap.server;

import org.apache.soap.rpc.Parameter;
import org.apache.soap.server.SOAPFaultEvent;
import org.apache.soap.server.SOAPFaultListener;

import java.util.Vector;

/**
* An implementation of SOAPFaultListener that takes an exception
* and places it within the generated fault's detail entries.
* The root exception is added as a single SOAP-encoded parameter.
*/
public class ExceptionFaultListener implements SOAPFaultListener
{
  public void fault( SOAPFaultEvent _faultEvent ) {
    Vector details = new Vector();
    // The declared type is the root exception's runtime class, not Throwable, and the last
    // argument is the SOAP encoding style URI.
    Parameter    param   =
      new Parameter( "detailEntry",
                     _faultEvent.getSOAPException().getRootException().getClass(),
                     _faultEvent.getSOAPException().getRootException(),
                     "http://schemas.xmlsoap.org/soap/encoding/" );
    details.addElement( param );

    // The detail vector holds just this one entry.
    _faultEvent.getFault().setDetailEntries( details );
  }
}
