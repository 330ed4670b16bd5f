/*
 * Trains a small convolutional network to classify images read from input_image.txt against labels
 * from target_text.txt, and sends error curves, trial outputs and filters to a pattern viewer and
 * a graph viewer. runTask creates the viewer launchers and then calls convolutionalNN.
 * convolutionalNN normalizes the images, splits shuffled indices 2:1 into learning and trial sets,
 * and runs the epoch loop. Each learning sample goes through forward (convolution, max pooling,
 * two ReLU full layers, softmax output), then backward in reverse order, and update applies the
 * gathered gradients every batchNum samples. The inner layer classes keep inputs, pre-activations
 * and gradient sums in fields, so backward depends on the latest forward and update depends on the
 * sums built by backward.
 */
package task;

import java.util.ArrayList;
import java.util.Collections;

import tensor.DoubleTensor;
import tensor.IntegerTensor;
import tensor.Tensor;

import util.DJ;
import util.TimeStamp;

import view.GraphViewer;
import view.GraphViewerLauncher;
import view.PatternViewer;
import view.PatternViewerLauncher;

public class ConvolutionalNN extends Task
{
// #########################################################################
// インスタンス変数の定義 ==================================================

// 学習・試行実行フラグ ------------------------------

    private boolean trialFlag = false;

// 個々のパラメータ ---------------------------------
    int epoch      = 301;        //エポック数            ★★★★★★★★★★
    /**
     * Samples per parameter update; ConvoluteLayer.backward also divides each sample's gradients
     * by this value.
     */
    int batchNum   = 30;         //バッチ数            ★★★★★★★★★★
    /**
     * Epochs between progress reports; it is also passed to the graph launcher, and the
     * correct-answer counters are reset only on report epochs.
     */
    int interval   = 5;         //経過表示間隔          ★★★★★★★★★★

    // initialCoef:初期値gaussianRandom()の係数
    double initialCoef = 0.1;  //重みとバイアスの初期値係数★★★★★★★★★★

    // filterCoef:初期値gaussianRandom()の係数
    double filterCoef  = 0.1;    // フィルタ初期値重み係数★★★★★★★★★★

    /**
     * Learning rate passed to every update; ConvoluteLayer copies it into etaVec at construction,
     * so its bias step keeps the value it had at that moment.
     */
    double eta       = 0.01;     // 学習係数             ★★★★★★★★★★
    /**
     * With 0.0 the thinning factor 1 - dropOutRate is 1, so trial passes leave activations
     * unchanged.
     */
    double dropOutRate = 0.0;    // ドロップアウト率      ★★★★★★★★★★


// Layerの構成

    int filterNum = 10;   //フィルタ数
    int filterHight = 3;  //フィルタ高さ
    /**
     * Taken from filterHight at initialization; the size formulas below use it for widths, so a
     * non-square filter needs both values and those formulas changed together.
     */
    int filterWidth = filterHight; //フィルタ幅（正方形のフィルタを前提）
    int filterStride = 1; //フィルタの移動量

    /**
     * Used only in the pooling size formula and the printout; the convolution sizes do not include
     * it.
     */
    int padding = 0;      //パディング量（現在は未実装）

    int poolingHight = 2; //プーリング枠の高さ
    int poolingWidth = poolingHight; //プーリング枠の幅（正方形のフィルタを前提）

    // 入力層　INPUT LAYER　(8×8画像を仮定):
    int inImageHight = 8;
    int inImageWidth = inImageHight;
    /**
     * 8 × 8 = 64 inputs, which must equal the number of values per row in the image file because
     * inData is sized from this.
     */
    int inNodeNum = inImageHight * inImageWidth;

    // 畳み込み層 CONVOLUTION LAYER:
    private final int convoNodeHight = (inImageHight - filterHight)/filterStride + 1; //= 6;
    /**
     * Field initializers run in textual order, so these sizes use the parameter values above, e.g.
     * (8 - 3)/1 + 1 = 6 positions per side; being final, they do not follow later changes to those
     * parameters.
     */
    private final int convoNodeWidth = (inImageWidth - filterWidth)/filterStride + 1; //= 6;
    /**
     * 10 filters × 6 × 6 = 360 convolution outputs.
     */
    private final int convoNodeNum = filterNum * convoNodeHight * convoNodeWidth;

    // プーリング層　POOLING LAYER :
    private final int poolNodeHight = (convoNodeHight + padding*2)/poolingHight; //= 3;
    /**
     * Windows do not overlap: (6 + 0)/2 = 3 per side, and integer division drops a trailing odd
     * row or column, e.g. 7/2 = 3.
     */
    private final int poolNodeWidth = (convoNodeWidth + padding*2)/poolingWidth; //= 3;
    /**
     * 10 × 3 × 3 = 90, the length of PoolingLayer's flat y and the input size of midLayer0;
     * midNodeNum copies it, so both middle layers are 90 × 90.
     */
    private final int poolNodeNum = filterNum * poolNodeHight * poolNodeWidth;

    // 中間層　MIDDLE LAYER:
    private final int midNodeNum = poolNodeNum;

    // 出力層 OUTPUT LAYER:
    private final int outNodeNum = 10;

    //-------------------------------------------------------------------------
    private ConvoluteLayer convoLayer0;
    /**
     * Built in convolutionalNN and chained in a fixed order by forward, backward and update.
     */
    private PoolingLayer   poolLayer0;
    private MiddleLayer    midLayer0;
    private MiddleLayer    midLayer1;
    private OutputLayer    outLayer;
    //-------------------------------------------------------------------------

    private long beginTime = 0;
    /**
     * beginTime and finishTime are wall-clock milliseconds for the whole task; startTime and
     * endTime are per-epoch nanoTime readings; lapTime and totalTime are in milliseconds.
     */
    private long finishTime = 0;
    private long startTime = 0;
    private long endTime = 0;
    private double lapTime = 0;
    private double totalTime = 0;

    // パターンビューワーの定義  ------------------------------
    PatternViewerLauncher patternViewerLauncher;
    PatternViewer patternViewer;
    /**
     * patternData0 holds, for each trial sample, its 10 outputs and 10 teacher values;
     * patternData1 holds the filter weights shown by the viewer.
     */
    DoubleTensor patternData0;
    DoubleTensor patternData1;

    // グラフビューワーの定義  ------------------------------
    GraphViewerLauncher graphViewerLauncher;
    GraphViewer graphViewer;
    /**
     * 4 × 1: learning RMS error, learning entropy, trial RMS error and trial entropy of the
     * current epoch.
     */
    DoubleTensor graphData;

// #########################################################################
// runTask( )メソッド ==================================================

    @Override
    public void runTask()
    {
        // タスク開始                   ================================================
        DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
        // The launchers must exist before convolutionalNN runs, because it fetches the viewers
        // from them.
        beginTime = System.currentTimeMillis();

        // DJ.pattern()：結果のパターン表示機能
        patternData0 = DoubleTensor.DT.tensor(1, 10, 2, 0.0);
        // These only give initial shapes: patternData0 is replaced every epoch and patternData1 by
        // the real filters at the first report.
        patternData1 = DoubleTensor.DT.tensor(filterNum, filterHight, filterWidth, 0.0) ; // dummy data
        patternViewerLauncher = DJ.pattern(PatternViewer.PATTERN_JUDGE, patternData0, PatternViewer.PATTERN_CHECK, patternData1);

        // DJ.graph() : 結果のグラフ表示機能
        graphData = DoubleTensor.DT.tensor(4, 1, 0.0); // dummy data 4行1列の入れ物
        // The names follow the row order that the epoch loop writes into graphData.
        String[] dataName = new String[4];
        dataName[0] = "LearnError";
        dataName[1] = "LearnEntropy";
        dataName[2] = "TrialError";
        dataName[3] = "TrialEntropy";
        // 横軸の最大値=epoch, 更新間隔=interval、グラフ名、グラフ初期値
        graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData );

