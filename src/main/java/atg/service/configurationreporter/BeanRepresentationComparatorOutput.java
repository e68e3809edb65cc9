package atg.service.configurationreporter;

/**
 * 
 * The purpose of this class is to hold difference data between two
 * BeanRepresentations.
 */
public class BeanRepresentationComparatorOutput extends PropertyRepresentationComparatorOutput {

	/** The version string for this class. */
	public static String CLASS_VERSION =
	  "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/BeanRepresentationComparatorOutput.java#2 $$Change: 651448 $";

	/**
	 * Creates a Representation Comparator Output Object with a given
	 * 		RepresentationComparator object
	 * 
	 * @param pRepresentationComparatorOutput The RepresentationComparator containing the difference data 
	 */
	public BeanRepresentationComparatorOutput(RepresentationComparator pRepresentationComparatorOutput) {
		// Adds nothing to the parent. The argument is the comparator itself.
		super(pRepresentationComparatorOutput);
	}

}
