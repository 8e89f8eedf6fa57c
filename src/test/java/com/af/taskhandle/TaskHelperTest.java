/*
 * Checks TaskHelper.isRun against a live Redis on the local default port, using nested classes
 * whose @Task annotations either share a key or carry a negative expiry. One connection serves
 * every test: it is opened once before all of them and closed once after. Each test first deletes
 * both fixture keys, since a claim left by an earlier test would make the next claim throw.
 */
package com.af.taskhandle;

import com.af.annotation.Task;
import com.af.exception.TaskException;
import org.junit.*;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.StringRedisTemplate;

import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;

public class TaskHelperTest {

    public static class First {
        @Task(redisKey = "test:task", expireTime = 60000)
        public void run() {}
    }

    /**
     * Uses the same key as First, so claiming it while First holds the key is expected to throw.
     */
    public static class Second {
        @Task(redisKey = "test:task", expireTime = 60000)
        public void run() {}
    }

    public static class Negative {
        @Task(redisKey = "test:negative", expireTime = -1)
        public void run() {}
    }

    private static LettuceConnectionFactory factory;
    private static StringRedisTemplate redis;
    private final TaskHelper helper = new TaskHelper();

    @BeforeClass
    public static void connect() {
        factory = new LettuceConnectionFactory("127.0.0.1", 6379);
        factory.afterPropertiesSet();
        redis = new StringRedisTemplate(factory);
    }

    @AfterClass
    public static void close() {
        factory.destroy();
    }

    @Before
    public void setUp() {
        redis.delete(List.of("test:task", "test:negative"));
        helper.setRedisTemplate(redis);
    }

    @Test
    public void claimSetsKeyWithExpiry() {
        assertTrue(helper.isRun(First.class));
        // The TTL is read in milliseconds: an expireTime of 60000 should give a TTL above zero and
        // at most 60000.
        long ttl = redis.getExpire("test:task", TimeUnit.MILLISECONDS);
        assertTrue(ttl > 0 && ttl <= 60000);
    }

    @Test
    public void secondClaimOnSameKeyThrows() {
        assertTrue(helper.isRun(First.class));
        assertThrows(TaskException.class, () -> helper.isRun(Second.class));
    }

    @Test
    public void classWithoutTaskIsNotRun() {
        // Takes a snapshot of every key; equality afterwards shows that nothing was written.
        Set<String> before = redis.keys("*");
        assertFalse(helper.isRun(String.class));
        assertEquals(before, redis.keys("*"));
    }

    @Test
    public void negativeExpireTimeThrowsAndLeavesNoKey() {
        assertThrows(TaskException.class, () -> helper.isRun(Negative.class));
        assertFalse(redis.hasKey("test:negative"));
    }
}
