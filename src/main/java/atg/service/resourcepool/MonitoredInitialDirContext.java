/*
 * Lets pool users hold a real InitialDirContext while every naming and directory call runs through
 * a MonitoredDirContext around the pooled context. The superclass is created lazily and does no
 * work of its own. The constructor builds the one monitor, and each overridden Context and
 * DirContext method, plus the resource and id accessors, forwards to it unchanged, so all state
 * lives in the monitor. A method not overridden here would reach the superclass instead.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import java.util.Hashtable;

import javax.naming.*;
import javax.naming.directory.*;

//--------------------------------------------------------------------------------
/**
 * A InitialDirContext that wraps another one, the way MonitoredDirContext wraps a
 * DirContext: every call goes to the wrapped context, and a communication
 * failure marks the pooled resource invalid and is logged.
 **/
public class MonitoredInitialDirContext
  extends InitialDirContext
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredInitialDirContext.java#2 $$Change: 651448 $";

  /** The wrapper that does the delegating and error reporting */
  MonitoredDirContext mMonitor;

  /**
   * pWrapped, pLog, pResourceObject and pId are handed unchanged to the monitor.
   */
  public MonitoredInitialDirContext(InitialDirContext pWrapped,
              ApplicationLogging pLog,
              ResourceObject pResourceObject,
              String pId)
    throws NamingException
  {
    // Passing true makes InitialDirContext lazy: no environment is read and no default context is
    // set up, so building this wrapper does no directory setup of its own.
    super(true);
    mMonitor = new MonitoredDirContext(pWrapped, pLog, pResourceObject, pId);
  }

  /**
   * The cast relies on the monitor still wrapping the InitialDirContext given to the constructor.
   */
  public InitialDirContext getWrapped() { return (InitialDirContext) mMonitor.getWrapped(); }

  public ResourceObject getResourceObject() { return mMonitor.getResourceObject(); }
  public void setResourceObject(ResourceObject pResourceObject) { mMonitor.setResourceObject(pResourceObject); }

  public String getId() { return mMonitor.getId(); }

  //-------------------------------------
  // DirContext methods, handed to the wrapper
  //-------------------------------------

  public Object lookup(Name p0) throws NamingException {
    // Overriding keeps calls off the superclass, which would otherwise set up its default context
    // from the environment on first use. The same reason holds for each method below.
    return mMonitor.lookup(p0);
  }
  public Object lookup(String p0) throws NamingException {
    return mMonitor.lookup(p0);
  }
  public void bind(Name p0, Object p1) throws NamingException {
    mMonitor.bind(p0, p1);
  }
  public void bind(String p0, Object p1) throws NamingException {
    mMonitor.bind(p0, p1);
  }
  public void rebind(Name p0, Object p1) throws NamingException {
    mMonitor.rebind(p0, p1);
  }
  public void rebind(String p0, Object p1) throws NamingException {
    mMonitor.rebind(p0, p1);
  }
  public void unbind(Name p0) throws NamingException {
    mMonitor.unbind(p0);
  }
  public void unbind(String p0) throws NamingException {
    mMonitor.unbind(p0);
  }
  public void rename(Name p0, Name p1) throws NamingException {
    mMonitor.rename(p0, p1);
  }
  public void rename(String p0, String p1) throws NamingException {
    mMonitor.rename(p0, p1);
  }
  public NamingEnumeration<NameClassPair> list(Name p0) throws NamingException {
    return mMonitor.list(p0);
  }
  public NamingEnumeration<NameClassPair> list(String p0) throws NamingException {
    return mMonitor.list(p0);
  }
  public NamingEnumeration<Binding> listBindings(Name p0) throws NamingException {
    return mMonitor.listBindings(p0);
  }
  public NamingEnumeration<Binding> listBindings(String p0) throws NamingException {
    return mMonitor.listBindings(p0);
  }
  public void destroySubcontext(Name p0) throws NamingException {
    mMonitor.destroySubcontext(p0);
  }
  public void destroySubcontext(String p0) throws NamingException {
    mMonitor.destroySubcontext(p0);
  }
  public Context createSubcontext(Name p0) throws NamingException {
    return mMonitor.createSubcontext(p0);
  }
  public Context createSubcontext(String p0) throws NamingException {
    return mMonitor.createSubcontext(p0);
  }
  public Object lookupLink(Name p0) throws NamingException {
    return mMonitor.lookupLink(p0);
  }
  public Object lookupLink(String p0) throws NamingException {
    return mMonitor.lookupLink(p0);
  }
  public NameParser getNameParser(Name p0) throws NamingException {
    return mMonitor.getNameParser(p0);
  }
  public NameParser getNameParser(String p0) throws NamingException {
    return mMonitor.getNameParser(p0);
  }
  public Name composeName(Name p0, Name p1) throws NamingException {
    return mMonitor.composeName(p0, p1);
  }
  public String composeName(String p0, String p1) throws NamingException {
    return mMonitor.composeName(p0, p1);
  }
  /**
   * Environment changes reach the monitor, not the superclass's own environment, so getEnvironment
   * at the end sees them.
   */
  public Object addToEnvironment(String p0, Object p1) throws NamingException {
    return mMonitor.addToEnvironment(p0, p1);
  }
  public Object removeFromEnvironment(String p0) throws NamingException {
    return mMonitor.removeFromEnvironment(p0);
  }
  /**
   * Only the monitor is closed. The superclass's lazy context was never set up here.
   */
  public void close() throws NamingException {
    mMonitor.close();
  }
  public String getNameInNamespace() throws NamingException {
    return mMonitor.getNameInNamespace();
  }
  /**
   * With no attribute ids given, every attribute of the named object is asked for.
   */
  public Attributes getAttributes(Name p0) throws NamingException {
    return mMonitor.getAttributes(p0);
  }
  public Attributes getAttributes(String p0) throws NamingException {
    return mMonitor.getAttributes(p0);
  }
  /**
   * In JNDI a null p1 asks for all attributes and an empty array asks for none. For example,
   * {"cn"} returns just that one attribute if present.
   */
  public Attributes getAttributes(Name p0, String[] p1) throws NamingException {
    return mMonitor.getAttributes(p0, p1);
  }
  public Attributes getAttributes(String p0, String[] p1) throws NamingException {
    return mMonitor.getAttributes(p0, p1);
  }
  /**
   * p1 is one of DirContext.ADD_ATTRIBUTE, REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE, and it is
   * applied to every attribute in p2.
   */
  public void modifyAttributes(Name p0, int p1, Attributes p2) throws NamingException {
    mMonitor.modifyAttributes(p0, p1, p2);
  }
  public void modifyAttributes(String p0, int p1, Attributes p2) throws NamingException {
    mMonitor.modifyAttributes(p0, p1, p2);
  }
  /**
   * Each ModificationItem carries its own operation. In JNDI they are applied in array order, so a
   * remove followed by an add of the same attribute leaves the added values.
   */
  public void modifyAttributes(Name p0, ModificationItem[] p1) throws NamingException {
    mMonitor.modifyAttributes(p0, p1);
  }
  public void modifyAttributes(String p0, ModificationItem[] p1) throws NamingException {
    mMonitor.modifyAttributes(p0, p1);
  }
  /**
   * Binds p1 with the attributes p2 in one call. The rebind forms below replace any binding
   * already under the name.
   */
  public void bind(Name p0, Object p1, Attributes p2) throws NamingException {
    mMonitor.bind(p0, p1, p2);
  }
  public void bind(String p0, Object p1, Attributes p2) throws NamingException {
    mMonitor.bind(p0, p1, p2);
  }
  public void rebind(Name p0, Object p1, Attributes p2) throws NamingException {
    mMonitor.rebind(p0, p1, p2);
  }
  public void rebind(String p0, Object p1, Attributes p2) throws NamingException {
    mMonitor.rebind(p0, p1, p2);
  }
  /**
   * Creates the subcontext with its attributes and returns a DirContext, unlike the Context form,
   * which returns a plain Context.
   */
  public DirContext createSubcontext(Name p0, Attributes p1) throws NamingException {
    return mMonitor.createSubcontext(p0, p1);
  }
  public DirContext createSubcontext(String p0, Attributes p1) throws NamingException {
    return mMonitor.createSubcontext(p0, p1);
  }
  /**
   * getSchema returns the schema tree for the named object, and getSchemaClassDefinition returns
   * its object class definitions, both from the wrapped context.
   */
  public DirContext getSchema(Name p0) throws NamingException {
    return mMonitor.getSchema(p0);
  }
  public DirContext getSchema(String p0) throws NamingException {
    return mMonitor.getSchema(p0);
  }
  public DirContext getSchemaClassDefinition(Name p0) throws NamingException {
    return mMonitor.getSchemaClassDefinition(p0);
  }
  public DirContext getSchemaClassDefinition(String p0) throws NamingException {
    return mMonitor.getSchemaClassDefinition(p0);
  }
  /**
   * Matches entries that hold all of p1's attributes with the given values. p2 names the
   * attributes to return, where null means all of them.
   */
  public NamingEnumeration<SearchResult> search(Name p0, Attributes p1, String[] p2) throws NamingException {
    return mMonitor.search(p0, p1, p2);
  }
  public NamingEnumeration<SearchResult> search(String p0, Attributes p1, String[] p2) throws NamingException {
    return mMonitor.search(p0, p1, p2);
  }
  public NamingEnumeration<SearchResult> search(Name p0, Attributes p1) throws NamingException {
    return mMonitor.search(p0, p1);
  }
  public NamingEnumeration<SearchResult> search(String p0, Attributes p1) throws NamingException {
    return mMonitor.search(p0, p1);
  }
  /**
   * p1 is a search filter string, and p2 sets the scope, limits and returned attributes.
   */
  public NamingEnumeration<SearchResult> search(Name p0, String p1, SearchControls p2) throws NamingException {
    return mMonitor.search(p0, p1, p2);
  }
  public NamingEnumeration<SearchResult> search(String p0, String p1, SearchControls p2) throws NamingException {
    return mMonitor.search(p0, p1, p2);
  }
  /**
   * Each placeholder {i} in the filter p1 is replaced by p2[i], so filter text need not be built
   * by hand. For example, "(cn={0})" with {"x"} searches for cn=x.
   */
  public NamingEnumeration<SearchResult> search(Name p0, String p1, Object[] p2, SearchControls p3) throws NamingException {
    return mMonitor.search(p0, p1, p2, p3);
  }
  public NamingEnumeration<SearchResult> search(String p0, String p1, Object[] p2, SearchControls p3) throws NamingException {
    return mMonitor.search(p0, p1, p2, p3);
  }
  /**
   * Returns the monitor's environment, which includes changes made through addToEnvironment above.
   */
  public Hashtable<?, ?> getEnvironment() throws NamingException {
    return mMonitor.getEnvironment();
  }
}
