package atg.multisite;

import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.GlobalContextType;
import atg.repository.MembershipContext;
import atg.service.dynamo.LangLicense;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Stack;

/**
 * SiteContextManager manages the creation and removal of SiteContext
 *  as well as the pushing of SiteContexts onto the stack. 
 * An entry in this stack is termed a "site context".
 * Since most requests for multisite data must be qualified by the site, a
 * site context contains a site so that external requests can query the current
 * site without explicitly asking for it. 
 */
public class SiteContextManager extends GenericService {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextManager.java#2 $$Change: 651448 $";

  // ------------------------------------

  /**
   * ResourceBundle static so we don't get ResourceBundle instances all over the place 
   */
  static final String RESOURCE_NAME = "atg.multisite.Resources";
  /**
   * Loaded once at class load, using the licensed default locale. Every error message in this
   * class comes from this bundle.
   */
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle (RESOURCE_NAME, LangLicense.getLicensedDefault());    
  
  /**
   * static ThreadLocal for keeping a stack of SiteContexts on each thread
   */
  private static ThreadLocal mSiteStack =
    new ThreadLocal() {
      // Each thread gets its own empty stack on first access, so contexts pushed on one thread are
      // invisible to others.
      protected synchronized Object initialValue() {
        return new Stack<StackElement>();
    }
  };
  

  /**
   * mSiteStorageAdapter - Property to hold reference of site storage adapter object 
   */
  private SiteStorageAdapter mSiteStorageAdapter;
  
  public SiteStorageAdapter getSiteStorageAdapter() {
    return mSiteStorageAdapter;
  }
  
  public void setSiteStorageAdapter(SiteStorageAdapter pSiteStorageAdapter) {
    mSiteStorageAdapter = pSiteStorageAdapter;
  }

  /**
   * mEnableStackWarnings - Property to hold whether to log a warning when a site 
   * context is popped that does not match the one that was pushed. This
   * incorrect pop (that is a pop() that does not supply the same site context
   * that was pushed) can be a programming error and cause difficult to explain
   * application behavior.
   */
  private boolean mEnableStackWarnings;
  
  public boolean isEnableStackWarnings() {
    return mEnableStackWarnings;
  }
  
  public void setEnableStackWarnings(boolean enableStackWarnings) {
    mEnableStackWarnings = enableStackWarnings;
  }

  private SiteManager mSiteManager;
  public void setSiteManager(SiteManager pSiteManager) {
    mSiteManager = pSiteManager;
  }
  
  public SiteManager getSiteManager() {
    return mSiteManager;
  }
  
  /**
   * Defaults to true. Push and pop each read this flag separately, so changing it while contexts
   * are on the stack leaves the MembershipContext stack out of step.
   */
  boolean mMaintainMembershipContext = true;

  public boolean isMaintainMembershipContext() {
    return mMaintainMembershipContext;
  }
  
  /**
   * Indicates whether a MembershipContext stack is maintained alongside
   * the SiteContext stack.
   * The default of this property is true. When set to true,
   * this property will cause the MembershipContext to maintain
   * its own stack. 
   * @param maintainMembershipContext a boolean value which indicates
   * if a MembershipContext stack is maintained
   */
  public void setMaintainMembershipContext(boolean maintainMembershipContext) {
    mMaintainMembershipContext = maintainMembershipContext;
  }


  /**
   * Performs any initialization needed by the Site Context Manager
   */
  public void doStartService() throws ServiceException {
    super.doStartService();
  } 
  
  /**
   * Returns null, without an exception, for a null id or when no storage adapter is configured.
   * Otherwise it returns whatever the adapter returns.
   */
  public Site getSite(String pSiteId) throws SiteContextException {
    if (pSiteId == null) 
      return null;
    
    Site site = null;
    if (getSiteStorageAdapter() == null) {
      return null;
    }
      
    site = getSiteStorageAdapter().getSite(pSiteId); 
    return site;
  }

  

  
  /**
   * The pushSiteContext method pushes the given SiteContext onto the stack,
   * together with the caller's stack trace element.
   * 
   * @param pContext
   *        the SiteContext object to push on top of the stack
   *        
   * @return true if the SiteContext was pushed successfully, false otherwise
   * 
   * @exception SiteContextException
   *              if the SiteContext is null
   */
  public boolean pushSiteContext(SiteContext pContext) throws SiteContextException {
    if (pContext == null) {
      throw new SiteContextException(
          ResourceUtils
              .getUserMsgResource("siteContextManagerPushSiteContextNullSiteContext", RESOURCE_NAME,
                  sResourceBundle));
    }

    // A fresh Throwable captures the call stack: element 0 is this method and element 1 its
    // caller. The caller is recorded so that a later pop from a different class or method can be
    // flagged.
    Throwable t = new Throwable();
    StackTraceElement[] steArray = t.getStackTrace();
    StackElement elem = new StackElement(pContext, steArray[1]);
    // Stack.push returns its argument, which is a new object here, so success is always true.
    boolean success= (((Stack)mSiteStack.get()).push(elem) != null);

    if (isMaintainMembershipContext())   
      pushMembershipContexts(pContext);   
    
    if (isLoggingDebug())
    {
      logDebug("pushed site context: " + elem);
      displayStackContents();
    }        // if (isLoggingDebug())...
    
    return (success);
  }

 
  /**
   * The popSiteContext method removes the SiteContext from the top of the stack.
   * 
   * @param pContext
   *        the SiteContext object in case it helps in disambiguation  
   *        
   * @return the SiteContext object retrieved off the top of the stack.
   */
    public SiteContext popSiteContext(SiteContext pContext)
    {
      return(popSiteContext(pContext, false));
    }

