package atg.nucleus;

import atg.beans.NotSerializable;
import atg.core.util.ClassAlias;
import atg.naming.NameResolver;

import java.beans.PropertyEditor;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.NotSerializableException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Properties;

/**
 * A Configuration property constant.
 * <p>
 * This class is suitable for any object including classes, Properties, arrays
 * of any of these, or null.
 * <p>
 * When serializing this object, if the type of the constant is not movable to
 * another host, the constant will be replaced with an "aliased" value - a
 * locally resolvable structure that will convert to the same value on the
 * remote host (except for Classes, which will map to the class on the
 * remote host).
 * <p>
 * NOTE: A constant created as transient always serializes as null. If a
 * nontransient constant is unserializable, is neither a Class nor an array
 * of Classes, and cannot be converted to a String by a property editor, then
 * serialization will result in a null constant.
 */
public class ConfigurationConstant extends ConfigurationPropertyImpl {
  static final long serialVersionUID = -8694630873008023858L;

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/ConfigurationConstant.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Property: Constant value
  //-------------------------------------

  /**
   * This field is not serialized by default serialization -- it is written
   * separately, in many cases replaced with a serializable "aliased" object.
   */
  private transient Object mValue;

  /** 
   * If true, the value always transfers as null when serialized.
   */
  private boolean mTransient;

  //-------------------------------------
  /**
   * A singleton instance for null.
   */
  public static final ConfigurationConstant NULL = new ConfigurationConstant (null);

  //-------------------------------------
  /**
   * This constructor is suitable for any object type, including all arrays.
   */
  public ConfigurationConstant (Object pValue) {
    mValue = pValue;
    mTransient = false;
  }

  //-------------------------------------
  /**
   * This constructor is suitable for any object type, including all arrays.
   * If pTransient is true, the constant will always be replaced with null
   * when being serialized.
   */
  public ConfigurationConstant (Object pValue, boolean pTransient) {
    mValue = pValue;
    mTransient = pTransient;
  }

  //-------------------------------------
  /**
   * Get a value for this constant.
   */
  public Object getValue (NameResolver pResolver) { return mValue; }

  //-------------------------------------
  /**
   * Get the value for this constant.
   */
  public Object getConstantValue () { return mValue; }

  //-------------------------------------
  /**
   * Adds this constant to the specified properties instance with the specified
   * property name.
   */
  public void addToProperties (Properties pProperties, String pPropertyName)
  {
    // A constant with no editor text, including null, is left out of the properties rather than
    // written.
    String s = toPropertiesString();
    if (s != null)
      pProperties.put (pPropertyName, s);
  }

  //-------------------------------------
  /**
   * Returns the value of this constant as a String.
   */
  public String toString ()
  {
    // Editor text comes first, so toString matches what addToProperties writes; the fallbacks
    // below apply only when there is none.
    String s = toPropertiesString();
    if (s != null)
      return s;
    if (mValue == null)
      return "null";
    // Elements are joined with commas and no trailing comma: elements a, b, c give "a,b,c".
    if (mValue.getClass().isArray()) {
      int len = Array.getLength(mValue);
      StringBuilder sb = new StringBuilder();            
      for (int i = 0; i < len; i++) {
        sb.append(String.valueOf(Array.get(mValue, i)));
        if (i + 1 < len)
          sb.append(",");
      }
      return sb.toString();
    }
    return mValue.toString();        
  }

