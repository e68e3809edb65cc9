package atg.ui.component.model;

/**
 * A node of the tree of Nucleus components: a component, or a name context
 * holding others, by its path name.
 */
public class ComponentTreeObject
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/ui/component/model/ComponentTreeObject.java#2 $$Change: 651448 $";

  String mPathname;
  Class mComponentClass;
  boolean mNameContext;

  public ComponentTreeObject(String pPathname, Class pComponentClass, boolean pNameContext)
  {
    mPathname = pPathname;
    mComponentClass = pComponentClass;
    mNameContext = pNameContext;
  }

  /** The full path, such as /atg/dynamo/Configuration ("/" for the root) */
  public String getPathname() { return mPathname; }

  /** The last part of the path ("" for the root) */
  public String getName()
  {
    return mPathname.substring(mPathname.lastIndexOf('/') + 1);
  }

  /** The path of the enclosing context; the root is its own parent */
  public String getParentPathname()
  {
    int i = mPathname.lastIndexOf('/');
    return (i <= 0) ? "/" : mPathname.substring(0, i);
  }

  public Class getComponentClass() { return mComponentClass; }

  String mScope = "global";

  /** The component's scope; the tree holds components resolved in the global scope */
  public String getScope() { return mScope; }
  public void setScope(String pScope) { mScope = pScope; }

  /** True if the component holds other components */
  public boolean isNameContext() { return mNameContext; }

  public String toString() { return mPathname; }
}
