/*
 * Wraps a JDBC DatabaseMetaData so that failures raised by the driver are counted in a
 * ConnectionStats and logged through ApplicationLogging, tagged with an id string, and then
 * rethrown unchanged. Most methods forward to the wrapped object inside a try whose three catch
 * blocks (SQLException, RuntimeException, Error) call reportError and then rethrow the same
 * throwable, so callers see exactly what the driver threw. Metadata queries that yield a ResultSet
 * return a MonitoredResultSet built with the same log, stats and id, so that class shares this
 * wrapper's reporting targets. A block of newer interface methods throws
 * Utils.featureNotSupported() without touching the delegate. A few methods forward with no
 * reporting at all.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.RowIdLifetime;
import java.sql.SQLException;

/**
 * Keeps no per-call state: every forwarding method reads mWrapped, mLog, mStats and mId at the
 * moment it runs, so a setWrapped call takes effect on the next call. The fields are
 * package-private, so other classes in atg.service.resourcepool can read or replace them directly.
 */
public class MonitoredDatabaseMetaData implements DatabaseMetaData{

  public static String CLASS_VERSION =
      "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredDatabaseMetaData.java#2 $" + 
      "$Change: 651448 $";

  /**
   * The driver's metadata object that the forwarding calls go to. It is read on each call, never
   * cached. If it is null, the next forwarded call throws NullPointerException, which the try
   * blocks catch as a RuntimeException, report, and rethrow.
   */
  DatabaseMetaData mWrapped;

  /**
   * Returns the delegate itself, not a copy; calls made on it directly bypass the counting and
   * logging this class adds.
   */
  public DatabaseMetaData getWrapped() {
    return mWrapped;
  }

  /**
   * Replaces the delegate for all later calls. Log, stats and id stay as they were given to the
   * constructor. Result sets already returned were built around results from the old delegate.
   */
  public void setWrapped(DatabaseMetaData pWrapped) {
    this.mWrapped = pWrapped;
  }


  /**
   * Destination for error and info messages. It may be null, in which case reportError and getUDTs
   * write nothing but otherwise behave the same.
   */
  ApplicationLogging mLog;
  /**
   * Counter whose incrementErrorCount is called once per reported failure. It may be null to
   * switch counting off while logging continues.
   */
  ConnectionStats mStats;
  /**
   * Prefix placed before every message this class logs. It is also passed unchanged to each
   * MonitoredResultSet created here.
   */
  String mId;

  /**
   * Stores the four arguments as given, with no null checks. A null pWrapped fails only when a
   * method is first called, while a null pLog or pStats just disables logging or counting.
   */
  public MonitoredDatabaseMetaData(DatabaseMetaData pWrapped,
      ApplicationLogging pLog, ConnectionStats pStats, String pId) {
    mWrapped = pWrapped;
    mLog = pLog;
    mStats = pStats;
    mId = pId;
  }

  // Counts the failure in the stats and logs it with the failing method's name.
  void reportError(String pMethod, Throwable pThrowable){
    // Counting does not depend on logging, so the error count rises even when the log is null or
    // error logging is off.
    if (mStats != null){
      mStats.incrementErrorCount();
    }
    // The null test comes first so a missing log cannot throw inside a catch block, where a new
    // exception would replace the one being reported. The isLoggingError test means the message
    // string is only built when it will be written.
    if ((mLog != null) && mLog.isLoggingError()){
      // The message is the id, a colon and the interface-qualified method name. For example, mId
      // "pool1" with pMethod "getTables()" gives "pool1: DatabaseMetaData.getTables()". The
      // throwable is passed along so its stack trace is logged too.
      mLog.logError(mId + ": DatabaseMetaData." + pMethod, pThrowable);
    }
  }

