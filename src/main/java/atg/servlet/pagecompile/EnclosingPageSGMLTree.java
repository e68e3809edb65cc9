package atg.servlet.pagecompile;

import atg.droplet.TagConverter;
import atg.droplet.TagConverterManager;
import atg.sgmlparser.Attribute;
import atg.sgmlparser.AttributeValue;
import atg.sgmlparser.Attributes;
import atg.sgmlparser.EnclosingTagSGMLTree;
import atg.sgmlparser.SGMLTree;

import java.io.PrintWriter;

/**
 * A tag with a body; every render phase walks the child nodes in order and passes the phase to
 * each child that is a PageRenderer and is accepted by shouldRender.
 */
public class EnclosingPageSGMLTree extends EnclosingTagSGMLTree
  implements PageRenderer
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/servlet/pagecompile/EnclosingPageSGMLTree.java#2 $$Change: 651448 $";


  //-------------------------------------
  /**
   * @beaninfo description: Extract class information from this node.
   */
  public void extractClassInfo (PageClassInfo pClassInfo)
  {
    // Children that are not PageRenderers are skipped in every phase.
    for (int i = 0; i < numNodes(); i++)
    { SGMLTree node = getNode(i);
      if ((node instanceof PageRenderer)
          && shouldRender((PageRenderer) node))
        ((PageRenderer) node).extractClassInfo(pClassInfo);
    }
  }


  //-------------------------------------
  /**
   * @beaninfo description: Write the static portion of the HTML bean's class.
   */
  public void renderClass (PrintWriter pOut, RenderContext pCtx)
  {
    for (int i = 0; i < numNodes(); i++)
    { SGMLTree node = getNode(i);

      if ((node instanceof PageRenderer)
          && shouldRender((PageRenderer) node))
        ((PageRenderer) node).renderClass(pOut, pCtx);
    }

    // Check for any unclosed tags that should have been closed
    String error;

    // An unclosed tag is reported only if no "does not have a matching" error is already recorded,
    // so one missing end tag is not reported twice.
    if (expectsEndTag() && (mClosed == false)
        && (((error = pCtx.getErrorText()) == null)
            || (error.indexOf("does not have a matching") == -1)))
    {
      pCtx.printError(getStartLine(), getTagName(), "patternEnclosingTagLine");
    }

  }


  //-------------------------------------
  /**
   * @beaninfo description: Generate HTML bean instance initialization code.
   */
  public void renderInit (PrintWriter pOut, RenderContext pInit)
  {
    for (int i = 0; i < numNodes(); i++)
    { SGMLTree node = getNode(i);

      if ((node instanceof PageRenderer)
          && shouldRender((PageRenderer) node))
        ((PageRenderer) node).renderInit(pOut, pInit);
    }
  }


  //-------------------------------------
  /**
   * @beaninfo description: Write the body of an HTML bean's service method.
   */
  public void renderService (PrintWriter pOut, RenderContext pCtx)
  {
    // Declare the "serviceDroplet" method
    if (pCtx.getDropletEnabled())
      DropletContext.declareDropletService(pCtx);

    // Call all our children's implementations
    renderChildren(pOut, pCtx);
  }


  //-------------------------------------
  /**
   * @beaninfo description: Calls all of the children's service methods.
   */
  public void renderChildren (PrintWriter pOut, RenderContext pCtx)
  {
    for (int i = 0; i < numNodes(); i++)
    { SGMLTree node = getNode(i);

      if ((node instanceof PageRenderer)
          && shouldRender((PageRenderer) node))
        ((PageRenderer) node).renderService(pOut, pCtx);
    }
  }


  //-------------------------------------
  /**
   * @beaninfo description:  The default behavior of this object is to render
   * all of its children.  Subclasses may override this to decide whether
   * a child element should be rendered or not.
   */
  public boolean shouldRender(PageRenderer pPageRenderer)
  {
    return true;
  }


  //-------------------------------------
  /** Id used for the converter we find. This is used as a unique identifier
      used in encoding the convertor in the compiled jsp page. */
  int mTagConverterId = -1;

  //-------------------------------------
  /**
   * @beaninfo description: Gets a TagConverter based on the tag attributes.
   * If the converter attribute is present, the other attributes are not
   * used to find one.  If no converter is specified, then the configuration
   * is searched for one matching the tag attributes.
   */
  TagConverter getTagConverter(RenderContext pCtx)
  {
    TagConverter converter = null;
    // An explicit converter attribute must be static, since the converter is looked up by name
    // while compiling; a dynamic value is reported and null is returned.
    Attributes atts = getAttributes();
    AttributeValue val;

    // If there is a converter attribute, we ignore the rest of them
    if ((val = atts.getAttributeValue("converter")) != null)
    { if (pCtx.isStaticValue(val) == false)
      { pCtx.printError(getStartLine(), "noConverterDynamicValue");
      }
      else
      { converter = TagConverterManager.getTagConverterByName(val.getValue());
        if (converter == null)
            pCtx.printError(getStartLine(), val.getValue(), "cantFindConverter");
      }
    }
    else
    { // There is not explicit converter, so find converter by attributes
      // of this tag
      String oldName = null;
      for (int i = 0; i < atts.numAttributes(); i++)
      { Attribute attribute = atts.getAttribute(i);
        TagConverter candidate;

        // If a later attribute names another converter, the earlier converter is kept when it also
        // accepts that attribute. An error is reported only when neither converter accepts the
        // other's attribute. Otherwise the last candidate wins.
        if ((candidate = TagConverterManager.
            getTagConverterByAttribute(attribute.getName().getName())) != null)
        { if ((converter != null)
              // another converter was identified by a different attribute
              // that is not an attribute of the current candidate
              && !TagConverterManager.isTagAttribute(candidate, oldName))
          { // if the current attribute belongs to the previous converter,
            // keep the previous converter
            if (TagConverterManager.isTagAttribute(converter, attribute.getName().getName()))
              continue;
            // then two converters were found, and there are two non-common attributes
            pCtx.printError(getStartLine(),
                            attribute.getName() + " + " + oldName,
                            "moreThanOneConverter");
          }
          converter = candidate;
          oldName = attribute.getName().getName();
        }

      }
    }
    // return the found converter or null if none found.
    return converter;
  }


  //-------------------------------------
  /**
   * Note: If no converter is found, then mTagConverterId is not
   * set
   */
  void renderTagConverterClass(RenderContext pCtx)
  {
    Attributes atts = getAttributes();
    TagConverter converter = getTagConverter (pCtx);

    if (converter != null)
    {
      // The unique id keeps the generated names apart from those of other tags in the same class,
      // e.g. id 3 gives _cvtProps3 and _cvt3.
      mTagConverterId = pCtx.getUniqueClassVarId();

      pCtx.print("java.util.Properties _cvtProps");
      pCtx.out.print(mTagConverterId);
      pCtx.out.println(" = new java.util.Properties();");
      // This emits an initializer block that fills the properties when the generated object is
      // created.
      pCtx.println("{");
      pCtx.pushIndent();
      // Now do the tag-attributes
      for (int i = 0; i < atts.numAttributes(); i++)
      { Attribute attribute = atts.getAttribute(i);
        String attName = attribute.getName().getName();

        if (TagConverterManager.isTagAttribute(converter, attName))
        { if (pCtx.isStaticValue(attribute.getValue()) == false)
          { pCtx.printError(this,
                            "tag attribute: " + attName + " cannot have a dynamic value");
            mTagConverterId = -1;
          }
          pCtx.print("_cvtProps");
          pCtx.out.print(mTagConverterId);
          pCtx.out.print(".put(\"");
          // Keys are stored in lower case whatever case the page used.
          pCtx.out.print(attName.toLowerCase());
          pCtx.out.print("\", \"");

          // An attribute with no value is stored as an empty string.
          if (attribute.getValue().getValue() == null)
            pCtx.out.print("");
          else
            pCtx.out.print(attribute.getValue().getValue());

          pCtx.out.println("\");");
        }
      }
      pCtx.popIndent();
      pCtx.println("}");

      pCtx.print("atg.droplet.TagConverter _cvt");
      pCtx.out.print(mTagConverterId);
      pCtx.out.print(" = atg.droplet.TagConverterManager.getTagConverterByName(\"");
      pCtx.out.print(converter.getName());
      pCtx.out.println("\");");
    }
  }


  //-------------------------------------

  void printTagConverterArgs (RenderContext pCtx)
  {
    // -1 means no converter was rendered, and the generated call then gets two nulls.
    // renderTagConverterClass must run first for the id to be set.
    if (mTagConverterId == -1)
      pCtx.out.print("null, null");
    else
    { pCtx.out.print("_cvt");
      pCtx.out.print(mTagConverterId);
      pCtx.out.print(", _cvtProps");
      pCtx.out.print(mTagConverterId);
    }
  }


  //-------------------------------------

  int getTagConverterId()
  {
    // Returns -1 until a converter has been rendered for this tag.
    return mTagConverterId;
  }

}
