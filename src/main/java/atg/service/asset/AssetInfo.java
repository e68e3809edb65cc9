package atg.service.asset;

/**
 *  The interface representing an abstract asset's properties apart
 *  from those persisted in the asset itself.
 */
public interface AssetInfo {

  /**
   * Interface fields are implicitly public static final. getType may return null, and geturi
   * returns the URI exactly as given to the implementation.
   */
  String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/AssetInfo.java#2 $$Change: 651448 $";

  /**
   * Get the asset's id with respect to its asset family and its container.
   * @return the asset's id
   **/
  String getId() ;


  /**
   * Returns the asset's asset family.
   * @return the asset family this asset belongs to
   **/
  String getAssetFamily() ;

  /**
   * Return the asset's type if it has one.
   */
  String getType() ;

  /**
   * Return the asset's "display type" if it has one.
   * When displaying the type of an asset in a UI it is 
   * sometimes desirable to use an alternative value to 
   * the actual internal ATG type. For example in a UI it
   * would be nicer to display "Static Html Page" where the
   * internal ATG says "contentitem".
   * 
   * @return the asset type to use in a UI
   */
  String getTypeDisplayName();

  /**
    * returns the fully qualified URI for the asset.
	**/
  String geturi() ;

  /**
   * Returns the name of the container that the asset is in.
   * @return the name of the container the asset lives in
   **/
  String getContainerName() ;

  /**
   * Returns the path of the asset's container.
   * @return the path of the container the asset lives in
   **/
  String getContainerPath() ;
}
