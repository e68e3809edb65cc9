package atg.servlet.pagecompile.taglib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.tagext.Tag;

/**
 * Hands out the handlers of one tag of a tag library.  Handlers are
 * pooled per attribute set (the names of the attributes a use of the tag
 * sets), at most maxPooledInstances of each.
 */
public class TagManager
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/TagManager.java#1 $$Change: 651448 $";

  String mTagName;
  Class mTagClass;
  int mMaxPooledInstances;
  Map<String, List<TagWrapper>> mPools = new HashMap<String, List<TagWrapper>>();

  public TagManager(String pTagName, Class pTagClass, int pMaxPooledInstances) {
    mTagName = pTagName;
    mTagClass = pTagClass;
    mMaxPooledInstances = pMaxPooledInstances;
  }

  public String getTagName() { return mTagName; }
  public Class getTagClass() { return mTagClass; }

  /** A handler for a use of the tag with the attribute set */
  public TagWrapper checkOutTag(String pAttSet) throws IllegalAccessException, InstantiationException {
    synchronized (mPools) {
      List<TagWrapper> pool = mPools.get(pAttSet);
      if (pool != null && !pool.isEmpty())
        return pool.remove(pool.size() - 1);
    }
    return new TagWrapper(this, pAttSet, (Tag) mTagClass.newInstance());
  }

  void checkIn(TagWrapper pWrapper) {
    synchronized (mPools) {
      List<TagWrapper> pool = mPools.get(pWrapper.mAttSet);
      if (pool == null) {
        pool = new ArrayList<TagWrapper>();
        mPools.put(pWrapper.mAttSet, pool);
      }
      if (pool.size() < mMaxPooledInstances && !pool.contains(pWrapper))
        pool.add(pWrapper);
    }
  }
}
