/*
 * Trains a fully connected network with two ReLU hidden layers and a softmax output to sort 8×8
 * digit images, read from text files, into ten classes. runTask opens a pattern viewer and a graph
 * viewer, then imageRecognition loads and normalizes the images, builds one-hot targets, splits
 * the image indices 2:1 into learning and trial sets, and runs the epoch loop. Each learning
 * sample passes through forward, backward and a periodic update, each of which walks the layers in
 * a fixed order. The inner layer classes read the outer fields initialCoef, eta, dropOutRate and
 * trialFlag, so trialFlag decides which drop-out tensor a pass multiplies by. The pause and abort
 * flags are checked once per epoch.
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

public class ImageRecognition extends Task{

	/**
	 * Set true around trial passes so middle layers multiply by thinOutTensor instead of the
	 * random dropOutTensor, and set back to false before learning resumes.
	 */
	private boolean trialFlag;

	int epoch = 300;			// エポック数

	int batchNum = 20;		// バッチ数

	int interval = 5;		// 経過表示間隔

	double initialCoef = 0.1;		// バイアスと重みの初期化係数

	double eta = 0.01;			// AdaGradのイータ;

	double dropOutRate = 0.0;	// ドロップアウト率, 0でドロップアウト抑制

	int inImageHight = 8;	//入力画像の高さ

	int inImageWidth = inImageHight;	// 入力画像の幅

	/**
	 * 8×8 gives 64 input nodes, which must equal the pixels per image row, because transposeRow
	 * copies one row into the 64×1 input tensor.
	 */
	int inNodeNum = inImageHight * inImageWidth;	//　入力層ノード数

	int midNodeNum = 64;	//　中間層ノード数

	/**
	 * One node per digit class; this sets the row count of the one-hot targets and the size of the
	 * softmax output.
	 */
	private final int outNodeNum = 10;	//　出力層ノード数

	/**
	 * Static and shared, so forward, backward and update reach the layers without parameters.
	 */
	static MiddleLayer midLayer0, midLayer1;

	static OutputLayer outLayer;

	/**
	 * beginTime and finishTime are wall-clock milliseconds for the whole task; startTime and
	 * endTime are nanoTime readings taken around each epoch.
	 */
	private long beginTime = 0;
	private long finishTime = 0;
	private long startTime = 0;
	private long endTime = 0;
	private double lapTime = 0;
	private double totalTime = 0;

	PatternViewerLauncher patternViewerLauncher;
	PatternViewer patternViewer;
	/**
	 * Per trial sample, index 0 of the last dimension holds the ten outputs and index 1 holds the
	 * ten teacher values.
	 */
	DoubleTensor patternData0;
	DoubleTensor patternData1;
	
	GraphViewerLauncher graphViewerLauncher;
	GraphViewer graphViewer;
	/**
	 * Four rows, one for each curve named in dataName.
	 */
	DoubleTensor graphData;

	@Override
	public void runTask() {
		DJ._print("・タスク開始日時：", TimeStamp.getTimeFormated());
		beginTime = System.currentTimeMillis();
		// Placeholder shape for opening the viewer; each epoch replaces it with one row per trial
		// sample.
		patternData0 = DoubleTensor.DT.tensor(1, 10, 2, 0.0);
		patternData1 = DoubleTensor.DT.tensor(inImageHight, inImageWidth, 0.0);
		patternViewerLauncher = DJ.pattern(PatternViewer.PATTERN_JUDGE, patternData0, PatternViewer.PATTERN_CHECK, patternData1);
		graphData = DoubleTensor.DT.tensor(4, 1, 0.0);
		String[] dataName = new String[]{"LearnError", "LearnEntropy", "TrialError", "TrialEntropy"};
		graphViewerLauncher = DJ.graph(epoch, interval, dataName, graphData);
		
		// Training runs on the calling thread, after both viewers have been launched.
		imageRecognition();
	}

