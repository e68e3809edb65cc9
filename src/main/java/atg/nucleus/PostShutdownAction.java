package atg.nucleus;

/**
 * This is an action that is performed after Nucleus stops.  
 */

public interface PostShutdownAction
{
  static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PostShutdownAction.java#2 $$Change: 651448 $";

  void performAction();

}
