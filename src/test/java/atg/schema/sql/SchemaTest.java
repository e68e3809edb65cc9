/*
 * Builds a two-table schema model in memory, registers a dialect made from a property map, and
 * compares the generated DDL text character for character. A second test adds a column with no
 * type or size set and expects table generation to fail with a coded SchemaException whose message
 * names the column.
 */
package atg.schema.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * DDL of a schema model in a dialect.
 */
public class SchemaTest
{
  @Test
  public void generatesDDLInADialect() throws Exception
  {
    Schema s = new Schema("shop");
    Table t = new Table("product");
    Column id = new Column("id");
    id.setType(Types.VARCHAR);
    id.setSize(40);
    t.add(id);
    Column descr = new Column("descr");
    descr.setType(Types.LONGVARCHAR);
    descr.setAllowsNull(true);
    t.add(descr);
    t.setPrimaryKey(id);
    Table link = new Table("product_tag");
    Column pid = new Column("product_id"), tag = new Column("tag");
    pid.setType(Types.INTEGER);
    tag.setType(Types.INTEGER);
    link.add(pid);
    link.add(tag);
    // Two key columns give a composite key, printed in the order passed here: "primary key
    // (product_id, tag)".
    link.setPrimaryKey(pid, tag);
    s.add(t);
    s.add(link);
    Map props = new HashMap();
    props.put("name", "test");
    props.put("longvarcharTypeName", "text");
    // The dialect is registered under its "name" property, which the next line uses to look it up;
    // longvarcharTypeName makes LONGVARCHAR columns print as "text" instead of the JDBC type name.
    Dialect.putDialect(Dialect.createDialect(props));
    String ddl = s.generate(Dialect.getDialect("test"), true);
    // Columns appear in the order they were added, and each is marked "null" or "not null" from
    // its allowsNull setting.
    assertEquals("-- Schema: shop\ncreate table product\n(\n    id VARCHAR(40) not null,\n" +
                 "    descr text null,\n    primary key (id)\n)\n;\n\n" +
                 "create table product_tag\n(\n    product_id INTEGER not null,\n    tag INTEGER not null,\n" +
                 "    primary key (product_id, tag)\n)\n;\n\n-- end of schema --", ddl);
    // After s.add(t), the table's full name carries the schema name as a prefix.
    assertEquals("shop.product", t.getFullyQualifiedName());
  }

  @Test
  public void aVarcharWithoutLengthIsRefused()
  {
    Table t = new Table("t");
    Column c = new Column("c");
    t.add(c);
    try {
      t.generate(new Dialect("plain", null), false, new StringBuffer());
      fail();
    }
    catch (SchemaException exc) {
      assertEquals(RC.ERR_COL_VARCHAR_LENGTH, exc.getErrorCode());
      // The message starts with "Column c:", so a failure points at the offending column by name.
      assertTrue(exc.getMessage(), exc.getMessage().startsWith("Column c:"));
    }
  }
}
