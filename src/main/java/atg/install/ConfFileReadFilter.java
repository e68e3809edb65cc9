/*
 * A line filter that keeps every line except those containing one fixed substring, and never
 * reports itself finished.
 */
package atg.install;

public class ConfFileReadFilter implements FileReadFilter
{
  //---------------------------------------
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/ConfFileReadFilter.java#2 $$Change: 651448 $";


  //---------------------------------------
  public void init()
  {
  }


  // Rejects lines containing "dynmao", ignoring case
  public boolean accept(String line)
  {
    // A null line throws NullPointerException from toLowerCase.
    return -1 == line.toLowerCase().indexOf("dynmao");
  }
  
  
  public boolean isDone()
  {
    // Always false, so this filter never ends reading by itself.
    return false;
  }
  
}
