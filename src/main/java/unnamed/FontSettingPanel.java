/*
 * Property tab showing a label and a button captioned with the default font's name and size from
 * TextMetrics. Pressing the button runs a ToolAction with the command "SetFont%true".
 * refreshContent rewrites the caption after the font changes. getElements returns a new empty list
 * on every call.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class FontSettingPanel extends PropertyPanel {

  /** フォントボタン */
  public JButton fontButton = null;

  /**
   * コンストラクタ
   */
  public FontSettingPanel() {
    super();

  }

  /**
   * コンストラクタ。
   * 
   * @param e
   *          ドキュメント要素
   */
  public FontSettingPanel(UModelElement e) {
    super(e);

  }

  /**
   * パネルを初期化する。
   */
  public void initComponents() {
    // The panel stays disabled while its components are added and is enabled once the layout is
    // complete.
    setAllEnabled(false);

    JPanel contentpanel = new JPanel(new BorderLayout());

    JPanel propertiespanel = new JPanel();
    addLabeledField(propertiespanel, new ColumnLayout(),
        "projectview.item.default_font.label", new JLabel());

    String fontDesc = getFontDescription();
    fontButton = new JButton(fontDesc);
    propertiespanel.add(fontButton);
    fontButton.addActionListener(new ToolAction("SetFont%true"));

    contentpanel.add("Center", propertiespanel);
    add(contentpanel);
    setAllEnabled(true);

  }

  /**
   * 要素のリストを返す。
   * 
   * @return List 空のリスト
   */
  public List getElements() {
    // A new list on each call, so callers never share or change one.
    return new ArrayList();

  }

  /**
   * タイトルを返す。
   * 
   * @return String タイトル
   */
  public String getTitle() {
    return getLocalizedString("projectview.tab.font.label");

  }

  /**
   * 画面に表示しているフォントを更新する。
   */
  public void refreshContent() {
    ensureInitialized();
    String fontDescription = getFontDescription();
    fontButton.setText(fontDescription);

  }

  /**
   * フォントの説明を取得する。
   */
  private String getFontDescription() {
    Font font = TextMetrics.getDefaultFont();
    String fontName = TextMetrics.toFontName(font);

    // A font named "Dialog" of size 12 gives the caption "Dialog  12", with two spaces between
    // name and size.
    StringBuffer buff = new StringBuffer();
    buff.append(fontName);
    buff.append("  ");
    buff.append(font.getSize());

    return buff.toString();

  }

}
