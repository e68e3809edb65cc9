/*
 * Wraps a context-param from any of three web.xml binding models behind one name/value interface.
 * The constructor picks the model from the argument's type and sets exactly one of the three
 * fields. Each method then checks the Java EE 5 field first, then the 1.4 field, and otherwise
 * uses the 1.3 one.
 */
package atg.appassembly.util;

import atg.xml.descriptors.web.ContextParamType;
import atg.xml.javaee5.web.ParamValueType;

/**
 * One view of a context-param of any of the web.xml versions (J2EE 1.3,
 * 1.4, Java EE 5).
 */
public class ContextParamTypeWrapper
{
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/util/ContextParamTypeWrapper.java#2 $$Change: 651448 $";

  ContextParamType mWrapped13;
  atg.xml.j2ee14.web.WebAppType.ContextParam mWrapped14;
  ParamValueType mWrapped5;

  public ContextParamTypeWrapper(Object pContextParam)
  {
    // Any object that is neither a Java EE 5 nor a 1.4 param is cast to the 1.3 type, so another
    // type throws ClassCastException here; null leaves all three fields null, and later calls then
    // throw NullPointerException.
    if (pContextParam instanceof ParamValueType)
      mWrapped5 = (ParamValueType)pContextParam;
    else if (pContextParam instanceof atg.xml.j2ee14.web.WebAppType.ContextParam)
      mWrapped14 = (atg.xml.j2ee14.web.WebAppType.ContextParam)pContextParam;
    else
      mWrapped13 = (ContextParamType)pContextParam;
  }

  public String getParamName()
  {
    // A missing name element gives null instead of an exception; getParamValue handles a missing
    // value the same way.
    if (mWrapped5 != null)
      return (mWrapped5.getParamName() == null) ? null : mWrapped5.getParamName().getValue();
    if (mWrapped14 != null)
      return (mWrapped14.getParamName() == null) ? null : mWrapped14.getParamName().getValue();
    return (mWrapped13.getParamName() == null) ? null : mWrapped13.getParamName().getValue();
  }

  public String getParamValue()
  {
    if (mWrapped5 != null)
      return (mWrapped5.getParamValue() == null) ? null : mWrapped5.getParamValue().getValue();
    if (mWrapped14 != null)
      return (mWrapped14.getParamValue() == null) ? null : mWrapped14.getParamValue().getValue();
    return (mWrapped13.getParamValue() == null) ? null : mWrapped13.getParamValue().getValue();
  }

  /** Sets the value of the parameter */
  public void setValue(String pValue)
  {
    // A missing value element is first created with the matching model's string type, so setValue
    // also works on params that had no value.
    if (mWrapped5 != null) {
      if (mWrapped5.getParamValue() == null)
        mWrapped5.setParamValue(new atg.xml.javaee5.web.XsdStringType());
      mWrapped5.getParamValue().setValue(pValue);
    }
    else if (mWrapped14 != null) {
      if (mWrapped14.getParamValue() == null)
        mWrapped14.setParamValue(new atg.xml.j2ee14.web.XsdStringType());
      mWrapped14.getParamValue().setValue(pValue);
    }
    else {
      if (mWrapped13.getParamValue() == null)
        mWrapped13.setParamValue(new atg.xml.descriptors.web.ParamValueType());
      mWrapped13.getParamValue().setValue(pValue);
    }
  }
}
