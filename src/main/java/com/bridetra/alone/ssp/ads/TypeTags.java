/*
 * Type annotation holding two string arrays, value and extras; it is kept in class files but not
 * readable by reflection at runtime.
 */
package com.bridetra.alone.ssp.ads;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE})
@interface TypeTags {

    String[] value() default {};

    String[] extras() default {};
}
