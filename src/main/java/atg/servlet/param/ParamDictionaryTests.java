/*
 * Exercises a ParamDictionary implementation by pushing parameter levels and frames, writing known
 * key/value tables at each level, and checking what get, the range lookups and the Dictionary and
 * Map views return. testPushPopParameters and testPushPopFrames drive the sequence. testPut writes
 * a table and re-reads it through testGetData, while testEnums and testIterators rebuild a HashMap
 * from each enumeration or iterator and match it against the expected pairs. Any mismatch throws
 * RuntimeException, but extra entries that an enumeration yields are only printed. Each driver
 * ends by calling reset on the dictionary it was given.
 */
package atg.servlet.param;

import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 *  Tests the Dictionary/Enumeration semantics and the stack access
 *  methods of a ParamDictionary while parameters and frames are
 *  pushed and popped.
 **/

public class ParamDictionaryTests {
 // Class members
 
  /** 
   * Class version string
   **/
  public static String CLASS_VERSION =
        "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/param/ParamDictionaryTests.java#2 $$Change: 651448 $";
  
  //---------------------------------------------------------------------------

  static void testIterators (Map pMap, Object[][] pKeyValues) {
    // Checks all three Map views against the same expected pairs. The keySet check casts pMap to
    // Dictionary to look the values up, so pMap must implement both interfaces.
    Iterator iterValues = pMap.values().iterator();
    testValueEnum(new IteratorToEnumAdapter(iterValues), pKeyValues);
    
    Iterator iterKeys = pMap.keySet().iterator();
    testKeyEnum((Dictionary)pMap, new IteratorToEnumAdapter(iterKeys), pKeyValues);

    Iterator iterEntries = pMap.entrySet().iterator();
    testEntryIterator(iterEntries, pKeyValues);
  }
  
  //---------------------------------------------------------------------------

  static void testEntryIterator (Iterator pEntryIter, Object[][] pKeyValues) {
    // Copies every entry into a HashMap first, so iteration order does not matter; a key returned
    // twice keeps only its last value.
    Map map = new HashMap();
    for (; pEntryIter.hasNext();) {
      Map.Entry entry = (Map.Entry)pEntryIter.next();
      map.put (entry.getKey(), entry.getValue());
    }
    System.out.println("After population, map = " + map);
    for (int i = 0; i < pKeyValues.length; i++) {
      Object[] keyValue = pKeyValues[i];
      Object objKey = keyValue[0];
      Object objValue   = keyValue[1];
      // Compares by reference, not equals, so the entry must hold the very object that was stored.
      // A null expected value passes when the key is absent or mapped to null.
      if (map.get(objKey) != objValue) {
        String strErr = "Mismatch for key " + objKey + ": " + objValue + " != " + map.get(objKey);
        System.err.println (strErr);
        System.err.println ("map = " + map);
        System.err.println ("Enum populated map  = " + map);
        throw new RuntimeException (strErr);
      } // end of if ()
      System.out.println ("Matched " + objKey);
      // Only non-null expectations are removed, so anything left afterwards is an entry the
      // iterator gave that no expected pair accounts for.
      if (objValue != null)
        map.remove(objKey);
    } // end of for ()
    
    // Extra entries are reported but do not fail the test.
    if (map.size() > 0) {
      System.out.println ("Enumeration returned extra values: " + map);
    } // end of if ()    
  }
  
  //---------------------------------------------------------------------------

  static void testEnums (Dictionary pDict, Object[][] pKeyValues) {
    // keys() is checked by looking each key up in pDict, and elements() is checked as a multiset
    // of values.
    testKeyEnum(pDict, pDict.keys(), pKeyValues);
    testValueEnum(pDict.elements(), pKeyValues);
  }
  
  //---------------------------------------------------------------------------

