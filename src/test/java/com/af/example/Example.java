/*
 * Runs report only when TaskHelper.isRun, given a string Redis template over a local Lettuce
 * connection, returns true for this class. The factory is destroyed in finally, so its connections
 * close even when isRun throws.
 */
package com.af.example;

import com.af.annotation.Task;
import com.af.taskhandle.TaskHelper;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

public class Example {

    @Task(redisKey = "example:report", expireTime = 30000)
    public void report() {
        System.out.println("report task ran");
    }

    public static void main(String[] args) {
        LettuceConnectionFactory factory = new LettuceConnectionFactory("localhost", 6379);
        // Initialises the factory; this must happen before the template opens any connection.
        factory.afterPropertiesSet();
        try {
            TaskHelper helper = new TaskHelper();
            helper.setRedisTemplate(new StringRedisTemplate(factory));
            if (helper.isRun(Example.class)) {
                new Example().report();
            }
        } finally {
            factory.destroy();
        }
    }
}
