package unnamed;

/**
 * プレゼンテーションハンドラ。
 *
 */
public interface PresentationHandler {
    
    /**
     * ハンドリングメソッド。
     * 
     * @param pevent PresentationEvent
     */
    void handle(PresentationEvent pevent);
}
