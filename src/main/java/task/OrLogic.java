/*
 * Trains one LinearLayer with the step activation to reproduce logical OR on the four input
 * combinations, reporting progress to a pattern viewer and a graph viewer. runTask creates the
 * viewers and calls orLogic, which builds the truth table. On each epoch orLogic shuffles the
 * sample order, and for each sample it writes the inputs into the layer's x array, calls forward,
 * sets the teacher value in c, then calls backward and update. Error and viewer data are gathered
 * only on epochs that hit the display interval, and between epochs the loop waits on this instance
 * to honor pauseFlag and abortFlag.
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
 * タスク：　線形出力層による論理和の学習<br>
 * 説明　　：　step関数による線形出力層<br>
 */
  public class OrLogic extends Task
{
// ##### パラメータの宣言 #####
int epoch = 20;           // epoch数
/**
 * The flag is set when i % interval == interval-1: with 1 every epoch, with 4 at i = 3, 7, 11 and
 * so on.
 */
int interval = 1;         // 経過・結果表示の間引き
double initialCoef = .1;  // 学習パラメータの初期値
double eta = .01;               // 学習係数
int dataNum = 4;           // 学習データ数
int inNodeNum = 2;        // 入力層のノード数
int outNodeNum = 1;       // 出力層のノード数
// ##### 変数の宣言 #####
private LinearLayer outputLayer;
/**
 * Decided once per epoch. On other epochs no error or pattern data is collected, so aveError comes
 * out as 0 there.
 */
private boolean intervalFlag = false;
private long startTime = 0L;   // 時間計測開始時[nsec]
private long endTime = 0L;     // 時間計測終了時[nsec] 
private double lapTime = 0.,totalTime = 0.;
// ##### ビューアの宣言 #####
PatternViewerLauncher patternViewerLauncher;
PatternViewer patternViewer;
double[][] patternData;         
GraphViewerLauncher graphViewerLauncher;
GraphViewer graphViewer;
double[] graphData;  

@Override
public void runTask()
{    // ##### 初期化処理 #####
  // Rows hold input 0, input 1, output and teacher value, one column per sample.
  patternData = new double[4][dataNum]; // パターンビューアのデータ
  patternViewerLauncher = DJ.pattern(  // パターンビューアの作成
    PatternViewer.PATTERN_LOGIC    // 入力数
  , patternData      // ビューア用データ(xn*2+Y+D)
  );
  graphData = new double[2]; // グラフビューアのデータ
  graphViewerLauncher = DJ.graph(  // グラフビューアの作成
    epoch      // パラメータ
  , interval   //
  , new String[] {"squareError","aveError"}  //
  , graphData
  );
  
  orLogic();
}     

/**
 * 
 * 説明　　：　線形出力層による論理和の学習<br>
 * 引数　　：　なし<br>
 * 戻り値　：　なし<br>
 */