  static void testValueEnum (Enumeration pEnum, Object[][] pKeyValues) {
    Enumeration enumValues = pEnum;
    System.out.println ("enumValues = " + enumValues);
    // Values are counted rather than stored once, since several keys may share a value. For
    // example, two keys both mapped to "x" give a count of 2, and each expected pair with value
    // "x" takes one off.
    HashMap map = new HashMap();
    Integer intOne = new Integer (1);
    while (enumValues.hasMoreElements()) {
      Object objValue = enumValues.nextElement();
      // Nulls are reported and skipped, so they never count as a found value.
      if (objValue == null) {
        System.err.println ("Got null value for enumeration " + pEnum);
        continue;
      } // end of if ()
      if (map.get(objValue) == null) {
        map.put (objValue, intOne);
      }
      else {
        Integer intOld = (Integer)map.get(objValue);
        map.put (objValue, new Integer(intOld.intValue() + 1));
      } // end of else
    } // end of while ()

    System.out.println("After population, map = " + map);
    
    for (int i = 0; i < pKeyValues.length; i++) {
      Object[] keyValue = pKeyValues[i];
      Object objKey = keyValue[0];
      Object objValue   = keyValue[1];
      // Expected nulls stand for removed keys and have no value to look for.
      if (objValue != null) {
        Integer intValue = (Integer)map.get(objValue);
        if (intValue == null) {
          String strErr = "Could not find value " + 
                          objKey + ": " + objValue + " != " + map.get(objKey);
          System.err.println (strErr);
          throw new RuntimeException (strErr);
        } // end of if ()
        // Removing the value at a count of one, rather than storing zero, keeps map.size() equal
        // to the number of distinct values left unmatched for the check below.
        if (intValue.intValue() == 1)
          map.remove(objValue);
        else
          map.put (objValue, new Integer (intValue.intValue() - 1));
      } // end of if ()
    } // end of for ()
    
    if (map.size() > 0) {
      System.out.println ("Enumeration values returned extra values: " + map);
    } // end of if ()    
  }
  
  //---------------------------------------------------------------------------

  static void testKeyEnum (Dictionary pDict, Enumeration pEnum, Object[][] pKeyValues) {
    Enumeration enumKeys = pEnum;
    System.out.println ("enumKeys = " + enumKeys);
    // Each enumerated key is resolved through pDict.get, so this also checks that keys() and get
    // agree. A key whose lookup gives null is logged but still recorded with null.
    HashMap map = new HashMap();
    while (enumKeys.hasMoreElements()) {
      Object objKey = enumKeys.nextElement();
      System.out.println ("Current key = " + objKey);
      Object objValue = pDict.get(objKey);
      if (objValue == null) {
        System.err.println ("Got null value for key " + objKey + " of dictionary " + pDict);
      } // end of if ()     
      map.put (objKey, objValue);
    } // end of while ()

    System.out.println("After population, map = " + map);
    
    for (int i = 0; i < pKeyValues.length; i++) {
      Object[] keyValue = pKeyValues[i];
      Object objKey = keyValue[0];
      Object objValue   = keyValue[1];
      // Reference comparison: the dictionary must hand back the same String instances that the
      // data tables supplied.
      if (map.get(objKey) != objValue) {
        String strErr = "Mismatch for key " + objKey + ": " + objValue + " != " + map.get(objKey);
        System.err.println (strErr);
        System.err.println ("Dict = " + pDict);
        System.err.println ("map = " + map);
        System.err.println ("Enum populated map  = " + map);
        throw new RuntimeException (strErr);
      } // end of if ()
      System.out.println ("Matched " + objKey);
      if (objValue != null)
        map.remove (objKey);
    } // end of for ()
    
    if (map.size() > 0) {
      System.out.println ("Enumeration returned extra values: " + map);
    } // end of if ()    
  }
  
  //---------------------------------------------------------------------------
   
  static void
  testPut (ParamDictionary pDict, String[][] pData)
  {
    // A null value in the table means the key should be absent, so it is removed instead of put.
    // Afterwards every row, including the removed ones, is re-read.
    for (int i = 0; i < pData.length; i++) {
      Object key = pData[i][0];
      Object value  = pData[i][1];
      if (value != null)
        pDict.put (key, value);
      else
        pDict.remove(key);
    } // end of for ()
    testGetData((Dictionary)pDict, pData);
  }
  
