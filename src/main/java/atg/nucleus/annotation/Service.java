package atg.nucleus.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a Nucleus component class and names the properties that must (or
 * need not) be set in its configuration. Checked when the component starts
 * by {@link ServiceUtil#verifyRequiredProperties}.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Service
{
  /** Names of the properties that must be configured. */
  String[] requiredProperties() default {};

  /** Names of the properties that need not be configured. */
  String[] nonRequiredProperties() default {};
}