  //-------------------------------------
  /**
   * Gets the config properties String value of this constant. If a
   * PropertyEditor can be found that can generate a String from this
   * constant, then that String is returned, otherwise null is returned.
   */
  public String toPropertiesString()
  {
    if (mValue == null)
      return null;
    Class cl = mValue.getClass();
    
    // If we have an array, then we must synthesize a property string of the 
    // array by looking up the PropertyEditor for the component type and using 
    // that property editor to generate a string for each element in the array.
    if (cl.isArray()) {
      Class type = cl.getComponentType();
      int len = Array.getLength(mValue);
      // One editor, looked up for the component type, is reused for every element; its value is
      // replaced on each pass.
      PropertyEditor editor = PropertyEditors.getPropertyEditor(type);
      // Without an editor for the component type, control falls through to return null.
      if (editor != null) {
        try {
          StringBuilder sb = new StringBuilder();
          for (int i = 0; i < len; i++) {
            editor.setValue(Array.get(mValue, i));
            sb.append(PropertyEditors.quoteCommas(editor.getAsText()));
            if (i + 1 < len)
              sb.append(",");
          }
          // An empty array with an editor yields "", not null.
          return sb.toString();
        } catch (IllegalArgumentException exc) {
          // The editor could not convert an element to a string value,
          // so return null
          return null;
        }
      }
    } 
    else {
      // If we have a regular object, then we lookup the PropertyEditor for the
      // class. If there is no PropertyEditor, then there is no string property 
      // value for this constant.
      PropertyEditor editor = PropertyEditors.getPropertyEditor(cl);
      if (editor != null) {
        editor.setValue(mValue);
        String s = editor.getAsText();
        if (s != null)
          return s;
      }
    }
    return null;
  }

  //-------------------------------------
  /**
   * Is this constant equal to the given constant.
   *
   * @return true if the values of the given constant and this constant are
   * equivalent.
   */
  public boolean equals (Object obj) 
  {
    // Only the wrapped values decide equality; the transient flag is ignored. Arrays compare by
    // reference, since they inherit Object.equals.
    if (!(obj instanceof ConfigurationConstant)) {   
      return false;
    }
    ConfigurationConstant prop = (ConfigurationConstant)obj;   
    if (getConstantValue() == null) {
      return (prop.getConstantValue() == null);
    }
    return getConstantValue().equals(prop.getConstantValue());
  }

  //-------------------------------------
  /**
   * Generate a hash code for this constant.
   */
  public int hashCode ()
  {
    // Null hashes to 0, consistent with two null constants being equal.
    if (getConstantValue() == null) {
      return 0;
    }
    return getConstantValue().hashCode();
  }

  //-------------------------------------
  // General serialization policy:
  //-------------------------------------

  /**
   * This method returns true if the class itself, or the component type of
   * the array, is actually serializable, as determined by an assignability
   * check on the Serializable interface.
   */
  private boolean isSerializableClass (Class cl)
  {
    // If we have an array, check the component type.
    for (; cl.isArray(); cl = cl.getComponentType()) ;
    
    // Arrays are judged by their innermost component type, so int[][] counts as serializable
    // through int.
    if (cl.isPrimitive()) {
      return true;
    }
    // Class objects are reported unserializable so writeObject sends them as aliases, which
    // resolve against classes on the reading side.
    if (Class.class.isAssignableFrom(cl)) {
      return false;
    }
    if (Serializable.class.isAssignableFrom(cl)) {
      // A Serializable type that also implements NotSerializable is treated as unserializable.
      if (!NotSerializable.class.isAssignableFrom(cl)) {
        return true;
      }
    }
    return false;
  }  

  //----------------------------------
  /** 
   * The value is written after the default fields, so upon deserialization
   * this custom method reads it back and resolves it if it was aliased.
   */
  private void readObject (ObjectInputStream stream) 
    throws IOException, ClassNotFoundException
  {
    // Read default fields
    stream.defaultReadObject();

    // Read the special field, which may be an aliased value
    mValue = stream.readObject();
    
    // For aliased values, undo the alias
    if (mValue instanceof AliasedValue)
      mValue = ((AliasedValue) mValue).getAliasedValue();
  }

