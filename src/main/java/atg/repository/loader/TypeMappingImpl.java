package atg.repository.loader;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.io.CRC64;
import atg.core.util.ResourceUtils;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.nucleus.logging.LoggingFormatter;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.ContentRepository;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRootPathProvider;
import atg.service.idgen.IdGenerator;
import atg.service.idgen.IdGeneratorException;
import atg.servlet.pagecompile.PageEncodingTyper;
import atg.vfs.FileChecksum;
import atg.xml.service.XMLDeclaration;
import atg.xml.service.XMLDeclarationParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Default implementation for {@link TypeMapping}.
 * After its properties are set, the component must be validated
 * using isValidConfig.
 *
 * This class manages the import of content from the file system
 * into a mutable repository, assigning ID, path and content
 * property values according to its updatePropertyConfiguration.
 */
public class TypeMappingImpl implements TypeMapping, InternalTypeMapping {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/TypeMappingImpl.java#2 $$Change: 651448 $"; //$NON-NLS-1$

  /**
   * the resource bundle name
   */
  static final String MY_RESOURCE_NAME =
    "atg.repository.loader.Resources"; //$NON-NLS-1$


  /**
   * the resource bundle
   */
  static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(MY_RESOURCE_NAME, Locale.getDefault());

  /**
   * output from a call to toString, to avoid unneeded calls.
   */
  String mStringObject;

  /**
   * warn message.
   */
  static final String PATH_SEPARATOR_MISMATCH_MSG =
    sResourceBundle.getString("TypeMappingImpl.pathSeparatorMismatchMsg"); //$NON-NLS-1$

  /**
   * This is set by isValidConfig from the repository lookup of mDescriptorName. It is null before
   * validation or when the lookup fails.
   */
  RepositoryItemDescriptor mItemDescriptor;

  /**
   * import definitions that include a ContentPropertyItemDescriptor will
   * have this variable point to that descriptor.
   */
  ContentPropertyItemDescriptor mContentPropertyItemDescriptor;

  /**
   * use this, if set, to expedite the updating of the
   * 'filePathProperty' value.
   */
  DynamicPropertyDescriptor mPathPropertyDescriptor;

  /**
   * this property is used by the component
   * in cases where the file system path separator (defined for this class
   *  by java.io.File.separator) and the
   * repository destination's pathSeparator
   * property are set to two different single characters such as forward
   * slash '/' and backslash '\' .
   */
  char mOsSep, mCrSep;

  /**
   * switch signaling need to swap path separator characters, e.g, forward
   * slash to backslash.
   */
  boolean mAlignPaths;

  /**
   * configuration validation state flag
   */
  boolean mIsValidateCalledAndTrue;

  /**
   * logging facility
   */
  ApplicationLogging mApplicationLogging = new LoggingFormatter();

  /**
   * the name of the item descriptor that should
   * be updated during import execution.
   *
   * required property.  cannot be changed after a call to isValidate.
   */
  String mDescriptorName;

  /**
   * the name of the property in the above item descriptor
   * that should be updated with the relative
   * path of a file relative to the "content root".
   *
   * optional property domain determined by updatePropertyConfiguration.
   */
  String mPathPropertyName;

  /**
   * the contentHandler to be used with this type.
   */
  ContentHandler mContentHandler;

  /**
   * the repository to use to update items handled
   * by this type mapping.
   *
   * required property.  cannot be changed after a call to isValidate.
   */
  MutableRepository mRepository;

  /**
   * the type of property updates this type mapping will apply.
   *
   * required property.  cannot be changed after a call to isValidate.
   */
  UpdatePropertyConfiguration mUpdatePropertyConfiguration;

  /**
   * the provider of the root path for the content represented by this
   * type mapping.
   */
  ContentRootPathProvider mContentRootPathProvider;

  /**
   * an idGenerator to seed ID values.
   * must be set if updatePropertyConfiguration is a generated ID value.
   */
  IdGenerator mIdGenerator;

  /**
   * the id space to use in calls to an
   * IdGenerator property of this type mapping.
   * this property should be set if both the updatePropertyConfiguration
   * is a 'generated id' value, and the IdGenerator being used is shared
   * among more than one job space.
   */
  String mJobIdSpace;

  /**
   * if set, supplies the character encoding used to read
   * string content for an item.
   */
  PageEncodingTyper mEncodingTyper;

  /**
   * indicates whether the content should be parsed for attributes when the
   * descriptor has a property for export
   */
  boolean mParseContent;

  /**
   * indicates whether the content should be checked for declared XML encoding
   */
  boolean mContentIsXML;


  /**
   * if the  file system and repository path separators are not the same char,
   * then the use of this type
   * mapping is likely to produce strange behavior in attempts to match
   * a repository path with a file system path.  setting this option
   * turns off the automatic swapping of separator characters.
   * this property defaults to <code>false</code>.
   */
  boolean mRestrictAutoPathSeparatorResolver;


  /**
   * set the logging service
   * @param pApplicationLogging one of several default logging services.
   */
  public void setApplicationLogging(ApplicationLogging pApplicationLogging) {
    mApplicationLogging = pApplicationLogging;
  }

  /**
   * get the logging service
   * @return one of several default logging services.
   */
  public ApplicationLogging getApplicationLogging() {
    return mApplicationLogging;
  }

  /**
   * set the item descriptor name
   * @param pDescriptorName the descriptor name
   */
  public void setItemDescriptorName(String pDescriptorName) {
    mDescriptorName = pDescriptorName;
  }

