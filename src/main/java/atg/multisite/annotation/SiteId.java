/*
 * Declares an element-less marker annotation, kept at run time so reflection can detect it.
 */
package atg.multisite.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface SiteId
{
}
