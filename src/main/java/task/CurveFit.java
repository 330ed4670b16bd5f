/*
 * Trains a network of two LinearLayer objects, a sigmoid middle layer and an identity output
 * layer, to fit the cubic y = 1.8x³ + 0.2x² − x − 0.2 on evenly spaced x in [−1, 1], one sample at
 * a time. runTask records the start time, opens a scatter viewer and a line graph, then calls
 * curveFit, which builds the data, links the layers and runs epoch+1 shuffled passes. Every
 * interval-th pass it prints errors, sends points and errors to the viewers, and may block while
 * the inherited pauseFlag is set. The inherited abortFlag ends the loop early.
 */
package task;

import java.util.ArrayList;
import java.util.Collections;

import layer.LinearLayer;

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

public class CurveFit extends Task {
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
	private LinearLayer middleLayer;
	private LinearLayer outputLayer;
	
	//時間計測
	private boolean intervalFlag = false;	//表示更新フラグ
	private long beginTime = 0;
	private long finishTime = 0;
	private long startTime = 0;
	private long endTime = 0;
	private double lapTime = 0;
	private double totalTime = 0;
	
	//グラフ表示用のオブジェクト
	PatternViewerLauncher patternViewerLauncher;
	PatternViewer patternViewer;
	double patternData[][];
	GraphViewerLauncher graphViewerLauncher;
	GraphViewer graphViewer;
	double graphData[];
		

	/**
	 * Taskのメイン処理を記述するメソッド（抽象メソッドのオーバーライド）
	 */
	@Override
	public void runTask(){
		DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
		beginTime = System.currentTimeMillis();
		
		//グラフ表示：ニューラルネットワークの各ノードの値
		patternData = new double[3][dataNum];
		patternViewerLauncher = DJ.pattern(PatternViewer.PATTERN_SPRAY, patternData);
		
		//グラフ表示：累積2乗誤差
		graphData = new double[2];
		String dataName[] = new String[2];
		dataName[0] = "squareError";
		dataName[1] = "aveError";
		graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);
		
