package atg.repository.loader;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.service.idgen.IdGeneratorException;

import java.io.File;
import java.io.IOException;

/**
 * Adds to TypeMapping the helpers used while loading files: id generation (a new id on every
 * call), content-root relative and aligned paths, separator checks and version metadata. File
 * methods can throw NotUnderContentRootPathException for files outside a content root.
 */
public interface InternalTypeMapping extends TypeMapping {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/InternalTypeMapping.java#2 $$Change: 651448 $";

  /**
   * set method for the application logging 
   */
  public void setApplicationLogging(ApplicationLogging threadListener);

  /**
   * get method for the application logging
   */
  public ApplicationLogging getApplicationLogging();

  /**
   * this method always generates a new value.
   * @param pFile - the XML file where the data is parsed from
   */
  public String idValueForFile(File pFile) throws IdGeneratorException, NotUnderContentRootPathException;

  /**
   * 
   * this method takes a file in the configured directory and attempts to get getContentRoot
   * info to strip out the prefix to leave the relative path from the configured directory. 
   * @param pFile - the XML file where the data is parsed from
   */
  public String contentRootRelativePath(File pFile)
      throws NotUnderContentRootPathException;

  //
  // Is the passed in file the root of a content tree
  //
  public boolean checkIsFileContentRoot(File pFile);

  /**
   * This method detects a path separator mismatch
   *
   * Here we check that the operating system file path separator 
   * is the same as the MMS content root path separator used to 
   * register the item
   *
   */
  public String detectPathSeparatorMismatch(String pFilePath);

  /**
   * Populates the version metadata for this item.
   * <p/>
   * The properties to populate are: derivedFromRepositoryId,
   * derivedFromVersionName
   */
  public void assignMetaData(MutableRepositoryItem pItem, File pSourceFile) 
    throws RepositoryException, 
        NotUnderContentRootPathException, 
        IOException;
  
  /**
   * Compute the content root aligned path for the passed in path.  The passed in path
   * must already be segmented.  This method uses properties from the VersionRepository
   * as well as the FileUtils class to return the content root aligned path for the 
   * given non-aligned version.  
   * @param pRelPath - Version Path in fully resolved for (seg-up-fwd-slash form)
   * @return - The relative path to the item that is distributed
   */
  public String computeAlignedPath(String pRelPath);
}
