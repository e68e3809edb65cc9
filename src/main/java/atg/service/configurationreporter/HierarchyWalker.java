package atg.service.configurationreporter;

import atg.naming.NameContext;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.ApplicationLogging;

import java.util.Enumeration;

/**
 * Walks the Nucleus name space from a start context and reports each
 * context (outputDirectory) and each other component (outputComponent) by
 * its absolute name. Components whose names start with one of the
 * restricted prefixes are skipped.
 */
public abstract class HierarchyWalker {
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/HierarchyWalker.java#2 $$Change: 651448 $";

  protected String mStartPath;
  protected Nucleus mNucleus;
  protected String[] mRestrictedComponents;
  protected ApplicationLogging mLogging;

  /**
   * @param pStartPath the context to start from; null is the Nucleus root
   */
  public HierarchyWalker(String pStartPath, Nucleus pNucleus, String[] pRestrictedComponents,
                         ApplicationLogging pLogging) {
    mStartPath = pStartPath;
    mNucleus = pNucleus;
    mRestrictedComponents = pRestrictedComponents;
    mLogging = pLogging;
  }

  public HierarchyWalker(String pStartPath, Nucleus pNucleus, String[] pRestrictedComponents) {
    this(pStartPath, pNucleus, pRestrictedComponents, null);
  }

  /** Reports a context */
  protected abstract void outputDirectory(String pDirectoryName);

  /** Reports a component */
  protected abstract void outputComponent(String pComponentName);

  /** Walks the name space */
  public void walk() {
    Object start = (mStartPath == null || mStartPath.equals("/")) ? mNucleus :
      mNucleus.resolveName(mStartPath);
    if (start instanceof NameContext)
      walk((NameContext) start, mStartPath == null || mStartPath.equals("/") ? "" : mStartPath);
  }

  void walk(NameContext pContext, String pPath) {
    outputDirectory(pPath.length() == 0 ? "/" : pPath);
    Enumeration e = pContext.listElementNames();
    while (e.hasMoreElements()) {
      String name = (String) e.nextElement();
      String path = pPath + "/" + name;
      if (isRestricted(path))
        continue;
      Object element = pContext.getElement(name);
      if (element instanceof NameContext && element != pContext)
        walk((NameContext) element, path);
      else
        outputComponent(path);
    }
  }

  boolean isRestricted(String pPath) {
    for (int i = 0; mRestrictedComponents != null && i < mRestrictedComponents.length; i++)
      if (pPath.startsWith(mRestrictedComponents[i])) {
        if (mLogging != null && mLogging.isLoggingDebug())
          mLogging.logDebug("HierarchyWalker skipping " + pPath);
        return true;
      }
    return false;
  }
}
