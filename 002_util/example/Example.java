/*
 * Runs the 002_util calls one after another in one main and prints what each does: the
 * log4j-backed logger, the closable queue seen through its writer's and reader's ends, the
 * stale-element filter, the retryer and the java.util.logging bridge. BasicConfigurator has to run
 * first so log4j has an appender for the logger and the bridge.
 */
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.BasicConfigurator;

import com.hp.opr.util.api.concurrent.ClosableBlockingQueue;
import com.hp.opr.util.api.concurrent.ClosableQueueReadersEnd;
import com.hp.opr.util.api.concurrent.ClosableQueueWritersEnd;
import com.hp.opr.util.api.concurrent.Element;
import com.hp.opr.util.api.concurrent.QueueClosedException;
import com.hp.opr.util.api.concurrent.StaleElementFilter;
import com.hp.opr.util.api.failsave.Action;
import com.hp.opr.util.api.failsave.Retryer;
import com.hp.opr.util.api.logger.JULBridge;
import com.hp.opr.util.api.logger.Logger;

/**
 * Shows the main calls of 002_util: java -cp "lib/*" 002_util/example/Example.java
 */
public class Example
{
  /**
   * An element keyed by node name and ordered by time, so the filter compares only states of the
   * same node, by their time.
   */
  static final class State implements Element<State>
  {
    final String m_node;
    final long m_time;

    State(String node, long time)
    {
      m_node = node;
      m_time = time;
    }

    public String getElementKey()
    {
      return m_node;
    }

    public int compareTo(State other)
    {
      return Long.compare(m_time, other.m_time);
    }

    public String toString()
    {
      return m_node + "@" + m_time;
    }
  }

  public static void main(String[] args) throws Exception
  {
    BasicConfigurator.configure();
    Logger log = Logger.get(Example.class);
    log.info("logger: the throwable goes first: ", "see the next line");
    log.warn(new IllegalStateException("sample"), "a warning with its exception");

    ClosableBlockingQueue<String> queue = new ClosableBlockingQueue<String>(10);
    // Both ends are the same queue object, so a close through the writer's end is seen by the
    // reader's end.
    ClosableQueueWritersEnd<String> writer = queue;
    ClosableQueueReadersEnd<String> reader = queue;
    writer.put("first");
    writer.put("second");
    writer.close();
    try
    {
      writer.put("third");
    }
    catch (QueueClosedException e)
    {
      System.out.println("queue: writer refused after close: " + e.getMessage());
    }
    List<String> read = new ArrayList<String>();
    try
    {
      // This loop ends only when take throws: after the close, take hands out "first" and
      // "second", then throws on the empty queue.
      while (true)
      {
        read.add(reader.take());
      }
    }
    catch (QueueClosedException e)
    {
      System.out.println("queue: reader drained " + read + " before: " + e.getMessage());
    }

    List<State> passed = new ArrayList<State>();
    // Under the filter's rule, node1@10 is older than the cached node1@20 and is dropped, node2@5
    // has its own key, and node1@30 is newer, so three of the four pass well inside the one-second
    // expiry.
    StaleElementFilter<State> filter = new StaleElementFilter<State>(passed::add, 1, TimeUnit.SECONDS);
    filter.put(new State("node1", 20));
    filter.put(new State("node1", 10));
    filter.put(new State("node2", 5));
    filter.put(new State("node1", 30));
    filter.destroy();
    System.out.println("stale filter: passed " + passed + " of node1@20, node1@10, node2@5, node1@30");

    // An array, so the anonymous Action can change the count; tries 1 and 2 throw, try 3 returns
    // true and the retryer stops there.
    final int[] tries = { 0 };
    Retryer.doWithRetry(new Action()
    {
      public boolean execute()
      {
        tries[0]++;
        if (tries[0] < 3)
        {
          throw new IllegalStateException("try " + tries[0] + " failed");
        }
        return true;
      }
    }, 5);
    System.out.println("retryer: succeeded on try " + tries[0] + " of 5");

    JULBridge.activate();
    java.util.logging.Logger.getLogger("example.jul").warning("java.util.logging record written through log4j");
    JULBridge.deactivate();
  }
}
