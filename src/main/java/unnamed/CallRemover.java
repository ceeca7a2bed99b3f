/*
 * Removes parenthesised calls that begin with one of the given names, such as "(log a b)", from
 * text read line by line. readFilteredLines finds a call with indexOfCallName and keeps the text
 * before it. skipArguments then counts parentheses to the matching close and returns what follows,
 * which is scanned again. A call still open at the end of its line is finished by reading single
 * characters from the same reader.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.IOException;

public class CallRemover {
    
    /**
     * ソースファイルを読み出して指定したメソッドの呼び出しを削除します。
     * @param reader ソースファイルのBufferedReaderインスタンス
     * @param methods 削除するメソッド名の配列
     * 
     */
    public static String readFilteredLines(BufferedReader reader, String methods[]) throws IOException {
        StringBuffer buf = new StringBuffer();
        String line = "";
        int index = -1;
        while((line = reader.readLine()) != null) {
            while(line != null) {
                index = indexOfCallName(line, methods);
                if(index == -1) {
                    buf.append(line + "\n");
                    break;
                }
                buf.append(line.substring(0, index));
                // With methods {"log"}, the line "x (log a b) y" keeps "x " and gets " y" back.
                // That finds no further call, so " y" plus a newline is appended, giving "x  y".
                line = skipArguments(line, index, reader);
            }
        }
        return buf.toString();
    }
    
    /**
     * 指定したメソッドの呼び出し位置のインデックスを返します。
     * @param line 文字列
     * @param methodNames 探すメソッド名の配列
     */
    private static int indexOfCallName(String line, String[] methodNames) {
        for(int i=0; i < methodNames.length; i++) {
            int index = line.indexOf('('+methodNames[i]);
            if(index != -1)
                return index;
        }
        return -1;
    }
    
    /**
     * メソッドの引数を飛ばし、それ以降の文字列を返します。
     * @param line 文字列
     * @param offset 飛ばす引数の位置
     * @param reader ソースのBufferedReaderインスタンス
     * @return 指定したメソッドの引数を飛ばし、それ以降の文字列
     * @throws IOException
     */
    private static String skipArguments (String line, int offset, BufferedReader reader) 
        throws IOException {
            
        int parenCount = 0; // 対応する括弧を数えるカウンタ
        char[] c = line.toCharArray();
        // Counting starts at offset, which holds the '(' itself, so the count is 1 after the first
        // character and returns to 0 only at its matching ')'.
        for(int pos = offset; pos < c.length; pos++) {
            // カウンタを設定
            parenCount += c[pos] == '(' ? 1 : 0;
            parenCount += c[pos] == ')' ? -1 : 0;
            // 引数を飛ばした後の文字列を返す
            if(parenCount == 0 )
                return line.substring(pos + 1);
        }
        
        // 行内で閉じなければ 1文字ずつ読み飛ばす
        int read;
        while((read = reader.read()) != -1) {
            char ch = (char)read;
            parenCount += ch == '(' ? 1 : 0;
            parenCount += ch == ')' ? -1 : 0;
            if(parenCount == 0)
                break;
        }
        // Null ends the caller's inner loop. The rest of the line after the closing parenthesis is
        // read by the next readLine, and no newline is added for the text consumed here.
        return null;
    }
    
}