//=================================================================
	public void imageRecognition() {

		DJ._print("ImageRecognition.imageRecognition() ==========================");

		//= 初期化 =====================================================

		DJ._print("・パラメータ");
		DJ.print_(" 重みとバイアスの初期値係数:initialCoef=", initialCoef);
		DJ.print_(", 学習係数:eta=", eta);
		DJ.print(", エポックの回数:epoch=", epoch);
		DJ.print_(" バッチ数:batchNum=", batchNum);
		DJ.print_(", ドロップ・アウト率:dropOutRate=", dropOutRate);
		DJ.print(", 経過表示間隔:interval=", interval);

		DJ._print("　各層のノード数");
		DJ.print_(" 入力層ノード数:inNodeNum=", inNodeNum);
		DJ.print_(", 中間層ノード数:midNodeNum=", midNodeNum);
		DJ.print(", 出力層ノード数:outNodeNum=", outNodeNum);


		DJ._print("・入力画像をファイルから読込");
		DJ.print(" AlvaNor/resorce/input_image.txt, コンマ区切り, 1797[枚]×64[画素]");

		// 入力画像 1797[枚]×64[画素] ┐
		// 	　　　┗┓
		//		   (1, LEN_1ST, LEN_2ND)┓
		//	　　　┏┛
		DoubleTensor inputImage = DoubleTensor.DT.loadtxt("input_image.txt");
		// Rows are images and columns are pixels.
		int inputImageNum = inputImage.getLength(Tensor.DIM_1ST);
		int imageElementNum = inputImage.getLength(Tensor.DIM_2ND);
		DJ.print(" 入力画像の枚数inputImage.getLength(DIM_1ST)="
				+ inputImageNum);
		DJ.print(" 入力画像の画素数inputImage.getLength(DIM_2ND)="
				+ imageElementNum);

		double average = inputImage.average();
		double stdDev = inputImage.stdDev();
		DJ.print(" 入力画像データの平均average = inputImage.average(): average="
				, average);
		DJ.print(" 標準偏差stdDev = inputImage.stdDev(): stdDev="
				, stdDev);

		DJ._print("・入力画像データの正規化, 平均=0, 標準偏差=1");
		// Training and trial passes read this normalized copy, not the raw pixels.
		DoubleTensor inputImageStd = inputImage.normalize();
		double averageNomal = inputImageStd.average();
		double stdDevNomal = inputImageStd.stdDev();
		DJ.print_(" 正規化された入力画像データの平均="
				, averageNomal);
		DJ.print(", 標準偏差="
				, stdDevNomal);


		DJ._print("・正解文字列をファイルから読込");
		DJ.print(" AlvaNor/resorce/target_text.txt, 整数一桁, コンマ区切り, 1797[文字]");
		
		IntegerTensor targetText = IntegerTensor.IT.loadtxt("target_text.txt");
		// The answer file is read as a single row, so its length is taken from the second
		// dimension.
		int targetNum = targetText.getLength(Tensor.DIM_2ND);
		DJ.print(" 正解文字列の長さ:targetNum=", targetNum);


		DJ._print("・正解データをone-hot表現で生成, 10[行]×1797[列]");
		// For example, digit 3 in column i sets correctData(3, i) to 1 and leaves the other nine
		// rows at 0, so each target value must lie in 0..9.
		DoubleTensor correctData = DoubleTensor.DT.tensor(outNodeNum, targetNum, 0.0);
		for (int i = 0; i < targetNum; i++) {
			int j = targetText.getElement(0, i);
			correctData.setElement(j, i, 1.0);
		}


		DJ._print("・ランダムなインデックスを生成, 1797[個]");
		DJ.print(" ランダム・インデックス数:inputImageNum="
				, inputImageNum);
		ArrayList<Integer> randomIndexList;
		randomIndexList = DJ.permutationRandom(inputImageNum);
		
		int randomListNum = randomIndexList.size();
		DJ.print(" ランダム・リスト長:ranListNum="
				, randomListNum);

		DJ.print(" ランダムなインデックスを2:1で学習用と試行用に割り振り");
		ArrayList<Integer> learnIndexList = new ArrayList<Integer>();
		ArrayList<Integer> trialIndexList = new ArrayList<Integer>();
		// Positions 0, 3, 6, ... go to the trial set; for 1797 images that gives 599 trial and
		// 1198 learning samples.
		for (int i = 0; i < randomListNum; i++) {
			if (!(i%3 == 0)) {
				learnIndexList.add(randomIndexList.get(i));
			} else {
				trialIndexList.add(randomIndexList.get(i));
			}
		}
		int learnNum = learnIndexList.size();
		int trialNum = trialIndexList.size();

		DJ.print_(" 学習用データ数:learnNum=", learnNum);
		DJ.print(", 試行用データ数:trialNum=", trialNum);

		DJ._print("学習データ用テンソル");
		// inData is reused for every sample, and each first layer keeps a reference to it as x, so
		// backward must run before inData is refilled.
		DoubleTensor inData = DoubleTensor.DT.tensor(inNodeNum, 1);

		DJ._print("教師データ用テンソル");
		DoubleTensor teachData = DoubleTensor.DT.tensor(outNodeNum, 1);

		DJ._print("・ニューラルネットの各層の初期化");
		// Layer sizes run 64 → 64 → 64 → 10.
		midLayer0 = new MiddleLayer(inNodeNum, midNodeNum);
		midLayer1 = new MiddleLayer(midNodeNum, midNodeNum);
		outLayer = new OutputLayer(midNodeNum, outNodeNum);

		patternViewer = patternViewerLauncher.getPatternViewer();
		graphViewer = graphViewerLauncher.getGraphViewer();

		ArrayList<Double> learnErrorList = new ArrayList<Double>();
		ArrayList<Double> learnEntropyList = new ArrayList<Double>();
		ArrayList<Double> trialErrorList = new ArrayList<Double>();
		ArrayList<Double> trialEntropyList = new ArrayList<Double>();

		// These counts accumulate over epochs and are reset only when progress is printed.
		int trialCount = 0;

		int correctCount = 0;

		// A trial counts as correct when the softmax output at the true digit is at least 0.5.
		double correctLevel = 0.5;
		
		DJ._print(" ##### ニューラルネットの学習開始 #####");
		for (int i = 0; i < epoch; i++) {
			startTime = System.nanoTime();
			Collections.shuffle(learnIndexList);
			Collections.shuffle(trialIndexList);

			double learnErrorSum = 0.0;
			double learnEntropySum = 0.0;
			double trialErrorSum = 0.0;
			double trialEntropySum = 0.0;
			
			// A fresh tensor each epoch; row j receives the j-th trial sample's output and target.
			patternData0 = DoubleTensor.DT.tensor(trialNum, 10, 2, 0.0);
			
			//#################################################
			for (int j = 0; j < learnNum; j++) {
				trialFlag = false;

				int learnIndex = learnIndexList.get(j);
				// 入力画像
				inData.transposeRow(inputImageStd, learnIndex);
				// 入力側から出力側への計算；
				forward(inData);

				// 教師データ
				teachData.getColumn(correctData, learnIndex);
				// 出力側から入力側への計算；
				backward(teachData);

				// Updates run when j is 0, 20, 40, ...; with 1198 learning samples that is 60
				// updates per epoch.
				if (j%batchNum == 0) {
					// バッチ処理 重みとバイアスの更新
					update();
				}

				// These read the output of the learning pass, before the trial pass below
				// overwrites outLayer.y.
				learnErrorSum += getSquareError(outLayer.y, teachData);
				learnEntropySum += getEntropyError(outLayer.y, teachData);

				// 試行データの参加
				if (j < trialNum) {
					// Trial passes call forward only, never backward or update, so they leave the
					// weights and gradient sums untouched.
					trialFlag = true;
					int trialIndex = trialIndexList.get(j);
					// 入力画像データ

					inData.transposeRow(inputImageStd, trialIndex);
					forward(inData);

					// 教師データ
					teachData.getColumn(correctData, trialIndex);

					trialErrorSum += getSquareError(outLayer.y, teachData);
					trialEntropySum += getEntropyError(outLayer.y, teachData);

					for (int k = 0; k < 10; k++) {
						patternData0.setElement(j, k, 0, outLayer.y.getElement(k, 0));
						patternData0.setElement(j, k, 1, teachData.getElement(k, 0));
					}
					
					trialCount++;
					int correctNumber = targetText.getElement(0, trialIndex);
					double output = outLayer.y.getElement(correctNumber, 0);
					// For example, an output of 0.62 at the true digit counts as correct, while
					// 0.48 does not.
					if (output >= correctLevel) {
						correctCount++;
					}
					trialFlag = false;
				}
			}
			//#################################################
			double learnErrorVal = Math.sqrt(learnErrorSum/learnNum);
			double learnEntropyVal = learnEntropySum/learnNum;
			double trialErrorVal = Math.sqrt(trialErrorSum/trialNum);
			double trialEntropyVal = trialEntropySum/trialNum;
			
			graphData.setElement(0, 0, learnErrorVal);
			graphData.setElement(1, 0, learnEntropyVal);
			graphData.setElement(2, 0, trialErrorVal);
			graphData.setElement(3, 0, trialEntropyVal);
			
			endTime = System.nanoTime();
			// Nanoseconds are converted to milliseconds; a non-positive reading keeps the previous
			// lapTime, so totalTime still grows.
			double lapTime_ = (endTime - startTime)/1000000.0;
			if (lapTime_ > 0) {
				lapTime = lapTime_;
			}
			totalTime += lapTime;

			// With interval 5 this prints at epochs 0, 5, 10, ...; the ratio at epoch 0 covers one
			// epoch, and later ratios cover the five epochs since the last reset.
			if (i%interval == 0) {
				DJ.print_(" i=" + i);

				double correctRatio = correctCount/(double)trialCount * 100;
				DJ.print_(", 正答比率:correctRatio=", correctRatio + " %");
				trialCount = 0;
				correctCount = 0;
				
				learnErrorList.add(learnErrorVal);
				learnEntropyList.add(learnEntropyVal);
				trialErrorList.add(trialErrorVal);
				trialEntropyList.add(trialEntropyVal);

				// Shows the image last copied into inData as an 8×8 pattern.
				patternData1.reshape(inData);
				
				patternViewer.updatePattern(patternData0, patternData1);
				graphViewer.updateGraph(i, graphData);

				DJ.print_(", lapTime = ", lapTime);
				DJ.print("[msec]");
			}
			//  Stop Task
			Tensor.setStopCheckFlag();
			//    Pause checking loop
			synchronized(this) {
				try  {
					wait(1);
					if (pauseFlag) {
						wait();
					}
				} catch (java.lang.InterruptedException e) {
					DJ.print("***** ERROR ***** ImageRecognition.\n Exception occur in wait(sleepTime):"
							+ e.toString());
				}
			}
			if (abortFlag) {
				DJ._print("##### Abort action requested");
				// Setting epoch to i+1, the epochs run, ends the loop after this iteration.
				epoch = i + 1;
			}
		}
		DJ._print(" End of all epoch -------------------------------------------");
		DJ._printList("Learning SQ-Root Error" , learnErrorList);
		DJ.printList("Learning Entropy Error ", learnEntropyList);
		DJ.printList("Trial SQ-Root Error", trialErrorList);
		DJ.printList("Trial Entropy Error", trialEntropyList);
		DJ._print("Last Error ----------------------------------------------");

		// Epoch 0 always records, because 0 % interval is 0, so the lists are non-empty once at
		// least one epoch has run.
		int LastIndex = learnErrorList.size() - 1;
		DJ.print(learnErrorList.get(LastIndex)
				+ ", " + learnEntropyList.get(LastIndex)
				+ ", " + trialErrorList.get(LastIndex)
				+ ", " + trialEntropyList.get(LastIndex));

		DJ._print(" 抽出サンプルによる学習効果の検証 ----------------------------");

		// Runs the first ten trial indices, in their last shuffled order, with trial scaling and
		// no learning.
		trialFlag = true;
		for (int j = 0; j < 10; j++) {
			DJ._print("抽出サンプル:" + j);
			int trialIndex = trialIndexList.get(j);

			int correctDigit = targetText.getElement(0, trialIndex);
			DJ.print("正解文字:correctDigit=", correctDigit);

			inData.transposeRow(inputImageStd, trialIndex);
			forward(inData);
			DJ.print("試行出力:outLayer.y=", outLayer.y);

		}
		trialFlag = false;
		
		DJ._print(" End of leraning ==============================================");
		DJ.print_("・総実行時間：" + totalTime/1000 + " [sec]");
		// epoch holds the number of epochs actually run, because abort lowers it.
		double aveTime = totalTime/epoch;
		DJ.print(", 平均実行時間：" + aveTime + " [msec/epoch]");

		DJ.print_("・タスク終了日時：", TimeStamp.getTimeFormated());
		finishTime = System.currentTimeMillis();
		DJ.print(", タスク処理時間：" + (double)(finishTime - beginTime)/1000 + " [sec]");
	}
