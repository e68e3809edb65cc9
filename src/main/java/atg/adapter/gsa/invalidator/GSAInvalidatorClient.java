package atg.adapter.gsa.invalidator;

import atg.nucleus.DynamoEnv;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

/**
 *
 * This class is an example client for GSAInvalidator, a remotable interface. Instances of the client connect to a
 * GSAInvalidator and request invalidations as defined by command line arguments. Use of the client requires that the RMI
 * service's URI be specified by the <code>atg.adapter.gsa.invalidator.uri</code> property.
 *
 * The general form of an invocation is:
 *
 * <code>java atg.adapter.gsa.invalidator.GSAInvalidatorClient repositoryNucleusPath [itemDescriptorName [itemId]]</code>
 *
 * <i><b>repositoryNucleusPath must be the full nucleus path name
 * to the repository.
 * </b></i>
 */
public class GSAInvalidatorClient {
    public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/invalidator/GSAInvalidatorClient.java#2 $$Change: 651448 $";
    public static final String INVALIDATOR_SERVICE_URI = "atg.adapter.gsa.invalidator.uri";

    /**
     * Main method
     *
     * @param args command-line arguments
     */

    public static void
        main( String args[] ) {
            String repositoryName   = null;
            String itemDescriptorName = null;
            String itemId = null;
            String serviceURI =
                DynamoEnv.getProperty(INVALIDATOR_SERVICE_URI);

            if (args.length > 0)
                repositoryName = args[0];

            if (args.length > 1)
                itemDescriptorName = args[1];

            if (args.length > 2)
                itemId = args[2];

            if ((repositoryName == null) || (serviceURI == null)) {
                System.err.println ("\nUsage: java " +
                                    GSAInvalidatorClient.class.getName() +
                                    " repositoryNucleusPath [itemDescriptorName [itemId]]");
                System.err.println ("\nThe RMI service URI should be in the " + INVALIDATOR_SERVICE_URI + " property.");
                return;
            }

            try {
                System.out.println("[GSAInvalidatorClient] Looking up " + serviceURI );
                GSAInvalidator invalidator = (GSAInvalidator)Naming.lookup(serviceURI);

                System.out.println("[GSAInvalidatorClient] Calling invalidate(" + repositoryName + ", " +
                                   itemDescriptorName + ", " + itemId + ")");
                invalidator.invalidate(repositoryName, itemDescriptorName, itemId);

                System.out.println("[GSAInvalidatorClient] Done.");
            }
            catch (NotBoundException nbe) {
                System.err.println("**** Error [GSAInvalidatorClient] Can't find - " + nbe.getMessage());
            } catch (ConnectException ce) {
                System.err.println("**** Error [GSAInvalidatorClient] Can't connect - " + ce.getMessage());
            } catch (MalformedURLException mue) {
                System.err.println("**** Error [GSAInvalidatorClient] Malformed URI - " + mue.getMessage());
            }
            catch (RemoteException re) {
                System.err.println("**** Error [GSAInvalidatorClient] Remote Error - " + re.getMessage());
            }
        }
}
