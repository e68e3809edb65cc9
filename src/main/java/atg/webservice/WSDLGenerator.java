package atg.webservice;

import java.lang.reflect.Method;
import java.util.Collection;

/**
 * Implementations produce WSDL for a single method within the EAR layout described by
 * EARDirectoryInfo. Generation failures are reported as WebServiceException.
 */
public interface WSDLGenerator {

    public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/WSDLGenerator.java#2 $$Change: 651448 $";

    //--------------------------------------------------------------------------
    // method: createWSDL
    /**
     * Creates WSDL for the given method.

     * @param pDirInfo the information about the EAR directory
     * @param pMethod the method to implement as a web method.
     * @param pNamespaceURI the namespace URI of the web service
     * @param pList additional names used in generating the web service
     * @return a collection of the generated WSDL.
     */
    public Collection createWSDL (WebServiceGeneratorImpl.EARDirectoryInfo pDirInfo, Method pMethod,
            String pNamespaceURI,
            String[] pList) throws WebServiceException;
}
