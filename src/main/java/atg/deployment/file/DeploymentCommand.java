package atg.deployment.file;

/**
 * This interface represents an arbitrary deployment command.
 * <p>
 * Similar commands are used by the command line operator to control
 * the receiving platform both before and after the deployment
 * operations are executed.
 * <p>
 * Concrete implementations of {@link atg.deployment.file.DeploymentProtocol DeploymentProtocol}
 * can interpret these commands as they wish.  Naturally, other implementations
 * of DeploymentCommand should subtype this interface.
 */
public interface DeploymentCommand {  
  /**
   * Declares no methods. Beyond this constant it only marks a type, so a protocol must inspect the
   * concrete subtype to act on a command.
   */
  static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentCommand.java#2 $$Change: 651448 $";
}
