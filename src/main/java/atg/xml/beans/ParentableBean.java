package atg.xml.beans;

/**
 * This is an interface which can be implemented by a bean whose
 * parent should be initialized when it is assigned as the property
 * of another bean.
 *
 * Implementers should be cautious of reference loops in their parent
 * object graphs -- the XML beans parsing and printing mechanisms
 * do not deal intelligently with reference loops.
 */

public interface ParentableBean {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/ParentableBean.java#2 $$Change: 651448 $";

  public ParentableBean getParentBean ();
  /**
   * ElemToProperty calls this on a value assigned to a property of a ParentableBean class, whether
   * the value is assigned directly or as an element of an array.
   */
  public void setParentBean (ParentableBean pParentBean);
}
