/*
 * Trains a feed-forward network with two ReLU hidden layers and a softmax output on the iris
 * learning tensors, then scores each epoch on the trial tensors and reports the results to the
 * console and to a pattern viewer and a graph viewer. runTask opens both viewers and then calls
 * classification. For each epoch, classification walks a shuffled index list: it runs one learning
 * row forward and backward, applies AdaGrad updates every batchNum samples, then runs the trial
 * row with the same index forward for evaluation only. The layer classes are inner classes that
 * read the outer fields eta, initialCoef and dropOutRate, and trialFlag, which switches them
 * between the dropout mask and the scaled inference mask. Pause and abort requests are checked
 * between epochs, and the final weights, error lists and outputs for four fixed samples are
 * printed at the end.
 */
package task;

import data.IrisData;

import java.util.ArrayList;
import java.util.Collections;

import tensor.DoubleTensor;
import tensor.Tensor;

import util.DJ;
import util.TimeStamp;

import view.GraphViewer;
import view.GraphViewerLauncher;
import view.PatternViewer;
import view.PatternViewerLauncher;

public class Classification extends Task {
    /**
     * False during each learning pass and true during trial passes and the final sample test;
     * MiddleLayer.forward and backward read it to choose between thinOutTensor and dropOutTensor.
     */
    private boolean trialFlag = false;

    int epoch = 300;
    int batchNum = 10;
    int interval = 1;
    double initialCoef = 0.01;
    double eta = 0.05;
    double dropOutRate = 0.0;

    /**
     * inNodeNum must equal the number of feature columns read from learnData and trialData, and
     * outNodeNum the number of one-hot columns read from groupData.
     */
    int inNodeNum = 4;
    int midNodeNum = 50;
    int outNodeNum = 3;
    private MiddleLayer midLayer0;
    private MiddleLayer midLayer1;
    private OutputLayer outLayer;

    /**
     * beginTime and finishTime come from currentTimeMillis for the whole task; startTime and
     * endTime come from nanoTime for each epoch.
     */
    private long beginTime = 0;
    private long finishTime = 0;
    private long startTime = 0;
    private long endTime = 0;

    private double lapTime = 0.0;
    private double totalTime = 0.0;

    PatternViewerLauncher patternViewerLauncher;
    PatternViewer patternViewer;
    DoubleTensor patternData0;
    DoubleTensor patternData1;
    GraphViewerLauncher graphViewerLauncher;
    GraphViewer graphViewer;
    DoubleTensor graphData;

    @Override
    public void runTask() {
        DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
        beginTime = System.currentTimeMillis();

        //表示関連の準備 PatternViewerとGraphViewerをオープン
        patternData0 = DoubleTensor.DT.tensor(4, 1, 0.0);
        patternData1 = DoubleTensor.DT.tensor(4, 1, 0.0);
        patternViewerLauncher = DJ.pattern(PatternViewer.PATTERN_GROUP, patternData0, PatternViewer.PATTERN_GROUP, patternData1);
        graphData = DoubleTensor.DT.tensor(4, 1, 0.0);
        String[] dataName = new String[4];
        dataName[0] = "LearnError";
        dataName[1] = "LearnEntropy";
        dataName[2] = "TrialError";
        dataName[3] = "TrialEntropy";
        // The graphData rows follow the order of dataName and are rewritten each epoch.
        graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);

