/*
 * Drives the shared Console and its PropertyViewer through their buttons on the Swing thread. It
 * checks the start-up layout and values read from Property.ini, the Set, Cancel, Re-read and Save
 * round trip, the lines the reader skips, log dump, load, clear and on/off, and running, pausing
 * and aborting a task. All of this shares one console and the real resorce/Property.ini, so every
 * change to the parameters or the file is undone with Re-read after the original bytes are back.
 */
package view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static view.TestConsole.click;
import static view.TestConsole.find;
import static view.TestConsole.log;
import static view.TestConsole.press;
import static view.TestConsole.waitFor;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import util.LogEditor;

public class ConsoleTest {

    /**
     * The real settings file the viewer reads at Re-read; reread() replaces it only for the length
     * of one click.
     */
    private static final Path INI = Path.of("resorce", "Property.ini");
    /**
     * The file that Dump writes the log to.
     */
    private static final Path LOG_FILE = Path.of("resorce", "AlvaNorLog.dat");

    /**
     * Set once for the class; the console is the one TestConsole keeps for the whole run.
     */
    private static Console console;
    private static PropertyViewer viewer;

    @BeforeClass
    public static void openConsole() throws Exception {
        console = TestConsole.console();
        viewer = console.getPropertyViewer();
    }

    private static List<PropertyStrip> strips() {
        // The parent of the first PropertyStrip is the table of strips, and each of its children
        // is cast to PropertyStrip, so that container must hold nothing else.
        Container table = find(viewer.getContentPane(), PropertyStrip.class, null).getParent();
        List<PropertyStrip> list = new ArrayList<>();
        for (int i = 0; i < table.getComponentCount(); i++) {
            list.add((PropertyStrip) table.getComponent(i));
        }
        return list;
    }

    private static JTextField valueField(String name) {
        for (PropertyStrip strip : strips()) {
            // Child 1 is the name field and child 2 the value field, following the order in which
            // PropertyStrip adds them.
            if (((JTextField) strip.getComponent(1)).getText().equals(name)) {
                return (JTextField) strip.getComponent(2);
            }
        }
        return null;
    }

    private static void edit(String name, String value) throws Exception {
        // The field is changed on the Swing thread and the call waits for it, so the next click
        // sees the new text.
        SwingUtilities.invokeAndWait(() -> valueField(name).setText(value));
    }

    private static Object parameter(String name) {
        // parameterList holds the values applied by Set or Re-read, not the text in the fields, so
        // it shows whether an edit took effect.
        for (Object prop : viewer.parameterList) {
            if (((Property<?>) prop).getName().equals(name)) {
                return ((Property<?>) prop).getValue();
            }
        }
        return null;
    }

    /** Reads the given lines as Property.ini through Re-read, then puts the file back. */
    private static void reread(List<String> lines) throws Exception {
        // The raw bytes are kept so that the file is restored exactly, whatever its encoding.
        byte[] original = Files.readAllBytes(INI);
        try {
            Files.write(INI, lines, StandardCharsets.UTF_8);
            click(viewer, "Re-read");
        } finally {
            // Restoring in finally means the next Re-read anywhere reads the original file, even
            // after a failed click.
            Files.write(INI, original);
        }
    }

    @Test
    public void startsWithTheBoundsAndParametersOfPropertyIni() {
        // The console and viewer sit side by side: the viewer starts at x = 640, the console's
        // width.
        assertEquals(new Rectangle(0, 0, 640, 500), console.getBounds());
        assertEquals(new Rectangle(640, 0, 440, 500), viewer.getBounds());
        assertEquals("task.OrLogic", viewer.getAppName());
        // Four strips, for epoch, interval, initialCoef and eta, with epoch 20 and eta 0.01 as
        // read from the file.
        assertEquals(4, strips().size());
        assertEquals("20", valueField("epoch").getText());
        assertEquals("0.01", valueField("eta").getText());
    }

    @Test
    public void propertyButtonShowsAndHidesTheViewerAndNextPageFlips() throws Exception {
        press("Property");
        assertTrue(viewer.isShowing());
        // The Property button toggles the separate viewer window and logs each new state.
        assertTrue(log().endsWith("PropertyFrame is opened.\n"));
        JTextArea text = find(viewer.getContentPane(), JTextArea.class, null);
        // The text area lives on the second page and is hidden until Next Page flips to it; the
        // second Next Page flips back before the viewer is closed.
        assertFalse(text.isShowing());
        click(viewer, "Next Page");
        assertTrue(text.isShowing());
        assertTrue(text.getText().contains("Application: Name=task.OrLogic"));
        click(viewer, "Next Page");
        press("Property");
        assertFalse(viewer.isShowing());
        assertTrue(log().endsWith("PropertyFrame is closed.\n"));
    }

