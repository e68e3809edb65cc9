package atg.repository;

/**
 * SecuredRepositoryView interface adds no methods to RepositoryView;
 * it marks a view as secured.
 *
 */

public interface SecuredRepositoryView extends RepositoryView {
/**
 * Marker only; a secured view differs from other views by its type alone.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SecuredRepositoryView.java#2 $$Change: 651448 $";


}
