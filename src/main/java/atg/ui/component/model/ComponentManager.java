package atg.ui.component.model;

import atg.naming.NameContext;
import atg.naming.NameResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Gives the Nucleus components below a path as ComponentTreeObjects,
 * through a NameResolver (a component that is not running yet is resolved,
 * and so started).
 */
public class ComponentManager
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/component/model/ComponentManager.java#2 $$Change: 651448 $";

  /** The path with no trailing slash, and "/" for the root */
  static String normalize(String pPath)
  {
    String p = (pPath == null || pPath.length() == 0) ? "/" : pPath;
    if (!p.startsWith("/")) p = "/" + p;
    while (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
    return p;
  }

  /** The component at the path, or null if there is none */
  public ComponentTreeObject getComponent(String pPath, NameResolver pResolver)
  {
    String path = normalize(pPath);
    Object obj = pResolver.resolveName(path);
    if (obj == null)
      return null;
    return new ComponentTreeObject(path, obj.getClass(), obj instanceof NameContext);
  }

  /**
   * The components directly in the context at the path (none if it is not
   * a context), sorted by name if pSorted.
   */
  public Enumeration getComponents(String pPath, NameResolver pResolver, boolean pSorted)
  {
    String path = normalize(pPath);
    Object obj = pResolver.resolveName(path);
    List ret = new ArrayList();
    if (obj instanceof NameContext) {
      List names = new ArrayList();
      for (Enumeration e = ((NameContext)obj).listElementNames(); e.hasMoreElements();)
        names.add(e.nextElement());
      if (pSorted)
        Collections.sort(names);
      for (int i = 0; i < names.size(); i++) {
        String name = (String)names.get(i);
        Object child = ((NameContext)obj).getElement(name);
        if (child != null)
          ret.add(new ComponentTreeObject(path.equals("/") ? "/" + name : path + "/" + name,
                                          child.getClass(), child instanceof NameContext));
      }
    }
    return Collections.enumeration(ret);
  }
}
