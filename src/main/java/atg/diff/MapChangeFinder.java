/*
 * Diffs two maps key by key into a list of entry deletions, entry additions and per-key changes.
 * Changed values are diffed recursively through the supplied finder. For non-map input it returns
 * null, so a composite finder can move on. main loads two properties files, diffs them, applies
 * the diff to a fresh copy of the first and checks that the result equals the second.
 */
package atg.diff;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class MapChangeFinder extends AbstractChangeFinder {

          public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/diff/MapChangeFinder.java#2 $$Change: 651448 $";

   public MapChangeFinder () { }

   public Change difference ( Object pSource, Object pTarget, ChangeFinder pChangeFinder )
   {
     // Null here tells a CompositeChangeFinder "not mine", not "no change".
     if ( !(pSource instanceof Map) || !(pTarget instanceof Map) )
       return null;
       
     final Map sourceMap = (Map) pSource;
     final Map targetMap = (Map) pTarget;
     
     List changes = new ArrayList();

     // Keys only in the source become deletions carrying the old value, and keys only in the
     // target become additions. The list holds all deletions first, then additions, then changes,
     // each group in HashSet order.
     Set deletions = new HashSet ( sourceMap.keySet() );
     deletions.removeAll ( targetMap.keySet() );
     
     for ( Iterator keys = deletions.iterator (); keys.hasNext (); ) {
       final Object key = keys.next ();
       final Object sval = sourceMap.get ( key );
       changes.add ( new MapEntryDeletion ( key, sval ) );
     }

     Set additions = new HashSet ( targetMap.keySet() );
     additions.removeAll ( sourceMap.keySet() );
     
     for ( Iterator keys = additions.iterator (); keys.hasNext (); ) {
       final Object key = keys.next ();
       final Object tval = targetMap.get ( key );
       changes.add ( new MapEntryAddition ( key, tval ) );
     }

     Set intersection = new HashSet ( sourceMap.keySet() );
     intersection.retainAll ( targetMap.keySet() );
     
     for ( Iterator keys = intersection.iterator (); keys.hasNext (); ) {
       final Object key = keys.next ();
       final Object sval = sourceMap.get ( key );
       final Object tval = targetMap.get ( key );
       // Skips equal values and treats two nulls as equal. Example: source {a=1, b=2} and target
       // {b=3, c=4} give a deletion of a, an addition of c, and a change on b produced by the
       // nested finder diffing 2 against 3.
       if ( sval != tval && (sval == null || !sval.equals ( tval )) )
         changes.add ( new MapEntryChange ( pChangeFinder.difference ( sval, tval, pChangeFinder ), key ) );
     }

     // Maps with no differences return the shared EMPTY_CHANGE rather than an empty list.
     if ( changes.isEmpty() )
       return Changes.EMPTY_CHANGE;
     else
       return new MapChangeList ( changes );
   }

   public static void main ( String[] args )
   {
     try {
       // args[0] and args[1] name the two properties files to compare.
       Properties x = new Properties ();
       FileInputStream in = new FileInputStream ( args[0] );
       try { x.load ( in ); } finally { in.close (); }

       Properties y = new Properties ();
       in = new FileInputStream ( args[1] );
       try { y.load ( in ); } finally { in.close (); }

       System.out.println ( "x = " + x );
       System.out.println ( "y = " + y );

       ChangeFinder finder = new MapChangeFinder ();

       // The two-argument call goes through AbstractChangeFinder's default, a composite holding
       // only this finder, so nested non-map values fall back to equality or a Replacement.
       Change diff = finder.difference ( x, y );

       System.out.println ( diff );

       // A fresh copy of the first file is loaded as the value the diff is applied to, and the
       // result is compared with y.
       Properties x2 = new Properties ();
       in = new FileInputStream ( args[0] );
       try { x2.load ( in ); } finally { in.close (); }

       if ( diff.apply ( x2 ).equals ( y ) )
         System.out.println ( "PASS" );
       else
         System.out.println ( "FAIL" );

     } catch ( IOException exc ) {
       exc.printStackTrace ();
     }
   }
}
