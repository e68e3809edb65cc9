/*
 * A plain bean for a snack's name and description, with setters for field-by-field filling and a
 * constructor that sets both at once.
 */
package atg.rview.test;

/** a snack: its name and description */
public class Snack {
  String mName;
  String mDescription;
  public Snack() {}
  public Snack(String pName, String pDescription) { mName = pName; mDescription = pDescription; }
  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }
  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }
  public String toString() { return "Snack(" + mName + ": " + mDescription + ")"; }
}
