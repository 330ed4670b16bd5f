package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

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
        assertTrue(log.contains("trialNum=599\n"));
        List<Double> ratio = TestConsole.values(log, "correctRatio");
        assertEquals(2, ratio.size());
        assertTrue(ratio.toString(), ratio.get(1) > 50);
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
    }
}
