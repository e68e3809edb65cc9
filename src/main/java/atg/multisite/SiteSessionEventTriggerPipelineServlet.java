package atg.multisite;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;

import javax.servlet.ServletException;

/**
 * SiteSessionEventTriggerPipelineServlet is a servlet that triggers the sending of Site Session
 * events through a JMS port
 *
 * This servlet services requests by sending Site Session events through an invocation of an 
 * SiteSessionEventSender bean.
 */
public class SiteSessionEventTriggerPipelineServlet extends InsertableServletImpl{
  
  //-----------------------------------------------
  // member variables
  //-----------------------------------------------
  
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteSessionEventTriggerPipelineServlet.java#2 $$Change: 651448 $";

  /**
   * When no sender is set, no events are sent, but the request is still passed on.
   */
  private SiteSessionEventSender mSiteSessionEventSender;

  /**
   * set the SiteSessionEventSender that will be used to send site session events
   * @beaninfo description: the site session event sender that will be used
   */ 
  public void setSiteSessionEventSender(SiteSessionEventSender pSiteSessionEventSender){
    mSiteSessionEventSender=pSiteSessionEventSender;
  }
  
  /**
   * get the SiteSessionEventSender that will be used to send site session events
   */ 
  public SiteSessionEventSender getSiteSessionEventSender(){
    return mSiteSessionEventSender;
  }

  /**
   * should events be sent for site Changed
   */
  private boolean mSendSiteChangedEvents = false;

  public boolean isSendSiteChangedEvents() {
    return mSendSiteChangedEvents;
  }

  public void setSendSiteChangedEvents(boolean pSendSiteChangedEvents) {
    this.mSendSiteChangedEvents = pSendSiteChangedEvents;
  }

  //-----------------------------------------------
  // override methods
  //-----------------------------------------------

  /**
   * Invokes the SiteSessionEventSender to send a Site Session start event for a site context
   * that represents a new site session, and optionally a Site Changed event.
   *
   *
   * @param pRequest a <code>DynamoHttpServletRequest</code>
   * @param pResponse a <code>DynamoHttpServletResponse</code>
   * @exception IOException, ServletException
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    SiteContext sc = SiteContextManager.getCurrentSiteContext();
    if (sc != null) {
      // SiteSessionManager sets this flag to TRUE on the first request of a site session. The
      // value must be a Boolean.
      Boolean shouldFireStartEvent = (Boolean) sc.getAttribute("atg.multisite.FireSiteSessionStartEvent");
      if (shouldFireStartEvent != null && shouldFireStartEvent) {
        if (getSiteSessionEventSender() != null) {
          getSiteSessionEventSender().sendSiteSessionStartEvent(sc, pRequest);
        }
        // The flag is reset even when no sender is configured, so each session start is handled at
        // most once.
        sc.setAttribute("atg.multisite.FireSiteSessionStartEvent", Boolean.FALSE);
      }

      // This is called on every request with a context. The sender itself sends only when the site
      // differs from "lastVisitedSite".
      if (mSendSiteChangedEvents && getSiteSessionEventSender() != null) {
        getSiteSessionEventSender().sendSiteChangedEvent(sc, pRequest);
      }

    }
    // The request always continues down the pipeline, with or without a site context.
    passRequest(pRequest,pResponse);
  }
   
}  // end of class
