package atg.taglib.dspjsp;

import java.util.Properties;

/**
 * Converter attributes given as one object (converterProps="${...}"):
 * attribute name to value, merged into a tag's own converter attributes.
 */
public class ConverterProperties extends Properties
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ConverterProperties.java#1 $$Change: 651448 $";
}
