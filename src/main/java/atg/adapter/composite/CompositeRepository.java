/*
 * Builds a read-only repository whose item descriptors join one primary view with contributing
 * views of other repositories, and resolves items across them. At start-up, the declarations (read
 * from the definition file if one is set) are turned by initialize into a CompositeItemDescriptor,
 * its properties and a CompositeView for each; underlying repositories come from the repositories
 * map or are resolved by name. Items are fetched through the primary view and wrapped in
 * CompositeItem. findLinkedItems follows a link in either direction, by equal id or by an equality
 * query on the linked properties.
 */
package atg.adapter.composite;

import atg.adapter.composite.configuration.CompositeRepositoryConfiguration;
import atg.adapter.composite.configuration.CompositeRepositoryConfigurationTagProcessor;
import atg.adapter.composite.configuration.CompositeViewDeclaration;
import atg.adapter.composite.configuration.ContributingViewDeclaration;
import atg.adapter.composite.configuration.PropertyDeclaration;
import atg.adapter.composite.configuration.PropertyLinkDeclaration;
import atg.nucleus.ServiceException;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.query.AndQuery;

import atg.beans.DynamicPropertyDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A read-only repository whose item descriptors (composite views) join a
 * primary view with contributing views of other repositories. A
 * contributing item belongs to a primary item by the same id, or by equal
 * values of linked properties.
 */
public class CompositeRepository extends RepositoryImpl {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/CompositeRepository.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** The composite views of this repository */
  CompositeViewDeclaration[] mCompositeViewDeclarations;

  public void setCompositeViewDeclarations(CompositeViewDeclaration[] pDecls) {
    mCompositeViewDeclarations = pDecls;
  }

  public CompositeViewDeclaration[] getCompositeViewDeclarations() {
    return mCompositeViewDeclarations;
  }

  //-------------------------------------
  /** The definition file (a composite-repository-template): a file name, or a resource on the class path */
  String mDefinitionFile;

  public void setDefinitionFile(String pDefinitionFile) { mDefinitionFile = pDefinitionFile; }
  public String getDefinitionFile() { return mDefinitionFile; }

  //-------------------------------------
  /**
   * Repositories by the Nucleus names the declarations give; a name not in
   * this map is resolved in Nucleus.
   */
  Map mRepositories = new LinkedHashMap();

  public void setRepositories(Map pRepositories) { mRepositories = pRepositories; }
  public Map getRepositories() { return mRepositories; }

  //-------------------------------------
  public void doStartService() throws ServiceException {
    try {
      // The file, when set, replaces any declarations set as a property before initialize builds
      // from them.
      if (mDefinitionFile != null) readDefinitionFile();
      initialize();
    }
    catch (Exception e) {
      throw new ServiceException(e);
    }
  }

  /** Reads the composite views from the definition file */
  void readDefinitionFile() throws Exception {
    // Class-path lookup takes no leading slash, so one is stripped; when no resource is found, the
    // name as given is opened as a file.
    InputStream in = getClass().getClassLoader().getResourceAsStream(
      mDefinitionFile.startsWith("/") ? mDefinitionFile.substring(1) : mDefinitionFile);
    if (in == null) in = new FileInputStream(mDefinitionFile);
    try {
      CompositeRepositoryConfiguration config = (CompositeRepositoryConfiguration)
        CompositeRepositoryConfigurationTagProcessor.SINGLETON.parse(in);
      setCompositeViewDeclarations(config.getCompositeViews());
    }
    finally {
      // Runs even if parsing throws, so the stream is closed either way.
      in.close();
    }
  }