  public SiteContext popSiteContext(SiteContext pContext, boolean pIgnoreWarning)
  {
    /*
     * Check to see if we popped the correct site given the information provided.
     * If the direct caller is the other popSiteContext method of this class,
     * use the caller one level further up instead.
     */
    Throwable t = new Throwable();
    // Element 1 is the direct caller. When that caller is the single-argument popSiteContext, the
    // real caller is one level further up, so index 2 is used. This keeps the recorded frame
    // comparable with what pushSiteContext stored.
    StackTraceElement[] steArray = t.getStackTrace();
    int index = 1;
    if ( (steArray[1] != null) && 
         (steArray[1].getClassName() != null) && 
         steArray[1].getClassName().equals("atg.multisite.SiteContextManager") &&
         (steArray[1].getMethodName() != null) &&
         steArray[1].getMethodName().equals("popSiteContext") )
      {
        index = 2;
      }
    StackElement elem = new StackElement(pContext, steArray[index]);
    // peek on an empty stack throws EmptyStackException, so every pop must follow a matching push
    // on the same thread.
    StackElement stackTop = (StackElement) (((Stack)mSiteStack.get()).peek());

    // The context is compared by identity and the caller by class and method name only, so a push
    // and pop in the same method match even on different lines. A mismatch only logs a warning.
    if (!stackTop.equals(elem) && isEnableStackWarnings() && !pIgnoreWarning)
    {
        logWarning("Attempt to pop SiteContext off stack without providing the correct information " +
                   "about the current SiteContext, or the push and pop calls are being made from different locations, " +
                   "which can lead to stack errors. Attempted to pop:" + elem +
                   "; actual top of stack: " + stackTop);
    }

    if (isLoggingDebug())
    {
      logDebug("popping site context: " + elem);
      displayStackContents();
    }
    
    // The top element is removed regardless of pContext. The argument only feeds the warning check
    // above.
    StackElement poppedElem= (StackElement) (((Stack)mSiteStack.get()).pop());

    // Pairs with the single pushMembershipContexts call made for each site context push.
    if (isMaintainMembershipContext())
      MembershipContext.popMembershipContexts();
    
    if (poppedElem == null) {
      return (null);
    } else {
      return(poppedElem.getSiteContext());
    }
  }

  /**
   * The clearSiteContextStack method will clean out and clear all elements
   * from the SiteContext stack.
   */
  public void clearSiteContextStack() {
    {
      // Clears only the current thread's stack; other threads keep theirs.
      Stack<StackElement> stack = (Stack)mSiteStack.get();

      while (!stack.empty()) {
        stack.pop();
      }
    }
  }

  /**
   * Get the ID of the site in the current site context.
   * 
   * @return a String containing the ID of the current site, or null if there is no current site
   */
  public static String getCurrentSiteId() {
    // Null when the stack is empty, when the top context is empty, or when its site is null.
    Site site = getCurrentSite();
    String siteId = null;

    if (site != null)
      siteId = site.getId();

    return (siteId);
  }

 
  
  /**
   * The getCurrentSite method returns the site of the SiteContext on the
   * top of the stack, without removing it.
   * 
   * @return the current Site, or null if there is no current site context
   */
  public static Site getCurrentSite() {
    {
      Site site = null;

      // Both calls read the same thread-local top, so they see the same context.
      if (getCurrentSiteContext() == null) {
        site = null;
      } else {
        site       = getCurrentSiteContext().getSite();
      }   
      return (site);
    }
  }

