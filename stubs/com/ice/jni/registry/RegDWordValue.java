/*
 * Stand-in for the ICE JNI Windows registry library com.ice.jni.registry
 * (used by atg.service.dynamo.ISAPIConfig). The registry is kept in memory and,
 * when the system property "com.ice.jni.registry.file" names a file, saved to
 * and loaded from that file. Only the members ISAPIConfig calls.
 */
package com.ice.jni.registry;

/**
 * A 32-bit number (REG_DWORD) registry value.
 */
public class RegDWordValue extends RegistryValue {
  int mData;

  public RegDWordValue(RegistryKey pKey, String pName, int pType, int pData) {
    super(pKey, pName, pType);
    mData = pData;
  }

  /** Returns the number */
  public int getData() {
    return mData;
  }

  Object getStored() {
    return Integer.valueOf(mData);
  }
}
