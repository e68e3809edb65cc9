/*
 * Stand-in for the ICE JNI Windows registry library com.ice.jni.registry
 * (used by atg.service.dynamo.ISAPIConfig). The registry is kept in memory and,
 * when the system property "com.ice.jni.registry.file" names a file, saved to
 * and loaded from that file. Only the members ISAPIConfig calls.
 */
package com.ice.jni.registry;

/**
 * The named registry value does not exist.
 */
public class NoSuchValueException extends RegistryException {
  public NoSuchValueException() {
    super();
  }

  public NoSuchValueException(String pMessage) {
    super(pMessage);
  }
}
