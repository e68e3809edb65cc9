package atg.rview.test;

/** a Person of type Engineer, for the switch column tests of RviewTest1 */
public class Engineer extends Person {
  public Engineer() {}
  public Engineer(int pId, String pName, int pAge) { super(pId, pName, pAge); }
}
