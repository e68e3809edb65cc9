/*
 * Command-line self-test for the generator. It initializes a fresh instance, draws the requested
 * number of long ids from the default space, and checks that each id is larger than every earlier
 * one. On success it reports the time taken and the rate. It then registers four named id spaces
 * in turn with addIdSpace, prints alternating long and String ids from each, and prints the
 * generator's state after each batch.
 */
package atg.service.idgen;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * A sequential id generator whose id spaces are not persisted. Id spaces
 * are added after the generator is initialized, with
 * <code>addIdSpace(IdSpace)</code>.
 */
public class TransientIdGenerator extends AbstractSequentialIdGenerator 
  implements IdGenerator
{
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/idgen/TransientIdGenerator.java#2 $$Change: 651448 $";
  
  /** test me */
  public static void main(String[] argv) throws Exception {
    TransientIdGenerator gen = new TransientIdGenerator();
    gen.initialize();
    // Both arguments are required: a missing one throws ArrayIndexOutOfBoundsException and a
    // non-numeric one throws NumberFormatException.
    int numToGenerate = Integer.parseInt(argv[0]);
    int numToPrint = Integer.parseInt(argv[1]);
    
    System.out.println("Testing: " + gen.getClass().getName() +
        "Version: " + CLASS_VERSION);
    System.out.println("Generator Before: " + gen);
    boolean success = true;
    long maxId = Long.MIN_VALUE;
    
    long startTime = System.currentTimeMillis();
    for (int i = 0; i < numToGenerate; ++i) {
      long id = gen.generateLongId();
      // Prints only the first and last numToPrint ids, with "..." in place of the id at index
      // numToPrint; e.g. 10 ids with 3 to print show indexes 0-2, then "...", then 7-9.
      if ((i - numToPrint) < 0) {
        System.out.println(id);
      } else if ((i - numToPrint) == 0) {
        System.out.println("...");
      } else if ((numToPrint + i) >= numToGenerate) {
        System.out.println(id);
      }
      
      // Starting maxId at Long.MIN_VALUE lets the first id pass; any later id not strictly greater
      // than the running maximum counts as a duplicate, and the loop continues so every failure is
      // reported.
      if (id <= maxId) {
        System.out.println("ERROR! duplicate: " + id);
        success = false;
      }
      maxId = Math.max(id, maxId);
    }
    if (success) {
      NumberFormat nf = new DecimalFormat("#,###");
      long endTime = System.currentTimeMillis();
      long elapsedTime = endTime - startTime;
      System.out.println("Passed, " + nf.format(numToGenerate) +
          " ids generated in " + nf.format(elapsedTime) + " ms.");
      // Converts the millisecond total to ids per second; a 0 ms run makes the float division
      // yield Infinity rather than throw.
      float rate = ((float)1000.0 * numToGenerate) / (float) elapsedTime;
      System.out.println("Rate: " + nf.format(rate) + "/second");
    } else {
      System.out.println("FAILED");
    }
    System.out.println("Generator After: " + gen);
    
    System.out.println("Some manual tests, alternating longs and Strings");
    String name = "foo";
    gen.addIdSpace(new IdSpace(name, 70L));
    for (int i = 0; i < 10; i++) {
      if ((i % 2) == 0) {
        System.out.println(name + ": " + gen.generateLongId(name));
      } else {
        System.out.println(name + ": " + gen.generateStringId(name));
      }
    }
    System.out.println("Generator After: " + gen);
    name = "just-prefix";
    // The remaining spaces use the six-argument form, differing in the second argument and in
    // which of the last two strings is null, so their String ids can be compared.
    gen.addIdSpace(new IdSpace(name, -3L  , 0L  , 0     , "pre"  ,null));
    for (int i = 0; i < 10; i++) {
      if ((i % 2) == 0) {
        System.out.println(name + ": " + gen.generateLongId(name));
      } else {
        System.out.println(name + ": " + gen.generateStringId(name));
      }
    }
    System.out.println("Generator After: " + gen);
    name = "just-suffix";
    gen.addIdSpace(new IdSpace(name, 75L  , 0L  , 0     , null   ,".after"));
    for (int i = 0; i < 10; i++) {
      if ((i % 2) == 0) {
        System.out.println(name + ": " + gen.generateLongId(name));
      } else {
        System.out.println(name + ": " + gen.generateStringId(name));
      }
    }
    System.out.println("Generator After: " + gen);
    name = "both";
    gen.addIdSpace(new IdSpace(name, 100L , 0L  , 0     ,"+++"   ,"---"));
    for (int i = 0; i < 10; i++) {
      if ((i % 2) == 0) {
        System.out.println(name + ": " + gen.generateLongId(name));
      } else {
        System.out.println(name + ": " + gen.generateStringId(name));
      }
    }
    System.out.println("Generator After: " + gen);
  }
  
}
