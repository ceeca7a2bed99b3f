package unnamed;

/**
 * ダイアグラムの変更を受け取るリスナです。
 * DiagramViewElement.addListener で登録します。
 */
public interface DiagramContainer {

    /**
     * ダイアグラムが変更されたときに呼ばれます。
     *
     * @param event ValueEvent
     */
    void onChanged(ValueEvent event);
}
