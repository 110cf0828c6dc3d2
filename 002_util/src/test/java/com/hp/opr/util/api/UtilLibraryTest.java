/*
 * Exercises the 002_util library through its public calls: the closable queue's close rules, the
 * stale-element filter's ordering, expiry and per-key serialisation, the retryer's stop and error
 * callbacks, the logger's argument rules and the java.util.logging bridge. Recorder is attached to
 * a log4j logger and turns each event into one comparable string, which the two logging tests
 * check.
 */
package com.hp.opr.util.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.hp.opr.util.api.concurrent.ClosableBlockingQueue;
import com.hp.opr.util.api.concurrent.Element;
import com.hp.opr.util.api.concurrent.QueueClosedException;
import com.hp.opr.util.api.concurrent.StaleElementFilter;
import com.hp.opr.util.api.failsave.Action;
import com.hp.opr.util.api.failsave.Retryer;
import com.hp.opr.util.api.logger.JULBridge;
import com.hp.opr.util.api.logger.Logger;

public class UtilLibraryTest
{
  static final class Item implements Element<Item>
  {
    final String m_key;
    final int m_time;

    Item(String key, int time)
    {
      m_key = key;
      m_time = time;
    }

    public String getElementKey()
    {
      return m_key;
    }

    public int compareTo(Item o)
    {
      return Integer.compare(m_time, o.m_time);
    }
  }

  /**
   * Records "LEVEL message", plus " !" and the throwable's message when one is attached; the list
   * is synchronised so that appends from any thread are kept.
   */
  static final class Recorder extends AppenderSkeleton
  {
    final List<String> m_lines = Collections.synchronizedList(new ArrayList<String>());

    protected void append(LoggingEvent event)
    {
      m_lines.add(event.getLevel() + " " + event.getRenderedMessage()
                  + (event.getThrowableInformation() == null ? "" : " !" + event.getThrowableInformation().getThrowable().getMessage()));
    }

    public void close()
    {
    }

    public boolean requiresLayout()
    {
      return false;
    }
  }

  @Test
  public void queueWritersFailAfterCloseWhileReadersDrainTheRest() throws Exception
  {
    // Capacity 2: after "a" and "b" the queue is full, so the offer of "c" returns false instead
    // of blocking.
    ClosableBlockingQueue<String> queue = new ClosableBlockingQueue<String>(2);
    queue.put("a");
    assertTrue(queue.offer("b"));
    assertFalse(queue.offer("c"));
    queue.close();
    try
    {
      queue.put("d");
      fail("put after close");
    }
    catch (QueueClosedException e)
    {
      // expected
    }
    // Close stops only the writers; items already queued still come out in order, then take throws
    // and poll returns null.
    assertEquals("a", queue.take());
    assertEquals("b", queue.take());
    try
    {
      queue.take();
      fail("take on a closed, empty queue");
    }
    catch (QueueClosedException e)
    {
      assertNull(queue.poll());
    }
  }

  @Test
  public void staleFilterPassesOnlyElementsNotOlderThanTheCachedOne() throws Exception
  {
    final List<Integer> passed = Collections.synchronizedList(new ArrayList<Integer>());
    StaleElementFilter<Item> filter = new StaleElementFilter<Item>(elem -> passed.add(elem.m_time), 200, TimeUnit.MILLISECONDS);
    // Trace for key k: 5 passes, 3 is older than the cached 5 and is dropped, and the second 5 is
    // not older so it passes; "other" has its own cache entry, so 1 passes.
    filter.put(new Item("k", 5));
    filter.put(new Item("k", 3));
    filter.put(new Item("k", 5));
    filter.put(new Item("other", 1));
    Thread.sleep(500);
    // the cached element has expired, so an older one passes again
    filter.put(new Item("k", 1));
    filter.destroy();
    assertEquals(List.of(5, 5, 1, 1), passed);
  }

