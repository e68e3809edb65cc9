/*
 * Exception type marking an assembler operation that stopped because it was cancelled.
 */
package atg.appassembly;

public class OperationCancelledException extends ApplicationAssemblerException {
  public static String CLASS_VERSION =
    "$Id: //product/ModuleManager/version/10.0.3/assembler/src/assemblerJar/atg/appassembly/OperationCancelledException.java#2 $$Change: 651448 $";
}
