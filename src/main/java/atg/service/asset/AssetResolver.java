package atg.service.asset;

/**
 * The asset resolver resolves asset URIs to various types of Java object.
 *
 *************************************************************/

public interface AssetResolver {

    /**
     * resolveAsset throws AssetResolverException on failure. resolveAssets instead puts null at
     * the failed index, so the result lines up with the input array. getAssetSourceName and
     * getAssetSourceComponent are inverses.
     */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/AssetResolver.java#2 $$Change: 651448 $";

    //--------------------
    // public fields
    //--------------------
    public static final char URI_SEPARATOR = '/';
    /**
     * Carries a single slash after the colon, as in "atgasset:/comp/id".
     */
    public static final String PROTOCOL_PREFIX = "atgasset:/";

    /**
     * Equals 10. It is computed at class initialization because length() is not a constant
     * expression. Stripping it from "atgasset:/comp/id" leaves "comp/id".
     */
    public static final int PROTOCOL_PREFIX_LENGTH = PROTOCOL_PREFIX.length();


    //--------------------
    // resolve methods
    //--------------------

    //-------------------------------------
    /**
     * Given an abstract asset URI obtain the corresponding AssetWrapper.
     *
     * <p>The URI's are formatted as follows:
     * <pre>
     *   protocol:/component/id/method-invocation/method-invocation...
     * </pre>
     *
     * @param pAssetURIString string specifying uri of asset to resolve
     * @return AssetWrapper that wraps the resolved asset.
     ****************************************************************/
    public AssetWrapper resolveAsset(String pAssetURIString) throws AssetResolverException;


    //-------------------------------------
    /**
     * Given an abstract asset URI obtain the corresponding AssetWrapper.
     *
     * <p>The URI's are formatted as follows:
     * <pre>
     *   protocol:/component/id/method-invocation/method-invocation...
     * </pre>
     *
     * @param pAssetURIString string specifying uri of asset to resolve
     * @param pSeparator  the separator to use for the URI
     * @return AssetWrapper that wraps the resolved asset.
     ****************************************************************/
    public AssetWrapper resolveAsset(String pAssetURIString, char pSeparator) throws AssetResolverException;


    //-------------------------------------
    /**
     * Given an array of abstract URIs return an array of AssetWrappers.
     *
     * URI strings that fail to resolve result in a null entry.
     ****************************************************************/
    public AssetWrapper[] resolveAssets(String[] pAssetURIStrings);

    //-------------------------------------
    /**
     * Given an array of abstract URIs return an array of AssetWrappers.
     *
     * URI strings that fail to resolve result in a null entry.
     ****************************************************************/
    public AssetWrapper[] resolveAssets(String[] pAssetURIStrings, char pSeparator);

    //-------------------------------------
    /**
     * Obtain the AssetInfo object for an abstract URI.
     *
     * @param pAssetURIString URI of abstract asset
     ****************************************************************/
    public AssetInfo getAssetInfo(String pAssetURIString);

    //-------------------------------------
    /**
     * Obtain the AssetInfo object for an abstract URI.
     *
     * @param pAssetURIString URI of abstract asset
     ****************************************************************/
    public AssetInfo getAssetInfo(String pAssetURIString, char pSeparator);

    //-------------------------------------
    /**
     * Obtain the string name referring to an AssetService object.
     *
     * @param pAssetSource abstract asset
     * @return string name that resolves to assetSource
     * @see #getAssetSourceComponent
     ****************************************************************/
    public String getAssetSourceName(Object pAssetSource);

    //-------------------------------------
    /**
     * Obtain the AssetService object referred to by some string name.
     *
     * @see #getAssetSourceName
     ****************************************************************/
    public Object getAssetSourceComponent(String pComponentName);


}   /* end class AssetResolver */
