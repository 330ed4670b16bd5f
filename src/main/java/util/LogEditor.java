/*
 * Keeps a process-wide log in static state: addLog and the print variants append text to an
 * in-memory write buffer and echo it to the console, but only while the error or message flag is
 * on. The constructor stores the console, obtains a file accessor and turns both flags on; until
 * it runs, fileAccessor is null and the file methods only log a failure. dumpLog writes the buffer
 * to a fixed log file and empties it, loadLog replays a file onto the console, and loadText,
 * getText and saveText handle general text files through the shared read buffer. It also owns one
 * property viewer and starts or pauses a task whose class name comes from that viewer.
 */
package util;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;

import task.Task;

import view.Console;
import view.PropertyViewer;

/**
 * <p>タイトル: ログエディタ</p>
 * <p>説明: ダイジャを動作させ、ログ・ファイル等を扱う。</p>
 */
public class LogEditor {

    /**
     * Created on the first taskOperation call and kept, so every later call acts on this same
     * instance.
     */
    Task task;

    // ファイルの読み書きを担う。
    private static Console console;                         // コンソール
    private static FileAccessor fileAccessor;               // ファイル編集

    private static final String DEFAULT_FILE_NAME = "Alvanor_text";
    private static final String LOG_FILE_NAME = "AlvaNorLog.dat";
    // ログを貯め込むテキスト・バッファー。
    private static final ArrayList<String> READ_TEXT_BUFFER = new ArrayList<>(100);
    /**
     * Holds every logged line until dumpLog or clearLog empties it.
     */
    private static final ArrayList<String> WRITE_TEXT_BUFFER = new ArrayList<>(100);

    // ログ開始・終了フラグ。
    public static final boolean LOG_ACTIVE = true;          // ログ動作開始
    public static final boolean LOG_STOP = false;           // ログ動作停止
    /**
     * True means logging is stopped. It starts false while the constructor turns output on, so the
     * first setLogActive call stops logging.
     */
    private static boolean logActiveFlag = LOG_STOP;        // ログ停止中ならtrue

    // プロパティ・フレームと、その開閉フラグ。
    private static PropertyViewer propertyViewer;                       // プロパティフレーム
    public static final boolean PROPERTY_OPEN = true;                   // フレーム表示
    public static final boolean PROPERTY_CLOSE = false;                 // フレーム非表示
    /**
     * Records whether showPropertyViewer last made the viewer visible; showPropertyViewer resyncs
     * it with isShowing before using it.
     */
    private static boolean propertyFlag = PROPERTY_CLOSE;               // フレームの開閉フラグ

    // ログ項目。
    public static final int ITEM_ERROR = 0;                 // エラー・ログ               
    public static final int ITEM_MESSAGE = 1;               // メッセージ・ログ

    // ログ状態。
    private static final boolean[] LOG_STATE = new boolean[2];
    /**
     * Every output method checks these two flags. updateLogStatusFlag copies them from LOG_STATE
     * and resetLogStatusFlag clears them, so writing them directly changes output without touching
     * LOG_STATE.
     */
    public static boolean ERR;                              // エラー出力有効
    public static boolean MSG;                              // メッセージ出力有効
    private static final boolean NG = false;                // エラー・メッセージ出力無効
    private static final boolean OK = true;                 // エラー・メッセージ出力有効

    /**
     * コンストラクタ
     * 
     * @param aConsole コンソール・フレーム
     */
    public LogEditor(Console aConsole) {
        // All fields are static, so each constructor call replaces the console and file accessor
        // for every static caller.
        console = aConsole;
        fileAccessor = FileAccessor.createFileAccessor(console);
        // LOG_STATE must be filled before it is copied; in the reverse order the flags would take
        // the array's default false and logging would stay off.
        initializeLogStatus();
        updateLogStatusFlag();
    }

    /**
     * ログ状態を初期化する。
     */
    private void initializeLogStatus() {
        LOG_STATE[ITEM_ERROR]   = OK;                       // エラー
        LOG_STATE[ITEM_MESSAGE] = OK;                       // メッセージ
    }
    
