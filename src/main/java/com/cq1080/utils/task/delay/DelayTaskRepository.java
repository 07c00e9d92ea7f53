/*
 * JPA repository that stores delayed tasks and finds unexecuted ones to queue again.
 */
package com.cq1080.utils.task.delay;

import com.cq1080.jpa.repository.BaseRepository;

public interface DelayTaskRepository extends BaseRepository<DelayTask> {

}