    // タスク処理

        convolutionalNN();

    }


// #########################################################################
// convolutionalNN( )メソッド =============================================
public void convolutionalNN()
{
// ========================================================================
    DJ._print("ConvolutionalNN.convolutionalNN() ============================");

    DJ._print(" コンボリューショナル・ニューラル・ネットワークによる画像認識");

// 個々のパラメータの確認 =================================================

    int k, i, j;   //ループ用の変数定義
    // k counts epochs and n samples; i and j are reused for image indices, label values and split
    // positions.
    int q, n;
    double u;

// 個々のパラメータの確認 -----------------------------
    DJ._print("・パラメータ");

    DJ.print_(" 重みとバイアスの初期値係数:initialCoef=", initialCoef);
    DJ.print_(" フィルタの初期値係数:filterCoef=", filterCoef);

    DJ.print_(", 学習係数:eta=", eta);

    // エポック回数
    DJ.print_(" エポック回数:epoch=", epoch);
    // バッチ数
    DJ.print_(", バッチ数:batchNum=", batchNum);
    // ドロップアウト率
    DJ.print(", ドロップ・アウト率:dropOutRate=", dropOutRate);

    // 経過表示間隔
    DJ.print(", 経過表示間隔:interval=", interval);

// ニューラルネットワークの構成 -----------------------
    DJ._print("・ニューラルネットの構成");

    DJ.print_(" 入力層ノード数:inNodeNum=", inNodeNum);
    DJ.print(", 畳込層ノード数:convoNodeNum=", convoNodeNum);

    DJ.print(" プーリング層ノード数:poolNodeNum=", poolNodeNum);

    DJ.print_(" 中間層ノード数:midNodeNum=", midNodeNum);

    DJ.print(", 出力層ノード数:outNodeNum=", outNodeNum);

// 畳み込みとプーリングの構成 -----------------------

    DJ._print("・畳み込みとプーリングの構成");

    DJ.print_(" ファイル数:filterNum=", filterNum);
    DJ.print_(", フィルタの高さ:filterHight=", filterHight);
    DJ.print(", フィルタの幅:filterHight=", filterWidth);
    DJ.print_(" フィルタの移動量:filterStride=", filterStride);
    DJ.print(", パデング量（畳込層用）:padding=", padding);
    DJ.print_(" プーリング枠の高さ:poolingHight=", poolingHight);
    DJ.print(", プーリング枠の幅:poolingWidth=", poolingWidth);

// 入力画像をファイルから読込 ============================================

    DJ._print("・入力画像をファイルから読込");

        // 入力画像データの読込
        DJ.print(" AlvaNor/resorce/input_image.txt, コンマ区切り, 1797[枚]×64[画素]");
        // Each row is one flattened image; transposeRow later copies a row into inData, so the row
        // length must equal inNodeNum.
        DoubleTensor inputImage = DoubleTensor.DT.loadtxt("input_image.txt");
        int inputImageNum  = inputImage.getLength(Tensor.DIM_1ST); //入力画像の枚数=1797
        int imageElementNum  = inputImage.getLength(Tensor.DIM_2ND);//入力画像の要素数=64(=8×8)
        DJ.print_(" 入力画像の枚数=" + inputImageNum);
        DJ.print(",  入力画像の要素数="+imageElementNum);
        // 入力画像計算のテスト
        double average = inputImage.average();
        double stdDev = inputImage.stdDev();
        DJ.print(" 入力画像データの平均: average = inputImage.average()=",average);
        DJ.print(" 標準偏差: stdDev = inputImage.stdDev()=",stdDev);

    // 入力画像データの正規化

        DJ._print("・入力画像データの正規化：平均値 = 0, 標準偏差 = 1");
        // 正規化
        DoubleTensor inputImageStd = inputImage.normalize();
        // 正規化の検証
        double averageNomal = inputImageStd.average();
        // The mean and deviation printed here check what normalize produced; only inputImageStd is
        // fed to the network.
        double stdDevNomal  = inputImageStd.stdDev();
        DJ.print_(" 正規化された入力画像データの平均:averageNomal=", averageNomal);
        DJ.print(",  標準偏差=", stdDevNomal);


        // 正解文字列をファイルから読込

        DJ._print("・正解文字列をファイルから読込");
        DJ.print(" AlvaNor/resorce/target_text.txt, 整数一桁, コンマ区切り, 1797[文字]");
        // Read as a 1 × N tensor: the count comes from the second dimension and each label is read
        // with getElement(0, n), in the same order as the image rows.
        IntegerTensor targetText = IntegerTensor.IT.loadtxt("target_text.txt");
        int targetNum = targetText.getLength(Tensor.DIM_2ND);
        DJ.print(" 正解文字列の長さ:targetNum=",targetNum);

        // 正解データをone-hot表現で生成
        DJ._print("・正解データをone-hot表現で生成, 10[行]×1797[列]");
        // One-hot targets with one column per sample: label 7 in column n sets row 7 to 1.0 and
        // leaves the other nine at 0; a label outside 0–9 would index past the 10 rows.
        DoubleTensor correctData = DoubleTensor.DT.tensor(10, targetNum, 0.0);
        for( n=0; n<targetNum; n++){
            i = targetText.getElement(0, n); //正解数値
            correctData.setElement(i, n, 1.0);
        }

        // ランダムなインデックスを生成
        DJ._print("・ランダムなインデックスを生成, 1797[個]");
        DJ.print(" ランダム・インデックス数:inputImageNum=", inputImageNum);
        // return randomIndexList(1797個)
        ArrayList<Integer> randomIndexList = DJ.permutationRandom(inputImageNum);
        // Positions in this shuffled list, not the image indices themselves, decide the split
        // below.
        int randomListNum = randomIndexList.size();
        DJ.print(" ランダム・リスト長:ranListNum=", randomListNum);

        // ランダムなインデックスを2:1で学習用と試行用に割り振り
        DJ.print(" ランダムなインデックスを2:1で学習用と試行用に割り振り");
        ArrayList<Integer> learnIndexList = new ArrayList<Integer>();
        ArrayList<Integer> trialIndexList = new ArrayList<Integer>();
        // Positions 0, 3, 6, … go to the trial set, so 1797 images give 599 trial and 1198
        // learning indices. For two or more images trialNum never exceeds learnNum, so the check n
        // < trialNum in the learning loop reaches every trial index.
        for(i=0; i<randomListNum; i++)
        {
            if( (i%3) != 0 ){
                learnIndexList.add(randomIndexList.get(i));
            }else{
                trialIndexList.add(randomIndexList.get(i));
            }
        }
        int learnNum = learnIndexList.size();
        int trialNum = trialIndexList.size();
        DJ.print_(" 学習用データ数:learnNum=", learnNum);
        DJ.print(", 試行用データ数:trialNum=", trialNum);

    // 各種行列初期化処理 ***** ************************************************

        //  入力行列      : inNodeNum[行], 1[列]
            DoubleTensor inData = DoubleTensor.DT.tensor(inNodeNum,1);
        //  教師データ行列 : 10[行], 1[列]
            DoubleTensor teachData = DoubleTensor.DT.tensor(outNodeNum,1);

    // 各種Layerの定義

        DJ._print("・ニューラルネットの各層の初期化");

        // Constructors get flat node counts; each layer builds its shaped buffers from the outer
        // size fields.
        convoLayer0 = new ConvoluteLayer(inNodeNum, convoNodeNum);
        poolLayer0 = new PoolingLayer(convoNodeNum, poolNodeNum);

        midLayer0 = new MiddleLayer(poolNodeNum, midNodeNum);

        // Second hidden layer with the same width, 90 → 90.
        midLayer1 = new MiddleLayer(midNodeNum, midNodeNum);

        outLayer = new OutputLayer(midNodeNum, outNodeNum);

    // ビューワーの取得 **********************************

        // PatternViewer の取得
        patternViewer = patternViewerLauncher.getPatternViewer();
        // GraphViewer の取得
        graphViewer = graphViewerLauncher.getGraphViewer();

    //  各種ArrayListの定義

        ArrayList<Double> learnErrorList = new ArrayList<Double>();
        ArrayList<Double> learnEntropyList = new ArrayList<Double>();
        ArrayList<Double> trialErrorList = new ArrayList<Double>();
        ArrayList<Double> trialEntropyList = new ArrayList<Double>();

    //  検証用のデータ

        int correctNumber = 0;
        // trialCount and correctCount build up across epochs and are reset only on report epochs,
        // so each printed ratio covers all epochs since the previous report.
        int trialCount = 0;
        int correctCount = 0;
        // A trial counts as correct when the softmax output for the true digit is at least 0.5; as
        // the outputs sum to 1, no other output can then exceed it.
        double correctLevel = 0.5;
        double correctRatio;

    // 学習ループ ************************************************************

        double learnErrorSum, learnEntropySum = 0;
        // Only the Sum variables are reset each epoch; the Val variables keep the latest epoch's
        // results.
        double trialErrorSum, trialEntropySum = 0;
        double learnErrorVal = 0;
        double learnEntropyVal = 0;
        double trialErrorVal = 0;
        double trialEntropyVal = 0;

        DJ._print(" ##### ニューラルネットの学習開始 #####");

        // N回繰り返し ***** *******************************************************
        for(k=0; k<epoch; k++)
        {
            startTime = System.nanoTime();

            // 乱数シャッフル
            Collections.shuffle(learnIndexList);
            // Both lists are reshuffled every epoch, so the learning order changes and each trial
            // sample is paired with a different learning step.
            Collections.shuffle(trialIndexList);

            // エポックの初期化処理

            learnErrorSum = 0;
            learnEntropySum = 0;
            trialErrorSum = 0;
            trialEntropySum = 0;

            // 手書き文字の識別結果を検証するための下準備
            // patternData0 : n * m * 2 tensor (n:number of data, m: number of target)
            patternData0 = DoubleTensor.DT.tensor(trialNum,10,2,0.0) ;

        //【学習演算】 数字画像の学習ループ：
            for(n=0; n<learnNum; n++)
            {
                // trialFlag is read by MiddleLayer forward and backward: false applies the dropout
                // mask and true applies the thinning factor. The trial block below sets it true
                // only around its own forward pass.
                trialFlag = false;

                //サンプルのインデックスを求める
                i = learnIndexList.get(n);

                // 入力データ：8*8画像テンプレートの取り出し：
                inData.transposeRow(inputImageStd, i);//サンプルiの画像データ

                //学習モードでの実行：
                forward( inData );

            //【教師データの取り出し】
                teachData.getColumn(correctData, i);

            //【学習演算】
                backward( teachData );

            //【パラメータの更新】
                if( (n%batchNum)==0 ) {
                    // Runs after backward has added sample n to the batch sums. n = 0 already
                    // triggers an update after a single sample; later updates come at n = 30, 60,
                    // …, each covering the 30 samples since the previous one. Samples after an
                    // epoch's last multiple of batchNum remain in the sums and join the next
                    // epoch's first update.
                    update( );
                }

            //【学習エラーの集計】
                learnErrorSum += getSquareError(outLayer.y, teachData );
                // outLayer.y still holds this sample's forward result, taken before any update
                // made at this step.
                learnEntropySum += getEntropyError(outLayer.y, teachData );

            //【試行エラーの集計】
                if( n<trialNum ){       //1/3のインデックス分
                   // 入力データ：8*8画像テンプレートの取り出し：
                   trialFlag = true;
                   //サンプルのインデックスを求める
                   j = trialIndexList.get(n);
                   // The trial pass reuses inData and teachData and overwrites every layer's
                   // stored activations. No backward follows it, so trial samples add nothing to
                   // the gradients, and the next learning sample runs its own forward first.
                   inData.transposeRow(inputImageStd, j);//j番の画像
                   //順方向演算
                   forward( inData);
                   //教師データ
                   teachData.getColumn(correctData, j);
                   // 試行用エラー・エントロピーを集計
                   trialErrorSum += getSquareError(outLayer.y, teachData );
                   trialEntropySum += getEntropyError(outLayer.y, teachData );

                   // 試行パターンの試行結果を検証用データとして保存
                   for(q=0; q<10; q++)
                   {
                       // Row n of patternData0 gets output q in slot 0 and teacher value q in slot
                       // 1.
                       patternData0.setElement(n, q, 0, outLayer.y.getElement(q,0));
                       patternData0.setElement(n, q, 1, teachData.getElement(q,0));

                   }
                   trialCount++;

                   //正解判定：正解数字の出力がcorrectLevel以上なら正解
                   //正解数字をトレース
                   correctNumber = targetText.getElement(0, j);
                   // The label selects which output is judged, e.g. label 3 reads y[3].
                   u = outLayer.y.getElement(correctNumber, 0);
                   if( u>=correctLevel){
                       correctCount++;
                   }
                   // Reset so the next learning sample runs with the dropout mask.
                   trialFlag = false;
                }

            }

            //【学習経過の集計】
            learnErrorVal = Math.sqrt(learnErrorSum/learnNum);
            // The per-sample squared-error sums are averaged and then square-rooted, e.g. sums
            // totalling 119.8 over 1198 samples give sqrt(0.1) ≈ 0.316; the entropy values are
            // plain averages.
            learnEntropyVal = learnEntropySum/learnNum;
            trialErrorVal = Math.sqrt(trialErrorSum/trialNum);
            trialEntropyVal = trialEntropySum/trialNum;
            endTime = System.nanoTime();
            // Nanoseconds to milliseconds: 2,500,000 ns gives 2.5.
            double lapTime_ = (double) (endTime  - startTime) /(1000.0*1000.0);  // 時間差をミリ秒換算の実数で表す
            // A non-positive difference keeps the previous lapTime, so totalTime adds that value
            // again instead.
            if( lapTime_ >0.0 )lapTime = lapTime_ ;
            totalTime += lapTime;   //ラップ時間の積分
            //graphDataの更新
            graphData.setElement(0, 0, learnErrorVal);
            graphData.setElement(1, 0, learnEntropyVal);
            graphData.setElement(2, 0, trialErrorVal);
            graphData.setElement(3, 0, trialEntropyVal);

            // Reports at k = 0, 5, 10, …; only these epochs go into the lists and the viewers, so
            // 301 epochs give 61 list entries.
            if (k % interval == 0) {  //intervalエポックおき
                DJ._print(" i="+k);
                DJ.print("ERR: "+learnErrorVal+", "+learnEntropyVal+", "+trialErrorVal+", "+trialEntropyVal);
                // For example, 540 correct out of 599 trials gives about 90.15 %.
                correctRatio = (double) correctCount/(double) trialCount * 100.0;
                DJ.print_("総試行回数=", trialCount);
                DJ.print_(", 総正答回数=", correctCount);
                DJ.print(", 正答比率:correctRatio=", correctRatio+" %");

                trialCount = 0;
                correctCount = 0;

                // 結果のArrayListへの追加
                learnErrorList.add(learnErrorVal);
                learnEntropyList.add(learnEntropyVal);
                trialErrorList.add(trialErrorVal);
                trialEntropyList.add(trialEntropyVal);
                //ビューワーの表示
                patternData1 = convoLayer0.getFilter();
                // patternData1 is the layer's filterSet, refreshed from the current filter
                // weights.
                patternViewer.updatePattern( patternData0, patternData1);
                //graphDataの表示
                graphViewer.updateGraph(k, graphData);
                DJ.print(", lapTime="+lapTime+"[msec]");
            }
//-----------------------
            // エポック毎に一時停止・中断の要求を確認
            Tensor.setStopCheckFlag();
            // wait(1) gives up this object's lock for about a millisecond each epoch; when
            // pauseFlag is set, wait() blocks until this object is notified, so a pause takes
            // effect only between epochs.
            synchronized (this) { // === タスク更新同期 ================================
                try {
                    wait(1);
                    if (pauseFlag) {
                        wait();          // 処理の一時停止
                    }

                } catch (InterruptedException e) { // === Exception =====================
                    DJ.print("***** ERROR ***** ConvolutionalNN.\n" +
                            " Exception occur in wait(sleepTime):" + e.toString());
                }
            } // === End_of synchronnized(this) ===================================
            // Abort is also checked only after an epoch has finished.
            if (abortFlag) {
                DJ._print("##### Abort action requested");
                // Setting epoch to k+1, the epochs run, ends the loop at the next check.
                epoch = k + 1;  //強制的に停止
            }

        } // **** End of for(k) epoch ********************************************
        DJ._print(" End of all epoch --------------------------------------------");

    //学習データのエラーの推移

        DJ._printList("Learning SQ-Root Error",learnErrorList);
        DJ.printList("Learning Entropy Error ", learnEntropyList);

        DJ.printList("Trial SQ-Root Error",trialErrorList);

        DJ.printList("Trial Entropy Error",trialEntropyList);


        DJ._print("Last Error ---------------------------------------------------");

        // Index of the last report; with epoch ≥ 1 the lists are non-empty, because k = 0 always
        // reports.
        int LastIndex = learnErrorList.size() - 1;
        DJ.print(learnErrorList.get(LastIndex)+", "+
                learnEntropyList.get(LastIndex)+", "+
                trialErrorList.get(LastIndex)+", "+
                trialEntropyList.get(LastIndex));

    // 抽出サンプルによる学習効果の検証 *************************************

        DJ._print(" 抽出サンプルによる学習効果の検証 ----------------------------");
        // Trial mode for the sample display, so the middle layers use the thinning factor.
        trialFlag = true;

        // 試行用サンプルを順に入力し，
        // 各パターンに対する畳み込みニューラルネットワークの出力値を表示します：
        for(j=10; j<20; j++) //サンプル回数
        {
            DJ._print("抽出サンプル:"+j);
            // Positions 10–19 of the trial list as last shuffled in the final epoch; the list must
            // hold at least 20 indices.
            int trialIndex = trialIndexList.get(j);
            int correctDigit = targetText.getElement(0, trialIndex);
            DJ.print("正解文字:correctDigit=", correctDigit);

            //サンプルの画像の設定：
            inData.transposeRow(inputImageStd, trialIndex);//trialIndex番の画像

            //順方向の実行：
            forward( inData );

            //結果の表示：
            DJ.print("試行出力:y", outLayer.y);
        }

        trialFlag = false;

        DJ._print(" End of leraning =============================================");

        DJ.print_("・総実行時間：" + (totalTime/1000.0) + " [sec]");
        // Divides by epoch, which after an abort equals the number of epochs actually run.
        double aveTime = totalTime/epoch;
        DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");

        DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
        finishTime = System.currentTimeMillis();
        DJ.print(", タスク処理時間：" + ((finishTime-beginTime)/1000.0) + " [sec]");

    }   //**********  END_OF_convolutionalNN() **************************************************