  //---------------------------------------------------------------------------

  static void testGetData (Dictionary pDict, String[][] pData) {
    for (int i = 0; i < pData.length; i++) {
      Object key = pData[i][0];
      Object value   = pData[i][1];
      // A null expectation requires get to return null. Otherwise the stored value must be equal,
      // which is looser than the reference checks in the enumeration tests.
      if (value == null) {
        if (null != pDict.get(key))
          throw new RuntimeException ("key " + key + " is not null (" + 
                                      pDict.get(key) + ")");
      } // end of if ()     
      else {
        if (value.equals(pDict.get(key)) != true) {
          System.out.println ("Value = " + value);
          System.out.println ("Key = " + key);
          System.out.println ("get() = " + pDict.get(key));
          throw new RuntimeException ("key does not equal value");
        }
      } // end of else
    } // end of for ()    
  }
  
  //---------------------------------------------------------------------------
  
  static public void testGetDataParams (ParamDictionary pDict, String[][] pData,
                                        int pParamsStart, int pParamsStop) {
    // Does the same checks as testGetData but goes through getFromParams limited to the range
    // pParamsStart to pParamsStop. This lets a caller read the table as it stood at an earlier
    // parameter level, identified by an id from getIdForCurrentParams.
    for (int i = 0; i < pData.length; i++) {
      Object key = pData[i][0];
      Object value   = pData[i][1];
      if (value == null) {
        if (null != pDict.getFromParams(key, pParamsStart, pParamsStop))
          throw new RuntimeException ("key " + key + " is not null (" + 
                                      pDict.getFromParams(key, pParamsStart, pParamsStop)+ ")");
      } // end of if ()     
      else {
        if (value.equals(pDict.getFromParams(key, pParamsStart, pParamsStop)) != true) {
          System.out.println ("start = " + pParamsStart + ", stop = " + pParamsStop);
          throw new RuntimeException (key + "," + value + " does not equal " + 
                                      pDict.getFromParams(key, pParamsStart, pParamsStop));
        }
      } // end of else      
    } // end of for ()    
  }
  
  //---------------------------------------------------------------------------
  
  static public void testGetDataFrames (ParamDictionary pDict, String[][] pData,
                                        int pFrameStart, int pFrameStop) {
    // Does the same checks through getFromFrames, bounded by frame ids from getIdForCurrentFrame,
    // so the view of an earlier frame can be checked while later frames are on top.
    for (int i = 0; i < pData.length; i++) {
      Object key = pData[i][0];
      Object value   = pData[i][1];
      if (value == null) {
        if (null != pDict.getFromFrames(key, pFrameStart, pFrameStop))
          throw new RuntimeException ("key " + key + " is not null (" + 
                                      pDict.getFromFrames(key, pFrameStart, pFrameStop)+ ")");
      } // end of if ()     
      else {
        if (value.equals(pDict.getFromFrames(key, pFrameStart, pFrameStop)) != true) {
          System.out.println ("start = " + pFrameStart + ", stop = " + pFrameStop);
          throw new RuntimeException (key + "," + value + " does not equal " + 
                                      pDict.getFromFrames(key, pFrameStart, pFrameStop));
        }
      } // end of else      
    } // end of for ()
  }
  
  //---------------------------------------------------------------------------
  
  final static String [][] firstData = 
  {
    { "foo",           "fooFirst"  },
    { "bar",           "barFirst"  },
    { "baz",           "bazFirst"  },
    { "later",         null        },
    { "laterstill",    null        }
  };

  /**
   * "later" gains a value only at this level, so reading the first level's range must still report
   * it as null.
   */
  final static String [][] secondData = 
  {
    { "foo",           "fooSecond" },
    { "bar",           "barSecond" },
    { "baz",           "bazSecond" },
    { "later",         "notNull"   },
    { "laterstill",    null        }
  };