        classification();
    }

    //分類処理
    public void classification() {
        DJ._print("Classification.classification() ==============================");
        DJ.print("・パラメータ");
        DJ.print_(" initialCoef=", initialCoef);
        DJ.print_(", eta=", eta);
        DJ.print(" epoch=", epoch);
        DJ.print_(", batchNum=", batchNum);
        DJ.print_(", dropOutRate=", dropOutRate);
        DJ.print(", interval=", interval);
        DJ._print("　各層のノード数");
        DJ.print_(" inNodeNum=", inNodeNum);
        DJ.print_(", midNodeNum=", midNodeNum);
        DJ.print(", outNodeNum=", outNodeNum);

        DJ._print("・入力データと教師データを作成");
        int partNum = 25;
        // 25 rows per class times 3 classes gives 75, and the shuffled indices address rows of the
        // learn, trial and group tensors.
        int dataNum = partNum * 3;
        DJ.print_(" partNum=", partNum);
        DJ.print(", dataNum=", dataNum);
        DoubleTensor learnData = IrisData.LEARN_DATA;
        DoubleTensor trialData = IrisData.TRIAL_DATA;
        DoubleTensor groupData = IrisData.GROUP_DATA;
        //ＩＤＸをランダムに並び替えに使う番号リストを用意
        ArrayList<Integer> randomIndexList = DJ.permutationRandom(dataNum);
        patternData0 = DoubleTensor.DT.tensor(4, dataNum, 0.0);
        patternData1 = DoubleTensor.DT.tensor(4, dataNum, 0.0);
        // inData and teachData are reused for every sample; midLayer0 keeps a reference to inData
        // as its x, so inData must not be overwritten between forward and backward.
        DoubleTensor inData = DoubleTensor.DT.tensor(inNodeNum, 1);
        DoubleTensor teachData = DoubleTensor.DT.tensor(outNodeNum, 1);

        DJ._print("・ニューラルネットの各層の初期化");
        //ニューラルネットの各層の初期化
        midLayer0 = new MiddleLayer(inNodeNum, midNodeNum);
        midLayer1 = new MiddleLayer(midNodeNum, midNodeNum);
        outLayer = new OutputLayer(midNodeNum, outNodeNum);

        //PatternViewerとGraphViewerをニューラルネットの学習中でも表示・更新する場合の準備
        patternViewer = patternViewerLauncher.getPatternViewer();
        graphViewer = graphViewerLauncher.getGraphViewer();
        //誤差の統計変数
        double errorSum = 0.0;
        double entropySum = 0.0;
        ArrayList<Double> errorList = new ArrayList<>();
        ArrayList<Double> entropyList = new ArrayList<>();
        double trialErrorSum = 0.0;
        double trialEntropySum = 0.0;
        ArrayList<Double> trialErrorList = new ArrayList<>();
        ArrayList<Double> trialEntropyList = new ArrayList<>();
        //ニューラルネットの学習フェーズ
        DJ._print(" ##### ニューラルネットの学習開始 #####");
        for (int i = 0; i < epoch; i++) {
            startTime = System.nanoTime();
            //ランダム番号リストをシャッフルする
            Collections.shuffle(randomIndexList);
            for (int j = 0; j < dataNum; j++) {
                trialFlag = false;
                int randomIndex = randomIndexList.get(j);
                for (int k = 0; k < inNodeNum; k++) {
                    double learnVal = learnData.getElement(randomIndex, k);
                    inData.setElement(k, 0, learnVal);
                }
                forward(inData);
                for (int k = 0; k < outNodeNum; k++) {
                    double teachVal = groupData.getElement(randomIndex, k);
                    teachData.setElement(k, 0, teachVal);
                }
                // backward adds this sample's gradients into each layer's dEdW_sum and dEdB_sum,
                // which update later consumes.
                backward(teachData);

                // With batchNum 10, updates run at j = 0, 10, ..., 70, which is 8 per 75 samples;
                // the first runs right after sample 0.
                if (j % batchNum == 0) {
                    update();
                }
                // outLayer.y still holds the learning-pass output, because update changes only the
                // weights and biases.
                errorSum += getSquareError(outLayer.y, teachData);
                entropySum += getEntropyError(outLayer.y, teachData);
                // The trial pass reuses randomIndex, so trial row r is scored against groupData
                // row r, the same target as learning row r.
                trialFlag = true;
                for (int k = 0; k < inNodeNum; k++) {
                    double trialVal = trialData.getElement(randomIndex, k);
                    inData.setElement(k, 0, trialVal);
                    if (k < 2) {    //trial dataの1-2次元目はPanel0に表示
                        patternData0.setElement(k, j, trialVal);
                    } else {        //trial dataの3-4次元目はPanel1に表示
                        patternData1.setElement(k - 2, j, trialVal);
                    }
                }
                forward(inData);
                for (int k = 0; k < outNodeNum; k++) {
                    double teachVal = groupData.getElement(randomIndex, k);
                    // Only the column equal to 1.0 writes, so row 2 gets the predicted probability
                    // of the true class and row 3 gets its class index 0 to 2.
                    if (teachVal == 1.0) {
                        //outputはそれぞれPanel0,Panel1の第3次元目に数字で出力
                        patternData0.setElement(2, j, outLayer.y.getElement(k, 0));
                        //classごとに色を変えるため、各Panelのデータの第4次元目にクラス番号で出力
                        patternData0.setElement(3, j, k);
                        patternData1.setElement(2, j, outLayer.y.getElement(k, 0));
                        patternData1.setElement(3, j, k);
                    }
                }
                // teachData is unchanged since the learning pass and still holds this row's
                // one-hot target.
                trialErrorSum += getSquareError(outLayer.y, teachData);
                trialEntropySum += getEntropyError(outLayer.y, teachData);
            }
            // This is the root mean square over samples; for example, errorSum 10.5 over 75
            // samples gives 0.14, and its square root is about 0.374.
            double learnErrorVal = Math.sqrt(errorSum / dataNum);
            double learnEntropyVal = entropySum / dataNum;
            double trialErrorVal = Math.sqrt(trialErrorSum / dataNum);
            double trialEntropyVal = trialEntropySum / dataNum;
            errorSum = 0.0;
            entropySum = 0.0;
            trialErrorSum = 0.0;
            trialEntropySum = 0.0;
            //Lap処理
            endTime = System.nanoTime();
            double lapTime_ = (endTime - startTime) / 1000000.0;
            // Dividing by 1,000,000 gives milliseconds, so 2,500,000 ns gives 2.5 ms; a zero
            // difference reuses the previous lapTime, which is then added to totalTime again.
            if (lapTime_ > 0.0) lapTime = lapTime_;
            totalTime += lapTime;

            //graphDataの用意 GraphViewerに渡す
            graphData.setElement(0, 0, learnErrorVal);
            graphData.setElement(1, 0, learnEntropyVal);
            graphData.setElement(2, 0, trialErrorVal);
            graphData.setElement(3, 0, trialEntropyVal);

            //表示処理
            if (i % interval == interval - 1) {
                DJ._print(" i=" + i);
                DJ.print_(" SQ-Root Error = " + learnErrorVal);
                DJ.print(", Entropy Error = " + learnEntropyVal);
                DJ.print_(" Trial SQ-Root Error = " + trialErrorVal);
                DJ.print(", Trial Entropy Error = " + trialEntropyVal);
                //List追加
                errorList.add(learnErrorVal);
                entropyList.add(learnEntropyVal);
                trialErrorList.add(trialErrorVal);
                trialEntropyList.add(trialEntropyVal);
                //PatternViewerの表示更新
                if (patternViewer == null) patternViewer = patternViewerLauncher.getPatternViewer();
                if (patternViewer != null) {
                    patternViewer.updatePattern(patternData0, patternData1);
                }
                if (graphViewer == null) graphViewer = graphViewerLauncher.getGraphViewer();
                if (graphViewer != null) {
                    graphViewer.updateGraph(i, graphData);
                }
                DJ.print_(", lapTime = " + lapTime + "[msec]");
            }

            //実行中のタスクに対してコマンドがあれば処理する
            synchronized (this) {
                try {
                    wait(1L);
                    if (pauseFlag) wait();//中断要求があったときの処理
                } catch (InterruptedException e) {
                    DJ.print("***** ERROR ***** Classification.\n Exception occur in wait(SLEEP_TIME):" + e.toString());
                }
            }
            if (abortFlag) {//中止要求が出た場合の処理
                DJ._print("##### Abort action requested");
                // Setting epoch to i+1, the epochs run, makes the loop condition fail after this
                // pass; the reported last epoch and the average time then use it.
                epoch = i + 1;
            }

        }//end of epoch
        DJ._print(" End of all epoch -------------------------------------------");
        //中間層と出力層のバイアスと重みの表示
        DJ._print("・各層の変数の最終値");
        DJ.print(" Last epoch = ", epoch);
        DJ._print("　中間層０のバイアスと重み");
        DJ.print(" midLayer0.bias", midLayer0.bias);
        DJ.print(" midLayer0.weight", midLayer0.weight);
        DJ._print("　中間層１のバイアスと重み");
        DJ.print(" midLayer1.bias", midLayer1.bias);
        DJ.print(" midLayer1.weight", midLayer1.weight);
        DJ._print("　出力層のバイアスと重み");
        DJ.print("outLayer.bias", outLayer.bias);
        DJ.print("outLayer.weight", outLayer.weight);
        // Each list holds one value per display epoch, in epoch order.
        DJ._printList("Learning SQ-Root Error", errorList);
        DJ._printList("Learning Entropy Error", entropyList);
        DJ._printList("Trial SQ-Root Error", trialErrorList);
        DJ._printList("Trial Entropy Error", trialEntropyList);

        //テスト
        DJ._print(" 抽出サンプルによる学習効果の検証 ----------------------------");
        DJ.print(" サンプル0～2はそれぞれ品種1,2,3,1だが,サンプル3は判別困難");
        ArrayList<String> sampleData = new ArrayList<>();
        sampleData.add("-1.14E+00,-1.32E-01,-1.34E+00,-1.32E+00");
        sampleData.add("1.04E+00,9.82E-02,3.65E-01,2.64E-01");
        sampleData.add("7.96E-01,-1.32E-01,8.20E-01,1.05E+00");
        sampleData.add("5.53E-01,-5.92E-01,7.63E-01,3.96E-01");
        // Keeps the middle layers on thinOutTensor, so the samples are evaluated with the
        // inference scaling.
        trialFlag = true;
        for (int i = 0; i < 4; i++) {
            // The tensor is parsed from the comma-separated string into inNodeNum rows; the loop
            // bound of 4 matches the four strings added above.
            inData = DoubleTensor.DT.tensor(inNodeNum, 1, sampleData.get(i));
            DJ._print("サンプル" + i + " = ", inData);
            forward(inData);
            DJ.print("出力（品種の推定確率）" + i + " = ", outLayer.y);
        }

        DJ._print(" End of leraning ==============================================");
        DJ._print_("・総実行時間：" + totalTime / 1000.0 + " [sec]");
        // This is milliseconds per epoch; after an abort, epoch holds the number of epochs
        // actually run.
        double aveTime = totalTime / epoch;
        DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");
        DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
        finishTime = System.currentTimeMillis();
        DJ.print(", タスク処理時間：" + (double) (finishTime - beginTime) / 1000.0 + " [sec]");
    }

    //NNのforward処理
    private void forward(DoubleTensor x) {
        // Each layer stores its input and output, so this forward call must come before the
        // matching backward call.
        midLayer0.forward(x);
        midLayer1.forward(midLayer0.y);
        outLayer.forward(midLayer1.y);
    }

    //NNのbackward処理
    private void backward(DoubleTensor teach) {
        // Runs in reverse order, with each layer's dEdX becoming the dEdY of the layer below.
        outLayer.backward(teach);
        midLayer1.backward(outLayer.dEdX);
        midLayer0.backward(midLayer1.dEdX);
    }

    //NNのupdate処理
    private void update() {
        // Each layer updates only its own parameters from its own sums, so the order here does not
        // matter.
        midLayer0.update();
        midLayer1.update();
        outLayer.update();
    }

    //二乗誤差の和
    private double getSquareError(DoubleTensor y, DoubleTensor teach) {
        // Sums the squared differences over all output nodes; y = (0.7, 0.2, 0.1) and teach = (1,
        // 0, 0) give 0.09 + 0.04 + 0.01 = 0.14.
        double sum = 0.0;
        int nodeNum = y.getLength(Tensor.DIM_1ST);
        for (int k = 0; k < nodeNum; k++) {
            double yVal = y.getElement(k, 0);
            double teachVal = teach.getElement(k, 0);
            double diff = yVal - teachVal;
            sum += diff * diff;
        }
        return sum;
    }

    //交差エントロピー誤差 (log(0)を避けるため微小値を加える)
    private double getEntropyError(DoubleTensor y, DoubleTensor teach) {
        // With a one-hot teach, only the true class adds to the sum; for y = 0.7 on that class
        // this gives -log(0.7000001), about 0.357. The 1e-07 keeps log finite when yVal is 0.
        double sum = 0.0;
        int nodeNum = y.getLength(Tensor.DIM_1ST);
        for (int k = 0; k < nodeNum; k++) {
            double teachVal = teach.getElement(k, 0);
            double yVal = y.getElement(k, 0);
            sum -= teachVal * Math.log(yVal + 1e-07);
        }
        return sum;
    }

    //中間層のクラス
    private class MiddleLayer extends NeuralLayer {
        private MiddleLayer(int preNodeNum, int ownNodeNum) {
            super(preNodeNum, ownNodeNum);
        }

        /**
         * ReLU keeps positive pre-activations and zeroes the rest, so u = (-0.3, 1.2) gives y =
         * (0, 1.2).
         */
        private void forward(DoubleTensor x) {
            this.x = x;
            u_.dot(weight, x);  //u_ = weight・x  入力に重みを掛ける
            u.add(u_, bias);    //u = u_ + bias  ＋バイアスを加える

            //ReLUを通して活性化関数を実行
            for (int i = 0; i < ownNodeNum; i++) {
                double eleU = u.getElement(i, 0);
                if (eleU <= 0.0) {
                    y.setElement(i, 0, 0.0);
                } else {
                    y.setElement(i, 0, eleU);
                }
            }

            // During learning, y is multiplied by the dropout mask; during trials it is multiplied
            // by 1 - dropOutRate, so with a rate of 0.2 every output is scaled by 0.8.
            if (trialFlag) {
                y.mul(y, thinOutTensor);
            } else {
                y.mul(y, dropOutTensor);
            }
        }

        private void backward(DoubleTensor dEdY) {
            // The gradient is passed back through ReLU using the stored u, then masked as in
            // forward so that dropped nodes pass no gradient.
            dEdU.diffReLU(u, dEdY);

            if (Classification.this.trialFlag) {
                dEdU.mul(dEdU, thinOutTensor);
            } else {
                dEdU.mul(dEdU, dropOutTensor);
            }

            //dEDW = dEDU * x_T;
            x_T.transpose(x);
            // A column of length ownNodeNum times a row of length preNodeNum gives an ownNodeNum x
            // preNodeNum gradient, the same shape as weight.
            dEdW.dot(dEdU, x_T);
            // The bias is added directly to u, so its gradient equals dEdU; dEdB now refers to the
            // same tensor object as dEdU.
            dEdB = dEdU;
            //dEDX = weight_T * dEDU
            weight_T.transpose(weight);
            // weight_T (preNodeNum x ownNodeNum) times dEdU gives a column of length preNodeNum
            // for the layer below.
            dEdX.dot(weight_T, dEdU);
            dEdB_sum.add(dEdB_sum, dEdB);
            dEdW_sum.add(dEdW_sum, dEdW);
        }
    }  //end of class MiddleLayer

    //出力層のクラス
    private class OutputLayer extends NeuralLayer {

        private OutputLayer(int preNodeNum, int ownNodeNum) {
            super(preNodeNum, ownNodeNum);
        }

        private void forward(DoubleTensor x) {
            this.x = x;
            u_.dot(weight, x);  //u_ = weight・x
            u.add(u_, bias);    //u = u_ + bias
            // Softmax turns u into probabilities over the classes that sum to 1.
            y.softmax(u);      //出力関数softmax
        }

        private void backward(DoubleTensor teacher) {
            //dEDU = 出力y-教師t
            dEdU.sub(y, teacher);
            dEdB = dEdU;
            //x_Tの計算
            x_T.transpose(x);
            dEdW.dot(dEdU, x_T);        //dEdW = dEdU*x_T
            weight_T.transpose(weight); //dEdX = weight_T*dEDU
            dEdX.dot(weight_T, dEdU);
            // The sums grow with each backward call until update passes them to adaGrad.
            dEdB_sum.add(dEdB_sum, dEdB);
            dEdW_sum.add(dEdW_sum, dEdW);
        }

    }  //end of class Output Layer

    //共通のニューラルネット処理マンクラス
    private class NeuralLayer {
        /**
         * Holds the parameters, cached activations, gradient buffers and masks shared by both
         * layer kinds; the column tensors have ownNodeNum or preNodeNum rows.
         */
        int preNodeNum;
        int ownNodeNum;
        DoubleTensor x;
        DoubleTensor y;
        DoubleTensor u;
        DoubleTensor u_;
        DoubleTensor bias;
        DoubleTensor weight;
        DoubleTensor hBias;
        DoubleTensor hWeight;
        DoubleTensor dEdU;
        DoubleTensor dEdX;
        DoubleTensor dEdB;
        DoubleTensor dEdW;
        DoubleTensor dEdB_sum;
        DoubleTensor dEdW_sum;
        DoubleTensor dropOutTensor;
        DoubleTensor thinOutTensor;
        DoubleTensor x_T;
        DoubleTensor weight_T;
        DoubleTensor sqrtB;

        protected NeuralLayer(int preNodeNum, int ownNodeNum) {
            this.preNodeNum = preNodeNum;
            this.ownNodeNum = ownNodeNum;
            x = DoubleTensor.DT.tensor(preNodeNum, 1);
            y = DoubleTensor.DT.tensor(ownNodeNum, 1);
            u = DoubleTensor.DT.tensor(ownNodeNum, 1);
            u_ = DoubleTensor.DT.tensor(ownNodeNum, 1);
            // Bias and weight start as gaussianRandom tensors scaled by the outer initialCoef.
            bias = DoubleTensor.DT.gaussianRandom(ownNodeNum, 1, initialCoef);
            weight = DoubleTensor.DT.gaussianRandom(ownNodeNum, preNodeNum, initialCoef);
            //###[Adagrad] hBiasとhWeightの初期化
            hBias = DoubleTensor.DT.tensor(ownNodeNum, 1, 1.0e-8);
            hWeight = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum, 1.0e-8);
            dEdU = DoubleTensor.DT.tensor(ownNodeNum, 1);
            dEdX = DoubleTensor.DT.tensor(preNodeNum, 1);
            dEdB = DoubleTensor.DT.tensor(ownNodeNum, 1);
            dEdW = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);
            dEdB_sum = DoubleTensor.DT.tensor(ownNodeNum, 1);
            dEdW_sum = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);
            //###[DropOut]  dropOutTensor, thinOutTensor
            dropOutTensor = DoubleTensor.DT.tensor(ownNodeNum, 1, 1.0);
            dropOutTensor.getDropOut(dropOutRate);
            // Every element is 1 - dropOutRate, which is 1.0 when the rate is 0.0, so trial
            // outputs are then unscaled.
            thinOutTensor = DoubleTensor.DT.tensor(ownNodeNum, 1, 1.0 - dropOutRate);
            x_T = DoubleTensor.DT.tensor(1, preNodeNum);
            weight_T = DoubleTensor.DT.tensor(preNodeNum, ownNodeNum);
            sqrtB = DoubleTensor.DT.tensor(ownNodeNum, 1);
            DJ._print_(" preNodeNum = ", preNodeNum);
            DJ.print(", ownNodeNum = ", ownNodeNum);
        }

        protected void update() {
            // adaGrad receives the summed batch gradients, the history tensor and the learning
            // rate eta.
            bias.adaGrad(dEdB_sum, hBias, eta);
            weight.adaGrad(dEdW_sum, hWeight, eta);
            //###次回のupdate時に向けてdropOutTensorを再作成する
            dropOutTensor.getDropOut(dropOutRate);
        }
    }  //end of Class NeuralLayer
}
