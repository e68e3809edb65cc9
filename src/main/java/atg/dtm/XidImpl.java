package atg.dtm;

import java.io.Serializable;
import java.util.Arrays;

import javax.transaction.xa.Xid;

/**
 * The Xid of one branch of a transaction run by the TransactionManagerImpl:
 * the transaction's id as the global transaction id, and the branch id
 * that TransactionImpl generates as the branch qualifier.
 */
public class XidImpl implements Xid, Serializable
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/dtm/XidImpl.java#1 $";

  /** The format id of the Xids this transaction manager creates */
  public static final int FORMAT_ID = 0x41544720;

  byte[] mGlobalTransactionId;
  byte[] mBranchQualifier;

  //-------------------------------------
  public XidImpl(byte[] pGlobalTransactionId, byte[] pBranchQualifier)
  {
    mGlobalTransactionId = pGlobalTransactionId;
    mBranchQualifier = pBranchQualifier;
  }

  //-------------------------------------
  public int getFormatId() {
    return FORMAT_ID;
  }

  public byte[] getGlobalTransactionId() {
    return mGlobalTransactionId.clone();
  }

  public byte[] getBranchQualifier() {
    return mBranchQualifier.clone();
  }

  //-------------------------------------
  public boolean equals(Object pOther)
  {
    if (!(pOther instanceof Xid)) return false;
    Xid other = (Xid) pOther;
    return other.getFormatId() == FORMAT_ID &&
      Arrays.equals(mGlobalTransactionId, other.getGlobalTransactionId()) &&
      Arrays.equals(mBranchQualifier, other.getBranchQualifier());
  }

  public int hashCode() {
    return Arrays.hashCode(mGlobalTransactionId) * 31 + Arrays.hashCode(mBranchQualifier);
  }

  public String toString()
  {
    StringBuffer buf = new StringBuffer("XidImpl[");
    for (int i = 0; i < mBranchQualifier.length; i++)
      buf.append(Character.forDigit((mBranchQualifier[i] >> 4) & 0xf, 16))
         .append(Character.forDigit(mBranchQualifier[i] & 0xf, 16));
    return buf.append(']').toString();
  }
}
