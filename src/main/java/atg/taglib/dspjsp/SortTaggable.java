package atg.taglib.dspjsp;

/**
 * Implemented by tags that hand their SortTagResult, and its orderings, to nested tags.
 */
public interface SortTaggable {

  //-------------------------------------
  /** Class version string */

  String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/templates/DAS/taglib/dspjspTaglib/1.0/todafsrc/atg/taglib/dspjsp/SortTaggable.java#2 $$Change: 651448 $";


  //-------------------------------------
  // methods
  //-------------------------------------
  /**
   * Get the SortTagResult for this tag
   */
  SortTagResult getSortTagResult() ;

}
