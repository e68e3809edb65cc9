package atg.adapter.gsa;

import java.util.LinkedList;

/**
 * The loading strategy ("eager" or "lazy") the current thread asks for: a stack pushed and
 * popped around a block of work, and a one-shot strategy for the next load only.
 */
public class LoadingStrategyContext
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/gsa/LoadingStrategyContext.java#2 $$Change: 651448 $";

  static final ThreadLocal sStack = new ThreadLocal() {
    protected Object initialValue() { return new LinkedList(); }
  };
  static final ThreadLocal sNext = new ThreadLocal();
  static final ThreadLocal sBatchLazyLoad = new ThreadLocal();
  static final ThreadLocal sNextBatchLazyLoad = new ThreadLocal();

  /** the strategy at the top of the thread's stack, "default" if none */
  public static String getLoadStrategy() {
    LinkedList stack = (LinkedList)sStack.get();
    return stack.isEmpty() ? "default" : (String)stack.getFirst();
  }

  public static void pushLoadStrategy(String pStrategy) {
    ((LinkedList)sStack.get()).addFirst(pStrategy);
  }

  public static void popLoadStrategy() {
    LinkedList stack = (LinkedList)sStack.get();
    if (!stack.isEmpty())
      stack.removeFirst();
  }

  /** the strategy for the next load only */
  public static void setNextLoadStrategy(String pStrategy) {
    sNext.set(pStrategy);
  }

  public static String getAndClearNextLoadStrategy() {
    String s = (String)sNext.get();
    sNext.set(null);
    return s;
  }

  /** whether the lazy loads of the thread load the item's batch */
  public static void setBatchLazyLoad(boolean pBatch) {
    sBatchLazyLoad.set(Boolean.valueOf(pBatch));
  }

  /** whether the next lazy load should load the item's batch */
  public static void setNextBatchLazyLoad(boolean pBatch) {
    sNextBatchLazyLoad.set(Boolean.valueOf(pBatch));
  }

  public static boolean getBatchLazyLoad() {
    return Boolean.TRUE.equals(sBatchLazyLoad.get());
  }

  /** the batch choice for the next lazy load only, null if none was made */
  public static Boolean getAndClearNextBatchLazyLoad() {
    Boolean b = (Boolean)sNextBatchLazyLoad.get();
    sNextBatchLazyLoad.set(null);
    return b;
  }
}
