package atg.multisite;

import atg.dms.patchbay.MessageSource;
import atg.dms.patchbay.MessageSourceContext;
import atg.multisite.dms.SiteChangedMessage;
import atg.nucleus.GenericService;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;

import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

/**
 * 
 * SiteSessionEventSender is a message source, used by a SiteSessionEventTriggerPipelineServlet,
 * which sends ObjectMessages for site session start, and site changed events.
 *
 * The following properties can be configured:
 *
 * StartSiteSessionPortName - name of the medium port to send Site Session start events to.
 * StartSiteSessionMessageType- the message type of Start Site sessions
 * SiteChangedPortName - name of the medium port to send Site Changed events to.
 * SiteChangedMessageType- the message type of Site Changed events
 * SiteChangedPorts - allows mapping the SiteChanged event to a different port based on
 *			  repository. The siteChangedPortName will be used if no mapping is found.
 */

public class SiteSessionEventSender extends GenericService implements MessageSource {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteSessionEventSender.java#2 $$Change: 651448 $";

  /*-------------------------------------------------------------------------
   * Property: Context
   * -----------------------------------------------------------------------*/

  /**
   * Context JMS object.
   */
  private MessageSourceContext mContext;

  /**
   * flag indicating if the message source has started.
   */
  private boolean mStarted = false;

  /*-------------------------------------------------------------------------
   * Property: startSiteSessionPortName
   * -----------------------------------------------------------------------*/

  /**
   * Name of the medium port to send Site Session start events to
   */

  private String mStartSiteSessionPortName;
  
  /**
   * @beaninfo description: Name of the medium port to send Site Session Start Events to
   */
  public void setStartSiteSessionPortName(String pPortName){
    mStartSiteSessionPortName = pPortName;
  }

  /**
   * Get the name of medium port to send Site Session Start Events to
   */
  public String getStartSiteSessionPortName(){
    return mStartSiteSessionPortName;
  }

  /*-------------------------------------------------------------------------
   * Property: mStartSiteSessionMessageType
   * -----------------------------------------------------------------------*/

  /**
   * the message type of Start Site sessions
   */
  private String mStartSiteSessionMessageType;
  
  /**
   * @beaninfo description: the message type of Start Site sessions
   */
  public void setStartSiteSessionMessageType(String pMessageType){
    mStartSiteSessionMessageType = pMessageType;
  }

  /**
   * Get the message type of Start Site sessions
   */
  public String getStartSiteSessionMessageType(){
    return mStartSiteSessionMessageType;
  }

  /*-------------------------------------------------------------------------
   * Property: mSiteChangedPortName
   * -----------------------------------------------------------------------*/

  /**
   * Name of the medium port to send Site Changed events to
   */
  private  String mSiteChangedPortName;
  
  /**
   * @beaninfo description: Name of the medium port to send Site Changed events to
   */
  public void setSiteChangedPortName(String pPortName){
    mSiteChangedPortName = pPortName;
  }

  /**
   * @beaninfo description: Name of the medium port to send Site Changed events to
   */
  public String getSiteChangedPortName(){
    return mSiteChangedPortName;
  }

  /*-------------------------------------------------------------------------
   * Property: mSiteChangedMessageType
   * -----------------------------------------------------------------------*/

  /**
   * the message type of Site Changed events
   */
  private String mSiteChangedMessageType;
  
  /**
   * @beaninfo description: the message type of Site Changed events
   */
  public void setSiteChangedMessageType(String pMessageType){
    mSiteChangedMessageType = pMessageType;
  }

  /**
   * @beaninfo description: the message type of Site Changed events
   */
  public String getSiteChangedMessageType(){
    return mSiteChangedMessageType;
  }

  /*-------------------------------------------------------------------------
   * Property: mSiteChangedPorts
   * -----------------------------------------------------------------------*/

  private  Map<String, String> mSiteChangedPorts;

  /**
   * @beaninfo description: Map of repositories to site changed port names
   */
  public void setSiteChangedPorts(Map<String, String> pSiteChangedPorts){
    mSiteChangedPorts = pSiteChangedPorts;
  }

  /**
   * @beaninfo description: Map of repositories to site changed port names
   */
  public Map<String, String> getSiteChangedPorts(){
    return mSiteChangedPorts;
  }

  /*-------------------------------------------------------------------------
   * implementation of the MessageSource interface
   * -----------------------------------------------------------------------*/

  /**
   * Sets the message source context.
   *
   * @see atg.dms.patchbay.MessageSource#setMessageSourceContext(MessageSourceContext)
   */
  public void setMessageSourceContext(MessageSourceContext pContext) {
     mContext = pContext;
  }

  /**
   * Starts the message source.
   *
   * @see atg.dms.patchbay.MessageSource#startMessageSource()
   */
  public void startMessageSource() {
    mStarted = true;
  }

