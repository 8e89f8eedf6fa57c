/*
 * Decides whether a task class may run by claiming a Redis key named by a @Task on one of its
 * public methods. isRun throws TaskException if that key already holds a value or the expiry is
 * negative. Otherwise it sets the key, only if absent, with the expiry in milliseconds.
 * setRedisTemplate must be called before isRun.
 */
package com.af.taskhandle;

import com.af.annotation.Task;
import com.af.exception.TaskException;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.ValueOperations;

public class TaskHelper {

    private Logger logger = LoggerFactory.getLogger(TaskHelper.class);
    private RedisTemplate<String, String> redisTemplate;


    public boolean isRun(Class<?> taskClazz) {
        Method[] methodArray = taskClazz.getMethods();
        Boolean setKeyFlag = false;
        Boolean expireFlag = false;
        for (Method method : methodArray) {
            Task task = method.getAnnotation(Task.class);
            if (task == null) continue;
            else {
                String redisKey = task.redisKey();
                long expireTime = task.expireTime();
                logger.debug("task method: {} run , task name: {}, task expireTime: {}", method.getName(), redisKey, expireTime);
                ValueOperations<String, String> valueOperations = redisTemplate.opsForValue();
                if (valueOperations.get(redisKey) != null) {
                    throw new TaskException("redis key: " + redisKey + "已经存在");
                }
                if (expireTime < 0) {
                    throw new TaskException("expireTime不能小于0");
                }
                // An expiry of 0 yields true without writing anything; an expiry of 5000 writes
                // the key for five seconds and yields whether it was absent.
                setKeyFlag = expireTime == 0 || valueOperations.setIfAbsent(redisKey, redisKey, expireTime, TimeUnit.MILLISECONDS);
                if (setKeyFlag) {
                    // 不存在
                    // 时间已随键一起设置; 0 毫秒的键即刻过期, 不必写入
                    expireFlag = true;
                }
                // Only the first annotated method returned by getMethods is used.
                break;
            }
        }
        // With no annotated method both flags stay false, so this returns false.
        return setKeyFlag && expireFlag;
    }

    public void setRedisTemplate(RedisTemplate<String, String> redisTemplate) {
        this.redisTemplate = redisTemplate;
    }
}
