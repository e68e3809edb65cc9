/*
 * Holds a sorted set of VersionedInstallUnit objects under a name, with membership tests,
 * intersection with another set and two string forms. The order comes from
 * VersionedInstallUnit.compareTo, so iteration, toString and compatibleSubset all run from the
 * highest version to the lowest.
 */
package atg.applauncher.versioner;

import java.util.Iterator;
import java.util.TreeSet;

//Represents an ordered set of versions of a single install-unit.
public class Candidates {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/versioner/Candidates.java#2 $$Change: 651448 $";
  /**
   * A raw TreeSet matches elements by compareTo rather than equals. Two units with equal version
   * numbers therefore count as one element, and the one added first stays.
   */
  TreeSet             mAllowedUnits;  //Set<VersionedInstallUnit>
  String              mName;

  public Candidates( String name ) {
    mName = name;
    mAllowedUnits = new TreeSet();
  }

  public String getName() {
    return(mName);
  }

  public boolean isEmpty() {
    return(mAllowedUnits.isEmpty());
  }

  public boolean contains(VersionedInstallUnit unit) {
    return(mAllowedUnits.contains(unit));
  }


  public void add(VersionedInstallUnit unit) {
    mAllowedUnits.add(unit);  //syntactic sugar
  }

  public Iterator iterator() {
    return(mAllowedUnits.iterator());
  }

  /**
   * Intersection that keeps this set's name and order, and each unit of this set that the other
   * set also holds. An empty other set gives an empty result.
   */
  public Candidates compatibleSubset( Candidates otherCandidates ) {
    Candidates result = new Candidates(this.getName());
    for(Iterator iter = this.iterator(); iter.hasNext();) {
      VersionedInstallUnit unit = (VersionedInstallUnit)iter.next();
      if (otherCandidates.contains(unit))
        result.add(unit);
    }
    return(result);
  }

  public String toString() {
    StringBuffer result = new StringBuffer();
    result.append(getName());
    result.append("@");
    for(Iterator iter = this.iterator(); iter.hasNext();) {
      VersionedInstallUnit unit = (VersionedInstallUnit)iter.next();
      result.append(unit.getVersionNumber().toString());
      if (iter.hasNext())
        result.append(",");
    }
    return(result.toString());
  }
  public String superString() {
    StringBuffer result = new StringBuffer();
    result.append(getName());
    result.append("@");
    for(Iterator iter = this.iterator(); iter.hasNext();) {
      VersionedInstallUnit unit = (VersionedInstallUnit)iter.next();
      result.append(unit.hashCode());
      result.append("/");
      result.append(unit.getVersionNumber().hashCode());
      if (iter.hasNext())
        result.append(",");
    }
    return(result.toString());
  }
}