// #########################################################################
// 各層の順方向・逆方向・更新処理 =========================================

    // 順方向：畳込層 → プーリング層 → 中間層 → 中間層 → 出力層
    private void forward(DoubleTensor x)
    {
        // The convolution layer keeps its input and per-filter pre-activations for backward;
        // pooling takes the 3-D ySet, not a flat vector.
        convoLayer0.forward(x);
        poolLayer0.forward(convoLayer0.ySet);
        // Flattens the 10 × 3 × 3 pooled values into the 90 × 1 y set up by NeuralLayer, so the
        // full layers receive a column vector.
        poolLayer0.y.reshape(poolLayer0.ySet);
        midLayer0.forward(poolLayer0.y);
        midLayer1.forward(midLayer0.y);
        outLayer.forward(midLayer1.y);
    }

    // 逆方向：出力層から畳込層まで誤差を逆伝播
    private void backward(DoubleTensor teach)
    {
        // Must follow a forward on the same sample, because each layer's backward reads the x, u
        // or y stored by it.
        outLayer.backward(teach);
        midLayer1.backward(outLayer.dEdX);
        midLayer0.backward(midLayer1.dEdX);
        // Undoes the reshape in forward: the 90 × 1 gradient becomes 10 × 3 × 3, lined up with the
        // pooling windows.
        poolLayer0.dEdYreshape.reshape(midLayer0.dEdX);
        poolLayer0.backward(poolLayer0.dEdYreshape);
        convoLayer0.backward(poolLayer0.dEdX);
    }

    // 全層のパラメータ更新
    private void update()
    {
        // The pooling layer's update does nothing; the convolution layer clears its own batch sums
        // after applying them.
        convoLayer0.update(eta);
        poolLayer0.update(eta);
        midLayer0.update(eta);
        midLayer1.update(eta);
        outLayer.update(eta);
    }

    // 二乗誤差の和
    private double getSquareError(DoubleTensor y, DoubleTensor teach)
    {
        // Sum of squared differences over all outputs: y = (0.7, 0.3) and t = (1, 0) give 0.09 +
        // 0.09 = 0.18.
        double sum = 0.0;
        int nodeNum = y.getLength(Tensor.DIM_1ST);
        for(int k=0; k<nodeNum; k++){
            double yVal = y.getElement(k, 0);
            double teachVal = teach.getElement(k, 0);
            double diff = yVal - teachVal;
            sum += diff * diff;
        }
        return sum;
    }

    // 交差エントロピー誤差
    private double getEntropyError(DoubleTensor y, DoubleTensor teach)
    {
        double sum = 0.0;
        int nodeNum = y.getLength(Tensor.DIM_1ST);
        for(int k=0; k<nodeNum; k++){
            double teachVal = teach.getElement(k, 0);
            double yVal = y.getElement(k, 0);
            // With one-hot targets only the teacher's 1.0 entry contributes; 1e-07 keeps the log
            // finite when an output is 0. An output of 0.7 at the true class gives about 0.357.
            sum -= teachVal * Math.log(yVal + 1e-07);
        }
        return sum;
    }

