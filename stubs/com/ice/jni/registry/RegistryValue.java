/*
 * Stand-in for the ICE JNI Windows registry library com.ice.jni.registry
 * (used by atg.service.dynamo.ISAPIConfig). The registry is kept in memory and,
 * when the system property "com.ice.jni.registry.file" names a file, saved to
 * and loaded from that file. Only the members ISAPIConfig calls.
 */
package com.ice.jni.registry;

/**
 * A named value of a registry key.
 */
public abstract class RegistryValue {
  /** Value type of a string */
  public static final int REG_SZ = 1;
  /** Value type of a 32-bit number */
  public static final int REG_DWORD = 4;

  RegistryKey mKey;
  String mName;
  int mType;

  protected RegistryValue(RegistryKey pKey, String pName, int pType) {
    mKey = pKey;
    mName = pName;
    mType = pType;
  }

  /** Returns the value's name */
  public String getName() {
    return mName;
  }

  /** Returns the value's type */
  public int getType() {
    return mType;
  }

  /** Returns the key the value belongs to */
  public RegistryKey getKey() {
    return mKey;
  }

  /** The stored form of the data */
  abstract Object getStored();
}
