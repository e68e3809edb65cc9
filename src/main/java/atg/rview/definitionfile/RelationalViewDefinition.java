package atg.rview.definitionfile;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The definition of one relational view: the tables of its rowmap (by alias), the bean class
 * its rows are mapped to, the properties (a column of a table each) and relationships (to a
 * subview of another relational view) of that class, and its subviews (parameters and the
 * constraints they put on properties).
 */
public class RelationalViewDefinition
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/definitionfile/RelationalViewDefinition.java#2 $$Change: 651448 $";

  /** a property of the bean class, stored in a column */
  public static class Property {
    public String mName;
    public String mSqlType;
    public String mTableAlias;
    public String mColumn;
    public boolean mUnique;
  }

  /** a property holding a subview of another relational view */
  public static class Relationship {
    public String mName;
    public String mRelationalView;
    public String mSubview;
    public List mParameters = new ArrayList();
    public boolean mCascadeSelect;
    public boolean mCascadeDelete;
  }

  /** a subview: parameters, and for each constrained property the parameter it must equal */
  public static class Subview {
    public String mName;
    public List mParameterTypes = new ArrayList();
    public List mParameterNames = new ArrayList();
    public Map mConstraints = new LinkedHashMap();
  }

  String mName;
  Map mTables = new LinkedHashMap();
  String mClassName;
  boolean mGenerateClass;
  List mProperties = new ArrayList();
  List mRelationships = new ArrayList();
  List mSubviews = new ArrayList();

  public RelationalViewDefinition(String pName) {
    mName = pName;
  }

  public String getName() { return mName; }

  /** table alias to table name */
  public Map getTables() { return mTables; }

  /** the bean class, null if it is generated */
  public String getClassName() { return mClassName; }
  public void setClassName(String pClassName) { mClassName = pClassName; }

  public boolean isGenerateClass() { return mGenerateClass; }
  public void setGenerateClass(boolean pGenerateClass) { mGenerateClass = pGenerateClass; }

  public List getProperties() { return mProperties; }
  public List getRelationships() { return mRelationships; }
  public List getSubviews() { return mSubviews; }
}
