/*
 * Stand-in for the ICE JNI Windows registry library com.ice.jni.registry
 * (used by atg.service.dynamo.ISAPIConfig). The registry is kept in memory and,
 * when the system property "com.ice.jni.registry.file" names a file, saved to
 * and loaded from that file. Only the members ISAPIConfig calls.
 */
package com.ice.jni.registry;

/**
 * A string (REG_SZ) registry value.
 */
public class RegStringValue extends RegistryValue {
  String mData;

  public RegStringValue(RegistryKey pKey, String pName, String pData) {
    super(pKey, pName, REG_SZ);
    mData = pData;
  }

  /** Returns the string */
  public String getData() {
    return mData;
  }

  /** Sets the string; the key stores it on setValue */
  public void setData(String pData) {
    mData = pData;
  }

  Object getStored() {
    return mData;
  }
}
