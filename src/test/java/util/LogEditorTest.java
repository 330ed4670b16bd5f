/*
 * Sets LogEditor's static console and file accessor to null by reflection, so that loadText runs
 * as it would before any LogEditor exists, and expects null. It then restores both fields so that
 * later code sees the shared console again.
 */
package util;

import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

/** LogEditor's loaders before any LogEditor, and so any console, is made. */
public class LogEditorTest {

    @Test
    public void loadTextBeforeAnyLogEditorReturnsNull() throws Exception {
        Field console = LogEditor.class.getDeclaredField("console");
        Field fileAccessor = LogEditor.class.getDeclaredField("fileAccessor");
        console.setAccessible(true);
        fileAccessor.setAccessible(true);
        // The current values are saved first because these static fields are shared by everything
        // else that runs in the same JVM.
        Object savedConsole = console.get(null);
        Object savedAccessor = fileAccessor.get(null);
        console.set(null, null);
        fileAccessor.set(null, null);
        try {
            assertNull(LogEditor.loadText("input_image.txt"));
        } finally {
            console.set(null, savedConsole);
            fileAccessor.set(null, savedAccessor);
        }
    }
}
