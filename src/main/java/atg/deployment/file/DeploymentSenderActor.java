package atg.deployment.file;

import atg.nucleus.logging.ApplicationLogging;

import java.util.Map;

/**
 * Source-side actor that sends the deployment commands and records the results returned by the target.
 */
public interface DeploymentSenderActor {
    /**
     * getBuffer takes the file size so that an implementation may size the buffer to the file. The
     * receiver's implementation ignores it and returns one shared buffer.
     */
    public static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/deployment/file/DeploymentSenderActor.java#2 $$Change: 651448 $";

    /**
     * @return The maximum allowed size of a length-preceded string.
     */
    public int getMaximumStringLength();
   
    /**
     * @return The maximum allowed size of a file asset. 
     */
    public long getMaximumFileSize();

    /**
     * @return An application logger to use.
     */
    public ApplicationLogging getLogger();

    /**
     * @param pFileSize The size of the file that is going to be sent.
     * @return A byte array to use, typically for message payloads.
     */
    public byte[] getBuffer(long pFileSize);

    /**
     * @return The deployment ID.
     */
    public String getDeploymentId();

    /**
     * @return Any additional deployment options that can be supplied, such as cluster ID, etc.
     */
    public Map getDeploymentInfo();

    /**
     * Record a deployment header error.
     * @param pError The error that should be reported.
     */
    public void registerDeploymentHeaderError(FileDeploymentError pError);

    /**
     * Handle an error message returned for a DeploymentCommand
     */
    public void registerCommandMessage(DeploymentCommand pCommand, FileDeploymentError pError);

    /**
     * Handle a successful result from a DeploymentCommand
     * @param pCommand The DeploymentCommand
     */
    public void registerCommandSuccess(DeploymentCommand pCommand);
}
