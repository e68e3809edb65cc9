/*
 * Republishes the adapter's SimpleRepositoryItemDescriptor in this package, adding only a version
 * string and a fixed serialVersionUID for serialization.
 */
package atg.repository.html;

public class SimpleRepositoryItemDescriptor extends atg.adapter.html.SimpleRepositoryItemDescriptor {
    static final long serialVersionUID = 8441766321920440757L;

    public static String CLASS_VERSION =
            "$Id: //product/DAS/version/10.0.3/Java/atg/repository/html/SimpleRepositoryItemDescriptor.java#2 $$Change: 651448 $";

}
