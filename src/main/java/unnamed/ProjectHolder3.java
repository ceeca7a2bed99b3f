package unnamed;

/**
 * Handler implementation holding a ProjectHolder2 reference that starts as null.
 */
public class ProjectHolder3 implements Handler {
    /**
     * プロジェクト。
     */
    private ProjectHolder2 project = null;
    
}
