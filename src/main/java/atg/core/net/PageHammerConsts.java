/*
 * Configuration keys that PageHammer.main reads from its properties file, and the output levels
 * that select its report format.
 */
package atg.core.net;

interface PageHammerConsts {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/core/net/PageHammer.java#2 $$Change: 651448 $";

  // Keys to configuration properties, should match with config file
  String kConnections = "NumOfSimultaneousConnections";
  String kOutputLevel = "OutputLevel";
  String kOutputFile = "OutputFile"; 
  String kURLs = "ListOfURLs";
  String kInterval = "TestIntervalMinutes";
  String kScale = "MaxSecondsPerGraphPoint";
  
  /**
   * PageHammer prints a star graph at level 1 and the full summary at level 2 or above.
   */
  int kMinOutput = 1;
  int kNormOutput = 2;
  int kMaxOutput = 3;
}
