/*
 * Runs persisted delayed tasks once their delay has passed. addTask saves a DelayTask through the
 * repository and puts the saved instance into an in-memory DelayQueue. A single daemon worker
 * blocks on take(), marks each due task executed with an execute time, saves it, and hands it to
 * the consumer on a cached thread pool, so a slow consumer does not hold up later tasks. When the
 * application is ready, tasks not yet marked executed are loaded back into the queue. Without a
 * repository, addTask returns false and nothing is restored.
 */
package com.cq1080.utils.task.delay;

import com.cq1080.jpa.specification.SpecificationUtil;

import java.sql.Timestamp;
import java.util.List;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnClass(DelayTaskConsumer.class)
public class DelayTaskService implements Runnable, ApplicationListener<ApplicationReadyEvent> {

    private static final Logger log = LoggerFactory.getLogger(DelayTaskService.class);

    private DelayQueue<DelayTask> queue;
    private Thread thread;
    private ExecutorService executor;

    @Autowired(required = false)
    private DelayTaskRepository delayTaskRepository;

    @Autowired(required = false)
    private DelayTaskConsumer delayTaskConsumer;

    @PostConstruct
    public void init() {
        queue = new DelayQueue<>();
        thread = new Thread(this);
        thread.setDaemon(true);
        executor = Executors.newCachedThreadPool();
        // The worker starts here and blocks in take() until a task is due. The queue stays empty
        // until the application is ready or addTask is called. As a daemon it does not keep the JVM
        // running once the application is done; unexecuted tasks are queued again at the next start.
        thread.start();
    }

    @Override
    public void onApplicationEvent(ApplicationReadyEvent applicationReadyEvent) {
        this.initUnFinishTask();
    }

    private void initUnFinishTask() {
        if (delayTaskRepository == null) {
            return;
        }
        // Only tasks still flagged unexecuted are queued again. run() sets the flag and saves
        // before it hands a task on, so tasks already dispatched are not repeated.
        List<DelayTask> tasks = delayTaskRepository.findAll(SpecificationUtil.exist().eq("executed", false).build());
        queue.addAll(tasks);
    }

    // Waits for expired tasks, marks them executed and hands them to the consumer asynchronously
    @Override
    public void run() {
        while (true) {
            try {
                DelayTask task = queue.take();
                task.setExecuted(true);
                task.setExecuteTime(new Timestamp(System.currentTimeMillis()));
                // Saving happens before dispatch, so a task counts as done even if the consumer
                // later fails, and it is not reloaded at the next start.
                delayTaskRepository.save(task);
                log.info("Task Expired : {}/{}/{}", task.getCreateTime(), new Timestamp(System.currentTimeMillis()), task);
                executor.execute(() -> processDelay(task));
            } catch (Exception e) {
                // Any failure, including an interrupted take(), is printed and the loop waits for
                // the next task.
                e.printStackTrace();
            }
        }
    }

    /**
     * Shorthand in which the delay is given in seconds.
     */
    public boolean addTask(String taskType, String value, Long time) {
        return this.addTask(taskType, value, time, TimeUnit.SECONDS);
    }

    public boolean addTask(String taskType, String value, Long time, TimeUnit timeUnit) {
        if (delayTaskRepository == null) {
            return false;
        }
        // The delay is converted to milliseconds, e.g. time 5 with MINUTES becomes 300000. A null
        // time fails when it is unboxed.
        DelayTask task = new DelayTask(TimeUnit.MILLISECONDS.convert(time, timeUnit), taskType, value);
        // The instance returned by save is queued, so the worker later updates the persisted
        // entity. DelayQueue is unbounded, so add returns true.
        boolean addedToQueue = queue.add(delayTaskRepository.save(task));
        log.info("Add Task To Queue: {}/{}/{}", new Timestamp(System.currentTimeMillis()), addedToQueue, task);
        return addedToQueue;
    }

    private void processDelay(DelayTask delayTask) {
        if (delayTaskConsumer != null) {
            delayTaskConsumer.onDelay(delayTask);
        }
    }
}
