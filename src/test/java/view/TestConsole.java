package view;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Test helper: one Console for the whole test run, made as the program's main makes it, with the
 * buttons pressed through Console.button_actionPerformed.
 */
public class TestConsole {

    private static Console console;

    /**
     * synchronized and created once, so every test class shares a single Console made on the Swing
     * thread.
     */
    public static synchronized Console console() throws Exception {
        if (console == null) {
            SwingUtilities.invokeAndWait(() -> {
                console = new Console();
                console.setVisible(true);
            });
        }
        return console;
    }

    /** Presses a console button by its action command on the Swing thread and waits for it. */
    public static void press(String command) throws Exception {
        Console c = console();
        SwingUtilities.invokeAndWait(() -> c.button_actionPerformed(
                new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command)));
    }

    /** Clicks the button with this text inside a window, on the Swing thread. */
    public static void click(Container window, String text) throws Exception {
        AbstractButton button = find(window, AbstractButton.class, text);
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** The console's log text. */
    public static String log() {
        return find(console.getContentPane(), JTextArea.class, null).getText();
    }

    /** Runs a task on this thread, as the task thread would, and returns what it logged. */
    public static String run(task.Task task) throws Exception {
        console();
        int start = log().length();
        // runTask runs on the caller's thread, so this returns only after the task ends; the
        // result is the text logged since start.
        task.runTask();
        return log().substring(start);
    }

    /** The numbers logged after each "key = " (e.g. "aveError"), in order. */
    public static List<Double> values(String log, String key) {
        List<Double> list = new ArrayList<>();
        // An empty key matches every number; otherwise the key is quoted, so regex characters in
        // it match literally, and the spaces around "=" are optional.
        Matcher m = Pattern.compile(key.isEmpty() ? "([-+0-9.E]+)" : Pattern.quote(key) + " ?= ?([-+0-9.E]+)").matcher(log);
        while (m.find()) {
            list.add(Double.parseDouble(m.group(1)));
        }
        return list;
    }

    /** The numbers of the tensor printed right after the first "name" in the log. */
    public static List<Double> tensor(String log, String name) {
        // start is the index of the opening "["; the loop stops once the brackets balance, with
        // end just past the matching "]".
        int start = log.indexOf(name + "\n[") + name.length() + 1;
        int depth = 0;
        int end = start;
        do {
            char ch = log.charAt(end++);
            depth += (ch == '[') ? 1 : (ch == ']') ? -1 : 0;
        } while (depth > 0);
        return values(log.substring(start, end), "");
    }

    /** Forgets the console's task, so that the next Run / Pause loads a new one. */
    public static void forgetTask() throws Exception {
        console().task = null;
    }

    /** The first component of a type (with this text, for buttons) in depth-first order. */
    public static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)
                    && (text == null || text.equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The condition is checked at least once, even with millis 0, then every 20 ms; false
        // comes only after the deadline has passed.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
        return true;
    }
}
