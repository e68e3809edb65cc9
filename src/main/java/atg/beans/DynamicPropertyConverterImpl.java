/*
 * Converts a value to the type a dynamic property or a class calls for. The descriptor form sends
 * array-or-collection pairs to convertMulti, keeps values already of the type, tries the
 * descriptor's editor on strings for non-primitive types, and otherwise hands off to the class
 * form. The class form boxes primitive types with wrapper and tries string, number, date, boolean
 * and text conversions in turn. It wraps exceptions thrown along the way in
 * IllegalArgumentException. convertMulti converts each element through the class form.
 */
package atg.beans;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The standard DynamicPropertyConverter ({@link #CONVERTER}): a value that
 * is already of the property's type is kept; numbers are converted between
 * number types, dates from and to milliseconds, anything to a String by
 * toString, text by the property's editor, and arrays and collections
 * element by element to the property's component type.
 *
 * @version $Id: //product/DAS/Java/atg/beans/DynamicPropertyConverterImpl.java $
 */
public class DynamicPropertyConverterImpl implements DynamicPropertyConverter
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/DynamicPropertyConverterImpl.java $";

  /** the shared converter */
  public static final DynamicPropertyConverter CONVERTER = new DynamicPropertyConverterImpl();

  //-------------------------------------
  public Object convertValue(DynamicPropertyDescriptor pDescriptor, Object pValue)
    throws IllegalArgumentException
  {
    // A null value, descriptor or type returns the value unchanged, so null never fails
    // conversion.
    if (pValue == null || pDescriptor == null || pDescriptor.getPropertyType() == null) return pValue;
    Class type = pDescriptor.getPropertyType();
    Class component = pDescriptor.getComponentPropertyType();
    // The multi-valued test comes before isInstance so that a List given for a List property with
    // a component type still has its elements converted; a single value for a multi-valued
    // property falls through to the single-value steps.
    if ((type.isArray() || Collection.class.isAssignableFrom(type)) &&
        (pValue.getClass().isArray() || pValue instanceof Collection)) {
      return convertMulti(type, component, pValue);
    }
    if (type.isInstance(pValue)) return pValue;
    // Primitive types skip the editor and go to the class form, which boxes them: "42" for int
    // becomes Integer 42 through the Integer(String) constructor.
    if (pValue instanceof String && !type.isPrimitive()) {
      PropertyEditor editor = pDescriptor.createPropertyEditor();
      if (editor != null) {
        editor.setAsText((String) pValue);
        return editor.getValue();
      }
    }
    return convertValue(type, pValue);
  }

  //-------------------------------------
  /** Converts an array or collection to the array or collection type. */
  Object convertMulti(Class pType, Class pComponent, Object pValue) {
    // Elements are copied into a list first so arrays and collections are handled alike below.
    List elements = new ArrayList();
    if (pValue instanceof Collection) elements.addAll((Collection) pValue);
    else for (int i = 0; i < Array.getLength(pValue); i++) elements.add(Array.get(pValue, i));
    // The descriptor's component type wins over the array's own; with neither, elements are kept
    // as they are.
    if (pType.isArray() && pComponent == null) pComponent = pType.getComponentType();
    for (int i = 0; pComponent != null && i < elements.size(); i++)
      elements.set(i, convertValue(pComponent, elements.get(i)));
    if (pType.isArray()) {
      // Array.set unboxes for primitive arrays: a List of "1","2" for int[] becomes Integer 1 and
      // 2, then int[2].
      Object array = Array.newInstance(pType.getComponentType(), elements.size());
      for (int i = 0; i < elements.size(); i++) Array.set(array, i, elements.get(i));
      return array;
    }
    // The original collection is returned only when no element conversion was done.
    if (pType.isInstance(pValue) && pComponent == null) return pValue;
    // Set types default to HashSet and others to ArrayList; a concrete class is instantiated
    // through its no-argument constructor when that succeeds.
    Collection ret = Set.class.isAssignableFrom(pType) ? (Collection) new HashSet() : new ArrayList();
    if (!pType.isInterface()) {
      try {
        ret = (Collection) pType.getDeclaredConstructor().newInstance();
      }
      catch (Exception exc) {
        // keep the list or set
      }
    }
    // Into a HashSet duplicates collapse, so [1, 1, 2] gives two elements.
    ret.addAll(elements);
    return ret;
  }

  //-------------------------------------
  static Class wrapper(Class pType) {
    // Boxed classes let isInstance and the equality tests in convertValue match wrapped values;
    // void and non-primitive types come back unchanged.
    if (!pType.isPrimitive()) return pType;
    if (pType == Integer.TYPE) return Integer.class;
    if (pType == Long.TYPE) return Long.class;
    if (pType == Boolean.TYPE) return Boolean.class;
    if (pType == Double.TYPE) return Double.class;
    if (pType == Float.TYPE) return Float.class;
    if (pType == Short.TYPE) return Short.class;
    if (pType == Byte.TYPE) return Byte.class;
    if (pType == Character.TYPE) return Character.class;
    return pType;
  }

  //-------------------------------------
  public Object convertValue(Class pType, Object pValue) throws IllegalArgumentException {
    if (pValue == null || pType == null) return pValue;
    Class type = wrapper(pType);
    if (type.isInstance(pValue)) return pValue;
    try {
      // Every value has toString, so this test precedes the number checks.
      if (type == String.class) return pValue.toString();
      if (pValue instanceof Number) {
        Number n = (Number) pValue;
        // Narrowing follows Java's primitive conversions: Long 300 to Byte gives 44, Double 2.9 to
        // Integer gives 2.
        if (type == Integer.class) return Integer.valueOf(n.intValue());
        if (type == Long.class) return Long.valueOf(n.longValue());
        if (type == Double.class) return Double.valueOf(n.doubleValue());
        if (type == Float.class) return Float.valueOf(n.floatValue());
        if (type == Short.class) return Short.valueOf(n.shortValue());
        if (type == Byte.class) return Byte.valueOf(n.byteValue());
        // Built from the number's text, so Double 0.1 becomes 0.1, not its binary expansion.
        if (type == BigDecimal.class) return new BigDecimal(n.toString());
        // Through longValue, fractions are dropped.
        if (type == BigInteger.class) return BigInteger.valueOf(n.longValue());
        // Any nonzero int value is true; 0.5 has intValue 0, so it gives false.
        if (type == Boolean.class) return Boolean.valueOf(n.intValue() != 0);
        // Dates are built through a (long) constructor, the number taken as milliseconds.
        if (java.util.Date.class.isAssignableFrom(type))
          return type.getConstructor(Long.TYPE).newInstance(Long.valueOf(n.longValue()));
      }
      if (pValue instanceof java.util.Date) {
        long time = ((java.util.Date) pValue).getTime();
        if (type == Long.class) return Long.valueOf(time);
        if (java.util.Date.class.isAssignableFrom(type))
          return type.getConstructor(Long.TYPE).newInstance(Long.valueOf(time));
      }
      // TRUE becomes 1 and goes through the number branch, so TRUE to Double gives 1.0.
      if (pValue instanceof Boolean && Number.class.isAssignableFrom(type))
        return convertValue(type, Integer.valueOf(((Boolean) pValue).booleanValue() ? 1 : 0));
      if (pValue instanceof String) {
        // Trimmed text is used for char, boolean and number parsing, while the editor below gets
        // the untrimmed text.
        String s = ((String) pValue).trim();
        if (type == Character.class && s.length() == 1) return Character.valueOf(s.charAt(0));
        if (type == Boolean.class) {
          if (s.equalsIgnoreCase("true")) return Boolean.TRUE;
          if (s.equalsIgnoreCase("false")) return Boolean.FALSE;
          // Only "true" or "false" in any case; "yes" or "1" fail.
          throw new IllegalArgumentException("Not a boolean: " + s);
        }
        if (Number.class.isAssignableFrom(type))
          return type.getConstructor(String.class).newInstance(s);
        // The editor is looked up for pType as given, not its boxed class.
        PropertyEditor editor = PropertyEditorManager.findEditor(pType);
        if (editor != null) {
          editor.setAsText((String) pValue);
          return editor.getValue();
        }
      }
    }
    catch (IllegalArgumentException exc) {
      // Rethrown as is so it is not wrapped again below.
      throw exc;
    }
    catch (java.lang.reflect.InvocationTargetException exc) {
      // Reports what the invoked constructor threw, such as NumberFormatException for "abc".
      throw new IllegalArgumentException("Cannot convert " + pValue + " to " + pType.getName() +
                                         ": " + exc.getTargetException());
    }
    catch (Exception exc) {
      throw new IllegalArgumentException("Cannot convert " + pValue + " to " + pType.getName() + ": " + exc);
    }
    // Reached when no branch applied, such as a Date given for an Integer.
    throw new IllegalArgumentException("Cannot convert a " + pValue.getClass().getName() +
                                       " to " + pType.getName());
  }
}
