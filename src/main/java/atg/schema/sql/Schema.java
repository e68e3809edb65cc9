/*
 * Builds a named, ordered collection of tables and writes them out as SQL DDL text for a given
 * dialect. add also points each table back at this schema, so table names can be qualified with
 * the schema name. generate writes a header comment, then each table's own output in insertion
 * order, then a closing marker. main assembles a sample schema and registers a dialect before
 * printing it.
 */
package atg.schema.sql;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;

public class Schema extends Element
{
  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/Schema.java#2 $$Change: 651448 $";

  //-------------------------------------
  // static fields
  static 
  {
    // Creating an instance forces RC's static constants to load from the resource bundle as soon
    // as Schema is loaded, so a missing message key surfaces here.
    new RC (); // initialize constants
  }
  
  //-------------------------------------
  // properties

  private Dialect mDialect;

  //-------------------------------------
  /**
   * The Tables in a Schema are kept in an insertion-ordered collection;
   * their order determines the order in which the tables are generated.
   */
  private LinkedHashSet mTables = new LinkedHashSet ();

  //=====================================
  public Schema ()
  {
  }

  //=====================================
  public Schema (String pName)
  {
    super (pName);
  }

  //---------------------------------------------------------------------
  public void setDialect (Dialect pDialect)
  {
    mDialect = pDialect;
  }

  //---------------------------------------------------------------------
  public Dialect getDialect ()
  {
    return mDialect;
  }

  //---------------------------------------------------------------------
  public void setTables (LinkedHashSet pTables)
  {
    // Replaces the set wholesale; unlike add, the tables in it are not given this schema as their
    // owner.
    mTables = pTables;
  }

  //---------------------------------------------------------------------
  public LinkedHashSet getTables ()
  {
    return mTables;
  }

  //---------------------------------------------------------------------
  public void add (Table pTable)
  {
    mTables.add (pTable);
    // Linking back lets Table.getFullyQualifiedName prefix the schema name; a table already in the
    // set is not stored twice but is still relinked.
    pTable.setSchema (this);
  }

  //---------------------------------------------------------------------
  public String generate (Dialect pDialect, boolean pScriptForm)
    throws SchemaException
  {
    StringBuffer b = new StringBuffer (20 * 1024);
    generate (pDialect, pScriptForm, b);
    return b.toString ();
  }

  //---------------------------------------------------------------------
  public void generate (Dialect pDialect, boolean pScriptForm, StringBuffer pBuffer)
    throws SchemaException
  {
    // Tables generate against the dialect passed in here, not the one kept by setDialect.
    if (pDialect == null)
      throw new IllegalArgumentException ();

    if (pBuffer == null)
      throw new IllegalArgumentException ();

    pBuffer.append ("-- Schema: ");
    pBuffer.append (getName());
    pBuffer.append ('\n');

    Iterator i = mTables.iterator ();
    while (i.hasNext ())
    {
      Table t = (Table) i.next ();
      t.generate (pDialect, pScriptForm, pBuffer);
      pBuffer.append ('\n');
    }

    // No newline follows the end marker, so text appended later continues on the same line.
    pBuffer.append ("-- end of schema --");
  }

  //=========================================
  // Element methods

  //---------------------------------------------------------------------
  /**
   * Returns the name of the Schema, which is identical to the fully qualified name.
   **/
  public String getFullyQualifiedName ()
  {
    return getName();
  }

  //---------------------------------------------------------------------
  public static void main (String[] pArgs)
    throws Throwable
  {
    int id = 1;

    Schema s = new Schema ("vineyard");

    Table t = new Table ("barrel");
    for (int i = 0; i < 5; i++)
    {
      Column c = new Column ("col-" + i);
      // Of col-0 through col-4, only col-0 and col-3 allow nulls, since only 0 and 3 divide by
      // three.
      if (i % 3 == 0)
        c.setAllowsNull (true);
      c.setType (java.sql.Types.VARCHAR);
      c.setSize (20);
      t.add (c);
    }
    s.add (t);

    t = new Table ("bottle");
    for (int i = 0; i < 3; i++)
    {
      Column c = new Column ("col-" + i);
      c.setType (java.sql.Types.BLOB);
      t.add (c);
    }
    s.add (t);

    Map map = null;
    // A first argument names a properties file whose entries configure the dialect; without one, a
    // two-entry map supplies a name and a varchar type name.
    if (pArgs.length > 0)
    {
      InputStream in = new FileInputStream (pArgs[0]);
      Properties props = new Properties ();
      try
      {
        props.load (in);
      }
      finally
      {
        in.close ();
      }
      map = props;
    }
    else
    {
      map = new HashMap ();
      map.put ("name", "foo");
      map.put ("varcharTypeName", "i-be-varchar-mon");
    }

    Dialect d = Dialect.createDialect (map);
    // The dialect is registered and then fetched back by its name for generation.
    Dialect.putDialect (d);
    String name = d.getName ();

    // false leaves out the semicolon that Table.generate adds after each statement in script form.
    System.out.println (s.generate (Dialect.getDialect (name), false));
  }
}
