package atg.deployment.file;

/**
 * This interface represents a component-related command.  Implementers of
 * this interface will need to interpret the commands appropriately.
 * <p>
 * The commands are executed by the receiving platform before, and after
 * other operations.
 * <p>
 * An example of what one of these components might do is restart the
 * platform upon a 'reload deployment' operation.
 */
public interface ComponentCommand extends DeploymentCommand {  
  /**
   * Implicitly public static final. It hides the CLASS_VERSION inherited from DeploymentCommand
   * for code that refers through ComponentCommand.
   */
  static final String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/ComponentCommand.java#2 $$Change: 651448 $";
  
  /**
   * Retrieves the component path on which the command was to be executed.
   * Individual operations can optionally be targeted to specific
   * components.
   */
  public String getComponentPath();

  /**
   * Retrieves the operation to execute on the component.
   */
  public String getOperation();
}
