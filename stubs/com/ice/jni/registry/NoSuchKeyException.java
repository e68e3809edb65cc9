/*
 * Stand-in for the ICE JNI Windows registry library com.ice.jni.registry
 * (used by atg.service.dynamo.ISAPIConfig). The registry is kept in memory and,
 * when the system property "com.ice.jni.registry.file" names a file, saved to
 * and loaded from that file. Only the members ISAPIConfig calls.
 */
package com.ice.jni.registry;

/**
 * The named registry key does not exist.
 */
public class NoSuchKeyException extends RegistryException {
  public NoSuchKeyException() {
    super();
  }

  public NoSuchKeyException(String pMessage) {
    super(pMessage);
  }
}
