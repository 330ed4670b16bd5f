package task;

/**
 * タスクのアブストラクトクラス
 *
 * 各タスクは runTask() に処理を書き、エポックごとに pauseFlag と abortFlag を読む。
 * 一時停止中のタスクは synchronized (this) の中で wait() しており、再開・中止で起こされる。
 */
public abstract class Task {

    // 一時停止フラグと中止フラグ（タスク自身のスレッドが直接読む）
    protected volatile boolean pauseFlag = false;
    protected volatile boolean abortFlag = false;

    /**
     * タスクの本体
     */
    public abstract void runTask();

    /**
     * runTask() を新しいスレッドで実行する。
     */
    public void startTask() {
        // Each call starts another thread named after the subclass; nothing stops two runs at
        // once.
        Thread taskThread = new Thread(this::runTask, getClass().getSimpleName());
        taskThread.start();
    }

    /**
     * 一時停止と再開を切り替える。再開時には wait() 中のタスクを起こす。
     */
    public synchronized void pauseTask() {
        // A toggle: a second call while paused resumes. Pausing only sets the flag, and the task
        // stops at its next epoch check.
        pauseFlag = !pauseFlag;
        if (!pauseFlag) {
            notifyAll();
        }
    }

    /**
     * 中止を要求し、一時停止中のタスクを起こして終了させる。
     */
    public synchronized void abortTask() {
        // Nothing in this class resets abortFlag, so an aborted Task stays aborted.
        abortFlag = true;
        notifyAll();
    }
}
