package atg.xml;

import atg.nucleus.GenericService;
import atg.xml.comment.CommentPreservingXMLTreeParser;
import atg.xml.comment.CommentedXMLTreePrinter;
import atg.xml.tools.DefaultXMLToolsFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * The reverse of the Combiner: given an original file and a modified one,
 * makes the layer file that the Combiner combines with the original to
 * give the modified file. This is the component
 * /atg/dynamo/service/xml/CombinerReverser.
 */
public class CombinerReverserBase
  extends GenericService
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/xml/CombinerReverserBase.java#2 $$Change: 651448 $";

  //-------------------------------------
  /**
   * Parses both documents, diffs them with the customizers of the
   * original's DTD, and prints the layer with the modified file's DOCTYPE.
   */
  public byte[] diffTags(byte[] pOriginalXML, byte[] pModifiedXML)
    throws IOException, SAXException, XMLFileException
  {
    XMLFileEntityResolver er = new XMLFileEntityResolver();
    ParsedTag orig = parse(pOriginalXML, er, "original");
    XMLFileEntityResolver er2 = new XMLFileEntityResolver();
    ParsedTag mod = parse(pModifiedXML, er2, "modified");
    CombinerCustomizers ccs = (er.getDtdResourceName() == null) ? null :
      Combiner.getCombinerCustomizers(er.getDtdResourceName());
    ParsedTag diff = diffTags(orig, mod, ccs);
    ByteArrayOutputStream bout = new ByteArrayOutputStream();
    PrintStream out = new PrintStream(bout);
    CommentedXMLTreePrinter.printFile(diff, 2, er2.getPublicId(), er2.getSystemId(), true, true, out);
    out.flush();
    return bout.toByteArray();
  }

  ParsedTag parse(byte[] pXML, XMLFileEntityResolver pResolver, String pName)
    throws IOException, SAXException
  {
    XMLReader reader = DefaultXMLToolsFactory.getInstance().createXMLReader();
    reader.setEntityResolver(pResolver);
    reader.setErrorHandler(new SimpleErrorHandler(pName));
    XMLTreeParser parser = new CommentPreservingXMLTreeParser();
    parser.setFileName(pName);
    return (ParsedTag)parser.parse(reader, new ByteArrayInputStream(pXML), null);
  }

  //-------------------------------------
  /**
   * Returns the layer that turns pOrigTag into pModifiedTag. The result
   * is never null: with no differences it is an empty document element.
   */
  public ParsedTag diffTags(ParsedTag pOrigTag, ParsedTag pModifiedTag, CombinerCustomizers pCustomizers)
  {
    if (!pOrigTag.getName().equals(pModifiedTag.getName()))
      return replace(pModifiedTag);
    ParsedTag ret = diff(pOrigTag, pModifiedTag, pCustomizers);
    return (ret == null) ? new ParsedTag(pModifiedTag.getName()) : ret;
  }

  /** The layer tag for two matching tags, or null if they are the same */
  ParsedTag diff(ParsedTag pOrig, ParsedTag pMod, CombinerCustomizers pCustomizers)
  {
    boolean origChildren = CombinerBase.hasChildTags(pOrig);
    boolean modChildren = CombinerBase.hasChildTags(pMod);
    boolean sameAttributes = sameAttributes(pOrig, pMod);
    if (!origChildren && !modChildren) {
      if (sameAttributes && pOrig.getText().trim().equals(pMod.getText().trim()))
        return null;
      return replace(pMod);
    }
    if (origChildren != modChildren || !coversAttributes(pMod, pOrig))
      return replace(pMod);

    ParsedTag ret = new ParsedTag(pMod.getName());
    String[] names = pMod.getAttributeNames();
    for (int i = 0; i < names.length; i++)
      ret.setAttributeValue(names[i], pMod.getAttributeValue(names[i]));

    List modChildList = pMod.getChildTags();
    List matched = new ArrayList();
    boolean changed = !sameAttributes;
    List origChildList = pOrig.getChildTags();
    for (int i = 0; i < origChildList.size(); i++) {
      ParsedTag o = (ParsedTag)origChildList.get(i);
      ParsedTag m = CombinerBase.findMatch(modChildList, o, matched, pCustomizers);
      if (m == null) {
        ParsedTag remove = new ParsedTag(o.getName());
        String[] on = o.getAttributeNames();
        for (int j = 0; j < on.length; j++)
          remove.setAttributeValue(on[j], o.getAttributeValue(on[j]));
        remove.setAttributeValue(CombinerBase.COMBINE_ATTRIBUTE, CombinerBase.getCombineModeName(Combiner.REMOVE));
        ret.addContentElement(remove);
        changed = true;
        continue;
      }
      matched.add(m);
      ParsedTag d = diff(o, m, pCustomizers);
      if (d != null) {
        ret.addContentElement(d);
        changed = true;
      }
    }
    for (int i = 0; i < modChildList.size(); i++) {
      Object m = modChildList.get(i);
      if (!CombinerBase.containsSame(matched, m)) {
        ParsedTag add = ((ParsedTag)m).copyTag();
        // a new tag that would match one of the original's is added without matching
        if (CombinerBase.findMatch(origChildList, add, new ArrayList(), pCustomizers) != null)
          add.setAttributeValue(CombinerBase.COMBINE_ATTRIBUTE,
                                CombinerBase.getCombineModeName(Combiner.APPEND_WITHOUT_MATCHING));
        ret.addContentElement(add);
        changed = true;
      }
    }
    return changed ? ret : null;
  }

  /** A copy of the tag marked to replace its match */
  ParsedTag replace(ParsedTag pTag)
  {
    ParsedTag ret = pTag.copyTag();
    ret.setAttributeValue(CombinerBase.COMBINE_ATTRIBUTE, CombinerBase.getCombineModeName(Combiner.REPLACE));
    return ret;
  }

  boolean sameAttributes(ParsedTag pTag1, ParsedTag pTag2)
  {
    if (!coversAttributes(pTag1, pTag2) || !coversAttributes(pTag2, pTag1))
      return false;
    String[] names = pTag1.getAttributeNames();
    for (int i = 0; i < names.length; i++)
      if (!pTag1.getAttributeValue(names[i]).equals(pTag2.getAttributeValue(names[i])))
        return false;
    return true;
  }

  /** True if every attribute of pTag2 is also set on pTag1 */
  boolean coversAttributes(ParsedTag pTag1, ParsedTag pTag2)
  {
    String[] names = pTag2.getAttributeNames();
    for (int i = 0; i < names.length; i++) {
      if (pTag1.getAttributeValue(names[i]) == null) return false;
    }
    return true;
  }
}
