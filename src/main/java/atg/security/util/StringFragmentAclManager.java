package atg.security.util;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.SecurityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * The AclManager of items that keep the text form of their access control
 * list in a String[] property, cut into fragments of at most
 * <code>maxFragmentSize</code> characters (for columns of limited width).
 */
public class StringFragmentAclManager
  implements AclManager
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/util/StringFragmentAclManager.java#2 $$Change: 651448 $";

  /** The name of the property holding the fragments */
  protected String mAclPropertyName;

  /** The largest number of characters in one fragment */
  protected int mMaxFragmentSize;

  //-------------------------------------
  public StringFragmentAclManager(String pAclPropertyName, int pMaxFragmentSize)
  {
    mAclPropertyName = pAclPropertyName;
    mMaxFragmentSize = (pMaxFragmentSize > 0) ? pMaxFragmentSize : 254;
  }

  //-------------------------------------
  public AccessControlList getAcl(RepositoryItem pItem, SecurityContext pContext)
    throws RepositoryException
  {
    return StringAclManager.parse(join(pItem.getPropertyValue(mAclPropertyName)), pContext);
  }

  public void setAcl(MutableRepositoryItem pItem, AccessControlList pAcl)
    throws RepositoryException
  {
    pItem.setPropertyValue(mAclPropertyName, split((pAcl == null) ? null : pAcl.toString()));
  }

  //-------------------------------------
  /**
   * Cuts the text into fragments of at most maxFragmentSize characters.
   * Null text gives null; empty text gives no fragments.
   */
  protected String[] split(String pString)
  {
    if (pString == null)
      return null;
    int count = (pString.length() + mMaxFragmentSize - 1) / mMaxFragmentSize;
    String[] fragments = new String[count];
    for (int i = 0; i < count; i++)
      fragments[i] = pString.substring(i * mMaxFragmentSize,
                                       Math.min(pString.length(), (i + 1) * mMaxFragmentSize));
    return fragments;
  }

  /**
   * Joins the fragments (an array or a list of Strings) back into the
   * text; null gives null.
   */
  protected String join(Object pFragments)
  {
    if (pFragments == null)
      return null;
    Collection fragments;
    if (pFragments instanceof Object[]) {
      fragments = new ArrayList();
      Object[] array = (Object[]) pFragments;
      for (int i = 0; i < array.length; i++)
        fragments.add(array[i]);
    }
    else if (pFragments instanceof Collection)
      fragments = (Collection) pFragments;
    else
      return pFragments.toString();
    StringBuffer sb = new StringBuffer();
    for (Iterator it = fragments.iterator(); it.hasNext();) {
      Object fragment = it.next();
      if (fragment != null)
        sb.append(fragment);
    }
    return sb.toString();
  }
}
