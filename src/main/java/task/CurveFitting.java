/*
 * Fits the same cubic with a two-layer network built here on DoubleTensor. NeuralLayer holds the
 * shapes, weights, biases and gradients and applies gradient steps; MiddleLayer adds a sigmoid
 * forward and its backward, and OutputLayer adds an identity forward with a half squared error
 * backward. runTask opens the viewers and calls curveFitting, which builds the samples and then,
 * for each of epoch+1 shuffled passes, runs per sample: forward through both layers, backward from
 * output to middle, then both updates. Errors are computed on every sample. Plots and prints
 * happen every interval-th pass, and a short wait with an optional pause follows every pass.
 */
package task;

import java.util.ArrayList;
import java.util.Collections;

import tensor.DoubleTensor;

import util.DJ;
import util.TimeStamp;

import view.GraphViewer;
import view.GraphViewerLauncher;
import view.PatternViewer;
import view.PatternViewerLauncher;

/**
 * 2層ニューラルネットワークで多項式近似（逐次近似法＝オンライン学習）
 */
@SuppressWarnings("unused")

public class CurveFitting extends Task {
	//実行回数、出力間隔
	int epoch = 3000;		//実行回数
	int interval = 50;	//表示間隔
	
	//ニューラルネットワークのパラメータ
	//係数の初期値、学習係数, 学習データ数
	double initialCoef = 0.05;	//係数の初期値　標準正規分布で生成
	double eta = 0.1;			//学習係数
	int dataNum = 100;			//学習データ数

	//中間層、出力層のノード数
	int inNodeNum = 1;		//入力層のノード数
	int midNodeNum = 8;		//中間層のノード数
	int outNodeNum = 1;		//出力層のノード数
	
	//ニューラル層
	private MiddleLayer midLayer;
	private OutputLayer outLayer;
	
	//時間計測
	private long beginTime = 0;
	private long finishTime = 0;
	private long startTime = 0;
	private long endTime = 0;
	private double lapTime = 0;
	private double totalTime = 0;
	
	//グラフ表示用のオブジェクト
	PatternViewerLauncher patternViewerLauncher;
	PatternViewer patternViewer;
	DoubleTensor patternData;
	GraphViewerLauncher graphViewerLauncher;
	GraphViewer graphViewer;
	DoubleTensor graphData;
		

	/**
	 * Taskのメイン処理を記述するメソッド（抽象メソッドのオーバーライド）
	 */
	@Override
	public void runTask(){
		DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
		beginTime = System.currentTimeMillis();
		
		//グラフ表示：ニューラルネットワークの各ノードの値
		patternData = DoubleTensor.DT.tensor(3, 1, 0.0);
		patternViewerLauncher = DJ.pattern(PatternViewer.PATTERN_SPRAY, patternData);
		
		//グラフ表示：累積2乗誤差
		graphData = DoubleTensor.DT.tensor(2, 1, 0.0);
		String dataName[] = new String[2];
		dataName[0] = "squareError";
		dataName[1] = "aveError";
		graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);
		
