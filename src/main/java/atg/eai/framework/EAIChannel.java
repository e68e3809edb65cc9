package atg.eai.framework;

 /**
   * This is a common superclass for Channels. 
   * Each channel provides a way to get data in or out
   * of the system. 
   * The way the data should be provided depends
   * upon the class of Channel.
   */
public interface EAIChannel {
  /**
   * No methods are declared, so adapters tell channels apart with instanceof checks on
   * subinterfaces.
   */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/eai/framework/EAIChannel.java#2 $$Change: 651448 $";

}
