package atg.nucleus;

/**
 * This is an action that will be performed an all PostStartupAction
 * instances after Nucleus has finished starting up.
 */

public interface PostStartupAction
{
  static final String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/nucleus/PostStartupAction.java#2 $$Change: 651448 $";

  void performAction();

}
