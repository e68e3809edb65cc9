/*
 * Plain bean holding a person's id, name and age, plus a nested RelationalView of pets, each
 * exposed through a getter and setter pair.
 */
package atg.rview;

/** the bean of the person view of RelationalViewTest */
public class TestPerson {
  int mId;
  String mName;
  int mAge;
  RelationalView mPets;
  public int getId() { return mId; }
  public void setId(int pId) { mId = pId; }
  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }
  public int getAge() { return mAge; }
  public void setAge(int pAge) { mAge = pAge; }
  public RelationalView getPets() { return mPets; }
  public void setPets(RelationalView pPets) { mPets = pPets; }
}
