/*
 * Formats the current local date and time with shared formatters. Each call reads the clock anew,
 * so two calls may differ. DateTimeFormatter is immutable and thread-safe, so the static constants
 * can be used from any thread.
 */
package util;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * <p>タイトル: タイム・スタンプ</p>
 * <p>説明: ログ、ビューア、ファイル名に使う日付と時刻の文字列を作る。</p>
 */
public class TimeStamp {

    /**
     * HH is the 24-hour clock, so no AM or PM marker appears.
     */
    private static final DateTimeFormatter TIME_FORMATED = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
    private static final DateTimeFormatter DATE_STAMP = DateTimeFormatter.ofPattern("yyyy/MM/dd");
    private static final DateTimeFormatter TIME_STAMP = DateTimeFormatter.ofPattern("HH:mm:ss");
    /**
     * Only digits and one underscore, fifteen characters, so the result fits in a file name.
     */
    private static final DateTimeFormatter DATE_AND_TIME = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

    /**
     * @return 日付と時刻（年/月/日 時:分:秒）
     */
    public static String getTimeFormated() {
        return LocalDateTime.now().format(TIME_FORMATED);
    }

    /**
     * @return 日付（年/月/日）
     */
    public static String getDateStamp() {
        return LocalDateTime.now().format(DATE_STAMP);
    }

    /**
     * @return 時刻（時:分:秒）
     */
    public static String getTimeStamp() {
        return LocalDateTime.now().format(TIME_STAMP);
    }

    /**
     * @return ファイル名に使える日付と時刻（年月日_時分秒）
     */
    public static String getDateAndTime() {
        return LocalDateTime.now().format(DATE_AND_TIME);
    }
}
