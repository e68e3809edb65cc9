package atg.apache.soap.encoding.soapenc;

import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.encoding.soapenc.SoapEncUtils;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.util.Bean;
import org.apache.soap.util.xml.Deserializer;
import org.apache.soap.util.xml.QName;
import org.apache.soap.util.xml.XMLJavaMappingRegistry;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The ur-type deserializer is used to deserialize objects about which
 * we have no type information.  It just calls the partial
 * deserializer for the appropriate type.
 **/

public class UrTypeDeserializer implements Deserializer {
  public Bean unmarshall (String inScopeEncStyle, QName elementType, Node src,
                          XMLJavaMappingRegistry xjmr, SOAPContext ctx)
    throws IllegalArgumentException {
    // The node must be an Element; any other node type throws ClassCastException.
    Element root = (Element) src;
    if (!SoapEncUtils.isNull (root))
      {
        String href = root.getAttribute ("href");
        // Only a non-empty href is handled, by passing the reference to the partial deserializer;
        // inline content is rejected.
        if (null != href && !("").equals (href))
          {
            return SOAPMappingRegistry.partSer.unmarshall (inScopeEncStyle, elementType, src, xjmr, ctx);
          }
        else
          {
            throw new IllegalArgumentException ("Can't yet deserialize non-null Objects");
          }
      }
    else
      {
        // A null element yields a Bean of type Object with a null value.
        return (new Bean (Object.class, null));
      }
  }
}