  /**
   * Lacks "laterstill" and removes "later", which the second level had set.
   */
  final static String [][] thirdData = 
  {
    { "foo",           "fooThird" },
    { "bar",           "barThird" },
    { "baz",           "bazThird" },
    { "later",         null       }
  };

  final static String [][] fourthData = 
  {
    { "foo",           "fooFourth"  },
    { "laterstill",    "bazFourth" }
  };
  
  /**
   * The expected top-level view after the fourth level writes only two keys. "bar" and "baz" fall
   * through to the third level's values, and "later" must stay null even though the second level
   * set it, because the third level removed it. Duplicate rows are harmless here, since
   * testGetData only reads.
   */
  final static String [][] fourthCheckData = 
  {
    { "foo",           "fooFourth" },
    { "bar",           "barThird"  },
    { "bar",           "barThird"  },
    { "baz",           "bazThird"  },
    { "later",         null        },
    { "laterstill",    "bazFourth" }
  };

  //---------------------------------------------------------------------------
  
  static public void testPushPopParameters (ParamDictionary pDictionary) {
    long lsecsBegin = System.currentTimeMillis();
    ParamDictionary hash = pDictionary;
    // The loop body runs once. The three pushes are matched by three pops, so the final check is
    // back at the first level.
    for(int i = 0; i < 1; i++) {
      // Each id is taken after the push for its level (or before any push, for the first) and is
      // later used as the upper bound of a getFromParams range.
      int idFirst = hash.getIdForCurrentParams();
      testPut (hash, firstData);
      hash.pushParameters();

      int idSecond = hash.getIdForCurrentParams();
      testPut (hash, secondData);
      testGetData((Dictionary)hash, secondData);
      testGetDataParams(hash, firstData, 0, idFirst);

      hash.pushParameters();
      int idThird = hash.getIdForCurrentParams();
      testPut (hash, thirdData);
      testGetDataParams(hash, firstData, 0, idFirst);
      testGetDataParams(hash, secondData, 0, idSecond);
      testGetDataParams(hash, thirdData, 0, idThird);

      hash.pushParameters ();
      testPut (hash, fourthData);
      // fourthCheckData shows that lookups fall through to lower levels for keys the top level
      // does not set.
      testGetData((Dictionary)hash, fourthCheckData);

      // Each pop must bring back the values of the level below. For example, "later" reads notNull
      // again once the third level is popped, and null once the second is.
      hash.popParameters();
      testGetData((Dictionary)hash, thirdData);
      hash.popParameters();
      testGetData((Dictionary)hash, secondData);
      hash.popParameters();
      testGetData((Dictionary)hash, firstData);
   }
    hash.reset();
    System.out.println("Took " + (System.currentTimeMillis() - lsecsBegin) + " msecs");
  }
  
