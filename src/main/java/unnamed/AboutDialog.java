/*
 * Builds a fixed-size, non-modal About box with a logo on the left, the product text in the centre
 * and an OK button at the bottom right, all on a white background. The title, logo file and text
 * come from the message resources. The dialog height follows the loaded logo's height. Pressing OK
 * disposes the dialog.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * 製品情報ダイアログ
 */
public class AboutDialog extends JDialog implements ActionListener {

  /** ロゴ画像 */
  private Image logoImage = null;

  /**
   * コンストラクタ
   * 
   * @param owner
   *            親ウィンドウ
   */
  public AboutDialog(Frame owner) {
    super(owner);

    // Each panel and label below copies this background, so changing it here recolours the whole
    // dialog.
    this.setBackground(Color.WHITE);
    this.setResizable(false);

    ConfigProperties b = ResourceManager.getJudeMessages();
    String title = b.getString("jude.about_product_title.label");

    this.setTitle(title);
    String image_file = b.getString("jude.version_logo_file");
    ImageIcon ii = IconLoader.loadImageIcon(image_file);
    // Kept in a field only so the final setSize call can read the logo height.
    this.logoImage = ii.getImage();

    JPanel base = new JPanel(new BorderLayout());
    base.setBackground(this.getBackground());

    JPanel imagePanel = new JPanel(new BorderLayout());
    imagePanel.setBackground(this.getBackground());

    JLabel l = new JLabel(ii);
    l.setBackground(this.getBackground());
    imagePanel.add(l, BorderLayout.NORTH);

    base.add(imagePanel, BorderLayout.WEST);

    String contents = new StringBuffer(b
        .getString("jude.about_product_contents.label")).toString();
    JPanel contentsPanel = new JPanel(new GridLayout(1, 1));
    contentsPanel.setBackground(this.getBackground());
    contentsPanel.add(new JLabel(contents));

    JPanel buttonPanel = new JPanel(new BorderLayout());
    buttonPanel.setBackground(this.getBackground());

    JButton button = new JButton(ResourceManager.getProjectViewMessages().getString(
        "projectview.button.ok.label"));
    button.addActionListener(this);

    buttonPanel.add(button, BorderLayout.EAST);
    base.add(contentsPanel, BorderLayout.CENTER);
    base.add(buttonPanel, BorderLayout.SOUTH);

    this.getContentPane().add(base);

    // Width is fixed and height is the logo height plus 120, so a 90-pixel logo gives a 500 x 210
    // dialog.
    this.setSize(500, this.logoImage.getHeight(null) + 120);
  }

  /**
   * アクション実行
   * 
   * @param e
   *            イベント情報
   */
  public void actionPerformed(ActionEvent e) {
    dispose();
  }
}
