/*
 * Turns certificate text or streams into Certificate objects through a JCA CertificateFactory of a
 * configurable type, X.509 by default. The factory is created on first parse and cached. Changing
 * the type discards the cached factory, and any creation or parse failure is logged and yields
 * null.
 */
package atg.security;

import atg.nucleus.GenericService;

import java.io.InputStream;
import java.io.StringBufferInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class GenericCertificateParser
  extends GenericService
  implements CertificateParser
{

    public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/GenericCertificateParser.java#2 $$Change: 651448 $";



    private String mCertificateType;
    private CertificateFactory mFactory;



    public GenericCertificateParser () {
	setCertificateType ("X.509");
    }

    public GenericCertificateParser (String pType) {
	setCertificateType (pType);
    }



    public String getCertificateType ()
    {
	return mCertificateType;
    }

    public void setCertificateType (String pType)
    {
	mCertificateType = pType;
	// Dropping the factory makes the next parse create one for the new type.
	mFactory = null;
    }



    public Certificate parseCertificate (String pCertificateString)
	throws IllegalArgumentException
    {
	// StringBufferInputStream keeps only the low byte of each char, so the text must be ASCII, as
	// PEM text is.
	return parseCertificate (new StringBufferInputStream (pCertificateString));
    }

    public Certificate parseCertificate (InputStream pInputStream)
    {
	// A type the platform does not support is logged and returns null, and creation is retried on
	// the next call.
	if (mFactory == null) {
	    try {
		mFactory = CertificateFactory.getInstance (mCertificateType);
	    } catch (CertificateException e) {
                if (isLoggingError()) {
		  logError (e);
                }
		return null;
	    }
	}

	if (mFactory == null)
	    return null;

	try {
	    return mFactory.generateCertificate (pInputStream);		
	} catch (CertificateException e) {
	    // Unlike the factory-creation error above, this is logged without checking whether error
	    // logging is enabled.
	    logError (e.toString());
	}
	return null;
    }

}
