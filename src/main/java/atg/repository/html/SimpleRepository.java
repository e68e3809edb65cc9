/*
 * Republishes atg.adapter.html.SimpleRepository in this package, inheriting all behavior and
 * adding only a version string.
 */
package atg.repository.html;

public class SimpleRepository extends atg.adapter.html.SimpleRepository {
    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/repository/html/SimpleRepository.java#2 $$Change: 651448 $";
}
