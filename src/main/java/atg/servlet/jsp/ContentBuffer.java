package atg.servlet.jsp;

/**
 * The base of the content buffers of body contents, whose bookmarks a
 * BookmarkOwner follows.
 */
public class ContentBuffer
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/ContentBuffer.java#1 $$Change: 651448 $";

  BookmarkOwner mBookmarkOwner;

  public void setBookmarkOwner(BookmarkOwner pOwner) { mBookmarkOwner = pOwner; }
  public BookmarkOwner getBookmarkOwner() { return mBookmarkOwner; }
}
