/*
 * Periodically samples heap and non-heap memory, class loading counts and the live thread count
 * from the platform management beans, formats them into one line and passes it to a
 * caller-supplied consumer. start schedules the sampling on a private single-thread executor and
 * stop shuts that executor down. After stop, the executor rejects new work, so start cannot
 * restart sampling.
 */
package com.mf.opr.farrago.util.api;

import java.lang.management.ClassLoadingMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

public class JvmStatisticsMonitor {
    private static final String NOT_AVAILABLE = "N/A";
    /**
     * One mebibyte, 1024 × 1024 bytes, used to scale byte counts.
     */
    private static final long MB = 1048576;
    /**
     * The daemon thread does not keep the JVM alive. Having one thread means samples never run
     * concurrently.
     */
    private final ScheduledExecutorService m_executor =
            Executors.newSingleThreadScheduledExecutor(
                    new BasicThreadFactory.Builder()
                            .namingPattern("JVM-Statistics-Monitor-%d").daemon(true)
                            .build());
    private final Consumer<String> m_messageHandler;
    private final int m_monitorIntervalSeconds;

    public JvmStatisticsMonitor(int monitorIntervalSeconds, Consumer<String> messageHandler) {
        m_monitorIntervalSeconds = monitorIntervalSeconds;
        this.m_messageHandler = messageHandler;
    }

    public void start() throws Exception {
        // The first sample runs at once (delay 0), then every interval seconds. A non-positive
        // interval makes scheduleAtFixedRate throw IllegalArgumentException. If the handler
        // throws, later runs are suppressed.
        m_executor.scheduleAtFixedRate(() -> m_messageHandler.accept(logMessage()),
                0, m_monitorIntervalSeconds, TimeUnit.SECONDS);
    }

    public void stop() throws Exception {
        m_executor.shutdown();
        // Waits at most one second; the result is ignored, so stop can return while a sample is
        // still running.
        m_executor.awaitTermination(1, TimeUnit.SECONDS);
    }

    private static String logMessage() {
        final MemoryMXBean memoryMxBean = ManagementFactory.getMemoryMXBean();
        final ClassLoadingMXBean classLoadingMXBean = ManagementFactory.getClassLoadingMXBean();

        final MemoryUsage heapUsage = memoryMxBean.getHeapMemoryUsage();
        final MemoryUsage nonHeapUsage = memoryMxBean.getNonHeapMemoryUsage();

        final long heapUsed = heapUsage.getUsed();
        final long heapCommitted = heapUsage.getCommitted();
        final long heapMax = heapUsage.getMax();
        final long nonHeapUsed = nonHeapUsage.getUsed();
        final long nonHeapCommitted = nonHeapUsage.getCommitted();
        final long nonHeapMax = nonHeapUsage.getMax();
        final long loadedClasses = classLoadingMXBean.getTotalLoadedClassCount();
        final long unloadedClasses = classLoadingMXBean.getUnloadedClassCount();

        final long threads = ManagementFactory.getThreadMXBean().getThreadCount();

        // FREE is max minus used, and Left is total loaded minus unloaded, which is the number of
        // classes currently loaded.
        return String.format(
                "HEAP - [USED: %s, COMMITTED: %s, MAX: %s, FREE: %s]; NON-HEAP - [USED: %s, COMMITTED: %s, MAX: %s, FREE: %s]; " +
                        "CLASSES - [Loaded: %s, Unloaded: %s, Left: %s]; THREADS - [Count: %s]",
                bytesToString(heapUsed), bytesToString(heapCommitted), bytesToString(heapMax),
                bytesToString(diff(heapUsed, heapMax)), bytesToString(nonHeapUsed), bytesToString(nonHeapCommitted),
                bytesToString(nonHeapMax), bytesToString(diff(nonHeapUsed, nonHeapMax)), Long.toString(loadedClasses),
                Long.toString(unloadedClasses), Long.toString(diff(unloadedClasses, loadedClasses)), Long.toString(threads));
    }

    private static String bytesToString(long bytes) {
        // Truncates to one decimal: 1,100,000 bytes gives 1.049, then 10.49 after scaling, which
        // floors to 10, giving "1.0 MB". The value -1 prints as N/A.
        return bytes == -1 ? NOT_AVAILABLE :
                Math.floor((double) bytes / MB * 10.0) / 10.0 + " MB";
    }

    // -1 marks an undefined maximum and is passed through unchanged
    private static long diff(long low, long high) {
        // With 300 used and a max of 1000, diff returns 700.
        return high == -1 ? -1 : high - low;
    }
}
