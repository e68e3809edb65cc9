package atg.taglib.dspjsp;

import atg.dtm.TransactionDroplet;

import javax.servlet.jsp.tagext.BodyTag;

/**
 * This interface defines the set of methods which nested tags
 * can call to interact with the DropletTag.
 *
 * @version $Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/DropletTagInterface.java#2 $ $Change: 651448 $
 */
public interface DropletTagInterface extends BodyTag, ParamCollector {
  /**
   * Nested tags reach the enclosing droplet through this interface. DropletTag queues their
   * actions, plays them in order after the body runs, and uses isRenderingOparam to report which
   * oparam body is currently being rendered.
   */
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/DropletTagInterface.java#2 $$Change: 651448 $";
  //-------------------------------------
  // Event management methods
  /**
   * Add a request attribute/parameter name for an output parameter.
   **/

  public void addOparamName (String pName);

  /**
   * Enqueue a new droplet action
   **/

  public void addDropletAction (DropletAction pDropletAction);

  /**
   * @return true if this droplet is rendering the oparam with this name.
   **/

  public boolean isRenderingOparam (String pOparamName);

  //-------------------------------------
  // Transaction management methods

  /**
   * @return true if this is a transaction droplet
   **/

  public boolean isTransactionDroplet ();

  /**
   * @return the transaction droplet which is transaction-delimiting.
   **/

  public TransactionDroplet getTransactionDroplet ();

  /**
   * @return the current transaction attribute
   **/

  public int getTransactionAttribute ();
}
