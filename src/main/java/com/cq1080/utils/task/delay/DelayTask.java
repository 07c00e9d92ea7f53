package com.cq1080.utils.task.delay;

import java.sql.Timestamp;
import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A stored delay task. It is due at createTime plus delay, so a task reloaded after a restart keeps
 * its first time, or runs at once if that has passed.
 */
@Data
@NoArgsConstructor
@Entity
public class DelayTask implements Delayed {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    /**
     * Delay in milliseconds
     */
    private Long delay;

    private String taskType;

    @Column(name = "task_value")
    private String value;

    private Boolean executed;

    private Timestamp createTime;

    private Timestamp executeTime;

    public DelayTask(Long delay, String taskType, String value) {
        this.delay = delay;
        this.taskType = taskType;
        this.value = value;
        this.executed = false;
        this.createTime = new Timestamp(System.currentTimeMillis());
    }

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(createTime.getTime() + delay - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public int compareTo(Delayed o) {
        return Long.compare(getDelay(TimeUnit.MILLISECONDS), o.getDelay(TimeUnit.MILLISECONDS));
    }
}
