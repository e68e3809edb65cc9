package atg.diff;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The difference of two sequences (Lists or arrays): its
 * SequenceRangeChanges in order.  Applied to a List it changes the List;
 * applied to an array it returns a new array.  Merged with the difference
 * of the same source to another target, the hunks are merged where they
 * do not overlap ({@link MergedRangeChangeList}).
 *
 * @version $Id: //product/DAS/Java/atg/diff/SequenceRangeChangeList.java $
 */
public class SequenceRangeChangeList extends MergedChangeList
{
  //-------------------------------------
  /** Class version string */
  public static final String CLASS_VERSION = "$Id: //product/DAS/Java/atg/diff/SequenceRangeChangeList.java $";

  static final long serialVersionUID = 1L;

  //-------------------------------------
  public SequenceRangeChangeList(List pChanges) {
    super(pChanges);
  }

  //-------------------------------------
  public Object apply(Object pValue, MergeMode pMergeMode)
    throws IllegalArgumentException, MergeFailureException
  {
    if (pValue != null && pValue.getClass().isArray()) {
      int len = Array.getLength(pValue);
      List list = new ArrayList(len);
      for (int i = 0; i < len; i++) list.add(Array.get(pValue, i));
      super.apply(list, pMergeMode);
      Object ret = Array.newInstance(pValue.getClass().getComponentType(), list.size());
      for (int i = 0; i < list.size(); i++) Array.set(ret, i, list.get(i));
      return ret;
    }
    return super.apply(pValue, pMergeMode);
  }

  //-------------------------------------
  public MergedChange mergeWith(Change pBeta) {
    if (pBeta instanceof SequenceRangeChangeList)
      return new MergedRangeChangeList(this, pBeta);
    return super.mergeWith(pBeta);
  }

  //-------------------------------------
  public String toString() {
    return "[SequenceRangeChangeList: " + getChanges() + ']';
  }
}
