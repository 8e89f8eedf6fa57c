/*
 * Marks a runtime-visible method with the Redis key and millisecond expiry that TaskHelper claims
 * before running.
 */
package com.af.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 定时任务注解
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface Task {

    String redisKey();

    long expireTime();
}
