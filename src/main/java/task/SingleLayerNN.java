/*
 * Trains a single step-output neuron on the two-input AND truth table and shows its progress in a
 * pattern view and an error graph. runTask creates both view launchers with zero-filled tensors
 * and then calls singleNeuron, which builds the four input/target pairs, creates the Layer and
 * loops over the epochs. In each epoch every sample is visited once in shuffled order:
 * Layer.forward computes the output, backward derives gradients from that output and the target,
 * and update applies them, so the three calls must come in that order. The Layer's weights and
 * bias carry over between epochs, and the epoch field is both the loop limit and the value an
 * abort request lowers.
 */
package task;

import java.util.ArrayList;
import java.util.Collections;

import tensor.DoubleTensor;
import tensor.IntegerTensor;

import util.DJ;
import util.TimeStamp;

import view.GraphViewer;
import view.GraphViewerLauncher;
import view.PatternViewer;
import view.PatternViewerLauncher;

//====================================================================================================
// 単層ニューラルネットワークを学習するためのタスク
//****************************************************************************************************
public class SingleLayerNN extends Task {
//---------------------------------------------------------------------------------------------------
// フィールドの宣言
//
    // パラメータの宣言と初期化
    int epoch = 20;
    /**
     * Number of epochs between console prints and view updates; with interval 5 the reports come
     * at i = 4, 9, 14 and so on. It must be at least 1 because it is used as a modulus.
     */
    int interval = 1;
    double initialCoef = 0.01;		// 重み初期化の係数
    double eta = 0.1;				// 学習係数
    /**
     * dataNum must stay 4 because the truth-table arrays in singleNeuron hold exactly four
     * entries; inNodeNum and outNodeNum make the Layer's weight a 1 x 2 matrix.
     */
    int dataNum = 4;
    int inNodeNum = 2;
    int outNodeNum = 1;

    // privateなフィールド（値をセットはせず、宣言だけしておく）
    private Layer outLayer;
    
    // 実行時間等の経過時間の測定用
    private long startTime = 0L;
    /**
     * startTime and endTime hold System.nanoTime readings, while lapTime and totalTime are in
     * milliseconds.
     */
    private long endTime = 0L;
    private double lapTime = 0.0;
    private double totalTime = 0.0;		// 総時間(msec)

    // --------------------------------------------------------------------------------------------
    // View関係
    PatternViewerLauncher patternViewerLauncher;
    PatternViewer patternViewer;
    DoubleTensor patternData;

    GraphViewerLauncher graphViewerLauncher;
    GraphViewer graphViewer;
    DoubleTensor graphData;
    

//****************************************************************************************************
// runTask(); スレッドが実行を開始する際の最初に１回だけ呼ばれるメソッド
//----------------------------------------------------------------------------------------------------
    @Override
    public void runTask(){
		// View系の初期化
		patternData = DoubleTensor.DT.tensor(4, 1, 0.0);
        // The launcher receives this 4 x 1 tensor, but singleNeuron later replaces patternData
        // with a 4 x dataNum tensor, and that tensor is what updatePattern is given at each
        // report.
        patternViewerLauncher = DJ.pattern(PatternViewer.PATTERN_LOGIC,patternData);
		// Row 0 holds the last visited sample's squared error and row 1 the epoch mean, in the
		// same order as dataName.
		graphData = DoubleTensor.DT.tensor(2, 1, 0.0);
		String[] dataName = {"squareError", "aveError"};
        graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);
		// 実行
        singleNeuron();
    }