  /**
   * get the item descriptor name
   * @return the descriptor name
   */
  public String getItemDescriptorName() {
    return mDescriptorName;
  }

  /**
   * set the property name
   * @param pPathPropertyName the property name
   */
  public void setPathPropertyName(String pPathPropertyName) {
    mPathPropertyName = pPathPropertyName;
  }

  /**
   * get the property name
   * @return the property name
   */
  public String getPathPropertyName() {
    return mPathPropertyName;
  }

  /**
   * set the content handler
   * @param pContentHandler the content handler
   */
  public void setContentHandler(ContentHandler pContentHandler) {
    mContentHandler = pContentHandler;
  }

  /**
   * get the content handler
   * @return the content handler
   */
  public ContentHandler getContentHandler() {
    return mContentHandler;
  }

  /**
   * set the repository
   * @param pRepository the repository
   */
  public void setRepository(MutableRepository pRepository) {
    mRepository = pRepository;
  }

  /**
   * get the repository
   * @return the repository
   */
  public MutableRepository getRepository() {
    return mRepository;
  }

  public void setUpdatePropertyConfiguration(UpdatePropertyConfiguration pUpdatePropertyConfiguration) {
    mUpdatePropertyConfiguration = pUpdatePropertyConfiguration;
  }

  public UpdatePropertyConfiguration getUpdatePropertyConfiguration() {
    return mUpdatePropertyConfiguration;
  }

  public void setContentRootPathProvider(ContentRootPathProvider pContentRootPathProvider) {
    mContentRootPathProvider = pContentRootPathProvider;
  }

  public ContentRootPathProvider getContentRootPathProvider() {
    return mContentRootPathProvider;
  }

  public void setIdGenerator(IdGenerator pIdGenerator) {
    mIdGenerator = pIdGenerator;
  }

  public IdGenerator getIdGenerator() {
    return mIdGenerator;
  }

  public void setJobIdSpace(String pJobIdSpace) {
    mJobIdSpace = pJobIdSpace;
  }

  public String getJobIdSpace() {
    return mJobIdSpace;
  }

  public void setEncodingTyper(PageEncodingTyper pEncodingTyper) {
    mEncodingTyper = pEncodingTyper;
  }

  public PageEncodingTyper getEncodingTyper() {
    return mEncodingTyper;
  }

  public void setParseContent(boolean pParseContent) {
    mParseContent = pParseContent;
  }

  public boolean isParseContent() {
    return mParseContent;
  }

  public void setContentIsXML(boolean pContentIsXML) {
    mContentIsXML = pContentIsXML;
  }

  public boolean isContentIsXML() {
    return mContentIsXML;
  }

  public void setRestrictAutoPathSeparatorResolver(boolean pRestrictAutoPathSeparatorResolver) {
    this.mRestrictAutoPathSeparatorResolver = pRestrictAutoPathSeparatorResolver;
  }

  public boolean isRestrictAutoPathSeparatorResolver() {
    return mRestrictAutoPathSeparatorResolver;
  }

  /**
   * loaded checksum property name.
   * @beaninfo description: checksum property name.
   */
  String mChecksumPropertyName = "checksum"; //$NON-NLS-1$

  public void setChecksumPropertyName(String pChecksumPropertyName) {
    mChecksumPropertyName = pChecksumPropertyName;
  }

  public String getChecksumPropertyName() {
    return mChecksumPropertyName;
  }

  /**
   * instantiate elements.
   */
  public TypeMappingImpl() {
    // load the UpdatePropertyConfiguration enum class eagerly
    try {
      // A failure here is turned into an IllegalStateException, so the component cannot be built
      // without the enum class.
      Class.forName("atg.repository.loader.UpdatePropertyConfiguration");
    } catch (ClassNotFoundException cnfe) {
      throw new IllegalStateException("ClassNotFoundException: " +             //$NON-NLS-1$
            "possible JVM bug loading Enum subclass: " +                                  //$NON-NLS-1$
                                      cnfe.getMessage());
    } // end of try-catch
  }

  /**
   * check whether path separators are misaligned between the
   * file system and the repository content path separator.
   */
  boolean alignFileSystemAndRepositoryPaths() {
    
    // This flag overrides everything, including an alignment that an earlier call had already
    // turned on.
    if (mRestrictAutoPathSeparatorResolver) {
      return false;
    }
    
    // Once misalignment is detected, the result and the two separator characters are cached for
    // later calls.
    if (mAlignPaths) {
        return true;
    } // end of if ()

    Repository r = getRepository();
    if (!(r instanceof ContentRepository)) {
        return false;
    } // end of if ()
    
    ContentRepository cr = (ContentRepository) r;
    // Only the first character of each separator is kept. For example, OS "\" and repository "/"
    // give mOsSep '\' and mCrSep '/'.
    if (!File.separator.equals(cr.getPathSeparator())) {
      mOsSep = File.separator.charAt(0);
      mCrSep = cr.getPathSeparator().charAt(0);
      mAlignPaths = true;

    } // end of if ()

    // When the separators are equal, mAlignPaths stays false and the repository is checked again
    // on every call.
    return mAlignPaths;



  }



