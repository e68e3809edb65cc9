package atg.rview.test;

/** a Person of type Administrator, for the switch column tests of RviewTest1 */
public class Administrator extends Person {
  public Administrator() {}
  public Administrator(int pId, String pName, int pAge) { super(pId, pName, pAge); }
}
