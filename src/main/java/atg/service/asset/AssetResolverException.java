package atg.service.asset;

/**
 * Superclass of all exceptions thrown by the asset resolver classes.
 **/
public class AssetResolverException extends Exception {

    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/asset/AssetResolverException.java#2 $$Change: 651448 $";

    public AssetResolverException () { super(); }
    public AssetResolverException (String pMessage) { super(pMessage); }

    /**
     * With only a cause, the message becomes the cause's toString(). getCause returns the original
     * exception.
     */
    public AssetResolverException (Throwable pCause) { super(pCause); }
    public AssetResolverException (String pMessage, Throwable pCause) { super(pMessage, pCause); }

}   /* end class AssetResolverException */
