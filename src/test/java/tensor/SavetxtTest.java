/*
 * Writes small double and integer tensors with savetxt into the FileAccessor folder and checks the
 * exact lines written. It reads each file back with loadtxt and checks shape and elements. The
 * files are deleted whether or not an assertion fails.
 */
package tensor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;

import util.FileAccessor;
import view.TestConsole;

/** savetxt writes a row a line, so loadtxt reads the same matrix back. */
public class SavetxtTest {

    @Test
    public void savedTensorsReadBackWithTheirRows() throws Exception {
        // Makes sure the shared console exists before anything is written or read.
        TestConsole.console();
        Path doubleFile = Path.of(FileAccessor.FOLDER_NAME, "t_double.txt");
        Path integerFile = Path.of(FileAccessor.FOLDER_NAME, "t_integer.txt");
        try {
            DoubleTensor.DT.tensor(2, 3, "1.5,2,3,4,5,6.25").savetxt("t_double.txt");
            // Each value is written in double form followed by a comma, including the last in a
            // row, so 2 becomes 2.0, and each row goes on its own line.
            assertEquals(List.of("1.5,2.0,3.0,", "4.0,5.0,6.25,"), Files.readAllLines(doubleFile));
            DoubleTensor d = DoubleTensor.DT.loadtxt("t_double.txt");
            // Dimensions 1 and 2 are the row and column counts, so loadtxt must rebuild the 2x3
            // shape from the lines.
            assertArrayEquals(new int[] {2, 3}, new int[] {d.getLength(1), d.getLength(2)});
            assertEquals(6.25, d.getElement(1, 2), 0);
            assertEquals(2.0, d.getElement(0, 1), 0);

            IntegerTensor.IT.tensor(2, 2, "7,-8,9,10").savetxt("t_integer.txt");
            assertEquals(List.of("7,-8,", "9,10,"), Files.readAllLines(integerFile));
            IntegerTensor n = IntegerTensor.IT.loadtxt("t_integer.txt");
            assertArrayEquals(new int[] {2, 2}, new int[] {n.getLength(1), n.getLength(2)});
            assertEquals(-8, n.getElement(0, 1));
            assertEquals(9, n.getElement(1, 0));

            IntegerTensor.IT.tensor(1, 3, "1,2,3").savetxt("t_integer.txt");
            // Saving again to the same name replaces the contents rather than appending, so a
            // single row gives a single line.
            assertEquals(List.of("1,2,3,"), Files.readAllLines(integerFile));
        } finally {
            // Deleting in finally keeps a failed assertion from leaving the files behind.
            Files.deleteIfExists(doubleFile);
            Files.deleteIfExists(integerFile);
        }
    }
}