  //---------------------------------------------------------------------------
    public static void
      testPushPopFrames (ParamDictionary pDictionary)
    {
      long lsecsBegin = System.currentTimeMillis();
      ParamDictionary hash = pDictionary;
      for(int i = 0; i < 1; i++) {
        Map mapFirst;
        Map mapSecond;
        Map mapThird;
        // Unlike the parameter test, the first frame is pushed explicitly and its map view is
        // captured before writing. The check just after shows the view must reflect puts made
        // later.
        hash.pushFrame();
        mapFirst = hash.getMapForTopFrame();
        int idFirst = hash.getIdForCurrentFrame();
        testPut (hash, firstData);
        testGetData ((Dictionary)mapFirst, firstData);
        testEnums((Dictionary)mapFirst, firstData);
        testIterators(mapFirst, firstData);

        hash.pushFrame();
        int idSecond = hash.getIdForCurrentFrame();
        testPut (hash, secondData);
        testGetData((Dictionary)hash, secondData);
        System.out.println ("idFirst = " + idFirst);
        testGetDataFrames(hash, firstData, 0, idFirst);
        // mapSecond is taken after the second frame's puts, while mapFirst must still show only
        // the first frame's data, so each view is limited to its own frame.
        mapSecond = hash.getMapForTopFrame();
        testGetData ((Dictionary)mapFirst, firstData);
        testGetData ((Dictionary)mapSecond, secondData);
        testEnums((Dictionary)mapFirst, firstData);
        testEnums((Dictionary)mapSecond, secondData);
        testIterators(mapFirst, firstData);
        testIterators(mapSecond, secondData);
        
        hash.pushFrame();
        int idThird = hash.getIdForCurrentFrame();
        testPut (hash, thirdData);
        mapThird = hash.getMapForTopFrame();
        testGetData ((Dictionary)mapFirst, firstData);
        testGetData ((Dictionary)mapSecond, secondData);
        testGetData ((Dictionary)mapThird, thirdData);
        testEnums((Dictionary)mapFirst, firstData);
        testEnums((Dictionary)mapSecond, secondData);
        testEnums((Dictionary)mapThird, thirdData);
        testIterators(mapFirst, firstData);
        testIterators(mapSecond, secondData);
        testIterators(mapThird, thirdData);
        testGetDataFrames(hash, firstData, 0, idFirst);
        testGetDataFrames(hash, secondData, 0, idSecond);
        testGetDataFrames(hash, thirdData, 0, idThird);
        
        // The fourth frame gets no captured map; the earlier views must be unaffected by its
        // writes.
        hash.pushFrame ();
        testPut (hash, fourthData);
        testGetData((Dictionary)hash, fourthCheckData);
        testGetData ((Dictionary)mapFirst, firstData);
        testGetData ((Dictionary)mapSecond, secondData);
        testGetData ((Dictionary)mapThird, thirdData);
        testEnums((Dictionary)mapFirst, firstData);
        testEnums((Dictionary)mapSecond, secondData);
        testEnums((Dictionary)mapThird, thirdData);
        testIterators(mapFirst, firstData);
        testIterators(mapSecond, secondData);
        testIterators(mapThird, thirdData);

        // Views of lower frames must stay valid and unchanged after the frames above them are
        // popped.
        hash.popFrame();
        testGetData((Dictionary)hash, thirdData);
        testEnums((Dictionary)mapFirst, firstData);
        testEnums((Dictionary)mapSecond, secondData);
        testEnums((Dictionary)mapThird, thirdData);
        testIterators(mapFirst, firstData);
        testIterators(mapSecond, secondData);
        testIterators(mapThird, thirdData);
        hash.popFrame();
        testGetData((Dictionary)hash, secondData);
        testEnums((Dictionary)mapFirst, firstData);
        testEnums((Dictionary)mapSecond, secondData);
        testIterators(mapFirst, firstData);
        testIterators(mapSecond, secondData);
        hash.popFrame();
        testGetData((Dictionary)hash, firstData);
        testEnums((Dictionary)mapFirst, firstData);
        testIterators(mapFirst, firstData);
        // This pop removes the first frame pushed in this loop, balancing the four pushFrame
        // calls.
        hash.popFrame();
      }
      hash.reset();
      System.out.println("Took " + (System.currentTimeMillis() - lsecsBegin) + " msecs");
    }

  //---------------------------------------------------------------------------
  /**
   *  Presents an Iterator as an Enumeration.
   **/
  
    static class  IteratorToEnumAdapter implements Enumeration
    {
        IteratorToEnumAdapter (Iterator pIterator)
      {
        mIterator = pIterator;
      }

      public Object
        nextElement()
      {
        // Delegates without checks, so calling past the end throws whatever the iterator's next
        // throws.
        return mIterator.next();
      }

      public boolean
        hasMoreElements()
      {
        return mIterator.hasNext();
      }
      
      /**
       * The adapter advances this iterator, so nothing else should advance it while the
       * enumeration is in use.
       */
      Iterator mIterator;
    }
    
    //-------------------------------------

    public static void
      main( String[] pArgs )
    {
      // Each driver gets a fresh StackedHashtable, so the frame test does not start from state
      // left by the parameter test.
      testPushPopParameters( new StackedHashtable() );
      testPushPopFrames( new StackedHashtable() );
    }


}
