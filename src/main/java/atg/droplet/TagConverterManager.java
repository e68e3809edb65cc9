/*
 * Keeps two static, case-insensitive lookup tables of TagConverters: one keyed by converter name
 * and one keyed by each attribute that a converter marks automatic. The static initializer fills
 * both tables, and later registrations can add to them. Callers find a converter by name or by
 * attribute, then convert through the static convert methods, which fall back to the plain string
 * or toString when no converter is given. The nested date, number, required and nullable
 * converters test input with the shared isEmpty and report bad input as TagConversionException
 * with an error code.
 */
package atg.droplet;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;

import atg.servlet.DynamoHttpServletRequest;

/**
 * The registry of TagConverters: finds a converter by its name or by an
 * automatic attribute it declares (date="...", number="...", required,
 * nullable), and runs a conversion with the converter's rules for empty
 * values.
 */
public class TagConverterManager
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/droplet/TagConverterManager.java#1 $$Change: 651448 $";

  /**
   * Keys are stored lower-cased, so a registration replaces any earlier converter whose name
   * differs only in case.
   */
  static Hashtable<String, TagConverter> sConverters = new Hashtable<String, TagConverter>();
  /**
   * Only attributes marked automatic go here; after static setup "nullable" maps to the nullable
   * converter, not to the date converter that also reads it.
   */
  static Hashtable<String, TagConverter> sByAttribute = new Hashtable<String, TagConverter>();

  static {
    // Order matters: a later converter replaces an earlier one under the same name or automatic
    // attribute.
    registerTagConverter(new MapTagConverter());
    registerTagConverter(new ArrayTagConverter());
    registerTagConverter(new IntArrayTagConverter());
    registerTagConverter(new DateTagConverter());
    registerTagConverter(new NumberTagConverter());
    registerTagConverter(new RequiredTagConverter());
    registerTagConverter(new NullableTagConverter());
  }

  //-------------------------------------
  /** Registers a converter under its name and its automatic attributes */
  public static void registerTagConverter(TagConverter pConverter) {
    // A converter whose getName returns null fails here with a NullPointerException before
    // anything is stored.
    sConverters.put(pConverter.getName().toLowerCase(), pConverter);
    TagAttributeDescriptor[] d = pConverter.getTagAttributeDescriptors();
    // A null descriptor array is allowed and registers the converter by name only.
    for (int i = 0; d != null && i < d.length; i++)
      if (d[i].isAutomatic())
        sByAttribute.put(d[i].getName().toLowerCase(), pConverter);
  }

  /** Returns the converter of the given name, or null */
  public static TagConverter getTagConverterByName(String pName) {
    // The name is lower-cased for lookup too, so "Date" and "DATE" both find the date converter.
    return pName == null ? null : sConverters.get(pName.toLowerCase());
  }

  /** Returns the converter that the given automatic attribute selects, or null */
  public static TagConverter getTagConverterByAttribute(String pAttribute) {
    return pAttribute == null ? null : sByAttribute.get(pAttribute.toLowerCase());
  }

  /** Whether the converter reads the named attribute */
  public static boolean isTagAttribute(TagConverter pConverter, String pAttribute) {
    TagAttributeDescriptor[] d = pConverter.getTagAttributeDescriptors();
    // Every descriptor is checked, automatic or not, so the date converter reads both "date" and
    // "nullable".
    for (int i = 0; d != null && i < d.length; i++)
      if (d[i].getName().equalsIgnoreCase(pAttribute))
        return true;
    return false;
  }

  //-------------------------------------
  /**
   * Converts the string with the converter; without a converter the string
   * itself is the value.
   */
  public static Object convertStringToObject(TagConverter pConverter,
                                             DynamoHttpServletRequest pRequest,
                                             String pValue, Properties pAttributes)
    throws TagConversionException
  {
    // Without a converter there is no empty-value handling either: an empty string comes back as
    // the empty string, not null.
    if (pConverter == null) return pValue;
    return pConverter.convertStringToObject(pRequest, pValue, pAttributes);
  }

  /**
   * Converts the value to a string with the converter; without one, its
   * toString (null stays null).
   */
  public static String convertObjectToString(TagConverter pConverter,
                                             DynamoHttpServletRequest pRequest,
                                             Object pValue, Properties pAttributes)
    throws TagConversionException
  {
    if (pConverter == null) return pValue == null ? null : pValue.toString();
    return pConverter.convertObjectToString(pRequest, pValue, pAttributes);
  }

  //-------------------------------------
  static boolean isEmpty(String pValue) {
    // Whitespace-only input counts as empty: "   " is empty but " x " is not.
    return pValue == null || pValue.trim().length() == 0;
  }

  /** date="pattern": dates as text in the given SimpleDateFormat pattern */
  static class DateTagConverter implements TagConverter {
    static final TagAttributeDescriptor[] sAttrs = {
      new TagAttributeDescriptor("date", "the SimpleDateFormat pattern", false, true),
      new TagAttributeDescriptor("nullable", "an empty value sets null", true, false) };
    public String getName() { return "date"; }
    public TagAttributeDescriptor[] getTagAttributeDescriptors() { return sAttrs; }
    DateFormat format(Properties pAttributes) {
      String p = pAttributes == null ? null : pAttributes.getProperty("date");
      // A fresh format is built on each call, so no DateFormat instance is shared between
      // requests; an absent or empty pattern uses the default date style.
      return (p == null || p.length() == 0) ? DateFormat.getDateInstance() : new SimpleDateFormat(p);
    }
    public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue,
                                        Properties pAttributes) throws TagConversionException {
      // Empty or whitespace input yields null rather than a parse error.
      if (isEmpty(pValue)) return null;
      try {
        // Parsing sees the trimmed value, while the error message keeps the untrimmed one.
        return format(pAttributes).parse(pValue.trim());
      } catch (ParseException e) {
        throw new TagConversionException("Invalid date: " + pValue, e, "invalidDate");
      }
    }
    public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue,
                                        Properties pAttributes) {
      if (pValue == null) return null;
      // Non-Date values are shown by their toString, unformatted.
      return (pValue instanceof Date) ? format(pAttributes).format((Date) pValue) : pValue.toString();
    }
  }

  /** number="pattern": numbers as text in the given DecimalFormat pattern */
  static class NumberTagConverter implements TagConverter {
    static final TagAttributeDescriptor[] sAttrs = {
      new TagAttributeDescriptor("number", "the DecimalFormat pattern", false, true) };
    public String getName() { return "number"; }
    public TagAttributeDescriptor[] getTagAttributeDescriptors() { return sAttrs; }
    public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue,
                                        Properties pAttributes) throws TagConversionException {
      if (isEmpty(pValue)) return null;
      String p = pAttributes == null ? null : pAttributes.getProperty("number");
      try {
        // Without a pattern the text picks the type: "42" gives Long 42, "3.5" or "1e3" gives
        // Double 3.5 or 1000.0, and "99999999999999999999" overflows Long and is reported as
        // invalidNumber.
        if (p == null || p.length() == 0) {
          String v = pValue.trim();
          return (v.indexOf('.') >= 0 || v.indexOf('e') >= 0 || v.indexOf('E') >= 0) ?
            (Number) Double.valueOf(v) : (Number) Long.valueOf(v);
        }
        // With a pattern, DecimalFormat parses from the start and returns a Long or a Double; with
        // the pattern "#,##0", the input "1,234" gives Long 1234.
        return new DecimalFormat(p).parse(pValue.trim());
      } catch (NumberFormatException | ParseException e) {
        throw new TagConversionException("Invalid number: " + pValue, e, "invalidNumber");
      }
    }
    public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue,
                                        Properties pAttributes) {
      if (pValue == null) return null;
      String p = pAttributes == null ? null : pAttributes.getProperty("number");
      // With no pattern, or for a value that is not a Number, the display text is plain toString.
      if (p == null || p.length() == 0 || !(pValue instanceof Number)) return pValue.toString();
      return new DecimalFormat(p).format(pValue);
    }
  }

  /** required: an empty value is an error */
  static class RequiredTagConverter implements TagConverter {
    static final TagAttributeDescriptor[] sAttrs = {
      new TagAttributeDescriptor("required", "a value must be given", false, true) };
    public String getName() { return "required"; }
    public TagAttributeDescriptor[] getTagAttributeDescriptors() { return sAttrs; }
    public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue,
                                        Properties pAttributes) throws TagConversionException {
      // Whitespace-only input fails too; a non-empty value is returned untrimmed, so " a " stays "
      // a ".
      if (isEmpty(pValue))
        throw new TagConversionException("Missing required value", "missingRequiredValue");
      return pValue;
    }
    public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue,
                                        Properties pAttributes) {
      return pValue == null ? null : pValue.toString();
    }
  }

  /** nullable: an empty value sets the property to null */
  static class NullableTagConverter implements TagConverter {
    static final TagAttributeDescriptor[] sAttrs = {
      new TagAttributeDescriptor("nullable", "an empty value sets null", false, true) };
    public String getName() { return "nullable"; }
    public TagAttributeDescriptor[] getTagAttributeDescriptors() { return sAttrs; }
    public Object convertStringToObject(DynamoHttpServletRequest pRequest, String pValue,
                                        Properties pAttributes) {
      // An empty or whitespace value becomes null instead of an error; any other value passes
      // through untrimmed.
      return isEmpty(pValue) ? null : pValue;
    }
    public String convertObjectToString(DynamoHttpServletRequest pRequest, Object pValue,
                                        Properties pAttributes) {
      return pValue == null ? null : pValue.toString();
    }
  }
}
