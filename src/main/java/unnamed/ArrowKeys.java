/*
 * Tells whether a key event is one of the four arrow keys, counting both the main arrow keys and
 * their keypad forms.
 */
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
		// Checks up, down, left and right in turn and returns at the first match; any other key
		// code gives false.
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
		// Matches either the arrow key code or the keypad arrow key code.
		return (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_KP_UP);
	}

	public static boolean isDownKey(KeyEvent e) {
		return (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_KP_DOWN);
	}

	public static boolean isLeftKey(KeyEvent e) {
		return (e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_KP_LEFT);
	}

	public static boolean isRightKey(KeyEvent e) {
		return (e.getKeyCode() == KeyEvent.VK_RIGHT || e.getKeyCode() == KeyEvent.VK_KP_RIGHT);
	}

}
