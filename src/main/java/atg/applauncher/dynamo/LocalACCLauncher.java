/*
 * Prepends "-local" to the given arguments and passes the result to DynamoClientLauncher.main,
 * shifting every original argument one position right.
 */
package atg.applauncher.dynamo;

public class LocalACCLauncher {
  public static String CLASS_VERSION = "$Id: //product/ModuleManager/version/10.0.3/applauncher/src/launcherJar/atg/applauncher/dynamo/LocalACCLauncher.java#2 $$Change: 651448 $";

  public static void main(String[] pArgs) {

    String[] newArgs = new String[pArgs.length + 1];
    newArgs[0] = "-local";
    System.arraycopy(pArgs, 0, newArgs, 1, pArgs.length);
    DynamoClientLauncher.main(newArgs);
  }

}
