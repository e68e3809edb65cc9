/*
 * Declares how an object records, and later reports, the line and column where its opening tag
 * starts and where it ends.
 */
package atg.xml.beans;

public interface OpenTagLocation {

  public static String CLASS_VERSION =
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/beans/OpenTagLocation.java#2 $$Change: 651448 $";

  /**
   * Each position is set as one line and column pair, then read back through two separate getters.
   */
  public void setStartOpenTagLineAndColumn(int pLineNumber, int pColumnNumber);

  public int getStartOpenTagLineNumber();
  
  public int getStartOpenTagColumnNumber();


  public void setEndOpenTagLineAndColumn(int pLineNumber, int pColumnNumber);

  public int getEndOpenTagLineNumber();
  
  public int getEndOpenTagColumnNumber();

}