  //----------------------------------
  private void writeObject (ObjectOutputStream stream) throws IOException
  {
    // Default fields, including mTransient, go first. readObject then reads exactly one object, so
    // every branch below that returns normally writes exactly one.
    stream.defaultWriteObject();

    // Test for a class descriptor of our value, if we have one.

    Class cl = mValue != null ? mValue.getClass() : null;

    if (mTransient) {
      // if we're transient, then always write null
      stream.writeObject(null);
    }
    // Classes and arrays of Classes are aliased to names that can be
    // resolved on other machines. Anything else that is not serializable is
    // written as a String if a property editor exists for it.
    else if (mValue != null && ! isSerializableClass(cl)) {
      if (mValue instanceof Class) {
        stream.writeObject(new AliasedClass((Class)mValue));
      }
      else if (cl != null && cl.isArray() && 
               Class.class.isAssignableFrom(cl.getComponentType()))  {
        // Class is final, so a component type assignable to Class is Class itself and the cast
        // holds.
        stream.writeObject(new AliasedClassArray((Class[])mValue));
      }
      // Anything else that is not serializable should at least have a string property
      // editor so that it can be serialized as a String that can later be 
      // deserialized.
      else if (! cl.isArray()) {
        // Only non-array values get stringified; any other unserializable array is written as
        // null.
        PropertyEditor pe = PropertyEditors.getPropertyEditor(cl);
        if (pe != null) {
          stream.writeObject(new StringifiedValue(mValue, pe));
        }
        else {
          stream.writeObject(null);
        }
      }
      else {
        stream.writeObject(null);
      }
    }
    // Else this is an array of primitives or a serializable object and it
    // can be serialized.
    else {
      try { 
        // A Serializable value can still contain an unserializable object.
        // NotSerializableException from that turns the constant into null instead of failing the
        // write.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(mValue);
        stream.writeObject(mValue);
      }
      catch (NotSerializableException nse) {
        stream.writeObject(null);
      }
      catch (IOException exc) {
        // Any other I/O error is printed and rethrown.
        exc.printStackTrace();
        throw exc;
      }
    }
  }

  //----------------------------------
  /** 
   * The AliasedValue specifies the ability for an object to be serialized as 
   * a Serializable object that gets resolved to an appropriate object upon
   * deserialization.
   */
  public interface AliasedValue {
    /**
     * AliasedValue's provide a method to get the real aliased value.
     */
    public Object getAliasedValue();
  }

  //----------------------------------
  /** 
   * The AliasedClass is a "Serializable black box" for a java.lang.Class
   * object that is serializable for transfer between machines.
   */
  class AliasedClass implements AliasedValue, Serializable {
    ClassAlias mAlias;
    
    public AliasedClass (Class cl) {
      // Only the alias is stored, so the class is looked up again when the value is read back.
      mAlias = new ClassLoaderServiceClassAlias(cl);
    }

    /** Converts the class alias back to a java.lang.Class object */
    public Object getAliasedValue () {
      return mAlias.getAliasedClass();
    }
  }

  //----------------------------------
  /** 
   * The AliasedClassArray is a "Serializable black box" for an array of
   * java.lang.Class objects that are all serializable for transfer between 
   * machines.
   */
  class AliasedClassArray implements AliasedValue, Serializable {
    ClassAlias[] mAliasedClasses = null;
    
    public AliasedClassArray (Class[] pClasses) {
      // A null array becomes an empty alias array, so it reads back as an empty Class[] rather
      // than null.
      int len = pClasses != null ? pClasses.length : 0;
      mAliasedClasses = new ClassAlias[len];
      for (int i = 0; i < len; i++) {
        mAliasedClasses[i] = new ClassLoaderServiceClassAlias(pClasses[i]);
      }
    }

    /** Converts the class aliases back to an array of java.lang.Class objects */
    public Object getAliasedValue () {
      int len = mAliasedClasses != null ? mAliasedClasses.length : 0;
      Class[] classes = new Class[len];
      for (int i = 0; i < len; i++) {
        classes[i] = mAliasedClasses[i].getAliasedClass();
      }
      return classes;
    }
  }

  //----------------------------------
  /** 
   * The StringifiedValue is a "Serializable black box" for an object that can
   * be converted into an equivalent String.
   */
  class StringifiedValue implements AliasedValue, Serializable {
    ClassAlias mClassAlias;
    String mStringifiedValue;
    
    public StringifiedValue (Object v, PropertyEditor pe) {
      Class cl = v.getClass();
      // The text is captured at write time; the class alias lets the reading side find an editor
      // for the same class.
      mClassAlias = new ClassLoaderServiceClassAlias(cl);
      pe.setValue(v);
      mStringifiedValue = pe.getAsText();
    }

    public Object getAliasedValue () {
      // A null text reads back as null without an editor lookup.
      if (mStringifiedValue != null) {
        PropertyEditor pe = PropertyEditors.getPropertyEditor
          (mClassAlias.getAliasedClass());
        pe.setAsText(mStringifiedValue);
        return pe.getValue();
      }
      return null;
    }
  }
  
}
