package atg.taglib.dspjsp;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import atg.droplet.TagConverter;
import atg.droplet.TagConverterManager;

/**
 * The base of tags that convert values with a TagConverter: keeps the
 * converter attributes (converter="name", or an attribute that selects a
 * converter by itself such as date="..." or number="...", and the
 * attributes the converter reads) and works out the ConverterInfo.
 */
public class ConverterBaseTag
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ConverterBaseTag.java#1 $$Change: 651448 $";

  /** The converter attributes given, by name */
  Properties mConverterAttributes;
  /** The converter named by the converter attribute */
  String mConverterName;

  void setConverterAttribute(String pName, Object pValue) {
    if (mConverterAttributes == null)
      mConverterAttributes = new Properties();
    if (pValue == null)
      mConverterAttributes.remove(pName);
    else
      mConverterAttributes.put(pName, pValue.toString());
  }

  public void setConverter(String pConverter) { mConverterName = pConverter; }
  public String getConverter() { return mConverterName; }

  /** Converter attributes given as "name=value,name=value" */
  public void setConverterattributes(String pAttributes) {
    if (pAttributes == null) return;
    for (String pair : pAttributes.split(",")) {
      int eq = pair.indexOf('=');
      if (eq > 0)
        setConverterAttribute(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
    }
  }

  /** Converter attributes given as one object */
  public void setConverterProps(ConverterProperties pProps) {
    if (pProps == null) return;
    for (Iterator i = pProps.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry e = (Map.Entry) i.next();
      setConverterAttribute(String.valueOf(e.getKey()), e.getValue());
    }
  }

  public void setDate(String p) { setConverterAttribute("date", p); }
  public void setNumber(String p) { setConverterAttribute("number", p); }
  public void setCurrency(String p) { setConverterAttribute("currency", p); }
  public void setEuro(String p) { setConverterAttribute("euro", p); }
  public void setSymbol(String p) { setConverterAttribute("symbol", p); }
  public void setCurrencyConversion(String p) { setConverterAttribute("currencyConversion", p); }
  public void setFormat(String p) { setConverterAttribute("format", p); }
  public void setGroupingsize(String p) { setConverterAttribute("groupingsize", p); }
  public void setMindate(String p) { setConverterAttribute("mindate", p); }
  public void setMaxdate(String p) { setConverterAttribute("maxdate", p); }
  public void setMaskcharacter(String p) { setConverterAttribute("maskcharacter", p); }
  public void setNumcharsunmasked(String p) { setConverterAttribute("numcharsunmasked", p); }
  public void setLocale(Object p) { setConverterAttribute("locale", p); }
  public void setRequired(boolean p) { setConverterAttribute("required", p ? "true" : null); }
  public void setNullable(boolean p) { setConverterAttribute("nullable", p ? "true" : null); }
  public void setValueishtml(boolean p) { setConverterAttribute("valueishtml", p ? "true" : null); }
  public void setReverse(boolean p) { setConverterAttribute("reverse", p ? "true" : null); }

  /** Whether the value is HTML that is not to be escaped */
  public boolean isValueishtml() {
    return mConverterAttributes != null && mConverterAttributes.get("valueishtml") != null;
  }

  /**
   * The converter the attributes select (the named one, else the first
   * attribute that selects one by itself), with the attributes; null when
   * none is selected.
   */
  public ConverterInfo getConverterInfo() {
    TagConverter cvt = TagConverterManager.getTagConverterByName(mConverterName);
    if (cvt == null && mConverterAttributes != null) {
      String[] order = { "date", "number", "currency", "euro", "required", "nullable" };
      for (int i = 0; i < order.length && cvt == null; i++)
        if (mConverterAttributes.get(order[i]) != null)
          cvt = TagConverterManager.getTagConverterByAttribute(order[i]);
      for (Iterator i = mConverterAttributes.keySet().iterator(); cvt == null && i.hasNext(); )
        cvt = TagConverterManager.getTagConverterByAttribute((String) i.next());
    }
    if (cvt == null)
      return null;
    Properties args = new Properties();
    if (mConverterAttributes != null)
      args.putAll(mConverterAttributes);
    return new ConverterInfo(cvt, args);
  }

  /** Forgets the converter attributes */
  public void resetAttributes() {
    mConverterAttributes = null;
    mConverterName = null;
  }
}
