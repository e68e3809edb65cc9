package atg.install;

/** 
    Interface for classes that install software
    */
public interface Install
{
  /**
      revision information 
  */
  public static String CLASS_VERSION = 
    "$Id: //product/DAS/version/10.0.3/Java/atg/install/Install.java#2 $$Change: 651448 $";
  
  /** Cancel button pressed */
  public static final int CANCEL = 1;
  /** Back button pressed */
  public static final int BACK = 2;
  /** Next button pressed */
  public static final int NEXT = 3;
  
  /**
   Install method
  */
  public void install();
}
