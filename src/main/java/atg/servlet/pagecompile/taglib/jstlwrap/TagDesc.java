package atg.servlet.pagecompile.taglib.jstlwrap;

import java.beans.IntrospectionException;
import java.util.ArrayList;

/**
 * Class encapsulating the descriptor of a tag.
 **/
class TagDesc {

  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/jstlwrap/TagDesc.java#2 $$Change: 651448 $";
    
  //-------------------------------------
  /***    members    ***/

  //-------------------------------------
  /** Name of the tag, ex: foo */
  String mName; 
    
  //-------------------------------------   
  /** array of AttrDesc describing this tag's attributes */
  AttrDesc[] mAttributes;
  
  //-------------------------------------    
  /** Class name of the tag, ex: atg.whatever.FooTag */
  String mClassName;  
  
  //-------------------------------------  
  /** Class of the tag */
  Class mTagClass;  
  
  //-------------------------------------
  /***    properties    ***/

  //-------------------------------------
  // property: Name
  //-------------------------------------
  public String getName() { return mName; }
  
  //-------------------------------------
  // property: ClassName
  //-------------------------------------
  public String getClassName() { return mClassName; }

  //-------------------------------------
  // property: Attributes
  //-------------------------------------  
  public AttrDesc[] getAttributes() { return mAttributes; }

  //-------------------------------------
  /***    ctors    ***/

  //-------------------------------------
  public TagDesc(String pName, String pClassName, AttrDesc[] pAttributes)
  { mName = pName; 
    mClassName = pClassName;
    // The caller's array is held as given. mergeAttributes replaces it with a new array rather
    // than changing it in place.
    mAttributes = pAttributes;
  }

  //-------------------------------------
  /***    public methods    ***/

  //-------------------------------------
  /** return printable form - debug only */
  public String toString()
{ StringBuffer strbuf = new StringBuffer("tag(");
  strbuf.append("name=").append(mName);  
  strbuf.append(",class=").append(mClassName);    
  strbuf.append(",attrs=");
  // Null attributes print as "null"; otherwise entries are comma separated, e.g.
  // "tag(name=foo,class=x.FooTag,attrs=attr(a),attr(b))".
  if (mAttributes == null) strbuf.append("null");
  else for (int i=0; i<mAttributes.length; i++)
      {
      if (i != 0) strbuf.append(",");
      strbuf.append(mAttributes[i]);
      }
    strbuf.append(")");
    return strbuf.toString();
  }
  
  
  /**
    * Looks for the attribute whose name is pName.
    */
  AttrDesc getAttribute(String pName)
  {
    // Having no attributes means no attribute matches.
    if (mAttributes == null) return null;
  
    for (int i=0; i<mAttributes.length; i++)
      {
      // The match is exact and case sensitive, and the first match wins. pName must not be null.
      if (pName.equals(mAttributes[i].getName())) return mAttributes[i];
      }
    return null;
  }

  //-------------------------------------
  /**
    * merge this taglib name's tag attribute with the one from the parent class.
    * Only add attributes from the parent that are not already defined here.
    */
  void mergeAttributes(TagDesc pTagDescOther)
  {
    // The attributes to add are collected before mAttributes is replaced. Each lookup therefore
    // checks only this tag's own attributes.
    ArrayList listToAdd = new ArrayList();
    AttrDesc[] attrsOther = pTagDescOther.getAttributes();
    if (attrsOther!=null)
      {
      for (int i=0; i<attrsOther.length; i++)
        {
          // An attribute defined here wins over a parent attribute of the same name.
          if (null == getAttribute(attrsOther[i].getName()))
            {
            listToAdd.add(attrsOther[i]);
            }
        }
      }
    // When nothing is added, mAttributes is left as it was, even if null.
    if (listToAdd.size() > 0)
      {
      // Own attributes keep their positions and inherited ones follow. For example, 2 own and 3
      // added gives 5, with the added ones at indexes 2 to 4.
      int sizeOld = (mAttributes==null)? 0:mAttributes.length;
      int sizeNew = sizeOld + listToAdd.size();
      AttrDesc[] attrsNew = new AttrDesc[sizeNew];
      if (sizeOld != 0)
        System.arraycopy(mAttributes,0,attrsNew,0,sizeOld);
      for (int i=0; i<listToAdd.size(); i++)
        {
        attrsNew[i+sizeOld] = (AttrDesc)listToAdd.get(i);
        }
      mAttributes = attrsNew;
      }
   }
    
   /**
     * resolve tag and attributes classes using the specified classloader.
     * Uses bean introspection to resolve the attribute types.
     */
    public void resolveClasses(ClassLoader pLoader)
      throws ClassNotFoundException, IntrospectionException
    {  
    // Unlike getAttribute and toString, this method requires a non-null mAttributes. The class is
    // loaded through the given loader, not this class's own.
    mTagClass = pLoader.loadClass(mClassName);
    // try to get accessors
    for (int i=0; i<mAttributes.length; i++)
      {
      // The first attribute that fails to resolve stops the loop. Attributes before it keep their
      // resolved types.
      mAttributes[i].resolveClass(mTagClass);
      }
  }

    //-------------------------------------
    // property: TagClass
    //-------------------------------------
    public Class getTagClass() { return mTagClass; }    
    
}