  /** Builds the composite item descriptors and views from the declarations */
  public void initialize() throws RepositoryException {
    // With no declarations the repository gets no item descriptors or views.
    if (mCompositeViewDeclarations == null) return;
    for (int i = 0; i < mCompositeViewDeclarations.length; i++) {
      CompositeViewDeclaration decl = mCompositeViewDeclarations[i];
      ContributingViewDeclaration[] contribs = decl.getContributingViews();
      // Slot 0 is the primary view and slot j the contributing view j-1. links[j] stays null for
      // the primary view and for a contributing view linked by id or with no link element;
      // findLinkedItems treats null as an id link.
      int n = 1 + (contribs == null ? 0 : contribs.length);
      RepositoryView[] views = new RepositoryView[n];
      PropertyLinkDeclaration[][] links = new PropertyLinkDeclaration[n][];
      views[0] = findView(decl.getPrimaryView().getRepositoryNucleusName(),
                          decl.getPrimaryView().getViewName());
      for (int j = 1; j < n; j++) {
        ContributingViewDeclaration c = contribs[j - 1];
        views[j] = findView(c.getRepositoryNucleusName(), c.getViewName());
        if (c.getPrimaryItemDescriptorLink() != null &&
            c.getPrimaryItemDescriptorLink().getIdLink() == null)
          links[j] = c.getPrimaryItemDescriptorLink().getPropertyLinks();
      }
      CompositeItemDescriptor desc =
        new CompositeItemDescriptor(this, decl.getCompositeViewName(), views, links);
      // The primary view's properties are added first, so on a name clash the primary one is kept,
      // since addProperties skips names the descriptor already has.
      addProperties(desc, 0, decl.getPrimaryView().getProperties(),
                    decl.getPrimaryView().getAllPropertiesPropagate());
      for (int j = 1; j < n; j++)
        addProperties(desc, j, contribs[j - 1].getProperties(),
                      contribs[j - 1].getAllPropertiesPropagate());
      addItemDescriptor(desc);
      CompositeView view = new CompositeView(desc);
      desc.setRepositoryView(view);
      addView(view);
      // The first declaration becomes the default when none is set, and any declaration marked
      // default overrides it; e.g. for A, B (default), C the default ends as B.
      if (decl.isDefault() || getDefaultViewName() == null)
        setDefaultViewName(decl.getCompositeViewName());
    }
  }

  RepositoryView findView(String pRepositoryName, String pViewName) throws RepositoryException {
    // The map is consulted first; a missing entry falls back to resolving the name, and anything
    // that is not a Repository fails.
    Object rep = mRepositories == null ? null : mRepositories.get(pRepositoryName);
    if (rep == null) rep = resolveName(pRepositoryName);
    if (!(rep instanceof Repository))
      throw new RepositoryException("no repository " + pRepositoryName);
    RepositoryView view = ((Repository) rep).getView(pViewName);
    if (view == null)
      throw new RepositoryException("no view " + pViewName + " in " + pRepositoryName);
    return view;
  }

  /** Adds the declared properties of view pIndex, then (if they propagate) all others */
  void addProperties(CompositeItemDescriptor pDesc, int pIndex,
                     PropertyDeclaration[] pProps, boolean pAll)
    throws RepositoryException {
    RepositoryItemDescriptor under = pDesc.getViews()[pIndex].getItemDescriptor();
    // Underlying names that must not be propagated: those explicitly excluded and those already
    // mapped by a declaration.
    List excluded = new ArrayList();
    if (pProps != null) {
      for (int i = 0; i < pProps.length; i++) {
        PropertyDeclaration p = pProps[i];
        // The underlying name is mapped-property-name when given, else the declared name; e.g.
        // name=title with mapped displayName presents displayName as title.
        String mapped = p.getMappedPropertyName() != null ? p.getMappedPropertyName() : p.getName();
        if (p.isExclude()) { excluded.add(mapped); continue; }
        RepositoryPropertyDescriptor pd =
          (RepositoryPropertyDescriptor) under.getPropertyDescriptor(mapped);
        // A declaration naming an unknown underlying property, or a composite name already taken,
        // is skipped without error.
        if (pd == null || pDesc.hasProperty(p.getName())) continue;
        CompositePropertyDescriptor cpd = new CompositePropertyDescriptor(p.getName(), pd, pIndex);
        // The declared queryable flag replaces the one the constructor copied from the wrapped
        // property.
        cpd.setQueryable(p.isQueryable());
        pDesc.addPropertyDescriptor(cpd);
        excluded.add(mapped);
      }
    }
    // Propagated properties keep their underlying names and are skipped when excluded, already
    // mapped, or already present from an earlier view.
    if (!pAll) return;
    DynamicPropertyDescriptor[] all = under.getPropertyDescriptors();
    for (int i = 0; i < all.length; i++) {
      // Only repository property descriptors can be wrapped; other dynamic descriptors are passed
      // over.
      if (!((Object) all[i] instanceof RepositoryPropertyDescriptor)) continue;
      String name = all[i].getName();
      if (excluded.contains(name) || pDesc.hasProperty(name)) continue;
      pDesc.addPropertyDescriptor(
        new CompositePropertyDescriptor(name, (RepositoryPropertyDescriptor) (Object) all[i], pIndex));
    }
  }

  //-------------------------------------
  // Items
  //-------------------------------------

