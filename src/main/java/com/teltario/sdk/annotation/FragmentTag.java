package com.teltario.sdk.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a dialog page with the navigation entry it selects: a tag, or else a link href.
 * Read at run time by BaseFragment.handleAnnotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface FragmentTag {
    String tag() default "";

    String link() default "";
}
