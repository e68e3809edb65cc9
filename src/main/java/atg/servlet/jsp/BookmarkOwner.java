/*
 * Callback interface a ContentBuffer calls when one of its bookmarks changes or is popped.
 */
package atg.servlet.jsp;

public interface BookmarkOwner
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/BookmarkOwner.java#2 $$Change: 651448 $";
  void changedBookmark( ContentBuffer pBuffer, int pBookmarkId );
  void bookmarkPopped( ContentBuffer pBuffer, int pBookmarkSPC );
}
