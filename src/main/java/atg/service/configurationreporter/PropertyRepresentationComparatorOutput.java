/*
 * Writes the comparator's result as one comparison block. It first lists the keys of the
 * no-matching table, each wrapped in component tags, then writes a named block for each
 * difference-table entry that holds differences, with those differences one per line. All tag text
 * comes from PropertyRepresentationOutput constants, and the tables are read as they stand when
 * output is called.
 */
package atg.service.configurationreporter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Writes the result of a RepresentationComparator to a file: the
 * components found only in the source, then the differing properties of
 * each component found in both.
 */
public class PropertyRepresentationComparatorOutput implements RepresentationComparatorOutput {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/service/configurationreporter/PropertyRepresentationComparatorOutput.java#2 $$Change: 651448 $";

  protected RepresentationComparator mRepresentationComparator;

  public PropertyRepresentationComparatorOutput(RepresentationComparator pRepresentationComparator) {
    mRepresentationComparator = pRepresentationComparator;
  }

  /**
   * Opens the file for writing, replacing any earlier content, and closes it in finally even if
   * writing fails. PrintWriter keeps write errors to itself instead of throwing, so the
   * IOException caught here comes from opening the file; it is rethrown unchecked with the file
   * name.
   */
  public void output(String pFileName) {
    try {
      PrintWriter out = new PrintWriter(new FileWriter(pFileName));
      try {
        output(out);
      }
      finally {
        out.close();
      }
    }
    catch (IOException exc) {
      throw new RuntimeException("Cannot write comparison to " + pFileName, exc);
    }
  }

  /** Writes the comparison */
  public void output(PrintWriter pOut) {
    pOut.println("<comparison>");
    pOut.println(PropertyRepresentationOutput.NO_MATCHING_COMPONENT_LIST);
    // Only the keys are written, in the Hashtable's enumeration order, which is not sorted.
    Enumeration e = mRepresentationComparator.getNoMatchingContainerTable().keys();
    while (e.hasMoreElements())
      pOut.println(PropertyRepresentationOutput.REPOSITORY_COMPONENT_TAG + e.nextElement() +
                   PropertyRepresentationOutput.REPOSITORY_COMPONENT_END_TAG);
    pOut.println(PropertyRepresentationOutput.END_LIST);
    pOut.println(PropertyRepresentationOutput.MATCHING_COMPONENT_LIST);
    Hashtable differences = mRepresentationComparator.getDifferenceTable();
    e = differences.keys();
    while (e.hasMoreElements()) {
      Object name = e.nextElement();
      Hashtable diff = (Hashtable) differences.get(name);
      // Entries whose difference table is null or empty are skipped, so no empty named block is
      // written.
      if (diff == null || diff.isEmpty())
        continue;
      pOut.println(PropertyRepresentationOutput.NAMED_COMPONENT_START + name +
                   PropertyRepresentationOutput.NAMED_COMPONENT_END);
      // Each difference is written through its toString; the inner table's keys are not written.
      Enumeration d = diff.elements();
      while (d.hasMoreElements())
        pOut.println(d.nextElement());
      pOut.println(PropertyRepresentationOutput.REPOSITORY_COMPONENT_END_TAG);
    }
    pOut.println(PropertyRepresentationOutput.END_LIST);
    pOut.println("</comparison>");
  }
}
