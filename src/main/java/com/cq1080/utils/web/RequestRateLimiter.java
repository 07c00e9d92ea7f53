/*
 * Spring MVC interceptor that throttles requests per client IP. IpUtil resolves the address, and
 * the cache loader creates a Guava RateLimiter of 10 permits per second on an address's first
 * request. preHandle takes a permit without waiting and rejects the request when none is free.
 */
package com.cq1080.utils.web;

import com.cq1080.utils.IpUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.util.concurrent.RateLimiter;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.HandlerInterceptor;

public class RequestRateLimiter implements HandlerInterceptor {

    /**
     * Holds at most 100000 limiters. Each is dropped an hour after it is created, so a busy
     * address then starts again with a fresh limiter.
     */
    private static LoadingCache<String, RateLimiter> caches  = CacheBuilder.newBuilder()
            .maximumSize(100000)
            .expireAfterWrite(1, TimeUnit.HOURS)
            .build(new CacheLoader<String, RateLimiter>() {
                @Override
                public RateLimiter load(String key) throws Exception {
                    return RateLimiter.create(10);
                }
            });

    Logger logger = Logger.getLogger("rateLimiter");

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String ip = IpUtil.getIpAddr(request);
        logger.log(Level.INFO, ip);
        RateLimiter rateLimiter = caches.get(ip);
        if (rateLimiter.tryAcquire()) {
            return true;
        } else {
            logger.warning(ip + "has blocked");
            // Returning false stops handling of the request. No status or body is written here.
            return false;
        }
    }
}
