/*
 * Trains ImageRecognition and ConvolutionalNN for six epochs each on 1797 digit images of 64
 * elements. It checks the logged data sizes, the correct ratio and the number of printed trial
 * outputs. For the convolutional net it also uses reflection to read the gradient the pooling
 * layer passes back.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import tensor.DoubleTensor;
import view.TestConsole;

/** ImageRecognition and ConvolutionalNN on the digit images in resorce/. */
public class DigitTasksTest {

    @Test
    public void imageRecognitionLearnsTheDigits() throws Exception {
        ImageRecognition task = new ImageRecognition();
        task.epoch = 6;
        String log = TestConsole.run(task);
        assertTrue(log.contains("inputImage.getLength(DIM_1ST)=1797\n"));
        assertTrue(log.contains("inputImage.getLength(DIM_2ND)=64\n"));
        assertTrue(log.contains("targetNum=1797\n"));
        // 599 trials out of 1797 targets is exactly a third (1797 / 3 = 599).
        assertTrue(log.contains("trialNum=599\n"));
        List<Double> ratio = TestConsole.values(log, "correctRatio");
        assertEquals(2, ratio.size());
        // Six epochs give two correctRatio values, and the second must exceed 50.
        assertTrue(ratio.toString(), ratio.get(1) > 50);
        // split returns one more piece than there are occurrences, so subtracting one counts ten
        // printed trial outputs.
        assertEquals(10, log.split("試行出力:outLayer.y=").length - 1);
    }

    @Test
    public void convolutionalNNLearnsTheDigits() throws Exception {
        ConvolutionalNN task = new ConvolutionalNN();
        task.epoch = 6;
        String log = TestConsole.run(task);
        assertTrue(log.contains("入力画像の枚数=1797,  入力画像の要素数=64\n"));
        assertTrue(log.contains("targetNum=1797\n"));
        List<Double> ratio = TestConsole.values(log, "correctRatio");
        assertEquals(2, ratio.size());
        assertTrue(ratio.toString(), ratio.get(1) > 50);
        assertTrue(log.contains("抽出サンプル:19\n"));
        assertEquals(10, log.split("試行出力:y").length - 1);

        // pooling hands each filter's gradient back only to the winning cell of each 2x2 window
        Field pool = ConvolutionalNN.class.getDeclaredField("poolLayer0");
        // dEdX is declared in the nested NeuralLayer class, so the field is looked up there and
        // then read from the poolLayer0 instance.
        Field grad = Class.forName("task.ConvolutionalNN$NeuralLayer").getDeclaredField("dEdX");
        pool.setAccessible(true);
        grad.setAccessible(true);
        DoubleTensor dEdX = (DoubleTensor) grad.get(pool.get(task));
        for (int k = 0; k < 10; k++) {
            for (int i = 0; i < 6; i += 2) {
                for (int j = 0; j < 6; j += 2) {
                    int nonZero = 0;
                    // Ten filters are checked over a 6x6 area in 2x2 windows; m from 0 to 3 walks
                    // each window as (m/2, m%2): (0,0), (0,1), (1,0), (1,1).
                    for (int m = 0; m < 4; m++) {
                        nonZero += dEdX.getElement(k, i + m / 2, j + m % 2) != 0 ? 1 : 0;
                    }
                    // At most one nonzero cell, not exactly one, because the winning cell's own
                    // gradient can be zero.
                    assertTrue("filter " + k + " window " + i + "," + j, nonZero <= 1);
                }
            }
        }
    }
}
