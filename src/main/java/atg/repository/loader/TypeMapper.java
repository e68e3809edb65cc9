/*
 * Declares lookups that return TypeMapping objects by an arbitrary key, by file name, by item
 * descriptor name or by repository name, plus one for folders. Every lookup may throw
 * UnknownTypeMappingException.
 */
package atg.repository.loader;

import java.util.Collection;

/**
 * Maps between content item descriptors, content files containing content items
 */
public interface TypeMapper
{
  //-------------------------------------
  /** class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/TypeMapper.java#2 $$Change: 651448 $";

  //-------------------------------------

  TypeMapping getMapping(Object pKey)
    throws IllegalArgumentException, UnknownTypeMappingException;

  /**
   * A String argument picks this overload at compile time, not getMapping(Object).
   */
  TypeMapping getMapping(String pFileName)
    throws UnknownTypeMappingException;

  Collection getMappingsByDescriptorName(String pItemDescriptorName)
    throws UnknownTypeMappingException;
  
  Collection getMappingsByRepository(String pRepositoryName)
  throws UnknownTypeMappingException;
  
  TypeMapping getFolderTypeMapping()
    throws UnknownTypeMappingException;
  
}
