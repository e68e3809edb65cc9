/*
 * Holds the TagManagers of one tag library, keyed by tag name. The factory fills it through
 * addTagManager while reading the TLD, and getTagManager looks a tag up, throwing a JspException
 * that names the tag and the library URI when the tag is absent.
 */
package atg.servlet.pagecompile.taglib;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;

/**
 * The tags of one tag library, each with its TagManager.
 */
public class TaglibManager
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/taglib/TaglibManager.java#1 $$Change: 651448 $";

  String mURI;
  Map<String, TagManager> mTags = new HashMap<String, TagManager>();

  public TaglibManager(String pURI) {
    mURI = pURI;
  }

  public String getURI() { return mURI; }

  public void addTagManager(TagManager pManager) {
    // A second manager with the same tag name replaces the earlier one.
    mTags.put(pManager.getTagName(), pManager);
  }

  /** The manager of the named tag */
  public TagManager getTagManager(String pTagName) throws JspException {
    TagManager m = mTags.get(pTagName);
    if (m == null)
      throw new JspException("No tag " + pTagName + " in tag library " + mURI);
    return m;
  }
}
