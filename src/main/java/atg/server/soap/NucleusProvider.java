package atg.server.soap;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.SOAPException;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.apache.soap.server.DeploymentDescriptor;
import org.apache.soap.server.RPCRouter;
import org.apache.soap.util.Provider;
import atg.servlet.DynamoHttpServletRequest;

import java.io.StringWriter;

import javax.servlet.http.HttpServletRequest;

/**
 The NucleusProvider implements the Provider interface.
 A DynamoDeploymentDescriptor identifies the path
 to the Nucleus component that is to be invoked.
 
 @see atg.apache.soap.util.Provider
 */

public class NucleusProvider implements Provider
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/server/soap/NucleusProvider.java#2 $$Change: 651448 $";

  /**
   * When true, prints to standard output instead of going through Nucleus logging.
   */
  boolean kDebug=false;

  //-------------------------------------
  // Call data, set by locate() and used by invoke()
  //-------------------------------------  

  Envelope mEnvelope;

  /**
   * These fields carry one request from locate to invoke. Both calls must run on the same instance
   * with no other request in between.
   */
  Call mCall;

  String mMethodName;

  String mTargetObjectURI;
  
  Object targetObject;

  /**
   The deployment descriptor for this provider. This is set
   during the call of locate(), and can be used by invoke().
   */
  DynamoDeploymentDescriptor mDdd;

  //-------------------------------------
  // methods
  //-------------------------------------  
  
  //---------------------------------------------------------------------
  /**
   Finds the Nucleus component named by the deployment descriptor.
   Results are used in a subsequent call to invoke().
   
   @param pDd - the deployment descriptor
   @param pEnv - the envelope containing the SOAP request
   @param pCall - the Call object
   @param pMethodName Name of the method on service
   @param pTargetObjectURI - URI to the service
   @param pReqContext - the SOAPContext containing information
   about the request.
   
   @exception SOAPException with Constants.FAULT_CODE_SERVER - if
   the request is not a DynamoHttpServletRequest, the descriptor is not
   a DynamoDeploymentDescriptor, the method is not supported, or the
   component cannot be resolved.
   */
  public void locate(DeploymentDescriptor pDd, Envelope pEnv, 
                     Call pCall, String pMethodName, 
                     String pTargetObjectURI, SOAPContext pReqContext) 
    throws SOAPException 
  {
    // A missing request is null, fails the instanceof test below and gives the same fault.
    HttpServletRequest request= (HttpServletRequest)pReqContext.getProperty(Constants.BAG_HTTPSERVLETREQUEST);
    
    //-------------------------------------
    // Get the DynamoHttpServletRequest and deployment descriptor
    //-------------------------------------
    
    if ( ! (request instanceof DynamoHttpServletRequest) ) {
      throw new SOAPException(Constants.FAULT_CODE_SERVER, "Cannot invoke a Nucleus component without an instance of DynamoHttpServletRequest. Configuration error?");
    }
    DynamoHttpServletRequest dynRequest=(DynamoHttpServletRequest)request;
    
    if ( ! (pDd instanceof DynamoDeploymentDescriptor) ) {
      throw new SOAPException(Constants.FAULT_CODE_SERVER, "A DynamoDeploymentDescriptor is required to invoke methods of Nucleus components. Configuration error?");
    }
    // Only a DynamoDeploymentDescriptor carries the Nucleus path used below.
    mDdd = (DynamoDeploymentDescriptor)pDd;
    
    //-------------------------------------
    // cache the call data for invoke()
    //-------------------------------------
    
    mEnvelope = pEnv; 
    // Cached before the checks below, so a rejected call still overwrites the previous call's
    // data.
    mCall = pCall; 
    
    mMethodName = pMethodName;
    mTargetObjectURI = pTargetObjectURI;

    //-------------------------------------
    // See if we're even allowed to make the call
    //-------------------------------------
    
    if (!RPCRouter.validCall(mDdd, mCall)) {
      // A false result from validCall becomes a server fault naming the requested method.
      throw new SOAPException(Constants.FAULT_CODE_SERVER,
                              "Method '" + mCall.getMethodName() + "' is not supported.");
    }
    
    //-------------------------------------
    // Resolve the target component from its Nucleus path
    //-------------------------------------
    
    String targetNucleusPath=mDdd.getNucleusComponentPath();
    
    if (kDebug) System.out.println("NucleusProvider resolving component: " +
                                   targetNucleusPath);
    
    // Resolved on every locate and not cached between calls.
    targetObject= dynRequest.resolveName(targetNucleusPath);
    // targetObject is assigned before this check, so after a failed lookup it holds null.
    if (targetObject == null) {
      throw new SOAPException(Constants.FAULT_CODE_SERVER, 
                              "NucleusProvider couldn't resolve component at Nucleus path, " + 
                              targetNucleusPath);
    }
  }

  /** 
   Invoke the method specified in the call on the component found by
   locate(). The response envelope is marshalled and set as the root
   part of the response context.
   
   @param pReqContext an object containing details of the SOAP request
   @param pResContext an object containing details of the SOAP response
   */
  public void invoke(SOAPContext pReqContext,
                     SOAPContext pResContext)
    throws SOAPException
  {
    //-------------------------------------
    // now handle the service method invocation
    // and collect the results in our Response 
    // object...
    //-------------------------------------
    
    try {
      // Uses the descriptor, call and target left by the preceding locate.
      Response resp = RPCRouter.invoke(mDdd, mCall, targetObject, 
                                       pReqContext, pResContext);
      
      //-------------------------------------
      // marshall the response envelope
      //-------------------------------------
      
      Envelope env = resp.buildEnvelope();
      
      StringWriter sw = new StringWriter();
      // Marshalled with the request call's mapping registry.
      env.marshall(sw, mCall.getSOAPMappingRegistry(),
                   pResContext);
      
      //-------------------------------------
      // hand the results to the response context
      //-------------------------------------
      
      pResContext.setRootPart(sw.toString(), "text/xml;charset=utf-8");
    }
    
    //-------------------------------------
    // make sure to pass on SOAPExceptions
    // without modification
    //-------------------------------------
    
    catch (Exception e) {
      // Keeps the original fault code, including that of a SOAPFaultException. Any other exception
      // becomes a server fault carrying only its toString text, and its stack trace is dropped.
      if (e instanceof SOAPException) { throw ((SOAPException)e); }
      throw new SOAPException(Constants.FAULT_CODE_SERVER, e.toString());
    }
  }
  
  /**
   Returns a string describing this NucleusProvider.
   @return the class name of this provider
   */
  @Override
  public String toString() {
    // Gives only the class name, not the cached call data.
    StringBuffer buf = new StringBuffer();
    buf.append(getClass().getName());
    return buf.toString();
  }
}
