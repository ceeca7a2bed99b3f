package unnamed;

import java.util.EventObject;
import java.util.List;

/**
 * 図の選択が変わったことを PresentationHandler に通知するイベントです。
 */
public class SelectionChangeEvent extends EventObject {

    /** figures selected before the change. */
    public List oldFigures;

    /** figures selected after the change. */
    public List newFigures;

    /**
     * @param source 選択が変わったキャンバス
     * @param oldFigures 変更前に選択されていた図
     * @param newFigures 変更後に選択されている図
     */
    public SelectionChangeEvent(Object source, List oldFigures, List newFigures) {
        super(source);
        this.oldFigures = oldFigures;
        this.newFigures = newFigures;
    }
}
