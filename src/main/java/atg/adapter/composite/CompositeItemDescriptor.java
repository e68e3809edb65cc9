package atg.adapter.composite;

import atg.adapter.composite.configuration.PropertyLinkDeclaration;
import atg.repository.ItemDescriptorImpl;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;

/**
 * The item descriptor of a composite view: a primary view and the
 * contributing views linked to it, by item id or by property links.
 * View 0 is the primary view, view i the contributing view i-1.
 */
public class CompositeItemDescriptor extends ItemDescriptorImpl {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/CompositeItemDescriptor.java#2 $$Change: 651448 $";

  /** The underlying views, primary first */
  RepositoryView[] mViews;

  /** Property links of each view to the primary view; null means an id link */
  PropertyLinkDeclaration[][] mLinks;

  public CompositeItemDescriptor(CompositeRepository pRepository, String pName,
                                 RepositoryView[] pViews,
                                 PropertyLinkDeclaration[][] pLinks) {
    super(pRepository);
    setItemDescriptorName(pName);
    mViews = pViews;
    mLinks = pLinks;
  }

  public RepositoryView[] getViews() { return mViews; }

  public RepositoryView getPrimaryView() { return mViews[0]; }

  /** The property links of view pIndex, or null when it is linked by id */
  public PropertyLinkDeclaration[] getLinks(int pIndex) { return mLinks[pIndex]; }

  //-------------------------------------
  /**
   * Returns the index of the underlying view whose item descriptor is
   * pView's (or pDesc's), or -1.
   */
  public int getViewIndex(RepositoryView pView) {
    if (pView == null) return -1;
    for (int i = 0; i < mViews.length; i++)
      if (mViews[i] == pView) return i;
    try {
      return getViewIndex(pView.getItemDescriptor());
    }
    catch (RepositoryException e) {
      return -1;
    }
  }

  public int getViewIndex(RepositoryItemDescriptor pDesc) throws RepositoryException {
    if (pDesc == null) return -1;
    for (int i = 0; i < mViews.length; i++) {
      RepositoryItemDescriptor d = mViews[i].getItemDescriptor();
      if (d == pDesc || (d.getItemDescriptorName().equals(pDesc.getItemDescriptorName()) &&
                         d.getRepository() == pDesc.getRepository()))
        return i;
    }
    return -1;
  }

  public CompositeRepository getCompositeRepository() {
    return (CompositeRepository) getRepository();
  }
}
