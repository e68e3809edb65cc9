/*
 * Wraps a JDBC ResultSet so that most calls are forwarded to an inner result set, while failures
 * are counted and logged and, with debug logging on, reads are traced. The forwarding methods,
 * except the two typed getObject overloads at the end, run the inner call in a try block. Its
 * catch clauses pass any SQLException, RuntimeException or Error to reportError, which raises the
 * error count in the shared ConnectionStats and logs the failure under the id prefix; the same
 * object is then rethrown. Most value getters log the column before the read and the value after
 * it, and next also raises the row counter.
 */
package atg.service.resourcepool;

import atg.nucleus.logging.ApplicationLogging;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * Holds no state beyond the four references set in the constructor, so its behaviour follows the
 * wrapped result set, the log settings and the stats object it was given. Methods that neither
 * forward nor throw Utils.featureNotSupported() are limited to reportError, the accessors and the
 * Wrapper pair.
 */
public class MonitoredResultSet implements ResultSet
{
    // ===================================================================
    /** Class version string */
    public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/resourcepool/MonitoredResultSet.java#2 $$Change: 651448 $";

    // ===================================================================
    // Properties
    
    /** An inner wrapped ResultSet. */
    ResultSet mWrapped;
    /**
     * Returns the inner driver result set itself. Any call made on that object directly skips the
     * error counting, row counting and debug tracing this wrapper adds.
     */
    public ResultSet getWrapped() { return mWrapped; }
    /**
     * Replaces the target of every later forwarded call. The log, stats and id are kept, so counts
     * from the new result set add to the same ConnectionStats. The previous result set is not
     * closed here; whoever swapped it remains responsible for it.
     */
    public void setWrapped(ResultSet pWrapped) { mWrapped = pWrapped; }

    /** An ApplicationLogging that we can use to write log messages. */
    ApplicationLogging mLog;

    /** The counters for the associated connection. */
    ConnectionStats mStats;

    /** The description used to prefix this result set's log messages. */
    String mId;

    // ===================================================================
    // Constructor(s)

    /** Constructor */
    public MonitoredResultSet (ResultSet pWrapped, ApplicationLogging pLog,
                               ConnectionStats pStats, String pId)
    { mWrapped = pWrapped;
      // May be null. Every use checks it for null first, so a null log turns off both debug
      // tracing and error logging and has no other effect on the forwarded calls.
      mLog = pLog;
      // May be null. Both places that touch it, reportError and next, test for null first, so a
      // null stats object only turns off counting.
      mStats = pStats;
      // Stored as given and concatenated in front of each log message. A null id prints as the
      // four letters null in the log, since string concatenation turns a null reference into that
      // text.
      mId = pId;
    }

    //-----------------------------------------------------------------------
    // error reporting
    //-----------------------------------------------------------------------

