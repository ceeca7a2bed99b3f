package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.mode.DiagramMode;

/**
 * モードマネージャ
 *
 * Keeps the mouse mode of the diagram editors and reads the toggle buttons of their mode
 * toolbar (right angle, independent synchronization, automatic return message, set depth, lock).
 * A mode is named by its class, in the mode package ("CreateClassMode") or in full ("a.b.Mode");
 * the mode of an editor is the top of its mode stack, which is empty in the default mode. After
 * a creation the editor goes back to the default mode unless the caller keeps the mode (Shift
 * held) or the lock button is on.
 */
public class SettingsManager {

    /**
     * モードクラスのパッケージ
     */
    private static final String MODE_PACKAGE = "JP.co.obnevio.caddies.jomt.jcontrol.mode.";

    /**
     * ロックボタンのアクションコマンド
     */
    private static final String LOCK_BUTTON = "diagramview.modetoolbar.lock";

    /**
     * 既定のモード
     */
    private String defaultMode = "DefaultSelectionMode";

    /**
     * 現在のエディタに指定したモードを設定する
     * @param mode モード名
     */
    public void applyMode(String mode) {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return;
        }
        setMode(editor, mode);
    }

    /**
     * 既定のモードを設定し、現在のエディタをそのモードにする
     * @param mode モード名
     */
    public void setDefaultMode(String mode) {
        defaultMode = mode;
        applyMode(mode);
    }

    /**
     * Ends a creation or an edit: the current editor goes back to the default mode unless the mode
     * is kept or the lock button of its mode toolbar is on.
     * @param keep モードを維持する場合 true (Shift が押されている)
     */
    public void update(boolean keep) {
        if (keep) {
            return;
        }
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return;
        }
        if (getListener(editor).isModeSelected(LOCK_BUTTON)) {
            return;
        }
        setMode(editor, defaultMode);
    }

    /**
     * @param editor エディタ
     * @param rightAngle 直交線モードにする場合 true
     */
    public void setRightAngle(DiagramEditorView editor, boolean rightAngle) {
        getListener(editor).setRightAngleMode(rightAngle);
    }

    /**
     * @param editor エディタ
     * @param independent 同期バーをスイムレーンから独立させる場合 true
     */
    public void setActivitySynchronizationIndependent(DiagramEditorView editor,
            boolean independent) {
        getListener(editor).setIndependentSync(independent);
    }

    /**
     * @return 現在のエディタが直交線モードの場合 true。エディタがない場合 false
     */
    public boolean isRectilinearRouting() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return false;
        }
        return getListener(editor).isRightAngleMode();
    }

    /**
     * @return 現在のエディタで同期バーがスイムレーンから独立する場合 true。エディタがない場合 false
     */
    public boolean isSwimlaneIndependent() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return false;
        }
        return getListener(editor).isIndependentSync();
    }

    /**
     * @return 現在のエディタで戻りメッセージを自動作成する場合 true。エディタがない場合 false
     */
    public boolean isAutoCreateReturnMessage() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return false;
        }
        return getListener(editor).isReturnMessageAutomatic();
    }

    /**
     * @return 現在のエディタで深さを自動設定する場合 true。エディタがない場合 false
     */
    public boolean isAutoDepthEnabled() {
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        if (editor == null) {
            return false;
        }
        return getListener(editor).isSetDepth();
    }

    /**
     * Takes the current mode off the top of the editor's mode stack and, for any mode but the
     * default selection mode, puts a new instance of the named mode there; then selects the
     * mode's button. The default selection mode is one of the editor's own listeners, so it needs
     * nothing on the stack. A name no mode class answers to is reported and changes nothing.
     */
    private void setMode(DiagramEditorView editor, String mode) {
        KeyListenerBase listener = null;
        if (!mode.equals("DefaultSelectionMode")) {
            try {
                String className = mode;
                if (mode.indexOf('.') == -1) {
                    className = MODE_PACKAGE + mode;
                }
                listener = (KeyListenerBase) Class.forName(className).newInstance();
            } catch (Exception e) {
                MessageView.reportException(e);
                return;
            }
            if (listener instanceof DiagramMode) {
                ((DiagramMode) listener).initialize(editor);
            }
        }
        KeyListenerBase old = editor.removeLastListener();
        if (old != null) {
            old.onDispose();
        }
        if (listener != null) {
            editor.addListener(listener);
        }
        getListener(editor).syncModeButtons(mode);
    }

    private DiagramViewListener getListener(DiagramEditorView editor) {
        return (DiagramViewListener) editor.getController();
    }
}