		//データの作成とフィッティング
		curveFit();
		
	}
	

	/**
	 * 回帰モデルのフィッティングを行う
	 */
	public void curveFit(){
		int i = 0;	//ループカウンタ

		//累積２乗誤差
		double squareError = 0.0;	//累積２乗誤差
		double meanError = 0.0;		//平均２乗誤差
		
		//フィッティング開始
		DJ._print("CurveFit.curveFit() ==================");
		DJ.print("・パラメータ");
		DJ.print_(" initialCoef=", initialCoef);
		DJ.print_(", eta=", eta);
		DJ.print_(", epoch=", epoch);
		DJ.print_(", interval=", interval);
		DJ.print(", 学習データ数：", dataNum);	//この段階では１データが欠損している
		// The field itself grows, so each call to curveFit adds one more. With 100 it becomes 101,
		// so the grid step is 2/(101−1) = 0.02 and both −1 and 1 are hit exactly.
		dataNum++;								//フィッティング用にデータ数を増やす
		
		DJ._print("　各層のノード数");
		DJ.print_(", 入力層のノード数：", inNodeNum);
		DJ.print_(", 中間層のノード数：", midNodeNum);
		DJ.print(", 出力層のノード数：", outNodeNum);
		
		//データ数分のx, yのデータを作成する
		DJ._print("・入力データと教師データを作成");
		double inputData[] = new double[dataNum];	//入力値を格納する
		double polyData[] = new double[dataNum];		//非線形の多項式（教師）
		double x, y;								//上記、作業用変数
		
		for(i=0; i<dataNum; i++){
			x = -1 + (2.0/(dataNum - 1))*i;		//入力値 x=-1〜1の範囲
			inputData[i] = x;
			// Example with 101 points: i = 50 gives x = 0.0 and y = −0.2, and i = 100 gives x =
			// 1.0 and y = 1.8 + 0.2 − 1.0 − 0.2 = 0.8.
			y = 1.8 * x * x * x + 0.2 * x * x - 1.0 * x - 0.2;
			polyData[i] = y;							//教師値
		}//for_i
		
		//ランダムに入れ替えた配列のインデックス
		ArrayList<Integer> indexList = DJ.permutationRandom(dataNum);
				
		//中間層と出力層の変数の配列
		patternData = new double[3][dataNum];	//[0]=x, [1]=y, [2]=t, の配列
				
		DJ._print("・ニューラルネットの各層の初期化");
		middleLayer = new LinearLayer(inNodeNum, midNodeNum);		//中間層
		middleLayer.initialize(eta, initialCoef, "active.Sigmoid", 0);
		// The loop writes the input into midX and the teacher into outC, and reads outY and outE,
		// around each forward and backward call.
		double midX[] = middleLayer.getX();
		double midY[] = middleLayer.getY();
		
		outputLayer = new LinearLayer(midNodeNum, outNodeNum);	//出力層
		outputLayer.initialize(eta, initialCoef, "active.Identity", 0);
		double outY[] = outputLayer.getY();
		double outC[] = outputLayer.getC();
		double outE[] = outputLayer.getE();
		
		//必要なところを相互リンクさせる
		double outdEdX[] = outputLayer.getdEdX();										//出力層で出た誤差を取得
		// forward() and middleLayer.backward() take no arguments, so these two calls are how each
		// layer is given the other layer's data: output dEdX as middle dEdY, and middle y as
		// output x.
		middleLayer.setdEdY(outdEdX);												//中間層のe_に前層の出力層のe_を設定
		outputLayer.setX(midY);						//出力層のxに前層（＝中間層）のyを設定
		
		//ビューアのハンドル取得
		patternViewer = patternViewerLauncher.getPatternViewer();
		graphViewer = graphViewerLauncher.getGraphViewer();
		
		DJ._print(" ##### ニューラルネットの学習開始 #####");
		// Runs epoch+1 passes, n = 0 to epoch, and each pass takes dataNum indices from indexList
		// in a freshly shuffled order.
		for(int n=0; n<epoch+1; n++){
			startTime = System.nanoTime();
			// With interval 50 this is true for n = 49, 99, …, 2999. Only those passes record
			// errors and plot points, and the final pass n = 3000 is never shown.
			intervalFlag = n % interval == interval-1;
			Collections.shuffle(indexList);	//データをシャッフルするインデックス変更
			//入力ベクトルの項数が0からdataNum-1まで実施する
			for(int k=0; k<dataNum; k++){
				
				int index = indexList.get(k);		//インデックスシャッフル

				//中間層のx, yと出力層のx, yの値を入力
				midX[0] = inputData[index];	//中間層の入力データを1要素設定
				
				//中間層についてfoward計算
				middleLayer.forward();
				
				//出力層についてfoward計算
				outputLayer.forward();
				
				//出力層のe_に教師値をセットしてbackward計算
				outC[0] = polyData[index];							//出力層のC_に教師値を入力
				// The order is forward middle, forward output, backward output, backward middle,
				// then both updates. The middle layer's backward depends on the output layer's
				// dEdX, and both updates come after both backward calls.
				outputLayer.backward(outC);					//出力層のC_を引数にしてバックワード処理
				middleLayer.backward();
				
				//ウェイトの更新
				middleLayer.update();
				outputLayer.update();
				
				//プロット用に値を格納
				if(intervalFlag){
					//累積とタイムラインとグラフ用変数を格納
					squareError = outE[0] * outE[0] / 2.0;	//累積2乗誤差の値を格納
					// squareError is overwritten for each sample, so the printed and plotted
					// squareError is only the last sample's half squared error, while meanError
					// sums all dataNum of them.
					meanError += squareError;
					patternData[0][k] = midX[0];
					patternData[1][k] = outY[0];
					patternData[2][k] = outC[0];
				}
			}//kループ終了
			double aveError = meanError / dataNum;
			meanError = 0.0;

			//時間計測停止と終了日時取得
			endTime = System.nanoTime();
			double lapTime_ = (endTime - startTime) / 1000000.0;
			// If the measured time is zero, the previous lapTime is kept and added to totalTime
			// again.
			if(lapTime_ > 0.0) lapTime = lapTime_;	//表示する経過時間は１＞０のときの経過時間
			totalTime += lapTime;

			//描画処理
			if(intervalFlag){
				DJ.print_(" i=" + n);
				DJ.print_(", squareError = ", squareError);
				DJ.print(", aveError = ", aveError);
				
				//散布図表示
				if(patternViewer==null) patternViewer = patternViewerLauncher.getPatternViewer();	//ビューアのハンドル取得
				if(patternViewer != null){
					patternViewer.updatePattern(patternData);
				}//if
				
				//折れ線グラフ表示
				if(graphViewer==null) graphViewer = graphViewerLauncher.getGraphViewer();	//ビューアのハンドル取得
				if(graphViewer != null){
					//グラフ用変数
					graphData[0] = squareError;
					graphData[1] = aveError;
					graphViewer.updateGraph(n, graphData);
				}//if
				
				DJ.print_(" lapTime = ", lapTime);
				DJ.print("[msec]");

				//計算量が多い場合にCPUをwaitさせないとレスポンスが悪くなる
				//主にアニメーションがスムーズに動かないが、それ以外も同様
				synchronized(this){
					try {
						// wait(1) releases the monitor for about a millisecond. While pauseFlag is
						// set, wait() blocks until another thread calls notify or notifyAll on
						// this task.
						wait(1);
						if(pauseFlag){
							//カウントアップを停止する
							wait();	//notify待ち
						}//if
					} catch (InterruptedException e) {
						DJ.print("***** ERROR ***** "+this.getClass().getName()+"\n Exception occur in wait(sleepTime):" + e.toString());
					}
				}//syncronized

			}//iinterval
			
			//処理を抜ける
			if(abortFlag) {
				DJ._print("##### Abort action requested");
				// Setting epoch to n makes n+1 < epoch+1 false, so the loop stops after this pass
				// and the summary reports n as the last epoch.
				epoch = n;
			}
		}//nループ終了
		
		//nループの終了
		DJ._print(" End of all epoch ---------------");
		DJ._print("・各層の変数の最終値");
		DJ.print(" Last epoch = ", epoch);
		DJ._print_("・総実行時間：" + (totalTime / 1000.0) + " [sec]");	//単位を[msec]->[sec]へ変換
		// After an abort epoch is the last n; either way epoch+1 passes have run.
		double aveTime = totalTime / (epoch+1);
		DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");
		//終了日時を取得
		DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
		finishTime = System.currentTimeMillis();
		DJ.print(", タスク処理時間：" + ((finishTime - beginTime)/1000.0) + " [sec]");
	}//curveFit()
	

}
//class
