/*
 * Installs one shared instance as the JVM-wide default java.net.Authenticator and answers
 * authentication requests with the credentials stored by setIdentity. Registration happens only on
 * the first setIdentity call; later calls just replace the username and password the instance
 * holds.
 */
package atg.applauncher.dynamo;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.security.AccessControlException;

public class DynamoClientAuthenticator extends Authenticator {
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/dynamo/DynamoClientAuthenticator.java#2 $$Change: 651448 $";

  private static final DynamoClientAuthenticator AUTHENTICATOR = new DynamoClientAuthenticator();
  private  String mUsername;
  private  String mPassword;
  private static boolean mInitialized = false;

  public static void setIdentity(String pUsername, String pPassword) throws AccessControlException {
    if(!mInitialized) {
      Authenticator.setDefault(AUTHENTICATOR);
      mInitialized = true;
    }

    AUTHENTICATOR.mUsername = pUsername;
    AUTHENTICATOR.mPassword = pPassword;
  }  

  public PasswordAuthentication getPasswordAuthentication() {
    // A challenge arriving before setIdentity has supplied a non-null password makes the
    // toCharArray call throw NullPointerException.
    return new PasswordAuthentication(mUsername, mPassword.toCharArray());
  }



}