// #########################################################################
// インナー・クラス =======================================================


// -------------------------------------------------------------------------
// Neural Layer:
    private class NeuralLayer
    {
        /**
         * forward sets x to the caller's tensor, not a new one; y is the output the next layer
         * reads and dEdX the gradient passed to the previous layer.
         */
        int preNodeNum;
        int ownNodeNum;
        DoubleTensor x;
        DoubleTensor y;
        DoubleTensor dEdX;

        private NeuralLayer(int preNodeNum, int ownNodeNum)
        {
            this.preNodeNum = preNodeNum;
            this.ownNodeNum = ownNodeNum;
            // Flat column shapes; ConvoluteLayer and PoolingLayer replace dEdX with shaped tensors
            // in their constructors.
            y = DoubleTensor.DT.tensor(ownNodeNum, 1);
            dEdX = DoubleTensor.DT.tensor(preNodeNum, 1);
        }
    }

// -------------------------------------------------------------------------
// All Connect Layer:
    private class AllConnectLayer extends NeuralLayer
    {
        /**
         * u_ holds weight·x and u adds the bias; dEdB_batch and dEdW_batch gather per-sample
         * gradients for update; hBias and hWeight are the AdaGrad accumulators; x_T and weight_T
         * are reused transposes.
         */
        DoubleTensor u;
        DoubleTensor u_;
        DoubleTensor bias;
        DoubleTensor weight;
        DoubleTensor hBias;
        DoubleTensor hWeight;
        DoubleTensor dEdU;
        DoubleTensor dEdB;
        DoubleTensor dEdW;
        DoubleTensor dEdB_batch;
        DoubleTensor dEdW_batch;
        DoubleTensor dropOutTensor;
        DoubleTensor thinOutTensor;
        DoubleTensor x_T;
        DoubleTensor weight_T;

        protected AllConnectLayer(int preNodeNum, int ownNodeNum)
        {
            super(preNodeNum, ownNodeNum);
            y = DoubleTensor.DT.tensor(ownNodeNum, 1);
            bias = DoubleTensor.DT.gaussianRandom(ownNodeNum, 1, initialCoef);
            // The AdaGrad accumulators start at 1e-8, not 0.
            hBias = DoubleTensor.DT.tensor(ownNodeNum, 1, 1.0E-8);
            dEdB_batch = DoubleTensor.DT.tensor(ownNodeNum, 1);
            dEdB = DoubleTensor.DT.tensor(ownNodeNum, 1);
            u = DoubleTensor.DT.tensor(ownNodeNum, 1);
            // ownNodeNum × preNodeNum, so weight·x maps a preNodeNum column to ownNodeNum rows: 90
            // × 90 in the middle layers, 10 × 90 in the output layer.
            weight = DoubleTensor.DT.gaussianRandom(ownNodeNum, preNodeNum, initialCoef);
            hWeight = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum, 1.0E-8);
            dEdW_batch = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);

            // ドロップアウト用（学習時）と間引き用（試行時）のテンソル
            dropOutTensor = DoubleTensor.DT.tensor(ownNodeNum, 1, 1.0);
            // thinOutTensor scales trial activations by the keep ratio 1 - dropOutRate, matching
            // the masked activations used in learning.
            dropOutTensor.getDropOut(dropOutRate);
            thinOutTensor = DoubleTensor.DT.tensor(ownNodeNum, 1, 1.0 - dropOutRate);

            u_ = DoubleTensor.DT.tensor(ownNodeNum, 1);
            dEdU = DoubleTensor.DT.tensor(ownNodeNum, 1);
            x_T = DoubleTensor.DT.tensor(1, preNodeNum);
            dEdW = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);
            weight_T = DoubleTensor.DT.tensor(preNodeNum, ownNodeNum);
        }

        /**
         *  重み更新.
         *  AdaGradの更新式によって，重みとバイアスを調整する．
         *  @param eta 学習係数
         */
        protected void update(double eta)
        {
            // adaGrad gets the batch gradient and its accumulator. getDropOut is applied to the
            // mask only here and in the constructor, so every sample between two updates shares
            // one mask.
            bias.adaGrad(dEdB_batch, hBias, eta);
            weight.adaGrad(dEdW_batch, hWeight, eta);
            dropOutTensor.getDropOut(dropOutRate);
        }
    }