    /**
     * ログ状態を更新する。
     * 
     * すべての項目の状態を、それぞれにフラグ変数へ代入し、
     * フラグ変数を使用しやすいようにする。
     */
    private void updateLogStatusFlag() {
        ERR = LOG_STATE[ITEM_ERROR];
        MSG = LOG_STATE[ITEM_MESSAGE];
    }
    
    /**
     * ログ状態フラグをリセットし、すべてのログ出力を無効にする。
     */
    private void resetLogStatusFlag() {
        ERR = false;
        MSG = false;
        
        addLog("LogEditor.resetLogStatusFlag(): LogStatusFlags are reset.");
    }

    /**
     * バッファーとコンソールへログを加える。
     * @param aLogText ログ文字
     */
    public static void addLog(String aLogText) {

        // Both the buffer entry and the console text get a trailing newline, so each addLog call
        // becomes one line.
        if (ERR || MSG) {
            writeToTextBuffer(aLogText);
            writeToTextArea(aLogText);
        }
    }

    /**
     * バッファーとコンソールへログを加える。
     * 
     * エラー出力かメッセージ出力がONの場合のみ有効。
     * 
     * @param aLogText ログ文字
     */
    public static void print_(String aLogText) {
        
        if (ERR || MSG) {
            // Unlike addLog, no newline is appended, so print_("a") followed by print_("b") stores
            // "a" and "b", which read as "ab" once dumped.
            WRITE_TEXT_BUFFER.add(aLogText);
            if (console != null) {
                console.writeToTextArea(aLogText);
            }
        }
    }

    /**
     * バッファーとコンソールへログを加える。
     * 
     * @param aLogText ログ文字
     */
    public static void print(String aLogText) {
        
        addLog(aLogText);
    }

    /**
     * ログに改行を加えてバッファーとコンソールへ加える。
     * 
     * エラー出力かメッセージ出力がONの場合のみ有効。
     * 
     * @param aLogText ログ文字
     */
    public static void _print_(String aLogText) {
        
        if (ERR || MSG) {
            // The newline goes only in front, whereas _print routes through addLog and gets one on
            // both sides: _print("x") stores "\nx\n".
            String logText = "\n" + aLogText;
            WRITE_TEXT_BUFFER.add(logText);
            if (console != null) {
                console.writeToTextArea(logText);
            }
        }
    }

    /**
     * ログの前に改行を加えてバッファーとコンソールへ加える。
     * 
     * @param aLogText ログ文字
     */
    public static void _print(String aLogText) {
        
        addLog("\n" + aLogText);
    }

    /**
     * ログ・バッファーへ加える。
     * 
     * @param aLogText ログ文字
     */
    private static void writeToTextBuffer(String aLogText) {
        
        WRITE_TEXT_BUFFER.add(aLogText + "\n");
    }

    /**
     * コンソールへ加える。
     * 
     * @param aLogText ログ文字
     */
    private static void writeToTextArea(String aLogText) {
        
        if (console != null) {
            console.writeToTextArea(aLogText + "\n");
        }
    }

    /**
     * ログ出力の有効・無効を切り替える。
     */
    public void setLogActive() {

        // Each branch logs its message while output is still on: after the flags are restored when
        // starting, and before they are cleared when stopping.
        if (logActiveFlag) {
            updateLogStatusFlag();
            addLog("LogEditor.setLogActive(): Logging is set.");

            logActiveFlag = LOG_STOP;
        } else {
            addLog("LogEditor.setLogActive(): Logging is going to reset.");
            resetLogStatusFlag();

            logActiveFlag = LOG_ACTIVE;
        }
    }

    /**
     * ログ・バッファーをファイル・システムへ移す。
     * 
     * @return ダンプの成否を返す。
     */
    public boolean dumpLog() {
        
        if (fileAccessor == null) {
            addLog("LogEditor.dumpLog(): fileAccessor is null.");
            addLog("LogEditor.dumpLog(): Log is not dumped.");
        } else {
            // The buffer is cleared only after writing. The "dumped" message is added after the
            // clear, so it becomes the first line of the next dump. True is returned whenever an
            // accessor exists, whatever writeTextFile did.
            fileAccessor.writeTextFile(WRITE_TEXT_BUFFER, LOG_FILE_NAME);
            WRITE_TEXT_BUFFER.clear();

            addLog("LogEditor.dumpLog(): Log is dumped.");
            return true;
        }

        return false;
    }

