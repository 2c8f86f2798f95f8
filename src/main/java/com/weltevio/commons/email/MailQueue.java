/*
 * Process-wide singleton around a lock-free concurrent queue. Items come out of consume in the
 * order produce offered them, from any thread. A null item is rejected with NullPointerException,
 * since the queue does not accept nulls.
 */
package com.weltevio.commons.email;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/***
 * 进程内唯一的邮件队列，由EmailServiceImpl的两个线程消费
 */
public class MailQueue {

    private static final MailQueue mailQueue = new MailQueue();

    private final Queue<EmailQueueItem> queue = new ConcurrentLinkedQueue<>();

    private MailQueue() {
    }

    public static MailQueue getMailQueue() {
        return mailQueue;
    }

    public void produce(EmailQueueItem item) {
        queue.offer(item);
    }

    /**
     * 队列为空时立即返回null
     */
    public EmailQueueItem consume() {
        return queue.poll();
    }

    public int size() {
        return queue.size();
    }
}
