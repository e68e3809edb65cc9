/*
 * Serializable value object carried as an ObjectMessage body by the Patch Bay test source and
 * logged by the test sinks; it holds a name and an age.
 */
package atg.dms.patchbay.test;

import java.io.Serializable;

/**
 * A simple class to send as a message body.
 */
public class TestMessage implements Serializable {
  
  
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dms/patchbay/test/TestMessage.java#2 $$Change: 651448 $";
  
  String mName;
  
  public String getName() {
    return mName;
  }
  
  public void setName(String pName) {
    mName = pName;
  }
  
  int mAge;
  
  public int getAge() {
    return mAge;
  }
  
  public void setAge(int pAge) {
    mAge = pAge;
  }
  
  public TestMessage(String pName, int pAge) {
    mName = pName;
    mAge = pAge;
  }
  
  /**
   * Produces the text that TestSink1 logs for ObjectMessage bodies, e.g. "TestMessage(name: nathan
   * age: 1000)".
   */
  public String toString() {
    return "TestMessage(name: " + mName + "  age: " + mAge + ")";
  }
  
}
