package atg.schema.sql;

/**
 * The base of the schema model (schema, table, column, constraint): a
 * named element that can write its DDL.
 */
public abstract class Element
{
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/schema/sql/Element.java#2 $$Change: 651448 $";

  private String mName;

  /** The schema this element belongs to, if any */
  protected Schema mSchema;

  public Element ()
  {
  }

  public Element (String pName)
  {
    mName = pName;
  }

  public String getName ()
  {
    return mName;
  }

  public void setName (String pName)
  {
    mName = pName;
  }

  public void setSchema (Schema pSchema)
  {
    mSchema = pSchema;
  }

  public Schema getSchema ()
  {
    return mSchema;
  }

  /**
   * Appends the DDL of this element.
   * @param pScriptForm true to end statements with ";" for a script
   */
  public abstract void generate (Dialect pDialect, boolean pScriptForm, StringBuffer pBuffer)
    throws SchemaException;

  /** The dot-separated name of the element within its schema */
  public abstract String getFullyQualifiedName ();

  public String toString ()
  {
    return getClass ().getName () + "(" + getFullyQualifiedName () + ")";
  }
}
