package com.bridetra.alone.ssp.ads;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a member that is public only for the SDK's own use.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface Internal {
}
