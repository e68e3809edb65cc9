/*
 * Checks the transaction manager and the demarcation helper against XA resources that only record
 * the calls made on them. Each test builds its own TransactionManagerImpl and enlists Recorder
 * objects, whose call lists show which phase each resource reached. The cases are a two-resource
 * commit, a rollback-only transaction, a resource whose commit throws, a demarcation begun twice,
 * and nested REQUIRED and MANDATORY demarcations.
 */
package atg.dtm;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

import org.junit.Test;

/** The transaction manager commits and rolls back, as atg.dtm.Test drives it. */
public class TransactionManagerImplTest
{
  /** An XAResource that records the calls the transaction manager makes */
  static class Recorder implements XAResource {
    /**
     * Calls are kept in the order the manager made them. A one-phase commit is logged as
     * "commit1", and contains("commit") uses equals, so it is false for a list that holds only
     * "commit1".
     */
    List<String> mCalls = new ArrayList<String>();
    /**
     * This is the vote that prepare returns. No case here changes it, so every prepare votes
     * XA_OK.
     */
    int mVote = XA_OK;
    public void start(Xid pXid, int pFlags) { mCalls.add("start"); }
    public void end(Xid pXid, int pFlags) { mCalls.add("end"); }
    public int prepare(Xid pXid) { mCalls.add("prepare"); return mVote; }
    public void commit(Xid pXid, boolean pOnePhase) { mCalls.add(pOnePhase ? "commit1" : "commit"); }
    public void rollback(Xid pXid) { mCalls.add("rollback"); }
    public void forget(Xid pXid) {}
    public Xid[] recover(int pFlag) { return new Xid[0]; }
    public boolean isSameRM(XAResource pOther) { return pOther == this; }
    public int getTransactionTimeout() { return 0; }
    public boolean setTransactionTimeout(int pSeconds) { return false; }
  }

  @Test
  public void commitsAndRollsBack() throws Exception {
    atg.dtm.Test.test1(new String[0]);
    TransactionManagerImpl tm = new TransactionManagerImpl();
    tm.setTimeout(0L);

    // With two resources enlisted, the asserts look for "commit" and a prepare on a. That means
    // they expect a two-phase commit, not "commit1".
    Recorder a = new Recorder(), b = new Recorder();
    tm.begin();
    tm.getTransaction().enlistResource(a);
    tm.getTransaction().enlistResource(b);
    tm.commit();
    // The call list is the failure message, so a failure shows the calls that were actually made.
    assertTrue(a.mCalls.toString(), a.mCalls.contains("prepare") && a.mCalls.contains("commit"));
    assertTrue(b.mCalls.contains("commit"));
    assertEquals(Status.STATUS_NO_TRANSACTION, tm.getStatus());

    // A fresh recorder keeps the rollback check free of calls left over from the first
    // transaction.
    Recorder c = new Recorder();
    tm.begin();
    tm.getTransaction().enlistResource(c);
    tm.setRollbackOnly();
    // Committing a transaction marked rollback-only must throw RollbackException. The fail call
    // runs only if commit returns normally.
    try { tm.commit(); fail("a rollback-only transaction does not commit"); }
    catch (RollbackException expected) {}
    assertTrue(c.mCalls.contains("rollback"));
    assertFalse(c.mCalls.contains("commit"));
  }

  @Test
  public void failedOnePhaseCommitIsReported() throws Exception {
    TransactionManagerImpl tm = new TransactionManagerImpl();
    // The overriding commit throws whatever pOnePhase is, so the failure is reached whichever kind
    // of commit the manager asks for.
    Recorder r = new Recorder() {
      public void commit(Xid pXid, boolean pOnePhase) { throw new IllegalStateException("connection lost"); }
    };
    tm.begin();
    tm.getTransaction().enlistResource(r);
    try { tm.commit(); fail("a commit the resource failed is not reported as committed"); }
    catch (RollbackException expected) {}

    // the same failure under a demarcation reaches the caller of end
    TransactionDemarcation td = new TransactionDemarcation();
    // The same throwing recorder is enlisted in a new transaction, this one begun through the
    // demarcation.
    td.begin(tm);
    tm.getTransaction().enlistResource(r);
    try { td.end(); fail("end reports the rolled back commit"); }
    catch (TransactionDemarcationException expected) {}
    // After the failed end, no transaction is left associated with the manager.
    assertNull(tm.getTransaction());
  }

  @Test
  public void secondBeginKeepsTheFirstTransaction() throws Exception {
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManagerImpl tm = new TransactionManagerImpl();
    td.begin(tm);
    try { td.begin(tm); fail("a demarcation begins once"); }
    catch (TransactionDemarcationException expected) {}
    assertEquals(Status.STATUS_ACTIVE, tm.getStatus());
  }

  @Test
  public void demarcationCommitsOnlyWhatItBegan() throws Exception {
    TransactionManagerImpl tm = new TransactionManagerImpl();
    TransactionDemarcation outer = new TransactionDemarcation();
    outer.begin(tm, TransactionDemarcation.REQUIRED);
    javax.transaction.Transaction t = tm.getTransaction();
    TransactionDemarcation inner = new TransactionDemarcation();
    inner.begin(tm, TransactionDemarcation.REQUIRED);
    assertSame("REQUIRED joins the running transaction", t, tm.getTransaction());
    inner.end(true);
    assertEquals(Status.STATUS_MARKED_ROLLBACK, t.getStatus());
    outer.end();
    assertNull(tm.getTransaction());
    // The outer transaction has ended, so a MANDATORY begin finds no running transaction and must
    // throw.
    try { new TransactionDemarcation().begin(tm, TransactionDemarcation.MANDATORY); fail(); }
    catch (TransactionDemarcationException expected) {}
  }
}
