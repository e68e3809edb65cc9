package atg.eai.framework;

/**
 * Both sides of a two-way channel: the request is written through the
 * output stream, then the reply is read from the input stream.
 */
public interface SendReceiveStub
  extends InputStub, OutputStub {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/SendReceiveStub.java#1 $";
}
