package atg.rview.test;

/** an interest of a person: the person's id and the interest */
public class Interest {
  int mPersonId;
  String mInterest;
  public Interest() {}
  public Interest(String pInterest) { mInterest = pInterest; }
  public int getPersonId() { return mPersonId; }
  public void setPersonId(int pPersonId) { mPersonId = pPersonId; }
  public String getInterest() { return mInterest; }
  public void setInterest(String pInterest) { mInterest = pInterest; }
  public String toString() { return "Interest(" + mPersonId + ", " + mInterest + ")"; }
}
