package atg.core.util;

import java.util.StringTokenizer;

/**
 * Helper class used to introspect (iterate through lines) a source code file
 */
public class SourceCodeIntrospector {

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/core/util/SourceCodeIntrospector.java#2 $$Change: 651448 $";

  // Various class-wide constants
  static final String MULTI_LINE_COMMENT_START = "/*";
  static final String MULTI_LINE_COMMENT_END = "*/";
  static final String SINGLE_LINE_COMMENT = "//";
  /**
   * Matched anywhere in a line with indexOf; the trailing space keeps words like "classes" from
   * matching.
   */
  static final String CLASS = "class ";
  static final String INTERFACE = "interface ";
  static final String IMPORT = "import ";
  /**
   * Unlike IMPORT this has no trailing space, so any line whose first non-whitespace letters are
   * "package" counts as a package statement.
   */
  static final String PACKAGE = "package";
  /**
   * StringTokenizer treats this as a delimiter set: runs of newlines yield no empty tokens, and a
   * '\r' before '\n' stays at the end of the line.
   */
  static final String NEW_LINE = "\n";
  static final String SEMI_COLON = ";";
  static final char PERIOD = '.';

  /**
   * Find out if the given string is a multi-line comment start
   */
  public static boolean isStartMultiLineComment(String pLine) {
    if (StringUtils.isEmpty(pLine)) {
      return false;
    }
    // Strip off starting whitespace first
    pLine = stripOffStartingWhiteSpace(pLine);
    if (pLine.startsWith(MULTI_LINE_COMMENT_START)) {
      return true;
    }
    return false;
  }


  /**
   * Find out if the given string is a multi-line comment end
   */
  public static boolean isEndMultiLineComment(String pLine) {
    if (StringUtils.isEmpty(pLine)) {
      return false;
    }
    // Strip off starting whitespace first
    pLine = stripOffStartingWhiteSpace(pLine);

    if (pLine.startsWith(MULTI_LINE_COMMENT_END)) {
      return true;
    }
    return false;
  }


  /**
   * Find out if the given string is a single line comment
   */
  public static boolean isSingleLineComment(String pLine) {
    if (StringUtils.isEmpty(pLine)) {
      return false;
    }
    // Strip off starting whitespace first
    pLine = stripOffStartingWhiteSpace(pLine);
    if (pLine.startsWith(SINGLE_LINE_COMMENT)) {
      return true;
    }
    return false;
  }


  /**
   * Find out if the given string is a package statement
   */
  public static boolean isPackageStatement(String pLine) {
    if (StringUtils.isEmpty(pLine)) {
      return false;
    }

    // Strip off starting whitespace first
    pLine = stripOffStartingWhiteSpace(pLine);

    if (pLine.startsWith(PACKAGE)) {
      return true;
    }
    return false;
  }


  /**
   * Find out if the given string is an import statement
   */
  public static boolean isImportStatement(String pLine) {
    if (StringUtils.isEmpty(pLine)) {
      return false;
    }

    // Strip off starting whitespace first
    pLine = stripOffStartingWhiteSpace(pLine);

    if (pLine.startsWith(IMPORT)) {
      return true;
    }
    return false;
  }

  /**
   * Find out if the given line is a class / interface statement
   *
   * @param pLine The line to check
   * @return true if the line consists of a class / interface statement, false
   *          otherwise
   */
  public static boolean isClassStmt(String pLine) {
    if (StringUtils.isEmpty(pLine)) {
      return false;
    }
    // Strip off starting whitespace first
    pLine = stripOffStartingWhiteSpace(pLine);
    // Either keyword anywhere after leading whitespace qualifies, including inside a string
    // literal or a trailing comment.
    if ((pLine.indexOf(CLASS) == -1) && (pLine.indexOf (INTERFACE) == -1)) {
      return false;
    }
    return true;
  }

  /**
   * Finds out the class name from the given source buffer
   */
  public static String getClassName(StringBuffer pSource) {
    String sourceString = pSource.toString();

    // Use tokenizer rather than arrays as it might get very large...
    // ... Therefore there's no convenient way to read back the lines an array of
    // tokens either...
    StringTokenizer tokenizer = new StringTokenizer(sourceString, NEW_LINE);

    // Returns the name from the first line that is a class statement and does not itself start
    // with a comment marker.
    while (tokenizer.hasMoreTokens()) {
      String line = tokenizer.nextToken();

      // For all these checks, we found a line that is actually valid, but not a
      // class statement -- continue with the next line
      if (isStartMultiLineComment(line)
          || isEndMultiLineComment(line)
          || isSingleLineComment(line)
          || !isClassStmt(line)) {
        continue;
      }
      else {
        // Found a class statement -- Get the class name now

        // Search for either "class " or "interface "
        int maxLength = line.length();

        int startIndex;
        // If a line holds both "class " and "interface ", the name after "class " wins.
        if ((startIndex = line.indexOf(CLASS)) != -1) {
          // We have the position of the word class, to find the very first character of the
          // classname, find:
          // ... the index of the word class
          // ... plus the length of "class " (the word plus its trailing space)
          startIndex = startIndex + CLASS.length();
        }
        else {
          // We have the position of the word interface, to find the very first character of the
          // classname, find:
          // ... the index of the word interface
          // ... plus the length of "interface " (the word plus its trailing space)

          startIndex = line.indexOf(INTERFACE);
          startIndex = startIndex + INTERFACE.length();
        }

        // Step through the String, looking for non-whitespace.
        while (Character.isWhitespace(line.charAt(startIndex))) {
          startIndex++;
        }

        int endIndex = startIndex;

        // Look for the end of the class name, for example "public class MyClass {":
        // We now are right at the beginning of the class name (MyClass)
        // Continue walking down the string until we find the first whitespace,
        // That will lead left to the end of the class name
        while ((endIndex < maxLength) && (!Character.isWhitespace(line.charAt(endIndex)))) {
          endIndex++;
        }

        // Return the class name
        return line.substring(startIndex, endIndex);
      }
    }

    // No qualifying line gives null.
    return null;
  }

