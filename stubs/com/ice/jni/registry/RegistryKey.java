/*
 * Stand-in for the ICE JNI Windows registry library com.ice.jni.registry
 * (used by atg.service.dynamo.ISAPIConfig). The registry is kept in memory and,
 * when the system property "com.ice.jni.registry.file" names a file, saved to
 * and loaded from that file. Only the members ISAPIConfig calls.
 */
package com.ice.jni.registry;

/**
 * An open registry key.
 */
public class RegistryKey {
  /** Access modes of openSubKey/createSubKey (accepted, not enforced) */
  public static final int ACCESS_READ = 1;
  public static final int ACCESS_WRITE = 2;
  public static final int ACCESS_ALL = 4;

  final String mName;
  final Registry.Node mNode;

  RegistryKey(String pName, Registry.Node pNode) {
    mName = pName;
    mNode = pNode;
  }

  /** Returns the full name of the key */
  public String getFullName() {
    return mName;
  }

  /**
   * Opens the sub-key at a path of names separated by backslashes.
   * @exception NoSuchKeyException if the sub-key does not exist
   */
  public RegistryKey openSubKey(String pSubKey, int pAccess)
    throws NoSuchKeyException, RegistryException
  {
    synchronized (Registry.sRoot) {
      Registry.Node node = mNode;
      String[] parts = pSubKey.split("\\\\");
      for (int i = 0; i < parts.length; i++) {
        if (parts[i].length() == 0)
          continue;
        node = node.mKeys.get(parts[i]);
        if (node == null)
          throw new NoSuchKeyException(mName + "\\" + pSubKey);
      }
      return new RegistryKey(mName + "\\" + pSubKey, node);
    }
  }

  /**
   * Opens the sub-key, creating it and the keys above it as needed.
   */
  public RegistryKey createSubKey(String pSubKey, String pClassName, int pAccess)
    throws RegistryException
  {
    synchronized (Registry.sRoot) {
      Registry.Node node = mNode;
      String[] parts = pSubKey.split("\\\\");
      for (int i = 0; i < parts.length; i++) {
        if (parts[i].length() == 0)
          continue;
        Registry.Node sub = node.mKeys.get(parts[i]);
        if (sub == null) {
          sub = new Registry.Node();
          node.mKeys.put(parts[i], sub);
        }
        node = sub;
      }
      Registry.save();
      return new RegistryKey(mName + "\\" + pSubKey, node);
    }
  }

  /**
   * Deletes the sub-key at the path, with everything under it.
   * @exception NoSuchKeyException if the sub-key does not exist
   */
  public void deleteSubKey(String pSubKey)
    throws NoSuchKeyException, RegistryException
  {
    synchronized (Registry.sRoot) {
      int sep = pSubKey.lastIndexOf('\\');
      Registry.Node parent = sep < 0 ? mNode : openSubKey(pSubKey.substring(0, sep), ACCESS_ALL).mNode;
      if (parent.mKeys.remove(pSubKey.substring(sep + 1)) == null)
        throw new NoSuchKeyException(mName + "\\" + pSubKey);
      Registry.save();
    }
  }

  /**
   * Returns the named value.
   * @exception NoSuchValueException if the key has no such value
   */
  public RegistryValue getValue(String pName)
    throws NoSuchValueException, RegistryException
  {
    synchronized (Registry.sRoot) {
      Object data = mNode.mValues.get(pName);
      if (data == null)
        throw new NoSuchValueException(mName + ": " + pName);
      if (data instanceof Integer)
        return new RegDWordValue(this, pName, RegistryValue.REG_DWORD, ((Integer) data).intValue());
      return new RegStringValue(this, pName, (String) data);
    }
  }

  /** Stores the value under the given name */
  public void setValue(String pName, RegistryValue pValue)
    throws RegistryException
  {
    synchronized (Registry.sRoot) {
      mNode.mValues.put(pName, pValue.getStored());
      Registry.save();
    }
  }

  /** Stores the value under its own name */
  public void setValue(RegistryValue pValue)
    throws RegistryException
  {
    setValue(pValue.getName(), pValue);
  }

  /**
   * Deletes the named value.
   * @exception NoSuchValueException if the key has no such value
   */
  public void deleteValue(String pName)
    throws NoSuchValueException, RegistryException
  {
    synchronized (Registry.sRoot) {
      if (mNode.mValues.remove(pName) == null)
        throw new NoSuchValueException(mName + ": " + pName);
      Registry.save();
    }
  }

  /**
   * Closes the key, writing the registry to its file.
   */
  public void finalize() throws RegistryException {
    Registry.save();
  }
}