  /**
   * in the case where mapping is active
   * to align path separator characters, we use this to replace the
   * OS separator character with the repository path separator.  otherwise,
   * return the <code>pPath</code> value.
   * @param pPath a repository-resolving path with which to determine the
   * required repository path separator value.
   * @return the correctly 'aligned' path String for repository content
   */
  public String computeAlignedPath(String pPath) {
    if (!alignFileSystemAndRepositoryPaths()) {
        return pPath;
    } // end of if ()

    // Example: with mOsSep '\' and mCrSep '/', "\docs\a.xml" becomes "/docs/a.xml".
    String alignedPath = pPath.replace(mOsSep, mCrSep);
    if (mApplicationLogging != null &&
        mApplicationLogging.isLoggingDebug())
      mApplicationLogging
        .logDebug("TypeMappingImpl.computeAlignedPath: " +                  //$NON-NLS-1$
                  "changing lookup path from " + pPath +                   //$NON-NLS-1$
                  " to " + alignedPath);                                   //$NON-NLS-1$

    return alignedPath;

  }


  /**
   * compute the ID value for a file according to the
   * update property configuration.
   * @param pFile the File object from which to derive the ID value
   * @return the ID value
   * @exception IdGeneratorException if an IdGenerator returned an error code
   * @exception NotUnderContentRootPathException
   */
  public String idValueForFile(File pFile)
    throws IdGeneratorException,
           NotUnderContentRootPathException {
    // in case the ContentPropertyItemDescriptor uses the path prop value
    // as the id
    if (mUpdatePropertyConfiguration ==
        UpdatePropertyConfiguration
        .CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP) {

      // This may return null when the content descriptor does not use the path as its ID.
      return idForContentItemType(pFile);
    }

    // the id is defined by the content itself
    if (mUpdatePropertyConfiguration ==
        UpdatePropertyConfiguration
        .CONTENT_DEFINED_ID_AND_NO_PATH_PROP) {
      // Null means the ID is not assigned here and comes from the content.
      return null;
    }
    if (mUpdatePropertyConfiguration ==
        UpdatePropertyConfiguration
        .CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP) {
      return null;
    }
    // generate id value, no path value
    if (mUpdatePropertyConfiguration ==
        UpdatePropertyConfiguration
        .GENERATED_ID_AND_NO_PATH_PROP) {
      // mIdGenerator must be set for this configuration, and isValidConfig reports it when
      // missing. mJobIdSpace may be null.
      return mIdGenerator.generateStringId(mJobIdSpace);
    }

    // generate id value and path value
    if (mUpdatePropertyConfiguration ==
        UpdatePropertyConfiguration
        .GENERATED_ID_AND_NAMED_PATH_PROP) {
      return mIdGenerator.generateStringId(mJobIdSpace);
    }

    // the id is the content root relative path
    if (mUpdatePropertyConfiguration ==
        UpdatePropertyConfiguration
        .ID_EQUALS_FILE_PATH) {
      // The ID is the unaligned root-relative path, for example "/docs/a.xml".
      return contentRootRelativePath(pFile);
    }

    // This is also reached when the configuration is null, a case that isValidConfig reports.
    throw new IllegalStateException                                              //$NON-NLS-1$
      (sResourceBundle.getString("TypeMappingImpl.unknownUpdatePropertyConfiguration")); //$NON-NLS-1$
  }


  /**
   * utility method for use with CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP
   * type ...
   */
  String idForContentItemType(File pFile)
    throws NotUnderContentRootPathException {

    // the id is the path only if the content descriptor says so
    if (mContentPropertyItemDescriptor != null &&
        mContentPropertyItemDescriptor
        .isIdEqualsPath()) {
      // mContentPropertyItemDescriptor is only assigned by isValidConfig, so this returns null
      // before validation.
      return contentRootRelativePath(pFile);
    } // end of if ()

    return null;
  }