//****************************************************************************************************
// 最初のタスク実行とview表示
//    ----------------------------------------------------------------------------------------------------
//
    public void singleNeuron(){
        DJ._print("SingleLayerNN.singleNeuron() ==================");
        DJ.print("・パラメータ");
        DJ.print_(" initialCoef=", initialCoef);
        DJ.print_(", eta="       , eta);
        DJ.print_(", epoch="     , epoch);
        DJ.print_(", interval="  , interval);
        DJ.print(", 学習データ数：", dataNum);
        DJ._print_(" 入力の個数：", inNodeNum);
        DJ.print(", 出力の個数：", outNodeNum);
        
        DJ._print("・入力データと正解データを作成");
        // Column i holds sample i, with row 0 from aBool and row 1 from bBool, so the columns are
        // (0,0), (1,0), (0,1), (1,1) and their targets are 0, 0, 0, 1.
        IntegerTensor inputData = IntegerTensor.IT.tensor(2, dataNum, 0);
        IntegerTensor correctData = IntegerTensor.IT.tensor(dataNum, 0);
        boolean aBool[] = { false, true,  false, true};
        boolean bBool[] = { false, false, true,  true};
        for(int i=0; i<dataNum; i++){
            boolean cBool = aBool[i] & bBool[i];
            inputData.setElement(0, i, DJ.boolToInt(aBool[i]));
            inputData.setElement(1, i, DJ.boolToInt(bBool[i]));
            correctData.setElement(i, DJ.boolToInt(cBool));
        }
        // 入力パターンのインデックスをランダムに並び替え（シャッフル）
		ArrayList<Integer>indexList = DJ.permutationRandom(dataNum);
        DJ.print("inputData", inputData);
        DJ.print("correctData", correctData);
		
        // パターンデータ（グラフ描画用）の定義
		patternData = DoubleTensor.DT.tensor(4, dataNum, 0.0);
		
		// ---------------------------------------------------------------------
		// ニューラルネットワークの準備
		// ---------------------------------------------------------------------
		// Tensorの初期化
		DoubleTensor inData = DoubleTensor.DT.tensor(inNodeNum, 1);
		// Both tensors are reused for every sample. forward stores a reference to inData, so
		// backward must run before inData is overwritten.
		DoubleTensor teachData = DoubleTensor.DT.tensor(outNodeNum, 1);
		
		DJ._print("・ニューラルネットの各層の初期化");
        // 出力層の初期化
		DJ.print(" outLayer  = new Layer(inNodeNum, outNodeNum)");
		outLayer  = new Layer(inNodeNum, outNodeNum);
		
		// view関係の設定
		patternViewer = patternViewerLauncher.getPatternViewer();
		// Both viewers are checked for null again inside the loop and fetched again if missing, so
		// a window that is not ready yet is picked up at a later report.
		graphViewer = graphViewerLauncher.getGraphViewer();
        
		// 途中変数
		double x0Val = 0.0;
		double x1Val = 0.0;
		double yVal = 0.0;
		double teachVal = 0.0;
		double eVal = 0.0;
		double squareError = 0.0;
		double meanError = 0.0;
		
		// ======  実行メインループ
		DJ._print("・実行開始時刻：", TimeStamp.getTimeFormated());
		DJ._print(" ##### ニューラルネットの学習開始 #####");
		// The loop runs epoch+1 passes (i = 0..epoch), so epoch=20 trains 21 times; an abort sets
		// epoch to the current i, which ends the loop after this pass; the average divides by the
		// epoch+1 passes run.
		for(int i = 0; i < epoch+1; i++){
			startTime = System.nanoTime();
			// インデックスをランダムに並び替え（シャッフル）
			Collections.shuffle(indexList);
			for(int j = 0; j < dataNum; j++){
				// 教師データの取り出し
				int index = indexList.get(j);
				x0Val = inputData.getElement(0, index);
				x1Val = inputData.getElement(1, index);
				// 入力データのセット
				inData.setElement(0, 0, x0Val);
				inData.setElement(1, 0, x1Val);
				// ニューラルネットの順伝播チェーンの実行
				outLayer.forward(inData);
				// 教師データのセットと誤差逆伝播チェーン・重み更新の実行
				teachVal = correctData.getElement(index);
				teachData.setElement(0, 0, teachVal);
				outLayer.backward(teachData);
				outLayer.update();
				// 出力信号と目標信号の取り出し
				yVal = outLayer.y.getElement(0, 0);
				eVal = yVal - teachVal;
				// Half the squared error, whose derivative with respect to y is eVal; for example
				// y = 1 and t = 0 give eVal = 1 and 0.5. After the inner loop this variable holds
				// only the last visited sample's value.
				squareError = (eVal * eVal) / 2;
				meanError += squareError;
				// for graphic view.
				patternData.setElement(0, j, x0Val);
				patternData.setElement(1, j, x1Val);
				patternData.setElement(2, j, yVal);
				patternData.setElement(3, j, teachVal);
			}
			// Mean over the epoch's four samples; for example, one sample with error 0.5 gives
			// 0.125.
			double aveError = meanError / dataNum;
			meanError = 0.0; // 平均値算出のために積算値を０にリセット
			endTime = System.nanoTime();
            // Dividing nanoseconds by 1e6 gives milliseconds.
            double lapTime_ = (endTime - startTime)/1.0e6;
            if(lapTime_ > 0.0) lapTime = lapTime_;	// lapTime_が0の場合は前回の値を使う
			totalTime += lapTime;
			//=============== 
			graphData.setElement(0, 0, squareError);
			graphData.setElement(1, 0, aveError);
			// With interval 1 this condition is always true, so every epoch is printed and drawn.
			if(i%interval == interval-1){
				DJ._print_(" i=" + i);
				DJ.print_(", squareError = ", squareError);
				DJ.print(", aveError = " , aveError);
				if(patternViewer == null) {
					patternViewer = patternViewerLauncher.getPatternViewer();
				}
				if(patternViewer != null){
					patternViewer.updatePattern(patternData);
				}
				if(graphViewer == null) {
					graphViewer  = graphViewerLauncher.getGraphViewer();
				}
				if(graphViewer != null){
					graphViewer.updateGraph(i, graphData); 
				}
			}
			//=============== task control
			synchronized(this){
				try{
					wait(1);	// built-in method
					if(pauseFlag == true){
						wait();	// built-in method
					}
				} catch (InterruptedException e) {
				    // An interrupt is only logged, and training goes on to the abort check and the
				    // next epoch.
				    DJ.print("***** ERROR ***** SingleLayerNN.\n Exception occur in wait(sleepTime):"+e.toString());
				}
			}
			if(abortFlag == true){
				DJ._print("##### Abort action requested");
				epoch = i;
			}
		}
        DJ._print(" End of all epoch ---------------");
		DJ._print("・実行終了時刻：", TimeStamp.getTimeFormated());
		// totalTime is in milliseconds, so dividing by 1e3 prints seconds.
		DJ.print_(" 処理時間：" + totalTime/1.0e3 + " [sec]");
		// Divides by the number of passes run, epoch+1.
		double aveTime = totalTime / (epoch+1);
		DJ.print(", 平均処理時間：" + aveTime + " [msec/epoch]");
		
		// 処理後の変数の確認
		DJ._print("・各層の変数の最終値");
        DJ.print(" Last epoch = ", epoch);
		// 出力層の確認
		DJ._print("　出力層のバイアスと重み");
		DJ.print("outLayer.bias", outLayer.bias);
		DJ.print("outLayer.weight", outLayer.weight);
    
    }// end of singleNeuron()


