/*
 * Calls three 003_api helpers in turn: a message key that has a default text, FunctionCaller with
 * a two-argument function, and JvmStatisticsMonitor, whose first report is taken from a queue
 * before the monitor is stopped.
 */
import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import com.mf.opr.farrago.util.api.FunctionCaller;
import com.mf.opr.farrago.util.api.JvmStatisticsMonitor;
import com.mf.opr.farrago.util.api.i18n.MessageBundle;
import com.mf.opr.farrago.util.api.i18n.MessageKey;

/**
 * Shows the main calls of 003_api: java -cp "lib/*" 003_api/example/Example.java
 */
public class Example
{
    /** A bundle without a properties file: each key falls back to its default text. */
    static final class Messages extends MessageBundle
    {
        static final Messages INSTANCE = new Messages();
        /**
         * The default text has two placeholders, which getMessage fills from its arguments in
         * order: 3 and "/tmp".
         */
        static final MessageKey FILES = INSTANCE.makeKey("example.files", "{0} files in {1}");

        private Messages()
        {
            super("ExampleMessages");
        }
    }

    public static void main(String[] args) throws Exception
    {
        System.out.println("message key: " + Messages.FILES.getMessage(Locale.ENGLISH, 3, "/tmp"));

        FunctionCaller caller = new FunctionCaller();
        FunctionCaller.F2<String, Integer, String> repeat = (text, count) -> text.repeat(count);
        System.out.println("function caller: " + caller.call(repeat, "ab", 3));

        // Capacity one, filled with offer: the first report is kept and later ones are dropped
        // rather than blocking; poll gives null if no report comes within 10 s.
        BlockingQueue<String> lines = new ArrayBlockingQueue<String>(1);
        JvmStatisticsMonitor monitor = new JvmStatisticsMonitor(60, lines::offer);
        monitor.start();
        System.out.println("jvm statistics: " + lines.poll(10, TimeUnit.SECONDS));
        monitor.stop();
    }
}
