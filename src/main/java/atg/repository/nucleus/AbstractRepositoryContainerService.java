/*
 * Keeps, per repository name, an index of repository components whose configurations lie below
 * this component's path, built by walking the configuration tree and filtered by the subclass's
 * includeElement. refreshService rebuilds the whole index, and configurationUpdated and
 * configurationDeleted then keep it current by removing or re-reading single paths. All lookups
 * and changes go through mContentsDict under the instance lock. Starting the service builds the
 * index before registering for configuration events, and stopping unregisters.
 */
package atg.repository.nucleus;

import atg.nucleus.Configuration;
import atg.nucleus.ConfigurationEvent;
import atg.nucleus.ConfigurationFinder;
import atg.nucleus.ConfigurationListener;
import atg.nucleus.ConfigurationState;
import atg.nucleus.ConfigurationUpdater;
import atg.nucleus.GenericContext;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.SimpleConfigurationState;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

/**
 * A container of repository-related components kept in the configuration
 * tree below this component's own path: <code>&lt;path&gt;/&lt;repository&gt;/&lt;name&gt;</code>,
 * or <code>&lt;path&gt;/&lt;repository&gt;/&lt;view&gt;/&lt;name&gt;</code> for entries of a
 * view. Subclasses choose the components (includeElement). The contents
 * follow configuration updates and deletions. It is a name context, so
 * those components are created below it.
 */