  /**
   * The getCurrentSiteContext method will return the top of the stack.
   * 
   * @return a SiteContext object from the top of the stack.
   */
  public static SiteContext getCurrentSiteContext() {
    SiteContext siteContext;
    Stack<StackElement> siteContextStack = (Stack)mSiteStack.get();
    // An empty stack and an empty context on top both report no current context, so callers cannot
    // tell the two apart.
    if (siteContextStack.empty())
      return null;
    StackElement elem = siteContextStack.peek();
    if (elem != null) {
      if ((elem.getSiteContext() == null) || (elem.getSiteContext().isEmptySiteContext()))
        siteContext = null;
      else siteContext = elem.getSiteContext();
    }  else
      siteContext = null;

    return(siteContext);
  }

  
  
  private void pushMembershipContexts(SiteContext pContext) {
    // A null or empty context pushes GlobalContextType.ALL instead of per-site memberships.
    if ((pContext == null) || pContext.isEmptySiteContext()) {
      MembershipContext.pushMembershipContexts(GlobalContextType.ALL);
    } else {
      // A non-empty context must have a site and a non-null additional-sites collection, or this
      // throws NullPointerException.
      Collection<Site> additionalSites = pContext.getAdditionalSites();
      Collection<MembershipContext> memContexts = new HashSet<MembershipContext>();
      memContexts.add(new MembershipContext(pContext.getSite().getId()));
      Iterator<Site> iter = additionalSites.iterator();
      while (iter.hasNext()) {
        Site extraSite = iter.next();
        memContexts.add(new MembershipContext(extraSite.getId()));
      }
      MembershipContext.pushMembershipContexts(memContexts);
    }
  }
  

/**
 * Returns the session of the top element even when that context is empty, unlike
 * getCurrentSiteContext, which hides empty contexts. New contexts inherit this session.
 */
private static SiteSession getCurrentSiteSession() {
  Stack<StackElement> siteContextStack = (Stack)mSiteStack.get();
  if (siteContextStack.empty())
    return null;
    {
      SiteSession session = null;
      StackElement elem = siteContextStack.peek();

      if (elem != null) 
      {
        SiteContext context = elem.getSiteContext();
        if (context != null) 
        {
          session = context.getSiteSession();
        }
      }    
      return(session);
    }
  }

public SiteContext getSiteContext(String pSiteId)
		throws SiteContextException {
	  // A null id is an error here, whereas getSite(String) returns null for it.
	  if (pSiteId == null) {
	      throw new SiteContextException(
	          ResourceUtils
	              .getUserMsgResource("siteContextManagerGetSiteContextNullSiteId", RESOURCE_NAME,
	                  sResourceBundle));
		}
		
		SiteContext siteContextObj = null;
		
		try 
		{
		  Site site = null;
		  site = getSite(pSiteId);
	    // An unknown site or a missing adapter yields null rather than an exception.
	    if (site == null) {
	      return null;
	    }
	      siteContextObj = getSiteContext(site);
		} 
		catch (SiteContextException e) 
		{
		      // An adapter failure is logged and null is returned, so callers see the same result
		      // as for an unknown site.
		      logError(e);
		}

		return siteContextObj;
	}



/**
 * Creates a site context for the given site, using the current site session
 * if there is one.
 * 
 * @param pSite
 *          a site object
 * 
 * @return a SiteContext (SiteContextImpl object)
 * 
 * @exception SiteContextException
 *              if the site is null
 */
public SiteContext getSiteContext(Site pSite) throws SiteContextException{
  
  if (pSite == null) {
      throw new SiteContextException(
          ResourceUtils
              .getUserMsgResource("siteContextManagerGetSiteContextNullSite", RESOURCE_NAME,
                  sResourceBundle));
    }
  
  SiteContextImpl siteContextObj = null;

  siteContextObj = new SiteContextImpl(this, pSite);
  // Inherits the session of whatever context is on top, so a context nested inside another keeps
  // the same site session. With an empty stack the session stays null.
  SiteSession currentSiteSession = getCurrentSiteSession();
  if (currentSiteSession != null) {
    siteContextObj.setSiteSession(currentSiteSession);
  }   
  return(siteContextObj);
}

/**
   * The getEmptySiteContext method constructs and retrieves an empty
   * site context 
   * 
   * @return SiteContext an empty SiteContext (SiteContextImpl object)
   */
  public SiteContext getEmptySiteContext() {
    // The constructor clears the empty flag, so it has to be set after construction.
    SiteContextImpl siteContextObj = new SiteContextImpl(this, null); 
    siteContextObj.setEmptySiteContext(true);
    SiteSession currentSiteSession = getCurrentSiteSession();
    if (currentSiteSession != null) {
      siteContextObj.setSiteSession(currentSiteSession);
    }   
    return(siteContextObj);
  }
  