  public RepositoryItem getItem(String pId) throws RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    // Only the primary item is loaded here; null means the primary repository has no item with
    // that id under the primary descriptor name.
    CompositeItemDescriptor desc = (CompositeItemDescriptor) getItemDescriptor(pDescriptorName);
    if (desc == null) throw new RepositoryException("no item descriptor " + pDescriptorName);
    RepositoryView primary = desc.getPrimaryView();
    RepositoryItem item = primary.getItemDescriptor().getRepository()
      .getItem(pId, primary.getItemDescriptor().getItemDescriptorName());
    return item == null ? null : new CompositeItem(desc, item);
  }

  //-------------------------------------
  /** Wraps primary items into composite items of pDesc */
  public static RepositoryItem[] createCompositeItems(RepositoryItem[] pItems,
                                                      CompositeItemDescriptor pDesc) {
    // Items are wrapped one to one; their contributing items are left for lazy lookup.
    if (pItems == null) return null;
    RepositoryItem[] ret = new RepositoryItem[pItems.length];
    for (int i = 0; i < pItems.length; i++)
      ret[i] = new CompositeItem(pDesc, pItems[i]);
    return ret;
  }

  //-------------------------------------
  /**
   * Maps items of underlying views of pDesc to their primary items (each
   * once, in order). Items without a primary item are dropped.
   */
  public RepositoryItem[] findPrimaryItems(RepositoryItem[] pItems, CompositeItemDescriptor pDesc)
    throws RepositoryException {
    if (pItems == null) return null;
    // Keyed by repository id, so a primary item reached from several inputs appears once, where it
    // was first found; e.g. inputs c1, p2, c3, with c1 and c3 both linked to p1, give p1, p2.
    Map found = new LinkedHashMap();
    for (int i = 0; i < pItems.length; i++) {
      // Items of no underlying view are ignored, primary items map to themselves, and contributing
      // items are followed back to view 0.
      int index = pDesc.getViewIndex(pItems[i].getItemDescriptor());
      RepositoryItem[] primaries;
      if (index == 0) primaries = new RepositoryItem[] {pItems[i]};
      else if (index < 0) continue;
      else primaries = findLinkedItems(pItems[i], pDesc, index, 0);
      if (primaries == null) continue;
      for (int j = 0; j < primaries.length; j++)
        found.put(primaries[j].getRepositoryId(), primaries[j]);
    }
    return (RepositoryItem[]) found.values().toArray(new RepositoryItem[found.size()]);
  }

  /** Returns the item of view pIndex that belongs to pPrimaryItem, or null */
  public RepositoryItem findContributingItem(RepositoryItem pPrimaryItem,
                                             CompositeItemDescriptor pDesc, int pIndex)
    throws RepositoryException {
    // View 0 is the primary item itself; for other views the first linked item is taken when
    // several match.
    if (pIndex == 0) return pPrimaryItem;
    RepositoryItem[] items = findLinkedItems(pPrimaryItem, pDesc, 0, pIndex);
    return (items == null || items.length == 0) ? null : items[0];
  }

  /**
   * Finds the items of view pTo linked to pItem of view pFrom (one of
   * the two is the primary view) by id or by the property links of the
   * contributing view.
   */
  RepositoryItem[] findLinkedItems(RepositoryItem pItem, CompositeItemDescriptor pDesc,
                                   int pFrom, int pTo) throws RepositoryException {
    RepositoryView to = pDesc.getViews()[pTo];
    // Link declarations belong to the contributing view, whichever end of the walk it is.
    int contributing = pFrom == 0 ? pTo : pFrom;
    PropertyLinkDeclaration[] links = pDesc.getLinks(contributing);
    // No property links means an id link: the item with the same repository id is fetched from the
    // target view's repository.
    if (links == null || links.length == 0) {
      RepositoryItem item = to.getItemDescriptor().getRepository()
        .getItem(pItem.getRepositoryId(), to.getItemDescriptor().getItemDescriptorName());
      return item == null ? null : new RepositoryItem[] {item};
    }
    QueryBuilder b = to.getQueryBuilder();
    Query[] conds = new Query[links.length];
    for (int i = 0; i < links.length; i++) {
      // The link's roles swap with direction. E.g. a link primary=code, contributing=skuCode,
      // walked from view 0 to view 2, reads code on the primary item and queries skuCode in view
      // 2.
      String fromProp = pFrom == 0 ? links[i].getPrimary() : links[i].getContributing();
      String toProp = pFrom == 0 ? links[i].getContributing() : links[i].getPrimary();
      Object value = pItem.getPropertyValue(fromProp);
      // A null link value cannot match, so null is returned instead of querying for null.
      if (value == null) return null;
      conds[i] = b.createComparisonQuery(b.createPropertyQueryExpression(toProp),
                                         b.createConstantQueryExpression(value),
                                         QueryBuilder.EQUALS);
    }
    // All links must match, so several comparisons are combined with AND.
    Query q = conds.length == 1 ? conds[0] : b.createAndQuery(conds);
    if (isLoggingDebug()) debug("linked items query on " + to.getViewName() + ": " + q, 8);
    return to.executeQuery(q);
  }
}