    /**
     * ファイル・システムからログを読み込み、コンソールへ出力する。
     * 
     * @return 読み込みの成否を返す。
     */
    public boolean loadLog() {

        if (fileAccessor == null) {
            addLog("LogEditor.loadLog(): fileAccessor is null.");
            addLog("LogEditor.loadLog(): Log is not loaded.");
        } else {
            // Clearing first means only this file's lines are replayed. The lines go to the
            // console only, each with a newline added, and never into the write buffer.
            READ_TEXT_BUFFER.clear();

            if (fileAccessor.readTextFile(READ_TEXT_BUFFER)) {
                Iterator<String> anIterator = READ_TEXT_BUFFER.iterator();
                while (anIterator.hasNext()) {
                    writeToTextArea(anIterator.next());
                }

                addLog("LogEditor.loadLog(): Log is loaded.");
                return true;
            } else {
                addLog("LogEditor.loadLog(): Loading is failed.");
                addLog("LogEditor.loadLog(): Log is not loaded.");
            }
        }

        return false;
    }

    /**
     * 読み込み用と書き込み用のバッファーを空にする。
     */
    public void clearLog() {
        
        // After the clear, the confirmation below is the only buffered line when logging is on.
        WRITE_TEXT_BUFFER.clear();
        READ_TEXT_BUFFER.clear();
        // コンソールの内容はクリアしない。

        addLog("LogEditor.clearLog(): Buffer is cleared.");
    }

    /**
     * 既定のテキスト・ファイルをよみこむ。
     * 
     * @return ファイル内容文字列のリストを返す。
     */
    public static ArrayList<String> loadText() {
        return loadText(DEFAULT_FILE_NAME);
    }

    /**
     * テキスト・ファイルをよみこむ。
     * 
     * @param fileName ファイル名
     * @return ファイル内容文字列のリストを返す。
     */
    public static ArrayList<String> loadText(String fileName) {

        if (fileAccessor == null) {
            addLog("LogEditor.loadText(): fileAccessor is null.");
            addLog("LogEditor.loadText(): Text file is not loaded.");

            // The console, where there is one, is shown so the failure messages above can be seen.
            if (console != null) {
                console.setVisible(true);
            }
        } else {
            // The shared READ_TEXT_BUFFER itself is returned, so a later loadText, getText,
            // loadLog or clearLog call clears or refills the list a caller is holding.
            READ_TEXT_BUFFER.clear();

            if (fileAccessor.loadTextFile(READ_TEXT_BUFFER, fileName)) {
                addLog("LogEditor.loadLog(): Text file is loaded.");
                return READ_TEXT_BUFFER;
            } else {
                addLog("LogEditor.loadLog(): Loading is failed.");
                addLog("LogEditor.loadLog(): Text file is not loaded.");
            }
        }

        // Null comes back both when there is no accessor and when loading fails, so callers must
        // check before iterating.
        return null;
    }

    /**
     * ファイルをよみこむ。
     * 
     * @param fileName 読み込むファイルの名前
     * 
     * @return ファイル内容文字列のArrayList<String>リストを返す。
     */
    public static ArrayList<String> getText(String fileName) {
        if (fileAccessor == null) {
            addLog("LogEditor.getText(): fileAccessor is null.");
            addLog("LogEditor.getText(): Text file is not loaded.");
            // Unlike loadText, this path does not make the console visible on failure.
            return null;
        }
        READ_TEXT_BUFFER.clear();

        if (fileAccessor.getTextFile(READ_TEXT_BUFFER, fileName)) {
            addLog("LogEditor.loadLog(): Text file is loaded.");
            return READ_TEXT_BUFFER;
        } else {
            addLog("LogEditor.loadLog(): Loading is failed.");
            addLog("LogEditor.loadLog(): Text file is not loaded.");
        }

        return null;
    }

