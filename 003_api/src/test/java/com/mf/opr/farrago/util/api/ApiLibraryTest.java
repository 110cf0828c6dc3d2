/*
 * Checks that FunctionCaller passes its arguments to the function in the order given, and that
 * JvmStatisticsMonitor delivers a heap-and-threads report soon after start.
 */
package com.mf.opr.farrago.util.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ApiLibraryTest
{
    @Test
    public void functionCallerPassesTheArgumentsInOrder()
    {
        FunctionCaller caller = new FunctionCaller();
        FunctionCaller.F3<String, Integer, Boolean, String> join = (s, i, b) -> s + "-" + i + "-" + b;
        assertEquals("a-1-true", caller.call(join, "a", 1, true));
    }

    @Test
    public void jvmStatisticsMonitorReportsAtOnceAndStops() throws Exception
    {
        BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
        JvmStatisticsMonitor monitor = new JvmStatisticsMonitor(60, lines::add);
        monitor.start();
        // Waits at most 10 s whatever the 60 passed above, so the report has to come at start; the
        // line is also the assertion message, so a mismatch shows it.
        String line = lines.poll(10, TimeUnit.SECONDS);
        monitor.stop();
        assertTrue(line, line.matches("HEAP - \\[USED: [\\d.]+ MB, .*THREADS - \\[Count: \\d+\\]"));
    }
}
