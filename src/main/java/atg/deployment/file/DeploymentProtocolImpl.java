package atg.deployment.file;

/** placeholder */
public class DeploymentProtocolImpl {
}
