/*
 * Stand-in for the ICE JNI Windows registry library com.ice.jni.registry
 * (used by atg.service.dynamo.ISAPIConfig). The registry is kept in memory and,
 * when the system property "com.ice.jni.registry.file" names a file, saved to
 * and loaded from that file. Only the members ISAPIConfig calls.
 */
package com.ice.jni.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The registry: its top-level keys, each a tree of keys holding named values.
 * Key names compare without regard to case, as on Windows.
 */
public class Registry {
  /** The system property naming the file the registry is kept in */
  public static final String FILE_PROPERTY = "com.ice.jni.registry.file";

  static final String[] TOP_LEVEL_KEYS = {
    "HKEY_CLASSES_ROOT", "HKEY_CURRENT_USER", "HKEY_LOCAL_MACHINE",
    "HKEY_USERS", "HKEY_CURRENT_CONFIG"
  };

  /** A key: its sub-keys and its values (String or Integer) */
  static class Node {
    final Map<String, Node> mKeys = new TreeMap<String, Node>(String.CASE_INSENSITIVE_ORDER);
    final Map<String, Object> mValues = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
  }

  static final Node sRoot = new Node();

  static {
    for (int i = 0; i < TOP_LEVEL_KEYS.length; i++)
      sRoot.mKeys.put(TOP_LEVEL_KEYS[i], new Node());
    load();
  }

  public Registry() {
  }

  /**
   * Returns the top-level key of that name (e.g. "HKEY_LOCAL_MACHINE"),
   * or null if there is none.
   */
  public static RegistryKey getTopLevelKey(String pName) {
    synchronized (sRoot) {
      Node node = sRoot.mKeys.get(pName);
      return node == null ? null : new RegistryKey(pName, node);
    }
  }

  //-------------------------------------
  // the file

  static File getFile() {
    String name = System.getProperty(FILE_PROPERTY);
    return (name == null || name.length() == 0) ? null : new File(name);
  }

  /** Reads the registry file, if one is named and exists */
  static void load() {
    File file = getFile();
    if (file == null || !file.exists())
      return;
    Properties props = new Properties();
    try (InputStream in = new FileInputStream(file)) {
      props.load(in);
    }
    catch (IOException e) {
      return;
    }
    for (Iterator<String> it = props.stringPropertyNames().iterator(); it.hasNext();) {
      String entry = it.next();
      String data = props.getProperty(entry);
      if (entry.startsWith("K\t")) {
        makeNode(entry.substring(2));
      }
      else if (entry.startsWith("V\t")) {
        int tab = entry.lastIndexOf('\t');
        Node node = makeNode(entry.substring(2, tab));
        String name = entry.substring(tab + 1);
        if (data.startsWith("D:"))
          node.mValues.put(name, Integer.valueOf(data.substring(2)));
        else
          node.mValues.put(name, data.substring(2));
      }
    }
  }

  /** Writes the registry to its file, if one is named */
  static void save() throws RegistryException {
    File file = getFile();
    if (file == null)
      return;
    Properties props = new Properties();
    for (Map.Entry<String, Node> top : sRoot.mKeys.entrySet())
      store(top.getKey(), top.getValue(), props);
    try (OutputStream out = new FileOutputStream(file)) {
      props.store(out, "registry");
    }
    catch (IOException e) {
      throw new RegistryException(e.toString());
    }
  }

  private static void store(String pPath, Node pNode, Properties pProps) {
    pProps.setProperty("K\t" + pPath, "");
    for (Map.Entry<String, Object> value : pNode.mValues.entrySet()) {
      Object data = value.getValue();
      pProps.setProperty("V\t" + pPath + "\t" + value.getKey(),
                         (data instanceof Integer ? "D:" : "S:") + data);
    }
    for (Map.Entry<String, Node> sub : pNode.mKeys.entrySet())
      store(pPath + "\\" + sub.getKey(), sub.getValue(), pProps);
  }

  /** Finds or creates the node at a full path */
  static Node makeNode(String pPath) {
    Node node = sRoot;
    String[] parts = pPath.split("\\\\");
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].length() == 0)
        continue;
      Node sub = node.mKeys.get(parts[i]);
      if (sub == null) {
        sub = new Node();
        node.mKeys.put(parts[i], sub);
      }
      node = sub;
    }
    return node;
  }
}
