package atg.nucleus;

import atg.core.util.StringUtils;

import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.io.File;
import java.lang.reflect.Array;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the property editors Nucleus uses to turn the text of a
 * configured property value into an object of the property's type. It adds
 * to the java.beans defaults (primitives, wrappers) editors for String, File,
 * Class, Properties, maps, enumerations, arrays of any editable type and the
 * platform's own value types (XMLFile, ConfigPathFile).
 */
public class PropertyEditors
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PropertyEditors.java#2 $$Change: 651448 $";

  static boolean sHaveRegistered = false;

  /** The registered editor classes by property type: java.beans keeps its
   * own registrations per thread group only. */
  static final Map sEditorClasses = new ConcurrentHashMap();

  //-------------------------------------
  /**
   * Registers the well-known editor classes with the PropertyEditorManager.
   * Runs once; later calls do nothing.
   */
  public static synchronized void registerEditors()
  {
    if (sHaveRegistered)
      return;
    sHaveRegistered = true;
    registerEditor0(String.class, StringPropertyEditor.class);
    registerEditor0(File.class, FilePropertyEditor.class);
    registerEditor0(Class.class, ClassPropertyEditor.class);
    registerEditor0(Properties.class, PropertiesPropertyEditor.class);
    registerEditor0(Hashtable.class, MapPropertyEditor.class);
    registerEditor0(Dictionary.class, MapPropertyEditor.class);
    registerEditor0(Map.class, HashMapPropertyEditor.class);
    registerEditor0(HashMap.class, HashMapPropertyEditor.class);
    registerEditorByName("atg.xml.XMLFile", "atg.xml.XMLFilePropertyEditor");
    registerEditorByName("atg.nucleus.ConfigPathFile", "atg.nucleus.ConfigPathFilePropertyEditor");
  }

  /** Registers an editor named by class names, if both classes can be loaded. */
  static void registerEditorByName(String pTypeName, String pEditorName)
  {
    try {
      ClassLoader loader = PropertyEditors.class.getClassLoader();
      registerEditor0(Class.forName(pTypeName, false, loader),
                      Class.forName(pEditorName, false, loader));
    }
    catch (Throwable exc) {
      // the value type is not part of this program
    }
  }

  //-------------------------------------
  /**
   * Registers an editor class for a property type.
   */
  public static void registerEditor(Class pPropertyClass, Class pEditorClass)
  {
    registerEditors();
    registerEditor0(pPropertyClass, pEditorClass);
  }

  static void registerEditor0(Class pPropertyClass, Class pEditorClass)
  {
    sEditorClasses.put(pPropertyClass, pEditorClass);
    PropertyEditorManager.registerEditor(pPropertyClass, pEditorClass);
  }

  //-------------------------------------
  /**
   * Returns a new editor for the class, or null if values of that class
   * cannot be edited as text.
   */
  public static PropertyEditor getPropertyEditor(Class pClass)
  {
    if (pClass == null)
      return null;
    registerEditors();
    PropertyEditor ed = null;
    Class edClass = (Class) sEditorClasses.get(pClass);
    try {
      if (edClass != null)
        ed = (PropertyEditor) edClass.newInstance();
    }
    catch (Exception exc) {
      // not an editor that can be made
    }
    if (ed == null)
      ed = PropertyEditorManager.findEditor(pClass);
    if (ed != null)
      return ed;
    if (pClass.isEnum())
      return new EnumPropertyEditor(pClass);
    if (pClass.isArray() && getPropertyEditor(pClass.getComponentType()) != null)
      return new ArrayPropertyEditor(pClass.getComponentType());
    return null;
  }

  //-------------------------------------
  /** Strings are taken as they are written. */
  public static class StringPropertyEditor extends PropertyEditorSupport
  {
    public void setAsText(String pText) {
      setValue(pText);
    }

    public String getAsText() {
      Object v = getValue();
      return v == null ? null : v.toString();
    }
  }

  //-------------------------------------
  /**
   * File names: a relative name is taken relative to the Dynamo home
   * directory (atg.dynamo.home) when that is set, else to the working
   * directory.
   */
  public static class FilePropertyEditor extends PropertyEditorSupport
  {
    public void setAsText(String pText) {
      if (pText == null || pText.trim().length() == 0) {
        setValue(null);
        return;
      }
      String name = pText.trim().replace('/', File.separatorChar);
      File f = new File(name);
      String home = DynamoEnv.getProperty(DynamoEnv.DYNAMO_HOME_KEY);
      if (!f.isAbsolute() && home != null)
        f = new File(home, name);
      setValue(f);
    }

    public String getAsText() {
      Object v = getValue();
      return v == null ? null : ((File) v).getPath();
    }
  }

  //-------------------------------------
  /** Class names, loaded through the Nucleus class loader. */
  public static class ClassPropertyEditor extends PropertyEditorSupport
  {
    public void setAsText(String pText) {
      if (pText == null || pText.trim().length() == 0) {
        setValue(null);
        return;
      }
      try {
        setValue(Nucleus.loadClass(pText.trim()));
      }
      catch (ClassNotFoundException exc) {
        throw new IllegalArgumentException(exc.toString());
      }
    }

    public String getAsText() {
      Object v = getValue();
      return v == null ? null : ((Class) v).getName();
    }
  }

  //-------------------------------------
  /** Enumeration constants by name. */
  public static class EnumPropertyEditor extends PropertyEditorSupport
  {
    Class mType;

    public EnumPropertyEditor(Class pType) {
      mType = pType;
    }

    public void setAsText(String pText) {
      if (pText == null || pText.trim().length() == 0)
        setValue(null);
      else
        setValue(Enum.valueOf(mType, pText.trim()));
    }

    public String getAsText() {
      Object v = getValue();
      return v == null ? null : ((Enum) v).name();
    }
  }

  //-------------------------------------
  /**
   * Arrays of an editable type: comma separated elements, each edited with
   * the element type's editor. A backslash quotes a comma.
   */
  public static class ArrayPropertyEditor extends PropertyEditorSupport
  {
    Class mComponentType;

    public ArrayPropertyEditor(Class pComponentType) {
      mComponentType = pComponentType;
    }

    public void setAsText(String pText) {
      if (pText == null) {
        setValue(null);
        return;
      }
      String[] items = pText.trim().length() == 0 ? new String[0] : splitValues(pText);
      Object arr = Array.newInstance(mComponentType, items.length);
      PropertyEditor ed = getPropertyEditor(mComponentType);
      boolean isString = mComponentType == String.class;
      for (int i = 0; i < items.length; i++) {
        ed.setAsText(isString ? items[i] : items[i].trim());
        Array.set(arr, i, ed.getValue());
      }
      setValue(arr);
    }

    public String getAsText() {
      Object v = getValue();
      if (v == null)
        return null;
      PropertyEditor ed = getPropertyEditor(mComponentType);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < Array.getLength(v); i++) {
        if (i > 0)
          sb.append(',');
        ed.setValue(Array.get(v, i));
        sb.append(quoteCommas(ed.getAsText()));
      }
      return sb.toString();
    }
  }

  //-------------------------------------
  /** key=value pairs, comma separated, into a Properties object. */
  public static class PropertiesPropertyEditor extends PropertyEditorSupport
  {
    public void setAsText(String pText) {
      Properties p = new Properties();
      fillMap(p, pText);
      setValue(p);
    }

    public String getAsText() {
      return mapToString((Map) getValue());
    }
  }

  //-------------------------------------
  /** key=value pairs, comma separated, into a Hashtable. */
  public static class MapPropertyEditor extends PropertyEditorSupport
  {
    public void setAsText(String pText) {
      Map m = newMap();
      fillMap(m, pText);
      setValue(m);
    }

    public String getAsText() {
      return mapToString((Map) getValue());
    }

    protected Map newMap() {
      return new Hashtable();
    }
  }

  /** key=value pairs, comma separated, into a HashMap. */
  public static class HashMapPropertyEditor extends MapPropertyEditor
  {
    protected Map newMap() {
      return new HashMap();
    }
  }

  //-------------------------------------
  /**
   * Splits a value list at commas that are not quoted with a backslash.
   */
  static String[] splitValues(String pText)
  {
    return StringUtils.splitStringAtCharacterWithQuoting(pText, ',');
  }

  /** Quotes each comma in the value's text with a backslash. */
  static String quoteCommas(Object pValue)
  {
    return String.valueOf(pValue).replace(",", "\\,");
  }

  static void fillMap(Map pMap, String pText)
  {
    if (pText == null || pText.trim().length() == 0)
      return;
    String[] pairs = splitValues(pText);
    for (int i = 0; i < pairs.length; i++) {
      int ix = pairs[i].indexOf('=');
      if (ix < 0)
        continue;
      pMap.put(pairs[i].substring(0, ix).trim(), pairs[i].substring(ix + 1).trim());
    }
  }

  static String mapToString(Map pMap)
  {
    if (pMap == null)
      return null;
    StringBuilder sb = new StringBuilder();
    for (Iterator i = pMap.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      if (sb.length() > 0)
        sb.append(',');
      sb.append(e.getKey()).append('=').append(quoteCommas(e.getValue()));
    }
    return sb.toString();
  }
}
