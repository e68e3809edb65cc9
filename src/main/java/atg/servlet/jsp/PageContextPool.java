package atg.servlet.jsp;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.PageContext;

/**
 * A pool of page contexts for the built-in JSP factory: checkOut gives a
 * pooled context or a new DynamoJspPageContext, checkIn returns one.
 */
public class PageContextPool
{
  //-------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/jsp/PageContextPool.java#1 $$Change: 651448 $";

  List<PageContext> mAvailable = new ArrayList<PageContext>();

  int mMaxPooled = 100;
  public int getMaxPooled() { return mMaxPooled; }
  public void setMaxPooled(int p) { mMaxPooled = p; }

  Class<? extends PageContext> mPageContextClass = DynamoJspPageContext.class;

  /** A pooled context, or a new instance of the page context class */
  public synchronized PageContext checkOut()
    throws InstantiationException, IllegalAccessException
  {
    if (!mAvailable.isEmpty())
      return mAvailable.remove(mAvailable.size() - 1);
    return mPageContextClass.newInstance();
  }

  public synchronized void checkIn(PageContext pContext) {
    if (mAvailable.size() < mMaxPooled && !mAvailable.contains(pContext))
      mAvailable.add(pContext);
  }
}
