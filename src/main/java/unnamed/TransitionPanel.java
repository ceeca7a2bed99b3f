package unnamed;

/**
 * 遷移用プロパティ パネルクラス。
 * Adds nothing to InternalTransitionPanel; the commands that edit or delete a selected transition
 * tell the two apart, and only an InternalTransitionPanel gets its row reselected after an edit.
 */
public class TransitionPanel extends InternalTransitionPanel {
}