//****************************************************************************************************
//****************************************************************************************************
// class definition　（クラスの定義）
//****************************************************************************************************
//****************************************************************************************************
	private class Layer {

		// -----------------------------------------------------------------------------------------------
		// フィールドの宣言と初期化（不要な項目も多い）
		int preNodeNum;
		int ownNodeNum;
		DoubleTensor x;			// 下位層から順伝播されてきた入力信号を一時的に保持していく。
		DoubleTensor y;			// 自層の出力信号
		DoubleTensor u;			// 自層の出力信号の計算途中の変数
		DoubleTensor u_;		// 自層の出力信号の計算途中の変数
		DoubleTensor bias;		// 自層のバイアス（各ニューロンごとにバイアスを持つ）
		DoubleTensor weight;	// 自層の重み（多入力１出力のニューロンの場合は１次元ベクトルだが、Tensorでの統一的扱いのため２次元行列とする）
		DoubleTensor dEdU;
		DoubleTensor dEdX;
		DoubleTensor dEdB;
		DoubleTensor dEdW;
		DoubleTensor x_T;		// xの転置行列
		DoubleTensor weight_T;	// weightの転置行列
		
		// -----------------------------------------------------------------------------------------------
		// コンストラクタ
		
		private Layer(int preNodeNum, int ownNodeNum) {
			// 数値項目の設定
			this.preNodeNum = preNodeNum;
			this.ownNodeNum = ownNodeNum;
			// Tensorの初期化 and 乱数で初期化
			y = DoubleTensor.DT.tensor(ownNodeNum, 1);
			u = DoubleTensor.DT.tensor(ownNodeNum, 1);
			u_ = DoubleTensor.DT.tensor(ownNodeNum, 1);
			// バイアスは、各ニューロンごとに１つ
			bias = DoubleTensor.DT.gaussianRandom(ownNodeNum, 1, initialCoef);	
				// あえて統一性のため[n,1]にする
			// weight[a, b], a番目のニューロンの、b番目の入力が受けている重みweight
			weight = DoubleTensor.DT.gaussianRandom(ownNodeNum, preNodeNum, initialCoef);
			dEdU = DoubleTensor.DT.tensor(ownNodeNum, 1);
			dEdX = DoubleTensor.DT.tensor(preNodeNum, 1);
			dEdB = DoubleTensor.DT.tensor(ownNodeNum, 1);
			dEdW = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);
			x_T = DoubleTensor.DT.tensor(1, preNodeNum);
			weight_T = DoubleTensor.DT.tensor(preNodeNum, ownNodeNum);
		}

		// -----------------------------------------------------------------------------------------------
		// 下位層(preLayer)から信号（数値）の配列を受け取る。
		// メソッド引数の名称を x として（受け取り・保持して・）計算を実行していく。
		
		private void forward(DoubleTensor x) {
			// 引数で受け取ったDoubleTensor xの参照をフィールドの変数xにセット
			this.x = x;
			// 自層の出力信号の計算
			u_.dot(weight, x);
			u.add(u_, bias);
			y.step(u);

		}
		
		// -----------------------------------------------------------------------------------------------
		// バックプロパゲーション（誤差逆伝播）でニューロンのバイアスと重みを更新する上で
		// 必要な途中計算をする。
		private void backward(DoubleTensor teacher) {
			// 出力層のためループは1回だけ
			// ニューロンは１つ　（微分値の計算）
			double y_ = y.getElement(0, 0);
			double t_ = teacher.getElement(0, 0);
			double e = y_ - t_;
			dEdU.setElement(0, 0, e);
			// （記号の調整）
			dEdB = dEdU;	// (ownNodeNum, 1)
			// dEdW
			x_T.transpose(x);
			// The outer product of dEdU [own,1] and x transposed [1,pre] gives dEdW [own,pre]. For
			// example, e = 1 and x = (1, 0) give (1, 0), so only the weights of active inputs
			// change.
			dEdW.dot(dEdU, x_T);
			// dEdX
			weight_T.transpose(weight);
			dEdX.dot(weight_T, dEdU);
		}
		
		// -----------------------------------------------------------------------------------------------
		// 逆誤差伝播法によって求めたすべての伝達係数、バイアスの値を、それぞれ学習係数を考慮して更新する。
		private void update() {
			// Each parameter is reduced by eta times its gradient; for example, bias -0.4 with
			// dEdB 1 and eta 0.1 becomes -0.5. Must follow backward, which fills dEdB and dEdW.
			for (int i = 0; i < ownNodeNum; i++) {
				// バイアスの更新
				double bias_ = bias.getElement(i, 0);
				double dEdB_ = dEdB.getElement(i, 0);
				bias_ = bias_ - eta * dEdB_;
				bias.setElement(i, 0, bias_);
				// 伝達係数　dEdW, weight[ownNodeNum, preNodeNum] 
				for (int j = 0; j < preNodeNum; j++) {
					double weight_ = weight.getElement(i, j);
					double dEdW_ = dEdW.getElement(i, j);
					weight_ = weight_ - eta * dEdW_;
					weight.setElement(i, j, weight_);
				}
			}
		}
	}// end of class Layer{}

}//****************************************** end of SingleLayerNN{} **************************************************