  /**
   * Given a string begins whitespace, it strips it off returns a string that
   * starts at the first non-whitespace character
   */
  public static String stripOffStartingWhiteSpace(String pLine) {
    if (StringUtils.isBlank (pLine)) {
      return pLine;
    }

    // Only leading whitespace is removed; trailing whitespace stays. Character.isWhitespace
    // decides, not the <= ' ' test that String.trim() uses.
    boolean nonWhiteSpaceEncountered = false;
    int length = pLine.length();
    StringBuffer buffer = new StringBuffer(length);
    for (int i = 0; i < length; i++) {
      char c = pLine.charAt(i);
      if (nonWhiteSpaceEncountered) {
        buffer.append(c);
      }
      else
      if (!Character.isWhitespace(c)) {
        // First non-whitespace character encountered
        nonWhiteSpaceEncountered = true;
        buffer.append(c);
      }
    }

    return buffer.toString();
  }

  /**
   * Finds out the package name (if any) for
   * the given source buffer
   */
  public static String getPackage(StringBuffer pSource) {

    boolean inMultiLineContext = false;
    String sourceString = pSource.toString();

    // Use tokenizer rather than arrays as it might get very large...
    // ... Therefore there's no convenient way to read back the lines an array of
    // tokens either...
    StringTokenizer tokenizer = new StringTokenizer(sourceString, NEW_LINE);

    while (tokenizer.hasMoreTokens()) {
      String line = tokenizer.nextToken();

      // The order of the following ifs is important
      if (isStartMultiLineComment(line)) {
        // Start multi-line comment -- set multi-line cxt to on -- continue with next line
        inMultiLineContext = true;
        continue;
      }
      else // The order of the following ifs is important
      if (isEndMultiLineComment(line)) {
        // End of multi-line comment -- it's over -- continue with next line
        inMultiLineContext = false;
        continue;
      }
      else // The order of the following ifs is important
      if (isSingleLineComment(line)) {
        // Single line comment - Skip it
        continue;
      }
      else // The order of the following ifs is important
      if (isPackageStatement(line)) {
        // The package statement should be the first statement - encountered
        // There's no multi-line comment - Return the package right away
        if (!inMultiLineContext) {
          // Strip off package statement itself...
          String packageStmt = StringUtils.splitStringAtString(line, PACKAGE)[1];

          // There's no package statement
          if (packageStmt == null) {
            return null;
          }
          else {
            // Strip off starting whitespace
            packageStmt = packageStmt.trim();
            // For "package a.b;" the trimmed remainder "a.b;" is cut at the first semicolon,
            // giving "a.b".
            return packageStmt.substring(0, packageStmt.indexOf(SEMI_COLON));
          }
        }
      }
      else // The order of the following ifs is important
      if (isClassStmt(line)) {
        // Means that the package was not found - Was not first statement?
        return null;
      }
    // proceed with the next lines
    }

    // no package statement was found
    return null;
  }


  /**
   * Determines the package of a class given its fully-qualified name.
   *
   * @param pClassName The fully-qualified name
   * 
   * @return The package containing the class, or null if there is no package.
   */
  public static String getPackage (String pClassName) {
    // "a.b.C" gives "a.b"; a name with no period gives null.
    int endPkg = pClassName.lastIndexOf (PERIOD);

    if (endPkg != -1) {
      return (pClassName.substring (0, endPkg));
    }
    else {
      return (null);
    }
  }


  /**
   * Finds the unqualified class name of a class name.
   *
   * @param pQualifiedName The fully-qualified name of the class
   * 
   * @return The unqualified name of the class
   */
  public static String getUnqualifiedClassName (String pQualifiedName) {
    // "a.b.C" gives "C"; a name with no period is returned unchanged, and "a.b." gives "".
    int startClassName = pQualifiedName.lastIndexOf (PERIOD);
    if (startClassName != -1) {
      startClassName++;
      pQualifiedName = pQualifiedName.substring (startClassName);
    }
    return (pQualifiedName);
  }

}
