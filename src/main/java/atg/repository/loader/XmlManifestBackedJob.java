/*
 * Runs a loading job over files named in an XML manifest, each file with the add, update or remove
 * operation of the element that names it. readManifest parses the manifest once into two parallel
 * lists, files and operations, and the size getter, the element getter and runJob all read through
 * it. runJob walks the lists in order and, for each file, calls setup, looks up the type mapping,
 * then calls processOp and teardown. Any of these steps can end the run early. Job start, end and
 * cleanup callbacks frame the run whatever happens inside it.
 */
package atg.repository.loader;

import atg.dtm.TransactionDemarcationException;
import atg.nucleus.logging.ApplicationLogging;
import atg.xml.tools.pools.SaxParserPool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A job whose files come from a manifest, the XML that
 * FileSystemMonitorService writes:
 * <pre>
 *   &lt;manifest&gt;&lt;add&gt;path&lt;/add&gt;&lt;update&gt;path&lt;/update&gt;&lt;remove&gt;path&lt;/remove&gt;...&lt;/manifest&gt;
 * </pre>
 * Each entry is processed with its own operation, in manifest order, its
 * type mapping chosen by the job's type mapper. Relative paths are taken
 * from the manifest's directory.
 */
public class XmlManifestBackedJob extends BaseJob
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/repository/loader/XmlManifestBackedJob.java#2 $$Change: 651448 $";

  /**
   * Its absolute parent directory is the base for relative entry paths.
   */
  File mManifestFile;
  SaxParserPool mParserPool;
  /**
   * When true the parser validates and recoverable parse errors fail the read; when false such
   * errors are ignored.
   */
  boolean mIsValidateManifest;
  /**
   * Parallel to mOps, so index i holds a file and its operation. Null until the manifest has been
   * read successfully, which is how readManifest decides whether to parse.
   */
  List<File> mFiles;
  List<OperationType> mOps;

  //-------------------------------------
  public XmlManifestBackedJob(JobId pId, TypeMapper pTypeMapper, Properties pProperties,
                              JobCallbacks pJobCallbacks, LoaderExceptionHandler pHandler,
                              int pBatchSize, ApplicationLogging pLogger, ErrorPolicy pErrorPolicy,
                              boolean pIsRecordingResults, File pManifestFile, SaxParserPool pParserPool)
  {
    super(pId, pTypeMapper, pProperties, pJobCallbacks, pHandler, pBatchSize, pLogger,
          pErrorPolicy, pIsRecordingResults);
    mManifestFile = pManifestFile;
    mParserPool = pParserPool;
  }

  /** whether the manifest is validated against its DTD while read */
  public void setIsValidateManifest(boolean pValidate) { mIsValidateManifest = pValidate; }

  public void setApplicationLogging(ApplicationLogging pLogger) { mLogger = pLogger; }

  //-------------------------------------
  /** Reads the manifest's entries (once). */
  synchronized void readManifest() throws JobException {
    // Later calls reuse the lists, so the manifest is parsed at most once per job; after a failed
    // read mFiles stays null and the next call tries again.
    if (mFiles != null)
      return;
    // Entries collect in locals and are published only after the whole parse succeeds, so a
    // failing manifest leaves no partial list behind.
    final List<File> files = new ArrayList<File>();
    final List<OperationType> ops = new ArrayList<OperationType>();
    final File base = mManifestFile.getAbsoluteFile().getParentFile();
    try {
      SAXParserFactory f = SAXParserFactory.newInstance();
      f.setValidating(mIsValidateManifest);
      f.newSAXParser().parse(mManifestFile, new DefaultHandler() {
        StringBuilder mText;
        OperationType mOp;
        public void error(SAXParseException pException) throws SAXParseException {
          if (mIsValidateManifest)
            throw pException;
        }
        public void startElement(String pUri, String pLocal, String pQName, Attributes pAttrs) {
          // Only add, update and remove start collecting text; any other element, including the
          // manifest root, clears the current operation. For example <update>items/a.xml</update>
          // yields UPDATE with the text items/a.xml.
          mOp = "add".equals(pQName) ? OperationType.ADD : "update".equals(pQName) ?
            OperationType.UPDATE : "remove".equals(pQName) ? OperationType.REMOVE : null;
          mText = mOp == null ? null : new StringBuilder();
        }
        public void characters(char[] pCh, int pStart, int pLength) {
          // Text outside an entry is dropped; the parser may deliver one entry's text in several
          // chunks, so it is appended.
          if (mText != null)
            mText.append(pCh, pStart, pLength);
        }
        public void endElement(String pUri, String pLocal, String pQName) {
          if (mOp == null)
            return;
          String path = mText.toString().trim();
          File file = new File(path);
          if (!file.isAbsolute())
            file = new File(base, path);
          files.add(file);
          ops.add(mOp);
          // Resetting here keeps the closing tag of the root or another element from adding the
          // entry a second time.
          mOp = null;
          mText = null;
        }
      });
    }
    catch (Exception e) {
      // Any parse or I/O failure, including a validation error when validating, becomes a
      // JobException naming the manifest.
      throw new JobException("cannot read manifest " + mManifestFile + ": " + e, e);
    }
    mFiles = files;
    mOps = ops;
  }

  //-------------------------------------
  public Collection getFileElements() throws JobException {
    readManifest();
    // A copy, so callers cannot change the list the run iterates.
    return new ArrayList<File>(mFiles);
  }

  public int getFileElementsSize() {
    try {
      readManifest();
    }
    catch (JobException e) {
      // An unreadable manifest counts as zero files rather than raising.
      return 0;
    }
    return mFiles.size();
  }

  //-------------------------------------
  public void runJob() throws LoaderException {
    // Declared outside the try so the transaction error message can name the file being processed;
    // it is still null if the failure comes before the first entry.
    File file = null;
    try {
      jobStarting(this);
      readManifest();
      for (int i = 0; i < mFiles.size(); i++) {
        file = mFiles.get(i);
        OperationType op = mOps.get(i);
        // A true result from setup, processOp or teardown ends the whole run, not just this file.
        if (setup(file, op))
          break;
        TypeMapping mapping = null;
        try {
          mapping = mTypeMapper.getMapping(file);
        }
        catch (UnknownTypeMappingException utme) {
          addError(new ErrorImpl(TYPE_MAPPER_ERROR_MSG, file.getAbsolutePath(), utme, op));
          // The mapping error is always recorded; the exception handler decides whether it aborts
          // the job or only skips this file.
          if (mLoaderExceptionHandler.handleException(this, utme)) {
            mIsAbortProcessing = true;
            break;
          }
          continue;
        }
        if (processOp(file, (InternalTypeMapping) mapping, op))
          break;
        if (teardown(file, (InternalTypeMapping) mapping))
          break;
      }
    }
    catch (TransactionDemarcationException tde) {
      addNonLoaderException(GENERAL_TRANSACTION_ERROR_MSG + file, tde);
    }
    catch (Exception ex) {
      if (mLogger != null && mLogger.isLoggingError())
        mLogger.logError("caught exception in XmlManifestBackedJob.runJob: ", ex);
      addNonLoaderException(UNEXPECTED_EXCEPTION_ERROR_MSG, ex);
    }
    finally {
      try {
        // jobEnded runs however the loop ended; a failure in it is recorded as a post-batch
        // exception, and jobCleanup still runs after it.
        jobEnded(this);
      }
      catch (Exception ex) {
        addPostBatchException("XmlManifestBackedJob: exception in jobEnded()", ex);
      }
      finally {
        jobCleanup(this);
      }
    }
  }
}
