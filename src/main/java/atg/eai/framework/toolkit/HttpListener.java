package atg.eai.framework.toolkit;

import atg.eai.framework.EAIGlobalServices;
import atg.eai.framework.EAIInputChannel;
import atg.eai.framework.InputStub;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;

/**
 * An HttpListener acts as a servlet for achieving communication to the
 * EAIFramework via the HTTP protocol. The base servlet class is:
 * 
 * <pre>
 *  atg.eai.framework.toolkit.HttpListener
 * </pre>
 * 
 * <p>
 * Use this as an in-channel by registering the component with the global
 * services. Each request body is delivered to the route the listener was
 * last registered with.
 * </p>
 * 
 */

public class HttpListener
  extends DynamoServlet
  implements EAIInputChannel
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/toolkit/HttpListener.java#2 $$Change: 651448 $";

  public static int READ_CHUNK = 1024;
  EAIGlobalServices mFramework;


  
  public void setFramework (EAIGlobalServices pFramework)
  {
    mFramework = pFramework;
  }


  public EAIGlobalServices getFramework ()
  {
    return mFramework;
  }

  String mRouteName;


  
  public void register (String pRouteName)
  {
    mRouteName = pRouteName;
  }

  
  public void service (DynamoHttpServletRequest pRequest, 
                       DynamoHttpServletResponse pResponse)
    throws IOException, 
    ServletException
  {
    ServletInputStream in = pRequest.getInputStream ();
    ServletOutputStream os = pResponse.getOutputStream ();
    try {
      ServletInputStub stub = new ServletInputStub (in, os);
      mFramework.handleIncomingMessage (stub, mRouteName);
    }
    catch (Exception e) {
      e.printStackTrace();
      throw new ServletException (e);
    }
  }
  class ServletInputStub
    implements InputStub
  {
    ServletInputStream mIn;
    ServletOutputStream mOut;

    
    ServletInputStub (ServletInputStream pIn, ServletOutputStream pOut)
    {
      mIn = pIn;
      mOut = pOut;
    }


    
    public InputStream getInputStream ()
    {
      return mIn;
    }

    
    public void releaseInputStream ()
    {
      try {
        mOut.flush ();
      }
      catch (IOException e) {
      }
    }
  }
  
}