 public void orLogic()
{
// 各種パラメータの表示      
  DJ._print("OrLogic.orLogic() ==================");  
  DJ.print("・パラメータ");
  DJ.print_(" initialCoef=",initialCoef);
  DJ.print_(", eta=",eta);
  DJ.print_(", epoch=",epoch);
  DJ.print_(", interval=",interval);
  DJ.print(", 学習データ数：",dataNum);
  DJ._print_(" 入力の個数：",inNodeNum);
  DJ.print(", 出力の個数：",outNodeNum);
// 入力データと正解データを作成    
  DJ._print("・入力データと正解データを作成");
  int[][] inputData = new int[dataNum][2]; // 入力データ	
  int[] correctData = new int[dataNum];   // 教師データ
  // The four rows are all input combinations; the loop indexes them by i, so dataNum above 4 would
  // run past this table.
  boolean[][] booleanData = new boolean[][]
    {{false,false},{false,true},{true,false},{true,true}};
  for (int i=0; i<dataNum; i++)
  {
    // OR of the two bits: for example, false,true gives true, stored as 1.
    boolean bVal = booleanData[i][0] | booleanData[i][1];      
    inputData[i][0] = DJ.boolToInt(booleanData[i][0]);      
    inputData[i][1] = DJ.boolToInt(booleanData[i][1]);      
    correctData[i] = DJ.boolToInt(bVal);
  }
// インデックスをランダムに非順序化   
   ArrayList<Integer> indexList=DJ.permutationRandom(dataNum);
   DJ.print("inputData",inputData);  
   DJ.print("correctData",correctData);  
// 描画系用配列   
  patternData = new double[4][dataNum]; // ビューア用配列 
// outputLayerの各層を初期化
  DJ._print("・ニューラルネットの各層の初期化");  
  DJ.print(" outLayer  = new Layer(inNodeNum, outNodeNum)");
  outputLayer  = new LinearLayer(inNodeNum, outNodeNum);
  // The activation is chosen by the name string passed to initialize.
  outputLayer.initialize(eta,initialCoef,"active.Step",0);
  // The layer is driven through these arrays: inputs go into x and teacher values into c before
  // forward and backward, and y and e are read afterwards.
  double[] x = outputLayer.getX(); // 入力ベクトル
  double[] y = outputLayer.getY(); // 出力ベクトル
  double[] e = outputLayer.getE(); // 誤差
  double[] c = outputLayer.getC();  // 正解データ
// ビューア
  patternViewer = patternViewerLauncher.getPatternViewer(); // ビューアの取得
  graphViewer = graphViewerLauncher.getGraphViewer();
// #####  ニューラルネットのメイン処理 #####
// ##### 変数の初期化 #####
  double squareError=0.;                // 自乗誤差
  double meanError=0.;                 // 自乗誤差和
  DJ._print("・実行開始時刻：",TimeStamp.getTimeFormated());
  DJ._print(" ##### ニューラルネットの学習開始 #####");
  for (int i=0; i<epoch+1; i++)        // epochループ開始
  {
    // Fixed for the whole epoch, so collection and display are both switched by it.
    intervalFlag = i % interval == interval-1;
   startTime = System.nanoTime();      // 経過時間計測用タイマー開始
//   各入力データ、教師データのインデックスをシャッフル 
     Collections.shuffle(indexList);     
     for (int j = 0; j < dataNum; j++)    // 各データループ開始 
     {  
// ########## ニューラルネットの計算 ############       
     int index = indexList.get(j);  // シャッフル後のインデックス
     // Only two inputs are copied, matching inNodeNum = 2.
     for (int k=0; k<2; k++) x[k] = inputData[index][k];
     outputLayer.forward();
// 出力層 <- 教師信号
     c[0] = correctData[index];
     outputLayer.backward(c); //教師信号
// データの更新     
     outputLayer.update();
// ########## 主グラフ用 ###############   
    if (intervalFlag)
    {
      // e[0] is read after update; for example, e[0] = -1 gives 0.5.
      squareError = (e[0]*e[0])/2.;    // 自乗誤差
      meanError += squareError;        // 自乗誤差の加算    
// ########## ビューア用の配列 #########
      patternData[0][j] = x[0]; // 入力0
      patternData[1][j] = x[1]; // 入力1
      patternData[2][j] = y[0];   // 出力値 
      patternData[3][j] = c[0];   // 教師値
     }
    } // dataループ終了
// ########## グラフ用配列(dataループ) ######## 
    double aveError=meanError/dataNum;  // エポック内自乗誤差平均値
    meanError=0.;                       // 
// ##### 経過時間の記録 #####
    endTime = System.nanoTime();      // 経過時間計測用タイマー停止
    // Converts nsec to msec; a zero reading keeps the previous lapTime.
    double lapTime_ = (endTime-startTime)/1.0e6; // lapTime（現在）
    if (lapTime_>0.) lapTime = lapTime_;         // lapTime（過去）
    totalTime += lapTime;                        // totalTime
// ##### 表示 #####       
    if (intervalFlag)
    {  
      DJ._print_(" i="+i);                    // エポック番号の表示
      DJ.print_(", squareError = ",squareError);
      DJ.print(", aveError = ",aveError);
// ########## ビューアの表示 #########
      if (patternViewer == null) 
              patternViewer = patternViewerLauncher.getPatternViewer();
      if (patternViewer != null)
      {
        patternViewer.updatePattern(patternData);  // パターンの表示
      }
      if (graphViewer == null) 
              graphViewer = graphViewerLauncher.getGraphViewer();
      if (graphViewer != null)
      {
        // graphData is filled only when a graph viewer exists.
        graphData[0] = squareError;
        graphData[1] = aveError;
        graphViewer.updateGraph(i,graphData);  // グラフの表示
      }
      DJ.print_(" lapTime = ",lapTime);
      DJ.print("[msec]");
    } // 表示終了
// ##### 中断または一時停止 ##### 
    synchronized (this)  
    {
    try  
    {
        // wait(1) releases the monitor for about 1 ms. With pauseFlag set, wait() blocks until
        // notify on this instance. An interruption is only printed.
        wait(1);                  // 1ms の休息
        if (pauseFlag) wait();    // 一時停止フラグON->ロック 
    }   
    catch (InterruptedException ex )  
    {  
        DJ.print("***** ERROR ***** "+getClass().getName()+"\n Exception occur in wait(sleepTime):"+ex.toString());  // エラー処理 
    }  
    } //synchronized ブロック終了
    if (abortFlag)
    {
      DJ._print("##### Abort action requested");
      // Setting epoch to i ends the loop after this pass; i+1 passes have then run.
      epoch = i;  //epochの終了
    }
  }   // epochループの終了
  DJ._print(" End of all epoch ---------------");  
  DJ._print("・実行終了時刻：",TimeStamp.getTimeFormated());
 // ##### 経過時間の記録と表示 #####
  DJ.print_(" 処理時間："+totalTime/1000.+" [sec]");
  // For example, totalTime 42 ms over 21 passes with epoch 20 gives 2 ms per epoch.
  double aveTime = totalTime/(epoch+1);
  DJ.print(", 平均処理時間："+aveTime+" [msec/epoch]");
// ##### 各層の変数の表示 #####  
  DJ._print("・各層の変数の最終値");
  DJ.print(" Last epoch = ",epoch);
  DJ._print("　出力層のバイアスと重み");
  // The final bias and weights come from the layer's getters after the last update.
  DJ.print("outputLayer.b",outputLayer.getB());
  DJ.print("outputLayer.w",outputLayer.getW());
}
}
