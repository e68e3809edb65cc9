/*
 * Exposes whatever SiteContextManager.getCurrentSiteContext returns as an ordinary component, so
 * callers can keep one fixed reference while the site context changes per request. Every method
 * looks up the current context afresh and forwards to it. When no context is current, setters do
 * nothing, getters return null, isEmptySiteContext reports true and equals reports false.
 */
package atg.multisite;

import atg.nucleus.GenericService;

import java.util.Collection;
import java.util.Set;

//--------------------------------------------------------------------------
/**
 * This is simply a wrapper component that always invokes the top of the 
 * SiteContextManager stack.  The class is intended to be registered as 
 * a component.
 */
public class SiteContextWrapper extends GenericService implements SiteContext {
  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/multisite/SiteContextWrapper.java#2 $$Change: 651448 $";


  //----------------------------------------
  public SiteContext getWrappedSiteContext()  {
      // Resolved on each call with no caching, so the result follows pushes and pops of the site
      // context; it is null when none is current.
      return SiteContextManager.getCurrentSiteContext();
  }

  //----------------------------------------
  // implementation of the SiteContext interface
  
  //----------------------------------------
  public void setSiteSession (final SiteSession pSession) {
    if (getWrappedSiteContext() == null) {
      return;
    }
    getWrappedSiteContext().setSiteSession(pSession);
  }

  public SiteSession getSiteSession() {
    if (getWrappedSiteContext() == null) {
      return null;
    }
    return getWrappedSiteContext().getSiteSession();
  }

  //----------------------------------------
  public void setSite (Site pSite) {
    if (getWrappedSiteContext() == null) {
      return;
    }
    getWrappedSiteContext().setSite(pSite);
  }

  public Site getSite() {
    if (getWrappedSiteContext() == null) {
      return null;
    }
    return getWrappedSiteContext().getSite();
  }

  //----------------------------------------
  public void setAdditionalSites( final Collection<Site> pAdditionalSites ) {
    if (getWrappedSiteContext() == null) {
      return;
    }
    getWrappedSiteContext().setAdditionalSites(pAdditionalSites);
  }

  public Collection<Site> getAdditionalSites() {
    if (getWrappedSiteContext() == null) {
      return null;
    }
    return getWrappedSiteContext().getAdditionalSites();
  }

  //----------------------------------------
  public Set<String> getAttributeNames() {
      // Returns null rather than an empty set when no context is current, so callers iterating the
      // names must check for null.
      if (getWrappedSiteContext() == null) {
        return null;
      }
    return getWrappedSiteContext().getAttributeNames();
  }

  public void setAttribute( final String pName, final Object pValue ) {
      if (getWrappedSiteContext() == null) {
          return;
        }
    getWrappedSiteContext().setAttribute( pName, pValue );
  }

  public Object getAttribute( final String pName ) {
      if (getWrappedSiteContext() == null) {
          return null;
        }
    return getWrappedSiteContext().getAttribute( pName );
  }

  //----------------------------------------
  public void setSiteContextManager(SiteContextManager pManager) {
    // Sets the manager on the current context, not on this wrapper, which keeps no state of its
    // own.
    if (getWrappedSiteContext() == null) {
      return;
    }
    getWrappedSiteContext().setSiteContextManager(pManager);
  }

  public SiteContextManager getSiteContextManager() {
    if (getWrappedSiteContext() == null) {
      return null;
    }
    return getWrappedSiteContext().getSiteContextManager();
  }


  //----------------------------------------
  public boolean isEmptySiteContext() {
    // With no current context the wrapper counts as empty, consistent with the null-returning
    // getters.
    if (getWrappedSiteContext() == null) {
      return true;
    }
    return getWrappedSiteContext().isEmptySiteContext();
  }


  //----------------------------------------
  public boolean equals(Object pObj) {
    // The result depends on the context in force at call time; with none, nothing compares equal,
    // not even this wrapper itself.
    if (getWrappedSiteContext() == null) {
      return false;
    }
    return getWrappedSiteContext().equals(pObj);
  }

}