  /**
   * determine whether the <em>pFile</em> argument matches this object
   * contentRootPath value.
   */
  public boolean checkIsFileContentRoot(File pFile) {
    if (mApplicationLogging != null &&
        mApplicationLogging.isLoggingDebug()) {
      mApplicationLogging
        .logDebug("TypeMappingImpl.checkIsFileContentRoot: " +            //$NON-NLS-1$
                  "checking " + pFile.getAbsolutePath()); //$NON-NLS-1$
    }
    String absPath = pFile.getAbsolutePath();
    // The provider must be set. isValidConfig reports it when it is not.
    String rootPath =
      mContentRootPathProvider.getContentRootPath();

    // This is an exact string comparison of the absolute paths, with no normalisation.
    if (rootPath.equals(absPath)) {
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
        mApplicationLogging
          .logDebug("  --> path IS same as content root, " +                       //$NON-NLS-1$
                    rootPath);
      } // end of if ()
      return true;
    }
    if (mApplicationLogging != null &&
        mApplicationLogging.isLoggingDebug()) {
      mApplicationLogging
        .logDebug("  --> path is NOT same as content root, " +               //$NON-NLS-1$
                  rootPath);
    } // end of if ()
    return false;
  }

  /**
   * calculate a path value for the <em>pFile</em> argument relative
   * to the {@link #getContentRootPathProvider() content root} value.
   * @param pFile a File object to reference in
   * update of a repositoryItem property value
   */
  public String contentRootRelativePath(File pFile)
    throws NotUnderContentRootPathException {

    String absPath = pFile.getAbsolutePath();

    if (mContentRootPathProvider != null) {
      String rootPath =
        mContentRootPathProvider.getContentRootPath();
      // check the root is part of the absolute path
      if (absPath.startsWith(rootPath) == false) {
        // Files outside the root are rejected. The test is a plain string prefix comparison on the
        // absolute path.
        String msg = ResourceUtils.getMsgResource
          ("TypeMappingImpl.fileNotInConfiguredRootPath",                    //$NON-NLS-1$
           MY_RESOURCE_NAME, sResourceBundle,
           new String[] { absPath });

        throw new NotUnderContentRootPathException(msg);
      } // end of if ()


      // just clip off the rootPath component from the abs path
      String relativePath = absPath.substring(rootPath.length());

      // The root directory itself maps to File.separator. assignContentItemMetaData relies on this
      // to detect the root.
      if ("".equals(relativePath)) {
        relativePath = File.separator;
      } // end of if ()


      return relativePath;
    } // end of if ()


    // Without a root path provider, the absolute path is used unchanged.
    return absPath;
  }

  /**
   * set the item property.  a path property is set
   * to a path value. the path to value is
   * <code>contentRootRelativePath</code>.
   * @param pItem a RepositoryItem
   * @param pFile a File object to reference in
   * @exception RepositoryException if a repository item update fails
   * @exception NotUnderContentRootPathException
   * @throws IOException if the content loader fails
   * update of a repositoryItem property value
   */
  public void assignMetaData(MutableRepositoryItem pItem,
                             File pFile)
    throws RepositoryException,
           NotUnderContentRootPathException,
           IOException {

    // specialized configuration with specialized item type
    if (mUpdatePropertyConfiguration ==
        UpdatePropertyConfiguration
        .CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP) {
      // The content descriptor's own properties hold the path here, so mPathPropertyDescriptor is
      // not used.
      assignContentItemMetaData(pItem, pFile);
    } else // and now for all other configuration types ...
      if (mPathPropertyDescriptor != null) {
        if (mApplicationLogging != null &&
            mApplicationLogging.isLoggingDebug()) {
          mApplicationLogging
            .logDebug("TypeMappingImpl.assignMetaData: " +                 //$NON-NLS-1$
                      "setting path property, " +                           //$NON-NLS-1$
                      mPathPropertyName);
        } // end of if ()

        // The value uses file system separators, without computeAlignedPath.
        pItem.setPropertyValue(mPathPropertyName,
                               contentRootRelativePath(pFile));

      } else {
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
        mApplicationLogging
          .logDebug("TypeMappingImpl.assignMetaData: " +                   //$NON-NLS-1$
                    "no meta data need be assigned for item descriptor, " + //$NON-NLS-1$
                    pItem.getItemDescriptor().getItemDescriptorName());
      }
    } // end of else
  }


  /**
   * set the item properties.  file name, file modified date, path, etc.
   * @param pItem a RepositoryItem
   * @param pFile a File object to reference in
   * @exception RepositoryException if a repository item update fails
   * @exception NotUnderContentRootPathException
   * update of a repositoryItem property value
   * @throws IOException if the content loader fails
   */
  public void assignContentItemMetaData(MutableRepositoryItem pItem,
                                        File pFile)
    throws RepositoryException,
           NotUnderContentRootPathException,
           IOException {

    // This is computed once and reused both for root detection and for contentPathProperty.
    String rootRelativePath = contentRootRelativePath(pFile);

    // determine the parent folder,
    RepositoryPropertyDescriptor folderIdProperty =
      mContentPropertyItemDescriptor.getFolderIdProperty();
    if (folderIdProperty != null) {
      // find the parent folder ID and set the folderIdProperty value
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
        mApplicationLogging
          .logDebug("TypeMappingImpl.assignContentItemMetaData: " +             //$NON-NLS-1$
                    "setting folderIdProperty for " +                     //$NON-NLS-1$
                    pFile.getAbsolutePath());
      } // end of if ()
      // The item's repository must be a ContentRepository for this cast to succeed.
      ContentRepository cr =
        (ContentRepository) pItem.getRepository();

      File parentFile = pFile.getParentFile();

      // The content root is recognised either by a relative path equal to File.separator or by a
      // file with no parent. Its folder property is set to null, so the root never gets a parent
      // folder.
      if (File.separator.equals(rootRelativePath)
          || parentFile == null) {
        if (mApplicationLogging.isLoggingWarning())
          mApplicationLogging
            .logWarning("TypeMappingImpl.assignContentItemMetaData: " +         //$NON-NLS-1$
                      "setting content repository root folder item: " +           //$NON-NLS-1$
                      pItem.getRepositoryId() + ", path=" +                     //$NON-NLS-1$
                      pFile.getAbsolutePath());

        pItem.setPropertyValue(folderIdProperty.getName(), null);
      } else { // not the root file content object ...

        String parentPath =
          contentRootRelativePath(parentFile);

        // Only the lookup path is aligned to the repository separator. rootRelativePath, which is
        // stored in contentPathProperty, keeps the file system separators.
        parentPath = computeAlignedPath(parentPath);
        ContentRepositoryFolder parentFolderItem =
          cr.getFolderByPath(parentPath);

        if (mApplicationLogging != null &&
            mApplicationLogging.isLoggingDebug()) {
          mApplicationLogging
            .logDebug("TypeMappingImpl.assignContentItemMetaData: " +             //$NON-NLS-1$
                      "got parent folder item, " +                          //$NON-NLS-1$
                      parentFolderItem +
                      ", by path, " +                                       //$NON-NLS-1$
                      parentPath);
        }

        // A missing parent folder is an error only when the file is not the content root itself.
        if (parentFolderItem == null) {
          if (!checkIsFileContentRoot(pFile)) {
            String mismatchMsg =
              detectPathSeparatorMismatch(parentPath);

            String msg = null;
            String[] args = null;
            if (mismatchMsg == null) {
              args = new String[2];
              args[0] = pFile.getAbsolutePath();
              args[1] = parentPath;
              msg = ResourceUtils.getUserMsgResource
                ("TypeMappingImpl.nullParentFolderForNonRootFile",        //$NON-NLS-1$
                 MY_RESOURCE_NAME, sResourceBundle,
                 args);
            } else {
              args = new String[3];
              args[0] = pFile.getAbsolutePath();
              args[1] = parentPath;
              args[2] = mismatchMsg;
              msg = ResourceUtils.getUserMsgResource
                ("TypeMappingImpl" +                                      //$NON-NLS-1$
                 ".nullParentFolderForNonRootFilePathCharMismatch",         //$NON-NLS-1$
                 MY_RESOURCE_NAME, sResourceBundle,
                 args);

            } // end of else

            // This is unchecked, so it passes through the declared RepositoryException and
            // NotUnderContentRootPathException.
            throw new IllegalArgumentException(msg);
          } // end of if ()
        }

        RepositoryItemDescriptor folderItemDescriptor =
          folderIdProperty.getItemDescriptor();
        if (mApplicationLogging != null &&
            mApplicationLogging.isLoggingDebug())
          mApplicationLogging
            .logDebug("TypeMappingImpl.assignContentItemMetaData: " +         //$NON-NLS-1$
                      "is folderIdProperty object ref: " +                  //$NON-NLS-1$
                      (folderItemDescriptor != null));
        // When the folder property references an item descriptor, it receives the folder item
        // itself. Otherwise it receives the folder's string ID.
        if (folderItemDescriptor != null) {

          pItem.setPropertyValue(folderIdProperty.getName(),
                                 parentFolderItem);
        } else {
          // set the string folder ID value
          pItem.setPropertyValue(folderIdProperty.getName(),
                                 parentFolderItem
                                 .getFolderId());

        } // end of else


      } // end of content root file detection else
    } // end of folderIdProperty != null



    RepositoryPropertyDescriptor contentNameProperty =
      mContentPropertyItemDescriptor.getContentNameProperty();
    if (contentNameProperty != null) {
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
        mApplicationLogging
          .logDebug("TypeMappingImpl.assignContentItemMetaData: " +             //$NON-NLS-1$
                    "setting contentNameProperty for " +                  //$NON-NLS-1$
                    pFile.getAbsolutePath());
      } // end of if ()

      pItem.setPropertyValue
        (contentNameProperty.getName(),
         pFile.getName());
    }

    RepositoryPropertyDescriptor contentPathProperty =
      mContentPropertyItemDescriptor.getContentPathProperty();
    if (contentPathProperty != null) {
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
        mApplicationLogging
          .logDebug("TypeMappingImpl.assignContentItemMetaData: " +             //$NON-NLS-1$
                    "setting contentPathProperty for " +                  //$NON-NLS-1$
                    pFile.getAbsolutePath());
      } // end of if ()
      pItem.setPropertyValue
        (contentPathProperty.getName(),
         rootRelativePath);

    }

    RepositoryPropertyDescriptor lastModProperty =
      mContentPropertyItemDescriptor.getLastModifiedProperty();

    if (lastModProperty != null) {
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
        mApplicationLogging
          .logDebug("TypeMappingImpl.assignContentItemMetaData: " +            //$NON-NLS-1$
                    "setting lastModifiedProperty for " +               //$NON-NLS-1$
                    pFile.getAbsolutePath());
      } // end of if ()
      // Null means the property type is unsupported, and the property is left unchanged.
      Object value = lastModForPropertyType
        (lastModProperty, pFile);

      if (value != null) {

        pItem.setPropertyValue
          (lastModProperty.getName(),
           value);

      } // end of if ()
    }

    RepositoryPropertyDescriptor contentLengthProperty =
      mContentPropertyItemDescriptor.getContentLengthProperty();

    if (contentLengthProperty != null) {
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
        mApplicationLogging
          .logDebug("TypeMappingImpl.assignContentItemMetaData: " +            //$NON-NLS-1$
                    "setting contentLengthProperty for " +              //$NON-NLS-1$
                    pFile.getAbsolutePath());
      } // end of if ()
      pItem.setPropertyValue
        (contentLengthProperty.getName(),
         new Long(pFile.length()));

    }

    // finally load the file content into the item
    loadContent(pFile, pItem);
  }



  /**
   * compute a last modified value matching the type of the property,
   * or null for unsupported types.
   */
  Object lastModForPropertyType
    (RepositoryPropertyDescriptor pPropertyDescriptor,
     File pFile) {
    Class type = pPropertyDescriptor.getPropertyType();
    if (type == null) {
      return null;
    } // end of if ()

    // File.lastModified returns 0 when the file is missing or unreadable, which yields the epoch.
    long milliseconds = pFile.lastModified();
    if (type == Timestamp.class) {
      // The Date wrapper keeps the same millisecond value.
      Date date = new Date(milliseconds);
      Timestamp timestamp =
        new Timestamp(date.getTime());

      return timestamp;
    }

    if (type == Long.class) {
      return new Long(milliseconds);
    }

    return null;
  }




  /**
   * convert a Timestamp or Long last modified value to milliseconds,
   * or 0 for other values.
   */
  long lastModLongFromObject(Object pTimestampObject) {
    // This is the inverse of lastModForPropertyType. Null and other types give 0.
    if (pTimestampObject instanceof Timestamp) {
      Timestamp ts = (Timestamp) pTimestampObject;
      return ts.getTime();
    } // end of if ()

    if (pTimestampObject instanceof Long) {
      Long ts = (Long) pTimestampObject;
      return ts.longValue();
    } // end of if ()

    return 0;
  }





  /**
   * if there is a content property, set the content of the file on this item.
   * @param pFile the File from which the bytes are being loaded
   * @param pItem the repos item that has the content property
   * @exception IOException if the content loader fails
   * @exception RepositoryException if the repository item set fails
   */
  public void loadContent(File pFile, MutableRepositoryItem pItem)
    throws IOException, RepositoryException {

    // set the content property.
    RepositoryPropertyDescriptor contentProperty =
      mContentPropertyItemDescriptor.getContentProperty();
    // mContentPropertyItemDescriptor must be set before this is called. Only content item
    // descriptors reach this method.
    if (contentProperty != null) {
      if (mApplicationLogging != null &&
          mApplicationLogging.isLoggingDebug()) {
         mApplicationLogging
           .logDebug("TypeMappingImpl.loadContent: " +                       //$NON-NLS-1$
                     "setting content property");
      } // end of if ()
      Class type = contentProperty.getPropertyType();
      // The property type selects the form. String gets decoded text, File gets the file itself
      // but only when the property is writable, and any array type gets the raw bytes.
      if (type == String.class) {
         String buffer = fileToString(pFile, pItem);
         pItem.setPropertyValue(contentProperty.getName(),
                                 buffer);
      }
      else if (type == File.class && contentProperty.isWritable()) {
         pItem.setPropertyValue(contentProperty.getName(),
                                 pFile);
      }
      else if (type.isArray()) {
         byte[] buffer = fileToBytes(pFile);
         pItem.setPropertyValue(contentProperty.getName(),
                                 buffer);
         // store the checksum if suitably named property
         String checksumPropertyName = getChecksumPropertyName();
         // The default name is "checksum", and setting it to null turns the step off. The value is
         // stored only when the item has a Long property of that name.
         if (checksumPropertyName != null) {
            RepositoryPropertyDescriptor propDesc =
               (RepositoryPropertyDescriptor)pItem.getItemDescriptor().getPropertyDescriptor(checksumPropertyName);
            if (propDesc != null && propDesc.getPropertyType() == Long.class) {
              pItem.setPropertyValue(checksumPropertyName, new Long(FileChecksum.calculateChecksum(buffer)));
            }
         }
      }
    }
  }


  /**
   * if the repository and content root paths that use
   * different path separator characters
   * do not match, then load errors will occur.
   * this error check can be done as a way to point out that problem.
   * @param pPath a repositoryPath value
   * @return a non-null return value indicates a character mismatch
   */
  public String detectPathSeparatorMismatch(String pPath) {
    String msg = null;
    String repositoryPathSeparator =
      ((ContentRepository)getRepository()).getPathSeparator();

    // Any repository separator other than "/" is treated as "\", so "/" becomes the opposite
    // character.
    String opposite = (repositoryPathSeparator.equals("/"))                        //$NON-NLS-1$
      ? "\\" : "/";                                                              //$NON-NLS-1$ //$NON-NLS-2$
    // Example: with repository separator "/", the path "\docs" returns the mismatch message.
    if (pPath.indexOf(opposite) > -1) {
      return PATH_SEPARATOR_MISMATCH_MSG;
    }
    return msg;
  }

  /**
   * Parse an XML file to determine its encoding.
   * @param pFile the File from which the declaration is read
   * @return the declared encoding, or null if none could be determined
   */
  String parseXMLEncoding(File pFile) {
    InputStream inputStream = null;
    BufferedInputStream bufferedStream = null;
    String encoding = null;
    try {
      bufferedStream = new BufferedInputStream(
                               new FileInputStream(pFile));
      // parse block
      XMLDeclarationParser encodingParser =
        new XMLDeclarationParser();
      XMLDeclaration declaration =
        encodingParser.parseXMLDeclaration(bufferedStream);
      // Any failure to read or parse the declaration leaves encoding null, and the caller then
      // falls back to the platform default.
      encoding = declaration.getXMLEncoding();
    }
    catch (Exception e) {
    }
    finally {
      try {
        // Closing the buffered stream also closes the FileInputStream it wraps.
        if (bufferedStream != null) {
          bufferedStream.close();
        }
      }
      catch (IOException ioe) {
      }
    }
    return encoding;
  }

  /**
   * Utility method to get a String representation of a file.
   * @param pFile the File from which the String is read.
   * @param pItem the RepositoryItem being initialized
   * @return the String read from the file
   * @exception FileNotFoundException
   * @exception SecurityException
   * @exception IOException
   * @exception RepositoryException if setting the checksum property fails
   */
  String fileToString (File pFile, MutableRepositoryItem pItem)
    throws FileNotFoundException,
           SecurityException,
           IOException, RepositoryException {
    BufferedReader br = null;
    StringBuffer buf = null;
    String encoding = null;
    try {
       // When mContentIsXML is set, the encoding from the XML declaration replaces the typer's
       // value. This holds even when the declaration yields null, and then the platform default
       // charset is used.
       if( mEncodingTyper != null ){
         encoding = mEncodingTyper.getEncodingType( pItem.getRepositoryId() );
       }
       if (mContentIsXML) {
        encoding = parseXMLEncoding(pFile);
       }
       FileInputStream fis = new FileInputStream( pFile );
       InputStreamReader isr = null;
       // without an encoding the platform default charset is used.
       if (encoding == null) {
          isr = new InputStreamReader( fis );
       }
       else {
          // An unknown encoding name is thrown as an IOException, an UnsupportedEncodingException,
          // from this constructor.
          try {
            isr = new InputStreamReader( fis , encoding );
          } catch (IOException e) {
            fis.close();
            throw e;
          }
       }

       br = new  BufferedReader( isr, 2048 );
       buf = new   StringBuffer();
       char[] block = new char[ 2048 ];
       int read = 0;
       int charsRead = 0;
       // read returns -1 at end of stream, which ends the loop.
       while ( (read = br.read( block )) > 0 ) {
          buf.append( block, 0 , read );
          charsRead += read;
       }
    } finally {
       if ( br != null )
          br.close();
    }
    String fileString = buf.toString();

    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    // Only GSA item descriptors expose a content checksum property, and it is filled only when it
    // is a Long.
    if (desc != null && GSAItemDescriptor.class.isAssignableFrom(desc.getClass())) {
      GSAItemDescriptor gsaDesc = (GSAItemDescriptor) desc;

      RepositoryPropertyDescriptor checksumDesc = gsaDesc.getContentChecksumProperty();
      if (checksumDesc != null && checksumDesc.getPropertyType() == Long.class) {
        // The checksum is taken over the decoded text encoded again with the same encoding that
        // was used to read it, or with the platform default when encoding is null. It is not taken
        // over the raw file bytes.
        byte[] data = encoding == null
                      ? fileString.getBytes()
                      : fileString.getBytes(encoding);

        pItem.setPropertyValue(checksumDesc.getName(), new Long(CRC64.compute(data)));
      }
    }

    return fileString;
  }

  /**
   *  Utility method to get a byte array representation of a file.
   *  @param pFile the File from which the byte array is read
   *  @return a byte array
   *  @exception FileNotFoundException
   *  @exception SecurityException
   *  @exception IOException
   */
  byte[] fileToBytes (File pFile)
    throws FileNotFoundException,
           SecurityException, IOException {
    FileInputStream fis = null;
    byte[] b = null;
    try {
       fis = new FileInputStream( pFile );
       b = new byte[fis.available()];
       fis.read(b);
    } finally {
       if ( fis != null )
          fis.close();
    }
    return b;
  }

  /**
   * validate the configuration of this type mapping.
   * @return null if the configuration is valid, otherwise the error messages
   */
  public synchronized String isValidConfig() {
    // a successful validation is only done once
    if (mIsValidateCalledAndTrue) {
      // Once a validation passes, later calls return at once. Property changes made afterwards are
      // not checked again, and the cached descriptors are kept.
      return null;
    }

    // Errors accumulate so that every problem is reported in one string. Most entries end with a
    // newline.
    StringBuffer errs = new StringBuffer();

    if (mUpdatePropertyConfiguration == null) {
      errs.append
        (sResourceBundle
         .getString
         ("TypeMappingImpl.nullUpdatePropertyConfiguration")); //$NON-NLS-1$
      errs.append('\n');
    } // end of if ()


    String idesc = getItemDescriptorName();
    // An empty name counts as not set.
    if (idesc == null || "".equals(idesc)) {                                     //$NON-NLS-1$
        errs.append(sResourceBundle
                    .getString
                    ("TypeMappingImpl.itemDescriptorNameNotSet"));               //$NON-NLS-1$
        errs.append('\n');
    }

    if( getContentHandler() == null ){
      errs.append(sResourceBundle.getString
                  ("TypeMappingImpl.contentHandlerNotSet")); //$NON-NLS-1$
      errs.append('\n');
    }

    // ensure the contentHandler get set up as it should
    if (getContentHandler() instanceof Xml2RepositoryContentHandler) {

      // An Xml2RepositoryContentHandler cannot work without its repositoryXMLTools property.
      if (((Xml2RepositoryContentHandler)getContentHandler())
          .getRepositoryXMLTools() == null) {
        String msg = sResourceBundle.getString
          ("TypeMappingImpl.contentHandlerRequiredPropertyNotSet");            //$NON-NLS-1$

        errs.append(MessageFormat.format(msg,
                                         new Object[] {
                                           getContentHandler().getClass().getName(),
                                           "repositoryXMLTools"                  //$NON-NLS-1$
                                         }));
        errs.append('\n');
      }
    }

    Repository rep = getRepository();
    if( rep == null) {
      errs.append(sResourceBundle.getString
                  ("TypeMappingImpl.repositoryNotSet")); //$NON-NLS-1$
      errs.append('\n');
    }

    // Both the provider and the path it returns must be non-null. checkIsFileContentRoot and
    // contentRootRelativePath use the path directly.
    if (getContentRootPathProvider() == null ||
        getContentRootPathProvider().getContentRootPath() == null) {
      errs.append(sResourceBundle.getString
                  ("TypeMappingImpl.nullContentRootPath")); //$NON-NLS-1$
    } // end of if ()

    // required for 1) all but named property config (to determine
    //  if it is a ContentPropItemDescriptor), and
    //  2) named property config (to get the path property descriptor)

    if (rep != null) {
    try {
      // This lookup caches mItemDescriptor and, for content descriptors,
      // mContentPropertyItemDescriptor. idForContentItemType, assignContentItemMetaData and
      // loadContent depend on those fields.
      mItemDescriptor =
        rep.getItemDescriptor(mDescriptorName );

      if (mItemDescriptor instanceof ContentPropertyItemDescriptor) {
        mContentPropertyItemDescriptor =
          (ContentPropertyItemDescriptor) mItemDescriptor;
      }

      if (

          // must be ContentPropertyItemDescriptor
          (mUpdatePropertyConfiguration ==
           UpdatePropertyConfiguration
           .CONTENT_ITEM_DESCRIPTOR_ID_AND_PATH_PROP)
          &&
          (mContentPropertyItemDescriptor == null))
        {
          errs.append
            (sResourceBundle.getString
             ("TypeMappingImpl.notContentItemDescriptor")); //$NON-NLS-1$
        } // end of if ()
    } catch( RepositoryException re ){
      String msg = sResourceBundle.getString
        ("TypeMappingImpl.errorGettingItemDescriptorNamed");   //$NON-NLS-1$

      errs.append(MessageFormat
                  .format(msg,
                          new Object[] { mDescriptorName,
                                         ((GenericService) mRepository)
                                         .getAbsoluteName() }));
    }
    } // end of if (rep != null)

    // A named path property must exist on the descriptor whatever the update configuration is.
    if (mPathPropertyName != null) {

      // must be valid property descriptor
      if (mItemDescriptor != null) {
        // A non-null mPathPropertyDescriptor is what lets assignMetaData set the path property for
        // the non-content configurations.
        mPathPropertyDescriptor =
          mItemDescriptor.getPropertyDescriptor(mPathPropertyName);
      }


      if (mPathPropertyDescriptor == null) {
        String msg = sResourceBundle.getString
          ("TypeMappingImpl.pathPropertyNotFound"); //$NON-NLS-1$
        errs.append(msg);

      } // end of if

    } else { // in this scenario, PathPropertyName must not be null

        if (mUpdatePropertyConfiguration ==
            UpdatePropertyConfiguration
            .GENERATED_ID_AND_NAMED_PATH_PROP)
          {
            String msg = sResourceBundle.getString
              ("TypeMappingImpl.noPathPropNameForPropConfig");                 //$NON-NLS-1$
            errs.append(msg);

          } // end of if ()
        else if (mUpdatePropertyConfiguration
            ==
            UpdatePropertyConfiguration
            .CONTENT_DEFINED_ID_AND_NAMED_PATH_PROP)
          {
              String msg = null;
              // Without parsing, nothing else can supply the path, so a more specific message is
              // used.
              if (!mParseContent) {
                msg = sResourceBundle.getString
                  ("TypeMappingImpl.noParseAndNoPathPropNameForPropConfig"); //$NON-NLS-1$
              }
              else {
                msg = sResourceBundle.getString
                  ("TypeMappingImpl.noPathPropNameForPropConfig");           //$NON-NLS-1$
              }
              errs.append(msg);
          } // end of else if ()

        // warn that those using this type mapping
        // have decided to not support queries
        if (mUpdatePropertyConfiguration ==
          UpdatePropertyConfiguration
            .GENERATED_ID_AND_NO_PATH_PROP){
          if (mApplicationLogging != null &&
              mApplicationLogging.isLoggingWarning()) {

            String msg = ResourceUtils.getMsgResource
                       ("TypeMappingImpl.warnUnqueryable",      //$NON-NLS-1$
                        MY_RESOURCE_NAME, sResourceBundle,
                        new String[] { toString() });

            mApplicationLogging.logWarning(msg);
          } // end of if ()

        }
    } // end of !if (pathProperty)

    // requirement for generated ID values
    if (

        ((mUpdatePropertyConfiguration ==
          UpdatePropertyConfiguration
          .GENERATED_ID_AND_NAMED_PATH_PROP) ||
         (mUpdatePropertyConfiguration ==
          UpdatePropertyConfiguration
          .GENERATED_ID_AND_NO_PATH_PROP)) &&
        (mIdGenerator
         == null))
      {
        String msg = ResourceUtils.getMsgResource
          ("TypeMappingImpl.missingIdGenerator",         //$NON-NLS-1$
           MY_RESOURCE_NAME, sResourceBundle
           );
        errs.append(msg);
      }

    // The success flag is set only when no errors were collected. A failed validation can be
    // repeated after the configuration is corrected.
    if (errs.length() == 0) {
      mIsValidateCalledAndTrue = true;
      return null;
    } // end of if ()

    return errs.toString();
  }

  /**
   * @return a String summary for readers
   */
  @Override
  public String toString() {
    // The summary is built once and cached. Setter calls made after the first toString, including
    // the one made during isValidConfig, do not change it. hashCode and equals therefore also keep
    // the first values.
    if (mStringObject == null) {
      StringBuffer buf = new StringBuffer();
      buf.append(getClass().getName());
      buf.append(
                 ": item descriptor: ");                                      //$NON-NLS-1$
      buf.append(getItemDescriptorName());

 buf.append(", content handler: ");                                         //$NON-NLS-1$
 buf.append(getContentHandler());

      buf.append(", repository: ");                                           //$NON-NLS-1$
      // The repository may still be unset when toString is called before validation.
      buf.append(mRepository == null ?
                 "null" : getRepository().toString());                         //$NON-NLS-1$

      buf.append(", updatePropertyConfiguration: ");                            //$NON-NLS-1$
      buf.append(getUpdatePropertyConfiguration());
      mStringObject = buf.toString();
    }

    return mStringObject;
  }

  @Override
  public int hashCode() {
    // Two mappings with the same descriptor name, content handler, repository and update
    // configuration compare equal and hash alike.
    return toString().hashCode();
  }

  @Override
  public boolean equals(Object pObject) {
    if (!(pObject instanceof TypeMappingImpl)) return false;

    TypeMappingImpl cmp = (TypeMappingImpl) pObject;

    return toString().equals(cmp.toString());
  }

}