  /**
   * Stops the message source.
   *
   * @see atg.dms.patchbay.MessageSource#stopMessageSource()
   */
  public void stopMessageSource() {
    mStarted = false;
  }

  /*-------------------------------------------------------------------------
   * Methods
   * -----------------------------------------------------------------------*/

  /**
   * Sends a Site Session Start event
   * @param pSiteContext - Site Context that is the basis of the event
   * @param pRequest - the current DynamoHttpServletRequest
   */
  public void sendSiteSessionStartEvent(SiteContext pSiteContext, DynamoHttpServletRequest pRequest) {
    try {
      // Nothing is sent until startMessageSource has run and a context has been set. Until then,
      // events are dropped without notice.
      if (mStarted && mContext != null) {
        String site = null;
        String referringSite = null;
        SiteSession session = null;
        if (pSiteContext != null){
          // A non-null context is expected to carry a site. Its site session may be null, which
          // leaves the referring site null.
          site = pSiteContext.getSite().getId();
          session = pSiteContext.getSiteSession();
          if (session != null){
            Site refSiteObj = session.getReferringSite();
            if (refSiteObj != null){
              referringSite = refSiteObj.getId();
            }
          }
        }
        // Both the site and the referring site may be null in the sent event.
        StartSiteSession eventObj = new StartSiteSession();
        eventObj.setSite(site);
        eventObj.setReferringSite(referringSite);

        ObjectMessage msg = null;
        // The message is created for and sent to the same configured start port.
        msg = mContext.createObjectMessage(mStartSiteSessionPortName);
        msg.setJMSType(mStartSiteSessionMessageType);
        msg.setObject(eventObj);
        mContext.sendMessage(mStartSiteSessionPortName, msg);
      }
    } catch (JMSException e) {
      // JMS failures are logged and not rethrown, so request processing continues.
      logError(e);
    }

    // The debug line is logged whether or not a message was sent.
    if (isLoggingDebug()) {
      logDebug("start site session: " + pSiteContext);
    }
  }

  /**
   * Sends a Site Changed event
   * @param pSiteContext - Site Context that is the basis of the event
   * @param pRequest - the current DynamoHttpServletRequest
   */
  public void sendSiteChangedEvent(SiteContext pSiteContext, DynamoHttpServletRequest pRequest) {
    try {
      if (mStarted && mContext != null) {
        String siteId = null;
        String referringSiteId = null;
        if (pSiteContext != null) {
          siteId = (pSiteContext.getSite() != null ? pSiteContext.getSite().getId() : null);
          // The previous site comes from the context attribute "lastVisitedSite", which must hold
          // a Site.
          Site lastVisitedSite = (Site)pSiteContext.getAttribute("lastVisitedSite");
          if (lastVisitedSite != null) {
            referringSiteId = lastVisitedSite.getId();
          }
        }
        // This is a null-safe inequality test. For example, "a" vs "b" sends, null vs "b" sends,
        // "a" vs null sends, and "a" vs "a" or null vs null does not.
        if (siteId == null ? referringSiteId != null : !siteId.equals(referringSiteId)) { 
          SiteChangedMessage eventObj = new SiteChangedMessage();
          eventObj.setNewSiteId(siteId);

          eventObj.setOldSiteId(referringSiteId);

          ObjectMessage msg = null;
          // The message is created for the default port, but it may be sent on a repository-mapped
          // port chosen below.
          msg = mContext.createObjectMessage(mSiteChangedPortName);
          msg.setJMSType(mSiteChangedMessageType);
          msg.setObject(eventObj);

          // Choose the port name in case port names depend on repository 
          String siteChangedPortName = determineSiteChangedPortName();
          mContext.sendMessage(siteChangedPortName, msg);
        }
      }
    } catch (JMSException e) {
      logError(e);
    }
    
    if (isLoggingDebug()) {
      logDebug("start site session: " + pSiteContext);
    }
  }


  /**
   * Determine the site changed port name.  First, find the repository
   * of the current user profile and check for a matching entry
   * in the siteChangedPorts property.  If no mapping is found in that
   * map, use the siteChangedPortName property.
   */
  protected String determineSiteChangedPortName() {

    String portName = null;
    // This is the profile of the user on the current request thread.
    RepositoryItem profile = ServletUtil.getCurrentUserProfile();

    if (profile != null &&
        profile.getRepository() != null) {
      String repositoryName = profile.getRepository().getRepositoryName();
      if (repositoryName != null && getSiteChangedPorts() != null) {
        // The map is keyed by repository name. For example, an entry for the profile's repository
        // name replaces the default port.
        portName = getSiteChangedPorts().get(repositoryName);
      }
    }

    // The fallback applies when there is no profile, repository, name, map or entry. The result is
    // still null if siteChangedPortName is unset.
    if (portName == null) {
      portName = getSiteChangedPortName();
    }

    return portName;
  }

}
