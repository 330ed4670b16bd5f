/*
 * Reads and writes UTF-8 text files, by name inside the resorce folder under the working directory
 * or through an open dialog shown over the console. Each read appends the file's lines to the
 * caller's list without clearing it. Each write joins the list's elements with no separator, so
 * callers supply their own line breaks. An IOException from reading or writing comes back as false
 * rather than being thrown.
 */
package util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;

import javax.swing.JFileChooser;

import view.Console;

/**
 * <p>タイトル: ファイル・アクセサ</p>
 * <p>説明: 作業ディレクトリの下のフォルダ resorce/ にあるテキスト・ファイルを読み書きする。</p>
 */
public class FileAccessor {

    public static final String FOLDER_NAME = "resorce";

    private final Console console;                          // 読み込みダイアログの親

    private FileAccessor(Console aConsole) {
        console = aConsole;
    }

    /**
     * ファイル・アクセサを作成する。
     *
     * @param aConsole コンソール・フレーム
     * @return ファイル・アクセサ
     */
    public static FileAccessor createFileAccessor(Console aConsole) {
        return new FileAccessor(aConsole);
    }

    /**
     * Relative path, so it resolves against the working directory when opened; "a.txt" becomes
     * a.txt inside resorce.
     */
    private static Path getPath(String fileName) {
        return Path.of(FOLDER_NAME, fileName);
    }

    /**
     * ファイルの各行をリストへ読み込む。
     *
     * @return 読めればtrue、読めなければfalseを返す。
     */
    public boolean loadTextFile(ArrayList<String> textList, String fileName) {
        return readLines(textList, getPath(fileName));
    }

    /**
     * ファイルの各行をリストへ読み込む。
     *
     * @return 読めればtrue、読めなければfalseを返す。
     */
    public boolean getTextFile(ArrayList<String> textList, String fileName) {
        return readLines(textList, getPath(fileName));
    }

    /**
     * 読み込みダイアログで選んだファイルの各行をリストへ読み込む。
     *
     * @return 読めればtrue、取り消しや読めない場合はfalseを返す。
     */
    public boolean readTextFile(ArrayList<String> textList) {
        // The dialog opens in the folder's absolute path; cancelling or closing it returns false
        // and leaves the list untouched.
        JFileChooser chooser = new JFileChooser(new File(FOLDER_NAME).getAbsoluteFile());
        if (chooser.showOpenDialog(console) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        return readLines(textList, chooser.getSelectedFile().toPath());
    }

    /**
     * リストの要素を区切りなしで書き出す（上書き）。
     *
     * @return 書ければtrueを返す。
     */
    public boolean saveTextFile(ArrayList<String> textList, String fileName) {
        return writeElements(textList, fileName, StandardOpenOption.TRUNCATE_EXISTING);
    }

    /**
     * リストの要素を区切りなしでファイルの末尾へ書き足す。
     *
     * @return 書ければtrueを返す。
     */
    public boolean writeTextFile(ArrayList<String> textList, String fileName) {
        return writeElements(textList, fileName, StandardOpenOption.APPEND);
    }

    private boolean readLines(ArrayList<String> textList, Path path) {
        try {
            // The whole file is read before anything is added, so a failure adds no lines; text
            // that is not valid UTF-8 also gives false.
            textList.addAll(Files.readAllLines(path, StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private boolean writeElements(ArrayList<String> textList, String fileName, StandardOpenOption mode) {
        StringBuilder sb = new StringBuilder();
        for (String element : textList) {
            sb.append(element);
        }
        try {
            // Creates the folder when absent so the first write can succeed; an existing folder is
            // left as it is.
            Files.createDirectories(Path.of(FOLDER_NAME));
            // CREATE makes a missing file; TRUNCATE_EXISTING empties an existing one first, while
            // APPEND writes after its end. The list {"a\n","b"} writes "a", a line break, then
            // "b".
            Files.writeString(getPath(fileName), sb, StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
