package atg.deployment;

import atg.core.exception.ContainerException;

/**
 * Thrown when a deployment, or one of its steps on a source or target, fails.
 */
public class DistributedDeploymentException
  extends ContainerException
{
  public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/DistributedDeploymentException.java#2 $$Change: 651448 $";

  public DistributedDeploymentException() {
    super();
  }

  public DistributedDeploymentException(String pMessage) {
    super(pMessage);
  }

  public DistributedDeploymentException(Throwable pSourceException) {
    super(pSourceException);
  }

  public DistributedDeploymentException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }
}
