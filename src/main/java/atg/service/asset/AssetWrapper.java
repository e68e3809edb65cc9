package atg.service.asset;

/**
 * This is what resolveAsset returns: the AssetInfo of the URI plus access to the asset. Repository
 * items, versioned items, virtual files and Nucleus paths each get their own implementation.
 */
public interface AssetWrapper
  extends AssetInfo
{
  // -------------------------------------
	// public constants
	// -------------------------------------

  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/AssetWrapper.java#2 $$Change: 651448 $";

  // -------------------------------------
	// public methods
	// -------------------------------------

  /**
   * This does the resolve of the underlying asset, so it is only
   * for special cases--if you need any of the data about this
   * asset, like item_descriptor, item ids, etc, avoid this,
   * and see if the AssetInfo can get what you need.
   */
  Object getAsset();

  // -------------------------------------

  /**
   * If you don't need any other information
   * about the asset (such as its item_descriptor, id, etc) then using this method
   * may save you from having to fetch the asset from the underlying repository
   *
   * @return a display name of the asset
   */
  String getDisplayName();

}