    @Test
    public void setAppliesCancelRestoresAndReReadReadsTheFileAgain() throws Exception {
        edit("epoch", "7");
        click(viewer, "Cancel");
        // Cancel puts the field back to the applied value 20 and drops the typed 7.
        assertEquals("20", valueField("epoch").getText());
        edit("epoch", "7");
        click(viewer, "Set");
        // Set parses the field into an Integer, so the stored value equals the boxed 7.
        assertEquals(7, parameter("epoch"));
        click(viewer, "Re-read");
        // Re-read throws away the value applied by Set and takes 20 from the file again, in both
        // the list and the field.
        assertEquals(20, parameter("epoch"));
        assertEquals("20", valueField("epoch").getText());
    }

    @Test
    public void saveWritesAFileThatReadsBackTheSame() throws Exception {
        edit("epoch", "33");
        click(viewer, "Save");
        File[] saved = new File("resorce").listFiles(
                (dir, name) -> name.startsWith("AlvaNorProperty_OrLogic_") && name.endsWith(".ini"));
        // Save creates a file whose name starts with the task's short name. Exactly one such file
        // must exist, and it is deleted straight after reading so the next run again finds only
        // one.
        assertEquals(1, saved.length);
        List<String> lines = Files.readAllLines(saved[0].toPath(), StandardCharsets.UTF_8);
        Files.delete(saved[0].toPath());
        Rectangle c = console.getBounds();
        // A BND line carries class, name, x, y, width, height and a comment; the console's current
        // bounds must be written as they are.
        assertTrue(lines.contains("BND,BoundsProperty,consoleBounds," + c.x + "," + c.y + ","
                + c.width + "," + c.height + ",console"));
        assertTrue(lines.contains("APL,task.OrLogic"));
        // A PRM line carries type, name, value and comment, so the edited epoch 33 is written with
        // its comment.
        assertTrue(lines.contains("PRM,int,epoch,33,epoch数"));

        // Reading the saved lines back must restore the edited epoch, the unchanged other
        // parameters with their types, and the console bounds.
        reread(lines);
        assertEquals(33, parameter("epoch"));
        assertEquals(1, parameter("interval"));
        assertEquals(0.1, parameter("initialCoef"));
        assertEquals(0.01, parameter("eta"));
        assertEquals(c, viewer.getBoundsValue(Console.BOUNDS_NAME));
        // Re-read with the original file back restores epoch 20.
        click(viewer, "Re-read");
    }

    @Test
    public void rejectedLinesAreSkipped() throws Exception {
        // Lines the reader rejects are skipped: a bounds line with an unknown class, an APL with
        // no name, a commented-out PRM, a VAL line, a PRM with no comment field and a PRM of
        // unknown type long.
        reread(List.of(
                "BND,BoundsProperty,consoleBounds,1,2,300,200,main",
                "BND,NoSuchProperty,graphBounds,1,1,1,1,unknown class",
                "APL,task.CurveFit",
                "APL",
                "#PRM,int,hidden,1,commented out",
                "VAL,String,date,2020/01/01,not read",
                "PRM,int,epoch,5,epochs",
                "PRM,double,eta,0.5",
                "PRM,long,size,3,unknown type"));
        try {
            assertEquals(new Rectangle(1, 2, 300, 200), viewer.getBoundsValue("consoleBounds"));
            assertNull(viewer.getBoundsValue("graphBounds"));
            assertEquals("task.CurveFit", viewer.getAppName());
            // Of the four PRM-like lines only the epoch line is accepted, so the list holds a
            // single parameter.
            assertEquals(1, viewer.parameterList.size());
            assertEquals(5, parameter("epoch"));
        } finally {
            // Re-read after the original file is back restores the start-up state even if an
            // assertion failed.
            click(viewer, "Re-read");
        }
    }

