package atg.xml;

import atg.core.util.StringUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.InputSource;

/**
 * Entity resolver that reroutes the specified resource used for XML
 * schema validation to a local ATG XML schema resource instead.
 */

public class XMLSchemaFileEntityResolver extends XMLFileEntityResolver
{

  //-----------------------------------------------------------------
  // CLASS VERSION
  //-----------------------------------------------------------------

  /**
   * The version string for this class.
   */

  public static String CLASS_VERSION = 
  "$Id: //product/DAS/version/10.0.3/Java/atg/xml/XMLSchemaFileEntityResolver.java#2 $$Change: 651448 $";

  //-----------------------------------------------------------------
  /**
   * The primary resource name for the schema resource.
   */
  //-----------------------------------------------------------------
 
  String mXMLSchemaEntityResourceName;

  
  //---------------------------------------------------------------------------
  // Property XMLSchemaEntityResourceName
  //---------------------------------------------------------------------------
 
  //-------------------------------------
  /**
   * Returns the XML schema resource. Set implicitly by
   * resolveEntity().
   */
  public String getXMLSchemaEntityResourceName() { return mXMLSchemaEntityResourceName; }
  
  
  //-----------------------------------------------------------------
  /**
   * Static variable for resolution redirection of schema entty
   * resources.
   */
  //-----------------------------------------------------------------
  
  public static String XML_SCHEMA_RESOURCE_PREFIX = "atg/schemas/";

  
  //-----------------------------------------------------------------
  // FILE ENTITY RESOLUTION
  //-----------------------------------------------------------------
  
  //-------------------------------------
  /**
   * Resolves an entity based on the referenced XML schema resources.
   *
   * @param pPublicId The Public ID of the resource. (Typically, the
   * PublicId usually is probably not seen unless it starts with
   * "http:", in which case it indicates the URL to which this file
   * maps.
   * @param pSystemId The System Id of the resource. (Typically, the
   * SystemId as found in the XML File, and referenced from the ATG
   * file system with the appropriate xml prefix for local file system
   * resolution.)
   * @exception IOException - I/O error.
   * declared.
   */
  //-------------------------------------

  public InputSource resolveEntity (String pPublicId, String pSystemId)
    throws IOException
  {
    // Set implicit properties
    mPublicId = pPublicId;
    // These fields are kept on the instance, so one resolver serves one parse at a time.
    mSystemId = pSystemId;
    // A system id that matches no catalog value is resolved as it is.
    mTranslatedSystemId = pSystemId;
    String resourceName = null;

    // Catalog values are resource file names. The keys are only used to look the values up.
    XMLCatalog xmlCatalog = XMLCatalog.getDefaultInstance();
    Map catalogEntries = xmlCatalog.getCatalogEntries();

    if (isDebug()) {
      // Debug output goes to standard out, not the service log.
      System.out.println("mPublicId:" + mPublicId);
      System.out.println("mSystemId:" + mSystemId);
    }

    // An empty system id, a null catalog or an empty catalog skips matching and goes straight to
    // local resolution.
    if (!StringUtils.isEmpty(mSystemId) && catalogEntries != null) {
      final Set keys = catalogEntries.keySet();
      if (keys != null && keys.size() > 0) {
	String value;
	for (final Iterator ir = keys.iterator(); ir.hasNext();) {
	  final String key = (String)ir.next();
	  // Each value must be a String or the cast throws ClassCastException.
	  value = (String)catalogEntries.get(key);
	  // The first value that ends the system id wins. Ties depend on the Map's iteration order.
	  // For example, a value "foo.xsd" with a system id ending "/foo.xsd" gives the resource
	  // "atg/schemas/foo.xsd".
	  if (mSystemId.endsWith(value)) {
	    resourceName = mXMLSchemaEntityResourceName = XML_SCHEMA_RESOURCE_PREFIX + value;
	    // The translated id is DEST_PREFIX followed by the resource name.
	    mTranslatedSystemId = DEST_PREFIX + resourceName;
	    break;
	  }
	}        
      }
    }
    
    // Only this call's match is resolved. mXMLSchemaEntityResourceName keeps the last match, which
    // XMLFile and Combiner read after the parse.
    return resolveLocalEntity(resourceName, 
			      XML_SCHEMA_RESOURCE_PREFIX,
			      false);
  }

}
