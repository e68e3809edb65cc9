/*
 * A plain bean for one person: id, name and age, plus a relational view of that person's
 * interests, each with a getter and a setter, and a constructor that fills the three simple
 * fields.
 */
package atg.rview.test;

import atg.rview.RelationalView;

/** a person row of the RviewTest1 views: id, name, age, and the view of the person's interests */
public class Person {
  int mId;
  String mName;
  int mAge;
  RelationalView mInterests;

  public Person() {}

  public Person(int pId, String pName, int pAge) {
    mId = pId;
    mName = pName;
    mAge = pAge;
  }

  public int getId() { return mId; }
  public void setId(int pId) { mId = pId; }
  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }
  public int getAge() { return mAge; }
  public void setAge(int pAge) { mAge = pAge; }
  public RelationalView getInterests() { return mInterests; }
  public void setInterests(RelationalView pInterests) { mInterests = pInterests; }

  public String toString() {
    // Cuts the package off the runtime class name so each subclass prints its own name:
    // atg.rview.test.Manager gives Manager(id=3, name=Ann, age=40).
    return getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1)
      + "(id=" + mId + ", name=" + mName + ", age=" + mAge + ")";
  }
}
