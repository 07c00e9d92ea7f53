/*
 * Callback that receives each expired task after the service has marked it executed and saved it.
 */
package com.cq1080.utils.task.delay;

public interface DelayTaskConsumer {

    void onDelay(DelayTask delayTask);

}