    @Test
    public void runWritesAFloatParameterIntoTheTask() throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(INI, StandardCharsets.UTF_8)) {
            // eta becomes a float parameter of 0.5 and epoch becomes 0, so the run ends at once
            // and only shows whether the float value reaches the task's eta.
            lines.add(line.startsWith("PRM,double,eta,") ? "PRM,float,eta,0.5,learning rate"
                    : line.startsWith("PRM,int,epoch,") ? "PRM,int,epoch,0,epochs" : line);
        }
        reread(lines);
        // Forgetting the task makes Run / Pause load a new task that takes the parameters just
        // re-read.
        TestConsole.forgetTask();
        // Only log text written after this length, that is, by this run, is searched.
        int start = log().length();
        try {
            press("Run / Pause");
            // The task runs on its own thread, so the check polls for up to ten seconds.
            assertTrue(waitFor(() -> log().indexOf(" Last epoch = 0", start) > 0, 10000));
            String text = find(viewer.getContentPane(), JTextArea.class, null).getText();
            assertTrue(text.contains("eta Before: 0.01,  After:0.5\n"));
        } finally {
            click(viewer, "Re-read");
            TestConsole.forgetTask();
        }
    }

    @Test
    public void dumpLoadClearAndOnOff() throws Exception {
        // Removing any old dump first means the file read next can only come from this Dump.
        Files.deleteIfExists(LOG_FILE);
        LogEditor.print("dump-marker");
        press("Dump");
        assertTrue(Files.readString(LOG_FILE).contains("dump-marker\n"));

        // Load is queued with invokeLater and not waited for, because the chooser it shows must be
        // found and answered from this thread while it is open.
        SwingUtilities.invokeLater(() -> console.button_actionPerformed(
                new java.awt.event.ActionEvent(console, 0, "Load")));
        // A one-element array lets the lambda pass the chooser it finds back out.
        JFileChooser[] chooser = new JFileChooser[1];
        assertTrue(waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && w instanceof javax.swing.JDialog) {
                    chooser[0] = find(((javax.swing.JDialog) w).getContentPane(), JFileChooser.class, null);
                }
            }
            return chooser[0] != null;
        }, 5000));
        // The chooser must open in the resorce folder.
        assertEquals(new File("resorce").getAbsoluteFile(), chooser[0].getCurrentDirectory());
        SwingUtilities.invokeAndWait(() -> {
            chooser[0].setSelectedFile(LOG_FILE.toFile().getAbsoluteFile());
            chooser[0].approveSelection();
        });
        assertTrue(waitFor(() -> log().endsWith("Log is loaded.\n"), 5000));
        String loaded = log();
        // The text after the last <Load> marker is the loaded content, and it must contain the
        // dumped marker.
        assertTrue(loaded.substring(loaded.lastIndexOf("<Load>")).contains("dump-marker\n"));

        press("Clear");
        // After Clear the console holds exactly these two lines.
        assertEquals("Console: <Clear> button is clicked.\nConsole: Logs are cleared. ***** \n", log());
        Files.delete(LOG_FILE);
        press("Dump");
        // A Dump after Clear writes only the clear notice, so Clear also empties the log buffer
        // that Dump writes from.
        assertEquals("LogEditor.clearLog(): Buffer is cleared.\n", Files.readString(LOG_FILE));

        // On / Off toggles whether prints reach the console; the second press turns them back on.
        press("On / Off");
        LogEditor.print("hidden-marker");
        assertFalse(log().contains("hidden-marker"));
        press("On / Off");
        LogEditor.print("shown-marker");
        assertTrue(log().contains("shown-marker"));
        Files.delete(LOG_FILE);
    }

    @Test
    public void runPausesResumesAndAborts() throws Exception {
        TestConsole.forgetTask();
        int start = log().length();
        // A very large epoch count keeps the task running long enough to pause, resume and abort
        // it.
        edit("epoch", "100000");
        click(viewer, "Set");
        try {
            press("Run / Pause");
            assertNotNull(console.task);
            // The i=3 line in this run's log shows that the task thread is running.
            assertTrue(waitFor(() -> log().indexOf(" i=3,", start) > 0, 10000));
            String text = find(viewer.getContentPane(), JTextArea.class, null).getText();
            assertTrue(text.contains("epoch Before: 20,  After:100000"));

            press("Run / Pause");
            Thread.sleep(200);
            int paused = log().length();
            Thread.sleep(500);
            // The first 200 ms let output already on its way arrive; after that the log must not
            // grow at all for 500 ms while paused.
            assertEquals(paused, log().length());

            press("Run / Pause");
            // After resuming, more than 200 new characters must appear within five seconds.
            assertTrue(waitFor(() -> log().length() > paused + 200, 5000));

            press("Abort");
            assertTrue(waitFor(() -> log().indexOf(" Last epoch = ", start) > 0, 10000));
            String run = log().substring(start);
            assertTrue(run.contains("##### Abort action requested"));
            // Abort ends the run early: the last-epoch line appears, but not with epoch 100000.
            assertFalse(run.contains("Last epoch = 100000"));
        } finally {
            // Re-read restores epoch 20, and forgetting the task keeps this run's task from being
            // reused by the next Run / Pause.
            click(viewer, "Re-read");
            TestConsole.forgetTask();
        }
    }
}