	/**
	 * Logs the contents of the current thread's SiteContext stack.
	 */
	protected void displayStackContents() {
		Stack<StackElement> stack = (Stack) mSiteStack.get();
		
		int stackSize = stack.size();

		logDebug("SiteContext Stack contents:");
		logDebug("#######################");
		logDebug("### top of stack    ###");
		// Prints from the top (highest index) down. For example, three elements print [2], [1],
		// [0].
		for (int i = stackSize - 1; i >= 0; i--) {
      StackElement elem = stack.elementAt(i);
			logDebug("[" + i + "] = " + elem.toString());
		}

		logDebug("### bottom of stack ###");
		logDebug("#######################");

	}
  
  
  /**
   * Only RepositorySiteStorageAdapter supports the snapshot cache. With any other adapter, nothing
   * is registered and null is returned.
   */
  protected String registerSessionWithSnapshotCache() {
    if (getSiteStorageAdapter() != null && getSiteStorageAdapter() instanceof RepositorySiteStorageAdapter) {
      String cacheId = ((RepositorySiteStorageAdapter)getSiteStorageAdapter()).getCurrentSiteCacheId();
      ((RepositorySiteStorageAdapter)getSiteStorageAdapter()).registerSessionWithSnapshotCache(cacheId);
      return cacheId;
    }
    return null;
  }
  
  /**
   * False for any adapter other than RepositorySiteStorageAdapter.
   */
  protected boolean isSiteSnapshotsEnabledLive() {
    if (getSiteStorageAdapter() != null && getSiteStorageAdapter() instanceof RepositorySiteStorageAdapter) {
      return ((RepositorySiteStorageAdapter)getSiteStorageAdapter()).isSiteSnapshotsEnabledLive(); 
    }
    return false;
  }

  /**
   * This class functions as a StackElement in the SiteContext Stack
   * an element holds a reference to a SiteContext and a StackTraceElement
   * associated with the push of the SiteContext onto this StackElement.
   * The StackTraceElement is used to further disambiguate possible stack confusion.
   */
  private class StackElement {
    
    private SiteContext mSiteContext;
    
    /**
     * @param pSiteContext the pSiteContext to set
     */
    public void setSiteContext(SiteContext pSiteContext) {
      mSiteContext = pSiteContext;
    }
    
    /**
     * @return the pSiteContext
     */
    public SiteContext getSiteContext() {
      return mSiteContext;
    }

    private StackTraceElement  mStackTraceElement;
    
    /**
     * @param pStackTraceElement the pStackTraceElement to set
     */
    public void setStackTraceElement(StackTraceElement pStackTraceElement) {
      mStackTraceElement = pStackTraceElement;
    }
    
    /**
     * @return the pStackTraceElement
     */
    public StackTraceElement getStackTraceElement() {
      return mStackTraceElement;
    }
    
    /**
     * Pairs a context with the caller frame that pushed it, or that is trying to pop it.
     */
    public StackElement(SiteContext pSiteContext, StackTraceElement pElement) {
      mSiteContext = pSiteContext;
      mStackTraceElement = pElement;
    }
    
    /**
     * Override to make StackElement comparable
     * 
     * @param pObj
     *              an Object to compare to current StackElement
     * @return a boolean which indicates true if the obect passed is
     *           equivalent to the current StackElement, false otherwise
     */
    public boolean equals(Object pObj) {
      if (pObj == null) {
        return false;
      }
      // Check for type equivalence
      if (!(pObj instanceof StackElement)) {
        return false;
      } 
      // Compare site context by identity, then stack trace
      StackElement elem = (StackElement)pObj;
      // Uses identity, not SiteContextImpl.equals, so an equal but separately built context counts
      // as a mismatch.
      if (elem.getSiteContext() != this.getSiteContext()) {
        return false;
      }
      
      // Two null frames match. Line numbers are never compared.
      StackTraceElement ste1 = elem.getStackTraceElement();
      StackTraceElement ste2 = this.getStackTraceElement();
      
      // Compare stack trace elements (class name and method name)
      if (ste1 == null) {
        if (ste2 != null) {
          return false;
        }
      } else if ( !ste1.getClassName().equals(ste2.getClassName()) || 
            !ste1.getMethodName().equals(ste2.getMethodName())) 
      {
        return false;
      }

        return true;          
    }

     /** 
     * Override to print out the object contents
     * 
     * @return String of the contents of the current StackElement object
     */
    public String toString(){
       // Each part prints null when the context or frame is absent; the line number is included
       // only for display.
       return new String(
       "siteContext:" + ((getSiteContext() != null) ? getSiteContext() : null)
       + ", callingClass:" + ((getStackTraceElement() != null) ? getStackTraceElement().getClassName() : null)
       + ", callingMethod: " + ((getStackTraceElement() != null) ? getStackTraceElement().getMethodName() : null)
       + ", lineNumber: " + ((getStackTraceElement() != null) ? Integer.valueOf(getStackTraceElement().getLineNumber()) : null)
       );
    }
  }  

}