  /**
   * Sets the pattern most methods below follow: the driver's answer is returned unchanged, and
   * each catch reports under this method's name and then rethrows the same object. The exception's
   * type, message and stack trace therefore reach the caller intact.
   */
  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    try {
      // Only the return path is inside the try, so a successful call costs one delegated call and
      // nothing else; success is never counted or logged.
      return mWrapped.allProceduresAreCallable();
    } catch (SQLException exc){
      // SQLException is caught before RuntimeException. The two types are unrelated, so any
      // failure matches exactly one of the three blocks and is reported once.
      reportError("allProceduresAreCallable()", exc);
      // Rethrowing the caught reference rather than a new exception keeps the driver's SQLState,
      // vendor code and chained exceptions visible to the caller.
      throw exc;
    } catch (RuntimeException re){
      // Unchecked failures land here, such as a NullPointerException from a null delegate or an
      // unsupported-operation exception from the driver.
      reportError("allProceduresAreCallable()", re);
      throw re;
    } catch (Error e){
      // Errors are reported too before they propagate. If reporting itself throws, for example
      // while memory is exhausted, that new throwable leaves instead of this one.
      reportError("allProceduresAreCallable()", e);
      throw e;
    }
  }

  /**
   * Forwards the driver's flag on whether the current user can select every table that getTables
   * lists. Failures are logged under "allTablesAreSelectable()".
   */
  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    try {
      return mWrapped.allTablesAreSelectable();
    } catch (SQLException exc){
      reportError("allTablesAreSelectable()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("allTablesAreSelectable()", re);
      throw re;
    } catch (Error e){
      reportError("allTablesAreSelectable()", e);
      throw e;
    }
  }

  /**
   * Returns the driver's URL string as is, including null when the driver cannot form one. A null
   * return is a normal result here and is not counted as an error.
   */
  @Override
  public String getURL() throws SQLException {
    try {
      return mWrapped.getURL();
    } catch (SQLException exc){
      reportError("getURL()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getURL()", re);
      throw re;
    } catch (Error e){
      reportError("getURL()", e);
      throw e;
    }
  }

  /**
   * Passes the database user name straight through. Only a thrown failure reaches reportError,
   * never the returned value.
   */
  @Override
  public String getUserName() throws SQLException {
    try {
      return mWrapped.getUserName();
    } catch (SQLException exc){
      reportError("getUserName()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getUserName()", re);
      throw re;
    } catch (Error e){
      reportError("getUserName()", e);
      throw e;
    }
  }

  /**
   * The wrapper adds no caching, so each call goes to the driver again and can fail and be counted
   * again.
   */
  @Override
  public boolean isReadOnly() throws SQLException {
    try {
      return mWrapped.isReadOnly();
    } catch (SQLException exc){
      reportError("isReadOnly()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("isReadOnly()", re);
      throw re;
    } catch (Error e){
      reportError("isReadOnly()", e);
      throw e;
    }
  }

  /**
   * First of four null-ordering queries that forward independently; the wrapper does not compare
   * their answers with one another.
   */
  @Override
  public boolean nullsAreSortedHigh() throws SQLException {
    try {
      return mWrapped.nullsAreSortedHigh();
    } catch (SQLException exc){
      reportError("nullsAreSortedHigh()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("nullsAreSortedHigh()", re);
      throw re;
    } catch (Error e){
      reportError("nullsAreSortedHigh()", e);
      throw e;
    }
  }

  /**
   * A failure here is counted once and logged with the label nullsAreSortedLow(), separate from
   * the other ordering queries.
   */
  @Override
  public boolean nullsAreSortedLow() throws SQLException {
    try {
      return mWrapped.nullsAreSortedLow();
    } catch (SQLException exc){
      reportError("nullsAreSortedLow()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("nullsAreSortedLow()", re);
      throw re;
    } catch (Error e){
      reportError("nullsAreSortedLow()", e);
      throw e;
    }
  }

  /**
   * Forwards the flag unchanged; the boolean result is never logged, only a thrown failure is.
   */
  @Override
  public boolean nullsAreSortedAtStart() throws SQLException {
    try {
      return mWrapped.nullsAreSortedAtStart();
    } catch (SQLException exc){
      reportError("nullsAreSortedAtStart()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("nullsAreSortedAtStart()", re);
      throw re;
    } catch (Error e){
      reportError("nullsAreSortedAtStart()", e);
      throw e;
    }
  }

  /**
   * Same shape as its three siblings: a driver that throws for all four ordering queries adds four
   * to the error count.
   */
  @Override
  public boolean nullsAreSortedAtEnd() throws SQLException {
    try {
      return mWrapped.nullsAreSortedAtEnd();
    } catch (SQLException exc){
      reportError("nullsAreSortedAtEnd()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("nullsAreSortedAtEnd()", re);
      throw re;
    } catch (Error e){
      reportError("nullsAreSortedAtEnd()", e);
      throw e;
    }
  }

  /**
   * The product name comes back from the driver untouched; mId is added only to log messages,
   * never to returned strings.
   */
  @Override
  public String getDatabaseProductName() throws SQLException {
    try {
      return mWrapped.getDatabaseProductName();
    } catch (SQLException exc){
      reportError("getDatabaseProductName()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getDatabaseProductName()", re);
      throw re;
    } catch (Error e){
      reportError("getDatabaseProductName()", e);
      throw e;
    }
  }

  /**
   * Returns the driver's product version text. A RuntimeException thrown by the driver is reported
   * before it leaves.
   */
  @Override
  public String getDatabaseProductVersion() throws SQLException {
    try {
      return mWrapped.getDatabaseProductVersion();
    } catch (SQLException exc){
      reportError("getDatabaseProductVersion()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getDatabaseProductVersion()", re);
      throw re;
    } catch (Error e){
      reportError("getDatabaseProductVersion()", e);
      throw e;
    }
  }

  /**
   * Forwards the driver's name string; an Error such as a missing class inside the driver is also
   * counted before rethrow.
   */
  @Override
  public String getDriverName() throws SQLException {
    try {
      return mWrapped.getDriverName();
    } catch (SQLException exc){
      reportError("getDriverName()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getDriverName()", re);
      throw re;
    } catch (Error e){
      reportError("getDriverName()", e);
      throw e;
    }
  }

  /**
   * String form of the driver version. Compare getDriverMajorVersion below, which returns an int
   * and is not monitored.
   */
  @Override
  public String getDriverVersion() throws SQLException {
    try {
      return mWrapped.getDriverVersion();
    } catch (SQLException exc){
      reportError("getDriverVersion()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getDriverVersion()", re);
      throw re;
    } catch (Error e){
      reportError("getDriverVersion()", e);
      throw e;
    }
  }

  /**
   * Has no try block, unlike its neighbours; the interface declares no SQLException for it. Any
   * RuntimeException or Error from the driver escapes without being counted or logged, and a null
   * delegate surfaces as an unreported NullPointerException.
   */
  @Override
  public int getDriverMajorVersion() {
    return mWrapped.getDriverMajorVersion();
  }

  /**
   * Same as getDriverMajorVersion: a direct call whose failures are neither counted nor logged.
   */
  @Override
  public int getDriverMinorVersion() {
    return mWrapped.getDriverMinorVersion();
  }

  /**
   * Forwards whether the database keeps tables in local files; the answer itself passes through
   * unread.
   */
  @Override
  public boolean usesLocalFiles() throws SQLException {
    try {
      return mWrapped.usesLocalFiles();
    } catch (SQLException exc){
      reportError("usesLocalFiles()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("usesLocalFiles()", re);
      throw re;
    } catch (Error e){
      reportError("usesLocalFiles()", e);
      throw e;
    }
  }

  /**
   * Companion to usesLocalFiles. Failures are reported under their own label so the two can be
   * told apart in the log.
   */
  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    try {
      return mWrapped.usesLocalFilePerTable();
    } catch (SQLException exc){
      reportError("usesLocalFilePerTable()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("usesLocalFilePerTable()", re);
      throw re;
    } catch (Error e){
      reportError("usesLocalFilePerTable()", e);
      throw e;
    }
  }

  /**
   * First of the identifier case queries for unquoted names; each forwards with no translation
   * between the related flags.
   */
  @Override
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    try {
      return mWrapped.supportsMixedCaseIdentifiers();
    } catch (SQLException exc){
      reportError("supportsMixedCaseIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsMixedCaseIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("supportsMixedCaseIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Forwards the upper-case storage flag; the wrapper never derives it from
   * supportsMixedCaseIdentifiers or any other answer.
   */
  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    try {
      return mWrapped.storesUpperCaseIdentifiers();
    } catch (SQLException exc){
      reportError("storesUpperCaseIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("storesUpperCaseIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("storesUpperCaseIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Lower-case counterpart of storesUpperCaseIdentifiers, reported under
   * storesLowerCaseIdentifiers().
   */
  @Override
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    try {
      return mWrapped.storesLowerCaseIdentifiers();
    } catch (SQLException exc){
      reportError("storesLowerCaseIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("storesLowerCaseIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("storesLowerCaseIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Mixed-case storage flag for unquoted identifiers, forwarded as is.
   */
  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    try {
      return mWrapped.storesMixedCaseIdentifiers();
    } catch (SQLException exc){
      reportError("storesMixedCaseIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("storesMixedCaseIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("storesMixedCaseIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Switches to quoted identifiers: the driver's mixed-case support flag is returned without
   * change.
   */
  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    try {
      return mWrapped.supportsMixedCaseQuotedIdentifiers();
    } catch (SQLException exc){
      reportError("supportsMixedCaseQuotedIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsMixedCaseQuotedIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("supportsMixedCaseQuotedIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Upper-case storage flag for quoted identifiers; a failure increments the shared error count
   * exactly once.
   */
  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    try {
      return mWrapped.storesUpperCaseQuotedIdentifiers();
    } catch (SQLException exc){
      reportError("storesUpperCaseQuotedIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("storesUpperCaseQuotedIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("storesUpperCaseQuotedIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Lower-case storage flag for quoted identifiers, forwarded and monitored like the others.
   */
  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    try {
      return mWrapped.storesLowerCaseQuotedIdentifiers();
    } catch (SQLException exc){
      reportError("storesLowerCaseQuotedIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("storesLowerCaseQuotedIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("storesLowerCaseQuotedIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Last of the quoted-identifier flags; nothing in the wrapper checks that at most one of the
   * three stores flags is true.
   */
  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    try {
      return mWrapped.storesMixedCaseQuotedIdentifiers();
    } catch (SQLException exc){
      reportError("storesMixedCaseQuotedIdentifiers()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("storesMixedCaseQuotedIdentifiers()", re);
      throw re;
    } catch (Error e){
      reportError("storesMixedCaseQuotedIdentifiers()", e);
      throw e;
    }
  }

  /**
   * Returns the driver's quote string unchanged. In JDBC a single space means quoting is
   * unsupported, and the wrapper passes that space through rather than mapping it.
   */
  @Override
  public String getIdentifierQuoteString() throws SQLException {
    try {
      return mWrapped.getIdentifierQuoteString();
    } catch (SQLException exc){
      reportError("getIdentifierQuoteString()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getIdentifierQuoteString()", re);
      throw re;
    } catch (Error e){
      reportError("getIdentifierQuoteString()", e);
      throw e;
    }
  }

  /**
   * Comma-separated keyword list from the driver, forwarded without splitting, trimming or
   * caching.
   */
  @Override
  public String getSQLKeywords() throws SQLException {
    try {
      return mWrapped.getSQLKeywords();
    } catch (SQLException exc){
      reportError("getSQLKeywords()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getSQLKeywords()", re);
      throw re;
    } catch (Error e){
      reportError("getSQLKeywords()", e);
      throw e;
    }
  }
  /**
   * Comma-separated list of numeric function names, passed through as one string.
   */
  @Override
  public String getNumericFunctions() throws SQLException {
    try {
      return mWrapped.getNumericFunctions();
    } catch (SQLException exc){
      reportError("getNumericFunctions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getNumericFunctions()", re);
      throw re;
    } catch (Error e){
      reportError("getNumericFunctions()", e);
      throw e;
    }
  }
  /**
   * String-function list, returned exactly as the driver formats it.
   */
  @Override
  public String getStringFunctions() throws SQLException {
    try {
      return mWrapped.getStringFunctions();
    } catch (SQLException exc){
      reportError("getStringFunctions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getStringFunctions()", re);
      throw re;
    } catch (Error e){
      reportError("getStringFunctions()", e);
      throw e;
    }
  }
  /**
   * System-function list; an empty or null result is returned as such and is not reported.
   */
  @Override
  public String getSystemFunctions() throws SQLException {
    try {
      return mWrapped.getSystemFunctions();
    } catch (SQLException exc){
      reportError("getSystemFunctions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getSystemFunctions()", re);
      throw re;
    } catch (Error e){
      reportError("getSystemFunctions()", e);
      throw e;
    }
  }
  /**
   * Time and date function list, forwarded with the same error reporting as its neighbours.
   */
  @Override
  public String getTimeDateFunctions() throws SQLException {
    try {
      return mWrapped.getTimeDateFunctions();
    } catch (SQLException exc){
      reportError("getTimeDateFunctions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getTimeDateFunctions()", re);
      throw re;
    } catch (Error e){
      reportError("getTimeDateFunctions()", e);
      throw e;
    }
  }
  /**
   * Returns the escape string for the pattern wildcards _ and %. Pattern arguments given to
   * getTables, getColumns and similar methods below are forwarded unescaped, so callers must apply
   * it themselves.
   */
  @Override
  public String getSearchStringEscape() throws SQLException {
    try {
      return mWrapped.getSearchStringEscape();
    } catch (SQLException exc){
      reportError("getSearchStringEscape()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getSearchStringEscape()", re);
      throw re;
    } catch (Error e){
      reportError("getSearchStringEscape()", e);
      throw e;
    }
  }
  /**
   * Characters the driver allows in unquoted names beyond letters, digits and underscore, returned
   * verbatim.
   */
  @Override
  public String getExtraNameCharacters() throws SQLException {
    try {
      return mWrapped.getExtraNameCharacters();
    } catch (SQLException exc){
      reportError("getExtraNameCharacters()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getExtraNameCharacters()", re);
      throw re;
    } catch (Error e){
      reportError("getExtraNameCharacters()", e);
      throw e;
    }
  }
  /**
   * Forwards whether ALTER TABLE can add a column; only a failed call touches the stats.
   */
  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    try {
      return mWrapped.supportsAlterTableWithAddColumn();
    } catch (SQLException exc){
      reportError("supportsAlterTableWithAddColumn()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsAlterTableWithAddColumn()", re);
      throw re;
    } catch (Error e){
      reportError("supportsAlterTableWithAddColumn()", e);
      throw e;
    }
  }
  /**
   * Drop-column counterpart of the method above, with its own log label.
   */
  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    try {
      return mWrapped.supportsAlterTableWithDropColumn();
    } catch (SQLException exc){
      reportError("supportsAlterTableWithDropColumn()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsAlterTableWithDropColumn()", re);
      throw re;
    } catch (Error e){
      reportError("supportsAlterTableWithDropColumn()", e);
      throw e;
    }
  }
  /**
   * Column aliasing support flag, passed through unchanged.
   */
  @Override
  public boolean supportsColumnAliasing() throws SQLException {
    try {
      return mWrapped.supportsColumnAliasing();
    } catch (SQLException exc){
      reportError("supportsColumnAliasing()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsColumnAliasing()", re);
      throw re;
    } catch (Error e){
      reportError("supportsColumnAliasing()", e);
      throw e;
    }
  }
  /**
   * Forwards whether concatenating NULL with a non-null value yields NULL in this database.
   */
  @Override
  public boolean nullPlusNonNullIsNull() throws SQLException {
    try {
      return mWrapped.nullPlusNonNullIsNull();
    } catch (SQLException exc){
      reportError("nullPlusNonNullIsNull()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("nullPlusNonNullIsNull()", re);
      throw re;
    } catch (Error e){
      reportError("nullPlusNonNullIsNull()", e);
      throw e;
    }
  }
  /**
   * Asks about general CONVERT support and reports failures under supportsConvert(), the same
   * label the two-argument overload uses.
   */
  @Override
  public boolean supportsConvert() throws SQLException {
    try {
      return mWrapped.supportsConvert();
    } catch (SQLException exc){
      reportError("supportsConvert()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsConvert()", re);
      throw re;
    } catch (Error e){
      reportError("supportsConvert()", e);
      throw e;
    }
  }
  /**
   * fromType and toType are java.sql.Types codes passed to the driver unvalidated. Because the log
   * label matches the no-argument form, a log line alone does not tell the two overloads apart.
   */
  @Override
  public boolean supportsConvert(int fromType, int toType)
      throws SQLException {
    try {
      return mWrapped.supportsConvert(fromType, toType);
    } catch (SQLException exc){
      reportError("supportsConvert()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsConvert()", re);
      throw re;
    } catch (Error e){
      reportError("supportsConvert()", e);
      throw e;
    }
  }
  /**
   * Table correlation name support, forwarded; the answer is not cached between calls.
   */
  @Override
  public boolean supportsTableCorrelationNames() throws SQLException {
    try {
      return mWrapped.supportsTableCorrelationNames();
    } catch (SQLException exc){
      reportError("supportsTableCorrelationNames()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsTableCorrelationNames()", re);
      throw re;
    } catch (Error e){
      reportError("supportsTableCorrelationNames()", e);
      throw e;
    }
  }
  /**
   * Forwards whether correlation names must differ from table names; failures are reported before
   * rethrow.
   */
  @Override
  public boolean supportsDifferentTableCorrelationNames()
      throws SQLException {
    try {
      return mWrapped.supportsDifferentTableCorrelationNames();
    } catch (SQLException exc){
      reportError("supportsDifferentTableCorrelationNames()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsDifferentTableCorrelationNames()", re);
      throw re;
    } catch (Error e){
      reportError("supportsDifferentTableCorrelationNames()", e);
      throw e;
    }
  }
  /**
   * Expressions in ORDER BY: the driver's flag is returned as is.
   */
  @Override
  public boolean supportsExpressionsInOrderBy() throws SQLException {
    try {
      return mWrapped.supportsExpressionsInOrderBy();
    } catch (SQLException exc){
      reportError("supportsExpressionsInOrderBy()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsExpressionsInOrderBy()", re);
      throw re;
    } catch (Error e){
      reportError("supportsExpressionsInOrderBy()", e);
      throw e;
    }
  }
  /**
   * Forwards whether ORDER BY may use columns not in the SELECT list.
   */
  @Override
  public boolean supportsOrderByUnrelated() throws SQLException {
    try {
      return mWrapped.supportsOrderByUnrelated();
    } catch (SQLException exc){
      reportError("supportsOrderByUnrelated()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsOrderByUnrelated()", re);
      throw re;
    } catch (Error e){
      reportError("supportsOrderByUnrelated()", e);
      throw e;
    }
  }
  /**
   * GROUP BY support flag, passed through with the usual monitoring.
   */
  @Override
  public boolean supportsGroupBy() throws SQLException {
    try {
      return mWrapped.supportsGroupBy();
    } catch (SQLException exc){
      reportError("supportsGroupBy()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsGroupBy()", re);
      throw re;
    } catch (Error e){
      reportError("supportsGroupBy()", e);
      throw e;
    }
  }
  /**
   * Forwards whether GROUP BY may use columns absent from the SELECT list.
   */
  @Override
  public boolean supportsGroupByUnrelated() throws SQLException {
    try {
      return mWrapped.supportsGroupByUnrelated();
    } catch (SQLException exc){
      reportError("supportsGroupByUnrelated()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsGroupByUnrelated()", re);
      throw re;
    } catch (Error e){
      reportError("supportsGroupByUnrelated()", e);
      throw e;
    }
  }
  /**
   * Companion of supportsGroupByUnrelated for columns beyond the select list, reported under its
   * own name.
   */
  @Override
  public boolean supportsGroupByBeyondSelect() throws SQLException {
    try {
      return mWrapped.supportsGroupByBeyondSelect();
    } catch (SQLException exc){
      reportError("supportsGroupByBeyondSelect()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsGroupByBeyondSelect()", re);
      throw re;
    } catch (Error e){
      reportError("supportsGroupByBeyondSelect()", e);
      throw e;
    }
  }
  /**
   * LIKE escape clause support, which matters when building patterns with getSearchStringEscape.
   */
  @Override
  public boolean supportsLikeEscapeClause() throws SQLException {
    try {
      return mWrapped.supportsLikeEscapeClause();
    } catch (SQLException exc){
      reportError("supportsLikeEscapeClause()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsLikeEscapeClause()", re);
      throw re;
    } catch (Error e){
      reportError("supportsLikeEscapeClause()", e);
      throw e;
    }
  }
  /**
   * Forwards whether one execute can yield several result sets; this wrapper's own result-set
   * wrapping is unaffected by the answer.
   */
  @Override
  public boolean supportsMultipleResultSets() throws SQLException {
    try {
      return mWrapped.supportsMultipleResultSets();
    } catch (SQLException exc){
      reportError("supportsMultipleResultSets()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsMultipleResultSets()", re);
      throw re;
    } catch (Error e){
      reportError("supportsMultipleResultSets()", e);
      throw e;
    }
  }
  /**
   * Multiple open transactions on different connections, forwarded unchanged.
   */
  @Override
  public boolean supportsMultipleTransactions() throws SQLException {
    try {
      return mWrapped.supportsMultipleTransactions();
    } catch (SQLException exc){
      reportError("supportsMultipleTransactions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsMultipleTransactions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsMultipleTransactions()", e);
      throw e;
    }
  }
  /**
   * NOT NULL column support flag, passed through.
   */
  @Override
  public boolean supportsNonNullableColumns() throws SQLException {
    try {
      return mWrapped.supportsNonNullableColumns();
    } catch (SQLException exc){
      reportError("supportsNonNullableColumns()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsNonNullableColumns()", re);
      throw re;
    } catch (Error e){
      reportError("supportsNonNullableColumns()", e);
      throw e;
    }
  }
  /**
   * First of three SQL grammar level flags, each forwarded on its own.
   */
  @Override
  public boolean supportsMinimumSQLGrammar() throws SQLException {
    try {
      return mWrapped.supportsMinimumSQLGrammar();
    } catch (SQLException exc){
      reportError("supportsMinimumSQLGrammar()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsMinimumSQLGrammar()", re);
      throw re;
    } catch (Error e){
      reportError("supportsMinimumSQLGrammar()", e);
      throw e;
    }
  }
  /**
   * Core grammar flag; a RuntimeException from the driver is counted before it propagates.
   */
  @Override
  public boolean supportsCoreSQLGrammar() throws SQLException {
    try {
      return mWrapped.supportsCoreSQLGrammar();
    } catch (SQLException exc){
      reportError("supportsCoreSQLGrammar()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsCoreSQLGrammar()", re);
      throw re;
    } catch (Error e){
      reportError("supportsCoreSQLGrammar()", e);
      throw e;
    }
  }
  /**
   * Extended grammar flag, with no relation to the other two enforced here.
   */
  @Override
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    try {
      return mWrapped.supportsExtendedSQLGrammar();
    } catch (SQLException exc){
      reportError("supportsExtendedSQLGrammar()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsExtendedSQLGrammar()", re);
      throw re;
    } catch (Error e){
      reportError("supportsExtendedSQLGrammar()", e);
      throw e;
    }
  }
  /**
   * ANSI-92 entry level flag, forwarded.
   */
  @Override
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    try {
      return mWrapped.supportsANSI92EntryLevelSQL();
    } catch (SQLException exc){
      reportError("supportsANSI92EntryLevelSQL()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsANSI92EntryLevelSQL()", re);
      throw re;
    } catch (Error e){
      reportError("supportsANSI92EntryLevelSQL()", e);
      throw e;
    }
  }
  /**
   * ANSI-92 intermediate level flag, forwarded with error reporting.
   */
  @Override
  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    try {
      return mWrapped.supportsANSI92IntermediateSQL();
    } catch (SQLException exc){
      reportError("supportsANSI92IntermediateSQL()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsANSI92IntermediateSQL()", re);
      throw re;
    } catch (Error e){
      reportError("supportsANSI92IntermediateSQL()", e);
      throw e;
    }
  }
  /**
   * ANSI-92 full level flag; like the rest, it is fetched from the driver on every call.
   */
  @Override
  public boolean supportsANSI92FullSQL() throws SQLException {
    try {
      return mWrapped.supportsANSI92FullSQL();
    } catch (SQLException exc){
      reportError("supportsANSI92FullSQL()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsANSI92FullSQL()", re);
      throw re;
    } catch (Error e){
      reportError("supportsANSI92FullSQL()", e);
      throw e;
    }
  }
  /**
   * Integrity Enhancement Facility support flag, passed through.
   */
  @Override
  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    try {
      return mWrapped.supportsIntegrityEnhancementFacility();
    } catch (SQLException exc){
      reportError("supportsIntegrityEnhancementFacility()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsIntegrityEnhancementFacility()", re);
      throw re;
    } catch (Error e){
      reportError("supportsIntegrityEnhancementFacility()", e);
      throw e;
    }
  }
  /**
   * General outer join support, forwarded.
   */
  @Override
  public boolean supportsOuterJoins() throws SQLException {
    try {
      return mWrapped.supportsOuterJoins();
    } catch (SQLException exc){
      reportError("supportsOuterJoins()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsOuterJoins()", re);
      throw re;
    } catch (Error e){
      reportError("supportsOuterJoins()", e);
      throw e;
    }
  }
  /**
   * Full outer join support, reported under its own label if the call fails.
   */
  @Override
  public boolean supportsFullOuterJoins() throws SQLException {
    try {
      return mWrapped.supportsFullOuterJoins();
    } catch (SQLException exc){
      reportError("supportsFullOuterJoins()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsFullOuterJoins()", re);
      throw re;
    } catch (Error e){
      reportError("supportsFullOuterJoins()", e);
      throw e;
    }
  }
  /**
   * Limited outer join support, the third of the outer join flags.
   */
  @Override
  public boolean supportsLimitedOuterJoins() throws SQLException {
    try {
      return mWrapped.supportsLimitedOuterJoins();
    } catch (SQLException exc){
      reportError("supportsLimitedOuterJoins()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsLimitedOuterJoins()", re);
      throw re;
    } catch (Error e){
      reportError("supportsLimitedOuterJoins()", e);
      throw e;
    }
  }
  /**
   * Returns the driver's preferred word for a schema, unchanged.
   */
  @Override
  public String getSchemaTerm() throws SQLException {
    try {
      return mWrapped.getSchemaTerm();
    } catch (SQLException exc){
      reportError("getSchemaTerm()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getSchemaTerm()", re);
      throw re;
    } catch (Error e){
      reportError("getSchemaTerm()", e);
      throw e;
    }
  }
  /**
   * Preferred word for a procedure, forwarded as returned.
   */
  @Override
  public String getProcedureTerm() throws SQLException {
    try {
      return mWrapped.getProcedureTerm();
    } catch (SQLException exc){
      reportError("getProcedureTerm()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getProcedureTerm()", re);
      throw re;
    } catch (Error e){
      reportError("getProcedureTerm()", e);
      throw e;
    }
  }
  /**
   * Preferred word for a catalog; the wrapper does not substitute a default when the driver
   * returns null.
   */
  @Override
  public String getCatalogTerm() throws SQLException {
    try {
      return mWrapped.getCatalogTerm();
    } catch (SQLException exc){
      reportError("getCatalogTerm()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getCatalogTerm()", re);
      throw re;
    } catch (Error e){
      reportError("getCatalogTerm()", e);
      throw e;
    }
  }
  /**
   * Forwards whether a catalog name appears at the start of a qualified table name; pairs with
   * getCatalogSeparator.
   */
  @Override
  public boolean isCatalogAtStart() throws SQLException {
    try {
      return mWrapped.isCatalogAtStart();
    } catch (SQLException exc){
      reportError("isCatalogAtStart()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("isCatalogAtStart()", re);
      throw re;
    } catch (Error e){
      reportError("isCatalogAtStart()", e);
      throw e;
    }
  }
  /**
   * Returns the catalog separator string exactly as the driver gives it.
   */
  @Override
  public String getCatalogSeparator() throws SQLException {
    try {
      return mWrapped.getCatalogSeparator();
    } catch (SQLException exc){
      reportError("getCatalogSeparator()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getCatalogSeparator()", re);
      throw re;
    } catch (Error e){
      reportError("getCatalogSeparator()", e);
      throw e;
    }
  }
  /**
   * First of five flags on where schema names may appear; each is forwarded and monitored
   * separately.
   */
  @Override
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    try {
      return mWrapped.supportsSchemasInDataManipulation();
    } catch (SQLException exc){
      reportError("supportsSchemasInDataManipulation()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSchemasInDataManipulation()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSchemasInDataManipulation()", e);
      throw e;
    }
  }
  /**
   * Schema names in procedure calls, forwarded.
   */
  @Override
  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    try {
      return mWrapped.supportsSchemasInProcedureCalls();
    } catch (SQLException exc){
      reportError("supportsSchemasInProcedureCalls()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSchemasInProcedureCalls()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSchemasInProcedureCalls()", e);
      throw e;
    }
  }
  /**
   * Schema names in table definitions, forwarded.
   */
  @Override
  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    try {
      return mWrapped.supportsSchemasInTableDefinitions();
    } catch (SQLException exc){
      reportError("supportsSchemasInTableDefinitions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSchemasInTableDefinitions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSchemasInTableDefinitions()", e);
      throw e;
    }
  }
  /**
   * Schema names in index definitions, forwarded with error reporting.
   */
  @Override
  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    try {
      return mWrapped.supportsSchemasInIndexDefinitions();
    } catch (SQLException exc){
      reportError("supportsSchemasInIndexDefinitions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSchemasInIndexDefinitions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSchemasInIndexDefinitions()", e);
      throw e;
    }
  }
  /**
   * Schema names in privilege definitions, last of the schema flags.
   */
  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    try {
      return mWrapped.supportsSchemasInPrivilegeDefinitions();
    } catch (SQLException exc){
      reportError("supportsSchemasInPrivilegeDefinitions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSchemasInPrivilegeDefinitions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSchemasInPrivilegeDefinitions()", e);
      throw e;
    }
  }
  /**
   * Catalog counterpart of supportsSchemasInDataManipulation.
   */
  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    try {
      return mWrapped.supportsCatalogsInDataManipulation();
    } catch (SQLException exc){
      reportError("supportsCatalogsInDataManipulation()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsCatalogsInDataManipulation()", re);
      throw re;
    } catch (Error e){
      reportError("supportsCatalogsInDataManipulation()", e);
      throw e;
    }
  }
  /**
   * Catalog names in procedure calls, passed through.
   */
  @Override
  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    try {
      return mWrapped.supportsCatalogsInProcedureCalls();
    } catch (SQLException exc){
      reportError("supportsCatalogsInProcedureCalls()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsCatalogsInProcedureCalls()", re);
      throw re;
    } catch (Error e){
      reportError("supportsCatalogsInProcedureCalls()", e);
      throw e;
    }
  }
  /**
   * Catalog names in table definitions, passed through.
   */
  @Override
  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    try {
      return mWrapped.supportsCatalogsInTableDefinitions();
    } catch (SQLException exc){
      reportError("supportsCatalogsInTableDefinitions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsCatalogsInTableDefinitions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsCatalogsInTableDefinitions()", e);
      throw e;
    }
  }
  /**
   * Catalog names in index definitions, passed through.
   */
  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    try {
      return mWrapped.supportsCatalogsInIndexDefinitions();
    } catch (SQLException exc){
      reportError("supportsCatalogsInIndexDefinitions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsCatalogsInIndexDefinitions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsCatalogsInIndexDefinitions()", e);
      throw e;
    }
  }
  /**
   * Catalog names in privilege definitions, last of the catalog flags.
   */
  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions()
      throws SQLException {
    try {
      return mWrapped.supportsCatalogsInPrivilegeDefinitions();
    } catch (SQLException exc){
      reportError("supportsCatalogsInPrivilegeDefinitions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsCatalogsInPrivilegeDefinitions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsCatalogsInPrivilegeDefinitions()", e);
      throw e;
    }
  }
  /**
   * Positioned DELETE support flag, forwarded unchanged.
   */
  @Override
  public boolean supportsPositionedDelete() throws SQLException {
    try {
      return mWrapped.supportsPositionedDelete();
    } catch (SQLException exc){
      reportError("supportsPositionedDelete()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsPositionedDelete()", re);
      throw re;
    } catch (Error e){
      reportError("supportsPositionedDelete()", e);
      throw e;
    }
  }
  /**
   * Positioned UPDATE support flag, forwarded unchanged.
   */
  @Override
  public boolean supportsPositionedUpdate() throws SQLException {
    try {
      return mWrapped.supportsPositionedUpdate();
    } catch (SQLException exc){
      reportError("supportsPositionedUpdate()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsPositionedUpdate()", re);
      throw re;
    } catch (Error e){
      reportError("supportsPositionedUpdate()", e);
      throw e;
    }
  }
  /**
   * SELECT FOR UPDATE support, passed through with the usual reporting.
   */
  @Override
  public boolean supportsSelectForUpdate() throws SQLException {
    try {
      return mWrapped.supportsSelectForUpdate();
    } catch (SQLException exc){
      reportError("supportsSelectForUpdate()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSelectForUpdate()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSelectForUpdate()", e);
      throw e;
    }
  }
  /**
   * Stored procedure support. Calling getProcedures below works through the wrapper regardless of
   * this answer.
   */
  @Override
  public boolean supportsStoredProcedures() throws SQLException {
    try {
      return mWrapped.supportsStoredProcedures();
    } catch (SQLException exc){
      reportError("supportsStoredProcedures()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsStoredProcedures()", re);
      throw re;
    } catch (Error e){
      reportError("supportsStoredProcedures()", e);
      throw e;
    }
  }
  /**
   * First of the subquery support flags: subqueries in comparisons.
   */
  @Override
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    try {
      return mWrapped.supportsSubqueriesInComparisons();
    } catch (SQLException exc){
      reportError("supportsSubqueriesInComparisons()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSubqueriesInComparisons()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSubqueriesInComparisons()", e);
      throw e;
    }
  }
  /**
   * Subqueries in EXISTS, forwarded.
   */
  @Override
  public boolean supportsSubqueriesInExists() throws SQLException {
    try {
      return mWrapped.supportsSubqueriesInExists();
    } catch (SQLException exc){
      reportError("supportsSubqueriesInExists()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSubqueriesInExists()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSubqueriesInExists()", e);
      throw e;
    }
  }
  /**
   * Subqueries in IN lists, forwarded.
   */
  @Override
  public boolean supportsSubqueriesInIns() throws SQLException {
    try {
      return mWrapped.supportsSubqueriesInIns();
    } catch (SQLException exc){
      reportError("supportsSubqueriesInIns()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSubqueriesInIns()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSubqueriesInIns()", e);
      throw e;
    }
  }
  /**
   * Subqueries in quantified expressions, forwarded.
   */
  @Override
  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    try {
      return mWrapped.supportsSubqueriesInQuantifieds();
    } catch (SQLException exc){
      reportError("supportsSubqueriesInQuantifieds()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsSubqueriesInQuantifieds()", re);
      throw re;
    } catch (Error e){
      reportError("supportsSubqueriesInQuantifieds()", e);
      throw e;
    }
  }
  /**
   * Correlated subquery support, forwarded and monitored.
   */
  @Override
  public boolean supportsCorrelatedSubqueries() throws SQLException {
    try {
      return mWrapped.supportsCorrelatedSubqueries();
    } catch (SQLException exc){
      reportError("supportsCorrelatedSubqueries()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsCorrelatedSubqueries()", re);
      throw re;
    } catch (Error e){
      reportError("supportsCorrelatedSubqueries()", e);
      throw e;
    }
  }
  /**
   * UNION support flag, passed through.
   */
  @Override
  public boolean supportsUnion() throws SQLException {
    try {
      return mWrapped.supportsUnion();
    } catch (SQLException exc){
      reportError("supportsUnion()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsUnion()", re);
      throw re;
    } catch (Error e){
      reportError("supportsUnion()", e);
      throw e;
    }
  }
  /**
   * UNION ALL support flag, reported separately from supportsUnion on failure.
   */
  @Override
  public boolean supportsUnionAll() throws SQLException {
    try {
      return mWrapped.supportsUnionAll();
    } catch (SQLException exc){
      reportError("supportsUnionAll()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsUnionAll()", re);
      throw re;
    } catch (Error e){
      reportError("supportsUnionAll()", e);
      throw e;
    }
  }
  /**
   * Whether cursors stay open across commit, as the driver reports it.
   */
  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    try {
      return mWrapped.supportsOpenCursorsAcrossCommit();
    } catch (SQLException exc){
      reportError("supportsOpenCursorsAcrossCommit()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsOpenCursorsAcrossCommit()", re);
      throw re;
    } catch (Error e){
      reportError("supportsOpenCursorsAcrossCommit()", e);
      throw e;
    }
  }
  /**
   * Cursor behaviour across rollback, forwarded.
   */
  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    try {
      return mWrapped.supportsOpenCursorsAcrossRollback();
    } catch (SQLException exc){
      reportError("supportsOpenCursorsAcrossRollback()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsOpenCursorsAcrossRollback()", re);
      throw re;
    } catch (Error e){
      reportError("supportsOpenCursorsAcrossRollback()", e);
      throw e;
    }
  }
  /**
   * Statement behaviour across commit, forwarded.
   */
  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    try {
      return mWrapped.supportsOpenStatementsAcrossCommit();
    } catch (SQLException exc){
      reportError("supportsOpenStatementsAcrossCommit()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsOpenStatementsAcrossCommit()", re);
      throw re;
    } catch (Error e){
      reportError("supportsOpenStatementsAcrossCommit()", e);
      throw e;
    }
  }
  /**
   * Statement behaviour across rollback, last of the four cursor and statement flags.
   */
  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    try {
      return mWrapped.supportsOpenStatementsAcrossRollback();
    } catch (SQLException exc){
      reportError("supportsOpenStatementsAcrossRollback()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsOpenStatementsAcrossRollback()", re);
      throw re;
    } catch (Error e){
      reportError("supportsOpenStatementsAcrossRollback()", e);
      throw e;
    }
  }
  /**
   * First of the limit queries. A zero from the driver, which JDBC uses for no limit or unknown,
   * is returned as zero and is not treated as a failure.
   */
  @Override
  public int getMaxBinaryLiteralLength() throws SQLException {
    try {
      return mWrapped.getMaxBinaryLiteralLength();
    } catch (SQLException exc){
      reportError("getMaxBinaryLiteralLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxBinaryLiteralLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxBinaryLiteralLength()", e);
      throw e;
    }
  }
  /**
   * Character literal length limit, returned as the driver's int.
   */
  @Override
  public int getMaxCharLiteralLength() throws SQLException {
    try {
      return mWrapped.getMaxCharLiteralLength();
    } catch (SQLException exc){
      reportError("getMaxCharLiteralLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxCharLiteralLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxCharLiteralLength()", e);
      throw e;
    }
  }
  /**
   * Column name length limit; callers that validate names must handle the zero case themselves.
   */
  @Override
  public int getMaxColumnNameLength() throws SQLException {
    try {
      return mWrapped.getMaxColumnNameLength();
    } catch (SQLException exc){
      reportError("getMaxColumnNameLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxColumnNameLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxColumnNameLength()", e);
      throw e;
    }
  }
  /**
   * Limit on GROUP BY columns, forwarded.
   */
  @Override
  public int getMaxColumnsInGroupBy() throws SQLException {
    try {
      return mWrapped.getMaxColumnsInGroupBy();
    } catch (SQLException exc){
      reportError("getMaxColumnsInGroupBy()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxColumnsInGroupBy()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxColumnsInGroupBy()", e);
      throw e;
    }
  }
  /**
   * Limit on index columns, forwarded.
   */
  @Override
  public int getMaxColumnsInIndex() throws SQLException {
    try {
      return mWrapped.getMaxColumnsInIndex();
    } catch (SQLException exc){
      reportError("getMaxColumnsInIndex()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxColumnsInIndex()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxColumnsInIndex()", e);
      throw e;
    }
  }
  /**
   * Limit on ORDER BY columns, forwarded.
   */
  @Override
  public int getMaxColumnsInOrderBy() throws SQLException {
    try {
      return mWrapped.getMaxColumnsInOrderBy();
    } catch (SQLException exc){
      reportError("getMaxColumnsInOrderBy()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxColumnsInOrderBy()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxColumnsInOrderBy()", e);
      throw e;
    }
  }
  /**
   * Limit on SELECT list columns, forwarded.
   */
  @Override
  public int getMaxColumnsInSelect() throws SQLException {
    try {
      return mWrapped.getMaxColumnsInSelect();
    } catch (SQLException exc){
      reportError("getMaxColumnsInSelect()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxColumnsInSelect()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxColumnsInSelect()", e);
      throw e;
    }
  }
  /**
   * Limit on columns per table, forwarded.
   */
  @Override
  public int getMaxColumnsInTable() throws SQLException {
    try {
      return mWrapped.getMaxColumnsInTable();
    } catch (SQLException exc){
      reportError("getMaxColumnsInTable()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxColumnsInTable()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxColumnsInTable()", e);
      throw e;
    }
  }
  /**
   * The database's connection limit as the driver states it; it is unrelated to any pool size that
   * ConnectionStats may track.
   */
  @Override
  public int getMaxConnections() throws SQLException {
    try {
      return mWrapped.getMaxConnections();
    } catch (SQLException exc){
      reportError("getMaxConnections()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxConnections()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxConnections()", e);
      throw e;
    }
  }
  /**
   * Cursor name length limit, forwarded.
   */
  @Override
  public int getMaxCursorNameLength() throws SQLException {
    try {
      return mWrapped.getMaxCursorNameLength();
    } catch (SQLException exc){
      reportError("getMaxCursorNameLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxCursorNameLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxCursorNameLength()", e);
      throw e;
    }
  }
  /**
   * Maximum index size in bytes, passed through.
   */
  @Override
  public int getMaxIndexLength() throws SQLException {
    try {
      return mWrapped.getMaxIndexLength();
    } catch (SQLException exc){
      reportError("getMaxIndexLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxIndexLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxIndexLength()", e);
      throw e;
    }
  }
  /**
   * Schema name length limit, forwarded.
   */
  @Override
  public int getMaxSchemaNameLength() throws SQLException {
    try {
      return mWrapped.getMaxSchemaNameLength();
    } catch (SQLException exc){
      reportError("getMaxSchemaNameLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxSchemaNameLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxSchemaNameLength()", e);
      throw e;
    }
  }
  /**
   * Procedure name length limit, forwarded.
   */
  @Override
  public int getMaxProcedureNameLength() throws SQLException {
    try {
      return mWrapped.getMaxProcedureNameLength();
    } catch (SQLException exc){
      reportError("getMaxProcedureNameLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxProcedureNameLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxProcedureNameLength()", e);
      throw e;
    }
  }
  /**
   * Catalog name length limit, forwarded.
   */
  @Override
  public int getMaxCatalogNameLength() throws SQLException {
    try {
      return mWrapped.getMaxCatalogNameLength();
    } catch (SQLException exc){
      reportError("getMaxCatalogNameLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxCatalogNameLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxCatalogNameLength()", e);
      throw e;
    }
  }
  /**
   * Row size limit; read it together with doesMaxRowSizeIncludeBlobs to know whether LOB columns
   * count toward it.
   */
  @Override
  public int getMaxRowSize() throws SQLException {
    try {
      return mWrapped.getMaxRowSize();
    } catch (SQLException exc){
      reportError("getMaxRowSize()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxRowSize()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxRowSize()", e);
      throw e;
    }
  }
  /**
   * Qualifies getMaxRowSize; the two are fetched independently, so a failure in one does not
   * affect the other.
   */
  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    try {
      return mWrapped.doesMaxRowSizeIncludeBlobs();
    } catch (SQLException exc){
      reportError("doesMaxRowSizeIncludeBlobs()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("doesMaxRowSizeIncludeBlobs()", re);
      throw re;
    } catch (Error e){
      reportError("doesMaxRowSizeIncludeBlobs()", e);
      throw e;
    }
  }
  /**
   * Statement text length limit, forwarded.
   */
  @Override
  public int getMaxStatementLength() throws SQLException {
    try {
      return mWrapped.getMaxStatementLength();
    } catch (SQLException exc){
      reportError("getMaxStatementLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxStatementLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxStatementLength()", e);
      throw e;
    }
  }
  /**
   * Limit on concurrently open statements, forwarded.
   */
  @Override
  public int getMaxStatements() throws SQLException {
    try {
      return mWrapped.getMaxStatements();
    } catch (SQLException exc){
      reportError("getMaxStatements()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxStatements()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxStatements()", e);
      throw e;
    }
  }
  /**
   * Table name length limit, forwarded.
   */
  @Override
  public int getMaxTableNameLength() throws SQLException {
    try {
      return mWrapped.getMaxTableNameLength();
    } catch (SQLException exc){
      reportError("getMaxTableNameLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxTableNameLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxTableNameLength()", e);
      throw e;
    }
  }
  /**
   * Limit on tables in one SELECT, forwarded.
   */
  @Override
  public int getMaxTablesInSelect() throws SQLException {
    try {
      return mWrapped.getMaxTablesInSelect();
    } catch (SQLException exc){
      reportError("getMaxTablesInSelect()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxTablesInSelect()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxTablesInSelect()", e);
      throw e;
    }
  }
  /**
   * User name length limit, last of the limit queries.
   */
  @Override
  public int getMaxUserNameLength() throws SQLException {
    try {
      return mWrapped.getMaxUserNameLength();
    } catch (SQLException exc){
      reportError("getMaxUserNameLength()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getMaxUserNameLength()", re);
      throw re;
    } catch (Error e){
      reportError("getMaxUserNameLength()", e);
      throw e;
    }
  }
  /**
   * Returns one of Connection's TRANSACTION_ constants as the driver reports it; the wrapper does
   * not check the value.
   */
  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    try {
      return mWrapped.getDefaultTransactionIsolation();
    } catch (SQLException exc){
      reportError("getDefaultTransactionIsolation()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getDefaultTransactionIsolation()", re);
      throw re;
    } catch (Error e){
      reportError("getDefaultTransactionIsolation()", e);
      throw e;
    }
  }
  /**
   * Transaction support flag, forwarded.
   */
  @Override
  public boolean supportsTransactions() throws SQLException {
    try {
      return mWrapped.supportsTransactions();
    } catch (SQLException exc){
      reportError("supportsTransactions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsTransactions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsTransactions()", e);
      throw e;
    }
  }
  /**
   * level is passed to the driver unchecked. An unknown level is for the driver to reject, and if
   * it throws, the failure is counted like any other.
   */
  @Override
  public boolean supportsTransactionIsolationLevel(int level)
      throws SQLException {
    try {
      return mWrapped.supportsTransactionIsolationLevel(level);
    } catch (SQLException exc){
      reportError("supportsTransactionIsolationLevel()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsTransactionIsolationLevel()", re);
      throw re;
    } catch (Error e){
      reportError("supportsTransactionIsolationLevel()", e);
      throw e;
    }
  }
  /**
   * First of four flags on mixing data definition with transactions, each forwarded on its own.
   */
  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions()
      throws SQLException {
    try {
      return mWrapped.supportsDataDefinitionAndDataManipulationTransactions();
    } catch (SQLException exc){
      reportError("supportsDataDefinitionAndDataManipulationTransactions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsDataDefinitionAndDataManipulationTransactions()", re);
      throw re;
    } catch (Error e){
      reportError("supportsDataDefinitionAndDataManipulationTransactions()", e);
      throw e;
    }
  }
  /**
   * Forwards whether transactions may hold only data manipulation statements.
   */
  @Override
  public boolean supportsDataManipulationTransactionsOnly()
      throws SQLException {
    try {
      return mWrapped.supportsDataManipulationTransactionsOnly();
    } catch (SQLException exc){
      reportError("supportsDataManipulationTransactionsOnly()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsDataManipulationTransactionsOnly()", re);
      throw re;
    } catch (Error e){
      reportError("supportsDataManipulationTransactionsOnly()", e);
      throw e;
    }
  }
  /**
   * Forwards whether a data definition statement commits the open transaction.
   */
  @Override
  public boolean dataDefinitionCausesTransactionCommit()
      throws SQLException {
    try {
      return mWrapped.dataDefinitionCausesTransactionCommit();
    } catch (SQLException exc){
      reportError("dataDefinitionCausesTransactionCommit()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("dataDefinitionCausesTransactionCommit()", re);
      throw re;
    } catch (Error e){
      reportError("dataDefinitionCausesTransactionCommit()", e);
      throw e;
    }
  }
  /**
   * Forwards whether data definition statements inside a transaction are ignored.
   */
  @Override
  public boolean dataDefinitionIgnoredInTransactions()
      throws SQLException {
    try {
      return mWrapped.dataDefinitionIgnoredInTransactions();
    } catch (SQLException exc){
      reportError("dataDefinitionIgnoredInTransactions()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("dataDefinitionIgnoredInTransactions()", re);
      throw re;
    } catch (Error e){
      reportError("dataDefinitionIgnoredInTransactions()", e);
      throw e;
    }
  }
  /**
   * First of the result-set queries. A non-null driver ResultSet is wrapped in a
   * MonitoredResultSet that shares this object's log, stats and id. The wrapper is built inside
   * the try, so a RuntimeException from its constructor is also reported, under getProcedures().
   */
  @Override
  public ResultSet getProcedures(String catalog, String schemaPattern,
      String procedureNamePattern) throws SQLException {
    try {
      // Arguments, including null catalog or pattern values, go to the driver unchanged; any
      // pattern wildcards are interpreted by the driver.
      ResultSet ret = mWrapped.getProcedures(catalog, schemaPattern, procedureNamePattern);
      // A null from the driver is returned as null, so no MonitoredResultSet is ever built around
      // a null cursor.
      if (ret == null){return null;}
      // A new wrapper is made on every call, and this object keeps no reference to it.
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getProcedures()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getProcedures()", re);
      throw re;
    } catch (Error e){
      reportError("getProcedures()", e);
      throw e;
    }
  }
  /**
   * Procedure parameter and result column description, wrapped the same way as getProcedures.
   */
  @Override
  public ResultSet getProcedureColumns(String catalog, String schemaPattern,
      String procedureNamePattern, String columnNamePattern)
          throws SQLException {
    try {
      ResultSet ret = mWrapped.getProcedureColumns(catalog, schemaPattern, procedureNamePattern, columnNamePattern);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getProcedureColumns()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getProcedureColumns()", re);
      throw re;
    } catch (Error e){
      reportError("getProcedureColumns()", e);
      throw e;
    }
  }
  /**
   * The types array is handed to the driver as the same reference, without copying. JDBC treats a
   * null array as all table types.
   */
  @Override
  public ResultSet getTables(String catalog, String schemaPattern,
      String tableNamePattern, String[] types) throws SQLException {
    try {
      ResultSet ret = mWrapped.getTables(catalog, schemaPattern, tableNamePattern, types);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getTables()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getTables()", re);
      throw re;
    } catch (Error e){
      reportError("getTables()", e);
      throw e;
    }
  }
  /**
   * No-argument schema listing, wrapped if non-null. The two-argument getSchemas further down is
   * not forwarded at all.
   */
  @Override
  public ResultSet getSchemas() throws SQLException {
    try {
      ResultSet ret = mWrapped.getSchemas();
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getSchemas()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getSchemas()", re);
      throw re;
    } catch (Error e){
      reportError("getSchemas()", e);
      throw e;
    }
  }
  /**
   * Catalog listing, monitored through a MonitoredResultSet.
   */
  @Override
  public ResultSet getCatalogs() throws SQLException {
    try {
      ResultSet ret = mWrapped.getCatalogs();
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getCatalogs()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getCatalogs()", re);
      throw re;
    } catch (Error e){
      reportError("getCatalogs()", e);
      throw e;
    }
  }
  /**
   * Table type listing. Its values are what getTables accepts in its types array.
   */
  @Override
  public ResultSet getTableTypes() throws SQLException {
    try {
      ResultSet ret = mWrapped.getTableTypes();
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getTableTypes()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getTableTypes()", re);
      throw re;
    } catch (Error e){
      reportError("getTableTypes()", e);
      throw e;
    }
  }
  /**
   * Column descriptions matching the patterns, returned as a monitored result set.
   */
  @Override
  public ResultSet getColumns(String catalog, String schemaPattern,
      String tableNamePattern, String columnNamePattern)
          throws SQLException {
    try {
      ResultSet ret = mWrapped.getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getColumns()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getColumns()", re);
      throw re;
    } catch (Error e){
      reportError("getColumns()", e);
      throw e;
    }
  }
  /**
   * Column privileges for one table. table is a plain name, while columnNamePattern is a pattern.
   */
  @Override
  public ResultSet getColumnPrivileges(String catalog, String schema,
      String table, String columnNamePattern) throws SQLException {
    try {
      ResultSet ret = mWrapped.getColumnPrivileges(catalog, schema, table, columnNamePattern);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getColumnPrivileges()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getColumnPrivileges()", re);
      throw re;
    } catch (Error e){
      reportError("getColumnPrivileges()", e);
      throw e;
    }
  }
  /**
   * Table privileges matching the patterns, wrapped like the other queries.
   */
  @Override
  public ResultSet getTablePrivileges(String catalog, String schema,
      String table) throws SQLException {
    try {
      ResultSet ret = mWrapped.getTablePrivileges(catalog, schema, table);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getTablePrivileges()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getTablePrivileges()", re);
      throw re;
    } catch (Error e){
      reportError("getTablePrivileges()", e);
      throw e;
    }
  }
  /**
   * scope and nullable are forwarded unchecked; the driver decides which best-row-identifier
   * columns to return.
   */
  @Override
  public ResultSet getBestRowIdentifier(String catalog, String schema,
      String table, int scope, boolean nullable) throws SQLException {
    try {
      ResultSet ret = mWrapped.getBestRowIdentifier(catalog, schema, table, scope, nullable);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getBestRowIdentifier()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getBestRowIdentifier()", re);
      throw re;
    } catch (Error e){
      reportError("getBestRowIdentifier()", e);
      throw e;
    }
  }
  /**
   * Columns updated automatically when a row changes, returned wrapped.
   */
  @Override
  public ResultSet getVersionColumns(String catalog, String schema,
      String table) throws SQLException {
    try {
      ResultSet ret = mWrapped.getVersionColumns(catalog, schema, table);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getVersionColumns()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getVersionColumns()", re);
      throw re;
    } catch (Error e){
      reportError("getVersionColumns()", e);
      throw e;
    }
  }
  /**
   * Primary key columns of one table, wrapped if the driver returns a result set.
   */
  @Override
  public ResultSet getPrimaryKeys(String catalog, String schema, String table)
      throws SQLException {
    try {
      ResultSet ret = mWrapped.getPrimaryKeys(catalog, schema, table);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getPrimaryKeys()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getPrimaryKeys()", re);
      throw re;
    } catch (Error e){
      reportError("getPrimaryKeys()", e);
      throw e;
    }
  }
  /**
   * Foreign keys of the given table that point at other tables, wrapped.
   */
  @Override
  public ResultSet getImportedKeys(String catalog, String schema, String table)
      throws SQLException {
    try {
      ResultSet ret = mWrapped.getImportedKeys(catalog, schema, table);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getImportedKeys()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getImportedKeys()", re);
      throw re;
    } catch (Error e){
      reportError("getImportedKeys()", e);
      throw e;
    }
  }
  /**
   * Foreign keys in other tables that point at the given table, wrapped.
   */
  @Override
  public ResultSet getExportedKeys(String catalog, String schema, String table)
      throws SQLException {
    try {
      ResultSet ret = mWrapped.getExportedKeys(catalog, schema, table);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getExportedKeys()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getExportedKeys()", re);
      throw re;
    } catch (Error e){
      reportError("getExportedKeys()", e);
      throw e;
    }
  }
  /**
   * All six arguments are forwarded in the same order, parent table first and then foreign table;
   * swapping them changes which relation the driver describes.
   */
  @Override
  public ResultSet getCrossReference(String parentCatalog,
      String parentSchema, String parentTable, String foreignCatalog,
      String foreignSchema, String foreignTable) throws SQLException {
    try {
      ResultSet ret = mWrapped.getCrossReference(parentCatalog, parentSchema, parentTable, foreignCatalog, foreignSchema, foreignTable);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getCrossReference()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getCrossReference()", re);
      throw re;
    } catch (Error e){
      reportError("getCrossReference()", e);
      throw e;
    }
  }
  /**
   * Data type catalogue of the database, returned as a monitored result set.
   */
  @Override
  public ResultSet getTypeInfo() throws SQLException {
    try {
      ResultSet ret = mWrapped.getTypeInfo();
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getTypeInfo()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getTypeInfo()", re);
      throw re;
    } catch (Error e){
      reportError("getTypeInfo()", e);
      throw e;
    }
  }
  /**
   * unique limits the result to unique indexes and approximate allows estimated statistics; both
   * are forwarded as given.
   */
  @Override
  public ResultSet getIndexInfo(String catalog, String schema, String table,
      boolean unique, boolean approximate) throws SQLException {
    try {
      ResultSet ret = mWrapped.getIndexInfo(catalog, schema, table, unique, approximate);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getIndexInfo()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getIndexInfo()", re);
      throw re;
    } catch (Error e){
      reportError("getIndexInfo()", e);
      throw e;
    }
  }
  /**
   * type is a ResultSet TYPE_ constant, passed unchecked. This affects only the driver's answer,
   * not how this class wraps result sets.
   */
  @Override
  public boolean supportsResultSetType(int type) throws SQLException {
    try {
      return mWrapped.supportsResultSetType(type);
    } catch (SQLException exc){
      reportError("supportsResultSetType()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsResultSetType()", re);
      throw re;
    } catch (Error e){
      reportError("supportsResultSetType()", e);
      throw e;
    }
  }
  /**
   * Forwards the combination of result-set type and concurrency constant.
   */
  @Override
  public boolean supportsResultSetConcurrency(int type, int concurrency)
      throws SQLException {
    try {
      return mWrapped.supportsResultSetConcurrency(type, concurrency);
    } catch (SQLException exc){
      reportError("supportsResultSetConcurrency()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsResultSetConcurrency()", re);
      throw re;
    } catch (Error e){
      reportError("supportsResultSetConcurrency()", e);
      throw e;
    }
  }
  /**
   * The next nine queries each take a result-set type and forward it unchanged; this one asks
   * about a result set's own updates.
   */
  @Override
  public boolean ownUpdatesAreVisible(int type) throws SQLException {
    try {
      return mWrapped.ownUpdatesAreVisible(type);
    } catch (SQLException exc){
      reportError("ownUpdatesAreVisible()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("ownUpdatesAreVisible()", re);
      throw re;
    } catch (Error e){
      reportError("ownUpdatesAreVisible()", e);
      throw e;
    }
  }
  /**
   * Visibility of a result set's own deletes, forwarded.
   */
  @Override
  public boolean ownDeletesAreVisible(int type) throws SQLException {
    try {
      return mWrapped.ownDeletesAreVisible(type);
    } catch (SQLException exc){
      reportError("ownDeletesAreVisible()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("ownDeletesAreVisible()", re);
      throw re;
    } catch (Error e){
      reportError("ownDeletesAreVisible()", e);
      throw e;
    }
  }
  /**
   * Visibility of a result set's own inserts, forwarded.
   */
  @Override
  public boolean ownInsertsAreVisible(int type) throws SQLException {
    try {
      return mWrapped.ownInsertsAreVisible(type);
    } catch (SQLException exc){
      reportError("ownInsertsAreVisible()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("ownInsertsAreVisible()", re);
      throw re;
    } catch (Error e){
      reportError("ownInsertsAreVisible()", e);
      throw e;
    }
  }
  /**
   * Visibility of updates made by others, forwarded.
   */
  @Override
  public boolean othersUpdatesAreVisible(int type) throws SQLException {
    try {
      return mWrapped.othersUpdatesAreVisible(type);
    } catch (SQLException exc){
      reportError("othersUpdatesAreVisible()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("othersUpdatesAreVisible()", re);
      throw re;
    } catch (Error e){
      reportError("othersUpdatesAreVisible()", e);
      throw e;
    }
  }
  /**
   * Visibility of inserts made by others, forwarded.
   */
  @Override
  public boolean othersInsertsAreVisible(int type) throws SQLException {
    try {
      return mWrapped.othersInsertsAreVisible(type);
    } catch (SQLException exc){
      reportError("othersInsertsAreVisible()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("othersInsertsAreVisible()", re);
      throw re;
    } catch (Error e){
      reportError("othersInsertsAreVisible()", e);
      throw e;
    }
  }
  /**
   * Visibility of deletes made by others, forwarded.
   */
  @Override
  public boolean othersDeletesAreVisible(int type) throws SQLException {
    try {
      return mWrapped.othersDeletesAreVisible(type);
    } catch (SQLException exc){
      reportError("othersDeletesAreVisible()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("othersDeletesAreVisible()", re);
      throw re;
    } catch (Error e){
      reportError("othersDeletesAreVisible()", e);
      throw e;
    }
  }
  /**
   * Whether rowUpdated can detect updates for that result-set type.
   */
  @Override
  public boolean updatesAreDetected(int type) throws SQLException {
    try {
      return mWrapped.updatesAreDetected(type);
    } catch (SQLException exc){
      reportError("updatesAreDetected()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("updatesAreDetected()", re);
      throw re;
    } catch (Error e){
      reportError("updatesAreDetected()", e);
      throw e;
    }
  }
  /**
   * Whether rowDeleted can detect deletes, forwarded.
   */
  @Override
  public boolean deletesAreDetected(int type) throws SQLException {
    try {
      return mWrapped.deletesAreDetected(type);
    } catch (SQLException exc){
      reportError("deletesAreDetected()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("deletesAreDetected()", re);
      throw re;
    } catch (Error e){
      reportError("deletesAreDetected()", e);
      throw e;
    }
  }
  /**
   * Whether rowInserted can detect inserts, last of the type-based queries.
   */
  @Override
  public boolean insertsAreDetected(int type) throws SQLException {
    try {
      return mWrapped.insertsAreDetected(type);
    } catch (SQLException exc){
      reportError("insertsAreDetected()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("insertsAreDetected()", re);
      throw re;
    } catch (Error e){
      reportError("insertsAreDetected()", e);
      throw e;
    }
  }
  /**
   * Batch update support flag, forwarded.
   */
  @Override
  public boolean supportsBatchUpdates() throws SQLException {
    try {
      return mWrapped.supportsBatchUpdates();
    } catch (SQLException exc){
      reportError("supportsBatchUpdates()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("supportsBatchUpdates()", re);
      throw re;
    } catch (Error e){
      reportError("supportsBatchUpdates()", e);
      throw e;
    }
  }
  /**
   * Returns the driver's Connection object without wrapping it, unlike the result-set queries.
   * Only a failure of this call itself is counted and logged.
   */
  @Override
  public Connection getConnection() throws SQLException {
    try {
      return mWrapped.getConnection();
    } catch (SQLException exc){
      reportError("getConnection()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getConnection()", re);
      throw re;
    } catch (Error e){
      reportError("getConnection()", e);
      throw e;
    }
  }
  /**
   * The only method here that logs on success. When a log exists and info logging is enabled, it
   * writes a line before delegating, then wraps the result like the other queries.
   */
  @Override
  public ResultSet getUDTs(String catalog, String schemaPattern,
      String typeNamePattern, int[] types) throws SQLException {
    try {
      // The log check and message are inside the try, so a RuntimeException raised while logging
      // is reported under getUDTs() and stops the driver call.
      if (mLog != null && mLog.isLoggingInfo()){
        // The message holds mId and the catalog argument in quotes; a null catalog prints as the
        // text null. The other pattern arguments and the types array are not logged.
        mLog.logInfo(mId + ": CallableStatement.executeQuery(\"" + catalog + "\")");
      }
      // types may be null, which JDBC treats as all user-defined types; it is forwarded unchanged.
      ResultSet ret = mWrapped.getUDTs(catalog, schemaPattern, typeNamePattern, types);
      if (ret == null){return null;}
      return new MonitoredResultSet(ret, mLog, mStats, mId);
    } catch (SQLException exc){
      reportError("getUDTs()", exc);
      throw exc;
    } catch (RuntimeException re){
      reportError("getUDTs()", re);
      throw re;
    } catch (Error e){
      reportError("getUDTs()", e);
      throw e;
    }
  }
  /**
   * Never reaches the delegate. It throws the throwable built by Utils.featureNotSupported(), and
   * since there is no try block the failure is neither counted in mStats nor logged.
   */
  @Override
  public boolean supportsSavepoints() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Named parameter support is not asked of the driver; it throws from Utils.featureNotSupported()
   * with no reporting.
   */
  @Override
  public boolean supportsNamedParameters() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Not forwarded, even though the delegate could answer; callers get the
   * Utils.featureNotSupported() throwable.
   */
  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Generated key support is not forwarded, so callers cannot learn it through this wrapper.
   */
  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Never calls the driver, so no result set, monitored or otherwise, is produced.
   */
  @Override
  public ResultSet getSuperTypes(String catalog, String schemaPattern,
      String typeNamePattern) throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Like getSuperTypes: it throws immediately and the arguments are never read.
   */
  @Override
  public ResultSet getSuperTables(String catalog, String schemaPattern,
      String tableNamePattern) throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Attribute lookup is not forwarded; the four arguments are ignored.
   */
  @Override
  public ResultSet getAttributes(String catalog, String schemaPattern,
      String typeNamePattern, String attributeNamePattern) throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * The holdability argument is ignored, because the method throws before any delegation.
   */
  @Override
  public boolean supportsResultSetHoldability(int holdability)
      throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Not forwarded; the default holdability is unavailable through this wrapper.
   */
  @Override
  public int getResultSetHoldability() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Throws rather than forwarding, unlike getDatabaseProductVersion, which returns the version as
   * text from the driver.
   */
  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Minor database version is not forwarded, matching getDatabaseMajorVersion.
   */
  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * The JDBC version numbers are not forwarded either.
   */
  @Override
  public int getJDBCMajorVersion() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Throws, like getJDBCMajorVersion.
   */
  @Override
  public int getJDBCMinorVersion() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * SQLSTATE convention query, not forwarded; exceptions passing through other methods still carry
   * the driver's own SQLState.
   */
  @Override
  public int getSQLStateType() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * LOB locator update behaviour is not forwarded.
   */
  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Statement pooling support is not forwarded.
   */
  @Override
  public boolean supportsStatementPooling() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Not forwarded. Like every method in this block, it leaves mStats untouched.
   */
  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Client info property listing is not forwarded, so no MonitoredResultSet is created.
   */
  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Function column lookup is not forwarded; its arguments are ignored.
   */
  @Override
  public ResultSet getFunctionColumns(String arg0, String arg1, String arg2, String arg3)
      throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Function listing is not forwarded, unlike getProcedures, which is monitored.
   */
  @Override
  public ResultSet getFunctions(String arg0, String arg1, String arg2)
      throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * RowId lifetime is not forwarded.
   */
  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    throw Utils.featureNotSupported();
  }
  @Override
  public ResultSet getSchemas(String arg0, String arg1) throws SQLException {
    throw Utils.featureNotSupported();
  }
  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    throw Utils.featureNotSupported();
  }
  /**
   * Tests the interface against this wrapper only, never against mWrapped. DatabaseMetaData.class,
   * java.sql.Wrapper.class or Object.class give true, while a driver-specific type gives false
   * even when the delegate implements it. A null pInterface throws NullPointerException from
   * isInstance, and nothing is reported.
   */
  @Override
  public boolean isWrapperFor(Class<?> pInterface) throws SQLException {
    return pInterface.isInstance(this);
  }

  /**
   * Returns this whenever isWrapperFor accepts the type, so unwrap never exposes the delegate;
   * getWrapped is the way to reach it.
   */
  @Override
  public <T> T unwrap(Class<T> pInterface) throws SQLException {
    if (isWrapperFor(pInterface)) {
      // The unchecked cast holds because isInstance has just confirmed that this object is a T.
      return (T) this;
    }
    // Any other type, including the delegate's own classes, ends in a SQLException naming the
    // requested interface. This exception is created here and is not passed to reportError.
    throw new SQLException(
        "No proxy or receiver found for interface: " + pInterface);
  }
  

  //-------------------------------------
  // JDBC 4.1 methods, passed to the wrapped metadata

  public ResultSet getPseudoColumns(String pCatalog, String pSchemaPattern, String pTableNamePattern, String pColumnNamePattern) throws SQLException {
    // Forwarded with no try block and no MonitoredResultSet, so the driver's result set is
    // returned as is and failures are neither counted nor logged. A null delegate gives an
    // unreported NullPointerException.
    return mWrapped.getPseudoColumns(pCatalog, pSchemaPattern, pTableNamePattern, pColumnNamePattern);
  }
  /**
   * A direct call like getPseudoColumns: the answer and any failure reach the caller without
   * touching mStats or mLog.
   */
  public boolean generatedKeyAlwaysReturned() throws SQLException { return mWrapped.generatedKeyAlwaysReturned(); }
}
