package atg.service.configuration.group;

/**
 * How a configuration server is reached: in this VM, or over HTTP(S).
 */
public enum AccessTypeEnum {
  LOCAL,
  HTTP_HTTPS;

  public static String CLASS_VERSION =
    "$Id: //product/DAS/version/10.0.3/Java/atg/service/configuration/group/AccessTypeEnum.java#2 $$Change: 651448 $";
}
