package unnamed;

/**
 * CommandEvent を処理するインターフェースです。
 * 
 */
public interface ElementHandler {

    /**
     * CommandEvent を処理します。
     * @param event イベント
     */
    public void handle(CommandEvent event);

}
