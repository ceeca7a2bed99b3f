package unnamed;

/**
 * Handler implementation holding a FrameWrapper reference that starts as null.
 */
public class ProjectHolder3 implements Handler {
    /**
     * プロジェクト。
     */
    private FrameWrapper project = null;
    
}
