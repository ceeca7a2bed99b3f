/*
 * Filter contract for the import chooser: accept decides whether an entry is listed, and
 * getDescription supplies its label.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

/**
 * ファイル選択ダイアログで使うファイルフィルタです。
 */
public interface JavaFileFilter {

    boolean accept(Object file);

    String getDescription();
}
