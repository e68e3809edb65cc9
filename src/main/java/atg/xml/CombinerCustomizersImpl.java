/*
 * Keeps a table of customizers keyed by tag name and an array of transforms, so that code
 * combining or diffing XML tags can look up a per-tag customizer and get the transforms to apply.
 */
package atg.xml;

import java.util.Dictionary;
import java.util.Hashtable;

public class CombinerCustomizersImpl
  implements CombinerCustomizers
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xml/CombinerCustomizersImpl.java#2 $$Change: 651448 $";

  /**
   * Adding a tag name already present replaces its customizer; a name never added returns null; a
   * null name or customizer makes Hashtable throw NullPointerException.
   */
  Dictionary mCustomizers = new Hashtable();

  ApplyTransform[] mApplyTransforms;

  public void setApplyTransforms(ApplyTransform[] pApplyTransforms)
  {
    mApplyTransforms = pApplyTransforms;
  }

  public ApplyTransform[] getApplyTransforms()
  {
    return mApplyTransforms;
  }

  public void addCustomizer(String pTagName, CombinerCustomizer pCustomizer)
  {
    mCustomizers.put(pTagName, pCustomizer);
  }

  public CombinerCustomizer getCustomizer(String pTagName)
  {
    return (CombinerCustomizer)mCustomizers.get(pTagName);
  }

}
