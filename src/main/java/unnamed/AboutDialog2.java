package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

/**
 * バージョン情報についてダイアログ
 *
 */
public class AboutDialog2 extends JDialog implements ActionListener {

  /**
   * Set once in the constructor from the logo icon's image.
   */
  private Image logoImage = null;

  public AboutDialog2(Frame owner) {
    super(owner);

    this.setBackground(Color.WHITE);
    this.setResizable(false);
    // Every label and title below is read from this message set by key.
    ConfigProperties resource = ResourceManager.getJudeMessages();
    this.setTitle(resource.getString("jude.version_information.label"));
    String productName = resource.getString("product.name");
    ImageIcon logo = IconLoader.loadImageIcon(resource.getString("jude.version_logo_file"));
    // The image is kept; the logo's label gives the dialog at least its height.
    this.logoImage = logo.getImage();
    String target = ResourceManager.getEdition();
    String aboutProductTitle = resource.getString("product.user.licence.label");
    String productId = null;
    // Maps the edition code to the product id that every license lookup below uses; a code not
    // listed here, for example an empty one, leaves productId null, and null is what those lookups
    // then receive.
    if (target.equals("J")) {
      productId = "JUDE_Community";
    } else if (target.equals("T")) {
      productId = "JUDE_Think";
    } else if (target.equals("B")) {
      productId = "JUDE_Biz";
    } else if (target.equals("N")) {
      productId = "JUDE_Professional_for_MODEREA";
    } else if (target.equals("P")) {
      productId = "JUDE_Professional";
    } else if (target.equals("E")) {
      productId = "JUDE_Enterprise";
    } else if (target.equals("Z")) {
      productId = "ZIPC-SDD@REQ";
    } else if (target.equals("S")) {
      productId = "JUDE_Server";
    } else if (target.equals("ZS")) {
      productId = "ZIPC-SDD@REQ_Server";
    }

    // The user type drives the wording: "Publicity" switches to the sponsor and purpose labels,
    // "Product", "Upgrade" and "Support" show only the support period, and any other value, null
    // included, also shows the run period.
    String status = AppContext.licenseManager.getLicenseValue(productId, "USER_TYPE");

    String companyLabel = "";
    String _nameLabel = "";
    // A null status takes the else branch and gets the company and name labels.
    if (status != null && status.equals("Publicity")) {
      companyLabel = resource.getString("product.user.sponsor.label");
      _nameLabel = resource.getString("product.user.purpose.label");
    } else {
      companyLabel = resource.getString("product.user.company.label");
      _nameLabel = resource.getString("product.user.name.label");
    }
    String runLabel = resource.getString("product.user.run.label");
    String updateLabel = resource.getString("product.user.support.label");

    JPanel topPanel = new JPanel(new BorderLayout());
    JLabel logoLabel = new JLabel(logo);
    topPanel.add(logoLabel, BorderLayout.WEST);

    JPanel contentPanel = new JPanel(new BorderLayout());
    // Two rows are fixed, so a third label makes GridLayout add a second column: three components
    // in 2 rows give 2 columns.
    JPanel versionPanel = new JPanel(new GridLayout(2, 1));
    contentPanel.setBackground(this.getBackground());
    versionPanel.setBackground(this.getBackground());

    String _productLabel = resource.getString("product.label");
    String _versionLabel = resource.getString("product.model.version.label");

    // For example, a product label "Version", product version 5.0 and model version 30 give
    // "Version 5.0 (Model 30)".
    String productText = _productLabel + " " + VersionInfo.getProductVersion() + " (" + _versionLabel + " "
        + VersionInfo.getModelVersion() + ")";
    // Trial mode and debug mode each append a suffix that is read from view preferences and passed
    // through StringDecoder. When the stored value is shorter than 4 characters, a fixed string is
    // appended as well, and which one depends on whether the default language is "ja".
    if (AppContext.trialMode) {
      productText += "   ";
      String ee = AppContext.viewPreferences.getDefaultString("basic.o.ee");
      productText += StringDecoder.decode(ee);
      if (ee.length() < 4) {
        if (Locale.getDefault().getLanguage().equals("ja")) {
          productText += StringDecoder.decode("UEsDBBQACAAIAPB2rzQAAAAAAAAAAAAAAAAFAAAAZW50cnkBEQDu/yjoqZXkvqHmnJ/plpPlpJYpUEsHCLy9iHQWAAAAEQAAAFBLAQIUABQACAAIAPB2rzS8vYh0FgAAABEAAAAFAAAAAAAAAAAAAAAAAAAAAABlbnRyeVBLBQYAAAAAAQABADMAAABJAAAAAAA=");
        } else {
          productText += StringDecoder.decode("UEsDBBQACAAIADh0rzQAAAAAAAAAAAAAAAAFAAAAZW50cnnT8C8tUchPUyjJSFVILUvMKU0syczPUyhILcrMT9EEAFBLBwi90PuXIAAAAB4AAABQSwECFAAUAAgACAA4dK80vdD7lyAAAAAeAAAABQAAAAAAAAAAAAAAAAAAAAAAZW50cnlQSwUGAAAAAAEAAQAzAAAAUwAAAAAA");
        }
      }
    } else if (AppContext.debugMode) {
      productText += "   ";
      String ee = AppContext.viewPreferences.getDefaultString("basic.ee");
      productText += StringDecoder.decode(ee);
      if (ee.length() < 4) {
        if (Locale.getDefault().getLanguage().equals("ja")) {
          productText += StringDecoder.decode("UEsDBBQACAAIAFYGXzEAAAAAAAAAAAAAAAAFAAAAZW50cnnTcC1LzClNLMnMz9MEAFBLBwilhD84DgAAAAwAAABQSwECFAAUAAgACABWBl8xpYQ/OA4AAAAMAAAABQAAAAAAAAAAAAAAAAAAAAAAZW50cnlQSwUGAAAAAAEAAQAzAAAAQQAAAAAA");
        } else {
          productText += StringDecoder.decode("UEsDBBQACAAIAGZX8zIAAAAAAAAAAAAAAAAFAAAAZW50cnnTcC1LzClNLMnMz9MEAFBLBwilhD84DgAAAAwAAABQSwECFAAUAAgACABmV/MypYQ/OA4AAAAMAAAABQAAAAAAAAAAAAAAAAAAAAAAZW50cnlQSwUGAAAAAAEAAQAzAAAAQQAAAAAA");
        }
      }
    }
    JLabel productLabel1 = new JLabel(productText);

    productLabel1.setBackground(this.getBackground());
    versionPanel.add(productLabel1);

    // Shown only when the product name lacks the lowercase prefix checked here.
    if (!productName.startsWith("jude")) {
      String _userLabel = resource.getString("product.user");
      String _developerLabel = resource.getString("product.developer");
      versionPanel.add(new JLabel(_userLabel + " " + _developerLabel));
    }
    // The release line appears for every edition code except J, Z and T.
    if (!target.equals("J") && !target.equals("Z") && !ResourceManager.getEdition().equals("T")) {
      String _release = AppContext.licenseManager.getLicenseValue(productId, "RELEASE");
      String releaseString = "      " + resource.getString("product.product.release.label") + " "
          + _release + "\n";
      versionPanel.add(new JLabel(releaseString));
    }
    contentPanel.add(versionPanel, BorderLayout.NORTH);

    JTextArea mainarea = null;
    JTextArea subarea = null;
    JPanel textPanel = null;

    // Editions J and Z hold only the note, so a one-cell grid is enough. The other editions use
    // BorderLayout, with the license box in the center and the note at the south.
    if (!target.equals("J") && !target.equals("Z")) {
      textPanel = new JPanel(new BorderLayout());
    } else {
      textPanel = new JPanel(new GridLayout(1, 1));
    }
    textPanel.setBackground(this.getBackground());
    String org = AppContext.licenseManager.getLicenseValue(productId, "USER_ORGANIZATION");
    String _name = AppContext.licenseManager.getLicenseValue(productId, "USER_NAME");
    String updatePeriod = "";

    String runDate = "";
    String updateDate = "";
    String updateFrom = "";
    String updateTo = "";
    String runFrom = "";
    String runTo = "";

    // Product, Upgrade and Support licenses show only the support period, and edition T shows no
    // period at all. Every other status, null included, shows the run period on its own line
    // followed by the support period.
    if (status != null
        && (status.equals("Product") || status.equals("Upgrade") || status.equals("Support"))) {
      if (!ResourceManager.getEdition().equals("T")) { // Think以外
        updateFrom = AppContext.licenseManager.getLicenseValue(productId, "USER_SUPPORT_FROM");
        updateTo = AppContext.licenseManager.getLicenseValue(productId, "USER_SUPPORT_TO");
        updateDate = updateLabel + " " + updateFrom + " - " + updateTo;

        updatePeriod = updateDate;
      }
    } else {
      updateFrom = AppContext.licenseManager.getLicenseValue(productId, "USER_SUPPORT_FROM");
      updateTo = AppContext.licenseManager.getLicenseValue(productId, "USER_SUPPORT_TO");
      runFrom = AppContext.licenseManager.getLicenseValue(productId, "USER_RUN_FROM");
      runTo = AppContext.licenseManager.getLicenseValue(productId, "USER_RUN_TO");
      runDate = runLabel + " " + runFrom + " - " + runTo + "\n";
      updateDate = updateLabel + " " + updateFrom + " - " + updateTo;

      updatePeriod = runDate + updateDate;
    }

    // The license box is built for editions other than J and Z, but not for edition T with an
    // "Evaluation" status. For editions other than T, the second clause is true before status is
    // read.
    if (!target.equals("J") && !target.equals("Z")
        && (!ResourceManager.getEdition().equals("T") || !status.equals("Evaluation"))) {
      String licenseStr = companyLabel + " " + org + "\n" + _nameLabel + " " + _name + "\n"
          + updatePeriod;
      mainarea = new JTextArea(licenseStr);
      mainarea.setOpaque(true);
      CompoundBorder compound = new CompoundBorder(new LineBorder(Color.black),
          new LineBorder(Color.white));
      mainarea.setBorder(BorderFactory.createTitledBorder(compound, aboutProductTitle));
      // A disabled area cannot be edited; setting the disabled text color to the dialog's
      // foreground keeps its text from being greyed.
      mainarea.setEnabled(false);
      mainarea.setBackground(this.getBackground());
      mainarea.setDisabledTextColor(this.getForeground());
      textPanel.add(mainarea, BorderLayout.CENTER);
    }

    String noteLabel = resource.getString("product.note.label");
    // A missing or empty note is replaced by two line breaks, so the area still has the height of
    // empty lines.
    if (noteLabel == null || noteLabel.equals("")) {
      noteLabel = "\n\n";
    }
    // Publicity licenses put the publicity text in front of the note.
    if (status != null && status.equals("Publicity")) {
      noteLabel = resource.getString("product.publicity.label") + noteLabel;
    }
    subarea = new JTextArea(noteLabel);
    subarea.setOpaque(true);
    subarea.setEnabled(false);
    subarea.setBackground(this.getBackground());
    subarea.setDisabledTextColor(this.getForeground());

    // The add call must match the layout chosen for textPanel above: a plain add for the one-cell
    // grid, and SOUTH for the BorderLayout.
    if (target.equals("J") || target.equals("Z")) {
      textPanel.add(subarea);

    } else {
      textPanel.add(subarea, BorderLayout.SOUTH);

    }
    contentPanel.add(textPanel, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel(new GridLayout(1, 1));
    JPanel okPanel = new JPanel(new BorderLayout());

    JLabel copy = new JLabel(resource.getString("product.copyright"));

    buttonPanel.setBackground(this.getBackground());
    okPanel.setBackground(this.getBackground());
    copy.setBackground(this.getBackground());

    okPanel.add(copy, BorderLayout.CENTER);

    String label = ResourceManager.getProjectViewMessages()
        .getString("projectview.button.ok.label");
    JButton okButton = new JButton(label);
    okButton.addActionListener(this);
    okPanel.add(okButton, BorderLayout.EAST);

    buttonPanel.add(okPanel);
    contentPanel.add(buttonPanel, BorderLayout.SOUTH);

    topPanel.add(contentPanel, BorderLayout.CENTER);

    this.getContentPane().add(topPanel);

    // The width is fixed at 500; the height is the content's, the logo's included.
    this.pack();
    this.setSize(500, getHeight());
  }

  /*
   * (non-Javadoc)
   *
   * @see
   * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent
   * )
   */
  public void actionPerformed(ActionEvent e) {
    // The OK button is the only component this listener is registered on, so any action closes the
    // dialog.
    this.dispose();
  }
}
