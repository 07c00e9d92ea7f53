/*
 * Runs the delay service inside the full ExampleApplication context with its logging consumer
 * spied on. The tests check that a task reaches the consumer only once due, and that its stored
 * row is then marked executed with a time. They also check that unexecuted rows are queued again
 * on the ready event, and that a service built outside Spring rejects tasks.
 */
package com.cq1080.utils.task.delay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.cq1080.example.ExampleApplication;
import com.cq1080.jpa.specification.SpecificationUtil;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;

@SpringBootTest(classes = ExampleApplication.class)
class DelayTaskServiceTest {

    /**
     * The spy wraps the real LoggingConsumer, so onDelay still logs while Mockito records each
     * call.
     */
    @SpyBean
    private DelayTaskConsumer consumer;

    @Autowired
    private DelayTaskService delayTaskService;

    @Autowired
    private DelayTaskRepository delayTaskRepository;

    /**
     * argThat registers a matcher and returns null, so this helper is only usable inside a
     * verify(...).onDelay(...) call.
     */
    private DelayTask task(String value) {
        return argThat(task -> value.equals(task.getValue()));
    }

    @Test
    void addedTaskReachesConsumerWhenDueAndIsStoredExecuted() {
        assertTrue(delayTaskService.addTask("order", "added", 1L));

        // A one-second task must not arrive within the first 500 ms, and must then arrive within
        // five seconds.
        verify(consumer, after(500).never()).onDelay(task("added"));
        verify(consumer, timeout(5000)).onDelay(task("added"));
        List<DelayTask> rows = delayTaskRepository.findAll(SpecificationUtil.exist().eq("value", "added").build());
        // Exactly one row shows that delivery updated the stored task instead of adding another.
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).getExecuted());
        assertNotNull(rows.get(0).getExecuteTime());
    }

    @Test
    void unexecutedRowsAreQueuedWhenTheAppIsReady() {
        // A delay of 0 makes the task due as soon as it is queued. The "done" row, flagged
        // executed, must be skipped.
        delayTaskRepository.save(new DelayTask(0L, "order", "stored"));
        DelayTask done = new DelayTask(0L, "order", "done");
        done.setExecuted(true);
        delayTaskRepository.save(done);

        // The ready handler is called directly with a null event, so it must not read the event.
        delayTaskService.onApplicationEvent(null);

        verify(consumer, timeout(5000)).onDelay(task("stored"));
        verify(consumer, after(500).never()).onDelay(task("done"));
    }

    @Test
    void addTaskWithoutRepositoryAnswersFalse() {
        // Built with new, the service gets no injected repository and must answer false.
        assertFalse(new DelayTaskService().addTask("order", "none", 1L));
    }
}
