/*
 * Contract for a test step: construct reads its settings from an XML node and its test, and
 * execute runs the step and returns a result.
 */
package atg.repository.test;

import org.w3c.dom.Node;

public interface Action
  extends Constants
{
  static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/Action.java#2 $$Change: 651448 $";

  public void construct (Node pNode, Test pTest) throws Exception;
  public Object execute (Object pRuntimeArgs) throws Exception;
  public void setTag(String pTag);
  public String getTag();
}
