package atg.eai.framework.toolkit;

import org.apache.soap.Fault;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import atg.eai.framework.EAIException;
import atg.eai.framework.EAIParameter;
import atg.eai.framework.EAIParameters;
import atg.eai.framework.EAISendReceiveObjectChannel;
import atg.eai.framework.routing.EAIRoutingContext;
import atg.nucleus.GenericService;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Vector;

/**
 * A SOAPOutputChannel implements the interface EAISendReceiveObjectChannel to
 * provide the output portion of a SOAP route.  It also does the call
 * and returns whatever gets back.  It has no in-route.
 * @see EAISendReceiveObjectChannel
 *
 *
 */

public abstract class SOAPOutputChannel 
  extends GenericService
  implements EAISendReceiveObjectChannel,
	     EAIParameters
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/SOAPOutputChannel.java#2 $$Change: 651448 $";




  //-------------------------------------
  // 
  // Property SOAPServerURL 
  // 
  //-------------------------------------

  URL mSOAPServerURL;




  /**
   *  Get the SOAPServerURL as a string.
   *
   * @return the SOAPServerURL, or null if none is set.
   *
   *
   */

  public String getSOAPServerURL ()
  {
    if (mSOAPServerURL != null)
      return mSOAPServerURL.toString ();
    else
      return null;
  }


  
  /**
   *  Set the SOAPServerURL.  This method handles the creation of a java.net.URL
   *  instance.  If you set
   *  an improper URL string, an error gets logged (and thrown) and the URL
   *  is not updated.
   *
   * @param pSOAPServerURL the new SOAPServerURL.
   *
   * @exception MalformedURLException if the url string is malformed.
   *
   *
   */

  public void setSOAPServerURL (String pSOAPServerURL)
    throws MalformedURLException
  {
    // this method handles the string-to-URL conversion.

    try {
      mSOAPServerURL = new URL (pSOAPServerURL);
    }
    catch (MalformedURLException mfue) {
      if (isLoggingError ()) logError (mfue);
      throw (mfue);
    }
  }

  //-------------------------------------
    // 
    // The SOAP Action URI
    // 
    //-------------------------------------
    public final static String PARAM_SOAP_ACTION_URI = "SOAPActionURI";

    /**
     * The SOAP action URI passed along with each call.
     */
    String mSOAPActionURI;
    /**
     * <p>This method tells you what the current SOAP Action URI is.</p>
     * 
     * @return  the current action URI.
     */
    public String getSOAPActionURI () {
	return (mSOAPActionURI);
    }

    /**
     * <p>This method sets the current SOAP Action URI.</p>
     * 
     * @param string New action URI.
     */
    public void setSOAPActionURI (String string) {
	mSOAPActionURI = string;
    }

  //-------------------------------------
  // 
  // Property CheckForFault 
  // 
  //-------------------------------------

  boolean mCheckForFault;




  /**
   *  Check if this Send Route should check for generated SOAP Faults.
   *
   *
   * @return if we check for SOAP Faults.
   *
   *
   */

  public boolean isCheckForFault ()
  {
    return mCheckForFault;
  }


  
  /**
   *  Set the CheckForFault status.
   *
   * @param pCheckForFault set the value. If set to true,
   *  generated SOAP faults are passed to processFaults.
   *  Otherwise they are ignored.
   *
   *
   */

  public void setCheckForFault (boolean pCheckForFault)
  {
    mCheckForFault = pCheckForFault;
  }



  //-------------------------------------
  // 
  // Property CheckForReturnValue 
  // 
  //-------------------------------------

  boolean mCheckForReturnValue;




  /**
   *  Returns if we expect to receive return values.
   *
   * @return the checkForReturnValue flag.
   *
   *
   */

  public boolean isCheckForReturnValue ()
  {
    return mCheckForReturnValue;
  }


  
  /**
   *  Sets if we check for return values.
   *
   *
   * @param pCheckForReturnValue If we should check for return values.
   *
   *
   */

  public void setCheckForReturnValue (boolean pCheckForReturnValue)
  {
    mCheckForReturnValue = pCheckForReturnValue;
  }



  //-------------------------------------
  // 
  // Property TargetObjectURI 
  // 
  //-------------------------------------

  String mTargetObjectURI;




  /**
   *  Get the TargetObjectURI
   *
   * @return get the TargetObjectURI.
   *
   *
   */

  public String getTargetObjectURI ()
  {
    return mTargetObjectURI;
  }


  
  /**
   *  Set the TargetObjectURI
   *
   * @param pTargetObjectURI The new TargetObjectURI.
   *
   *
   */

  public void setTargetObjectURI (String pTargetObjectURI)
  {
    mTargetObjectURI = pTargetObjectURI;
  }



  //-------------------------------------
  // 
  // Property MethodName 
  // 
  //-------------------------------------

  String mMethodName;




  /**
   *  Get the MethodName
   *
   * @return the MethodName.
   *
   *
   */

  public String getMethodName ()
  {
    return mMethodName;
  }


  
  /**
   *  Set the MethodName.
   *
   * @param pMethodName The new MethodName.
   *
   *
   */

  public void setMethodName (String pMethodName)
  {
    mMethodName = pMethodName;
  }



  //-------------------------------------
  // 
  // Property encodingStyleURI 
  // 
  //-------------------------------------

  String mEncodingStyleURI = "http://schemas.xmlsoap.org/soap/encoding/";




  /**
   *  Get the EncodingStyleURI.
   *
   * @return the EncodingStyleURI.
   *
   *
   */

  public String getEncodingStyleURI ()
  {
    return mEncodingStyleURI;
  }


  
  /**
   *  Set the EncodingStyleURI.
   *
   * @param pEncodingStyleURI the new value.
   *
   *
   */

  public void setEncodingStyleURI (String pEncodingStyleURI)
  {
    mEncodingStyleURI = pEncodingStyleURI;
  }



  //----------------------------------------
  // methods
  //----------------------------------------


  
  /**
   * <p>
   * Generates the Call object to invoke, set up with the target object URI,
   * method name and encoding style URI. Subclasses can override
   * this if they need special-case Call objects.
   * </p>
   *
   *
   * @return the Call we will invoke.
   *
   */


  protected Call getCallObject () {
    if (isLoggingDebug ())
      logDebug ("Going to create Call object with: targetObjectURI: " + getTargetObjectURI () + " methodName:" + getMethodName () + " encodingStyleURI:" + getEncodingStyleURI ());
    Call result = new Call ();
    result.setTargetObjectURI (getTargetObjectURI ());
    result.setMethodName (getMethodName ());
    result.setEncodingStyleURI (getEncodingStyleURI ());

    return result;
  }


  /**
   * <p>
   * Configure the generated Call object to work with the passed routing
   * context.  What you do here is totally up to you; this really
   * is just a gutted hook to do your work.
   * </p>
   *
   * @param pCall the Call we're preparing.
   * @param pInput the input object.
   * @param pContext the routing context.
   *
   *
   */

  protected abstract void prepareCall (Call pCall, Object pInput, EAIRoutingContext pContext);


  /**
   * <p>
   * Process the passed response object in the case that there is a SOAP fault.
   * Reports the fault code and fault string to the context when error
   * logging is enabled.
   * </p>
   *
   * @param pResponse the response object.
   * @param pContext the pass-by-reference routing context.
   *
   */
  
  protected void processFaults (Response pResponse, EAIRoutingContext pContext) {
    if (isLoggingError ()) {
      Fault f = pResponse.getFault ();
      pContext.reportError (f.getFaultCode (), this);
      pContext.reportError (f.getFaultString (), this);
    }
  }


  /**
   * <p>
   * Sends out a SOAP call. This method builds the Call object,
   * calls it, and then checks for faults if necessary.  You're responsible for configuring
   * the Call object using the prepareCall method, as well as setting if you're going to check
   * for faults.
   * </p>
   *
   * @param pInput - Incoming object.
   * @param pContext - pass-by-reference parameter object.
   *
   * @return the return value of the SOAP call, or null if there is none
   * or the call failed with a SOAPException (which is logged).
   *
   * @exception EAIException declared by EAISendReceiveObjectChannel.
   * @exception IOException declared by EAISendReceiveObjectChannel.
   *
   *
   */
  
    public Object sendReceive (Object pInput, EAIRoutingContext pContext) throws EAIException, IOException
  {
    if (isLoggingDebug ())
      logDebug ("In send method with object: " + pInput.toString () + "  and Context: " + pContext.toString ());
    Call c = getCallObject ();
    prepareCall (c, pInput, pContext);

    try {
      if (isLoggingDebug ()) logDebug ("About to call invoke on Call object");
      Response result = c.invoke (mSOAPServerURL, getSOAPActionURI ());
      if (isCheckForFault () && result.generatedFault ()) {
	processFaults (result, pContext);
      }
      Parameter r = result.getReturnValue ();
      if (isLoggingDebug ()) {
	if (r != null)
	  logDebug ("SOAP Call returned value with type " + r.getType ());
	else
	  logDebug ("SOAP Call returned with null return value");
      }
      return r == null ? null : r.getValue ();
    }
    catch (SOAPException soap) {
      if (isLoggingError ()) logError (soap);
      return null;
    }
  }


  //----------------------------------------------------------
  // declareParameters
  //----------------------------------------------------------

  public List declareParameters ()
  {
    EAIParameter p1 = new EAIParameter (PARAM_SOAP_ACTION_URI, String.class, false, "The SOAP action URI, used ");
    List retVal = new Vector ();
    retVal.add (p1);
    return retVal;
  }
}