  @Test
  public void staleFilterKeepsPutsForOneKeyApartWhenCleanupsAreCancelled() throws Exception
  {
    final AtomicInteger inside = new AtomicInteger();
    final AtomicInteger overlaps = new AtomicInteger();
    final AtomicInteger passed = new AtomicInteger();
    // The consumer counts how many threads are inside it at once; the 1 ms sleep widens the
    // window, so two puts running together would show up as an overlap.
    final StaleElementFilter<Item> filter = new StaleElementFilter<Item>(elem -> {
      if (inside.incrementAndGet() > 1)
      {
        overlaps.incrementAndGet();
      }
      try
      {
        Thread.sleep(1);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
      }
      inside.decrementAndGet();
      passed.incrementAndGet();
    }, 1, TimeUnit.MILLISECONDS);
    final CountDownLatch start = new CountDownLatch(1);
    Thread[] threads = new Thread[4];
    for (int t = 0; t < threads.length; t++)
    {
      threads[t] = new Thread(() -> {
        try
        {
          start.await();
          for (int i = 0; i < 150; i++)
          {
            // Equal times are never older than the cached one, so all 4 × 150 = 600 puts must
            // pass.
            filter.put(new Item("k", Integer.MAX_VALUE));
          }
        }
        catch (InterruptedException e)
        {
          Thread.currentThread().interrupt();
        }
      });
      threads[t].start();
    }
    start.countDown();
    for (Thread thread : threads)
    {
      thread.join();
    }
    filter.destroy();
    assertEquals(600, passed.get());
    assertEquals(0, overlaps.get());
  }

  @Test
  public void retryerStopsAtFirstSuccessAndReportsTheTriesLeft()
  {
    final List<Integer> errors = new ArrayList<Integer>();
    final AtomicInteger runs = new AtomicInteger();
    Retryer.doWithRetry(new Action()
    {
      public boolean execute()
      {
        // Runs 1 and 2 throw and run 3 succeeds; handleError sees 5 and then 4, one less per
        // failed try, and no run follows the success.
        if (runs.incrementAndGet() < 3)
        {
          throw new IllegalStateException("fail " + runs.get());
        }
        return true;
      }

      public void handleError(int retryCount, Exception e)
      {
        errors.add(retryCount);
      }
    }, 5);
    assertEquals(3, runs.get());
    assertEquals(List.of(5, 4), errors);
  }

  @Test
  public void loggerTakesTheThrowableFirstAndRefusesItLast() throws Exception
  {
    Recorder recorder = new Recorder();
    org.apache.log4j.Logger.getLogger(UtilLibraryTest.class).addAppender(recorder);
    Logger log = Logger.get(UtilLibraryTest.class);
    // The message parts are joined and the throwable's message is appended after ": ", which gives
    // "count 3: boom", and the throwable stays on the event.
    log.warn(new RuntimeException("boom"), "count ", 3);
    try
    {
      // A throwable in last place is refused with an exception, and nothing is logged for it, as
      // the single recorded line shows.
      log.error((Object) "text", new RuntimeException("late"));
      fail("throwable as last argument");
    }
    catch (Exception e)
    {
      assertTrue(e.getMessage().contains("first argument"));
    }
    assertEquals(List.of("WARN count 3: boom !boom"), recorder.m_lines);
  }

  @Test
  public void julBridgeForwardsAgainAfterDeactivateAndActivate()
  {
    Recorder recorder = new Recorder();
    org.apache.log4j.Logger.getLogger("jul.test").addAppender(recorder);
    java.util.logging.Logger jul = java.util.logging.Logger.getLogger("jul.test");
    JULBridge.activate();
    jul.warning("first");
    JULBridge.deactivate();
    jul.warning("lost");
    JULBridge.activate();
    // SEVERE arrives as ERROR; a record without parameters keeps "{0}" as written, the next one is
    // formatted with its parameter, and "lost", sent while the bridge was off, never arrives.
    jul.severe("second {0}");
    jul.log(java.util.logging.Level.INFO, "third {0}", 3);
    JULBridge.deactivate();
    assertEquals(List.of("WARN first", "ERROR second {0}", "INFO third 3"), recorder.m_lines);
  }
}
