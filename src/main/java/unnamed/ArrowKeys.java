package unnamed;

import java.awt.event.KeyEvent;

/**
 * 矢印キーを操作
 */
public class ArrowKeys {

	/**
	 * 押されたキーが移動キーー（上下左右）かどうかを判断する。
	 * @param e キーイベント
	 */
	public static boolean isArrowKey(KeyEvent e) {
		// True if any of the four direction checks matches.
		if (isUpKey(e)) {
			return true;
		}

		if (isDownKey(e)) {
			return true;
		}

		if (isLeftKey(e)) {
			return true;
		}

		if (isRightKey(e)) {
			return true;
		}

		return false;
	}

	public static boolean isUpKey(KeyEvent e) {
		// Matches either the key code or one fixed alternate key character, so a key-typed event,
		// which has no key code, can still qualify.
		return (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyChar() == '\u00e0');
	}

	public static boolean isDownKey(KeyEvent e) {
		return (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyChar() == '\u00e1');
	}

	public static boolean isLeftKey(KeyEvent e) {
		return (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyChar() == '\u00e2');
	}

	public static boolean isRightKey(KeyEvent e) {
		return (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyChar() == '\u00e3');
	}

}
