/*
 * Maps files to loader type mappings. A File that is a directory gets the folder mapping, while
 * other Files and plain names are matched by extension through the parallel mExtensions and
 * mTypeMappings arrays. A name with no matching extension falls back to the default mapping, or
 * fails with UnknownTypeMappingException. The lookups by descriptor name and by repository search
 * the distinct mappings that all() gathers from these three sources.
 */
package atg.repository.loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Chooses the type mapping of a file by its extension: extensions[i]
 * (without the dot, case ignored) maps to typeMappings[i]. Directories get
 * the folder type mapping; files whose extension is not listed get the
 * default type mapping, if there is one.
 */
public class ExtFilterTypeMapper implements TypeMapper
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/ExtFilterTypeMapper.java#2 $$Change: 651448 $";

  /**
   * Parallel to mTypeMappings: the extension at index i selects the mapping at the same index, and
   * an extension whose index has no mapping is passed over.
   */
  String[] mExtensions;
  TypeMapping[] mTypeMappings;
  TypeMapping mFolderTypeMapping;
  TypeMapping mDefaultTypeMapping;

  public String[] getExtensions() { return mExtensions; }
  public void setExtensions(String[] pExtensions) { mExtensions = pExtensions; }

  public TypeMapping[] getTypeMappings() { return mTypeMappings; }
  public void setTypeMappings(TypeMapping[] pTypeMappings) { mTypeMappings = pTypeMappings; }

  public void setFolderTypeMapping(TypeMapping pMapping) { mFolderTypeMapping = pMapping; }

  public TypeMapping getDefaultTypeMapping() { return mDefaultTypeMapping; }
  public void setDefaultTypeMapping(TypeMapping pMapping) { mDefaultTypeMapping = pMapping; }

  //-------------------------------------
  /** The mapping of a File (or of the file name a String gives). */
  public TypeMapping getMapping(Object pKey)
    throws IllegalArgumentException, UnknownTypeMappingException
  {
    // Only File and String keys are accepted; a null key or any other type raises
    // IllegalArgumentException.
    if (pKey instanceof File) {
      File f = (File) pKey;
      // Directories go to getFolderTypeMapping, which throws when no folder mapping is set rather
      // than falling back to the default.
      if (f.isDirectory())
        return getFolderTypeMapping();
      return getMapping(f.getName());
    }
    if (pKey instanceof String)
      return getMapping((String) pKey);
    throw new IllegalArgumentException("not a File or file name: " + pKey);
  }

  public TypeMapping getMapping(String pFileName) throws UnknownTypeMappingException {
    int dot = pFileName == null ? -1 : pFileName.lastIndexOf('.');
    // The extension is what follows the last dot: "report.tar.gz" gives "gz" and ".profile" gives
    // "profile", while a name with no dot, or a null name, gives the empty string.
    String ext = dot < 0 ? "" : pFileName.substring(dot + 1);
    for (int i = 0; mExtensions != null && i < mExtensions.length; i++) {
      // A configured extension may be written with or without a leading dot; ".XML" and "xml" both
      // match "a.xml", since the comparison ignores case.
      String e = mExtensions[i].startsWith(".") ? mExtensions[i].substring(1) : mExtensions[i];
      // The first matching index wins, so a duplicated extension uses its earliest mapping.
      if (e.equalsIgnoreCase(ext) && mTypeMappings != null && i < mTypeMappings.length)
        return mTypeMappings[i];
    }
    if (mDefaultTypeMapping != null)
      return mDefaultTypeMapping;
    throw new UnknownTypeMappingException("no type mapping for " + pFileName);
  }

  public Collection getMappingsByDescriptorName(String pItemDescriptorName)
    throws UnknownTypeMappingException
  {
    Collection result = new ArrayList();
    for (TypeMapping m : all())
      if (pItemDescriptorName.equals(m.getItemDescriptorName()))
        result.add(m);
    // No match is reported as an exception, not as an empty collection.
    if (result.isEmpty())
      throw new UnknownTypeMappingException("no type mapping for " + pItemDescriptorName);
    return result;
  }

  public Collection getMappingsByRepository(String pRepositoryName) throws UnknownTypeMappingException {
    Collection result = new ArrayList();
    // Mappings without a repository are skipped.
    for (TypeMapping m : all())
      if (m.getRepository() != null && pRepositoryName.equals(m.getRepository().getRepositoryName()))
        result.add(m);
    if (result.isEmpty())
      throw new UnknownTypeMappingException("no type mapping for repository " + pRepositoryName);
    return result;
  }

  public TypeMapping getFolderTypeMapping() throws UnknownTypeMappingException {
    if (mFolderTypeMapping == null)
      throw new UnknownTypeMappingException("no folder type mapping");
    return mFolderTypeMapping;
  }

  Collection<TypeMapping> all() {
    Collection<TypeMapping> all = new ArrayList<TypeMapping>();
    // The order is type mappings, then folder, then default; the contains check keeps a mapping
    // once even when it fills several roles.
    for (int i = 0; mTypeMappings != null && i < mTypeMappings.length; i++)
      if (mTypeMappings[i] != null && !all.contains(mTypeMappings[i]))
        all.add(mTypeMappings[i]);
    if (mFolderTypeMapping != null && !all.contains(mFolderTypeMapping))
      all.add(mFolderTypeMapping);
    if (mDefaultTypeMapping != null && !all.contains(mDefaultTypeMapping))
      all.add(mDefaultTypeMapping);
    return all;
  }
}
