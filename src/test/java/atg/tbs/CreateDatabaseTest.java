/*
 * Tests the TBS store through CreateDatabase, TBSFileManager and TBSManager. Each test makes a
 * fresh data file and transaction log in a temporary directory, opens a manager, and ends its
 * transactions with commit or rollback before closing. Together the tests check: the file size
 * after creation, a committed write surviving a reopen, refusal to overwrite an existing store,
 * rejection of an ended transaction, reuse of a rolled-back allocation, and a reader's block
 * staying valid while another transaction commits.
 */
package atg.tbs;

import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * CreateDatabase makes a TBS store that can be opened, written in a transaction and read back.
 */
public class CreateDatabaseTest {

  @Test
  public void createWriteCommitReopen() throws Exception {
    File dir = Files.createTempDirectory("tbs").toFile();
    File data = new File(dir, "store.dat");
    File tlog = new File(dir, "store.log");
    // The arguments are data path, log path, block size 128 and 4. The file comes out at 128 * 5 =
    // 640 bytes, one block more than the count given.
    CreateDatabase.main(new String[] { data.getPath(), tlog.getPath(), "128", "4" });
    assertEquals(128L * 5, data.length());

    TBSManager mgr = new TBSManager(data, tlog);
    TBSTransaction tx = mgr.beginTransaction();
    Block b = tx.allocateBlock();
    long address = b.getAddress();
    // The update goes through getBytesForUpdate at the block's offset; byte 3 of the block is set
    // to 42.
    b.getBytesForUpdate()[b.getOffset() + 3] = 42;
    tx.commit();
    mgr.close();

    // A new manager on the same files reads the byte back, showing the commit lasted beyond the
    // first manager.
    mgr = new TBSManager(data, tlog);
    tx = mgr.beginTransaction();
    Block read = tx.getBlock(address);
    assertEquals(42, read.getBytes()[read.getOffset() + 3]);
    tx.rollback();
    mgr.close();
  }

  @Test
  public void refusesExistingFileAndEndedTransaction() throws Exception {
    File dir = Files.createTempDirectory("tbs").toFile();
    File data = new File(dir, "d");
    File tlog = new File(dir, "l");
    TBSFileManager.createDatabase(data, tlog, 64, 2);
    try {
      // A second create on the same data file throws an IOException saying it already exists, even
      // with a different log.
      TBSFileManager.createDatabase(data, new File(dir, "l2"), 64, 2);
      fail();
    } catch (IOException expected) {
      assertTrue(expected.getMessage().contains("already exists"));
    }
    TBSManager mgr = new TBSManager(data, tlog);
    TBSTransaction tx = mgr.beginTransaction();
    tx.rollback();
    try {
      // After rollback, the transaction refuses any further block read.
      tx.getBlock(1);
      fail();
    } catch (InvalidTransactionStateException expected) {
    }
    mgr.close();
  }

  @Test
  public void rolledBackAllocationIsFreedAgain() throws Exception {
    File dir = Files.createTempDirectory("tbs").toFile();
    File data = new File(dir, "d");
    File tlog = new File(dir, "l");
    TBSFileManager.createDatabase(data, tlog, 64, 2);
    TBSManager mgr = new TBSManager(data, tlog);
    TBSTransaction tx = mgr.beginTransaction();
    long address = tx.allocateBlock().getAddress();
    tx.rollback();
    tx = mgr.beginTransaction();
    // The rollback frees the allocated block, so the next allocation returns the same address.
    assertEquals(address, tx.allocateBlock().getAddress());
    tx.rollback();
    mgr.close();
  }

  @Test
  public void readerKeepsItsBlockAfterOtherCommit() throws Exception {
    File dir = Files.createTempDirectory("tbs").toFile();
    File data = new File(dir, "d");
    File tlog = new File(dir, "l");
    TBSFileManager.createDatabase(data, tlog, 64, 2);
    TBSManager mgr = new TBSManager(data, tlog);
    TBSTransaction reader = mgr.beginTransaction();
    // The reader loads block 1 before the writer updates and commits that same block. Another
    // transaction then reads block 2, yet the reader's Block still reports address 1 and rolls
    // back without error.
    Block read = reader.getBlock(1);
    read.getBytes();
    TBSTransaction writer = mgr.beginTransaction();
    writer.getBlock(1).getBytesForUpdate();
    writer.commit();
    TBSTransaction other = mgr.beginTransaction();
    other.getBlock(2).getBytes();
    assertEquals(1, read.getAddress());
    reader.rollback();
    other.rollback();
    mgr.close();
  }
}