// -------------------------------------------------------------------------
// Convolutional Layer:
    private class ConvoluteLayer extends NeuralLayer
    {
        /**
         * u is one 6 × 6 buffer that every Filter.filtering writes into; forward copies it into
         * slot k of uSet before the next filter reuses it.
         */
        DoubleTensor u;
        DoubleTensor hBias;
        DoubleTensor dEdU;
        DoubleTensor dEdB;
        DoubleTensor dEdB_batch;

        // 複数のフィルタを保持
        ArrayList<Filter> filterList;
        DoubleTensor filterSet; //確認用ビューワー用：フィルタのセット

        DoubleTensor convoImage; //畳み込み層の入力画像
        DoubleTensor uSet;     // 畳み込み値（活性化前）の集合
        DoubleTensor ySet;     // ReLU関数値の集合

        /**
         * dEdF holds the current sample's filter gradient; dEdF_batch gathers the batch average
         * over samples and is cleared in update.
         */
        DoubleTensor dEdF;  // フィルタ更新用 dEdの集合
        DoubleTensor dEdF_batch;
        DoubleTensor hFilter; // フィルタ更新用 Hの集合

        // バイアスのAdaGrad用
        DoubleTensor etaVec;   // adaGradベクター：イータ＿×1[行]
        /**
         * etaVec keeps eta from construction; etaVec_, dEdB_SQ, sqrtB and etaDeB are scratch
         * results of the bias AdaGrad step.
         */
        DoubleTensor etaVec_;
        DoubleTensor dEdB_SQ;  //更新式中の要素
        DoubleTensor sqrtB;
        DoubleTensor etaDeB;

        DoubleTensor dEdYsub; // 誤差逆伝播のための中間行列の再利用
        DoubleTensor dEdFsub; // dEdFset内のサブテンソルのset/get用
        DoubleTensor dEdFsub_batch;
        DoubleTensor uSub; //u行列内のサブテンソルのset/get用
        DoubleTensor hFilterSub; //adaGradの中間計算行列

        private ConvoluteLayer(int preNodeNum, int ownNodeNum)
        {
            super(preNodeNum, ownNodeNum);
            // forward reshapes the flat 64 × 1 input into this 8 × 8 image.
            convoImage = DoubleTensor.DT.tensor(inImageHight, inImageWidth);

            u = DoubleTensor.DT.tensor(convoNodeHight, convoNodeWidth);
            y = DoubleTensor.DT.tensor(ownNodeNum, 1);

            // フィルタの生成
            filterList = new ArrayList<Filter>();
            for ( int i = 0; i < filterNum; i++) {
                filterList.add( new Filter(filterHight, filterWidth));
            }

            filterSet = DoubleTensor.DT.tensor(filterNum, filterHight, filterWidth);

            // Per-filter accumulators start at 1e-8, so the square root in update is never 0, even
            // for a filter whose units never fired.
            hBias = DoubleTensor.DT.tensor(filterNum, 1, 1.0E-8);
            hFilter = DoubleTensor.DT.tensor(filterNum,filterHight, filterWidth, 1.0E-8) ;
            dEdB = DoubleTensor.DT.tensor(filterNum, 1);
            dEdB_batch = DoubleTensor.DT.tensor(filterNum, 1);

            dEdF = DoubleTensor.DT.tensor(filterNum,filterHight, filterWidth) ;
            dEdF_batch = DoubleTensor.DT.tensor(filterNum,filterHight, filterWidth) ;

            //adaGradベクタの生成・初期化：
            etaVec = DoubleTensor.DT.tensor(filterNum,1,eta);
            etaVec_ = DoubleTensor.DT.tensor(filterNum,1,eta);
            // Replaces NeuralLayer's flat dEdX with a gradient shaped like convoImage.
            dEdX = DoubleTensor.DT.tensor(inImageHight, inImageWidth);
            dEdB_SQ = DoubleTensor.DT.tensor(filterNum, 1);
            sqrtB = DoubleTensor.DT.tensor(filterNum, 1);
            etaDeB = DoubleTensor.DT.tensor(filterNum, 1);

        // 3次元データ（可変フィルタ数）
            uSet = DoubleTensor.DT.tensor(filterNum, convoNodeHight, convoNodeWidth);
            ySet = DoubleTensor.DT.tensor(filterNum, convoNodeHight, convoNodeWidth);

            uSub = DoubleTensor.DT.tensor(convoNodeHight, convoNodeWidth);
            dEdYsub = DoubleTensor.DT.tensor(convoNodeHight, convoNodeWidth);
            dEdFsub = DoubleTensor.DT.tensor(filterHight, filterWidth);
            dEdFsub_batch = DoubleTensor.DT.tensor(filterHight, filterWidth);
            hFilterSub = DoubleTensor.DT.tensor(filterHight, filterWidth);

        }


    /**
     * フィルタをまとめたDoubleTensorを返す
     * 1番目の要素が各フィルタ、2,3番目の要素がフィルタ内の要素位置
     */
    public DoubleTensor getFilter()
    {
        // Copies each filter's weight matrix into slot i and returns the same filterSet object on
        // every call.
        int length = filterList.size();
        for ( int i = 0; i < length; i++) {
            // filter の 3 次元 DoubleTensor へのセット
            filterSet.setSubTensor( filterList.get(i).filterWeight, i);
        }
        return filterSet;
    }


    // Filter のインナークラス Filterクラス:
    ////////////////////////////////////////////////////////////////////////
        public class Filter
        {
            int filterHight;
            int filterWidth;

            /**
             * filterBias is one scalar per filter; fy is this filter's own 6 × 6 ReLU output,
             * overwritten on each call.
             */
            DoubleTensor filterWeight;
            double filterBias;
            DoubleTensor fy;   // 畳み込みの結果:ReLU関数値

            public Filter(int filterHight, int filterWidth)
            {
                this.filterHight = filterHight;
                this.filterWidth = filterWidth;

                // DoubleTensor.DT.gaussianRandom() rows, columns, coeff
                filterWeight = DoubleTensor.DT.gaussianRandom(filterHight, filterWidth, filterCoef);
                // The bias is drawn from a normal distribution scaled by filterCoef, as the
                // weights are.
                filterBias = filterCoef * DJ.getRandom().nextGaussian();

                // 畳み込みの出力値
                fy = DoubleTensor.DT.tensor(convoNodeHight, convoNodeWidth);
            }

    // filterのアクセサ
        ////////////////////////////////////////////////////////////////////
            double getFilterValue(int i, int j)
            {
                return filterWeight.getElement(i, j);
            }


            void setFilterValue(int i, int j, double value)
            {
                filterWeight.setElement(i, j, value);
            }

            DoubleTensor getFilterWeight()
            {
                return filterWeight;
            }

            void setFilterWeight(DoubleTensor updatedFilter)
            {
                filterWeight = updatedFilter;
            }

            double getBias( )
            {
                return filterBias;
            }

            void setBias(double updatedBias)
            {
                filterBias = updatedBias;
            }

            double getFilterHight(){
                return this.filterHight;
            }

            double getFilterWidth(){
                return this.filterWidth;
            }

        ////////////////////////////////////////////////////////////////////

        /*******************************
        * フィルタを畳み込んで結果を返す
        */
        public DoubleTensor filtering(DoubleTensor image, Filter filter)
        {
            double sum, b, uVal;

            // Valid convolution with stride: output (i, j) sums the filter times the patch that
            // starts at (i·stride, j·stride). With stride 1 and a 3 × 3 filter, output (5, 5)
            // reads rows and columns 5–7, the last ones of the 8 × 8 image.
            for(int i=0; i<convoNodeHight; i++)
            {
                for(int j=0; j<convoNodeWidth; j++)
                {
                    sum = 0.0;
                    for(int m=0; m<filterHight; m++){
                        for(int n=0; n<filterWidth; n++){
                            // 畳み込み値画像の取り出し:
                            int p = i*filterStride + m;
                            int q = j*filterStride + n;
                            double u_ = image.getElement(p, q) * filter.getFilterValue(m, n);
                            sum += u_;
                        }
                    }
                    //和の取得and標本値uの記録
                    b = filter.getBias();
                    uVal = sum + b;
                    // The pre-activation goes into the enclosing layer's shared u, not into
                    // Filter; backward uses it to tell which units were active.
                    u.setElement( i, j, uVal);

                    //活性化関数：ReLU(uVal)を実行
                    if( uVal <= 0.0 ) uVal = 0;
                    // ReLU: fy receives 0 for values ≤ 0, while u keeps the raw value.
                    fy.setElement(i, j, uVal);
                }
            }

            // Returns this Filter's own fy, so the caller must copy it before the filter runs
            // again.
            return fy;  // 出力（畳み込み）の解析値がfy

        }

        } //////////////////////***************************************************************


    // 重要 *******************************************
        private void forward(DoubleTensor x)
        {
            this.x = x;     // 入力画像の取り込み
            // convoImage is the shaped copy that backward reads pixels from.
            convoImage.reshape(x);  //畳み込みの対象画像の整形

            for(int k=0; k<filterNum; k++) //各フィルタで処理
            {
                Filter convoFilter = filterList.get(k); //k番目のフィルタ
                // filtering is called with the filter itself as argument, so the weights and bias
                // come from the same Filter.
                DoubleTensor fy = convoFilter.filtering(convoImage, convoFilter);

                // 中間計算値リストの更新
                uSet.setSubTensor(u, k); //畳み込み値の集合の更新
                ySet.setSubTensor(fy, k); //ReLU関数値の集合の更新
            }

        }

        private void backward(DoubleTensor dEdY)
        {
            // フィルタごとの処理
            int yNum = dEdY.getLength(Tensor.DIM_1ST);
            // Sizes come from the incoming gradient, filterNum × 6 × 6, which must match uSet.
            int yRow = dEdY.getLength(Tensor.DIM_2ND);
            int yColumn = dEdY.getLength(Tensor.DIM_3RD);

            // Per-sample buffers are cleared here; the _batch buffers keep accumulating until
            // update.
            dEdX.zeroClear();
            dEdF.zeroClear();
            dEdB.zeroClear();

            for(int k=0; k<yNum; k++)
            {
                dEdYsub.getSubTensor(dEdY,k); //対象ベクターの取り出し
                dEdFsub.getSubTensor(dEdF, k);
                // Slot k of each gradient tensor is copied into a scratch matrix, added to, and
                // written back at the end of this filter's loop.
                dEdFsub_batch.getSubTensor(dEdF_batch, k);

                Filter convoFilter = filterList.get(k);

                uSub.getSubTensor(uSet,k);

                for(int i=0; i<yRow; i++)
                {
                    for(int j=0; j<yColumn; j++)
                    {
                        double delta = dEdYsub.getElement(i, j);
                        double uConv = uSub.getElement(i, j); //決定済みの畳み込み値データ
                        // Only units whose stored pre-activation was positive pass gradient: the
                        // ReLU derivative is 1 there and 0 elsewhere.
                        if( uConv > 0.0) // ReLUに対するデリベート
                        {
                            for(int m=0; m<filterHight; m++){
                                for(int n=0; n<filterWidth; n++){
                                    int p = i*filterStride + m;
                                    int q = j*filterStride + n;

                                    //dEdFを算出
                                    double xVal= convoImage.getElement(p, q);
                                    // Filter gradient: each output delta times the pixel under
                                    // weight (m, n); the batch copy is divided by batchNum so
                                    // update sees the mean. Delta 0.3 and pixel 2.0 add 0.6 to
                                    // dEdF and 0.02 to dEdF_batch.
                                    double deltaX = delta * xVal;
                                    dEdFsub.addOn(m, n, deltaX);
                                    dEdFsub_batch.addOn(m, n, deltaX/batchNum);

                                    //逆伝播値dEdXを算出
                                    double fVal = convoFilter.getFilterValue(m, n);
                                    // Input gradient: the same delta flows back through the weight
                                    // onto the pixel it touched, and overlapping windows add up.
                                    double deltaF = delta * fVal;
                                    dEdX.addOn(p, q, deltaF);

                                }
                            }

                            //バイアスの集計
                            dEdB.addOn(k, 0, delta);
                            // The bias touches every output of filter k, so all active deltas of
                            // that filter add to row k.
                            dEdB_batch.addOn(k, 0, delta/batchNum);
                        }
                    }
                }
                dEdF.setSubTensor(dEdFsub,k);
                dEdF_batch.setSubTensor(dEdFsub_batch,k);
            }
        }

        /**
         *  更新式 AdaGrad
         *
         */
        protected void update(double ita){

            // adaGradのHベクターの更新：
            dEdB_SQ.mul( dEdB_batch, dEdB_batch );
            // Bias AdaGrad: H grows by the squared batch gradient and the step is etaVec/√H times
            // the gradient. With gradient 0.2, H ≈ 1e-8 + 0.04 and √H ≈ 0.2, eta 0.01 gives a step
            // of 0.01.
            hBias.add( hBias, dEdB_SQ );

            // adaGradのベクター加算
            sqrtB.squareRoot(hBias);
            etaVec_.div(etaVec, sqrtB);
            etaDeB.mul(etaVec_,dEdB_batch);

            // バイアスのバッチ勾配の零クリア
            dEdB_batch.zeroClear();

            //バイアスの更新
            for(int k=0; k<filterNum; k++){

                // The bias step uses etaVec, fixed at construction, while the filter step below
                // uses the ita argument.
                Filter convoFilter = filterList.get(k);

                double bOld=convoFilter.getBias();
                double bVal=etaDeB.getElement(k, 0);
                double bNew=bOld - bVal;

                convoFilter.setBias(bNew);

            }

            // フィルタ重みのAdaGrad
            for(int k=0; k<filterNum; k++){

                // フィルタ間ループの更新:
                dEdFsub_batch.getSubTensor(dEdF_batch, k);
                hFilterSub.getSubTensor(hFilter, k);

                Filter convoFilter = filterList.get(k);

                for( int m=0; m<filterHight; m++){

                    for( int n=0; n<filterWidth; n++){
                        // The same AdaGrad rule per filter weight: add the square to hFilterSub,
                        // then subtract ita/√H times the gradient.
                        double dEdFval=dEdFsub_batch.getElement(m, n);
                        double dEdF_sq= dEdFval*dEdFval;
                        hFilterSub.addOn(m, n, dEdF_sq);
                        double hNew = hFilterSub.getElement(m, n);
                        double sqrtH = Math.sqrt(hNew);
                        double etaH = ita/sqrtH;
                        double etaDeF = etaH*dEdFval;
                        double fOld = convoFilter.getFilterValue(m, n);
                        double fNew = fOld - etaDeF;
                        convoFilter.setFilterValue(m, n, fNew);
                    }

                }

                // The accumulator is written back to slot k so the next update starts from the new
                // H.
                hFilter.setSubTensor(hFilterSub, k);

            }

            //バッチ処理の終了：バッチ更新値の零クリア
            dEdF_batch.zeroClear();
        }


    }// end_of inner_class  ConvoluteLayer /\///////////////////////////////////////////////////////////



