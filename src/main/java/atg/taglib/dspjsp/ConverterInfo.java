/*
 * Pairs a TagConverter with the Properties it reads; the constructor sets both, and the class
 * itself never changes them.
 */
package atg.taglib.dspjsp;

import java.util.Properties;

import atg.droplet.TagConverter;

/**
 * The converter a tag's attributes select, with the attributes it reads.
 */
public class ConverterInfo
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/ConverterInfo.java#1 $$Change: 651448 $";

  TagConverter mConverter;
  Properties mConverterArgs;

  public ConverterInfo(TagConverter pConverter, Properties pConverterArgs) {
    mConverter = pConverter;
    // Keeps the given Properties object itself; ConverterBaseTag.getConverterInfo hands over a
    // fresh copy.
    mConverterArgs = pConverterArgs;
  }

  public TagConverter getConverter() { return mConverter; }
  public Properties getConverterArgs() { return mConverterArgs; }
}
