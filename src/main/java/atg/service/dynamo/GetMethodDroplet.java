package atg.service.dynamo;

import atg.core.reflect.MethodSignature;
import atg.core.reflect.MethodUtils;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * This droplet will get a method of the given name that will be set as the "method" parameter.
 * It uses {@link MethodUtils#getMethodSignatureString(MethodSignature, boolean)} to get a string
 * representation of the method signature and will try first to match that expression to find the 
 * desired signature. If there is no match then method names will be compared only. The requested
 * object can be a Class or an instance. 
 * 
 *
 */
public class GetMethodDroplet extends DynamoServlet {
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/dynamo/GetMethodDroplet.java#2 $$Change: 651448 $";
    
    public static final String OBJECT = "object";
    public static final String METHOD_NAME = "methodName";
    public static final String METHOD = "method";
    public static final String OUTPUT = "output";
    public static final String ERROR = "error";

    /** @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse) */
    @Override
    public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
    throws ServletException, IOException {
        // The object may be a Class itself or an instance, whose class is then used.
        Object object = pRequest.getObjectParameter(OBJECT);
        String methodName = pRequest.getParameter(METHOD_NAME);
        MethodSignature signature = null;
        Class clazz = null;
        // A missing object or methodName leaves signature null and renders the error oparam.
        if (object != null && methodName != null) {
            if (object instanceof Class) {
                clazz = (Class) object; 
            } else {
                clazz = object.getClass();
            }
            // A null signature array is treated like no match.
            MethodSignature [] signatures = MethodUtils.getMethodSignatures(clazz);
            if (signatures != null) {
                // find the one that matches this string with compressed params:
                int i = 0; 
                // Three passes in falling precedence: compressed signature text, then full
                // signature text, then bare method name. Each pass keeps the first match in array
                // order, so an overloaded name gives the first overload listed.
                for (i = 0; i < signatures.length; i++) {
                    if (methodName.equals(MethodUtils.getMethodSignatureString(signatures[i], true))) {
                        signature = signatures[i];
                        break;
                    }
                }
                if (signature == null) { // still not found, try uncompressed:
                    for (i = 0; i < signatures.length; i++) {
                        if (methodName.equals(MethodUtils.getMethodSignatureString(signatures[i], false))) {
                            signature = signatures[i];
                            break;
                        }
                    }
                }
                if (signature == null) { // still not found, try only name:
                    for (i = 0; i < signatures.length; i++) {
                        if (methodName.equals(signatures[i].getMethodName())) {
                            signature = signatures[i];
                            break;
                        }
                    }
                }
            }
        }
        // The method parameter is set only on success, before output is rendered.
        if (signature != null) {
            pRequest.setParameter(METHOD, signature);
            pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
        } else {
            pRequest.serviceLocalParameter(ERROR, pRequest, pResponse);
        }
    }
}
