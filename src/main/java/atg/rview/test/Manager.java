package atg.rview.test;

/** a Person of type Manager, for the switch column tests of RviewTest1 */
public class Manager extends Person {
  public Manager() {}
  public Manager(int pId, String pName, int pAge) { super(pId, pName, pAge); }
}
