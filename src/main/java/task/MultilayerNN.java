/*
 * Trains a two-layer network to reproduce the exclusive OR of two random bits: a sigmoid hidden
 * layer feeds a step output layer. Progress goes to a pattern viewer and a graph viewer. runTask
 * builds both viewers and then calls exOR. exOR generates the samples, then on each epoch visits
 * them in a freshly shuffled order: forward through MiddleLayer then OutputLayer, backward from
 * OutputLayer to MiddleLayer, then an update of both. The layers read eta and initialCoef from the
 * enclosing instance and keep references to their input vectors, so each sample's forward,
 * backward and update must finish before the next sample overwrites the input.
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

/**
 * 説明　　：　多層ニューラルネットによる排他的論理和の学習<br>
 */
public class MultilayerNN extends Task
{
// ##### パラメータの宣言 #####
int epoch = 50;           // epoch数
/**
 * An epoch is displayed when i % interval == interval-1: with 1 that is every epoch, with 5 it is
 * i = 4, 9, 14 and so on.
 */
int interval = 1;         // 経過・結果表示の間引き
double initialCoef = .5;  // 学習パラメータの初期値
/**
 * Step size of plain gradient descent in both layers' update(): each bias and weight moves by -eta
 * times its gradient.
 */
double eta = .5;             // 学習係数
/**
 * Samples are random bit pairs, so among 64 the four input patterns repeat and need not appear
 * equally often.
 */
int dataNum = 64;           // 学習データ数
int inNodeNum = 2;        // 入力層のノード数
int midNodeNum = 2;       // 中間層のノード数
int outNodeNum = 1;       // 出力層のノード数
// ##### 変数の宣言 #####
private MiddleLayer midLayer;
private OutputLayer outLayer;
private long beginTime = 0L;   // タスク開始時間[msec] 
private long finishTime = 0L;  // タスク終了時間[msec]
private long startTime = 0L;   // 時間計測開始時[nsec]
private long endTime = 0L;     // 時間計測終了時[nsec]
/**
 * Last positive per-epoch duration in msec; if a measurement comes out as zero, the previous value
 * is kept.
 */
private double lapTime = 0.;
private double totalTime = 0.;
//##### ビューアの宣言 #####
PatternViewerLauncher patternViewerLauncher;
PatternViewer patternViewer;
/**
 * exOR replaces this with a 4 x dataNum tensor, and that tensor is what the viewer receives on
 * each update.
 */
DoubleTensor patternData;       
GraphViewerLauncher graphViewerLauncher;
GraphViewer graphViewer;
/**
 * Row 0 gets the squared error of the last sample in an epoch, row 1 the epoch mean.
 */
DoubleTensor graphData;         

@Override
public void runTask()
{
  DJ._print("・タスク開始日時：",TimeStamp.getTimeFormated());
  beginTime = System.currentTimeMillis();
  // The four rows match what exOR later fills: input 0, input 1, output and teacher value.
  patternData = DoubleTensor.DT.tensor(4,1,0.); // ■パターンビューアのデータ
  patternViewerLauncher = DJ.pattern(  // パターンビューアの作成
    PatternViewer.PATTERN_LOGIC    // 入力数
  , patternData      // ビューア用データ(xn*2+Y+D)
  );
  graphData = DoubleTensor.DT.tensor(2,1,0.); // ■グラフビューアのデータ
  // The two series names match the two rows of graphData.
  graphViewerLauncher = DJ.graph(  // グラフビューアの作成
    epoch      // パラメータ
  , interval   //
  , new String[] {"squareError","aveError"}  //
  , graphData
  );
  
  exOR();
}

/**
 * 
 * 説明　　：　排他的論理和の学習<br>
 * 引数　　：　なし<br>
 * 戻り値　：　なし<br>
 */
public void exOR()
{
  DJ._print("MultilayerNN.exOR() ==================");
// 各種パラメータの表示
  DJ.print("・パラメータ");
  DJ.print_(" initialCoef=",initialCoef);
  DJ.print_(", eta=",eta);
  DJ.print_(", epoch=",epoch);
  DJ.print_(", interval=",interval);
  DJ.print(", 学習データ数：",dataNum);
  DJ._print("　各層のニューロン数");
  DJ.print_(" 入力層：",inNodeNum);
  DJ.print_(", 中間層：",midNodeNum);
  DJ.print(", 出力層：",outNodeNum);
// 入力データと正解データを作成
// 　　各列が１つのデータ。
// 　　正解データも同様。
  DJ._print("・入力データと正解データを作成");
  // Each column is one sample: rows 0 and 1 hold the bits as 0/1, and correctData holds their
  // exclusive OR at the same position. For example, bits 1,0 give 1 and bits 1,1 give 0.
  IntegerTensor inputData = IntegerTensor.IT.tensor(2, dataNum, 0);
  IntegerTensor correctData = IntegerTensor.IT.tensor(dataNum	, 0);
  for (int i=0; i<dataNum; i++)
  {
    boolean b0 =DJ.getRandom().nextBoolean();
    boolean b1 =DJ.getRandom().nextBoolean();
    boolean bExor = b0 ^ b1;
    inputData.setElement(0, i, DJ.boolToInt(b0));
    inputData.setElement(1, i, DJ.boolToInt(b1));
    correctData.setElement(i, DJ.boolToInt(bExor));
  }
// ネットワークに入力するデータを非順序化する
   ArrayList<Integer> indexList=DJ.permutationRandom(dataNum);
   DJ.print("inputData",inputData);  
   DJ.print("correctData",correctData);  
// 描画系用配列
  ArrayList<Double> xValue0 = new ArrayList<Double>();//../計算用データ(逐次）
  ArrayList<Double> xValue1 = new ArrayList<Double>();//../計算用データ(逐次）
  ArrayList<Double> yValue = new ArrayList<Double>();  // ../計算用データ(逐次）
  ArrayList<Double> tValue = new ArrayList<Double>();  // ../計算用データ(逐次）
  ArrayList<Double> eValue = new ArrayList<Double>();  // ../計算用データ(逐次）
  DoubleTensor plotX0 = DoubleTensor.DT.tensor(xValue0);//../表示用データ(逐次）
  DoubleTensor plotX1  = DoubleTensor.DT.tensor(xValue1);  // ../表示用データ(逐次）
  DoubleTensor plotY  = DoubleTensor.DT.tensor(yValue);  // ../表示用データ（逐次）
  DoubleTensor plotT = DoubleTensor.DT.tensor(tValue);  // ../表示用データ(逐次）
  DoubleTensor plotE  = DoubleTensor.DT.tensor(eValue);  // ../表示用データ(逐次）
  // One column per presentation position j, so each display shows the latest epoch's samples in
  // shuffled order.
  patternData =  DoubleTensor.DT.tensor(4,dataNum,0.);  // ../ビューア用データ
// 計算用配列
  DoubleTensor inData  = DoubleTensor.DT.tensor(inNodeNum,1);  // 入力ベクトル
  DoubleTensor teachData  = DoubleTensor.DT.tensor(outNodeNum,1);  // 教師ベクトル
  
// ニューラルネットの各層を初期化
  DJ._print("・ニューラルネットの各層の初期化");
  // The hidden layer's output vector y is handed by reference to the output layer as its input.
  midLayer = new MiddleLayer(inNodeNum, midNodeNum);
  outLayer = new OutputLayer(midNodeNum, outNodeNum);
  // The viewers may not exist yet at this point; the display block retries while they are null.
  patternViewer = patternViewerLauncher.getPatternViewer(); // ビューアの取得
  graphViewer = graphViewerLauncher.getGraphViewer();
// #####  メイン処理 #####
// ##### 変数の初期化 #####
  double x0Val=0.;                      // 入力 X0
  double x1Val=0.;                      // 入力 X1
  double yVal=0.;                      // 出力 Y
  double teachVal=0.;                   // 教師信号 T
  double eVal=0.;                       // 系列誤差
  double squareError=0.;                // 自乗誤差
  double meanError=0.;                 // 自乗誤差和
  DJ._print(" ##### ニューラルネットの学習開始 #####");
  // Runs epoch+1 passes, i = 0..epoch; abortFlag ends it early by lowering epoch.
  for (int i=0; i<epoch+1; i++)        // epochループ開始
  {
    // The index list is reshuffled every epoch, so the order changes while inputData and
    // correctData stay fixed; j is a position in that order, not a data column.
    startTime = System.nanoTime();      // 経過時間計測用タイマー開始
//   各入力データ、教師データのインデックスをシャッフル
    Collections.shuffle(indexList);     
    for (int j = 0; j < dataNum; j++)  // 各データループ開始
    {  
// ########## ニューラルネットの計算 ############
//入力層 -> 中間層
      int index = indexList.get(j);
      x0Val = inputData.getElement(0,index);  // 入力データのセット
      x1Val = inputData.getElement(1,index); 
      inData.setElement(0,0,x0Val);
      inData.setElement(1,0,x1Val);
      midLayer.forward(inData);       // inData => midLayer
//中間層 ->　出力層
      outLayer.forward(midLayer.y);    // midLayer => outLayer
//出力層 <- 教師信号
      teachVal = correctData.getElement(index);          // 教師データのセット
      teachData.setElement(0,0,teachVal);
      // The output backward must precede midLayer.backward, which consumes outLayer.dEdX. Both
      // backward passes run before any update, so every gradient of the sample comes from the
      // weights used in forward.
      outLayer.backward(teachData);    //教師信号
//中間層 <- 出力層
      midLayer.backward(outLayer.dEdX);//outLayer => midLayer
// ########## ニューラルネットの学習 ###############
      midLayer.update();
      outLayer.update();
// ########## 主グラフ用 ###############
      yVal = outLayer.y.getElement(0,0);  // Y=出力値
      eVal = yVal - teachVal;          // 系列誤差
      // Half squared error: for example, y=1 and t=0 give e=1 and 0.5. It is summed over the epoch
      // in meanError.
      squareError = (eVal*eVal)/2.;    // 自乗誤差
      meanError += squareError;        // 自乗誤差の加算
// ########## グラフ用配列(epoch) #########
      xValue0.add(x0Val);             // 入力0
      xValue1.add(x1Val);             // 入力1
      yValue.add(yVal);               // 出力値
      tValue.add(teachVal);           // 教師値
// ########## ビューア用の配列 #########
      patternData.setElement(0,j,x0Val); // 入力0
      patternData.setElement(1,j,x1Val); // 入力1
      patternData.setElement(2,j,yVal);   // 出力値 
      patternData.setElement(3,j,teachVal);   // 教師値
    } // dataループ終了
// ########## グラフ用配列(dataループ) ########
    double aveError=meanError/dataNum;  // エポック内自乗誤差平均値
    meanError=0.;                       // 
    eValue.add(aveError);               //
    // squareError here belongs only to the last sample of the epoch; it is not an epoch aggregate.
    graphData.setElement(0,0,squareError);
    graphData.setElement(1,0,aveError);
// ##### 経過時間の記録 #####
    endTime = System.nanoTime();      // 経過時間計測用タイマー停止
    // Converts nsec to msec; a zero reading keeps the previous lapTime, so totalTime still grows.
    double lapTime_ = (endTime-startTime)/1.0e6; // lapTime（現在）
    if (lapTime_>0.) lapTime = lapTime_;         // lapTime（過去）
    totalTime += lapTime;                        // totalTime
// ##### 表示 #####
    if (i % interval == interval-1)
    {
      DJ._print_(" i="+i);                    // エポック番号の表示
      DJ.print_(", squareError = ",squareError); 
      DJ.print(", aveError = ",aveError);
// ########## グラフ用配列(接続）##########
      plotX0 = DoubleTensor.DT.tensor(xValue0);  // 逐次データの接続
      plotX1 = DoubleTensor.DT.tensor(xValue1);  // 逐次データの接続
      plotY = DoubleTensor.DT.tensor(yValue);  // 逐次データの接続
      plotT = DoubleTensor.DT.tensor(tValue);  // 逐次データの接続
      plotE = DoubleTensor.DT.tensor(eValue);  // 逐次データの接続
      xValue0.clear();                      // 逐次データ消去
      xValue1.clear();                      // 逐次データ消去
      yValue.clear();                      // 逐次データ消去
      tValue.clear();                      // 逐次データ消去
// ########## ビューアの表示 #########
      if (patternViewer == null) 
              patternViewer = patternViewerLauncher.getPatternViewer();
      // A launcher may deliver its viewer later, so a null viewer is fetched again at each display
      // and drawing is skipped while it is absent.
      if (patternViewer != null)
        patternViewer.updatePattern(patternData);  // パターンの表示
      if (graphViewer == null) 
              graphViewer 
                     = graphViewerLauncher.getGraphViewer();
      if (graphViewer != null)
        graphViewer.updateGraph(i,graphData);  // グラフの表示
      DJ.print_(" lapTime = ",lapTime);
      DJ.print("[msec]");
    } // 表示終了
    
// ##### 中断または一時停止 #####
    synchronized (this)  
    {
    // wait(1) releases the monitor for about 1 ms. With pauseFlag set, wait() blocks until
    // something calls notify on this instance. An InterruptedException is only printed, and
    // training continues.
    try  
    {
        wait(1);                  // 1ms の休息
        if (pauseFlag) wait();    // 一時停止フラグON->ロック
    }   
    catch (InterruptedException ex )  
    {  
        DJ.print("***** ERROR ***** MultilayerNN.\n Exception occur in wait(sleepTime):"+ex.toString());  // エラー処理
    }  
    } //synchronized ブロック終了
    
    // Setting epoch to i makes the next test i+1 < epoch+1 false, so this is the last pass, and
    // the final report shows the aborted epoch number.
    if (abortFlag)
    {
      DJ._print("##### Abort action requested");
      epoch = i;  //epochの終了
    }

  }   // epochループの終了
  DJ._print(" End of all epoch ---------------");  
// ##### 各層の変数の表示 #####
  DJ._print("・各層の変数の最終値");
  DJ.print(" Last epoch = ",epoch);
  DJ._print("　中間層のバイアスと重み");
  DJ.print(" midLayer.bias",midLayer.bias);
  DJ.print(" midLayer.weight",midLayer.weight);
  DJ._print("　出力層のバイアスと重み");
  DJ.print("outLayer.bias",outLayer.bias);
  DJ.print("outLayer.weight",outLayer.weight);
  DJ._print("　入力、出力、正解値、平均誤差");
  // plotX0 to plotT hold the samples since the last display; plotE holds the mean error of every
  // epoch.
  DJ.print(" plotX0",plotX0);   // 各変数の最終値
  DJ.print(" plotX1",plotX1);
  DJ.print(" plotY",plotY);
  DJ.print(" plotT",plotT);
  DJ.print(" ploatE",plotE); 
 // ##### 経過時間の記録と表示 #####
  DJ._print_("・総実行時間："+totalTime/1000.+" [sec]");
  // The loop ran epoch+1 passes, also after an abort.
  double aveTime = totalTime/(epoch+1);
  DJ.print(", 平均実行時間："+aveTime+" [msec/epoch]");
  DJ.print_("・タスク終了日時：",TimeStamp.getTimeFormated());
  finishTime = System.currentTimeMillis();
  // Wall-clock span from the start of runTask. It includes viewer setup, display and waits, which
  // totalTime leaves out.
  DJ.print(", タスク処理時間："+(finishTime-beginTime)/1000.+" [sec]");
}
  /**
   *<b>中間層クラス</b>
   */
  private class MiddleLayer
  {
   int preNodeNum;   // 前段（入力層）のノード数
   int ownNodeNum;   // 自身（中間層）のノード数
// フォワード計算用
   DoubleTensor x;   // 前段からの入力ベクトル 
   /**
    * y = sigmoid(u). The output layer's forward reads it, and backward uses it again for the
    * sigmoid derivative.
    */
   DoubleTensor y;   // 出力ベクトル
   DoubleTensor u;   // ネット値
   DoubleTensor u_;  // W・x
   DoubleTensor bias;    // バイアス(c)
   /**
    * Shape ownNodeNum x preNodeNum, so W·x maps an input column to one net value per unit.
    */
   DoubleTensor weight;  // 重み（w）
// バックワード計算用
   DoubleTensor dEdU;
   /**
    * Gradient with respect to this layer's input, W_T·dEdU, with length preNodeNum.
    */
   DoubleTensor dEdX;
   /**
    * After backward this is the same tensor as dEdU, not a separate one.
    */
   DoubleTensor dEdB;
   DoubleTensor dEdW;
// 転置ベクトル・行列
   DoubleTensor x_T;      // xの転置
   /**
    * Allocated once and overwritten by each backward call.
    */
   DoubleTensor weight_T; // weightの転置
  private MiddleLayer(int preNodeNum, int ownNodeNum)
  {
   this.preNodeNum = preNodeNum;
   this.ownNodeNum = ownNodeNum;
// フォワード計算用
   y = DoubleTensor.DT.tensor(ownNodeNum,1);
   u = DoubleTensor.DT.tensor(ownNodeNum,1);
   u_ = DoubleTensor.DT.tensor(ownNodeNum,1);
   // Bias and weights start as Gaussian random values generated with initialCoef; the other
   // tensors are only shaped here.
   bias  = DoubleTensor.DT.gaussianRandom(ownNodeNum,1,initialCoef);
   weight = DoubleTensor.DT.gaussianRandom(ownNodeNum,preNodeNum,initialCoef);
// バックワード計算用
   dEdU = DoubleTensor.DT.tensor(ownNodeNum,1);
   dEdX = DoubleTensor.DT.tensor(preNodeNum,1);
   dEdB = DoubleTensor.DT.tensor(ownNodeNum,1);
   dEdW = DoubleTensor.DT.tensor(ownNodeNum,preNodeNum);
// 転置ベクトル・行列
   x_T = DoubleTensor.DT.tensor(1,preNodeNum);
   weight_T = DoubleTensor.DT.tensor(preNodeNum,ownNodeNum);
   }
/**
 * フォワード計算：<p>
 * 説明　　：　u=W・x+b　⇒　y=Sigmoid(u)<br>
 * 引数　　：　xはモジュール外で作成する入出力ベクトル<br>
 * 戻り値　：　なし<br>
 */
  private void forward(DoubleTensor x)
  {
   // Stores a reference: backward uses this x, so the caller's vector must still hold the forward
   // input at that time.
   this.x = x;
// u = W・x+b 
   u_.dot(weight,x); // ネット値計算
   u.add(u_,bias);  // ネット値計算
// y = sigmoid(u)
   y.sigmoid(u);  // 中間層出力の計算
  }
 // ##### バックワード計算 #########
/**
 * バックワード計算：<p>
 * 説明　　：dEdWの計算　(1)dEdU=(dY/dU)*(dE/dY)※＊(2)dEdW=dEdU*X_T<p>
 * 引数　　：　(1)dEdY：　１つ上位の層のdEdX
 *          ＊　アダマール積
 * 戻り値　：　なし<br>
 */
  private  void backward(DoubleTensor dEdY)
  {
// dEdU(＝dEdB)の計算
//   dsigmoid関数を介してyから計算
    dEdU.diffSigmoid(y,dEdY);  // ＝敏感度
// ### dEdWの算出 ###
//   dEdW = dEdU*X'
    x_T.transpose(x);
    // Outer product of the ownNodeNum sensitivities with the input row gives one gradient per
    // weight. For example, dEdU=(0.1,-0.2) and x=(1,0) give rows (0.1,0) and (-0.2,0).
    dEdW.dot(dEdU, x_T);
    // The bias gradient equals the sensitivity because u depends on b with coefficient 1; this
    // line assigns the reference.
    dEdB = dEdU;
// ### dEdWの算出終了 ###
// dEdXの計算
//   １つ下位の層にこの値が出力される
// dEdX = (W_T)*dEdUの計算
   weight_T.transpose(weight); 
   // Uses the weights before update, so the value handed down matches the forward pass.
   dEdX.dot(weight_T,dEdU); 
  }  
/**
 * 重み、バイアスの変化量Δの計算と更新：<p>
 * 引数　　：　なし<br>
 * 戻り値　：　なし<br>
 */
  private void update()
  {
    // Gradient descent on the latest backward result: for example, eta=0.5, bias 0.3 and dEdB 0.2
    // give 0.3-0.1 = 0.2.
    for (int i=0; i<ownNodeNum; i++)
    {
      double bias_ = bias.getElement(i,0);
      double dEdB_ = dEdB.getElement(i,0);
      bias_ = bias_ - eta*dEdB_;
      bias.setElement(i,0,bias_);
      for (int j=0; j<preNodeNum; j++)
      {
        double weight_ = weight.getElement(i,j);
        double dEdW_ = dEdW.getElement(i,j);
        weight_ = weight_ - eta*dEdW_;
        weight.setElement(i,j,weight_);
      }
    }
  }  
 }  
/**
 * <b>出力層モジュール</b>
 * 説明　　：　ステップ関数動作の出力層
 */
 private class OutputLayer
  {
   int preNodeNum;   // 前段（中間層）のノード数
   int ownNodeNum;   // 自身（出力層）のノード数
// フォワード計算用
   DoubleTensor x;   // 前段からの入力ベクトル 
   DoubleTensor y;   // 出力ベクトル
   DoubleTensor u;   // ネット値
   DoubleTensor u_;  // W・x
   DoubleTensor bias;    // バイアス(c)
   DoubleTensor weight;  // 重み（w）
// バックワード計算用
   DoubleTensor dEdU;
   DoubleTensor dEdX;
   DoubleTensor dEdB;
   DoubleTensor dEdW;
// 転置ベクトル・行列
   DoubleTensor x_T;      // xの転置
   DoubleTensor weight_T; // weightの転置
  private OutputLayer(int preNodeNum, int ownNodeNum)
  {
   this.preNodeNum = preNodeNum;
   this.ownNodeNum = ownNodeNum;
// フォワード計算用
   y = DoubleTensor.DT.tensor(ownNodeNum,1);
   u = DoubleTensor.DT.tensor(ownNodeNum,1);
   u_ = DoubleTensor.DT.tensor(ownNodeNum,1);
   bias  = DoubleTensor.DT.gaussianRandom(ownNodeNum,1,initialCoef);
   weight = DoubleTensor.DT.gaussianRandom(ownNodeNum,preNodeNum,initialCoef);
// バックワード計算用
   dEdU = DoubleTensor.DT.tensor(ownNodeNum,1);
   dEdX = DoubleTensor.DT.tensor(preNodeNum,1);
   dEdB = DoubleTensor.DT.tensor(ownNodeNum,1);
   dEdW = DoubleTensor.DT.tensor(ownNodeNum,preNodeNum);
// 転置ベクトル・行列
   x_T = DoubleTensor.DT.tensor(1,preNodeNum);
   weight_T = DoubleTensor.DT.tensor(preNodeNum,ownNodeNum);
   }
  
/**
 * フォワード計算：<p>
 * 説明　　：　u=W・x+b　⇒　y=Step(u)<br>
 * 引数　　：　xはモジュール外で作成する入出力ベクトル<br>
 * 戻り値　：　なし<br>
 */
  private void forward(DoubleTensor x)
  {
   // Same reference rule as MiddleLayer.forward; here x is midLayer.y itself.
   this.x = x;
// u = W・x＋b 
   u_.dot(weight,x); // ネット値計算
   u.add(u_,bias);  // ネット値計算
// y = step(u)
   y.step(u);  // 出力層出力の計算
  }
/**
 * バックワード計算：<p>
 * 説明　　：教師信号を使った計算<p>
 * 　　　　.dEdU(=dEdB)の計算　 dEdU=y（出力値）-(教師）
 * 　　　　.dEdWの計算　　     　dEdW=dEdU*X_T
 * 　　　　.dEdXの計算　　     　dEdX=W_T*dEdU
 * 引数　　：　c：　教師信号ベクトル
 * 戻り値　：　なし<br>
 */
  private  void backward( DoubleTensor c)  // ../col_vector
  {
  // Only element 0 is used, so this handles a single output node. No step derivative is applied:
  // the raw difference y - t becomes dEdU. For example, y=0 and t=1 give -1, which raises the bias
  // by eta in update.
  double y_ = y.getElement(0,0);
  double t_ = c.getElement(0,0);
  double e = y_-t_; // 広義の系列誤差
  dEdU.setElement(0,0,e); // ei=dEdUi
  
  // A reference assignment: dEdB and dEdU are afterwards one tensor.
  dEdB = dEdU;
// ### dEdWの算出 ###
//   dEdW = dEdU*X'
    x_T.transpose(x);
    // Same outer product as the hidden layer: one gradient per weight from error times the hidden
    // output.
    dEdW.dot(dEdU, x_T);
// ### dEdWの算出終了 ###
// dEdXの計算
//   １つ下位の層にこの値が出力される
   weight_T.transpose(weight); 
   // Becomes midLayer.backward's dEdY and is computed from the weights before this sample's
   // update.
   dEdX.dot(weight_T,dEdU);
  }    
/**
 * 重み、バイアスの変化量Δの計算と更新：<p>
 * 引数　　：　なし<br>
 * 戻り値　：　なし<br>
 */
  private void update()
  {
    // Same descent step as MiddleLayer.update, applied to the gradients from the latest backward
    // call.
    for (int i=0; i<ownNodeNum; i++)
    {
      double bias_ = bias.getElement(i,0);
      double dEdB_ = dEdB.getElement(i,0);
      bias_ = bias_ - eta*dEdB_;
      bias.setElement(i,0,bias_);
      for (int j=0; j<preNodeNum; j++)
      {
        double weight_ = weight.getElement(i,j);
        double dEdW_ = dEdW.getElement(i,j);
        weight_ = weight_ - eta*dEdW_;
        weight.setElement(i,j,weight_);
      }
    }
  }
 }  
}