// -------------------------------------------------------------------------
// Pooling Layer:
    private class PoolingLayer extends NeuralLayer
    {
        /**
         * py, mi and mj are per-filter scratch outputs of pooling; ySet, maxIdI and maxIdJ collect
         * them for all filters, and backward needs the indices to route gradients.
         */
        DoubleTensor py;
        DoubleTensor ySet;   //プーリング値の集合

        //バックワードのための行列
        IntegerTensor mi;
        IntegerTensor mj;
        IntegerTensor maxIdI;   //最大値の存在位置のインデックス配列
        IntegerTensor maxIdJ;   //最大値の存在位置のインデックス配列
        /**
         * The current filter's 6 × 6 ReLU map.
         */
        DoubleTensor poolImage;

        DoubleTensor dEdX_;
        DoubleTensor dEdYreshape;
        DoubleTensor dEdY_;

        private PoolingLayer(int preNodeNum, int ownNodeNum)
        {
            super(preNodeNum, ownNodeNum);

            py = DoubleTensor.DT.tensor(poolNodeHight, poolNodeWidth);
            ySet = DoubleTensor.DT.tensor(filterNum, poolNodeHight, poolNodeWidth);

            mi = IntegerTensor.IT.tensor(poolNodeHight, poolNodeWidth, 0);
            mj = IntegerTensor.IT.tensor(poolNodeHight, poolNodeWidth, 0);
            // 最大値の存在位置のインデックス
            maxIdI = IntegerTensor.IT.tensor(filterNum, poolNodeHight, poolNodeWidth, 0);
            maxIdJ = IntegerTensor.IT.tensor(filterNum, poolNodeHight, poolNodeWidth, 0);

            poolImage = DoubleTensor.DT.tensor(convoNodeHight, convoNodeWidth);

            // Shaped like the convolution output, filterNum × 6 × 6, which ConvoluteLayer.backward
            // reads as dEdY.
            dEdX = DoubleTensor.DT.tensor(filterNum, convoNodeHight, convoNodeWidth);
            dEdX_ = DoubleTensor.DT.tensor(convoNodeHight, convoNodeWidth);
            // Filled by the outer backward from midLayer0's flat gradient.
            dEdYreshape = DoubleTensor.DT.tensor(filterNum, poolNodeHight, poolNodeWidth);
            dEdY_ = DoubleTensor.DT.tensor(poolNodeHight, poolNodeWidth);
        }

        private DoubleTensor forward(DoubleTensor x)
        {
            this.x = x;     // 畳み込みの取り込み
            for(int k=0; k<filterNum; k++) //各フィルタで処理
            {
                // x is the convolution layer's ySet; slot k is that filter's map.
                poolImage.getSubTensor(x, k);

                pooling(poolImage, mi, mj, py);

                ySet.setSubTensor(py, k); //プーリング値の集合
                maxIdI.setSubTensor(mi, k); //最大値の存在位置のインデックス配列の更新
                maxIdJ.setSubTensor(mj, k); //最大値の存在位置のインデックス配列の更新

            }
            // The outer forward discards this return value and reads the pooled values through the
            // flat y instead.
            return ySet;
    }

        private void backward(DoubleTensor dEdY)
        {
            for(int k=0; k<filterNum; k++) //各フィルタで処理
            {
                dEdY_.getSubTensor(dEdY, k);

                // Indices come from the latest forward; a trial pass overwrites them, but each
                // learning backward follows its own forward.
                mi.getSubTensor(maxIdI,k); //k番目のフィルタの最大値インデックスを取り出す
                mj.getSubTensor(maxIdJ,k); //k番目のフィルタの最大値インデックスを取り出す

                restoreGradient(dEdY_, mi, mj, dEdX_);
                //逆伝播勾配値リストの更新
                dEdX.setSubTensor(dEdX_,k);
            }
        }

        /**
         *  重み更新，
         *  PoolingLayerは重みを持たないため，重み更新部分は空である．
         *  @param eta 学習係数（未使用）
         */
        protected void update(double eta){}

        //最大ユニット
        /** プーリング
         *
         */
        public void pooling(DoubleTensor image, IntegerTensor mi, IntegerTensor mj, DoubleTensor py)
        {
            for(int i=0; i<poolNodeHight; i++)
            {
                for(int j=0; j<poolNodeWidth; j++)
                {
                    // Starting at 0 works with ReLU inputs, which are never negative: an all-zero
                    // window reports 0 at offset (0, 0). The strict > keeps the first maximum in
                    // row order when values tie.
                    double max = 0.0;
                    int maxi = 0;
                    int maxj = 0;
                    for(int m=0; m<poolingHight; m++){
                        for(int n=0; n<poolingWidth; n++){
                            // 畳み込み値画像の取り出し:
                            int p = i*poolingHight + m;
                            // Windows step by the window size: pooled cell (i, j) covers rows
                            // 2i..2i+1 and columns 2j..2j+1.
                            int q = j*poolingWidth + n;
                            double val = image.getElement(p, q);
                            //max値の抽出
                            if (val > max) {
                                max = val;
                                //インデックスの蓄積
                                maxi = m;
                                maxj = n;
                            }
                        }
                    }
                    //最大値とその位置の記録
                    py.setElement(i, j, max);
                    // mi and mj are offsets inside the window; restoreGradient adds the window
                    // origin back.
                    mi.setElement(i, j, maxi);
                    mj.setElement(i, j, maxj);
                }
            }

        }

    /**
     * 逆伝播
     *
     */
        private void restoreGradient(DoubleTensor dEdY_, IntegerTensor mi, IntegerTensor mj, DoubleTensor dEdX_)
        {
            // dEdX_ is shared by all filters and samples; cells that did not win get no gradient.
            dEdX_.zeroClear();
            for(int i=0; i<poolNodeHight; i++)
            {
                for(int j=0; j<poolNodeWidth; j++)
                {
                    int m = mi.getElement(i, j);
                    int n = mj.getElement(i, j);
                    double val = dEdY_.getElement(i, j);

                    //dEdYの対応要素を取り出して、プーリング値の存在位置に代入する
                    //入力画像の全体インデックスに対する位置の計算
                    int p = poolingHight * i + m;
                    // For example, cell (1, 2) with offsets (1, 0) sends its gradient to (3, 4).
                    int q = poolingWidth * j + n;
                    // Only the winning cell of each window is written; the others stay 0.
                    dEdX_.setElement(p, q, val);

                }
            }


        }

    } ///////////////////////////////////////////////////////////////////



