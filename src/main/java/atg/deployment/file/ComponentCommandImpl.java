package atg.deployment.file;

/**
 * This is a very simple struct-like implementation of a ComponentCommand.
 * <p>
 * This class provides constructor - less properties for the component
 * path and operation.
 */
public class ComponentCommandImpl implements ComponentCommand {  
  public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/ComponentCommandImpl.java#2 $$Change: 651448 $";
  /**
   * Default constructor.
   */
  public ComponentCommandImpl() {
  }

  /**
   * Constructor that sets the operation string and the component path.
   */
  public ComponentCommandImpl(String pOperation, String pComponentPath) {
    // Operation comes first and component path second. Both are Strings, so swapped arguments
    // still compile.
    mOperation = pOperation;
    mComponentPath = pComponentPath;
  }

  /**
   * Null until set. A command not aimed at one component keeps a null path.
   */
  String mComponentPath = null;
  
  /**
   * Sets the path to operate on, see method getComponentPath()
   **/
  public void setComponentPath(String pComponentPath) {
    mComponentPath = pComponentPath;
  }

  /**
   * Retrieves the component path on which the command was to be executed.
   * Individual operations can optionally be targeted to specific
   * components.
   */
  public String getComponentPath() {
    return mComponentPath;
  }

  String mOperation = null;
  
  /**
   * Sets the operation string.
   **/
  public void setOperation(String pOperation) {
    // Any string is accepted. Nothing here checks it against the COMPONENT_OP names in
    // DeploymentConstants.
    mOperation = pOperation;
  }

  /**
   * Retrieves the operation to execute on the component.
   */
  public String getOperation() {
    return mOperation;
  }
  
  /**
   * Unset fields print as "null".
   */
  public String toString()  {
    return "ComponentCommandImpl[operation=" + mOperation 
                               + ",componentPath=" + mComponentPath + "]";
  }
}
