package atg.droplet;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed property path as the DSP tags name it: a Nucleus component
 * path ("/atg/Foo") followed by property names ("bar.baz"), where a
 * property may carry dimensions ("items[2]", "items[param:index]").
 * A path without a leading '/' names a page parameter first.
 */
public class PropertyName
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/PropertyName.java#1 $$Change: 651448 $";

  String mPath;
  String mComponentPath;
  String[] mPropertyNames;
  String[][] mDimensions;

  PropertyName(String pPath) {
    mPath = pPath;
    int slash = pPath.lastIndexOf('/');
    int dot = pPath.indexOf('.', slash < 0 ? 0 : slash);
    String rest;
    if (dot < 0) {
      mComponentPath = pPath;
      rest = null;
    }
    else {
      mComponentPath = pPath.substring(0, dot);
      rest = pPath.substring(dot + 1);
    }
    List<String> names = new ArrayList<String>();
    List<String[]> dims = new ArrayList<String[]>();
    if (rest != null) {
      for (String part : splitOutsideBrackets(rest)) {
        int b = part.indexOf('[');
        if (b < 0) {
          names.add(part);
          dims.add(null);
        }
        else {
          names.add(part.substring(0, b));
          List<String> d = new ArrayList<String>();
          for (int i = b; i < part.length() && part.charAt(i) == '['; ) {
            int e = part.indexOf(']', i);
            if (e < 0) e = part.length();
            d.add(part.substring(i + 1, e));
            i = e + 1;
          }
          dims.add(d.toArray(new String[d.size()]));
        }
      }
    }
    mPropertyNames = names.toArray(new String[names.size()]);
    mDimensions = dims.toArray(new String[dims.size()][]);
  }

  static List<String> splitOutsideBrackets(String pStr) {
    List<String> r = new ArrayList<String>();
    int depth = 0, start = 0;
    for (int i = 0; i < pStr.length(); i++) {
      char c = pStr.charAt(i);
      if (c == '[') depth++;
      else if (c == ']') depth--;
      else if (c == '.' && depth == 0) {
        r.add(pStr.substring(start, i));
        start = i + 1;
      }
    }
    r.add(pStr.substring(start));
    return r;
  }

  //-------------------------------------
  /** Parses a property path */
  public static PropertyName createPropertyName(String pPath) {
    return new PropertyName(pPath == null ? "" : pPath.trim());
  }

  /** The path as given */
  public String getPath() { return mPath; }

  /** The component (or parameter) part of the path */
  public String getComponentPath() { return mComponentPath; }

  /** The property names after the component */
  public String[] getPropertyNames() { return mPropertyNames; }

  /** The dimension expressions of each property name (null where none) */
  public String[][] getDimensions() { return mDimensions; }

  /** Whether any property has a dimension */
  public boolean hasDimensions() {
    for (int i = 0; i < mDimensions.length; i++)
      if (mDimensions[i] != null) return true;
    return false;
  }

  public String toString() { return mPath; }
}
