/*
 * Plain bean with name, count and friend properties that the XCL test templates set; friend holds
 * any object, such as another element of the same template.
 */
package atg.xcl;

/**
 * A bean the XCL test template builds.
 */
public class XclTestBean
{
  String mName;
  int mCount;
  Object mFriend;

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }

  public int getCount() { return mCount; }
  public void setCount(int pCount) { mCount = pCount; }

  public Object getFriend() { return mFriend; }
  public void setFriend(Object pFriend) { mFriend = pFriend; }
}
