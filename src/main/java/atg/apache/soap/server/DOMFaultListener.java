package atg.apache.soap.server;

import org.apache.soap.Utils;
import org.apache.soap.server.SOAPFaultEvent;
import org.apache.soap.server.SOAPFaultListener;

/**
* An implementation of SOAPFaultListener that takes an exception
* and places it within the generated fault's detail entries.
* The detail entries are built from the root exception.
*/
public class DOMFaultListener implements SOAPFaultListener
{
    /**
     * The detail is built from the root exception, not from the SOAP exception that wraps it.
     */
    public void fault( SOAPFaultEvent _faultEvent ) {
        _faultEvent.getFault().setDetailEntries(
		Utils.buildFaultDetailsFromThrowable(_faultEvent.getSOAPException().getRootException()));
    }
}