public abstract class AbstractRepositoryContainerService extends GenericContext
  implements RepositoryContainer, ConfigurationListener
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/nucleus/AbstractRepositoryContainerService.java#2 $$Change: 651448 $";

  /** repository name -> Entry[] */
  protected Hashtable mContentsDict = new Hashtable();

  String mDefaultRepositoryName;

  /** the repository name used when none is given */
  public String getDefaultRepositoryName() { return mDefaultRepositoryName; }
  public void setDefaultRepositoryName(String pName) { mDefaultRepositoryName = pName; }

  //-------------------------------------
  /** True if the configuration belongs in this container. */
  protected abstract boolean includeElement(Configuration pConfig);

  //-------------------------------------
  public void doStartService() throws ServiceException {
    // The index is built before the listener is added, so events only adjust an already populated
    // table.
    refreshService();
    ConfigurationFinder finder = finder();
    if (finder instanceof ConfigurationUpdater)
      ((ConfigurationUpdater) finder).addConfigurationListener(this);
  }

  public void doStopService() throws ServiceException {
    super.doStopService();
    ConfigurationFinder finder = finder();
    if (finder instanceof ConfigurationUpdater)
      ((ConfigurationUpdater) finder).removeConfigurationListener(this);
  }

  /**
   * Uses this component's Nucleus and falls back to the global one; the result is null when
   * neither exists, and callers treat that as having no configuration.
   */
  ConfigurationFinder finder() {
    Nucleus n = getNucleus() != null ? getNucleus() : Nucleus.getGlobalNucleus();
    return n == null ? null : n.getConfigurationFinder();
  }

  /**
   * With no absolute name the root is empty, so paths become /repository/name.
   */
  String root() {
    String name = getAbsoluteName();
    return name == null ? "" : name;
  }

  //-------------------------------------
  /** Rebuilds the contents from the configuration tree. */
  public synchronized void refreshService() {
    // Cleared first, so with no finder the container ends up empty rather than keeping old
    // entries.
    mContentsDict.clear();
    ConfigurationFinder finder = finder();
    if (finder == null)
      return;
    for (String repository : list(finder, root())) {
      List<Entry> entries = new ArrayList<Entry>();
      // For example, with root /x/C and repository R, each name under /x/C/R is first tried as a
      // component at /x/C/R/name.
      String repPath = root() + "/" + repository;
      for (String name : list(finder, repPath)) {
        String path = repPath + "/" + name;
        Entry e = entry(finder, repository, null, name, path);
        if (e != null) {
          entries.add(e);
          continue;
        }
        // A name with no qualifying component of its own is treated as a view, and its children at
        // /x/C/R/view/child become entries with that view name; deeper levels are not searched.
        for (String inView : list(finder, path)) {
          Entry ve = entry(finder, repository, name, inView, path + "/" + inView);
          if (ve != null)
            entries.add(ve);
        }
      }
      // Entries are stored as an array in sorted name order, as list returns them.
      mContentsDict.put(repository, entries.toArray(new Entry[entries.size()]));
    }
  }

  static List<String> list(ConfigurationFinder pFinder, String pLocation) {
    final TreeSet<String> names = new TreeSet<String>();
    pFinder.listConfigurations(pLocation, new ConfigurationFinder.ConfigurationList() {
      public void addConfigurationName(String pName) {
        // Only the last path segment is kept and the properties suffix removed, so
        // /x/C/R/item.properties gives item.
        int slash = pName.lastIndexOf('/');
        String n = slash >= 0 ? pName.substring(slash + 1) : pName;
        if (n.endsWith(ConfigurationFinder.PROPERTIES_SUFFIX))
          n = n.substring(0, n.length() - ConfigurationFinder.PROPERTIES_SUFFIX_LEN);
        // Empty names and GLOBAL are skipped; the TreeSet sorts the names and merges duplicates,
        // such as one name found in several configuration layers.
        if (n.length() > 0 && !n.equals("GLOBAL"))
          names.add(n);
      }
    });
    return new ArrayList<String>(names);
  }

  /** the entry for the component at the path, or null if there is none or it is left out */
  Entry entry(ConfigurationFinder pFinder, String pRepository, String pView, String pName, String pPath) {
    Configuration config = pFinder.findConfiguration(pPath, false, null, this);
    // No configuration, one without a service class, or one the subclass rejects gives no entry.
    if (config == null || config.getServiceClass() == null || !includeElement(config))
      return null;
    // A configuration state that cannot be built is logged, and the entry is still made with a
    // null state.
    ConfigurationState state = null;
    try {
      state = new SimpleConfigurationState(config);
    }
    catch (Exception e) {
      if (isLoggingError())
        logError(e);
    }
    return new Entry(pRepository, pView, pName, pPath, state);
  }

  //-------------------------------------
  // RepositoryContainer
  //-------------------------------------

  public String getContextPath(String pRepositoryName) {
    return root() + "/" + pRepositoryName;
  }

  public synchronized Entry[] listEntries(String pSearchPrefix) {
    List<Entry> result = new ArrayList<Entry>();
    // Keys are sorted so the result order is stable; the prefix is matched against repository
    // names, and a null prefix takes every repository.
    for (Object key : new TreeSet(mContentsDict.keySet())) {
      if (pSearchPrefix != null && !((String) key).startsWith(pSearchPrefix))
        continue;
      for (Entry e : (Entry[]) mContentsDict.get(key))
        result.add(e);
    }
    return result.toArray(new Entry[result.size()]);
  }

  public synchronized String[] listContents(String pContext) {
    // Only entries directly under the repository, not those within a view; an unknown repository
    // gives an empty array.
    Entry[] entries = (Entry[]) mContentsDict.get(pContext);
    if (entries == null)
      return new String[0];
    List<String> names = new ArrayList<String>();
    for (Entry e : entries)
      if (e.getViewName() == null)
        names.add(e.getName());
    return names.toArray(new String[names.size()]);
  }

  public String[] listViewContents(String pRepositoryPrefix, String pViewNamePrefix, boolean pRecursive) {
    Entry[] entries = listViewEntries(pRepositoryPrefix, pViewNamePrefix, pRecursive);
    String[] names = new String[entries.length];
    for (int i = 0; i < entries.length; i++)
      names[i] = entries[i].getName();
    return names;
  }

  /**
   * Because listEntries matches by prefix, context P also returns repositories such as P2; without
   * recursion those are dropped and only the repository named exactly pContext remains. Only view
   * entries are kept, and a null pViews matches every view.
   */
  public synchronized Entry[] listViewEntries(String pContext, String pViews, boolean pRecursion) {
    List<Entry> result = new ArrayList<Entry>();
    for (Entry e : listEntries(pContext)) {
      if (!pRecursion && !e.getRepositoryName().equals(pContext))
        continue;
      if (e.getViewName() != null && (pViews == null || e.getViewName().startsWith(pViews)))
        result.add(e);
    }
    return result.toArray(new Entry[result.size()]);
  }

  public synchronized String[] listRepositoryNames() {
    // A sorted copy of the repository names currently held.
    return (String[]) new TreeSet(mContentsDict.keySet()).toArray(new String[0]);
  }

  //-------------------------------------
  // ConfigurationListener
  //-------------------------------------

  public void configurationUpdated(ConfigurationEvent pEvent) {
    // Only paths strictly below this container's root are handled, which also meets
    // updateConfiguration's need for that prefix.
    if (pEvent.getPath() != null && pEvent.getPath().startsWith(root() + "/"))
      updateConfiguration(pEvent.getPath());
  }

  public void configurationDeleted(ConfigurationEvent pEvent) {
    if (pEvent.getPath() != null && pEvent.getPath().startsWith(root() + "/"))
      deleteConfiguration(pEvent.getPath());
  }

  //-------------------------------------
  /** Takes the entry of the configuration out; returns it, or null. */
  public synchronized Entry deleteConfiguration(String pConfigurationPath) {
    // Searches all repositories one entry at a time; only the first entry with that absolute name
    // is removed, and the method returns at once.
    for (Object key : mContentsDict.keySet()) {
      Entry[] entries = (Entry[]) mContentsDict.get(key);
      for (int i = 0; i < entries.length; i++) {
        if (entries[i].getAbsoluteName().equals(pConfigurationPath)) {
          // The array is rebuilt one shorter: for three entries with a match at index 1, rest gets
          // entries 0 and 2.
          Entry[] rest = new Entry[entries.length - 1];
          System.arraycopy(entries, 0, rest, 0, i);
          System.arraycopy(entries, i + 1, rest, i, rest.length - i);
          mContentsDict.put(key, rest);
          return entries[i];
        }
      }
    }
    return null;
  }

  /** Reads the configuration again and adds or replaces its entry; returns it, or null. */
  public synchronized Entry updateConfiguration(String pConfigurationPath) {
    ConfigurationFinder finder = finder();
    if (finder == null)
      return null;
    // Precondition: the path starts with root plus a slash. For root /x/C and path /x/C/R/v/item
    // this leaves R/v/item.
    String rel = pConfigurationPath.substring(root().length() + 1);
    String[] parts = rel.split("/");
    // Two parts name a repository-level entry and three a view entry; other depths are ignored.
    if (parts.length < 2 || parts.length > 3)
      return null;
    // Removing first makes an update replace the entry rather than duplicate it; if the new
    // configuration no longer qualifies, the old entry is simply gone.
    deleteConfiguration(pConfigurationPath);
    Entry e = entry(finder, parts[0], parts.length == 3 ? parts[1] : null, parts[parts.length - 1],
                    pConfigurationPath);
    if (e == null)
      return null;
    Entry[] old = (Entry[]) mContentsDict.get(parts[0]);
    // The entry is appended, so after updates the array is no longer in the sorted order a refresh
    // gives.
    Entry[] now = new Entry[old == null ? 1 : old.length + 1];
    if (old != null)
      System.arraycopy(old, 0, now, 0, old.length);
    now[now.length - 1] = e;
    mContentsDict.put(parts[0], now);
    return e;
  }
}
