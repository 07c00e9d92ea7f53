package com.cq1080.utils;

import com.cq1080.utils.task.delay.DelayTaskConsumer;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.ComponentScan;

/**
 * <p>
 * Utils 底层包自动配置类
 * </p>
 */
@ConditionalOnClass(DelayTaskConsumer.class)
@ComponentScan(basePackages = "com.cq1080.utils")
public class UtilsAutoConfiguration {
}