    /** Increment the error count and record the current exception into the
        log. */
    void reportError (String pMethod, Throwable pThrowable) {
        // The error count rises before any logging is attempted, so a failure is still counted
        // when the log is null or error logging is switched off.
        if (mStats != null)
            mStats.incrementErrorCount();
        // The message joins the id, the fixed text "ResultSet." and the method name passed in,
        // which already carries its parentheses. With an id of pool-7 and pMethod "getInt()", the
        // line reads "pool-7: ResultSet.getInt()" and the throwable is attached. Index and label
        // overloads pass the same name, so their failures read alike. If logging itself throws,
        // that exception leaves the caller's method in place of the original one.
        if ((mLog != null) && mLog.isLoggingError())
            mLog.logError(mId + ": ResultSet." + pMethod, pThrowable);
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean next ()
            throws SQLException
    { if (mStats != null) mStats.incrementResultSetRowCount();
      // The row counter rises before the try and before the driver is asked, so every call counts.
      // This includes the last call that returns false and any call that fails. Reading a
      // three-row result to its end takes four calls and raises the counter by four.
      try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.next ()"); 
            // The boolean from the driver is returned unchanged, and no debug line records it. A
            // failure here is reported as "next()". Because the row counter was already raised,
            // one failing call moves both the row count and the error count by one.
            return mWrapped.next();
          } catch (SQLException exc)    { reportError("next()", exc); throw exc;
          } catch (RuntimeException re) { reportError("next()", re);  throw re;
          } catch (Error e)             { reportError("next()", e);   throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void close ()
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.close ()"); 
            // The debug line is written before the close is attempted, so it appears even when the
            // close fails. A successful close changes no counter, and this wrapper keeps its
            // references afterwards; later calls still reach the closed inner result set.
            mWrapped.close();
          } catch (SQLException exc)    { reportError("close()", exc);
                                          // A failed close is counted and logged, then rethrown
                                          // unchanged so the caller still learns that the close
                                          // did not succeed.
                                          throw exc;
          } catch (RuntimeException re) { reportError("close()", re);
                                          // Unchecked failures are counted the same way. For
                                          // instance, when no inner result set was ever set, the
                                          // NullPointerException from the call lands here. The
                                          // original object is rethrown, so its stack trace still
                                          // points at where it arose.
                                          throw re;
          } catch (Error e)             { reportError("close()", e);
                                          // Errors also pass through reportError before being
                                          // rethrown. That keeps the error count consistent, since
                                          // every exit by throw from the try block raises it
                                          // exactly once when stats are present.
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean wasNull ()
            throws SQLException
    { try { boolean ret = mWrapped.wasNull();
            // Forwarded without a debug line. None of the logging in the getters touches the inner
            // result set, so wasNull still answers for the last column read through this wrapper,
            // as JDBC requires.
            return ret;
          } catch (SQLException exc)    { reportError("wasNull()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("wasNull()", re);
                                          throw re;
          } catch (Error e)             { reportError("wasNull()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public String getString (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getString(" + columnIndex + ")"); 
            // Reads by 1-based column index. The debug line just before names the index, so a
            // failing read can be matched in the log to the column that caused it.
            String ret = mWrapped.getString(columnIndex);
            // The value is logged inside quotes. A SQL NULL comes back as a null reference and
            // prints as null, so in the log it looks the same as a column holding that literal
            // text; wasNull tells them apart.
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getString = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getString()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getString()", re);
                                          throw re;
          } catch (Error e)             { reportError("getString()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean getBoolean (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBoolean(" + columnIndex + ")"); 
            // Primitive getters cannot return null. For a SQL NULL, JDBC drivers return false
            // here, and a caller that must tell the two apart calls wasNull afterwards, which this
            // wrapper forwards unchanged.
            boolean ret = mWrapped.getBoolean(columnIndex);
            // The boolean is printed as true or false inside quotes, giving for example the line
            // pool-7: ResultSet.getBoolean = "true".
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBoolean = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBoolean()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBoolean()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBoolean()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public byte getByte (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getByte(" + columnIndex + ")"); 
            // The byte is logged as a signed decimal by string concatenation. A stored bit pattern
            // of all ones therefore shows as "-1", not 255. A SQL NULL reads as 0 under JDBC
            // rules.
            byte ret = mWrapped.getByte(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getByte = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getByte()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getByte()", re);
                                          throw re;
          } catch (Error e)             { reportError("getByte()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public short getShort (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getShort(" + columnIndex + ")"); 
            // Works like getByte, with a short. A value of 1200 logs as "1200". A SQL NULL reads
            // as 0, so wasNull is the only way to tell the two apart.
            short ret = mWrapped.getShort(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getShort = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getShort()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getShort()", re);
                                          throw re;
          } catch (Error e)             { reportError("getShort()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int getInt (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getInt(" + columnIndex + ")"); 
            // With id pool-7 and column 3 holding 42, debug logging writes two lines around this
            // call: pool-7: ResultSet.getInt(3), then pool-7: ResultSet.getInt = "42". When the
            // read fails only the first line appears, followed by the error entry from
            // reportError.
            int ret = mWrapped.getInt(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getInt = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getInt()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getInt()", re);
                                          throw re;
          } catch (Error e)             { reportError("getInt()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public long getLong (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getLong(" + columnIndex + ")"); 
            // The long is printed in plain decimal with no suffix, so 9000000000 logs as
            // "9000000000". The value itself is returned exactly as the driver produced it.
            long ret = mWrapped.getLong(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getLong = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getLong()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getLong()", re);
                                          throw re;
          } catch (Error e)             { reportError("getLong()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public float getFloat (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getFloat(" + columnIndex + ")"); 
            // The float is printed by Float.toString, so 1.5 logs as "1.5" and ten billion logs as
            // "1.0E10". Any narrowing from the database type happens inside the driver, before the
            // value reaches this method.
            float ret = mWrapped.getFloat(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getFloat = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getFloat()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getFloat()", re);
                                          throw re;
          } catch (Error e)             { reportError("getFloat()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public double getDouble (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDouble(" + columnIndex + ")"); 
            // The double is printed by Double.toString: 0.1 logs as "0.1" and a not-a-number
            // result logs as "NaN". No rounding or conversion is applied on the way out.
            double ret = mWrapped.getDouble(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDouble = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getDouble()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getDouble()", re);
                                          throw re;
          } catch (Error e)             { reportError("getDouble()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public BigDecimal getBigDecimal (int columnIndex, int scale)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal(" + columnIndex + "," + scale + ")"); 
            // The index and the scale both appear in the first debug line, and the scale is handed
            // on to the driver, which sets the number of digits after the point. This two-argument
            // form is deprecated in the ResultSet interface but still forwarded.
            BigDecimal ret = mWrapped.getBigDecimal(columnIndex,scale);
            // A BigDecimal prints through its toString, which may use exponent notation. A value
            // of one thousand with negative scale logs as "1E+3", while a null from a SQL NULL
            // logs as "null".
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBigDecimal()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBigDecimal()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBigDecimal()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public BigDecimal getBigDecimal (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal(" + columnIndex + ")"); 
            // The driver chooses the scale here, since none is passed. Only the index is logged
            // before the read.
            BigDecimal ret = mWrapped.getBigDecimal(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBigDecimal()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBigDecimal()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBigDecimal()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public BigDecimal getBigDecimal (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal(" + columnName + ")"); 
            // The column is looked up by label inside the driver. A label not present in the
            // result set makes the driver throw, and that failure is counted and logged as
            // "getBigDecimal()".
            BigDecimal ret = mWrapped.getBigDecimal(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBigDecimal()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBigDecimal()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBigDecimal()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public byte[] getBytes (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBytes(" + columnIndex + ")"); 
            // Unlike the other getters, this one never logs the bytes themselves, only their
            // count, which keeps large binary values out of the debug log.
            byte[] ret = mWrapped.getBytes(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug()) {
                String displayValue = null;
                // For a null result displayValue stays null and the line ends in null. A
                // sixteen-byte value logs as "byte[16]": the closing bracket is a char literal,
                // and concatenation appends it as one character.
                if (ret != null) displayValue = "byte[" + ret.length + ']';
                mLog.logDebug(mId + ": ResultSet.getBytes = " + displayValue);
            }
            return ret;
          } catch (SQLException exc)    { reportError("getBytes()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBytes()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBytes()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Date getDate (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDate(" + columnIndex + ")"); 
            // The java.sql.Date is printed by its toString, which uses year-month-day form in the
            // JVM's default time zone. The object returned is the one the driver produced.
            Date ret = mWrapped.getDate(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDate = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getDate()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getDate()", re);
                                          throw re;
          } catch (Error e)             { reportError("getDate()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Time getTime (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTime(" + columnIndex + ")"); 
            // The java.sql.Time is printed by its toString in hours, minutes and seconds; any
            // fraction of a second the driver holds is not shown in the log.
            Time ret = mWrapped.getTime(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTime = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getTime()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTime()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTime()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Timestamp getTimestamp (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTimestamp(" + columnIndex + ")"); 
            // Timestamp.toString includes the fractional seconds, so the logged form carries more
            // detail than getDate or getTime would for the same column.
            Timestamp ret = mWrapped.getTimestamp(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTimestamp = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getTimestamp()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTimestamp()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTimestamp()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public InputStream getAsciiStream (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getAsciiStream(" + columnIndex + ")"); 
            // The log shows the stream object's toString, not its bytes, so tracing never consumes
            // data from the stream. Under JDBC rules the stream must be read before the next
            // column getter is called, and that still applies through this wrapper.
            InputStream ret = mWrapped.getAsciiStream(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getAsciiStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getAsciiStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getAsciiStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getAsciiStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public InputStream getUnicodeStream (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getUnicodeStream(" + columnIndex + ")"); 
            // This deprecated getter is forwarded like the others. As with every stream getter
            // here, only the stream object is logged and the caller must read it before moving on
            // to other columns.
            InputStream ret = mWrapped.getUnicodeStream(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getUnicodeStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getUnicodeStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getUnicodeStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getUnicodeStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public InputStream getBinaryStream (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream(" + columnIndex + ")"); 
            // The binary stream is passed back as the driver produced it. Logging records only its
            // toString, so no bytes are taken from it before the caller reads.
            InputStream ret = mWrapped.getBinaryStream(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBinaryStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBinaryStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBinaryStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Reader getCharacterStream(int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getCharacterStream(" + columnIndex + ")"); 
            // Returns the driver's Reader unchanged. Reading it is left entirely to the caller,
            // and the log shows only which Reader object came back.
            Reader ret = mWrapped.getCharacterStream(columnIndex);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getCharacterStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getCharacterStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getCharacterStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getCharacterStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Reader getCharacterStream(String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getCharacterStream(" + columnName + ")"); 
            // Label form of the character stream getter. A label the driver cannot find throws,
            // and the failure is counted under "getCharacterStream()", the same name the index
            // form uses.
            Reader ret = mWrapped.getCharacterStream(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getCharacterStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getCharacterStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getCharacterStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getCharacterStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public String getString (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getString(" + columnName + ")"); 
            // Label form of getString. With label NAME, the first debug line reads pool-7:
            // ResultSet.getString(NAME); the label is printed bare, without quotes, while the
            // value on the second line is quoted.
            String ret = mWrapped.getString(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getString = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getString()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getString()", re);
                                          throw re;
          } catch (Error e)             { reportError("getString()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean getBoolean (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBoolean(" + columnName + ")"); 
            // Returns false for a SQL NULL under JDBC rules. The label is what the driver
            // resolves, so a misspelt name fails here and is counted rather than silently
            // returning false.
            boolean ret = mWrapped.getBoolean(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBoolean = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBoolean()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBoolean()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBoolean()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public byte getByte (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getByte(" + columnName + ")"); 
            // Label form of getByte. The value is logged as a signed decimal, and any failure is
            // reported under the shared name "getByte()".
            byte ret = mWrapped.getByte(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getByte = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getByte()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getByte()", re);
                                          throw re;
          } catch (Error e)             { reportError("getByte()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public short getShort (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getShort(" + columnName + ")"); 
            // Label form of getShort. The driver resolves the label on each call; the wrapper
            // keeps no cache of label-to-index lookups.
            short ret = mWrapped.getShort(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getShort = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getShort()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getShort()", re);
                                          throw re;
          } catch (Error e)             { reportError("getShort()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int getInt (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getInt(" + columnName + ")"); 
            // Label form of getInt. With label QTY holding 7, debug output is pool-7:
            // ResultSet.getInt(QTY), then pool-7: ResultSet.getInt = "7".
            int ret = mWrapped.getInt(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getInt = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getInt()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getInt()", re);
                                          throw re;
          } catch (Error e)             { reportError("getInt()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public long getLong (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getLong(" + columnName + ")"); 
            // Label form of getLong. The value is returned as the driver gives it, and the log
            // prints it in plain decimal.
            long ret = mWrapped.getLong(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getLong = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getLong()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getLong()", re);
                                          throw re;
          } catch (Error e)             { reportError("getLong()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public float getFloat (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getFloat(" + columnName + ")"); 
            // Label form of getFloat. Float.toString formats the value for the log, so very large
            // or small values appear in exponent form.
            float ret = mWrapped.getFloat(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getFloat = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getFloat()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getFloat()", re);
                                          throw re;
          } catch (Error e)             { reportError("getFloat()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public double getDouble (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDouble(" + columnName + ")"); 
            // Label form of getDouble. The log line uses Double.toString, while the return value
            // is the exact double from the driver.
            double ret = mWrapped.getDouble(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDouble = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getDouble()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getDouble()", re);
                                          throw re;
          } catch (Error e)             { reportError("getDouble()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public BigDecimal getBigDecimal (String columnName, int scale)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal(" + columnName + ")"); 
            // Both the label and the scale are handed to the driver, but the debug line before the
            // call prints only the label.
            BigDecimal ret = mWrapped.getBigDecimal(columnName,scale);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBigDecimal = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBigDecimal()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBigDecimal()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBigDecimal()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public byte[] getBytes (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBytes(" + columnName + ")"); 
            // Label form of getBytes. As with the index form, only the length reaches the log,
            // never the byte content.
            byte[] ret = mWrapped.getBytes(columnName);
            if ((mLog != null) && mLog.isLoggingDebug()) {
                String displayValue = null;
                // A null array leaves displayValue null, so the line ends in null; a 3-byte array
                // gives "byte[3]".
                if (ret != null) displayValue = "byte[" + ret.length + ']';
                mLog.logDebug(mId + ": ResultSet.getBytes = " + displayValue);
            }
            return ret;
          } catch (SQLException exc)    { reportError("getBytes()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBytes()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBytes()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Date getDate (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDate(" + columnName + ")"); 
            // Label form of getDate. The date is logged in the year-month-day form of
            // Date.toString.
            Date ret = mWrapped.getDate(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getDate = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getDate()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getDate()", re);
                                          throw re;
          } catch (Error e)             { reportError("getDate()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Time getTime (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTime(" + columnName + ")"); 
            // Label form of getTime. It returns whatever Time the driver builds and logs it in
            // hours, minutes and seconds.
            Time ret = mWrapped.getTime(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTime = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getTime()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTime()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTime()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Timestamp getTimestamp (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTimestamp(" + columnName + ")"); 
            // Label form of getTimestamp. The fractional seconds appear in the logged value.
            Timestamp ret = mWrapped.getTimestamp(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getTimestamp = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getTimestamp()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTimestamp()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTimestamp()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public InputStream getAsciiStream (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getAsciiStream(" + columnName + ")"); 
            // Label form of getAsciiStream. Logging shows only the stream object, so the stream is
            // still unread when it reaches the caller.
            InputStream ret = mWrapped.getAsciiStream(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getAsciiStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getAsciiStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getAsciiStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getAsciiStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public InputStream getUnicodeStream (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getUnicodeStream(" + columnName + ")"); 
            // Label form of the deprecated Unicode stream getter. It is forwarded with the same
            // logging shape as the other stream getters.
            InputStream ret = mWrapped.getUnicodeStream(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getUnicodeStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getUnicodeStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getUnicodeStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getUnicodeStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public InputStream getBinaryStream (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream(" + columnName + ")"); 
            // Label form of getBinaryStream. The caller owns the returned stream and must read it
            // before requesting other columns.
            InputStream ret = mWrapped.getBinaryStream(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream = \"" + ret + "\""); 
            return ret;
          } catch (SQLException exc)    { reportError("getBinaryStream()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBinaryStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBinaryStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public SQLWarning getWarnings ()
            throws SQLException
    { try { SQLWarning ret = mWrapped.getWarnings();
            // Forwarded with no debug line. The driver's warning chain is returned as is; warnings
            // are never counted as errors, since only thrown exceptions reach reportError.
            return ret;
          } catch (SQLException exc)    { reportError("getWarnings()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getWarnings()", re);
                                          throw re;
          } catch (Error e)             { reportError("getWarnings()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void clearWarnings ()
            throws SQLException
    { try { mWrapped.clearWarnings();
          } catch (SQLException exc)    { reportError("clearWarnings()", exc);
                                          // A failure while clearing warnings is counted like any
                                          // other. A successful clear is not logged at all.
                                          throw exc;
          } catch (RuntimeException re) { reportError("clearWarnings()", re);
                                          throw re;
          } catch (Error e)             { reportError("clearWarnings()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public String getCursorName ()
            throws SQLException
    { try { String ret = mWrapped.getCursorName();
            // Returns the driver's cursor name unchanged. No debug tracing is done for this
            // metadata-style call.
            return ret;
          } catch (SQLException exc)    { reportError("getCursorName()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getCursorName()", re);
                                          throw re;
          } catch (Error e)             { reportError("getCursorName()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public ResultSetMetaData getMetaData ()
            throws SQLException
    { try { ResultSetMetaData ret = mWrapped.getMetaData();
            // The driver's metadata is passed to a new MonitoredResultSetMetaData along with this
            // wrapper's log, stats and id. Each call therefore builds a fresh wrapper object, and
            // the caller never receives the bare driver metadata from this method.
            return new MonitoredResultSetMetaData(ret,mLog,mStats,mId);
          } catch (SQLException exc)    { reportError("getMetaData()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getMetaData()", re);
                                          throw re;
          } catch (Error e)             { reportError("getMetaData()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Object getObject (int columnIndex)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getObject(" + columnIndex + ")"); 
            // Reads a column as an Object of whatever type the driver maps it to. The index
            // appears in the debug line before the call.
            Object ret = mWrapped.getObject(columnIndex);
            // The second debug line gives the value in quotes, followed by the runtime class name,
            // or a question mark when the value is null. For example, an Integer 5 prints "5" with
            // class java.lang.Integer, which shows which Java type the driver chose.
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream = \"" + ret + "\" class " + ((ret == null) ? "?" : ret.getClass ().getName ())); 
            return ret;
          } catch (SQLException exc)    { reportError("getObject()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("getObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Object getObject (String columnName)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getObject(" + columnName + ")"); 
            // Label form of getObject. It logs the same value-and-class line after the read, and
            // the class name falls back to a question mark for null.
            Object ret = mWrapped.getObject(columnName);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream = \"" + ret + "\" class " + ((ret == null) ? "?" : ret.getClass ().getName ())); 
            return ret;
          } catch (SQLException exc)    { reportError("getObject()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("getObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int findColumn (String columnName)
            throws SQLException
    { try { int ret = mWrapped.findColumn(columnName);
            // Maps a label to its 1-based index inside the driver, without tracing. An unknown
            // label throws and is counted under "findColumn()".
            return ret;
          } catch (SQLException exc)    { reportError("findColumn()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("findColumn()", re);
                                          throw re;
          } catch (Error e)             { reportError("findColumn()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean isBeforeFirst ()
            throws SQLException
    { try { boolean ret = mWrapped.isBeforeFirst();
            // Position checks like this one are forwarded with no debug line and leave the row
            // counter alone.
            return ret;
          } catch (SQLException exc)    { reportError("isBeforeFirst()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("isBeforeFirst()", re);
                                          throw re;
          } catch (Error e)             { reportError("isBeforeFirst()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean isAfterLast ()
            throws SQLException
    { try { boolean ret = mWrapped.isAfterLast();
            // Returns the driver's answer directly. Position queries are never traced, even with
            // debug logging on.
            return ret;
          } catch (SQLException exc)    { reportError("isAfterLast()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("isAfterLast()", re);
                                          throw re;
          } catch (Error e)             { reportError("isAfterLast()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean isFirst ()
            throws SQLException
    { try { boolean ret = mWrapped.isFirst();
            // Forwarded as is; whether this is supported for a given cursor type is decided by the
            // driver, and a refusal is counted as an error here.
            return ret;
          } catch (SQLException exc)    { reportError("isFirst()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("isFirst()", re);
                                          throw re;
          } catch (Error e)             { reportError("isFirst()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean isLast ()
            throws SQLException
    { try { boolean ret = mWrapped.isLast();
            // Some drivers must fetch ahead to answer this. Any failure they raise is counted and
            // rethrown unchanged.
            return ret;
          } catch (SQLException exc)    { reportError("isLast()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("isLast()", re);
                                          throw re;
          } catch (Error e)             { reportError("isLast()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void beforeFirst ()
            throws SQLException
    { try { mWrapped.beforeFirst();
          } catch (SQLException exc)    { reportError("beforeFirst()", exc);
                                          // Cursor moves other than next never touch the row
                                          // counter, so scrolling back over rows does not inflate
                                          // the count.
                                          throw exc;
          } catch (RuntimeException re) { reportError("beforeFirst()", re);
                                          throw re;
          } catch (Error e)             { reportError("beforeFirst()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void afterLast ()
            throws SQLException
    { try { mWrapped.afterLast();
          } catch (SQLException exc)    { reportError("afterLast()", exc);
                                          // Moving past the last row is forwarded without
                                          // counting. Only next contributes to the row count.
                                          throw exc;
          } catch (RuntimeException re) { reportError("afterLast()", re);
                                          throw re;
          } catch (Error e)             { reportError("afterLast()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean first ()
            throws SQLException
    { try { boolean ret = mWrapped.first();
            // Jumps to the first row without raising the row counter, even though a row may now be
            // current. Counting rows read this way is left uncounted.
            return ret;
          } catch (SQLException exc)    { reportError("first()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("first()", re);
                                          throw re;
          } catch (Error e)             { reportError("first()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean last ()
            throws SQLException
    { try { boolean ret = mWrapped.last();
            // Jumps to the last row; the row counter is unchanged, and a forward-only cursor makes
            // the driver throw, which is counted.
            return ret;
          } catch (SQLException exc)    { reportError("last()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("last()", re);
                                          throw re;
          } catch (Error e)             { reportError("last()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int getRow ()
            throws SQLException
    { try { int ret = mWrapped.getRow();
            // Returns the driver's row number, 1-based with 0 meaning no current row. This is
            // independent of the row counter this wrapper raises in next.
            return ret;
          } catch (SQLException exc)    { reportError("getRow()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getRow()", re);
                                          throw re;
          } catch (Error e)             { reportError("getRow()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean absolute (int row)
            throws SQLException
    { try { boolean ret = mWrapped.absolute(row);
            // The row argument is passed through unchanged, so negative values keep their JDBC
            // meaning of counting back from the end, as the driver implements it.
            return ret;
          } catch (SQLException exc)    { reportError("absolute()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("absolute()", re);
                                          throw re;
          } catch (Error e)             { reportError("absolute()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean relative (int rows)
            throws SQLException
    { try { boolean ret = mWrapped.relative(rows);
            // Moves by the given offset, which may be negative or zero. The row counter is not
            // changed, whatever the offset.
            return ret;
          } catch (SQLException exc)    { reportError("relative()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("relative()", re);
                                          throw re;
          } catch (Error e)             { reportError("relative()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean previous ()
            throws SQLException
    { try { boolean ret = mWrapped.previous();
            // Moves back one row. Unlike next, this does not raise the row counter, so the count
            // reflects forward calls to next only.
            return ret;
          } catch (SQLException exc)    { reportError("previous()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("previous()", re);
                                          throw re;
          } catch (Error e)             { reportError("previous()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int getFetchDirection ()
            throws SQLException
    { try { int ret = mWrapped.getFetchDirection();
            // Returns the driver's direction constant unchanged; no tracing is done.
            return ret;
          } catch (SQLException exc)    { reportError("getFetchDirection()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getFetchDirection()", re);
                                          throw re;
          } catch (Error e)             { reportError("getFetchDirection()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void setFetchDirection (int direction)
            throws SQLException
    { try { mWrapped.setFetchDirection(direction);
          } catch (SQLException exc)    { reportError("setFetchDirection()", exc);
                                          // Setting the fetch direction is forwarded without
                                          // logging. A value the driver rejects lands here and is
                                          // counted.
                                          throw exc;
          } catch (RuntimeException re) { reportError("setFetchDirection()", re);
                                          throw re;
          } catch (Error e)             { reportError("setFetchDirection()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int getFetchSize ()
            throws SQLException
    { try { int ret = mWrapped.getFetchSize();
            // Returns the driver's fetch size as is; 0 leaves the choice to the driver under JDBC
            // rules.
            return ret;
          } catch (SQLException exc)    { reportError("getFetchSize()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getFetchSize()", re);
                                          throw re;
          } catch (Error e)             { reportError("getFetchSize()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void setFetchSize (int rows)
            throws SQLException
    { try { mWrapped.setFetchSize(rows);
          } catch (SQLException exc)    { reportError("setFetchSize()", exc);
                                          // The row count hint goes straight to the driver. A
                                          // negative value rejected by the driver is counted as an
                                          // error before being rethrown.
                                          throw exc;
          } catch (RuntimeException re) { reportError("setFetchSize()", re);
                                          throw re;
          } catch (Error e)             { reportError("setFetchSize()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int getType ()
            throws SQLException
    { try { int ret = mWrapped.getType();
            // Returns the driver's result set type constant, which decides whether the scrolling
            // methods above can succeed.
            return ret;
          } catch (SQLException exc)    { reportError("getType()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getType()", re);
                                          throw re;
          } catch (Error e)             { reportError("getType()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public int getConcurrency ()
            throws SQLException
    { try { int ret = mWrapped.getConcurrency();
            // Returns the driver's concurrency constant; read-only result sets make the update
            // methods below throw from the driver, and those failures are counted.
            return ret;
          } catch (SQLException exc)    { reportError("getConcurrency()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getConcurrency()", re);
                                          throw re;
          } catch (Error e)             { reportError("getConcurrency()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean rowUpdated ()
            throws SQLException
    { try { boolean ret = mWrapped.rowUpdated();
            // Forwarded unchanged; the answer depends on the driver's ability to detect updates.
            return ret;
          } catch (SQLException exc)    { reportError("rowUpdated()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("rowUpdated()", re);
                                          throw re;
          } catch (Error e)             { reportError("rowUpdated()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean rowInserted ()
            throws SQLException
    { try { boolean ret = mWrapped.rowInserted();
            // Forwarded unchanged. No tracing is done for row status checks.
            return ret;
          } catch (SQLException exc)    { reportError("rowInserted()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("rowInserted()", re);
                                          throw re;
          } catch (Error e)             { reportError("rowInserted()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public boolean rowDeleted ()
            throws SQLException
    { try { boolean ret = mWrapped.rowDeleted();
            // Forwarded unchanged; only a thrown exception affects the error count.
            return ret;
          } catch (SQLException exc)    { reportError("rowDeleted()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("rowDeleted()", re);
                                          throw re;
          } catch (Error e)             { reportError("rowDeleted()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateNull (int columnIndex)
            throws SQLException
    { try { mWrapped.updateNull(columnIndex);
          } catch (SQLException exc)    { reportError("updateNull()", exc);
                                          // Column updates are forwarded without any debug line,
                                          // so a successful change leaves no trace in the log.
                                          // Under JDBC the change reaches the database only when
                                          // updateRow or insertRow is called. A failure is counted
                                          // and rethrown.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateNull()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateNull()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBoolean (int columnIndex, boolean value)
            throws SQLException
    { try { mWrapped.updateBoolean(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateBoolean()", exc);
                                          // A rejected boolean update is counted under
                                          // "updateBoolean()". The value written is never logged,
                                          // whether the call succeeds or fails.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBoolean()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBoolean()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateByte (int columnIndex, byte value)
            throws SQLException
    { try { mWrapped.updateByte(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateByte()", exc);
                                          // The byte update passes straight to the driver's row
                                          // buffer. Failures, such as on a read-only result set,
                                          // are counted before the same exception is rethrown.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateByte()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateByte()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateShort (int columnIndex, short value)
            throws SQLException
    { try { mWrapped.updateShort(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateShort()", exc);
                                          // Same shape as the other column updates. Only a failure
                                          // leaves an entry, through reportError, with the name
                                          // "updateShort()".
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateShort()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateShort()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateInt (int columnIndex, int value)
            throws SQLException
    { try { mWrapped.updateInt(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateInt()", exc);
                                          // The int is written to the driver's current row or
                                          // insert row. A failure raises the error count once and
                                          // rethrows the original exception.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateInt()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateInt()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateLong (int columnIndex, long value)
            throws SQLException
    { try { mWrapped.updateLong(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateLong()", exc);
                                          // The long value goes to the driver untouched. Failed
                                          // calls are counted under "updateLong()", shared with
                                          // the label overload.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateLong()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateLong()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateFloat (int columnIndex, float value)
            throws SQLException
    { try { mWrapped.updateFloat(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateFloat()", exc);
                                          // Forwarded unchanged, with no logging of the value. A
                                          // driver refusal is counted, then rethrown so the caller
                                          // sees it.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateFloat()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateFloat()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateDouble (int columnIndex, double value)
            throws SQLException
    { try { mWrapped.updateDouble(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateDouble()", exc);
                                          // The double update is handed on as is. As with all
                                          // updates here, nothing is written to the database until
                                          // updateRow or insertRow runs.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateDouble()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateDouble()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBigDecimal (int columnIndex, BigDecimal value)
            throws SQLException
    { try { mWrapped.updateBigDecimal(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateBigDecimal()", exc);
                                          // The BigDecimal reference is passed to the driver as
                                          // received, including null. How a null is treated is the
                                          // driver's choice.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBigDecimal()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBigDecimal()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateString (int columnIndex, String value)
            throws SQLException
    { try { mWrapped.updateString(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateString()", exc);
                                          // A string update is forwarded without logging its text.
                                          // A failure is counted and rethrown under
                                          // "updateString()".
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateString()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateString()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBytes (int columnIndex, byte[] value)
            throws SQLException
    { try { mWrapped.updateBytes(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateBytes()", exc);
                                          // The byte array reference is given to the driver
                                          // directly, so changes the caller makes to the array
                                          // afterwards may or may not be seen, depending on the
                                          // driver.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBytes()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBytes()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateDate (int columnIndex, Date value)
            throws SQLException
    { try { mWrapped.updateDate(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateDate()", exc);
                                          // The Date is passed on unchanged. A failure raises the
                                          // error count and is rethrown.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateDate()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateDate()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateTime (int columnIndex, Time value)
            throws SQLException
    { try { mWrapped.updateTime(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateTime()", exc);
                                          // The Time is handed to the driver as is; no conversion
                                          // or logging happens in this wrapper.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateTime()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateTime()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateTimestamp (int columnIndex, Timestamp value)
            throws SQLException
    { try { mWrapped.updateTimestamp(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateTimestamp()", exc);
                                          // The Timestamp reference is forwarded unchanged.
                                          // Failures are reported as "updateTimestamp()".
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateTimestamp()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateTimestamp()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateAsciiStream (int columnIndex, InputStream stream, 
                                   int length)
            throws SQLException
    { try { mWrapped.updateAsciiStream(columnIndex,stream,length);
          } catch (SQLException exc)    { reportError("updateAsciiStream()", exc);
                                          // The stream and its length go to the driver unchanged;
                                          // the stream is not read here. A failure is counted and
                                          // rethrown to the caller.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateAsciiStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateAsciiStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBinaryStream (int columnIndex, InputStream stream, 
                                    int length)
            throws SQLException
    { try { mWrapped.updateBinaryStream(columnIndex,stream,length);
          } catch (SQLException exc)    { reportError("updateBinaryStream()", exc);
                                          // Forwards the int-length binary stream form. The
                                          // long-length and length-less forms further down throw
                                          // Utils.featureNotSupported() instead of forwarding.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBinaryStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBinaryStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateCharacterStream (int columnIndex, Reader reader, 
                                       int length)
            throws SQLException
    { try { mWrapped.updateCharacterStream(columnIndex,reader,length);
          } catch (SQLException exc)    { reportError("updateCharacterStream()", exc);
                                          // Only the int-length character stream form is
                                          // forwarded; the Reader is consumed by the driver, not
                                          // by this wrapper.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateCharacterStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateCharacterStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateObject (int columnIndex, Object value, 
                              int scale)
            throws SQLException
    { try { mWrapped.updateObject(columnIndex,value,scale);
          } catch (SQLException exc)    { reportError("updateObject()", exc);
                                          // The scale is passed to the driver along with the
                                          // value; it applies to numeric and decimal types under
                                          // JDBC rules.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateObject (int columnIndex, Object value)
            throws SQLException
    { try { mWrapped.updateObject(columnIndex,value);
          } catch (SQLException exc)    { reportError("updateObject()", exc);
                                          // Two-argument updateObject forwards the value and lets
                                          // the driver pick the SQL type. A failure is counted
                                          // under "updateObject()", the name all four overloads
                                          // share.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateNull (String columnName)
            throws SQLException
    { try { mWrapped.updateNull(columnName);
          } catch (SQLException exc)    { reportError("updateNull()", exc);
                                          // Label form of updateNull. The driver resolves the
                                          // label; an unknown one throws and is counted.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateNull()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateNull()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBoolean (String columnName, boolean value)
            throws SQLException
    { try { mWrapped.updateBoolean(columnName,value);
          } catch (SQLException exc)    { reportError("updateBoolean()", exc);
                                          // Label form of updateBoolean. It is forwarded with no
                                          // tracing of the value or the label.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBoolean()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBoolean()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateByte (String columnName, byte value)
            throws SQLException
    { try { mWrapped.updateByte(columnName,value);
          } catch (SQLException exc)    { reportError("updateByte()", exc);
                                          // Label form of updateByte. A failure is counted under
                                          // the same name as the index form.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateByte()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateByte()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateShort (String columnName, short value)
            throws SQLException
    { try { mWrapped.updateShort(columnName,value);
          } catch (SQLException exc)    { reportError("updateShort()", exc);
                                          // Label form of updateShort, forwarded unchanged.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateShort()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateShort()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateInt (String columnName, int value)
            throws SQLException
    { try { mWrapped.updateInt(columnName,value);
          } catch (SQLException exc)    { reportError("updateInt()", exc);
                                          // Label form of updateInt. Its failures raise the shared
                                          // error count exactly once before the rethrow.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateInt()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateInt()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateLong (String columnName, long value)
            throws SQLException
    { try { mWrapped.updateLong(columnName,value);
          } catch (SQLException exc)    { reportError("updateLong()", exc);
                                          // Label form of updateLong; the driver maps the label to
                                          // a column on each call.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateLong()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateLong()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateFloat (String columnName, float value)
            throws SQLException
    { try { mWrapped.updateFloat(columnName,value);
          } catch (SQLException exc)    { reportError("updateFloat()", exc);
                                          // Label form of updateFloat, forwarded without logging.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateFloat()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateFloat()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateDouble (String columnName, double value)
            throws SQLException
    { try { mWrapped.updateDouble(columnName,value);
          } catch (SQLException exc)    { reportError("updateDouble()", exc);
                                          // Label form of updateDouble. Nothing is written until
                                          // updateRow or insertRow is called on this wrapper,
                                          // which forwards them in turn.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateDouble()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateDouble()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBigDecimal (String columnName, BigDecimal value)
            throws SQLException
    { try { mWrapped.updateBigDecimal(columnName,value);
          } catch (SQLException exc)    { reportError("updateBigDecimal()", exc);
                                          // Label form of updateBigDecimal. The value reference,
                                          // null included, reaches the driver as given.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBigDecimal()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBigDecimal()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateString (String columnName, String value)
            throws SQLException
    { try { mWrapped.updateString(columnName,value);
          } catch (SQLException exc)    { reportError("updateString()", exc);
                                          // Label form of updateString. Neither the label nor the
                                          // text appears in the log unless the call fails.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateString()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateString()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBytes (String columnName, byte[] value)
            throws SQLException
    { try { mWrapped.updateBytes(columnName,value);
          } catch (SQLException exc)    { reportError("updateBytes()", exc);
                                          // Label form of updateBytes. The array is passed by
                                          // reference to the driver.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBytes()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBytes()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateDate (String columnName, Date value)
            throws SQLException
    { try { mWrapped.updateDate(columnName,value);
          } catch (SQLException exc)    { reportError("updateDate()", exc);
                                          // Label form of updateDate, forwarded unchanged.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateDate()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateDate()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateTime (String columnName, Time value)
            throws SQLException
    { try { mWrapped.updateTime(columnName,value);
          } catch (SQLException exc)    { reportError("updateTime()", exc);
                                          // Label form of updateTime, forwarded unchanged.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateTime()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateTime()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateTimestamp (String columnName, Timestamp value)
            throws SQLException
    { try { mWrapped.updateTimestamp(columnName,value);
          } catch (SQLException exc)    { reportError("updateTimestamp()", exc);
                                          // Label form of updateTimestamp; failures are counted
                                          // and rethrown.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateTimestamp()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateTimestamp()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateAsciiStream (String columnName, InputStream stream, 
                                   int length)
            throws SQLException
    { try { mWrapped.updateAsciiStream(columnName,stream,length);
          } catch (SQLException exc)    { reportError("updateAsciiStream()", exc);
                                          // Label form of the int-length ASCII stream update. The
                                          // stream is left for the driver to read.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateAsciiStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateAsciiStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBinaryStream (String columnName, InputStream stream, 
                                    int length)
            throws SQLException
    { try { mWrapped.updateBinaryStream(columnName,stream,length);
          } catch (SQLException exc)    { reportError("updateBinaryStream()", exc);
                                          // Label form of the int-length binary stream update.
                                          // Other lengths and forms are unsupported in this class.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateBinaryStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateBinaryStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateCharacterStream (String columnName, Reader reader, 
                                       int length)
            throws SQLException
    { try { mWrapped.updateCharacterStream(columnName,reader,length);
          } catch (SQLException exc)    { reportError("updateCharacterStream()", exc);
                                          // Label form of the int-length character stream update;
                                          // the driver reads the Reader.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateCharacterStream()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateCharacterStream()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateObject (String columnName, Object value, 
                              int scale)
            throws SQLException
    { try { mWrapped.updateObject(columnName,value,scale);
          } catch (SQLException exc)    { reportError("updateObject()", exc);
                                          // Label form of updateObject with scale; the scale is
                                          // forwarded with the value.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateObject (String columnName, Object value)
            throws SQLException
    { try { mWrapped.updateObject(columnName,value);
          } catch (SQLException exc)    { reportError("updateObject()", exc);
                                          // Label form of two-argument updateObject; the driver
                                          // chooses the SQL type from the value.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void insertRow ()
            throws SQLException
    { try { mWrapped.insertRow();
          } catch (SQLException exc)    { reportError("insertRow()", exc);
                                          // Sends the insert row built by the update calls to the
                                          // driver. A failure here is counted, and the buffered
                                          // values stay wherever the driver leaves them.
                                          throw exc;
          } catch (RuntimeException re) { reportError("insertRow()", re);
                                          throw re;
          } catch (Error e)             { reportError("insertRow()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateRow ()
            throws SQLException
    { try { mWrapped.updateRow();
          } catch (SQLException exc)    { reportError("updateRow()", exc);
                                          // Writes the current row's pending updates through the
                                          // driver. A rejection is counted under "updateRow()" and
                                          // rethrown.
                                          throw exc;
          } catch (RuntimeException re) { reportError("updateRow()", re);
                                          throw re;
          } catch (Error e)             { reportError("updateRow()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void deleteRow ()
            throws SQLException
    { try { mWrapped.deleteRow();
          } catch (SQLException exc)    { reportError("deleteRow()", exc);
                                          // Deletes the current row through the driver. Row
                                          // deletion does not change the row counter, which only
                                          // next raises.
                                          throw exc;
          } catch (RuntimeException re) { reportError("deleteRow()", re);
                                          throw re;
          } catch (Error e)             { reportError("deleteRow()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void refreshRow ()
            throws SQLException
    { try { mWrapped.refreshRow();
          } catch (SQLException exc)    { reportError("refreshRow()", exc);
                                          // Asks the driver to reload the current row from the
                                          // database, discarding pending updates under JDBC rules.
                                          // Failures are counted.
                                          throw exc;
          } catch (RuntimeException re) { reportError("refreshRow()", re);
                                          throw re;
          } catch (Error e)             { reportError("refreshRow()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void cancelRowUpdates ()
            throws SQLException
    { try { mWrapped.cancelRowUpdates();
          } catch (SQLException exc)    { reportError("cancelRowUpdates()", exc);
                                          // Drops pending column updates in the driver. No logging
                                          // happens unless the driver throws.
                                          throw exc;
          } catch (RuntimeException re) { reportError("cancelRowUpdates()", re);
                                          throw re;
          } catch (Error e)             { reportError("cancelRowUpdates()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void moveToInsertRow ()
            throws SQLException
    { try { mWrapped.moveToInsertRow();
          } catch (SQLException exc)    { reportError("moveToInsertRow()", exc);
                                          // Moves the driver's cursor to the insert row. The row
                                          // counter is untouched by this and by moveToCurrentRow.
                                          throw exc;
          } catch (RuntimeException re) { reportError("moveToInsertRow()", re);
                                          throw re;
          } catch (Error e)             { reportError("moveToInsertRow()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void moveToCurrentRow ()
            throws SQLException
    { try { mWrapped.moveToCurrentRow();
          } catch (SQLException exc)    { reportError("moveToCurrentRow()", exc);
                                          // Returns the driver's cursor from the insert row to the
                                          // remembered position; a failure is counted and
                                          // rethrown.
                                          throw exc;
          } catch (RuntimeException re) { reportError("moveToCurrentRow()", re);
                                          throw re;
          } catch (Error e)             { reportError("moveToCurrentRow()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Statement getStatement ()
            throws SQLException
    { try { Statement ret = mWrapped.getStatement();
            // The statement is returned exactly as the driver gives it, not wrapped, so work done
            // through it bypasses this class's counting and logging.
            return ret;
          } catch (SQLException exc)    { reportError("getStatement()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getStatement()", re);
                                          throw re;
          } catch (Error e)             { reportError("getStatement()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Object getObject (int columnIndex, Map  map)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getObject(" + columnIndex + "," + map + ")"); 
            // The type map is logged through its toString before the call, and null prints as
            // null. The map goes to the driver unchanged and steers which Java classes it builds
            // for user-defined types.
            Object ret = mWrapped.getObject(columnIndex, map);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream = \"" + ret + "\" class " + ((ret == null) ? "?" : ret.getClass ().getName ())); 
            return ret;
          } catch (SQLException exc)    { reportError("getObject()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("getObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Ref getRef (int columnIndex)
            throws SQLException
    { try { Ref ret = mWrapped.getRef(columnIndex);
            // Forwarded without tracing. The Ref comes straight from the driver, and failures are
            // counted under "getRef()".
            return ret;
          } catch (SQLException exc)    { reportError("getRef()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getRef()", re);
                                          throw re;
          } catch (Error e)             { reportError("getRef()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Array getArray (int columnIndex)
            throws SQLException
    { try { Array ret = mWrapped.getArray(columnIndex);
            // Returns the driver's Array unchanged. Elements fetched through it later are outside
            // this wrapper's monitoring.
            return ret;
          } catch (SQLException exc)    { reportError("getArray()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getArray()", re);
                                          throw re;
          } catch (Error e)             { reportError("getArray()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Blob getBlob (int columnIndex)
            throws SQLException
    { try { Blob ret = mWrapped.getBlob(columnIndex);
            // The Blob is passed back as the driver made it; reads from it are not counted or
            // logged here.
            return ret;
          } catch (SQLException exc)    { reportError("getBlob()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBlob()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBlob()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Clob getClob (int columnIndex)
            throws SQLException
    { try { Clob ret = mWrapped.getClob(columnIndex);
            // The Clob returns untouched; this getter logs nothing, even with debug on.
            return ret;
          } catch (SQLException exc)    { reportError("getClob()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getClob()", re);
                                          throw re;
          } catch (Error e)             { reportError("getClob()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Object getObject (String columnName, Map  map)
            throws SQLException
    { try { if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getObject(" + columnName + "," + map + ")"); 
            // Label form of the type-mapped getObject. It logs the label and the map before the
            // read, and the value and class after it.
            Object ret = mWrapped.getObject(columnName, map);
            if ((mLog != null) && mLog.isLoggingDebug())
              mLog.logDebug(mId + ": ResultSet.getBinaryStream = \"" + ret + "\" class " + ((ret == null) ? "?" : ret.getClass ().getName ())); 
            return ret;
          } catch (SQLException exc)    { reportError("getObject()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getObject()", re);
                                          throw re;
          } catch (Error e)             { reportError("getObject()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Ref getRef (String columnName)
            throws SQLException
    { try { Ref ret = mWrapped.getRef(columnName);
            // Label form of getRef, forwarded without tracing.
            return ret;
          } catch (SQLException exc)    { reportError("getRef()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getRef()", re);
                                          throw re;
          } catch (Error e)             { reportError("getRef()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Array getArray (String columnName)
            throws SQLException
    { try { Array ret = mWrapped.getArray(columnName);
            // Label form of getArray. The Array object is returned unwrapped.
            return ret;
          } catch (SQLException exc)    { reportError("getArray()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getArray()", re);
                                          throw re;
          } catch (Error e)             { reportError("getArray()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Blob getBlob (String columnName)
            throws SQLException
    { try { Blob ret = mWrapped.getBlob(columnName);
            // Label form of getBlob; the Blob is the driver's own object.
            return ret;
          } catch (SQLException exc)    { reportError("getBlob()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getBlob()", re);
                                          throw re;
          } catch (Error e)             { reportError("getBlob()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Clob getClob (String columnName)
            throws SQLException
    { try { Clob ret = mWrapped.getClob(columnName);
            // Label form of getClob. Failures are counted under "getClob()".
            return ret;
          } catch (SQLException exc)    { reportError("getClob()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getClob()", re);
                                          throw re;
          } catch (Error e)             { reportError("getClob()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Date getDate (int columnIndex, Calendar cal)
            throws SQLException
    { try { Date ret = mWrapped.getDate(columnIndex, cal);
            // The Calendar overloads of getDate, getTime and getTimestamp are forwarded without
            // debug tracing, unlike their plain counterparts. The Calendar guides the driver's
            // time zone conversion.
            return ret;
          } catch (SQLException exc)    { reportError("getDate()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getDate()", re);
                                          throw re;
          } catch (Error e)             { reportError("getDate()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Date getDate (String columnName, Calendar cal)
            throws SQLException
    { try { Date ret = mWrapped.getDate(columnName, cal);
            // Label form of getDate with a Calendar, forwarded without a debug line.
            return ret;
          } catch (SQLException exc)    { reportError("getDate()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getDate()", re);
                                          throw re;
          } catch (Error e)             { reportError("getDate()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Time getTime (int columnIndex, Calendar cal)
            throws SQLException
    { try { Time ret = mWrapped.getTime(columnIndex, cal);
            // Time with a Calendar. The driver uses the Calendar's zone when building the value,
            // and nothing is logged here.
            return ret;
          } catch (SQLException exc)    { reportError("getTime()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTime()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTime()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Time getTime (String columnName, Calendar cal)
            throws SQLException
    { try { Time ret = mWrapped.getTime(columnName, cal);
            // Label form of getTime with a Calendar, forwarded unchanged.
            return ret;
          } catch (SQLException exc)    { reportError("getTime()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTime()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTime()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Timestamp getTimestamp (int columnIndex, Calendar cal)
            throws SQLException
    { try { Timestamp ret = mWrapped.getTimestamp(columnIndex, cal);
            // Timestamp with a Calendar for zone conversion. Failures are still counted even
            // though no debug tracing happens.
            return ret;
          } catch (SQLException exc)    { reportError("getTimestamp()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTimestamp()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTimestamp()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public Timestamp getTimestamp (String columnName, Calendar cal)
            throws SQLException
    { try { Timestamp ret = mWrapped.getTimestamp(columnName, cal);
            // Label form of getTimestamp with a Calendar, forwarded without tracing.
            return ret;
          } catch (SQLException exc)    { reportError("getTimestamp()", exc);
                                          throw exc;
          } catch (RuntimeException re) { reportError("getTimestamp()", re);
                                          throw re;
          } catch (Error e)             { reportError("getTimestamp()", e);
                                          throw e;
          }
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public URL getURL (int columnIndex)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public URL getURL (String columnName)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateRef (int columnIndex, Ref  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateRef (String columnName, Ref  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBlob (int columnIndex, Blob  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateBlob (String columnName, Blob  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateClob (int columnIndex, Clob  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateClob (String columnName, Clob  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateArray (int columnIndex, Array  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From ResultSet */
    public void updateArray (String columnName, Array  x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public int getHoldability ()
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public Reader getNCharacterStream (int columnIndex)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public Reader getNCharacterStream (String columnLabel)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public NClob getNClob (int columnIndex)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public NClob getNClob (String columnLabel)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public String getNString (int columnIndex)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public String getNString (String columnLabel)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public RowId getRowId (int columnIndex)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public RowId getRowId (String columnLabel)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public SQLXML getSQLXML (int columnIndex)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public SQLXML getSQLXML (String columnLabel)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public boolean isClosed ()
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateAsciiStream (int columnIndex, InputStream x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateAsciiStream (String columnLabel, InputStream x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateAsciiStream (int columnIndex, InputStream x, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateAsciiStream (String columnLabel, InputStream x, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBinaryStream (int columnIndex, InputStream x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBinaryStream (String columnLabel, InputStream x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBinaryStream (int columnIndex, InputStream x, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBinaryStream (String columnLabel, InputStream x, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBlob (int columnIndex, InputStream inputStream)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBlob (String columnLabel, InputStream inputStream)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBlob (int columnIndex, InputStream inputStream, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateBlob (String columnLabel, InputStream inputStream, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateCharacterStream (int columnIndex, Reader x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateCharacterStream (String columnLabel, Reader reader)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateCharacterStream (int columnIndex, Reader x, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateCharacterStream (String columnLabel, Reader reader, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateClob (int columnIndex, Reader inputStream)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateClob (String columnLabel, Reader inputStream)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateClob (int columnIndex, Reader inputStream, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateClob (String columnLabel, Reader inputStream, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNCharacterStream (int columnIndex, Reader x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNCharacterStream (String columnLabel, Reader reader)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNCharacterStream (int columnIndex, Reader x, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNCharacterStream (String columnLabel, Reader reader, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNClob (int columnIndex, NClob nClob)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNClob (String columnLabel, NClob nClob)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNClob (int columnIndex, Reader reader)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNClob (String columnLabel, Reader reader)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNClob (int columnIndex, Reader reader, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNClob (String columnLabel, Reader reader, long length)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNString (int columnIndex, String nString)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateNString (String columnLabel, String nString)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateRowId (int columnIndex, RowId x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateRowId (String columnLabel, RowId x)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateSQLXML (int columnIndex, SQLXML xmlObject)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From JDBC4 */
    public void updateSQLXML (String columnLabel, SQLXML xmlObject)
            throws SQLException
    { throw Utils.featureNotSupported();
    }

    //-----------------------------------------------------------------------
    /** From Wrapper */
    public boolean isWrapperFor (Class<?> pInterface) throws SQLException {
        // The test is made against this wrapper, not the inner result set. ResultSet.class answers
        // true, while a driver-specific interface that only the inner object implements answers
        // false. A null argument throws NullPointerException.
        return pInterface.isInstance(this);
    }

    //-----------------------------------------------------------------------
    /** From Wrapper */
    public <T> T unwrap (Class<T> pInterface) throws SQLException {
        // Relies on isWrapperFor, so only types this wrapper itself implements can be unwrapped.
        // The inner result set is reached through getWrapped instead.
        if (isWrapperFor(pInterface)) {
            // The cast is unchecked at compile time, but isWrapperFor has just confirmed this
            // object is an instance of the requested type, so the caller's use of the result
            // matches. unwrap(ResultSet.class) therefore hands back this same wrapper.
            return (T) this;
        }
        // Any other type ends here. The message appends the Class object's toString, which reads
        // "interface" or "class" followed by the full name.
        throw new SQLException("No proxy or receiver found for interface: " +
                               pInterface);
    }

    //-------------------------------------
    // JDBC 4.1 methods, passed to the wrapped result set

    public <T> T getObject(int pIndex, Class<T> pType) throws SQLException { return mWrapped.getObject(pIndex, pType); }
    /**
     * Both typed getObject overloads call the inner result set directly, outside any try block.
     * Their failures skip reportError, so they neither raise the error count nor write an error
     * log line, and successful reads are not traced.
     */
    public <T> T getObject(String pName, Class<T> pType) throws SQLException { return mWrapped.getObject(pName, pType); }
}
