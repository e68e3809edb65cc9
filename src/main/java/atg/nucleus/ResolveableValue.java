package atg.nucleus;

/**
 * A value of a {@link ResolvingMap} that names a Nucleus component (or, in
 * the form <code>/path/Component.property</code>, a property of one) and is
 * resolved when the map is configured. The linked flag marks a value given as
 * a link to a property of another component (<code>key^=...</code> in a
 * map-valued property, <code>^+=</code> in its string form).
 */
public class ResolveableValue
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ResolveableValue.java#2 $$Change: 651448 $";

  String mComponentName;
  boolean mLinked;

  //-------------------------------------
  public ResolveableValue(String pComponentName)
  {
    this(pComponentName, false);
  }

  //-------------------------------------
  public ResolveableValue(String pComponentName, boolean pLinked)
  {
    mComponentName = pComponentName;
    mLinked = pLinked;
  }

  //-------------------------------------
  public String getComponentName() {
    return mComponentName;
  }

  public void setComponentName(String pComponentName) {
    mComponentName = pComponentName;
  }

  public boolean isLinked() {
    return mLinked;
  }

  //-------------------------------------
  /**
   * Returns the configuration property that resolves this value: a
   * reference to the named component, or, when the last path element has a
   * '.', a reference to that component's (nested) property.
   */
  public ConfigurationProperty getConfigurationProperty()
  {
    String name = mComponentName == null ? null : mComponentName.trim();
    if (name == null || name.length() == 0)
      return ConfigurationConstant.NULL;
    int slash = name.lastIndexOf('/');
    int dot = name.indexOf('.', slash + 1);
    if (dot > 0) {
      String ref = name.substring(0, dot);
      String[] props = atg.core.util.StringUtils.splitStringAtCharacter(name.substring(dot + 1), '.');
      return new ConfigurationRefProperty(ref, props);
    }
    return new ConfigurationRef(name);
  }

  //-------------------------------------
  public String toString() {
    return mComponentName;
  }
}
