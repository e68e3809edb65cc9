/*
 * Base action that only reads the optional tag attribute. It does not implement execute, so each
 * subclass must override it.
 */
package atg.repository.test;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ActionImpl
  implements Action
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/ActionImpl.java#2 $$Change: 651448 $";

  public void construct (Node pNode, Test pTest) throws Exception
  {
    NamedNodeMap attrs = pNode.getAttributes();
    String tag = ValidatedTestParser.getAttribute (attrs, TAG, null);
    // A missing, empty or whitespace-only tag leaves mTag null, and then toString returns an empty
    // string instead of "Tag : ...".
    if((tag != null) && (tag.trim().length() > 0))
    {
      setTag(tag);
    }
  }

  public Object execute (Object pRuntimeArgs) throws Exception
  {
    // Reached only when a subclass does not override execute.
    throw new UnsupportedOperationException();
  }

  public void setTag(String pTag) {
    mTag = pTag;
  }

  public String getTag() {
    return mTag;
  }

  public String toString() {
    if(getTag() == null)
    {
      return "";
    }
    else
    {
      return "Tag : " + getTag();
    }
  }
  private String mTag;

}