		//データの作成とフィッティング
		curveFitting();
		
	}
	

	/**
	 * 回帰モデルのフィッティングを行う
	 */
	public void curveFitting(){
		int i = 0;	//ループカウンタ

		//累積２乗誤差
		double squareError = 0.0;	//累積２乗誤差
		double meanError = 0.0;		//平均２乗誤差
		
		//フィッティング開始
		DJ._print("CurveFitting.curveFitting() ==================");
		DJ.print("・パラメータ");
		DJ.print_(" initialCoef=", initialCoef);
		DJ.print_(", eta=", eta);
		DJ.print_(", epoch=", epoch);
		DJ.print_(", interval=", interval);
		DJ.print(", 学習データ数：", dataNum);	//この段階では１データが欠損している
		// Raises the field from 100 to 101, so the x grid steps by 0.02 and includes both −1 and
		// 1. A second call would add one more.
		dataNum++;								//フィッティング用にデータ数を増やす
		
		DJ._print("　各層のノード数");
		DJ.print_(", 入力層：", inNodeNum);
		DJ.print_(", 中間層：", midNodeNum);
		DJ.print(", 出力層：", outNodeNum);
		
		//データ数分のx, yのデータを作成する
		DJ._print("・入力データと教師データを作成");
		DoubleTensor inputData = DoubleTensor.DT.tensor(dataNum, 0.0);	//入力値を格納する
		DoubleTensor polyData = DoubleTensor.DT.tensor(dataNum, 0.0);	//非線形の多項式（教師）
		double x, y;								//上記、作業用変数
		
		for(i=0; i<dataNum; i++){
			x = -1 + (2.0/(dataNum - 1))*i;		//入力値 x=-1〜1の範囲
			inputData.setElement(i, x);
			y = 1.8 * x * x * x + 0.2 * x * x - 1.0 * x - 0.2;
			polyData.setElement(i, y);	//教師値
		}//for_i
		
		//ランダムに入れ替えた配列のインデックス
		ArrayList<Integer> indexList = DJ.permutationRandom(dataNum);
				
		//データ
		ArrayList<Double> xValue = new ArrayList<Double>();
		ArrayList<Double> yValue = new ArrayList<Double>();
		ArrayList<Double> tValue = new ArrayList<Double>();
		// xValue, yValue and tValue take one entry per sample and are cleared on each display
		// pass. eValue takes one average error per pass and is never cleared, so it holds every
		// pass's average so far.
		ArrayList<Double> eValue = new ArrayList<Double>();
		
		//中間層と出力層の変数の配列
		DoubleTensor plotX = DoubleTensor.DT.tensor(xValue);
		DoubleTensor plotY = DoubleTensor.DT.tensor(yValue);
		DoubleTensor plotT = DoubleTensor.DT.tensor(tValue);
		DoubleTensor plotE = DoubleTensor.DT.tensor(eValue);
		
		patternData = DoubleTensor.DT.tensor(3, dataNum, 0.0);	//[0]=x, [1]=y, [2]=t, の配列
		// Both 1×1 tensors are reused for every sample. The middle layer keeps inData itself as
		// its x, so its backward must run before the next sample overwrites inData.
		DoubleTensor inData = DoubleTensor.DT.tensor(inNodeNum, 1);
		DoubleTensor teachData = DoubleTensor.DT.tensor(outNodeNum, 1);
				
		DJ._print("・ニューラルネットの各層の初期化");
		midLayer = new MiddleLayer(inNodeNum, midNodeNum);		//中間層
		outLayer = new OutputLayer(midNodeNum, outNodeNum);			//出力層
		
		//ビューアのハンドル取得
		patternViewer = patternViewerLauncher.getPatternViewer();
		graphViewer = graphViewerLauncher.getGraphViewer();
		
		double xVal = 0.0;
		double yVal = 0.0;
		double teachVal = 0.0;
		double eVal = 0.0;
		
		DJ._print(" ##### ニューラルネットの学習開始 #####");
		// Runs passes n = 0 to epoch, each taking dataNum indices from indexList in a freshly
		// shuffled order.
		for(int n=0; n<epoch+1; n++){
			startTime = System.nanoTime();
			Collections.shuffle(indexList);	//データをシャッフルするインデックス変更
			//入力ベクトルの項数が0からdataNum-1まで実施する
			for(int k=0; k<dataNum; k++){
				
				int index = indexList.get(k);		//インデックスシャッフル
				//入力
				xVal = inputData.getElement(index);
				inData.setElement(0, 0, xVal);
				
				//中間層について計算
				midLayer.forward(inData);
				
				//出力層について計算
				outLayer.forward(midLayer.y);
				
				//教師値を設定
				teachVal = polyData.getElement(index);
				teachData.setElement(0, 0, teachVal);
				
				//出力層の学習と誤差
				outLayer.backward(teachData);
				
				//中間層の学習と誤差
				midLayer.backward(outLayer.dEdX);
				
				//ウェイトの更新
				midLayer.update();	//中間層ウェイト更新
				// Both updates follow both backward calls. The outLayer.dEdX given to the middle
				// layer was therefore computed from the output weights before this sample's
				// change.
				outLayer.update();	//出力層ウェイト更新
				
				//結果の表示
				yVal = outLayer.y.getElement(0, 0);
				// outLayer.y is set only in forward, so yVal is the prediction before this
				// sample's update, and eVal equals the e used in OutputLayer.backward.
				eVal = yVal - teachVal;	//誤差
				
				//累積とタイムラインとグラフ用変数を格納
				squareError = eVal * eVal / 2.0;	//累積2乗誤差の値を格納
				// Accumulated on every sample, so aveError is the mean over all dataNum samples of
				// the pass, while squareError keeps only the last sample's value.
				meanError += squareError;
				xValue.add(xVal);
				yValue.add(yVal);
				tValue.add(teachVal);
				patternData.setElement(0, k, xVal);
				// Stored at position k of the shuffled order, not at the sample's index.
				patternData.setElement(1, k, yVal);
				patternData.setElement(2, k, teachVal);
			}//kループ終了
			double aveError = meanError / dataNum;
			meanError = 0.0;
			eValue.add(aveError);

			//時間計測停止と終了日時取得
			endTime = System.nanoTime();
			double lapTime_ = (endTime - startTime) / 1000000.0;
			if(lapTime_ > 0.0) lapTime = lapTime_;	//表示する経過時間は１＞０のときの経過時間
			// A zero measurement keeps the previous lapTime, which is then added to totalTime
			// again.
			totalTime += lapTime;
			
			//グラフ用変数
			graphData.setElement(0, 0, squareError);
			// graphData is refreshed on every pass but only handed to the graph viewer on display
			// passes.
			graphData.setElement(1, 0, aveError);

			//描画処理
			if(n%interval == interval-1){
				// With interval 50 this fires at n = 49, 99, …, 2999, so the final pass n = 3000
				// is never displayed.
				DJ._print_(" i=" + n);
				
				//ArrayListの値をプロット用テンソルへ移し、ArrayListを初期化する
				plotX = DoubleTensor.DT.tensor(xValue);
				// Snapshots this single pass's samples (101 entries) before the lists are cleared.
				// The summary therefore prints the snapshot from the last display pass, together
				// with eValue's averages up to that pass.
				plotY = DoubleTensor.DT.tensor(yValue);
				plotT = DoubleTensor.DT.tensor(tValue);
				plotE = DoubleTensor.DT.tensor(eValue);
				
				xValue.clear();
				yValue.clear();
				tValue.clear();
				
				//散布図表示
				if(patternViewer==null) patternViewer = patternViewerLauncher.getPatternViewer();	//ビューアのハンドル取得
				if(patternViewer != null){
					patternViewer.updatePattern(patternData);
				}//if

				//折れ線グラフ表示
				if(graphViewer==null) graphViewer = graphViewerLauncher.getGraphViewer();	//ビューアのハンドル取得
				if(graphViewer != null){
					graphViewer.updateGraph(n, graphData);
				}//if

				DJ.print_(" lapTime = ", lapTime);
				DJ.print("[msec]");

			}//iinterval
			
			//計算量が多い場合にCPUをwaitさせないとレスポンスが悪くなる
			//主にアニメーションがスムーズに動かないが、それ以外も同様
			synchronized(this){
				try {
					// Runs after every pass: a wait of about a millisecond, then, while pauseFlag
					// is set, a block until this task is notified.
					wait(1);
					if(pauseFlag){
						//カウントアップを停止する
						wait();	//notify待ち
					}//if
				} catch (InterruptedException e) {
					DJ.print("***** ERROR ***** CurveFitting.\n Exception occur in wait(sleepTime):" + e.toString());
				}
			}//syncronized
			
			//処理を抜ける
			if(abortFlag) {
				DJ._print("##### Abort action requested");
				// Setting epoch to n ends the loop after this epoch; epoch+1 passes have then run.
				epoch = n;
			}
		}//nループ終了
		
		//nループの終了
		DJ._print(" End of all epoch ---------------");
		DJ._print("・各層の変数の最終値");
		DJ.print(" Last epoch = ", epoch);
		DJ._print("　中間層のバイアスと重み");
		DJ.print(" midLayer.bias", midLayer.bias);
		DJ.print(" midLayer.weight", midLayer.weight);
		DJ._print("　出力層のバイアスと重み");
		DJ.print("outLayer.bias", outLayer.bias);
		DJ.print("outLayer.weight", outLayer.weight);
		DJ._print("　入力、出力、正解値、平均誤差");
		DJ._print(" plotX", plotX);
		DJ.print(" plotY", plotY);
		DJ.print(" plotT", plotT);
		DJ._print(" ploatE", plotE);
		DJ._print_("・総実行時間：" + (totalTime / 1000.0) + " [sec]");	//単位を[msec]->[sec]へ変換
		// The loop ran epoch+1 passes, also after an abort.
		double aveTime = totalTime / (epoch+1);
		DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");
		//終了日時を取得
		DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
		finishTime = System.currentTimeMillis();
		DJ.print(", タスク処理時間：" + ((finishTime - beginTime)/1000.0) + " [sec]");
	}//curveFitting()
	
	
	/**
	 * ニューラルネットワークのレイヤクラス
	 */
	private class NeuralLayer{
		
		/**
		 * Also sets the rows of x and dEdX and the columns of weight and dEdW.
		 */
		int preNodeNum;		//１オリジンの先行ノード数
		int ownNodeNum;		//１オリジンの自ノード数
		
		DoubleTensor x;
		DoubleTensor y;
		DoubleTensor u;
		DoubleTensor u_;
		/**
		 * bias and weight are the trained parameters. dEdB and dEdW hold their gradients from the
		 * last backward call and are applied by update.
		 */
		DoubleTensor bias;
		DoubleTensor weight;
		DoubleTensor dEdU;
		DoubleTensor dEdX;
		DoubleTensor dEdB;
		DoubleTensor dEdW;
		
		//転置用の作業領域
		DoubleTensor x_T;
		DoubleTensor weight_T;
		
		/**
		 * レイヤクラスのコンストラクタ
		 *
		 */
		protected NeuralLayer(int preNodeNum, int ownNodeNum){
			// For the middle layer (1, 8): x is 1×1, weight is 8×1, y, u, bias and dEdU are 8×1.
			// For the output layer (8, 1), weight is 1×8. As an inner class, the layer reads
			// initialCoef from the enclosing task to scale the random bias and weights.
			this.preNodeNum = preNodeNum;
			this.ownNodeNum = ownNodeNum;
			x = DoubleTensor.DT.tensor(preNodeNum, 1);
			y = DoubleTensor.DT.tensor(ownNodeNum, 1);
			u = DoubleTensor.DT.tensor(ownNodeNum, 1);
			u_ = DoubleTensor.DT.tensor(ownNodeNum, 1);
			bias = DoubleTensor.DT.gaussianRandom(ownNodeNum, 1, initialCoef);
			weight = DoubleTensor.DT.gaussianRandom(ownNodeNum, preNodeNum, initialCoef);
			dEdU = DoubleTensor.DT.tensor(ownNodeNum, 1);
			dEdX = DoubleTensor.DT.tensor(preNodeNum, 1);
			dEdB = DoubleTensor.DT.tensor(ownNodeNum, 1);
			dEdW = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);
			
			// Allocated once and refilled by transpose on every backward call.
			x_T = DoubleTensor.DT.tensor(1, preNodeNum);
			weight_T = DoubleTensor.DT.tensor(preNodeNum, ownNodeNum);
		}
		
		/**
		 * レイヤクラスの更新処理
		 *
		 */
		protected void update(){
			// A plain gradient step on every bias and weight using the task's eta. For example,
			// weight 0.30 with dEdW 0.50 and eta 0.1 becomes 0.30 − 0.05 = 0.25.
			for(int i=0; i<ownNodeNum; i++){
				double bias_ = bias.getElement(i, 0);
				double dEdB_ = dEdB.getElement(i, 0);
				bias_ -= eta * dEdB_;
				bias.setElement(i, 0, bias_);
				for(int j=0; j<preNodeNum; j++){
					double weight_ = weight.getElement(i, j);
					double dEdW_ = dEdW.getElement(i, j);
					weight_ -= eta * dEdW_;
					weight.setElement(i, j, weight_);
				}
			}
		}
		
	}//NeuralLayer
	
	/**
	 * 中間層クラス
	 */
	private class MiddleLayer extends NeuralLayer{

		/**
		 * 中間層クラスのコンストラクタ
		 * @param preNodeNum
		 * @param ownNodeNum
		 */
		private MiddleLayer(int preNodeNum, int ownNodeNum) {
			super(preNodeNum, ownNodeNum);
		}
	
		/**
		 * 中間層のforward処理
		 * @param x x(n)
		 */
		private void forward(DoubleTensor x){
			// Keeps the caller's tensor by reference, so backward uses whatever that tensor holds
			// at that time.
			this.x = x;
			u_.dot(weight, x);				//u_ = w・x(n)
			u.add(u_, bias);				//u = w・x(n) + b
			y.sigmoid(u);					//y = sigmoid(u)
		}
		
		/**
		 * 中間層のbackward処理
		 * @param dEdY
		 */
		private void backward(DoubleTensor dEdY){
			//dEdU = diff(y, dEdY)
			dEdU.diffSigmoid(y, dEdY);

			// dEdW = dEdU·xᵀ, an ownNodeNum×1 by 1×preNodeNum product that matches weight's shape.
			x_T.transpose(x);
			dEdW.dot(dEdU, x_T);

			// dEdB becomes the same tensor as dEdU, so update reads the latest dEdU.
			dEdB = dEdU;
			
			weight_T.transpose(weight);
			// dEdX = Wᵀ·dEdU is the gradient with respect to this layer's input, computed with the
			// weights before update.
			dEdX.dot(weight_T, dEdU);

		}
	}
	
	/**
	 * 出力層クラス
	 */
	private class OutputLayer extends NeuralLayer{
		/**
		 * 出力層クラスのコンストラクタ
		 * @param preNodeNum
		 * @param ownNodeNum
		 */
		private OutputLayer(int preNodeNum, int ownNodeNum) {
			super(preNodeNum, ownNodeNum);
		}

		/**
		 * 出力層のforward処理
		 * @param x x(n)
		 */
		private void forward(DoubleTensor x){
			// Receives midLayer.y itself, so this layer's x always reflects the middle layer's
			// latest output.
			this.x = x;
			
			u_.dot(weight, x);	//wx=w・x(n)
			u.add(u_, bias);			//u = w・x + b
			// y now refers to u, so the constructor's y tensor is dropped and outLayer.y shows the
			// latest u.
			y = u;
		}
		
		/**
		 * 出力層のbackward処理
		 * @param teacher t(n)
		 */
		private void backward(DoubleTensor teacher){
			//dEdU = e = (y-t)
			double y_ = y.getElement(0, 0);
			double t_ = teacher.getElement(0, 0);
			// With an identity output and E = e²/2, dE/du = y − t. Only element (0,0) is used,
			// which covers outNodeNum = 1. For example, y = 0.5 and t = 0.8 give e = −0.3.
			double e = y_ - t_;
			dEdU.setElement(0, 0, e);
			
			// Same tensor as dEdU, as in the middle layer.
			dEdB = dEdU;
			
			x_T.transpose(x);
			dEdW.dot(dEdU, x_T);
			
			weight_T.transpose(weight);
			// With 8 middle nodes, weight_T is 8×1, so Wᵀ·e gives each middle node's share of the
			// output error.
			dEdX.dot(weight_T, dEdU);
		}
	}

}
//class
