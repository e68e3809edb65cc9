/*
 * Shared string constants for the repository test framework. Action extends this interface, so
 * every action inherits them. Most are XML element or attribute names read while actions are
 * built, and some are the accepted values of those attributes. The rest are markers for dates,
 * timestamps and security properties.
 */
package atg.repository.test;

public interface Constants
{
  static final String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/test/Constants.java#2 $$Change: 651448 $";

  /**
   * A reserved marker string, kept separate from the XML names that follow.
   */
  public static final String NULL = "__NULL__";

  public static final String SUITE = "suite";
  public static final String TEST = "test";
  /**
   * Attribute read by ChangeUserAction, CreateBranchAction, CreateSnapshotAction,
   * CreateWorkspaceAction and CheckinWorkspaceAction as the user, branch, snapshot or workspace
   * name.
   */
  public static final String NAME = "name";
  public static final String REPOSITORY = "repository";
  
  public static final String ITEM = "item";
  public static final String QUERY = "query";
  public static final String ID = "id";
  public static final String ITEM_DESCRIPTOR = "item-descriptor";
  public static final String EXISTS = "exists";
  public static final String RQL = "rql";
  public static final String QUERY_NAME = "named-query";
  public static final String QUERY_RESULT = "query-result";
  public static final String COUNT = "count";
  /**
   * Its value is one of COUNT_QUERY, RESULTS_TOTAL or DUAL_COUNT, defined further down.
   */
  public static final String COUNT_METHOD = "count-method";
  public static final String PROPERTY = "property";
  public static final String VALUE = "value";
  public static final String ORDERED = "ordered";
  public static final String MATCH_ALL = "match-all";

  // setup, cleanup
  public static final String SETUP = "setup";
  public static final String CLEANUP = "cleanup";
  public static final String GSA_ACTIONS = "gsa-fragment";
  public static final String STRING_COMPARE = "stringcompare";

  // actions
  public static final String ACTION = "action";
  public static final String PARAM = "param";
  public static final String TYPE = "type";
  public static final String METHOD = "method";
  public static final String SIGNATURE = "signature";
  public static final String INDEX = "index";
  public static final String EXPAND = "expand";
  /**
   * Optional attribute read by ActionImpl.construct. A blank value is ignored.
   */
  public static final String TAG = "tag";
  public static final String NEWOBJECT = "newobject";
  public static final String CLASSNAME = "classname";

  // many
  public static final String READABLE = "readable";
  public static final String WRITABLE = "writable";
  public static final String REQUIRED = "required";
  public static final String MULTIVALUED = "multivalued";
  public static final String CASCADE_DELETE = "cascade-delete";
  public static final String CASCADE_UPDATE = "cascade-update";
  public static final String CASCADE_INSERT = "cascade-insert";
  public static final String CACHEABLE = "cacheable";
  public static final String DERIVED = "derived";
  public static final String COLLECTION_OR_MAP = "collection-or-map";
  public static final String ID_PROPERTY = "id-property";
  public static final String QUERYABLE = "queryable";
  public static final String DEFAULT_VALUE = "default-value";

  // Security
  public static final String CLASS = "class";
  public static final String ACL = "acl";
  public static final String ADD_ITEM = "add-item";
  public static final String ADD_OR_UPDATE_ITEM = "add-or-update-item";
  public static final String UPDATE_ITEM = "update-item";
  public static final String REMOVE_ITEM = "remove-item";
  public static final String TRANSACTION = "transaction";
  public static final String ROLLBACK_TRANSACTION = "rollback-transaction";

  // Cache
  public static final String INVALIDATE_CACHE = "invalidate-cache";
  public static final String DUMP_CACHE = "dump-cache";
  /**
   * Attribute read by DumpCacheAction, whose value it compares with DEBUG, QUERIES and BOTH.
   */
  public static final String DUMP_TYPE = "dump-type";
  public static final String SET_PROPERTY = "set-property";

  // User 
  public static final String CHANGE_USER = "user";

  // Expected exception
  public static final String EXPECTED_EXCEPTION = "expected-exception";

  //Check in
  public static final String CHECKIN_WORKSPACE = "checkin-workspace";
  public static final String REVERT_WORKSPACE = "revert-workspace";

  // Create a snapshot
  public static final String CREATE_SNAPSHOT = "create-snapshot";

  // Versioning
  public static final String CREATE_BRANCH = "create-branch";
  public static final String CREATE_WORKSPACE = "create-workspace";
  public static final String SNAPSHOT = "snapshot";
  /**
   * Attribute naming the branch a workspace is built on. Like PARENT in CreateBranchAction, its
   * value is first tried as a key in the runtime-args Map and then as a literal branch name.
   */
  public static final String BRANCH = "branch";
  /**
   * Optional checkin comment. When it is absent, CheckinWorkspaceAction keeps its own default.
   */
  public static final String COMMENT = "comment";
  /**
   * Has the same text as CHANGE_USER. CheckinWorkspaceAction reads it as the optional user who
   * checks items in.
   */
  public static final String USER = "user";


  // query parameter
  public static final String PARENT = "parent";
  public static final String QUERY_PARAMETER_TAG = "queryparameter";


  // count method
  public static final String COUNT_QUERY = "COUNT_QUERY";
  public static final String RESULTS_TOTAL = "RESULTS_TOTAL";
  public static final String DUAL_COUNT = "DUAL_COUNT";
  /**
   * The count method to use when none is given: COUNT_QUERY.
   */
  public static final String DEFAULT_COUNT_METHOD = COUNT_QUERY;


  // debug
  public static final String DEBUG = "debug";
  public static final String QUERIES = "queries";
  /**
   * For DumpCacheAction, DEBUG appends dumpCaches output, QUERIES appends dumpCachesForReload
   * output between begin and end lines, and BOTH appends both, in that order.
   */
  public static final String BOTH = "both";

  /**
   * Read once from the line.separator system property when the interface is initialized, so it
   * matches the host platform.
   */
  public static final String NEW_LINE = 
    System.getProperty("line.separator");

  /**
   * Opening and closing markers around a date value. The timestamp markers below use the same
   * closing $.
   */
  public static final String DATE_START_DELIMITER = "$date:";
  public static final String DATE_END_DELIMITER = "$";

  public static final String TIMESTAMP_START_DELIMITER = "$time:";
  public static final String TIMESTAMP_END_DELIMITER = "$";

  // Security
  public static final String ACL_PROPERTY = "_ACL_";
  /**
   * Like NULL, these property names are wrapped in underscores.
   */
  public static final String OWNER_PROPERTY = "_OWNER_";
}
