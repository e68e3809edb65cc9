package atg.servlet.pagecompile.taglib.jstlwrap;

import java.util.Map;

class TagWrapperDesc extends WrapperDesc
{  
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/jstlwrap/TagWrapperDesc.java#2 $$Change: 651448 $";
    
  /**  used by the descriptor list to index on the data */
  public static final String KEY_TAG_DESC = "atg.servlet.pagecompile.taglib.jstlwrap.TagDesc";
  
  /**
    * Descriptor of the tag data 
    * Contains tag name, tag class name and attributes
    */
  TagDesc mTagDesc;
  
  /**
    * get the tag attribute descriptors
    */
  public AttrDesc[] getAttributes() { return mTagDesc.getAttributes(); }
  
  /**
    * ctor
    */
  TagWrapperDesc(Class pWrappedClass, Class pSuperClass, Map pData)
  {
  super(pWrappedClass, pSuperClass);
  // The tag descriptor comes from the shared data map under KEY_TAG_DESC. If it is absent,
  // getAttributes throws a NullPointerException.
  mTagDesc = (TagDesc)pData.get(KEY_TAG_DESC); 
  }    
}
