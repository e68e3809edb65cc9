package atg.adapter.composite;

import atg.repository.RepositoryPropertyDescriptor;

/**
 * A property of a composite item descriptor. It names the property of an
 * underlying view (the primary view or a contributing view) whose value it
 * presents.
 */
public class CompositePropertyDescriptor extends RepositoryPropertyDescriptor {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/CompositePropertyDescriptor.java#2 $$Change: 651448 $";

  //-------------------------------------
  /** The property descriptor of the underlying view */
  RepositoryPropertyDescriptor mWrappedPropertyDescriptor;

  public void setWrappedPropertyDescriptor(RepositoryPropertyDescriptor pWrapped) {
    mWrappedPropertyDescriptor = pWrapped;
  }

  public RepositoryPropertyDescriptor getWrappedPropertyDescriptor() {
    return mWrappedPropertyDescriptor;
  }

  //-------------------------------------
  /** Index of the underlying view: 0 is the primary view, i>0 the contributing view i-1 */
  int mViewIndex;

  public void setViewIndex(int pViewIndex) { mViewIndex = pViewIndex; }
  public int getViewIndex() { return mViewIndex; }

  /** The name of the property in the underlying view */
  public String getWrappedPropertyName() {
    return getWrappedPropertyDescriptor().getName();
  }

  public CompositePropertyDescriptor() {
  }

  /**
   * Creates a composite property named pName that presents pWrapped of
   * the underlying view pViewIndex.
   */
  public CompositePropertyDescriptor(String pName,
                                     RepositoryPropertyDescriptor pWrapped,
                                     int pViewIndex) {
    super(pName);
    setWrappedPropertyDescriptor(pWrapped);
    setViewIndex(pViewIndex);
    setPropertyType(pWrapped.getPropertyType());
    setComponentPropertyType(pWrapped.getComponentPropertyType());
    setPropertyItemDescriptor(pWrapped.getPropertyItemDescriptor());
    setComponentItemDescriptor(pWrapped.getComponentItemDescriptor());
    setReadable(pWrapped.isReadable());
    setQueryable(pWrapped.isQueryable());
    setWritable(false);
  }
}
