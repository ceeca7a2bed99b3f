/*
 * Dialog whose content is a UseCaseAliasPanel above a button panel, laid out once in the
 * constructor at 700 by 500. onOpen does nothing.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JPanel;

public class ContentFrame extends BaseDialog {

  /**
   * コンストラクタ。
   */
  public ContentFrame(JFrame parent) {
    super(parent);

    // レイアウトを初期化する。
    initLayout();

  }

  public void onOpen() {

  }

  public void initLayout() {
    JPanel contentpanel = new JPanel(new BorderLayout());

    // The centre panel comes from createContentPanel and is kept in mainPanel, so overriding that
    // method changes what the dialog shows.
    mainPanel = createContentPanel();
    JPanel buttonPanel = createButtonPanel();
    contentpanel.add("Center", mainPanel);
    contentpanel.add("South", buttonPanel);

    getContentPane().add(contentpanel);

    setSize(700, 500);

  }

  public UseCaseAliasPanel createContentPanel() {
    return new UseCaseAliasPanel();
  }

}
