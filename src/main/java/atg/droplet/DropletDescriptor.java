/*
 * Resolves DSP property paths against the request and reads or writes the value at their end.
 * Every reader goes through getValue, which starts from resolveRoot, reads each property with
 * getProperty and applies that property's dimensions with evalDimension and index, stopping with
 * null as soon as a step yields null. The string and matching readers then render values with
 * toStringValue, through a TagConverter when one is given. setPropertyValue walks the same way up
 * to the last step and then writes the last property or container slot, converting submitted text
 * with coerce, which propertyType and wrapper support.
 */
package atg.droplet;

import java.beans.PropertyDescriptor;
import java.beans.Introspector;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;

import atg.beans.DynamicBeans;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

/**
 * Reads and writes the values that DSP property paths name: a Nucleus
 * component ("/atg/Foo"), or a page parameter ("param:x" or a name
 * without a leading '/'), followed by property names with optional
 * dimensions ("items[0]", "items[param:index]").
 */
public class DropletDescriptor
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/DropletDescriptor.java#1 $$Change: 651448 $";

  //-------------------------------------
  /** Finds the object the first part of the path names */
  static Object resolveRoot(DynamoHttpServletRequest pRequest, String pPath) {
    // Prefixes are checked in this order: "param:" reads a page parameter, "bean:" is only
    // stripped, then a leading '/' resolves a Nucleus name. So "bean:/atg/Foo" resolves
    // "/atg/Foo".
    if (pPath.startsWith("param:"))
      return pRequest.getObjectParameter(pPath.substring("param:".length()));
    if (pPath.startsWith("bean:"))
      pPath = pPath.substring("bean:".length());
    if (pPath.startsWith("/"))
      return pRequest.resolveName(pPath);
    // A bare name is tried as a parameter first. It is resolved as a component only when that
    // gives null and the name contains a '/', so "x" with no such parameter gives null.
    Object o = pRequest.getObjectParameter(pPath);
    if (o == null && pPath.indexOf('/') >= 0)
      o = pRequest.resolveName(pPath);
    return o;
  }

  /** Evaluates one dimension expression: a number, param:x or bean:path */
  static Object evalDimension(String pExpr, DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    // The expression is trimmed first, so a literal such as " 2 " comes back as the String "2",
    // not a number; index parses it when an int is needed.
    String e = pExpr.trim();
    if (e.startsWith("param:"))
      return pRequest.getObjectParameter(e.substring("param:".length()));
    // A bean: dimension is a full property path read through getPropertyValue, so it may carry
    // dimensions of its own.
    if (e.startsWith("bean:"))
      return getPropertyValue(pRequest, e.substring("bean:".length()));
    return e;
  }

  static Object index(Object pValue, Object pKey) {
    if (pValue == null) return null;
    // A Map is looked up with the key as given, so a literal dimension looks up the String "2",
    // not the Integer 2.
    if (pValue instanceof Map) return ((Map) pValue).get(pKey);
    // Every other container needs an int index. A key that does not parse throws
    // NumberFormatException, and an index past the end throws from the List, the array or the
    // iterator.
    int i = Integer.parseInt(String.valueOf(pKey).trim());
    if (pValue instanceof List) return ((List) pValue).get(i);
    if (pValue.getClass().isArray()) return Array.get(pValue, i);
    // A plain Collection has no index, so its iterator is advanced i times; for a Set, the element
    // reached depends on the Set's iteration order.
    if (pValue instanceof Collection) {
      Iterator it = ((Collection) pValue).iterator();
      for (int n = 0; n < i; n++) it.next();
      return it.next();
    }
    throw new IllegalArgumentException("not indexable: " + pValue.getClass().getName());
  }

  /** The named property of the bean; an empty name gives the bean itself */
  static Object getProperty(Object pBean, String pName) throws ServletException {
    // A null bean comes back as null instead of failing, which fits getValue's walk that stops on
    // null; an empty name returns the bean itself.
    if (pBean == null || pName.length() == 0) return pBean;
    try {
      return DynamicBeans.getPropertyValue(pBean, pName);
    }
    catch (Exception e) {
      // Any failure of the dynamic-bean lookup, checked or not, is wrapped in a DropletException
      // that keeps the cause and names both the property and the bean.
      throw new DropletException("Can't get property " + pName + " of " + pBean + ": " + e, e);
    }
  }

  //-------------------------------------
  /** Returns the value the property path names, or null */
  public static Object getPropertyValue(DynamoHttpServletRequest pRequest, String pPath)
    throws ServletException
  {
    return getValue(pRequest, PropertyName.createPropertyName(pPath));
  }

  static Object getValue(DynamoHttpServletRequest pRequest, PropertyName pName)
    throws ServletException
  {
    Object value = resolveRoot(pRequest, pName.getComponentPath());
    String[] names = pName.getPropertyNames();
    String[][] dims = pName.getDimensions();
    // The walk ends early once a value is null, so a missing component, parameter or property
    // anywhere in the path gives null instead of an exception. A non-null value that cannot be
    // indexed still throws.
    for (int i = 0; i < names.length && value != null; i++) {
      value = getProperty(value, names[i]);
      for (int d = 0; dims[i] != null && d < dims[i].length && value != null; d++)
        value = index(value, evalDimension(dims[i][d], pRequest));
    }
    return value;
  }

  /**
   * Returns the value the path names; with a converter, the value as the
   * converter renders it.
   */
  public static Object getPropertyValue(DynamoHttpServletRequest pRequest,
                                        DynamoHttpServletResponse pResponse,
                                        String pPath, boolean pUseImports,
                                        TagConverter pConverter, Properties pConverterArgs)
    throws ServletException
  {
    Object value = getPropertyValue(pRequest, pPath);
    // With a converter the result is the converter's String, so the Object result holds either the
    // raw value or its rendering.
    if (pConverter != null)
      return pConverter.convertObjectToString(pRequest, value, pConverterArgs);
    return value;
  }

  /** Returns the value the path names as a string (null stays null) */
  public static String getPropertyStringValue(DynamoHttpServletRequest pRequest,
                                              DynamoHttpServletResponse pResponse,
                                              String pPath, boolean pUseImports,
                                              TagConverter pConverter, Properties pConverterArgs)
    throws ServletException
  {
    return toStringValue(pRequest, getPropertyValue(pRequest, pPath), pConverter, pConverterArgs);
  }

  public static String getPropertyStringValue(DynamoHttpServletRequest pRequest,
                                              DynamoHttpServletResponse pResponse,
                                              PropertyName pName, boolean pUseImports,
                                              TagConverter pConverter, Properties pConverterArgs)
    throws ServletException
  {
    // Both getPropertyStringValue overloads use toStringValue, so a converter applies the same way
    // whether the path arrives as text or already parsed.
    return toStringValue(pRequest, getValue(pRequest, pName), pConverter, pConverterArgs);
  }

  static String toStringValue(DynamoHttpServletRequest pRequest, Object pValue,
                              TagConverter pConverter, Properties pConverterArgs)
    throws ServletException
  {
    if (pConverter != null)
      return pConverter.convertObjectToString(pRequest, pValue, pConverterArgs);
    // Without a converter, null stays null rather than becoming "null".
    return pValue == null ? null : pValue.toString();
  }

  /** Whether the path names a non-null value */
  public static boolean hasPropertyValue(DynamoHttpServletRequest pRequest, PropertyName pName)
    throws ServletException
  {
    return getValue(pRequest, pName) != null;
  }

  /**
   * Whether the property's value, or one of its elements when it is
   * multi-valued, renders as the given string.
   */
  public static boolean matchesPropertyValue(DynamoHttpServletRequest pRequest,
                                             DynamoHttpServletResponse pResponse,
                                             PropertyName pName, String pValue,
                                             boolean pUseImports, TagConverter pConverter,
                                             Properties pConverterArgs)
    throws ServletException
  {
    Object value = getValue(pRequest, pName);
    // A null property value never matches, not even the string "null", and a null pValue never
    // matches either.
    if (value == null || pValue == null) return false;
    // Array.get boxes primitive elements, so int[] and other primitive arrays are also matched
    // element by element.
    if (value.getClass().isArray()) {
      for (int i = 0; i < Array.getLength(value); i++)
        if (pValue.equals(toStringValue(pRequest, Array.get(value, i), pConverter, pConverterArgs)))
          return true;
      return false;
    }
    if (value instanceof Collection) {
      for (Object o : (Collection) value)
        if (pValue.equals(toStringValue(pRequest, o, pConverter, pConverterArgs)))
          return true;
      return false;
    }
    return pValue.equals(toStringValue(pRequest, value, pConverter, pConverterArgs));
  }

  /**
   * Replaces the dimension expressions of the path by their values:
   * "/Foo.items[param:i].name" with i=2 gives "/Foo.items[2].name".
   */
  public static String evalDynamicDimensions(PropertyName pName, DynamoHttpServletRequest pRequest)
    throws ServletException
  {
    // Each dimension value is appended in its String form, so an unset parameter is appended as
    // "null" and gives, for example, "/Foo.items[null].name".
    StringBuilder sb = new StringBuilder(pName.getComponentPath());
    String[] names = pName.getPropertyNames();
    String[][] dims = pName.getDimensions();
    for (int i = 0; i < names.length; i++) {
      sb.append('.').append(names[i]);
      for (int d = 0; dims[i] != null && d < dims[i].length; d++)
        sb.append('[').append(evalDimension(dims[i][d], pRequest)).append(']');
    }
    return sb.toString();
  }

  //-------------------------------------
  /**
   * Sets the property the path names.  A String (or String[]) value is
   * converted to the property's type.  Returns true if it was set.
   */
  public static boolean setPropertyValue(DynamoHttpServletRequest pRequest,
                                         DynamoHttpServletResponse pResponse,
                                         String pPath, Object pValue)
    throws ServletException, IOException
  {
    PropertyName name = PropertyName.createPropertyName(pPath);
    String[] names = name.getPropertyNames();
    String[][] dims = name.getDimensions();
    // A path with a component but no property names nothing to set, so it is rejected before any
    // lookup.
    if (names.length == 0)
      throw new DropletException("No property named in " + pPath);
    Object target = resolveRoot(pRequest, name.getComponentPath());
    int last = names.length - 1;
    // Every name but the last is read, with its dimensions, to reach the object that owns the
    // final property; a null at any step leaves target null.
    for (int i = 0; i < last && target != null; i++) {
      target = getProperty(target, names[i]);
      for (int d = 0; dims[i] != null && d < dims[i].length && target != null; d++)
        target = index(target, evalDimension(dims[i][d], pRequest));
    }
    if (target == null)
      throw new DropletException("Can't set " + pPath + ": " + name.getComponentPath() +
                                 " does not resolve to an object");
    String prop = names[last];
    // When the last name has dimensions, the property itself is not replaced. Its value is indexed
    // through every dimension but the final one, and the final one picks the slot to write.
    if (dims[last] != null) {
      Object container = getProperty(target, prop);
      for (int d = 0; d < dims[last].length - 1; d++)
        container = index(container, evalDimension(dims[last][d], pRequest));
      Object key = evalDimension(dims[last][dims[last].length - 1], pRequest);
      // Map keys and List values are stored without conversion, while array elements are converted
      // to the component type, so "5" written into an int[] slot becomes 5. A null or
      // non-container value returns false, and List or array bounds errors propagate unwrapped.
      if (container instanceof Map) ((Map) container).put(key, pValue);
      else if (container instanceof List)
        ((List) container).set(Integer.parseInt(String.valueOf(key).trim()), pValue);
      else if (container != null && container.getClass().isArray()) {
        int i = Integer.parseInt(String.valueOf(key).trim());
        Array.set(container, i, coerce(pValue, container.getClass().getComponentType()));
      }
      else return false;
      return true;
    }
    try {
      // A null type, as for a Map or a name with no descriptor, means the value is passed on
      // exactly as submitted.
      Class type = propertyType(target, prop);
      DynamicBeans.setPropertyValue(target, prop, type == null ? pValue : coerce(pValue, type));
      return true;
    }
    catch (DropletException e) {
      throw e;
    }
    catch (Exception e) {
      throw new DropletFormException("Can't set property " + prop + " of " + name.getComponentPath() +
                                     " to " + describe(pValue) + ": " + e, e, pPath);
    }
  }

  static String describe(Object pValue) {
    // An Object[], such as a submitted String[], is listed as "[a, b]" instead of being printed as
    // an array reference.
    if (pValue instanceof Object[]) return java.util.Arrays.asList((Object[]) pValue).toString();
    return String.valueOf(pValue);
  }

  /** The bean property's type, or null when it has none (maps, dynamic beans) */
  static Class propertyType(Object pBean, String pName) {
    // Maps have no bean properties, so values set on a Map are never coerced.
    if (pBean instanceof Map) return null;
    try {
      for (PropertyDescriptor pd : Introspector.getBeanInfo(pBean.getClass()).getPropertyDescriptors())
        if (pd.getName().equals(pName)) return pd.getPropertyType();
    }
    catch (Exception e) {
    }
    // Introspection failures are swallowed and, like an unknown name, give null, so
    // setPropertyValue skips coercion.
    return null;
  }

  /**
   * Converts a submitted String or String[] to the given type (primitive
   * types and their wrappers, String, arrays, Lists, and types with a
   * property editor).
   */
  public static Object coerce(Object pValue, Class pType) throws DropletException {
    // A null value, an unknown type or a value already of the type needs no conversion. The only
    // error here is null for a primitive type, which cannot hold null.
    if (pValue == null || pType == null || pType.isInstance(pValue)) {
      if (pValue == null && pType != null && pType.isPrimitive())
        throw new DropletException("A value is required for a " + pType.getName() + " property");
      return pValue;
    }
    if (pType.isArray()) {
      // A single value becomes a one-element array, and each element is coerced on its own;
      // {"1","2"} converted to int[] gives {1, 2}, with Array.set unwrapping the Integers.
      Object[] in = (pValue instanceof Object[]) ? (Object[]) pValue : new Object[] { pValue };
      Object out = Array.newInstance(pType.getComponentType(), in.length);
      for (int i = 0; i < in.length; i++)
        Array.set(out, i, coerce(in[i], pType.getComponentType()));
      return out;
    }
    if (pValue instanceof Object[]) {
      Object[] in = (Object[]) pValue;
      // For a List or Collection property, the submitted elements are copied into an ArrayList as
      // they are, without converting each element.
      if (List.class.isAssignableFrom(pType) || Collection.class.equals(pType))
        return new java.util.ArrayList(java.util.Arrays.asList(in));
      // For any other type only the first element counts. An empty array gives null, and a first
      // element already of the type is returned as is.
      pValue = in.length == 0 ? null : in[0];
      if (pValue == null) return null;
      if (pType.isInstance(pValue)) return pValue;
    }
    String s = pValue.toString();
    // Primitive types are handled through their wrappers so that one chain of checks covers both;
    // int, for example, is parsed with Integer.valueOf.
    Class t = pType.isPrimitive() ? wrapper(pType) : pType;
    try {
      if (t == String.class) return s;
      // Boolean.valueOf gives true only for "true" in any letter case; any other text, "yes"
      // included, gives false.
      if (t == Boolean.class) return Boolean.valueOf(s.trim());
      // An empty string gives a space character rather than an error.
      if (t == Character.class) return Character.valueOf(s.length() > 0 ? s.charAt(0) : ' ');
      if (t == Object.class) return s;
      // Blank input for a number means no value: null for a wrapper type, and an invalidNumber
      // error for a primitive, which cannot hold null.
      if (s.trim().length() == 0 && Number.class.isAssignableFrom(t)) {
        if (pType.isPrimitive())
          throw new DropletException("A number is required", "invalidNumber");
        return null;
      }
      // Numbers are trimmed before parsing, so " 42 " gives 42, while "3000000000" overflows int
      // and fails as an invalid number.
      if (t == Integer.class) return Integer.valueOf(s.trim());
      if (t == Long.class) return Long.valueOf(s.trim());
      if (t == Double.class) return Double.valueOf(s.trim());
      if (t == Float.class) return Float.valueOf(s.trim());
      if (t == Short.class) return Short.valueOf(s.trim());
      if (t == Byte.class) return Byte.valueOf(s.trim());
      // Other types use a registered property editor, looked up by the original type; a type with
      // no editor falls through and is returned unconverted.
      java.beans.PropertyEditor pe = java.beans.PropertyEditorManager.findEditor(pType);
      if (pe != null) {
        pe.setAsText(s);
        return pe.getValue();
      }
    }
    catch (NumberFormatException e) {
      // This handler comes before the IllegalArgumentException one because NumberFormatException
      // extends IllegalArgumentException; in the other order the invalidNumber code would be lost.
      throw new DropletException("Invalid number: " + s, e, "invalidNumber");
    }
    catch (IllegalArgumentException e) {
      // This handler is reached, for example, when a property editor rejects the text in
      // setAsText.
      throw new DropletException("Invalid value: " + s, e);
    }
    // Reached only when no branch above applied, such as an unknown type with no editor.
    return pValue;
  }

  /**
   * Maps each primitive class to its wrapper; any other class, void included, comes back
   * unchanged.
   */
  static Class wrapper(Class p) {
    if (p == int.class) return Integer.class;
    if (p == long.class) return Long.class;
    if (p == boolean.class) return Boolean.class;
    if (p == double.class) return Double.class;
    if (p == float.class) return Float.class;
    if (p == short.class) return Short.class;
    if (p == byte.class) return Byte.class;
    if (p == char.class) return Character.class;
    return p;
  }
}
