package atg.eai.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Envelopes are placed in JMS object messages, so the body and parameter values must be
 * serializable too.
 */
public class EAIEnvelope implements java.io.Serializable {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIEnvelope.java#2 $$Change: 651448 $";

  // The route is the EAIRoute the body must travel:
  String mRoute;
  // The body is the message to be transmitted:
  Object mBody;

  // Does the message need a reply?
  boolean mNeedsReply;

  // If a reply is sent, it should follow this EAIRoute:
  String mReplyRoute;

  // Parameters can be sent along with the body. 
  // These parameters can be used by the conversion maps.
  Map mParameters=new HashMap();

  public EAIEnvelope() {
    mNeedsReply = false;
  }

  /**
   * Envelopes never need a reply by default, and the reply route stays null until it is set.
   */
  public EAIEnvelope(Object body, String route) {
    mBody = body;
    mRoute = route;
    mNeedsReply = false;
  }

  public EAIEnvelope(Object body, String route, Map parameters) {
    mBody = body;
    mRoute = route;
    mNeedsReply = false;
    // The caller's map is kept as given, so addProcessParameter modifies that map. A null map
    // makes addProcessParameter throw NullPointerException.
    mParameters=parameters;
  } 
  
  /**
   * Adds a process parameter to this envelope. This
   * can later be used in conversion maps
   */
  public void addProcessParameter(String name, Object value) {
    mParameters.put(name, value);
  } 
  
  /**
   * Returns the parameters being sent with this envelope
   */ 
  public Map getProcessParameters() {
    return mParameters;
  } 
  

  public String toString() {
    StringBuffer me = new StringBuffer();
    me.append("{EAI MSG ROUTE: " + mRoute + " PARAMS: " + mParameters +
              " BODY: " + mBody);
    return me.toString();
  } 

  public void setRoute(String route) {
    mRoute = route;
  }

  public String getRoute() {
    return mRoute;
  }
  
  public void setBody(Object body) {
    mBody = body;
  }

  public Object getBody() {
    return mBody;
  }
  
  public void setNeedsReply(boolean needsReply) {
    mNeedsReply = needsReply;
  }

  public boolean getNeedsReply()  { 
    return mNeedsReply;
  }

  public void setReplyRoute(String route) {
    mReplyRoute = route;
  }

  public String getReplyRoute() {
    return mReplyRoute;
  }

}