// -------------------------------------------------------------------------
// Middle Layer:
// StdMidLayer:
    private class MiddleLayer extends AllConnectLayer
    {
        private MiddleLayer(int preNodeNum, int ownNodeNum) {

            super(preNodeNum, ownNodeNum);
        }


    // 重要！！！
        private void forward(DoubleTensor x){

            // backward needs this input to form xᵀ for the weight gradient.
            this.x = x; //AllConnectLayerのクラス変数
            // 90 × 90 weight times a 90 × 1 input; u keeps the pre-activation for diffReLU in
            // backward.
            u_.dot(weight, x); //{w}[w,i]*{x}[i] = dw[col] : 重みベクターの適用
            u.add(u_, bias);   // {u} + {b} : バイアスベクターの適用

            // ReLU element by element: u = (-0.4, 1.2) becomes y = (0, 1.2).
            for(int i=0; i<ownNodeNum; i++){

                double eleU = u.getElement(i, 0);

                // ReLU
                if( eleU <=0.0){

                    y.setElement(i, 0, 0.0);
                } else {

                    y.setElement(i, 0, eleU);

                }
            }

            // 試行時は間引き、学習時はドロップアウト
            if(trialFlag){
                // Trial scales every output by 1 - dropOutRate; learning multiplies by the current
                // mask.
                y.mul(y, thinOutTensor);
            }else{
                y.mul(y, dropOutTensor);
            }
        }

        private void backward(DoubleTensor dEdY){

            //ReLUのデリべート
            dEdU.diffReLU(u,dEdY);

            // The same factor as in forward is applied to the gradient, so units masked out in
            // forward receive no gradient.
            if(trialFlag){
                dEdU.mul(dEdU, thinOutTensor);
            }else{
                dEdU.mul(dEdU, dropOutTensor);
            }
            // 転置が必要
            x_T.transpose(x);
            // The outer product of dEdU (own × 1) and xᵀ (1 × pre) gives the own × pre weight
            // gradient.
            dEdW.dot( dEdU, x_T);

            // dEdB refers to the same tensor as dEdU, not a copy; it is read into dEdB_batch below
            // before the next backward overwrites it.
            dEdB = dEdU;
            // 重みの転置と dot
            weight_T.transpose(weight);
            // Gradient for the previous layer: Wᵀ (pre × own) times dEdU.
            dEdX.dot( weight_T, dEdU);

            // バッチ勾配の累積
            dEdB_batch.add(dEdB_batch, dEdB);
            // These sums are not divided by batchNum, unlike the convolution layer's batch
            // gradients.
            dEdW_batch.add(dEdW_batch, dEdW);

        }


    } // End of Inner class MiddleLayer

