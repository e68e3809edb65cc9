/*
 * Holds four separate lists of advisors (before, after-returning, after-throwing and
 * interceptors), each read and replaced through its own getter and setter. The emptiness check and
 * the clearing act on all four lists together.
 */
package atg.aop;

import java.util.ArrayList;
import java.util.List;

/**
 *   This object is a holder of Advisors of type Advisor
 *
 **/
public class SortedAdvisors {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/aop/SortedAdvisors.java#2 $$Change: 651448 $";

  /**
   * True only when all four lists are empty, so one advisor in any of the lists makes this false.
   */
  public boolean isEmpty() {
    return mBeforeAdvisors.isEmpty() &&
      mAfterReturningAdvisors.isEmpty() &&
      mAfterThrowingAdvisors.isEmpty() &&
      mInterceptors.isEmpty();
  }

  List mBeforeAdvisors = new ArrayList();
  public List getBeforeAdvisors() {
    return mBeforeAdvisors;
  }

  /**
   * Stores the given list itself rather than a copy, so later changes the caller makes to it show
   * up here.
   */
  public void setBeforeAdvisors(List pBeforeAdvices) {
    mBeforeAdvisors = pBeforeAdvices;
  }

  List mAfterReturningAdvisors = new ArrayList();
  public List getAfterReturningAdvisors() {
    return mAfterReturningAdvisors;
  }

  public void setAfterReturningAdvisors(List pAfterReturningAdvices) {
    mAfterReturningAdvisors = pAfterReturningAdvices;
  }

  List mAfterThrowingAdvisors = new ArrayList();
  public List getAfterThrowingAdvisors() {
    return mAfterThrowingAdvisors;
  }

  public void setAfterThrowingAdvisors(List pAfterThrowsAdvices) {
    mAfterThrowingAdvisors = pAfterThrowsAdvices;
  }

  public List mInterceptors = new ArrayList();
  public List getInterceptors() {
    return mInterceptors;
  }

  public void setInterceptors(List pInterceptors) {
    mInterceptors = pInterceptors;
  }

  /**
   * Empties the lists in place, so a list that was passed in through a setter or handed out by a
   * getter is emptied too.
   */
  public void clearAll() {
    mBeforeAdvisors.clear();
    mAfterReturningAdvisors.clear();
    mAfterThrowingAdvisors.clear();
    mInterceptors.clear();
  }
}
