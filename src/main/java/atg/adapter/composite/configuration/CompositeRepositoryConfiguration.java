/*
 * Holds what the definition parser builds from the root element: the header and the
 * item-descriptor declarations, which CompositeRepository takes as its composite views.
 */
package atg.adapter.composite.configuration;

/**
 * Root bean built from a composite-repository-template element: a header
 * and the composite views (item descriptors) of the repository.
 */
public class CompositeRepositoryConfiguration {

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/composite/configuration/CompositeRepositoryConfiguration.java#2 $$Change: 651448 $";

  private HeaderDeclaration mHeader;

  public void setHeader(HeaderDeclaration pHeader) { mHeader = pHeader; }
  public HeaderDeclaration getHeader() { return mHeader; }

  private CompositeViewDeclaration[] mCompositeViews;

  public void setCompositeViews(CompositeViewDeclaration[] pCompositeViews) { mCompositeViews = pCompositeViews; }
  public CompositeViewDeclaration[] getCompositeViews() { return mCompositeViews; }

  public String toString() {
    StringBuffer buf = new StringBuffer();
    // Prints the header, then each view on its own line; a null header or view array is skipped.
    if (mHeader != null) buf.append(mHeader).append('\n');
    for (int i = 0; mCompositeViews != null && i < mCompositeViews.length; i++)
      buf.append(mCompositeViews[i]).append('\n');
    return buf.toString();
  }
}
