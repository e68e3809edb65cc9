/*
 * Builds a test function whose apply call prints its text property and each argument's type and
 * value to standard output, then returns the argument count.
 */
package atg.xcl.test;

import atg.xcl.ContextBuilder;
import atg.xcl.Function;
import atg.xcl.FunctionBuilder;
import atg.xcl.XclValue;

import org.w3c.dom.Element;

public class TestFunctionBuilder implements FunctionBuilder {
  public static String CLASS_VERSION = "$Id: //product/DAS/version/10.0.3/Java/atg/xcl/test/TestFunctionBuilder.java#2 $$Change: 651448 $";

  public Function buildFunction(ContextBuilder pBuilder, Element pElement) {
    // Each call makes a new instance, so a text set on one function is not seen by another.
    return new TestFunction();
  }
  
  public static class TestFunction implements Function {
    String mText;
    
    public void setText(String pText) {
      mText = pText;
    }
    
    public String getText() {
      return mText;
    }
    
    public Object apply(
        ContextBuilder pBuilder,
        XclValue pArguments[],
        Element pElement) {
      System.out.println("text = " + mText);
      for (int i = 0; i < pArguments.length; i++) {
        System.out.println("argument (" + pArguments[i].type + ") " + pArguments[i].value);
      }
      // An empty argument array prints only the text line and yields 0.
      return new Integer(pArguments.length);
    }
  }
}
