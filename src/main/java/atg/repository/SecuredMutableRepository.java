package atg.repository;

/**
 * This interface combines the SecuredRepository and MutableRepository
 * interfaces.
 *
 */

public interface SecuredMutableRepository extends SecuredRepository, MutableRepository {
/**
 * Adds no methods; it only joins the secured and mutable repository types.
 */
public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/SecuredMutableRepository.java#2 $$Change: 651448 $";
}
