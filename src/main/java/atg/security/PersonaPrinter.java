/*
 * Prints a Persona and its sub-persona tree as nested text, one class name and persona name per
 * node. The printer holds one root persona, and toString rebuilds the text on each call by walking
 * getSubPersonae recursively. A set of personae already written is shared across that walk, so a
 * persona reached twice (a cycle or a shared child) is written only once.
 */
package atg.security;

import java.util.HashSet;
import java.util.Set;

/**
 * This class provides the ability to easily print a textual representation of
 * the contents of a Persona hierarchy.
 */

public class PersonaPrinter {
  /** Class version string */
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/security/PersonaPrinter.java#2 $$Change: 651448 $";

  //====================================
  // variables
  //====================================
  
  private Persona mPersona;
  /**
   * Reused for every toString call and emptied at its start, so the returned text always reflects
   * the tree as it is at that moment.
   */
  private StringBuffer mBuffer = new StringBuffer();
  /**
   * Tracks personae already written during one walk; membership depends on the personae's own
   * equals and hashCode.
   */
  private Set mPrintedPersonaSet = new HashSet(11);

  //====================================
  // constructors
  //====================================
  
  // PersonaPrinter
  //=========================================================================
  public PersonaPrinter(Persona pPersona) {
    mPersona = pPersona;
  }
  // PersonaPrinter

  //====================================
  // member functions
  //====================================
  
  // toString
  //=========================================================================
  public String toString() {
    // Both resets must come first, or text and visited personae from the previous call would leak
    // into this one.
    mBuffer.setLength(0);
    mPrintedPersonaSet.clear();
    addPersona(mPersona);
    return mBuffer.toString();
  }
  // toString

  // addPersona
  //=========================================================================
  private void addPersona(Persona pPersona) {
    // A null root, or a null entry in a sub-persona array, is written as <null> rather than
    // failing.
    if (pPersona == null) {
      mBuffer.append("<null>");
      return;
    }

    // Marked before the children are visited, so a child that points back to this persona is
    // skipped instead of recursing forever.
    mPrintedPersonaSet.add(pPersona);

    mBuffer.append(pPersona.getClass().getName());
    mBuffer.append('[');
    mBuffer.append(pPersona.getName());

    Persona[] subPersonae = pPersona.getSubPersonae();
    // The parentheses are written whenever the array is non-empty, even if every entry is then
    // skipped as already printed, which gives an empty pair.
    if (subPersonae != null && subPersonae.length > 0) {
      mBuffer.append('(');
      boolean wroteOne = false;
      for (int i=0; i<subPersonae.length; i++) {
        if (!mPrintedPersonaSet.contains(subPersonae[i])) {
          // The comma goes before every written child except the first, so skipped entries never
          // leave stray separators.
          if (wroteOne) {
            mBuffer.append(',');
          }
          wroteOne = true;
          addPersona(subPersonae[i]);
        }
      }
      mBuffer.append(')');
    }

    mBuffer.append(']');
  }
  // addPersona

  //====================================
  // static functions
  //====================================

  // main
  //=========================================================================
  public static void main(String[] pArgs) {
    try {
      GenericUserAuthority authority = new GenericUserAuthority();

      Persona testPersona = new GenericPersona("test", authority);
      PersonaPrinter pp = new PersonaPrinter(testPersona);
      System.out.println(pp.toString());
  
      Persona subPersona1 = new GenericPersona("sub1", authority);
      testPersona.addSubPersona(subPersona1);
      System.out.println(pp.toString());
  
      Persona subPersona2 = new GenericPersona("sub2", authority);
      testPersona.addSubPersona(subPersona2);
      System.out.println(pp.toString());
  
      // Makes test a sub-persona of its own child, so this last print exercises the
      // already-printed check on a cycle.
      subPersona2.addSubPersona(testPersona);
      System.out.println(pp.toString());
  
    } catch (InvalidPersonaException ipe) {
      ipe.printStackTrace();
    }
  }
  // main
}
