package atg.security;

import java.util.Map;

//------------------------------------------------------------------------------
/**
 * Defines a set of standard access rights that any program using the
 * security framework should understand how to deal with.
 *
 * @version $Id: //product/DAS/version/10.0.3/Java/atg/security/StandardAccessRights.java#2 $$Change: 651448 $
 */

public interface StandardAccessRights {
  
  /**
   * Fields of an interface are implicitly public, static and final, and they are initialized in
   * textual order. The StandardAccessRightsMap constructor reads the rights above, so MAP must
   * stay declared after all of them; declared earlier, it would read null fields and fail on
   * getName. The map keys each right by its getName value, so two rights with the same name leave
   * only the later one in the map. Classes that implement this interface can use the rights
   * without qualification.
   */
  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/security/StandardAccessRights.java#2 $$Change: 651448 $";

  //------------------------------------------------------------------------------
  /**
   * Read contents of object. The read right is useful to control the
   * actual reading of a file or object's contents.
   */

  public final static AccessRight READ = new GenericAccessRight("read");

  //------------------------------------------------------------------------------
  /**
   * Write contents of object. The write right is useful to control the
   * actual writing of an object's contents.
   */

  public final static AccessRight WRITE = new GenericAccessRight("write");

  //------------------------------------------------------------------------------
  /**
   * Destroy object. The destroy right is useful to control the
   * deletion of an object.
   */

  public final static AccessRight DESTROY = new GenericAccessRight("destroy");

  //------------------------------------------------------------------------------
  /**
   * Execute object. The execute right is useful to control whether an
   * object may actually be run.
   */

  public final static AccessRight EXECUTE = new GenericAccessRight("execute");

  //------------------------------------------------------------------------------
  /**
   * List objects. The list right applies to container objects and is
   * useful to control whether a container's contents may be enumerated.
   */

  public final static AccessRight LIST = new GenericAccessRight("list");

  //------------------------------------------------------------------------------
  /**
   * Traverse object. This right is useful to control whether a container's
   * contents may actually be obtained instead of just being able to
   * enumerate the contents (i.e., being able to list).
   */

  public final static AccessRight TRAVERSE = new GenericAccessRight("traverse");

  //------------------------------------------------------------------------------
  /**
   * Create object. The create right is useful to control the storage of
   * new objects in a container.
   */

  public final static AccessRight CREATE = new GenericAccessRight("create");

  //------------------------------------------------------------------------------
  /**
   * Delete object.
   */

  public final static AccessRight DELETE = new GenericAccessRight("delete");

  //------------------------------------------------------------------------------
  /**
   * Rename object. Controls whether an object can be renamed.
   */

  public final static AccessRight RENAME = new GenericAccessRight("rename");

  //------------------------------------------------------------------------------
  /**
   * Read owner. Controls whether the owner of a resource may be read.
   */

  public final static AccessRight READ_OWNER = new GenericAccessRight("read_owner");

  //------------------------------------------------------------------------------
  /**
   * Write owner. Controls whether a resource's ownership may be changed.
   */

  public final static AccessRight WRITE_OWNER = new GenericAccessRight("write_owner");

  //------------------------------------------------------------------------------
  /**
   * Read access control list. Controls who may read the access control
   * list of an object.
   */

  public final static AccessRight READ_ACL = new GenericAccessRight("read_acl");

  //------------------------------------------------------------------------------
  /**
   * Write access control list. Allows modification of the access control
   * list for an object. Controls who may modify the access control list.
   */

  public final static AccessRight WRITE_ACL = new GenericAccessRight("write_acl");

  //------------------------------------------------------------------------------
  /**
   * Privilege. A special right giving the power to do anything with an
   * authority.
   */

  public final static AccessRight PRIVILEGE = new Privilege ();

  //------------------------------------------------------------------------------
  /**
   * Stores the standard set of access rights in a map from names to
   * access rights. This allows one to conveniently access standard
   * access rights by name, e.g.
   * <code>(AccessRight)StandardAccessRights.MAP.get("read")</code>.
   */

  public final static Map MAP = new StandardAccessRightsMap();
}
