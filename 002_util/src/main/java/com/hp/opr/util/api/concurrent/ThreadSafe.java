package com.hp.opr.util.api.concurrent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A functional annotation that specifies that class is safe for concurrent access
 */
@Target (ElementType.TYPE) 
@Retention (RetentionPolicy.RUNTIME)
public @interface ThreadSafe{}
