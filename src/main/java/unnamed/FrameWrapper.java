package unnamed;

import java.awt.Component;

import javax.swing.JFrame;

/**
 * フレームのタイトル設定とコンポーネント取得を提供するホルダです。
 */
public class FrameWrapper extends OwnedWindowDialog implements InteractionContext {
    /** 初期化. */
    public FrameWrapper(JFrame frame) {
    	super(frame);
    }
    /**
     * Casts the window to JFrame, so this throws ClassCastException when the window is not a
     * JFrame.
     */
    public void setText(String sp) {
    ((JFrame)this.window).setTitle(sp);
    }

    /**
     * showOptionDialog casts this to Frame, and setText casts the window to JFrame.
     */
    public Component getComponent() {
    	return this.window;
    }
}
