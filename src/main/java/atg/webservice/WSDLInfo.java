/*
 * Holds data about one generated WSDL document: its file name and File, its parsed DOM Document,
 * the Java package and namespace URI it maps to, and a flag for whether an operation has been
 * defined. The setters and getters only store and return these values; nothing is validated or
 * derived.
 */
package atg.webservice;

import java.io.File;

import org.w3c.dom.Document;

public class WSDLInfo {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/webservice/WSDLInfo.java#2 $$Change: 651448 $";

    String mFileName;
    Document mWSDL;
    String mJavaPackage;
    String mNamespaceURI;

    public String getFileName () { return mFileName; }
    public void setFileName (String pFileName) { mFileName = pFileName ; }

    public Document getWSDL () { return mWSDL; }
    public void setWSDL (Document pWSDL) { mWSDL = pWSDL; }

    public String getJavaPackage () { return mJavaPackage; }
    public void setJavaPackage (String pJavaPackage) {
        mJavaPackage = pJavaPackage;
    }

    public String getNamespaceURI () { return mNamespaceURI; }
    public void setNamespaceURI (String pNamespaceURI) {
        mNamespaceURI = pNamespaceURI;
    }

    /**
     * Defaults to false and stays so until setOperationDefined is called.
     */
    boolean mOperationDefined;
    File mWSDLFile;

    public boolean getOperationDefined () { return mOperationDefined; }
    public void setOperationDefined (boolean pOperationDefined) {
        mOperationDefined = pOperationDefined;
    }

    public File getWSDLFile () { return mWSDLFile; }
    public void setWSDLFile (File pWSDLFile) {
        mWSDLFile = pWSDLFile;
    }
}
