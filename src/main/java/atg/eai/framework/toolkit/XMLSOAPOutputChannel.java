package atg.eai.framework.toolkit;

import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import atg.eai.framework.EAIParameter;
import atg.eai.framework.EAIParameters;
import atg.eai.framework.routing.EAIRoutingContext;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class sends XML Documents to a SOAP service.
 * <H1>XMLSOAPOutputChannel</H1>
 * XMLSOAPOutputChannel allows your application to send XML Document
 * and Document Element objects to a SOAP server.  It uses 
 * the Apache SOAP facility to perform the communications.
 * <H2>To send XML Documents or Nodes to a SOAP server</H2>
 *   <OL>
 *   <LI> Create a new XML input channel implementation and assign the appropriate properties in a properties file.
 *   <TABLE BORDER="1" CELLSPACING="0" CELLPADDING="5">
 *
 *   <TR><TH>Property</TH><TH>Expected Value</TH></TR>
 *   <TR><TD>parameterName</TD><TD>The parameter name the server expects to receive in the call.</TD></TR>
 *   </TABLE>
 *   For further properties, see the SOAPOutputChannel documentation.
 *
 *   <LI> Create a <CODE>Route</CODE> component to describe how to handle events that
 *    you send to the channel.<BR>
 *   </OL>
 *   <br>
 */
public class XMLSOAPOutputChannel extends SOAPOutputChannel implements 
  EAIParameters {
  //--------------------------------------------------------------------------
   public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/XMLSOAPOutputChannel.java#2 $$Change: 651448 $";
  
  // constants -----------------------------------------------
  /**
   * The name of the SOAP service parameter that needs to be
   * filled with the Document. 
   * The parameter name stays the same whether a Document or an
   * Element is being sent.
   */
  public static final String PARAM_PARAMETER_NAME="parameterName";


  //--------------------------------------------------------------------------
  // instance variables -- Configuration-injected properties
  String mParameterName;    // the name of the SOAP parameter  

  //--------------------------------------------------------------------------
  /**
   * The parameter name that the service expects should contain the
   * sent document node.
   */
  public String
  getParameterName () {
    return mParameterName;
  }

  public void
  setParameterName (String pValue) {
    mParameterName = pValue;
  }
 
  //--------------------------------------------------------------------------
  // method overridden from SOAPOutputChannel
  /**
   * Prepare the soap call for delivering the XML document
   * object.  Add the parameters for either a Document or Element
   * and set the parameters into the call.
   */
  public void
  prepareCall(Call pCall,Object pObject, EAIRoutingContext pContext) {
    // use a vector sized for one parameter
    Vector params= new Vector(1);  

    // With debug logging on, a null object throws NullPointerException here. With logging off,
    // null fails both instanceof tests and is rejected below with IllegalArgumentException.
    if (isLoggingDebug())
      logDebug("About to add object: "+pObject.toString()+" into Call parameters.");

    // A Document is sent as its root element, so the server always receives an Element-typed
    // parameter under the same name, whichever form was routed. Both branches use the literal XML
    // encoding style.
    if (pObject instanceof Document) {
      Document doc = (Document) pObject;
      params.addElement(
	new Parameter(getParameterName(),Element.class,
	   doc.getDocumentElement(), 
	   // xmlsoap encoding extension
	   "http://xml.apache.org/xml-soap/literalxml" ));
    }
    else if (pObject instanceof Element) {
      Element rootElement = (Element) pObject;
      params.addElement(
         new Parameter(getParameterName(),Element.class,
          rootElement,
          "http://xml.apache.org/xml-soap/literalxml" ));
    }
    else
      throw new IllegalArgumentException(
   	"Object must be Document or Element in order to encode");
 
    // The call ends up with exactly one parameter, named by the parameterName property, even when
    // that property is null.
    pCall.setParams(params);
  }

  //--------------------------------------------------------------------------
  // method overridden from the superclass
  /**
   * Adds the <code>parameterName</code> property.
   */
  public List
  declareParameters() {
    EAIParameter param = new EAIParameter(PARAM_PARAMETER_NAME,String.class,false,
	"The parameter name used in constructing the Call object.");

    // This adds to the superclass list rather than replacing it, so the inherited SOAP properties
    // stay declared, with parameterName last.
    List params = super.declareParameters();
    params.add(param);
    return params;
  }

}
