package atg.servlet.pagecompile.taglib.jstlwrap;

import atg.core.util.BeanUtils;
import atg.core.util.ClassUtils;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Descriptor for one tag attribute
 **/
class AttrDesc {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/jstlwrap/AttrDesc.java#2 $$Change: 651448 $";
    
  //-------------------------------------
  // Constants
  //-------------------------------------

  /** <i>true</i> if debugging is on, <i>false</i> otherwise */
  static final boolean kDebug = false;
  

  //-------------------------------------
  /***    members    ***/

  //-------------------------------------
  /** Name of the attribute as it appears in the tld */
  String mName;
  
  //-------------------------------------
  /** Capitalized name of the attribute as it appears in the tld */
  String mCapitalizedName;
  
  //-------------------------------------
  /** Encoded class name of the attribute type */
  String mClassName;
  
  //-------------------------------------
  /** Whether rtexprvalue is specified */
  boolean mRtexprValue;
  
  //-------------------------------------
  /** Class of the attribute (via introspection) */
  Class mAttrType;
  
  //-------------------------------------
  /** ReadMethod of the attribute (via introspection) */
  Method mReadMethod;
  
  //-------------------------------------
  /** WriteMethod of the attribute (via introspection) */
  Method mWriteMethod;
  
  //-------------------------------------
  /***    properties    ***/

  //-------------------------------------
  // property: Name
  //-------------------------------------
  public String getName() { return mName; }
  
  //-------------------------------------
  // property: CapitalizedName
  //-------------------------------------
  public String getCapitalizedName() { return mCapitalizedName; }
  
  //-------------------------------------
  // property: ClassName
  //-------------------------------------
  public String getClassName()
  {  
    // The encoded name is computed lazily and cached. Before resolveClass runs, getAttrType is
    // null, so this should only be called after resolution.
    if (mClassName == null) mClassName = ClassUtils.encodeClassName(getAttrType());                                   
    return mClassName;
  }
  
  //-------------------------------------
  // property: AttrType
  //-------------------------------------
  public Class getAttrType() { return mAttrType; }
  
  //-------------------------------------
  // property: WriteMethod
  //-------------------------------------
  public Method getWriteMethod() { return mWriteMethod; }
  
  //-------------------------------------
  // property: RtexprValue
  //-------------------------------------
  public boolean isRtexprValue() { return mRtexprValue; }  

  //-------------------------------------
  /***    ctors    ***/

  //-------------------------------------
  public AttrDesc(String pName, boolean pRtexprValue)
  { mName = pName; 
    mRtexprValue = pRtexprValue;
    // The capitalized form is computed once at construction, e.g. "var" gives "Var".
    mCapitalizedName = capitalize(pName);
  }

  //-------------------------------------
  /***    public methods    ***/

  //-------------------------------------  
  /**
   * Resolves the attr type by getting the method from the Introspector
   **/
  void resolveClass(Class pBeanClass) throws IntrospectionException
  {
    // The property is looked up on the tag class by the attribute's tld name. An attribute with no
    // matching bean property is an error.
    PropertyDescriptor pd = BeanUtils.getPropertyDescriptor(pBeanClass, mName);
    if (pd == null)
      throw new IntrospectionException("Could not find property '"+mName+"' of class "+pBeanClass.getName());
    // Type and accessors stay null until this method succeeds.
    mAttrType = pd.getPropertyType();
    mReadMethod = pd.getReadMethod();
    // Either accessor may be null when the property has only a getter or only a setter.
    mWriteMethod = pd.getWriteMethod();     
  }

  //-------------------------------------
  /** 
   * return printable form - debug only 
   **/
  public String toString()
  { StringBuffer strbuf = new StringBuffer("attr(");
    // The type appears only after resolution: "attr(java.lang.String var)" after, "attr(var)"
    // before.
    if (mAttrType != null) strbuf.append(mAttrType.getName()).append(" ");
    strbuf.append(mName);  
    strbuf.append(")");
    return strbuf.toString();
  }  

  //-------------------------------------
  /** 
   * Capitalize the first letter of a string
   **/  
  static String capitalize(String s)
  {
   // An empty string is returned as it is, since chars[0] would not exist. A null s throws.
   if (s.length()==0) return s;   
   char[] chars = s.toCharArray();
   // Only the first character changes, e.g. "fooBar" becomes "FooBar"; the rest is kept.
   chars[0] = Character.toUpperCase(chars[0]);
   return new String(chars);
  }
  
}
