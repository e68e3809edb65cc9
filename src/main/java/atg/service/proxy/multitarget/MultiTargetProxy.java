package atg.service.proxy.multitarget;

import atg.naming.NameContext;
import atg.nucleus.DeletableProxy;

import java.util.List;
import java.util.Map;

/**
 * Represents a proxy wrapping one or more copies of a single object
 *
 * In what follows, MULTI_TARGET_PROXY will be used to specify a class implementing this interface.
 *
 * MULTI_TARGET_PROXY is "deletable", i.e. isDeleted() returns true if the target for
 * the current context has been removed.
 * If a method is attempted to be invoked on a deleted MULTI_TARGET_PROXY, the method will
 * be invoked on the default (mainline) target, or null is returned if the default target
 * has been removed as well.
 *
 */
public interface MultiTargetProxy
  extends DeletableProxy
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/proxy/multitarget/MultiTargetProxy.java#2 $$Change: 651448 $";

  /**
   * Routes calls to pTarget while pTargetKey is the current context.
   */
  public void addProxyTarget(String pTargetKey, Object pTarget);

  public void removeProxyTarget(String pTargetKey);

  public Object getProxyTarget(String pTargetKey);

  public boolean isDeleted();

  public Object getDefaultProxyTarget();

  public void setDefaultProxyTarget(Object pTarget);

  /**
   * The target calls go to now: the current context's target if one exists, otherwise the default
   * target.
   */
  public Object getCurrentProxyTarget();

  public List<String> getProxyTargetContexts();

  public String getDefaultProxyTargetScope();

  public void setProxyTargetParentObject(Object pParentObject);

  public void setProxyParentNameContext(NameContext pNameContext);

  public NameContext getProxyParentNameContext();

  /**
   * Held while targets change. Callers hold it to make a check-then-add atomic.
   */
  public Object getProxyTargetsLock();

  public Map<String, Object> getProxyTargets();

  /**
   * Schedules the given context/proxy target to be removed
   * when the queued removals are executed.
   */
  public void queueContextProxyToRemove(String pContext);

  /**
   * Called to signal the execution of the queued removals for contexts.
   */
  public void executeQueuedContextProxyRemovals();

  /**
   * Returns true if there are queued context removals.
   */
  public boolean hasQueuedContextProxyRemovals();
  /**
   * @return the id of the session owning this proxy, or null if not set
   */
  public String getProxyOwningSessionId();  
  /**
   * Sets the id of the session owning this proxy.
   */
  public void setProxyOwningSessionId(String pProxyOwningSessionId);

}
