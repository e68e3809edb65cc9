/*
 * Holds one item-type name per thread: a caller stores it with setItemTypeContext, later code on
 * the same thread reads it with getItemTypeContext, and reset clears it back to null, the value
 * each thread starts with.
 */
package atg.vfs.repository;

/**
 *
 * ThreadLocal variable to communicate information about the next item-type.
 *
 */

public class RepositoryVFSContext {
   public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/vfs/repository/RepositoryVFSContext.java#2 $$Change: 651448 $";

   private static ThreadLocal mItemTypeContext = new ThreadLocal() {
      @Override
      protected Object initialValue() {
         return null;
      }
   };

   private RepositoryVFSContext()
   {
   }

   public static void setItemTypeContext(String pType) {
      mItemTypeContext.set(pType);
   }

   public static String getItemTypeContext() {
      return (String)mItemTypeContext.get();
   }

   public static void reset() {
      mItemTypeContext.set(null);
   }
}
