package atg.rview.definitionfile;

import java.util.ArrayList;
import java.util.List;

/**
 * The contents of a relational view definition file: its relational view definitions, in file
 * order.
 *
 * @see atg.rview.DefinitionFileHandler
 */
public class DefinitionFile
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/definitionfile/DefinitionFile.java#2 $$Change: 651448 $";

  List mRelationalViewDefinitions = new ArrayList();

  /** the relational view definitions */
  public RelationalViewDefinition[] getRelationalViewDefinitions() {
    return (RelationalViewDefinition[])mRelationalViewDefinitions.toArray(
      new RelationalViewDefinition[mRelationalViewDefinitions.size()]);
  }

  /** the definition with the given name, the last one added if there are several, null if none */
  public RelationalViewDefinition getRelationalViewDefinition(String pName) {
    for (int i = mRelationalViewDefinitions.size() - 1; i >= 0; i--) {
      RelationalViewDefinition d = (RelationalViewDefinition)mRelationalViewDefinitions.get(i);
      if (d.getName().equals(pName))
        return d;
    }
    return null;
  }

  public void addRelationalViewDefinition(RelationalViewDefinition pDefinition) {
    mRelationalViewDefinitions.add(pDefinition);
  }
}