//---------------------------------------------------------------------------------------------
// Output Layer:
// StdOutLayer
    private class OutputLayer extends AllConnectLayer
    {

        private OutputLayer(int preNodeNum, int ownNodeNum) {

            super( preNodeNum, ownNodeNum);
        }

    // 順方向計算
        private void forward(DoubleTensor x)
        {
            this.x = x;

            u_.dot(weight,x); //[j=outIndex]{w}[j,i]*{x}[i] : 重みベクターの適用 [j=outIndex]
            u.add(u_, bias);  //[j = outIndex]

            // Softmax over all 10 pre-activations; the outputs are positive and sum to 1.
            y.softmax(u);   //{u}をすべて引数に持つsoftmax関数（一次モードベクター専用）

        }

        private void backward(DoubleTensor teacher)
        {
            // softmaxと交差エントロピーの誤差
            dEdU.sub(y, teacher);
            // For softmax with cross-entropy the gradient at u is y − t: y = (0.7, 0.2, 0.1) and t
            // = (1, 0, 0) give (−0.3, 0.2, 0.1). dEdB shares this tensor with dEdU.
            dEdB = dEdU;

            // Calculation
            x_T.transpose(x);
            dEdW.dot( dEdU, x_T);

            // Calculation
            weight_T.transpose(weight);
            // dEdX becomes the input of midLayer1.backward.
            dEdX.dot( weight_T, dEdU);

            // バッチ勾配の累積
            dEdB_batch.add(dEdB_batch, dEdB);
            // As in the middle layers, these sums are what adaGrad uses in update.
            dEdW_batch.add(dEdW_batch, dEdW);
        }


    } // End of Inner class OutputLayer

//---------------------------------------------------------------------------------------------
}
