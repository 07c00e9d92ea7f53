/*
 * Starts a Spring Boot application that exercises the library. Before the context starts, it
 * writes a JS client for TaskController into the target directory. Once running, it has a
 * rate-limiting interceptor on MVC requests, a DelayTaskConsumer bean that logs each task handed
 * to it, and a REST controller that adds delay tasks and lists this week's dates. EntityScan and
 * EnableJpaRepositories point at com.cq1080.utils so that DelayTask and its repository, which sit
 * outside this package, are found. The delay-service and rate-limiter tests use this class as
 * their context.
 */
package com.cq1080.example;

import com.cq1080.utils.TimestampUtil;
import com.cq1080.utils.script.JsScriptUtil;
import com.cq1080.utils.task.delay.DelayTask;
import com.cq1080.utils.task.delay.DelayTaskConsumer;
import com.cq1080.utils.task.delay.DelayTaskService;
import com.cq1080.utils.web.RequestRateLimiter;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;
import org.springframework.stereotype.Component;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * An app using the library: delay tasks on H2, rate limiting and a generated JS client.
 */
@SpringBootApplication
@EntityScan("com.cq1080.utils")
@EnableJpaRepositories("com.cq1080.utils")
public class ExampleApplication implements WebMvcConfigurer {

    public static void main(String[] args) throws IOException {
        // The client is built from the controller's annotations alone, so no running context is
        // needed; an IOException here leaves main before Spring is started.
        JsScriptUtil.createJsScriptFile(TaskController.class, "target");
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // No path patterns are given, so the limiter runs for every mapped request, including the
        // /api/task/week calls in RequestRateLimiterTest.
        registry.addInterceptor(new RequestRateLimiter());
    }

    /**
     * As a component implementing DelayTaskConsumer, this is the consumer bean that
     * DelayTaskServiceTest spies on to see due tasks arrive.
     */
    @Component
    public static class LoggingConsumer implements DelayTaskConsumer {

        private static final Logger log = LoggerFactory.getLogger(LoggingConsumer.class);

        @Override
        public void onDelay(DelayTask delayTask) {
            // The task is printed through the toString that Lombok's @Data gives DelayTask.
            log.info("Task Consumed : {}", delayTask);
        }
    }

    @Api(tags = "Delay tasks")
    @RestController
    @RequestMapping("api/task")
    public static class TaskController {

        @Autowired
        private DelayTaskService delayTaskService;

        @ApiOperation("Adds a task that fires after the given seconds")
        @PostMapping("add")
        public boolean add(String taskType, String value, Long seconds) {
            // The service's answer is passed back unchanged; DelayTaskServiceTest shows it is
            // false when the service has no repository.
            return delayTaskService.addTask(taskType, value, seconds);
        }

        @ApiOperation("Dates of this week, Sunday first")
        @GetMapping("week")
        public List<String> week() {
            // This reads the current clock, so the list moves with the day; per TimestampUtilTest
            // it runs Sunday to Saturday, e.g. a Wednesday 2026-12-16 gives 2026-12-13 first.
            return TimestampUtil.getWeeks(new Timestamp(System.currentTimeMillis()));
        }
    }
}
