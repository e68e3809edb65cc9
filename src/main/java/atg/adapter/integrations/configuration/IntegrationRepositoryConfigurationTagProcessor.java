/*
 * Builds the XML-to-bean mapping for integration repository configuration files and exposes it
 * through the shared SINGLETON instance. createElemHandlers lists, per element name, the class to
 * create and which child elements and attributes feed which of its properties. The constructor
 * hands that table to ElemHandlerTagProcessor. main parses the file named on the command line with
 * SINGLETON and prints the resulting object tree through the declarations' toString and print
 * methods.
 */
package atg.adapter.integrations.configuration;

import atg.adapter.integrations.IntegrationRepositoryConstants;
import atg.xml.beans.AttributeToProperty;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;
import java.io.FileInputStream;
import java.text.MessageFormat;

import org.xml.sax.SAXParseException;

public class IntegrationRepositoryConfigurationTagProcessor
  extends ElemHandlerTagProcessor
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/adapter/integrations/configuration/IntegrationRepositoryConfigurationTagProcessor.java#2 $$Change: 651448 $";

  /**
   * Created during class initialization, so createElemHandlers runs at that point; main parses
   * through this instance.
   */
  public static final
    IntegrationRepositoryConfigurationTagProcessor SINGLETON =
      new IntegrationRepositoryConfigurationTagProcessor();

  public IntegrationRepositoryConfigurationTagProcessor()
  {
    super(createElemHandlers());
  }

  /**
   * Property names are plain strings matched against the bean classes, which is why building the
   * table can throw java.beans IntrospectionException. Renaming a property in a declaration class,
   * such as queryCommand, means changing its string here as well.
   */
  static ElemHandler[] createElemHandlers()
  {
    try {
      // ElemToAtom entries cover text-only elements such as name and author, read as String
      // values. ElemToBean entries create a declaration object per element, with the child-element
      // list and the attribute list naming its properties. For example, a get-item child of
      // item-descriptor becomes a GetItemCommandDeclaration stored in getItemCommand. The element
      // name "name" is read as text under header but as an attribute on item-descriptor and
      // property. An update-item's derived-properties child holds property elements, giving the
      // nesting that the print methods follow.
      return new ElemHandler[] {

        // Element handlers for elements that have only
        // simple values.
        new ElemToAtom("name", String.class),
        new ElemToAtom("description", String.class),
        new ElemToAtom("author", String.class),
        new ElemToAtom("version", String.class),

        // Integration Repository head
        new ElemToBean("integration-repository-template",
          IntegrationRepositoryConfiguration.class,
          new ElemToProperty[] {
            new ElemToProperty("header", "header"),
            new ElemToProperty("item-descriptor", "itemDescriptors")
          }),

        // Repository description
        new ElemToBean("header",
          HeaderDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("name", "name"),
            new ElemToProperty("description", "description"),
            new ElemToProperty("author", "authors"),
            new ElemToProperty("version", "version")
          }),

        // Item Descriptor Declarations
        new ElemToBean("item-descriptor",
          ItemDescriptorDeclaration.class,
          new ElemToProperty[] {
            new ElemToProperty("query", "queryCommand"),
            new ElemToProperty("get-item", "getItemCommand"),
            new ElemToProperty("update-item", "updateItemCommand"),
            new ElemToProperty("add-item", "addItemCommand"),
            new ElemToProperty("remove-item", "removeItemCommand")
          },
          new AttributeToProperty[] {
            new AttributeToProperty("name", "name"),
            new AttributeToProperty("mapping-file", "mappingFile"),
            new AttributeToProperty("external-id-property", "externalIdProperty"),
            new AttributeToProperty("use-external-id", "useExternalId"),
            new AttributeToProperty("local-value-timeout", "localValueTimeout"),
            new AttributeToProperty("read-only-states", "readOnlyStates"),
            new AttributeToProperty("allow-local-operation", "allowLocalOperation")            
          }),

        // query Declaration
        new ElemToBean("query",
            QueryCommandDeclaration.class,
            new ElemToProperty[] {
            },
            new AttributeToProperty[] {
              new AttributeToProperty("command", "command"),
              new AttributeToProperty("view-class", "viewClass"),
              new AttributeToProperty("query-cache-size", "queryCacheSize"),
              new AttributeToProperty("query-expire-timeout", "queryExpireTimeout"),
            }),

        // get-item Declaration
        new ElemToBean("get-item",
            GetItemCommandDeclaration.class,
            new ElemToProperty[] {
            },
            new AttributeToProperty[] {
              new AttributeToProperty("command", "command"),
              new AttributeToProperty("use-local-on-failure", "useLocalOnFailure"),
            }),

        // update-item Declaration
        new ElemToBean("update-item",
            UpdateItemCommandDeclaration.class,
            new ElemToProperty[] {
                new ElemToProperty("derived-properties", "derivedProperties")
            },
            new AttributeToProperty[] {
              new AttributeToProperty("command", "command"),
              new AttributeToProperty("mapping-file", "mappingFile"),
              new AttributeToProperty("timeout-response", "timeoutResponse"),
              new AttributeToProperty("changed-properties-only", "changedPropertiesOnly"),
              new AttributeToProperty("update-local-with-result", "updateLocalWithResult"),
              new AttributeToProperty("ignore-external-id-change", "ignoreExternalIdChange"),
            }),

     // Derived Properties Declarations
        new ElemToBean("derived-properties",
            DerivedPropertiesDeclaration.class,
            new ElemToProperty[] {
                new ElemToProperty("property", "derivedProperties")
            },
            new AttributeToProperty[] {
            }),

      // Derived Property Declaration
         new ElemToBean("property",
                DerivedPropertyDeclaration.class,
                new ElemToProperty[] {
                },
                new AttributeToProperty[] {
                    new AttributeToProperty("name", "name"),
                    new AttributeToProperty("referenced-property", "referencedProperty"),
                }),

      // add-item Declaration
         new ElemToBean("add-item",
            AddItemCommandDeclaration.class,
            new ElemToProperty[] {
            },
            new AttributeToProperty[] {
              new AttributeToProperty("command", "command"),
              new AttributeToProperty("mapping-file", "mappingFile"),
              new AttributeToProperty("timeout-response", "timeoutResponse"),
              new AttributeToProperty("update-local-with-result", "updateLocalWithResult"),
            }),

         // remove-item Declaration
             new ElemToBean("remove-item",
                RemoveItemCommandDeclaration.class,
                new ElemToProperty[] {
                },
                new AttributeToProperty[] {
                  new AttributeToProperty("command", "command"),
                  new AttributeToProperty("timeout-response", "timeoutResponse")
                }),

      };
    }  catch (IntrospectionException exc)  {
      // On IntrospectionException the stack trace is printed and the method falls through to
      // return null.
      exc.printStackTrace();
    }

    return null;
  }

  // Parses the file named by the first argument and prints
  // the resulting configuration; parse errors are reported
  // with their column and line
  public static void main(String[] pArgs)
  {
    try {
      // With no argument, the missing-file-name message is printed and main returns without
      // opening anything.
      if (pArgs.length == 0) {
        System.out.println(MessageFormat.format(IntegrationRepositoryConstants.ERROR_MISSING_FILE_NAME,(Object[])null));
        return;
      }

      String fileName = pArgs[0];
      System.out.println(MessageFormat.format (IntegrationRepositoryConstants.PARSING_FILE, fileName));

      // The stream is closed in the finally block whether parse returns or throws; a parse error
      // then propagates to the catch clauses below.
      FileInputStream fin = new FileInputStream(fileName);
      IntegrationRepositoryConfiguration config;
      try {
        // The cast expects the root element to be integration-repository-template, the one handler
        // that creates an IntegrationRepositoryConfiguration. Any exception other than
        // SAXParseException is caught by the generic clause and has its stack trace printed.
        config = (IntegrationRepositoryConfiguration) SINGLETON.parse(fin);
      } finally {
        fin.close();
      }
      System.out.println(MessageFormat.format(IntegrationRepositoryConstants.PARSED_CONFIGURATION,(Object[])null));
      // toString starts at indent zero, so the header and each item descriptor appear at two
      // spaces under their headings.
      System.out.println(config.toString());
    }

    // used to report parsing errors
    catch (SAXParseException exc) {
      // Prints the column, then the line, then the message, separated by single spaces, for
      // example "12 3 message".
      System.out.println(exc.getColumnNumber() + " " +
                         exc.getLineNumber() + " " +
                         exc.getMessage());
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

}
