package atg.repository.xml;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Knows the repositories whose items are read and written as XML. The
 * items of a repository live in the namespace
 * <code>http://www.atg.com/ns/repository/&lt;repositoryName&gt;</code>; an
 * item element is named after its item descriptor and holds one element
 * per property. The manager also makes the XML schema of an item
 * descriptor and gives it to parsers asking for
 * <code>&lt;namespace&gt;/&lt;itemDescriptor&gt;.xsd</code>.
 */
public class XMLSchemaManager extends GenericService implements EntityResolver, XMLSchemaConstants
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/xml/XMLSchemaManager.java#2 $$Change: 651448 $";

  Repository[] mRepositories;

  /** the repositories whose items are known */
  public Repository[] getRepositories() { return mRepositories; }
  public void setRepositories(Repository[] pRepositories) { mRepositories = pRepositories; }

  //-------------------------------------
  /** The namespace of the repository's items. */
  public static String getNamespace(Repository pRepository) {
    return NAMESPACE_PREFIX + pRepository.getRepositoryName();
  }

  /** The repository whose namespace this is, or null. */
  public Repository getRepository(String pNamespaceURI) {
    for (int i = 0; mRepositories != null && i < mRepositories.length; i++)
      if (getNamespace(mRepositories[i]).equals(pNamespaceURI))
        return mRepositories[i];
    // without a namespace, the only repository is meant
    if ((pNamespaceURI == null || pNamespaceURI.length() == 0) && mRepositories != null &&
        mRepositories.length == 1)
      return mRepositories[0];
    return null;
  }

  /** The item descriptor an item element names, or null. */
  public RepositoryItemDescriptor getItemDescriptor(String pNamespaceURI, String pLocalName)
    throws RepositoryException
  {
    Repository r = getRepository(pNamespaceURI);
    if (r == null)
      return null;
    String[] names = r.getItemDescriptorNames();
    for (int i = 0; names != null && i < names.length; i++)
      if (names[i].equals(pLocalName))
        return r.getItemDescriptor(pLocalName);
    return null;
  }

  //-------------------------------------
  /** The XML schema of the item descriptor's elements. */
  public String getSchema(RepositoryItemDescriptor pItemDescriptor) {
    String ns = getNamespace(pItemDescriptor.getRepository());
    StringBuilder sb = new StringBuilder();
    sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    sb.append("<xs:schema xmlns:xs=\"").append(XMLSchema_URI).append("\" targetNamespace=\"")
      .append(ns).append("\" elementFormDefault=\"qualified\">\n");
    sb.append(" <xs:element name=\"").append(pItemDescriptor.getItemDescriptorName()).append("\">\n");
    sb.append("  <xs:complexType>\n   <xs:all>\n");
    Object[] pds = pItemDescriptor.getPropertyDescriptors();
    for (int i = 0; pds != null && i < pds.length; i++) {
      if (!(pds[i] instanceof RepositoryPropertyDescriptor))
        continue;
      RepositoryPropertyDescriptor pd = (RepositoryPropertyDescriptor) pds[i];
      if (!pd.isWritable() || pd.isDerived())
        continue;
      sb.append("    <xs:element name=\"").append(pd.getName()).append("\" minOccurs=\"0\"");
      if (pd.isMultiValued() || pd.getPropertyItemDescriptor() != null)
        sb.append(">\n     <xs:complexType mixed=\"true\"><xs:sequence><xs:any minOccurs=\"0\"" +
                  " maxOccurs=\"unbounded\" processContents=\"lax\"/></xs:sequence></xs:complexType>\n" +
                  "    </xs:element>\n");
      else
        sb.append(" type=\"xs:string\"/>\n");
    }
    sb.append("   </xs:all>\n   <xs:attribute name=\"").append(REPOSITORY_ID)
      .append("\" type=\"xs:string\"/>\n  </xs:complexType>\n </xs:element>\n</xs:schema>\n");
    return sb.toString();
  }

  //-------------------------------------
  /** Gives the schema of an item descriptor for its .xsd system id. */
  public InputSource resolveEntity(String pPublicId, String pSystemId) {
    if (pSystemId == null || !pSystemId.startsWith(NAMESPACE_PREFIX) || !pSystemId.endsWith(".xsd"))
      return null;
    int slash = pSystemId.lastIndexOf('/');
    String ns = pSystemId.substring(0, slash);
    String name = pSystemId.substring(slash + 1, pSystemId.length() - 4);
    try {
      RepositoryItemDescriptor d = getItemDescriptor(ns, name);
      if (d == null)
        return null;
      InputSource in = new InputSource(new StringReader(getSchema(d)));
      in.setSystemId(pSystemId);
      return in;
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError(e);
      return null;
    }
  }
}
