/*
 * Tests PipelineManager with three processors defined here: Record appends and returns 1, Branch
 * returns a code chosen by list size, and Fail throws. manager() loads the named definition file
 * from the directory that holds chains.xml and starts the manager. The definition files decide
 * which processor each return code leads to. One test runs the "order" chain on a short list and
 * on a long one. Two tests expect startup to reject bad definitions.
 */
package atg.service.pipeline;

import static org.junit.Assert.*;

import atg.dtm.TransactionManagerImpl;
import atg.nucleus.ServiceException;
import atg.vfs.VirtualFileSystem;
import atg.vfs.file.LocalFileSystem;
import atg.xml.XMLFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * A PipelineManager builds its chains from a definition file and runs
 * a chain's processors in the order their return codes select, in a
 * transaction that a failing processor rolls back.
 */
public class PipelineManagerTest
{
  /** Records that it ran; returns 1 */
  public static class Record implements PipelineProcessor {
    /**
     * 1 is the only code runProcess here returns.
     */
    public int[] getRetCodes() { return new int[] { 1 }; }
    public int runProcess(Object pParam, PipelineResult pResult) {
      ((List) pParam).add("record");
      return 1;
    }
  }

  /** Returns 1 for short lists, 2 for long ones */
  public static class Branch implements PipelineProcessor {
    public int[] getRetCodes() { return new int[] { 1, 2 }; }
    public int runProcess(Object pParam, PipelineResult pResult) {
      ((List) pParam).add("branch");
      // The size counts the entry just added. Example: an empty list becomes [record, branch],
      // size 2, giving 1. A list of five gets record and branch appended, size 7, which is more
      // than 5, giving 2.
      return ((List) pParam).size() > 5 ? 2 : 1;
    }
  }

  /** Fails */
  public static class Fail implements PipelineProcessor {
    public int[] getRetCodes() { return new int[] { 1 }; }
    public int runProcess(Object pParam, PipelineResult pResult) throws Exception {
      // The manager wraps this in a RunProcessException, and the test below checks for that cause.
      throw new IllegalStateException("too large");
    }
  }

  static PipelineManager manager(String pFile, TransactionManagerImpl pTM) throws ServiceException {
    // The definition files lie next to chains.xml among the test resources, and its parent
    // directory becomes the file-system root.
    final File root = new File(PipelineManagerTest.class.getResource("chains.xml").getFile())
      .getParentFile();
    // Overriding the configuration file systems makes "/" + pFile resolve inside that directory
    // only.
    XMLFile file = new XMLFile("/" + pFile) {
        protected VirtualFileSystem[] getConfigurationFileSystems() {
          return new VirtualFileSystem[] { new LocalFileSystem(root) };
        }
      };
    PipelineManager manager = new PipelineManager();
    manager.setDefinitionFile(file);
    // The startup tests pass null because they fail while reading the definition.
    manager.setTransactionManager(pTM);
    manager.doStartService();
    return manager;
  }

  @Test
  public void chainFromXmlRunsItsProcessors() throws Exception {
    TransactionManagerImpl tm = new TransactionManagerImpl();
    PipelineManager manager = manager("chains.xml", tm);
    assertTrue(manager.chainExists("order"));

    List steps = new ArrayList();
    PipelineResult result = manager.runProcess("order", steps);
    assertFalse(result.hasErrors());
    // Empty start: record (size 1), branch (size 2, code 1), record.
    assertEquals("[record, branch, record]", steps.toString());

    // With five items, record makes the size 6 and branch makes it 7. Branch returns 2, and the
    // chain then reaches the failing processor.
    List big = new ArrayList(java.util.Arrays.asList(new Object[] { "1", "2", "3", "4", "5" }));
    try {
      manager.runProcess("order", big);
      fail("the failing processor must stop the chain");
    }
    catch (RunProcessException exc) {
      assertTrue(exc.getCause() instanceof IllegalStateException);
    }
    // Even though the chain failed, no transaction is left open on this thread.
    assertNull("the chain's transaction was ended", tm.getTransaction());
  }

  @Test(expected = ServiceException.class)
  public void transitionToMissingLinkIsRefused() throws Exception {
    // Definitions are checked in doStartService, so building the manager is enough to throw.
    manager("badchain.xml", null);
  }

  @Test(expected = ServiceException.class)
  public void returnCodeOfTransitionToBuiltLinkIsChecked() throws Exception {
    manager("badreturncode.xml", null);
  }
}
