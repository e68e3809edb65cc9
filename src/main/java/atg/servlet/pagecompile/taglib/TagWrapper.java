package atg.servlet.pagecompile.taglib;

import javax.servlet.jsp.tagext.Tag;

/**
 * A tag handler checked out of a TagManager's pool; checking it in
 * releases the handler and returns it to the pool.
 */
public class TagWrapper
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/TagWrapper.java#1 $$Change: 651448 $";

  TagManager mManager;
  String mAttSet;
  Tag mTag;

  public TagWrapper(TagManager pManager, String pAttSet, Tag pTag) {
    mManager = pManager;
    mAttSet = pAttSet;
    mTag = pTag;
  }

  /** The tag handler */
  public Tag getTag() {
    return mTag;
  }

  /** Releases the handler and returns it to its pool */
  public void checkIn() {
    mTag.release();
    mManager.checkIn(this);
  }

  /** As checkIn; returns what release threw instead of throwing it */
  public Throwable checkInLogException() {
    try {
      checkIn();
      return null;
    }
    catch (Throwable t) {
      return t;
    }
  }
}
