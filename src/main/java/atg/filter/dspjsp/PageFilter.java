/*
 * Runs each incoming request through the Dynamo servlet pipeline once, and lets that pipeline
 * carry on the filter chain. doFilter chooses one route per request. If Nucleus is not started,
 * the chain runs directly. On WebSphere or WebLogic, an error-filter re-entry goes to the tail
 * pipeline servlet. A request marked as already inside this filter, or already wrapped by the
 * pipeline, goes straight down the chain. Anything else is serviced by the start servlet named in
 * a servlet context attribute. The filter then does not call chain.doFilter itself; the chain
 * reaches the pipeline as a request attribute. After the pipeline, the finally block removes the
 * marker, runs post-request processors and clears the per-request fields through
 * performFilterCleanup.
 */
package atg.filter.dspjsp;

import atg.nucleus.Nucleus;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.HeadPipelineServlet;
import atg.taglib.dspjsp.Utils;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.Tag;

/**
 * Filter that runs a request through the Dynamo servlet pipeline before
 * passing it down the filter chain. Debug output is turned on by setting
 * the servlet context attribute <b>atg.filter.PageFilterDebug</b> to
 * <b>true</b>.
 */
public class PageFilter
  implements Filter
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/filter/dspjsp/PageFilter.java#2 $$Change: 651448 $";

  /**
   * Read only in init, so changing the context attribute later does not affect a filter that is
   * already initialised; only the text "true", in any letter case, turns debugging on.
   */
  public final static String DEBUG_ATTRIBUTE =
    "atg.filter.PageFilterDebug";
  
  /**
   * Resolved only on the WebSphere or WebLogic error re-entry route in doFilter.
   */
  public final static String TAIL_PIPELINE_SERVLET_PATH =
    "/atg/dynamo/servlet/dafpipeline/TailPipelineServlet";
  
  // ------------------------------------------------------------
  // MEMBERS
  // ------------------------------------------------------------
  Tag mParent;
  /**
   * Set in the finally block of doFilter and cleared by performFilterCleanup in the same block, so
   * these are null again once doFilter returns.
   */
  DynamoHttpServletRequest mRequest;
  DynamoHttpServletResponse mResponse;
  DynamoHttpServletRequest mOldRequest;
  DynamoHttpServletResponse mOldResponse;
  HttpServletRequest mOriginalRequest; 
  HttpServletResponse mOriginalResponse;
  boolean mSendEventsResult;
  boolean mClaimedAfterGets;
  boolean mStarted;
  boolean mSessionNeedsRestore;
  /**
   * Gates debug(). It is set only in init, and destroy clears it before cleanup so the cleanup
   * message is not logged.
   */
  boolean mDebug;
  private FilterConfig mConfig;

  public void init(FilterConfig config)
    throws ServletException
  {
    // Stored before the attribute is read because debug() and error() both log through this
    // config's servlet context.
    mConfig = config;
    String debugStr = 
      (String) mConfig.getServletContext().getAttribute(DEBUG_ATTRIBUTE);
    if("true".equalsIgnoreCase(debugStr)){
      mDebug = true;
      debug("In FilterConfig.init() ");
    }
  }

  public void destroy()
  {
    // Cleared first so that performFilterCleanup does not emit its debug line during shutdown.
    mDebug = false;
    performFilterCleanup();
  }

  public void doFilter(
    ServletRequest request, 
    ServletResponse response,
    FilterChain chain)
    throws IOException, ServletException
  {

    // this filter can't run if Nucleus has not yet started up.
    // in that case just run the filter chain and return.
    DynamoHttpServletRequest drequest = null;
    DynamoHttpServletResponse dresponse = null;
    
    // Nothing can be resolved without a global Nucleus, so the chain runs without any pipeline
    // processing.
    if(Nucleus.getGlobalNucleus() == null){
      error("Nucleus has not yet been started. " +
            "The servlet pipeline will not be executed.");
      chain.doFilter(request, response);
      return;
    }
    
    if(mDebug){
      debug("FilterConfig = " + mConfig + "hashCode=" + mConfig.hashCode());
    }

    // on WebSphere or WebLogic, a request already inside this filter that
    // carries the ErrorFilterNeedsPipelineExecution attribute is sent
    // straight to the tail pipeline servlet instead of the full pipeline.
    if(ServletUtil.isWebSphere() || ServletUtil.isWebLogic()){
      Object o = request.getAttribute("atg.servlet.ErrorFilter.ErrorFilterNeedsPipelineExecution");
      // Both attributes must be present, meaning this request already passed through this filter
      // once. If the Dynamo request, the Dynamo response or the tail servlet is missing, control
      // falls through to the recursion check, which then continues the chain.
      if((o != null) && (request.getAttribute("atg.PageFilter.enabled") != null)){
        // Removed so that a later entry of the same request is not routed to the tail servlet a
        // second time.
        request.removeAttribute("atg.servlet.ErrorFilter.ErrorFilterNeedsPipelineExecution");
        drequest = ServletUtil.getDynamoRequest(request);
        dresponse = ServletUtil.getDynamoResponse(request, response);
        if((drequest != null) && (dresponse != null)){
          Servlet s = (Servlet)Nucleus
            .getGlobalNucleus()
            .resolveName(TAIL_PIPELINE_SERVLET_PATH); 
          if(s != null){
            s.service(drequest, dresponse);
            return;
          }
        }          
      } 
    }
        
    // avoid recursion: a request attribute marks that this filter is
    // already running the pipeline for this request.
    if(request.getAttribute("atg.PageFilter.enabled") != null){
      if(mDebug){
        debug("returning from recursive invocation of PageFilter" +
          " session=" + 
          ((HttpServletRequest) request)
          .getSession(true).getId() +
          " uri=" + 
          ((HttpServletRequest) request)
          .getRequestURI() + 
          " include uri=" +
          request.getAttribute("javax.servlet.include.request_uri"));
      }

      // Called only for its effect on the session name context here; the restore flag it returns
      // is used only on the pipeline route below.
      Utils.checkParentSessionNameContext((HttpServletRequest) request,
                                          (HttpServletResponse) response,
                                          mConfig.getServletContext());
      chain.doFilter(request, response);
      return;
    }
    else{
      // Set before the Dynamo-request check and the pipeline run, so nested includes or forwards
      // of this request take the recursive branch above.
      request.setAttribute("atg.PageFilter.enabled", 
                           java.lang.Boolean.TRUE);
    }
    
    // the request has already been through the pipeline
    if((drequest = ServletUtil.getDynamoRequest(request)) != null){      
      if(mDebug){
        debug("Found a dynamo request attribute in request." + 
              "No need to traverse pipline again.");
      }
      chain.doFilter(request, response);
      return;
    }

    // ready to start the DAF Pipeline
    String startServletPath = 
      (String)mConfig.getServletContext()
      .getAttribute("atg.servlet.startRequestServletName");
    
    Servlet s = null;
    // A missing path only logs an error; s stays null and the method ends in the ServletException
    // below.
    if(startServletPath == null){
      error("The first pipeline servlet has not been defined. Check your " +
            "web.xml file to be sure it includes NucleusServlet. Look at " +
            "dyn.war's web.xml file for an example.");
    }
    else{
      s = 
        (Servlet)Nucleus
        .getGlobalNucleus()
        .resolveName(startServletPath); 
    }
    if(s != null){
      if (s instanceof HeadPipelineServlet) {
        // let the pre-session servlet run first; stop if it handled the request
        HeadPipelineServlet headPipelineServlet = (HeadPipelineServlet) s;
        // A true result means the pre-session servlet has produced the response, so the method
        // returns without running the pipeline or the finally cleanup.
        if (headPipelineServlet.invokePreSessionServlet((HttpServletRequest)request, 
                                                        (HttpServletResponse)response)) {
          return;
        }
      }
      
      if(mDebug){
        debug("Starting Dynamo pipeline...");
      }
      
      // Stored in the session as a Boolean under SESSION_NEEDS_RESTORE for pipeline components to
      // read. getSession() creates a session if none exists.
      boolean shouldRestoreSession = 
        Utils.checkParentSessionNameContext((HttpServletRequest) request,
                                          (HttpServletResponse) response,
                                          mConfig.getServletContext());
      ((HttpServletRequest)request).getSession().setAttribute(ServletUtil.SESSION_NEEDS_RESTORE, 
                                                              new Boolean(shouldRestoreSession));
      if(mDebug) {
          debug("session needs restore value=" + shouldRestoreSession); 
      }

      // keep the original filter chain available to the pipeline
      request.setAttribute(ServletUtil.PAGE_FILTER_CHAIN_ATTRIBUTE, 
                           chain);
      ServletContext sc = mConfig.getServletContext();
      
      // pass the host servlet context on with the request
      request.setAttribute("HOST_SERVLET_CONTEXT_ATTR", sc);
      try{
         // The pipeline continues the filter chain itself, using the chain stored under
         // PAGE_FILTER_CHAIN_ATTRIBUTE.
         s.service(request, response);
      }
      finally{
        // Runs even when service throws. It reads the wrapped request that the pipeline stored
        // under "atg.servlet.request" and takes the response from it.
        drequest = (DynamoHttpServletRequest)request
          .getAttribute("atg.servlet.request");
        mRequest = drequest;
        dresponse = drequest.getResponse();
        mResponse = dresponse;
        // Removing the marker lets a later, separate dispatch of this request go through the
        // pipeline again.
        request.removeAttribute("atg.PageFilter.enabled");
        // Post-request processors run before cleanup so they still receive the request and
        // response.
        ServletUtil.processPostRequestProcessors(drequest, dresponse);
        performFilterCleanup();        
      }
      return;
    }
    // Reached only when the start servlet path is absent or resolves to null.
    System.out.println("*** PageFilter: cannot get a start request servlet.");
    throw new ServletException("PageFilter: cannot get a start request servlet.");
  } // doFilter

  /**
   * initialize the state for this filter
   */
  
  public void performFilterCleanup(){
    if(mDebug){
      debug("Initializing filter state");
    }    
    // Resets only per-request fields; mConfig, mDebug, mParent, mStarted and mSessionNeedsRestore
    // are left as they are.
    mRequest = null;
    mResponse = null;
    mSendEventsResult = false;
    mClaimedAfterGets = false;
    mOldRequest = null;
    mOldResponse = null;
    mOriginalResponse = null;
    mOriginalRequest = null;
  }
  
  void log(Object pMessage){
    if(pMessage == null){
      return;
    }

    mConfig.getServletContext().log(pMessage.toString());
  }

  /**
   * Writes to both the servlet context log, tagged with this instance's hashCode, and standard
   * output.
   */
  void debug(Object pMessage){
    if (!mDebug) {
      return;
    }
    if(pMessage == null){
      return;
    }
    
    mConfig.getServletContext().
      log("**** debug PageFilter [" + 
          hashCode() + "] :" + 
          pMessage.toString());

    System.out.println
      ("**** debug PageFilter: " + pMessage.toString());
  }

  /**
   * Unlike debug(), logs whatever the mDebug setting, and ignores null messages.
   */
  void error(Object pMessage){
    if(pMessage == null){
      return;
    }
    
    mConfig.getServletContext().
      log("**** Error PageFilter [" + 
          hashCode() + "] :" + 
          pMessage.toString());

    System.out.println
      ("**** Error PageFilter: " + pMessage.toString());
  }
    
}
