/*
 * Turns relational view definition text into a DefinitionFile and writes a DefinitionFile back out
 * as XML. Parsing is recursive descent over the Tokens reader: parseDefinitionFile reads each
 * relationalview block, parseRowmap and parseSubview read its two kinds of section, and
 * parseProperty and parseNames read the pieces inside them. A token out of place throws a
 * RelationalViewException giving the line, what was expected and what was found.
 * printXMLDefinitionFile walks the parsed model in the same nesting and passes every attribute
 * value through esc.
 */
package atg.rview;

import atg.rview.definitionfile.DefinitionFile;
import atg.rview.definitionfile.RelationalViewDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reads relational view definition files (the ".rvw" form Jdbc2rview writes) and prints them
 * as XML.
 * <pre>
 * relationalview Name {
 *   rowmap = {
 *     table t = TABLE;
 *     class pkg.Name {              (or: generate class {)
 *       [unique] prop = TYPE t.COLUMN;
 *       rel = relationalview Other.subview (prop, ...) [cascade(select, delete)];
 *     }
 *   }
 *   subview name (Type param, ...) {
 *     constraints = { prop = param; }
 *   }
 * }
 * </pre>
 */
public class DefinitionFileHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/rview/DefinitionFileHandler.java#2 $$Change: 651448 $";

  //-------------------------------------
  // Parsing
  //-------------------------------------

  /** a token reader over the file */
  static class Tokens {
    StreamTokenizer mTok;

    Tokens(Reader pReader) {
      mTok = new StreamTokenizer(pReader);
      // resetSyntax makes every character ordinary first, so only the classes set below apply;
      // numbers are not parsed, because digits are plain word characters.
      mTok.resetSyntax();
      mTok.wordChars('a', 'z');
      mTok.wordChars('A', 'Z');
      mTok.wordChars('0', '9');
      mTok.wordChars('_', '_');
      // With '.' as a word character, qualified names such as pkg.Name, t.COLUMN and Other.subview
      // arrive as one token, which parseProperty then splits.
      mTok.wordChars('.', '.');
      mTok.wordChars('$', '$');
      // Characters above 127 are word characters, so non-ASCII names are read as words.
      mTok.wordChars(128, 0xFFFF);
      // Control characters and space are whitespace; other punctuation such as { } ( ) ; = , comes
      // back one character at a time.
      mTok.whitespaceChars(0, ' ');
      // A quoted string is returned without its quotes, just as a word is.
      mTok.quoteChar('"');
      mTok.slashSlashComments(true);
      mTok.slashStarComments(true);
    }

    /** the next token: a word, or a one-character string; null at the end */
    String next() throws RelationalViewException {
      try {
        int t = mTok.nextToken();
        if (t == StreamTokenizer.TT_EOF) return null;
        if (t == StreamTokenizer.TT_WORD || t == '"') return mTok.sval;
        // Any other ordinary character becomes a one-character string, which is how the parsers
        // compare it with "{" or ";".
        return String.valueOf((char)t);
      }
      catch (IOException e) {
        throw new RelationalViewException(e.toString());
      }
    }

    String word() throws RelationalViewException {
      String w = next();
      // Rejects end of file and the grammar's punctuation, so a missing name is reported where it
      // is missing instead of a brace being taken as the name.
      if (w == null || (w.length() == 1 && "{}();=,".indexOf(w) >= 0))
        throw error("a name", w);
      return w;
    }

    void expect(String pToken) throws RelationalViewException {
      String t = next();
      // Because t is compared by pToken.equals, end of file (t null) is reported as a mismatch.
      if (!pToken.equals(t))
        throw error("'" + pToken + "'", t);
    }

    RelationalViewException error(String pExpected, String pFound) {
      return new RelationalViewException("line " + mTok.lineno() + ": expected " + pExpected
                                         + " but found " + (pFound == null ? "end of file" : "'" + pFound + "'"));
    }
  }

  /**
   * Parses a definition file.
   * @exception RelationalViewException if the file does not follow the grammar
   */
  public static DefinitionFile parseDefinitionFile(InputStream pIn) throws RelationalViewException {
    Tokens tok = new Tokens(new InputStreamReader(pIn));
    DefinitionFile file = new DefinitionFile();
    String t;
    // Every top-level token must start a relationalview block; an empty file gives an empty
    // DefinitionFile.
    while ((t = tok.next()) != null) {
      if (!"relationalview".equals(t))
        throw tok.error("'relationalview'", t);
      RelationalViewDefinition def = new RelationalViewDefinition(tok.word());
      tok.expect("{");
      // At end of file next returns null, which is not "}" and so reaches the error branch,
      // reporting end of file.
      while (!"}".equals(t = tok.next())) {
        if ("rowmap".equals(t))
          parseRowmap(tok, def);
        else if ("subview".equals(t))
          parseSubview(tok, def);
        else
          throw tok.error("'rowmap', 'subview' or '}'", t);
      }
      file.addRelationalViewDefinition(def);
    }
    return file;
  }

  static void parseRowmap(Tokens pTok, RelationalViewDefinition pDef) throws RelationalViewException {
    pTok.expect("=");
    pTok.expect("{");
    String t;
    while (!"}".equals(t = pTok.next())) {
      if ("table".equals(t)) {
        String alias = pTok.word();
        pTok.expect("=");
        pDef.getTables().put(alias, pTok.word());
        pTok.expect(";");
      }
      else if ("class".equals(t) || "generate".equals(t)) {
        if ("generate".equals(t)) {
          pTok.expect("class");
          // A generated class has no name; printing then writes generate="true" instead of a name
          // attribute.
          pDef.setGenerateClass(true);
        }
        else {
          pDef.setClassName(pTok.word());
        }
        pTok.expect("{");
        // Reads property and relationship lines up to the class's closing brace; a second class
        // block in the same rowmap is parsed the same way.
        while (!"}".equals(t = pTok.next()))
          parseProperty(pTok, pDef, t);
      }
      else {
        throw pTok.error("'table', 'class', 'generate' or '}'", t);
      }
    }
  }

  static void parseProperty(Tokens pTok, RelationalViewDefinition pDef, String pFirst) throws RelationalViewException {
    // pFirst is the token the caller already read; when it is "unique" the property name comes
    // next.
    boolean unique = "unique".equals(pFirst);
    String name = unique ? pTok.word() : pFirst;
    pTok.expect("=");
    String type = pTok.word();
    // A type of "relationalview" marks a relationship line instead of a column property.
    if ("relationalview".equals(type)) {
      RelationalViewDefinition.Relationship r = new RelationalViewDefinition.Relationship();
      r.mName = name;
      String target = pTok.word();
      // Split at the last dot: "Other.subview" gives view Other and subview subview, and "a.b.c"
      // gives view a.b and subview c.
      int dot = target.lastIndexOf('.');
      if (dot < 0)
        throw pTok.error("relationalview.subview", target);
      r.mRelationalView = target.substring(0, dot);
      r.mSubview = target.substring(dot + 1);
      r.mParameters.addAll(parseNames(pTok));
      String t = pTok.next();
      // The cascade list is optional; only the names "select" and "delete" in it set a flag, and
      // other names have no effect.
      if ("cascade".equals(t)) {
        List kinds = parseNames(pTok);
        r.mCascadeSelect = kinds.contains("select");
        r.mCascadeDelete = kinds.contains("delete");
        t = pTok.next();
      }
      if (!";".equals(t))
        throw pTok.error("';'", t);
      pDef.getRelationships().add(r);
      return;
    }
    RelationalViewDefinition.Property p = new RelationalViewDefinition.Property();
    p.mName = name;
    p.mUnique = unique;
    p.mSqlType = type;
    String column = pTok.word();
    // Split at the first dot: "t.COLUMN" gives alias t and column COLUMN; with no dot, dot is -1,
    // the alias is null and the whole word is the column.
    int dot = column.indexOf('.');
    p.mTableAlias = (dot < 0) ? null : column.substring(0, dot);
    p.mColumn = column.substring(dot + 1);
    pTok.expect(";");
    pDef.getProperties().add(p);
  }

  /** "(a, b, ...)" */
  static List parseNames(Tokens pTok) throws RelationalViewException {
    pTok.expect("(");
    List names = new ArrayList();
    String t = pTok.next();
    while (!")".equals(t)) {
      // && binds tighter than ||: end of file, or a single brace, semicolon or equals sign, ends
      // the list with an error.
      if (t == null || "{};=".indexOf(t) >= 0 && t.length() == 1)
        throw pTok.error("a name or ')'", t);
      names.add(t);
      t = pTok.next();
      // Commas are optional separators, so "(a, b)" and "(a b)" both give [a, b]; parseSubview
      // relies on the space between a type and its name.
      if (",".equals(t))
        t = pTok.next();
    }
    return names;
  }

  static void parseSubview(Tokens pTok, RelationalViewDefinition pDef) throws RelationalViewException {
    RelationalViewDefinition.Subview s = new RelationalViewDefinition.Subview();
    s.mName = pTok.word();
    List params = parseNames(pTok);
    // the parameter list is "Type name, Type name": the names were read pairwise as words
    for (int i = 0; i + 1 < params.size(); i += 2) {
      // Example: "(String id, int n)" reads as [String, id, int, n], giving types String and int
      // and names id and n; with an odd count the last name has no partner and is not used.
      s.mParameterTypes.add(params.get(i));
      s.mParameterNames.add(params.get(i + 1));
    }
    pTok.expect("{");
    String t;
    // Any number of constraints blocks may appear, and all of them go into the one constraints
    // map.
    while (!"}".equals(t = pTok.next())) {
      if (!"constraints".equals(t))
        throw pTok.error("'constraints' or '}'", t);
      pTok.expect("=");
      pTok.expect("{");
      while (!"}".equals(t = pTok.next())) {
        String property = t;
        pTok.expect("=");
        // The property is taken as read; only the value is checked to be a name.
        s.mConstraints.put(property, pTok.word());
        pTok.expect(";");
      }
    }
    pDef.getSubviews().add(s);
  }

  //-------------------------------------
  // XML
  //-------------------------------------

  static String esc(String pValue) {
    // A null value prints as an empty attribute, as happens for a property with no table alias.
    if (pValue == null)
      return "";
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < pValue.length(); i++) {
      char c = pValue.charAt(i);
      // Escapes the characters that would end a double-quoted attribute or be read as markup.
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Prints a definition file as XML.
   */
  public static void printXMLDefinitionFile(DefinitionFile pFile, PrintStream pOut) {
    pOut.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    pOut.println("<rview-definitions>");
    RelationalViewDefinition[] defs = pFile.getRelationalViewDefinitions();
    for (int i = 0; i < defs.length; i++) {
      RelationalViewDefinition d = defs[i];
      pOut.println("  <relational-view name=\"" + esc(d.getName()) + "\">");
      pOut.println("    <rowmap>");
      for (Iterator it = d.getTables().entrySet().iterator(); it.hasNext();) {
        Map.Entry e = (Map.Entry)it.next();
        pOut.println("      <table alias=\"" + esc((String)e.getKey()) + "\" name=\"" + esc((String)e.getValue()) + "\"/>");
      }
      if (d.isGenerateClass())
        pOut.println("      <class generate=\"true\">");
      else
        pOut.println("      <class name=\"" + esc(d.getClassName()) + "\">");
      for (Iterator it = d.getProperties().iterator(); it.hasNext();) {
        RelationalViewDefinition.Property p = (RelationalViewDefinition.Property)it.next();
        pOut.println("        <property name=\"" + esc(p.mName) + "\" sql-type=\"" + esc(p.mSqlType)
                     + "\" table=\"" + esc(p.mTableAlias) + "\" column=\"" + esc(p.mColumn) + "\""
                     + (p.mUnique ? " unique=\"true\"" : "") + "/>");
      }
      for (Iterator it = d.getRelationships().iterator(); it.hasNext();) {
        RelationalViewDefinition.Relationship r = (RelationalViewDefinition.Relationship)it.next();
        // The cascade flags are always printed, as true or false.
        pOut.println("        <relationship name=\"" + esc(r.mName) + "\" relational-view=\"" + esc(r.mRelationalView)
                     + "\" subview=\"" + esc(r.mSubview) + "\" cascade-select=\"" + r.mCascadeSelect
                     + "\" cascade-delete=\"" + r.mCascadeDelete + "\">");
        for (Iterator p = r.mParameters.iterator(); p.hasNext();)
          pOut.println("          <param property=\"" + esc((String)p.next()) + "\"/>");
        pOut.println("        </relationship>");
      }
      pOut.println("      </class>");
      pOut.println("    </rowmap>");
      for (Iterator it = d.getSubviews().iterator(); it.hasNext();) {
        RelationalViewDefinition.Subview s = (RelationalViewDefinition.Subview)it.next();
        pOut.println("    <subview name=\"" + esc(s.mName) + "\">");
        // Types and names were added in pairs, so index k refers to the same parameter in both
        // lists.
        for (int k = 0; k < s.mParameterNames.size(); k++)
          pOut.println("      <param type=\"" + esc((String)s.mParameterTypes.get(k)) + "\" name=\""
                       + esc((String)s.mParameterNames.get(k)) + "\"/>");
        for (Iterator c = s.mConstraints.entrySet().iterator(); c.hasNext();) {
          Map.Entry e = (Map.Entry)c.next();
          pOut.println("      <constraint property=\"" + esc((String)e.getKey()) + "\" value=\"" + esc((String)e.getValue()) + "\"/>");
        }
        pOut.println("    </subview>");
      }
      pOut.println("  </relational-view>");
    }
    pOut.println("</rview-definitions>");
    // Pushes buffered output to the stream before returning; the stream is left open.
    pOut.flush();
  }
}
