package atg.install;

/**
 * A simple interface that defines the required
 * features of all installation prompts.
 *
 *
 * 
 */

public interface Prompt {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/install/Prompt.java#2 $$Change: 651448 $";

  /**
   * Returns the users selection.
   *
   * @return the users selected options.
   */
  public String[] getInfo();
  
  /**
   * Initializes the prompt with information.
   *
   * @param pInfo The information to display for user selection.
   */
  public void setInfo(String[] pInfo);
    
  /**
   * Indicates what action to take on exit. Since the
   * default behavior is to take the next step, this
   * constant needs to be returned by the action handler
   * when the back or cancel action buttons are selected.
   */
  public static final int CANCEL = 1;
  /**
   * CANCEL, BACK and NEXT must keep distinct values so that a handler's result names exactly one
   * choice.
   */
  public static final int BACK = 2;
  public static final int NEXT = 3;
}
