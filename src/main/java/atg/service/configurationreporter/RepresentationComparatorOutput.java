package atg.service.configurationreporter;

/**
 * <p>An interface for outputters to report the comparison
 * of representations of Configurations.</p>
 * @beta 
 */
public interface RepresentationComparatorOutput {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/RepresentationComparatorOutput.java#2 $$Change: 651448 $";

  /**
   * Implementations write the comparison report to the named file. No checked exceptions are
   * declared.
   */
  public void output(String pFileName);
}
