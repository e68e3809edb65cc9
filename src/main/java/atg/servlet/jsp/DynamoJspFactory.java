package atg.servlet.jsp;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.minimal.MinimalContainerUtil;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspApplicationContext;
import javax.servlet.jsp.JspEngineInfo;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.PageContext;

public class DynamoJspFactory
    extends JspFactory 
{
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/DynamoJspFactory.java#2 $$Change: 651448 $";


  static JspEngineInfo sInfo =
      new DynamoEngineInfo();
  
  static JspFactory sOriginalFactory;

  public static void makeDefaultFactory() {
    JspFactory orig = JspFactory.getDefaultFactory();

    //if the original is already our version, we can bail without changing it.
    if (! (orig instanceof DynamoJspFactory) ) {
      // The replaced factory is kept so calls for requests and contexts not made here can still be
      // handed to it. A second call finds this class already installed and skips this step, so
      // sOriginalFactory never points back at a DynamoJspFactory.
      sOriginalFactory = orig;
      DynamoJspFactory.setDefaultFactory(new DynamoJspFactory());
    }
  }
 
  
  static DynamoJspFactory sDynamoJspFactory =
      new DynamoJspFactory();


  /**
   * retrieve the shared DynamoJspFactory instance.
   *
   * @return DynamoJspFactory
   */
  public static DynamoJspFactory getDynamoJspFactory(){
    return sDynamoJspFactory;
  }

  /**
   * overriding from JspFactory.
   * @return JspEngineInfo
   */
  public JspEngineInfo getEngineInfo(){
    return sInfo;
  }

  
  
 
  // Reports the JSP specification version supported by Dynamo.
  static class DynamoEngineInfo
      extends JspEngineInfo
  {
    public String getSpecificationVersion() {
      return "1.2";
    }
  }


  /**
   * Returns a PageContext object for use within a single request.
   * If an original factory was replaced and the request is not a
   * DynamoHttpServletRequest, this method delegates the call to the
   * original factory.
   * @param servlet
   * @param pRequest servlet request
   * @param pResponse servlet response
   * @param errorPageURL
   * @param needsSession
   * @param buffer
   * @param autoflush
   * @return PageContext
   */
  @Override
  public PageContext 
      getPageContext(Servlet servlet, 
                     ServletRequest pRequest, 
                     ServletResponse pResponse, 
                     String errorPageURL, 
                     boolean needsSession, 
                     int buffer, 
                     boolean autoflush)
  {
    //if we have an original factory and the request is not our standard DAF request
    //we use the original factory to create the PageContext object.
    
    if ((sOriginalFactory != null) && 
           (! (pRequest instanceof DynamoHttpServletRequest))) {
      // Other requests go to the container's own factory, which then owns the returned context and
      // must also release it.
      return sOriginalFactory.getPageContext(servlet, 
                                             pRequest,
                                             pResponse, 
                                             errorPageURL, 
                                             needsSession, 
                                             buffer, 
                                             autoflush);
    }
    
    
    // Reached only when no original factory was recorded or the request is a
    // DynamoHttpServletRequest, so the request must be an HttpServletRequest.
    DynamoHttpServletRequest dynReq = 
        MinimalContainerUtil.getWrappedRequest((HttpServletRequest)pRequest);

    try {

      // And finally make a page context
      PageContext pc =
          dynReq.getWebPools().getPageContextPool().checkOut();
      pc.initialize(servlet, pRequest, pResponse,
          errorPageURL, needsSession,
          buffer, autoflush);
      return pc;
    } catch (IllegalArgumentException e) {
      // Every checked or setup failure becomes a RuntimeException. The cause appears only in the
      // message text.
      throw new RuntimeException("Could not create PageContext: " + e);
    } catch (IOException ex)
    {
      throw new RuntimeException("IOException creating PageContext: " + ex);
    }
    catch(IllegalStateException istate)
    {
      throw new RuntimeException("IllegalState creating PageContext: " + istate);
    }
    catch(InstantiationException e){
      throw new RuntimeException("Instantiation exception: " + e);
    }
    catch(IllegalAccessException ea){
      throw new RuntimeException("Illegal Access Exception: " + ea);
    }

  }

  /**
   * overriding from JspFactory
   * @param pContext
   */
  @Override
  public void releasePageContext(PageContext pContext)
  {
    // A null context is ignored.
    if (pContext == null) {
      return;
    }
    
    // A context made by the original factory goes back to that factory, which matches the
    // delegation in getPageContext.
    if ((sOriginalFactory != null) && 
        (! (pContext instanceof DynamoJspPageContext))) {
      sOriginalFactory.releasePageContext(pContext);
      return;
    }
    
    // The pool is reached through the request the context was made for. A context with no request
    // is released but not returned to any pool.
    DynamoHttpServletRequest request = 
        ((DynamoJspPageContext)pContext).mDynRequest;
    pContext.release();
    if (request != null)
      request.getWebPools().getPageContextPool().checkIn(pContext);
  }


  /**
   * Returns null.
   *
   * @param context
   * @return javax.servlet.jsp.JspApplicationContext
   */
  public JspApplicationContext
      getJspApplicationContext(ServletContext context){
    // Callers get no application context from this factory and must handle null.
    return null;
  }

}