//======================================================================

	private void forward(DoubleTensor x) {
		// Each layer's output tensor is the next layer's input.
		midLayer0.forward(x);
		midLayer1.forward(midLayer0.y);
		outLayer.forward(midLayer1.y);
	}

	private void backward(DoubleTensor teach) {
		// The layers are walked in reverse, and each layer's dEdX becomes the dEdY of the layer
		// before it.
		outLayer.backward(teach);
		midLayer1.backward(outLayer.dEdX);
		midLayer0.backward(midLayer1.dEdX);
	}

	private void update() {
		midLayer0.update();
		midLayer1.update();
		outLayer.update();
	}

	/**
	 * Sums over column 0 only; e.g. y = (0.8, 0.2) and teach = (1, 0) give 0.04 + 0.04 = 0.08.
	 */
	private double getSquareError(DoubleTensor y, DoubleTensor teach) {
		double diff;
		double sum = 0;
		int nodeNum = y.getLength(Tensor.DIM_1ST);
		for (int k = 0; k < nodeNum; k++) {
			double yVal = y.getElement(k, 0);
			double teachVal = teach.getElement(k, 0);
			diff = yVal - teachVal;
			sum += diff * diff;
		}
		return sum;
	}

	/**
	 * With a one-hot teacher only the true class contributes; y = 0.8 there gives about -ln(0.8) ≈
	 * 0.223.
	 */
	private double getEntropyError(DoubleTensor y, DoubleTensor teach) {
		double yVal;
		double teachVal;
		double sum = 0.0;
		int nodeNum = y.getLength(Tensor.DIM_1ST);
		for (int k = 0; k < nodeNum; k++) {
			teachVal = teach.getElement(k ,0);
			yVal = y.getElement(k ,0);
			// 1e-7 avoids log(0)
			sum -= teachVal * Math.log(yVal + 1e-7);
		}
		return sum;
	}

