package atg.repository.content;

import java.io.Serializable;

/**
 * <p>
 * Represents a ContentRepositoryFolder. A folder contains references to its
 * children.
 * </p>
 *
 * 
 */
public class ContentRepositoryFolderImpl
  implements ContentRepositoryFolder, Serializable {

  /**
   * Keep this value fixed so serialized folders stay readable across builds.
   */
  static final long serialVersionUID = 424252121823623894L;

  //-------------------------------------
  /** 
   * Class version string
   */

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/content/ContentRepositoryFolderImpl.java#2 $$Change: 651448 $";


  //---------------------------------------
  /**
   * The folder Id
   */
  String mFolderId = null;


  /**
   * The Full path to the folder
   */
  String mItemPath = null;

  /**
   * The display name of the folder
   */
  String mItemDisplayName = null;

  /**
   * An array of ancestor folder paths
   */
  String[] mAncestorFolderPaths = null;

  /**
   * An array of ancestor folder IDs
   */
  String[] mAncestorFolderIds = null;

  /**
   * An array of child folder paths
   */
  String[] mChildFolderPaths = null;

  /**
   * An array of child folder IDs
   */
  String[] mChildFolderIds = null;

  /**
   * An array of child content paths
   */
  String[] mChildContentPaths = null;

  /**
   * An array of child content IDs
   */
  String[] mChildContentIds = null;



  /**
   * Constructor
   * 
   */
  public ContentRepositoryFolderImpl(String pFolderId,
                                     String pItemPath,
                                     String pItemDisplayName,
                                     String[] pAncestorFolderPaths,
                                     String[] pAncestorFolderIds,
                                     String[] pChildFolderPaths,
                                     String[] pChildFolderIds,
                                     String[] pChildContentPaths,
                                     String[] pChildContentIds
                                     ) {
    // Every value is stored as passed, with no copying or null checks. Any array may be null, and
    // the getters return these same arrays, so a caller that edits a returned array changes this
    // folder.
    mFolderId             = pFolderId;
    mItemPath             = pItemPath;
    mItemDisplayName      = pItemDisplayName;
    mAncestorFolderPaths  = pAncestorFolderPaths;
    mAncestorFolderIds    = pAncestorFolderIds;
    mChildFolderPaths     = pChildFolderPaths;
    mChildFolderIds       = pChildFolderIds;
    mChildContentPaths    = pChildContentPaths;
    mChildContentIds      = pChildContentIds;
    
  }

  /**
   * <p>
   * Gets the current folder absolute path. Each element of the path
   * is separated by a '/' character.
   * </p>
   *
   * @return String The folder path a string built by adding the '/' character
   * between each element of the string array.
   * 
   */
  public String getItemPath () {
    return mItemPath;
  }

  /**
   * <p>
   * Gets the item display name.
   * </p>
   *
   * @return String a string having more explicit than the item ID
   * 
   */
  public String getItemDisplayName () {
    return mItemDisplayName;
  }

  /**
   * <p>
   * Gets the ancestor folder paths.
   * paths as a list of strings in which each element of the path has
   * been separated by a '/' character.
   * </p>
   *
   * @return String[] An array representing the folder ancestor. The
   * element of the array represents the element of the path separated
   * by a '/' character.
   * 
   */
  public String[] getAncestorFolderPaths () {
    return mAncestorFolderPaths;
  }

  /**
   * <p>
   * Gets the ancestor folder Ids.
   * </p>
   *
   * @return String[] An array representing the folder ancestor. The
   * element of the array represents the ancestor IDs.
   * 
   */
  public String[] getAncestorFolderIds () {
    return mAncestorFolderIds;
  }


  //-------------------------------------

  /**
   * <p> Gets the current folder unique ID.
   * </p>
   *
   * @return String The folder ID
   * 
   */
  public String getFolderId(){
    return mFolderId;
  }


  //-------------------------------------

  /**
   * <p> Gets the paths of all the direct children of this folder.
   * </p>
   *
   * @return The path of the direct children of this folder.
   * 
   */
  public java.lang.String[] getChildFolderPaths(){
    return mChildFolderPaths;
  }

  //-------------------------------------
  /**
   * <p> Gets the IDs of all the direct children of this folder.
   * </p>
   *
   * @return The IDs of the direct children of this folder.
   * 
   */
  public java.lang.String[] getChildFolderIds(){
    return mChildFolderIds;
  }
  //-------------------------------------
  /**
   * <p> Gets the paths of all the direct content children of this folder.
   * </p>
   *
   * @return The paths of the direct content children of this folder.
   * 
   */
  public java.lang.String[] getChildContentPaths(){
    return mChildContentPaths;
  }
  //-------------------------------------
  /**
   * <p> Gets the IDs of all the direct content children of this folder.
   * </p>
   *
   * @return The IDs of the direct content children of this folder.
   * 
   */
  public java.lang.String[] getChildContentIds(){
    return mChildContentIds;
  }

  /**
   * <p>
   * Convert to a string
   * </p>
   */
  @Override
  public String toString() {
    // Only the path is shown here, and it prints as "null" when no path was given; use
    // toDebugString for every field.
    return getItemPath() ;
  } // end of toString()

  //-------------------------------------
  /**
   * <p>
   * Return a debugging string containing the object's complete attribute 
   * values.
   * </p>
   */
  public String toDebugString() {

    // A null array prints as "[]", the same as an empty one. Each element is followed by a comma,
    // the last one too, and null elements print as "null". For child folder IDs {"f1","f2"} the
    // output reads "childFolderIds=[f1,f2,]".
    StringBuffer msg = new StringBuffer("Folder: ");
    msg.append("folderId=").append(getFolderId()) 
      .append("; itemPath=").append(getItemPath()) 
      .append("; itemDisplayName=").append(getItemDisplayName()) 

      .append("; ancestorFolderPaths=[");
    if (getAncestorFolderPaths() != null)
      for (int c=0; c < getAncestorFolderPaths().length; c++)
        msg.append(getAncestorFolderPaths()[c]+",");
    msg.append("]");

    msg.append("; ancestorFolderIds=[");
    if (getAncestorFolderIds() != null)
      for (int c=0; c < getAncestorFolderIds().length; c++)
        msg.append(getAncestorFolderIds()[c]+",");
    msg.append("]");

    msg.append("; childFolderPaths=[");
    if (getChildFolderPaths() != null)
      for (int c=0; c < getChildFolderPaths().length; c++)
        msg.append(getChildFolderPaths()[c]+",");
    msg.append("]");

    msg.append("; childFolderIds=[");
    if (getChildFolderIds() != null)
      for (int c=0; c < getChildFolderIds().length; c++)
        msg.append(getChildFolderIds()[c]+",");
    msg.append("]");

    msg.append("; childContentPaths=[");
    if (getChildContentPaths() != null)
      for (int c=0; c < getChildContentPaths().length; c++)
        msg.append(getChildContentPaths()[c]+",");
    msg.append("]");

    msg.append("; childContentIds=[");
    if (getChildContentIds() != null)
      for (int c=0; c < getChildContentIds().length; c++)
        msg.append(getChildContentIds()[c]+",");
    msg.append("]");


    return msg.toString();
  } // end of toDebugString()

} // end of ContentRepositoryFolderImpl
