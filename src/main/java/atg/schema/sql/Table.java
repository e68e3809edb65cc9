package atg.schema.sql;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A table whose columns keep the order they were added; generate writes them and the primary key
 * as one create table statement.
 */
public class Table extends Element
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/Table.java#2 $$Change: 651448 $";
  
  //-------------------------------------
  // properties

  /**
   * The columns of a Table are kept in an insertion-ordered collection;
   * their order is the column order of the generated table.
   **/
  private LinkedHashSet mColumns = new LinkedHashSet ();
  private PrimaryKey mPrimaryKey;
  private LinkedHashSet mReferencedTables;

  //=====================================
  public Table ()
  {
  }

  //=====================================
  public Table (String pName)
  {
    super (pName);
  }

  //---------------------------------------------------------------------
  public void setColumns (LinkedHashSet pColumns)
  {
    mColumns = pColumns;
  }

  //---------------------------------------------------------------------
  public LinkedHashSet getColumns ()
  {
    // Replaces a null set, for example one left by setColumns(null), with an empty one.
    if (mColumns == null)
      mColumns = new LinkedHashSet ();
    return mColumns;
  }

  //---------------------------------------------------------------------
  public void setPrimaryKey (PrimaryKey pPrimaryKey)
  {
    mPrimaryKey = pPrimaryKey;
  }

  //---------------------------------------------------------------------
  public PrimaryKey getPrimaryKey ()
  {
    return mPrimaryKey;
  }

  //---------------------------------------------------------------------
  public LinkedHashSet getReferencedTables ()
  {
    return mReferencedTables;
  }

  //---------------------------------------------------------------------
  /**
   * Creates a primary key for this table consisting of
   * the specified column. 
   **/
  public PrimaryKey setPrimaryKey (Column pColumn)
  {
    PrimaryKey pk = new PrimaryKey ();
    pk.setTable (this);
    pk.getColumns ().add (pColumn);
    setPrimaryKey (pk);
    return pk;
  }

  //---------------------------------------------------------------------
  /**
   * Creates a primary key for this table consisting of
   * the specified columns. 
   **/
  public PrimaryKey setPrimaryKey (Column pColumn1, Column pColumn2)
  {
    PrimaryKey pk = new PrimaryKey ();
    pk.setTable (this);
    pk.getColumns ().add (pColumn1);
    pk.getColumns ().add (pColumn2);
    setPrimaryKey (pk);
    return pk;
  }

  //---------------------------------------------------------------------
  public void add (Column pColumn)
  {
    mColumns.add (pColumn);
    // Sets the back-reference so the column knows its owning table.
    pColumn.setTable (this);
  }

  //=========================================
  // Element methods

  //---------------------------------------------------------------------
  public void generate (Dialect pDialect, boolean pScriptForm, StringBuffer pBuffer)
    throws SchemaException
  {
    pBuffer.append ("create table ");
    pBuffer.append (getName ());
    pBuffer.append ("\n(");

    // Each column goes on its own line, indented four spaces, with a comma after every column but
    // the last, and the primary key, if any, on a line after them. For example, columns a and b
    // give "create table t\n(\n    a,\n    b\n)\n".
    Iterator i = mColumns.iterator ();
    while (i.hasNext ())
    {
      pBuffer.append ('\n');
      Column c = (Column) i.next ();
      pBuffer.append ("    ");
      c.generate (pDialect, pScriptForm, pBuffer);
      if (i.hasNext ())
        pBuffer.append (',');
    }
    if (mPrimaryKey != null)
    {
      pBuffer.append (",\n    ");
      mPrimaryKey.generate (pDialect, pScriptForm, pBuffer);
    }

    pBuffer.append("\n)\n");
    // Script form adds a line holding only ';' after the closing parenthesis.
    if(pScriptForm)
      pBuffer.append (";\n");
  }

  //---------------------------------------------------------------------
  /**
   * Returns the dot-separated, fully qualified name of the Table.
   **/
  public String getFullyQualifiedName ()
  {
    // With no schema the name is just the table name, for example "barrel"; with schema
    // "vineyard" it is "vineyard.barrel".
    return (mSchema == null) ? getName () : (mSchema.getFullyQualifiedName () + '.' + getName ());
  }
}
