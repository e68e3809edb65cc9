package atg.beans;

import java.beans.IndexedPropertyDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.util.Collection;
import java.util.Locale;

/**
 * Describes one property of a dynamic bean: its type (and element type
 * for multi-valued properties), whether it can be read and written,
 * whether it is required, and the property editor that converts it from
 * and to text.  It can be made from a JavaBeans PropertyDescriptor.
 *
 * @version $Id: //product/DAS/Java/atg/beans/DynamicPropertyDescriptor.java $
 */
public class DynamicPropertyDescriptor extends SerializableFeatureDescriptor
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/beans/DynamicPropertyDescriptor.java $";

  static final long serialVersionUID = 1L;

  /** the type of the property */
  transient Class mPropertyType;

  /** the type of the elements of a multi-valued property */
  transient Class mComponentPropertyType;

  /** the class of the property editor, or null for the default one */
  transient Class mPropertyEditorClass;

  boolean mReadable = true;
  boolean mWritable = true;
  boolean mRequired;

  //-------------------------------------
  public DynamicPropertyDescriptor() {
  }

  //-------------------------------------
  public DynamicPropertyDescriptor(String pName) {
    setName(pName);
  }

  //-------------------------------------
  public DynamicPropertyDescriptor(String pName, Class pPropertyType, String pDisplayName) {
    setName(pName);
    setPropertyType(pPropertyType);
    if (pDisplayName != null) setDisplayName(pDisplayName);
  }

  //-------------------------------------
  /**
   * Makes a descriptor of a JavaBeans property: its features, type,
   * editor, and whether it has a getter and a setter.
   */
  public DynamicPropertyDescriptor(PropertyDescriptor pDescriptor) {
    copyFeatureDescriptor(pDescriptor);
    mPropertyType = pDescriptor.getPropertyType();
    if (pDescriptor instanceof IndexedPropertyDescriptor) {
      mComponentPropertyType = ((IndexedPropertyDescriptor) pDescriptor).getIndexedPropertyType();
      if (mPropertyType == null && mComponentPropertyType != null)
        mPropertyType = java.lang.reflect.Array.newInstance(mComponentPropertyType, 0).getClass();
    }
    else if (mPropertyType != null && mPropertyType.isArray()) {
      mComponentPropertyType = mPropertyType.getComponentType();
    }
    mPropertyEditorClass = pDescriptor.getPropertyEditorClass();
    mReadable = pDescriptor.getReadMethod() != null;
    mWritable = pDescriptor.getWriteMethod() != null;
  }

  //-------------------------------------
  // Properties
  //-------------------------------------

  public Class getPropertyType() { return mPropertyType; }
  public void setPropertyType(Class pPropertyType) { mPropertyType = pPropertyType; }

  public Class getComponentPropertyType() { return mComponentPropertyType; }
  public void setComponentPropertyType(Class pType) { mComponentPropertyType = pType; }

  public Class getPropertyEditorClass() { return mPropertyEditorClass; }
  public void setPropertyEditorClass(Class pEditorClass) { mPropertyEditorClass = pEditorClass; }

  public boolean isReadable() { return mReadable; }
  public void setReadable(boolean pReadable) { mReadable = pReadable; }

  public boolean isWritable() { return mWritable; }
  public void setWritable(boolean pWritable) { mWritable = pWritable; }

  public boolean isRequired() { return mRequired; }
  public void setRequired(boolean pRequired) { mRequired = pRequired; }

  //-------------------------------------
  /** True if the property holds several values: an array or a Collection. */
  public boolean isMultiValued() {
    Class type = getPropertyType();
    return type != null && (type.isArray() || Collection.class.isAssignableFrom(type));
  }

  //-------------------------------------
  /** Returns the name of the bundle of the display name and description resources. */
  public String getResourceBundleName() {
    return (String) getValue(BUNDLE_ATTRIBUTE_NAME);
  }

  //-------------------------------------
  public void setResourceBundleName(String pName) {
    setValue(BUNDLE_ATTRIBUTE_NAME, pName);
  }

  //-------------------------------------
  /**
   * Returns a new editor of the property: of its editor class, or the one
   * registered for its type; null if there is none.
   */
  public PropertyEditor createPropertyEditor() {
    if (mPropertyEditorClass != null) {
      try {
        return (PropertyEditor) mPropertyEditorClass.getDeclaredConstructor().newInstance();
      }
      catch (Exception exc) {
        return null;
      }
    }
    Class type = getPropertyType();
    return type == null ? null : PropertyEditorManager.findEditor(type);
  }

  //-------------------------------------
  /**
   * Returns a new editor of the property for the locale: its editor
   * class (told the locale if it is a LocalePropertyEditor), or the one the
   * LocalePropertyEditorManager gives for its type.
   */
  public PropertyEditor createLocalePropertyEditor(Locale pLocale) {
    if (mPropertyEditorClass != null) {
      PropertyEditor pe = createPropertyEditor();
      if (pe instanceof LocalePropertyEditor) ((LocalePropertyEditor) pe).setLocale(pLocale);
      return pe;
    }
    Class type = getPropertyType();
    return type == null ? null : LocalePropertyEditorManager.getPropertyEditor(type, pLocale);
  }

  //-------------------------------------
  // Serialization of the Class fields by name
  //-------------------------------------

  private void writeObject(java.io.ObjectOutputStream pOut) throws java.io.IOException {
    pOut.defaultWriteObject();
    pOut.writeObject(mPropertyType == null ? null : new atg.core.util.ClassAlias(mPropertyType));
    pOut.writeObject(mComponentPropertyType == null ? null : new atg.core.util.ClassAlias(mComponentPropertyType));
    pOut.writeObject(mPropertyEditorClass == null ? null : new atg.core.util.ClassAlias(mPropertyEditorClass));
  }

  private void readObject(java.io.ObjectInputStream pIn) throws java.io.IOException, ClassNotFoundException {
    pIn.defaultReadObject();
    atg.core.util.ClassAlias a = (atg.core.util.ClassAlias) pIn.readObject();
    mPropertyType = a == null ? null : a.getAliasedClass();
    a = (atg.core.util.ClassAlias) pIn.readObject();
    mComponentPropertyType = a == null ? null : a.getAliasedClass();
    a = (atg.core.util.ClassAlias) pIn.readObject();
    mPropertyEditorClass = a == null ? null : a.getAliasedClass();
  }
}
