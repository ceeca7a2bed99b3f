package unnamed;

/**
 * プレゼンテーションハンドラ。
 *
 */
public interface PresentationHandler {
    
    /**
     * ハンドリングメソッド。
     * 
     * @param pevent SelectionChangeEvent
     */
    void handle(SelectionChangeEvent pevent);
}