//======================================================================
	//====================================================================
	private	class NeuralLayer {
		int preNodeNum;				// 前段のノード数
		int ownNodeNum;				// 自段のノード数

		DoubleTensor x;				// 自段入力[preNodeNum×1]
		DoubleTensor y;				// 自段出力[ownNodeNum×1]
		DoubleTensor u;				// 中間値u[ownNodeNum×1] = weight・x + bias
		DoubleTensor u_;			// uの中間値[ownNodeNum×1]
		DoubleTensor bias;			// biasの現在値[ownNodeNum×1]
		DoubleTensor weight;		// waight現在値[ownNodeNum×preNodeNum]
		DoubleTensor hBias;			// 和・二乗勾配ベクトル[ownNodeNum×1]
		DoubleTensor hWeight;		// 和・二乗勾配行列[ownNodeNum×preNodeNum]
		DoubleTensor dEdU;			// 誤差逆伝搬のためのu値での微分[ownNodeNum×1]
		DoubleTensor dEdX;			// 前段に誤差逆伝搬するための微分値[preNodeNum×1]
		DoubleTensor dEdB;			// バイアス・ベクトル偏微分[ownNodeNum×1]
		DoubleTensor dEdW;			// 重み・ベクトル偏微分[ownNodeNum×preNodeNum]
		DoubleTensor dEdB_sum;		// バッチ用のバイアス・ベクトル加算[ownNodeNum×1]
		DoubleTensor dEdW_sum;		// バッチ用の重み・ベクトル加算[ownNodeNum×preNodeNum]
		DoubleTensor dropOutTensor;	// ドロップ・アウトの停止ビットテンソル[ownNodeNum×1]
		DoubleTensor thinOutTensor;	// ドロップ・アウトの間引きビットテンソル[ownNodeNum×1]
		DoubleTensor x_T;			// 重み更新時の転置xベクトル[1×preNodeNum]
		DoubleTensor weight_T;		// 重み更新時の転置weight行列[preNodeNum×ownNodeNum]
		DoubleTensor sqrtB;			// バイアスのルートベクトル[ownNodeNum×1]

		//------------------------------------------------------------
		protected	NeuralLayer(int preNodeNum, int ownNodeNum) {
			this.preNodeNum = preNodeNum;
			this.ownNodeNum = ownNodeNum;

			x = DoubleTensor.DT.tensor(preNodeNum, 1);
			y = DoubleTensor.DT.tensor(ownNodeNum, 1);
			u = DoubleTensor.DT.tensor(ownNodeNum, 1);
			u_ = DoubleTensor.DT.tensor(ownNodeNum, 1);

			// Bias and weights start as Gaussian random values scaled by initialCoef.
			bias = DoubleTensor.DT.gaussianRandom(ownNodeNum, 1, initialCoef);
			weight = DoubleTensor.DT.gaussianRandom(ownNodeNum, preNodeNum, initialCoef);
			// The AdaGrad sums start at a small positive value, because AdaGrad divides by their
			// square root.
			hBias = DoubleTensor.DT.tensor(ownNodeNum, 1, 0.00000001);
			hWeight = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum, 0.00000001);

			dEdU = DoubleTensor.DT.tensor(ownNodeNum, 1);
			dEdX = DoubleTensor.DT.tensor(preNodeNum, 1);
			
			dEdB = DoubleTensor.DT.tensor(ownNodeNum, 1);
			dEdW = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);
			dEdB_sum = DoubleTensor.DT.tensor(ownNodeNum, 1);
			dEdW_sum = DoubleTensor.DT.tensor(ownNodeNum, preNodeNum);
			dropOutTensor = DoubleTensor.DT.tensor(ownNodeNum, 1, 1.0);

			dropOutTensor.getDropOut(dropOutRate);

			// Every element is 1 - dropOutRate, so with rate 0 trial outputs are unscaled.
			thinOutTensor = DoubleTensor.DT.tensor(ownNodeNum, 1, 1-dropOutRate);

			x_T = DoubleTensor.DT.tensor(1, preNodeNum);
			weight_T = DoubleTensor.DT.tensor(preNodeNum, ownNodeNum);
			sqrtB = DoubleTensor.DT.tensor(ownNodeNum, 1);
			DJ._print_(" preNodeNum = ", preNodeNum);
			DJ.print(", ownNodeNum = ", ownNodeNum);
		}

		//------------------------------------------------------------
		protected void update() {
			// バッチ
			bias.adaGrad(dEdB_sum, hBias, eta);
			// The bias and weight steps use the accumulated batch sums, and a new drop-out mask is
			// drawn for the following samples.
			weight.adaGrad(dEdW_sum, hWeight, eta);
			dropOutTensor.getDropOut(dropOutRate);
		}
	}
	//======================================================================
	private class MiddleLayer extends NeuralLayer{
		private MiddleLayer(int preNodeNum, int ownNodeNum) {
			super(preNodeNum, ownNodeNum);
		}

		private void forward(DoubleTensor x) {
			this.x = x;
			// Computes u = weight·x + bias, a [ownNodeNum×preNodeNum]·[preNodeNum×1] product.
			u_.dot(weight, x);
			u.add(u_, bias);
			// ReLU: u = -0.3 gives 0, and u = 1.2 gives 1.2.
			for (int i = 0; i < ownNodeNum; i++){
				double eleU = u.getElement(i, 0);
				if (eleU <= 0) {
					y.setElement(i, 0, 0.0);
				} else {
					y.setElement(i, 0, eleU);
				}
			}
			if (trialFlag) {
				y.mul(y, thinOutTensor);
			} else {
				y.mul(y, dropOutTensor);
			}
		}

		private void backward(DoubleTensor dEdY) {
			// The gradient passes through ReLU using u, then the same mask as forward, so a
			// dropped node gets zero gradient.
			dEdU.diffReLU(u, dEdY);
			if (trialFlag) {
				dEdU.mul(dEdU, thinOutTensor);
			} else {
				dEdU.mul(dEdU, dropOutTensor);
			}
			// The outer product dEdU·xᵀ, [own×1]·[1×pre], gives a gradient the shape of weight.
			x_T.transpose(x);
			dEdW.dot(dEdU, x_T);
			// dEdB becomes the same tensor object as dEdU, not a copy.
			dEdB = dEdU;
			weight_T.transpose(weight);
			// Uses the weights before the batch update, and the result feeds the previous layer's
			// backward.
			dEdX.dot(weight_T, dEdU);

			dEdB_sum.add(dEdB_sum, dEdB);
			dEdW_sum.add(dEdW_sum, dEdW);
		}
	}
	//======================================================================
	private class OutputLayer extends NeuralLayer{
		private OutputLayer(int preNodeNum, int ownNodeNum) {
			super(preNodeNum, ownNodeNum);
		}

		private void forward(DoubleTensor x) {
			this.x = x;
			u_.dot(weight, x);
			u.add(u_, bias);
			// The softmax turns u into ten positive outputs that sum to 1.
			y.softmax(u);
		}

		private void backward(DoubleTensor teacher) {
			// For softmax with cross-entropy, the gradient at u is y - teacher; e.g. y = (0.7,
			// 0.3) and teacher = (1, 0) give (-0.3, 0.3).
			dEdU.sub(y, teacher);
			dEdB = dEdU;
			x_T.transpose(x);
			dEdW.dot(dEdU, x_T);
			weight_T.transpose(weight);
			dEdX.dot(weight_T, dEdU);

			dEdB_sum.add(dEdB_sum, dEdB);
			dEdW_sum.add(dEdW_sum, dEdW);
		}
	}
}