    /**
     * ArrayList<String>の各要素をテキスト・ファイルに保存する。
     * 
     * @param elementList ArrayList<String>リスト
     * 
     * @return 保存を実行すればtrueを返す。
     */
    public static boolean saveText(ArrayList<String> elementList) {
        return saveText(elementList, DEFAULT_FILE_NAME);
    }

    /**
     * ArrayList<String>の各要素をテキスト・ファイルに保存する。
     * 
     * @param elementList ArrayList<String>リスト
     * @param fileName ファイル名
     * 
     * @return 保存を実行すればtrueを返す。
     */
    public static boolean saveText(ArrayList<String> elementList,
            String fileName) {
        if (fileAccessor == null) {
            addLog("LogEditor.saveText(): fileAccessor is null.");
            addLog("LogEditor.saveText(): Text file is not saved.");

            return false;
        } else {
            // True below means saveTextFile was called, not that the file was written.
            fileAccessor.saveTextFile(elementList, fileName);

            addLog("LogEditor.saveText(): Text file is saved.");
            return true;
        }
    }

    /**
     * PropertyViewer ダイアログを作成する。
     * 
     * すでに存在する場合はそこに存在するものを返し、無い場合は生成する。
     * 
     * @return PropertyViewerを返す。
     */
    public PropertyViewer createPropertyViewer() {
        
        // A single static viewer is created lazily and owned by the console set at that time;
        // later calls reuse it and do not reset its bounds.
        if (propertyViewer == null) {
            propertyViewer = new PropertyViewer(console);
            propertyViewer.putBounds();                         // 位置を設定する。
        }
        
        return propertyViewer;
    }

    /**
     * PropertyViewerダイアログを表示 / 非表示する。
     */
    public void showPropertyViewer() {
        
        createPropertyViewer();                             // プロパティフレーム作成

        // If the viewer was closed outside this method, the flag is reset so this call opens it
        // instead of hiding it. For example: opened (flag true), then closed by the user, so
        // isShowing is false, the flag becomes false, and setVisible(true) runs.
        if (!propertyViewer.isShowing()) {                  // フレームが表示されていない場合。
            propertyFlag = PROPERTY_CLOSE;
        }

        if (propertyFlag) {
            propertyViewer.setVisible(false);               // フレームを非表示にする。
            propertyFlag = PROPERTY_CLOSE;                  // 非表示にする。

            addLog("LogEditor.showPropertyFrame(): PropertyFrame is closed.");
        } else {
            propertyViewer.setVisible(true);                // フレームを可視にする。
            propertyFlag = PROPERTY_OPEN;                   // 表示にする。            

            addLog("LogEditor.showPropertyFrame(): PropertyFrame is opened.");
        }
    }

    /**
     * Taskを開始、停止する。
     * 
     * @return タスクを返す。
     */
    public Task taskOperation() {
        
        Class<?> appClass = null;
        
        if (task == null) {                                 // taskオブジェクトがない場合。
            // The viewer must already have been created through createPropertyViewer or
            // showPropertyViewer, because it supplies the class name.
            String className = propertyViewer.getAppName();

            try {
                // The named class is loaded and built with its no-argument constructor; the cast
                // requires it to be a Task.
                appClass = Class.forName(className);
                task = (Task) appClass.newInstance();
            } catch (ReflectiveOperationException e) {
                addLog("LogEditor.taskOperation(): ReflectiveOperationException.");
                addLog("LogEditor.taskOperation(): Failed to get an application.");
                return null;
            }
            
            // Parameters from the viewer are applied before startTask, so the task starts with
            // them.
            propertyViewer.putParameter(appClass, task);    // 引数を入力
            
            task.startTask();
        } else {
            // Since task is never set back to null here, a different class name in the viewer has
            // no effect after the first start.
            task.pauseTask();
        }
        
        return task;
    }

    /**
     * ConsoleのBounds（位置と大きさ）を返す。
     * @return ConsoleのBounds
     */
    public static Rectangle getBounds() {
        // The console passed to the constructor must be non-null before this is called.
        return console.getBounds();
    }
}
