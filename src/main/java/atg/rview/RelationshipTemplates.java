/*
 * Collects the relationship templates for one bean type. Alongside the full list it keeps two
 * filtered lists, one for templates that cascade deletes and one for those that cascade selects,
 * filled from each template's flags as it is added. assignRelationships fills every relationship
 * property of a bean. For cascade deletes, getCascadeDeleteColumns lists the parameter columns in
 * template order, and addCascadeDeleteRelationships reads values back in that same order, so the
 * two must stay in step.
 */
package atg.rview;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Represents a definition of how to create subview relationships for a
 * bean
 */
class RelationshipTemplates {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/rview/RelationshipTemplates.java#2 $$Change: 651448 $";
  
  /**
   * Attributes
   */
  Vector mTemplates;
  Vector mCascadeDeleteTemplates;
  String mCascadeDeleteColumns;
  Vector mCascadeSelectTemplates;

  public RelationshipTemplates() {
    mTemplates = new Vector();
    mCascadeDeleteTemplates= new Vector();
    // Null marks the cascade-delete column list as not yet built; getCascadeDeleteColumns builds
    // it on first request and returns that same string afterwards.
    mCascadeDeleteColumns = null;
    mCascadeSelectTemplates= new Vector();
  }

  public void assignRelationships(Object pBean)
    throws SQLException {
    for (int i = 0; i < getRelationshipCount(); i++) {
      getRelationship(i).assignRelationship(pBean);
    }
  }

  public void addRelationship(RelationshipTemplate pTemplate) {
    mTemplates.addElement(pTemplate);

    // A template with both flags set lands in both cascade lists as well as the main one.
    if (pTemplate.getCascadesDelete()) {
      mCascadeDeleteTemplates.addElement(pTemplate);
    }
    if (pTemplate.getCascadesSelect()) {
      mCascadeSelectTemplates.addElement(pTemplate);
    }
  }

  public int getRelationshipCount() {
    return mTemplates.size();
  }

  public RelationshipTemplate getRelationship(int pIndex) {
    return (RelationshipTemplate) mTemplates.elementAt(pIndex);
  }

  public int getCascadeDeleteRelationshipCount() {
    return mCascadeDeleteTemplates.size();
  }

  public RelationshipTemplate getCascadeDeleteRelationship(int pIndex) {
    return (RelationshipTemplate) mCascadeDeleteTemplates.elementAt(pIndex);
  }

  public String getCascadeDeleteColumns() 
  {
    if (mCascadeDeleteColumns == null) {
      StringBuffer buf = new StringBuffer();
      int count = 0;

      for (int i = 0; i < getCascadeDeleteRelationshipCount(); i++) {
        RelationshipTemplate r = getCascadeDeleteRelationship(i);

        RelationshipTemplateParameter[] params = r.getParameters();

        for (int j = 0; j < params.length; j++) {
          RelationshipTemplateParameter param = params[j];

          // count tracks the columns appended so far, so a comma precedes every column but the
          // first; for example, templates with parameters (A) and (B, C) give "A,B,C".
          if (count > 0) {
            buf.append(',');
            }

          count++;
          buf.append(param.getColumnName());
          }
        }
      
      mCascadeDeleteColumns = buf.toString();
      }

    return mCascadeDeleteColumns;
  }

  public void addCascadeDeleteRelationships(Vector pRelationships,
    ResultSet pResult, int pIndex)
    throws SQLException
  {
    for (int i = 0; i < getCascadeDeleteRelationshipCount(); i++) {
      RelationshipTemplate r = getCascadeDeleteRelationship(i);

      // Each template returns the number of columns it consumed, which moves pIndex to the first
      // column of the next template; starting at 1 with templates of 2 and 1 parameters reads
      // columns 1–2, then column 3.
      pIndex += r.addRelationship(pRelationships, pResult, pIndex);
    }
  }

  public int getCascadeSelectRelationshipCount() {
    return mCascadeSelectTemplates.size();
  }

  public RelationshipTemplate getCascadeSelectRelationship(int pIndex) {
    return (RelationshipTemplate) mCascadeSelectTemplates.elementAt(pIndex);
  }
}
