/*
 * Builds a one-column, non-floating toolbar of toggle buttons from a ButtonModel created with a
 * resource prefix and a customize mode. Each button's icon, text and tooltip come from the model
 * by a 1-based id, while its action command embeds the group id and the 0-based index. The
 * textVisible flag set at construction decides whether the buttons show text under the icon.
 */
package unnamed;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * ツールバーの作成処理を管理します。<BR>
 *
 */
public class ToolBarFactory {

	/** ボタンモデルクラス */
	private ButtonModel buttonModel;

	/** ボタン文字のデフォルト可視設定 */
	private boolean textVisible = true;

	/**
     * <p>コンストラクタ。</p>
     *
     * @param prefix リソースファイルのプリフィクス
	 * @param customizeMode カスタマイズ可否
	 * @param textVisible ボタン文字を表示するか
     */
	public ToolBarFactory(String prefix, boolean customizeMode, boolean textVisible) {
		buttonModel = new ButtonModel(prefix, customizeMode);
		this.textVisible = textVisible;
	}

	/**
	 * テンプレートが読み込み可能かを取得します。<BR>
	 *
	 * @return 読み込み可能な場合 true
	 */
	public boolean isEnabledState() {
		// Reports whether the model's template is available, as decided by
		// ButtonModel.isAvailable.
		return buttonModel.isAvailable();
	}
	
	/**
     * テキストの可視状態を取得します。<BR>
     *
     * @return テキストの可視設定
     */
    private boolean isTextVisible(){
        return textVisible;
    }

	/**
	 * パレットボタンを作成します。<BR>
	 *
	 * @return パレットボタン
	 */
	public JButton createButton() {

		String buttonName = buttonModel.getTemplateName();
		JButton button = new JButton(buttonName);

		// The tooltip repeats the template name shown on the button.
		button.setToolTipText(buttonName);

		return button;
	}

	/**
	 * ツールバーを作成します。<BR>
	 *
	 * @return ツールバー
	 */
	public JToolBar createToolBar(String groupID, int buttonIconLength) {

		JToolBar toolBar = new JToolBar();
		toolBar.setOpaque(false);
		// GridLayout with zero rows and one column stacks the buttons vertically and adds a row
		// for each one.
		toolBar.setLayout(new GridLayout(0, 1, 0, 0));
		toolBar.setFloatable(false);

		int buttonNum = buttonModel.getElementNum();
		for (int i = 0; i < buttonNum; i++) {
			AbstractButton button
					= createToggleButton(i + 1, i, groupID, buttonIconLength);
            button.setOpaque(false);
			toolBar.add(button);
		}

		// The glue is added after the buttons, and in GridLayout it takes a cell of its own.
		toolBar.add(Box.createHorizontalGlue());

		return toolBar;
	}


	/**
	 * 指定したボタンのトグルボタンを作成します。<BR>
	 *
	 * @return トグルボタン
	 */
	private AbstractButton createToggleButton(int buttonId,
			int buttonIndex, String groupID, int buttonIconLength) {
		int buttonSize = buttonIconLength;
		// The icon is requested square, with the given length used for both width and height.
		ImageIcon buttonImage = buttonModel
		        .getElementIcon(buttonId, buttonSize, buttonSize);
		
		JToggleButton button = new JToggleButton(buttonImage);
        button.setSelected(false);

		// Clicking the button does not move keyboard focus to it.
		button.setRequestFocusEnabled(false);
		button.setMargin(new Insets(1, 1, 1, 1));

		// クリックによる状態の切り替えをするアクションを取得します。
		String commandName = "com.fenralia.judebiz.control.SetCustomizeMode"
			+ "%" + groupID + "$" + buttonIndex;
		// The command is a fixed class name, then %, the group id, $ and the index; for example,
		// group g1 and index 2 end in %g1$2.
		Action action = new ToolAction(commandName);
		// The listener ties the button to the action's property changes.
		action.addPropertyChangeListener(new ButtonPropertyListener(button));
		button.addActionListener(action);

        // ボタン文字を設定
        if(isTextVisible()){
            try {
            String buttonText = buttonModel.getElementLabel(buttonId);
            // An empty or null label, or any exception while reading it, falls back to the element
            // name.
            if (buttonText != null && buttonText.length() > 0) {
                button.setText(buttonText);
            } else {
                button.setText(buttonModel.getElementName(buttonId));
            }
            } catch(Exception ex){
                button.setText(buttonModel.getElementName(buttonId));
            }
        }

        // ボタン用ツールチップの設定
        try {
        String buttonDescription = buttonModel.getElementTips(buttonId);
        // An empty or null description, or any exception while reading it, falls back to the
        // tooltip built from the name.
        if (buttonDescription != null && buttonDescription.length() > 0) {
            button.setToolTipText(buttonDescription);
        } else {
            button.setToolTipText(buildTooltip(buttonId));
        }
        } catch(Exception ex){
            button.setToolTipText(buildTooltip(buttonId));
        }
        // The text is centred below the icon.
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        button.setVerticalTextPosition(SwingConstants.BOTTOM);

		return button;
	}
	
    private String buildTooltip(int buttonId){
        String buttonName = buttonModel.getElementName(buttonId);
        StringBuffer tooltip = new StringBuffer();
        // The name is wrapped in html tags, so "Box" becomes "<html>Box</html>" and Swing renders
        // it as HTML.
        tooltip.append("<html>");
        tooltip.append(buttonName);
        tooltip.append("</html>");
        return tooltip.toString();
    }
}
