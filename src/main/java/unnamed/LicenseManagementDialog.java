/*
 * Modal dialog that shows the current license details next to ways of obtaining one and records
 * the user's decision for the caller. The left half renders product and user fields, read by key
 * from the license data, as HTML labels; the right half offers choosing a user license file and,
 * only when no product info is present, buying or requesting an evaluation license.
 * actionPerformed dispatches on each button's action command: a valid license file stores its
 * absolute path and closes the dialog, the web buttons open pages through OpenURLCommand, and
 * closing sets choice to 3. Callers read getChoice and getUserLicensePath once the modal dialog
 * returns.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class LicenseManagementDialog extends JDialog implements ActionListener {

    /**
     * Result read through getChoice: 1 for an "Evaluation" command, 2 as soon as the user-license
     * flow starts, 3 for close or any unmatched command. Starting at 3 means dismissing the window
     * without a button reports the same as the close button.
     */
    private int choice = 3;
    /**
     * Absolute path of the chosen license file; stays null unless the chooser is approved with an
     * existing file that is not at the installed license path.
     */
    private String userLicensePath = null;

    public String getUserLicensePath() {
        return userLicensePath;
    }

    public LicenseManagementDialog(Frame parent) {
        // true makes the dialog modal, so setVisible(true) blocks the caller until dispose runs.
        super(parent, true);
        JPanel p = createMainPanel();
        Container c = this.getContentPane();
        setTitle(ResourceManager.getProjectViewMessages().getString(
                "ui.license_management_dialog.title"));
        c.setLayout(new BorderLayout());
        c.add(p, BorderLayout.CENTER);
        pack();
        // The dialog is centred using its packed size; setSize then fixes it at 700 by 350 without
        // moving it, so the final window is not exactly centred when the two sizes differ.
        setLocationRelativeTo(parent);
        setSize(700, 350);
    }

    private JPanel createMainPanel() {
        JPanel mainPanel = new JPanel(new BorderLayout());
        // One row of two equal cells splits the width evenly between the license info and the
        // options.
        JPanel topPanel = new JPanel(new GridLayout(1, 2));
        JPanel ip = createInfoPanel();
        JScrollPane tp = createTextPanel();
        topPanel.add(ip);
        topPanel.add(tp);
        JPanel bp = createButtonPanel();
        mainPanel.add(topPanel, BorderLayout.CENTER);
        mainPanel.add(bp, BorderLayout.SOUTH);
        return mainPanel;
    }

    private JPanel createInfoPanel() {
        JPanel infoPanel = new JPanel(new BorderLayout());
        JLabel productLb = createProductLabel();
        // Each label sits in its own scroll pane so long license text can scroll instead of being
        // cut off.
        JScrollPane productSp = new JScrollPane(productLb);
        JLabel userLb = createUserLabel();
        JScrollPane userSp = new JScrollPane(userLb);
        infoPanel.add(productSp, BorderLayout.NORTH);
        infoPanel.add(userSp, BorderLayout.CENTER);
        return infoPanel;
    }

    private JLabel createProductLabel() {
        ConfigProperties messages = ResourceManager.getJudeMessages();
        // The license data is fetched afresh in each label builder, and every field is read from
        // it by key through the license manager.
        String licenseData = LicenseInfo.getLicenseData();
        String productKindText = messages
                .getString("product.product.kind.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "PRODUCT_KIND");
        String productVersionText = messages
                .getString("product.product.version.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "PRODUCT_VERSION");
        String releaseText = messages.getString("product.product.release.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "RELEASE");

        // HTML markup lets a single JLabel show the three fields on separate lines.
        String richText = "<html>" + productKindText + "<br>"
                + productVersionText + "<br>" + releaseText + "</html>";
        JLabel productLb = new JLabel(richText);

        String title = messages.getString("product.product.licence.label");
        Border compound = new CompoundBorder(
                new LineBorder(Color.black, 1), new LineBorder(Color.white, 1));
        Border etched = BorderFactory.createTitledBorder(compound, title);
        productLb.setBorder(etched);

        return productLb;
    }

    private JLabel createUserLabel() {
        ConfigProperties messages = ResourceManager.getJudeMessages();
        String licenseData = LicenseInfo.getLicenseData();
        String licText = messages.getString("product.user.license.number.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "USER_LICENSE_NO");
        String userIdText = messages.getString("product.user.id.label") + " "
                + AppContext.licenseManager.getValue(licenseData, "USER_ID");
        String companyText = messages.getString("product.user.company.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "USER_ORGANIZATION");
        String managerText = "";
        // The manager line is optional: without a MANAGER_NAME value it stays empty and is left
        // out of the HTML below.
        if (AppContext.licenseManager.getValue(licenseData, "MANAGER_NAME") != null) {
            managerText = messages.getString("product.manager.name.label")
                    + " "
                    + AppContext.licenseManager.getValue(licenseData, "MANAGER_NAME");
        }
        String userNameText = messages.getString("product.user.name.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "USER_NAME");
        String userKindText = messages.getString("product.product.kind.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "USER_KIND");
        String userVersionText = messages
                .getString("product.product.version.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "USER_VERSION");
        String supportText = messages.getString("product.user.support.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData,
                        "USER_SUPPORT_FROM")
                + " - "
                + AppContext.licenseManager.getValue(licenseData, "USER_SUPPORT_TO");
        String runText = messages.getString("product.user.run.label")
                + " "
                + AppContext.licenseManager.getValue(licenseData, "USER_RUN_FROM")
                + " - "
                + AppContext.licenseManager.getValue(licenseData, "USER_RUN_TO");
        String attentionText = "";
        // The attention line follows the same optional pattern.
        if (AppContext.licenseManager.getValue(licenseData, "USER_ATTENTION") != null) {
            attentionText = messages.getString("product.user.attention.label")
                    + " "
                    + AppContext.licenseManager.getValue(licenseData,
                            "USER_ATTENTION");

        }
        String htmlText = "";
        // A missing organization is taken to mean there is no user license, so the label shows a
        // single message instead of any of the fields.
        if (AppContext.licenseManager.getValue(licenseData, "USER_ORGANIZATION") == null) {
            htmlText = messages.getString("product.user.no.label");
        } else {
            String richText = "<html><br>" + licText + "<br>" + userIdText
                    + "<br>" + companyText + "<br>";
            if (!managerText.equals("")) {
                richText += managerText + "<br>";
            }
            richText += userNameText + "<br>";
            richText += userKindText + "<br>" + userVersionText + "<br>";
            richText += supportText + "<br>";
            richText += runText;
            if (!attentionText.equals("")) {
                richText += "<br>" + attentionText;
            }
            htmlText= richText+"</html>";
        }
        JLabel userLabel = new JLabel(htmlText);
        String title = messages.getString("product.user.licence.label");
        userLabel.setOpaque(true);
        Border compound = new CompoundBorder(
                new LineBorder(Color.black, 1), new LineBorder(Color.white, 1));
        Border etched = BorderFactory.createTitledBorder(compound, title);
        userLabel.setBorder(etched);
        return userLabel;
    }

    private JScrollPane createTextPanel() {
        JPanel textPanel = new JPanel(new BorderLayout());
        String topString = ResourceManager.getProjectViewMessages().getString(
                "ui.license_management_dialog.text.top.label");
        JLabel topLb = new JLabel(topString);
        textPanel.add(topLb, BorderLayout.CENTER);

        // Two rows with the column count derived from the components, so the label sits above its
        // button.
        JPanel havePanel = new JPanel(new GridLayout(2, 0));
        String haveString = ResourceManager.getProjectViewMessages().getString(
                "ui.license_management_dialog.text.had_license.label");
        JLabel haveLb = new JLabel(haveString);
        havePanel.add(haveLb);
        String haveButtonString = ResourceManager.getProjectViewMessages()
                .getString(
                        "ui.license_management_dialog.button.copy_user_license.label");
        JButton haveButton = new JButton(haveButtonString);
        // This command routes the button to the user-license branch of actionPerformed.
        haveButton.setActionCommand("UserLicense");
        haveButton.addActionListener(this);
        havePanel.add(haveButton);

        JPanel buyPanel = new JPanel(new GridLayout(2, 0));
        // With product info present, the buy and evaluation panels stay empty but are still added,
        // so their grid rows show as blank space.
        if (!LicenseManager.hasProductInfo()) {
            String buyString = ResourceManager.getProjectViewMessages()
                    .getString(
                            "ui.license_management_dialog.text.buy_license.label");
            JLabel buyLb = new JLabel(buyString);
            buyPanel.add(buyLb);
            String buyButtonString = ResourceManager.getProjectViewMessages()
                    .getString(
                            "ui.license_management_dialog.button.web_buy.label");
            JButton buyButton = new JButton(buyButtonString);
            buyButton.setActionCommand("BUY");
            buyButton.addActionListener(this);
            buyPanel.add(buyButton);
        }

        JPanel evaluationPanel = new JPanel(new GridLayout(2, 0));
        if (!LicenseManager.hasProductInfo()) {
            String evaluationString = ResourceManager.getProjectViewMessages()
                    .getString(
                            "ui.license_management_dialog.text.evaluation_license.label");
            JLabel evaluationLb = new JLabel(evaluationString);
            evaluationPanel.add(evaluationLb);
            String evaluationButtonString = ResourceManager
                    .getProjectViewMessages()
                    .getString(
                            "ui.license_management_dialog.button.web_get_evaluation.label");
            JButton evaluationButton = new JButton(evaluationButtonString);
            evaluationButton.setActionCommand("EVALUATION");
            evaluationButton.addActionListener(this);
            evaluationPanel.add(evaluationButton);
        }

        // Five rows hold four panels, leaving the last row empty; GridLayout gives every row the
        // same height.
        JPanel corePane = new JPanel(new GridLayout(5, 0));
        corePane.add(textPanel);
        corePane.add(havePanel);
        corePane.add(buyPanel);
        corePane.add(evaluationPanel);

        JScrollPane scrollPane = new JScrollPane(corePane);

        return scrollPane;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new GridLayout(1, 0));

        String webString = ResourceManager.getProjectViewMessages().getString(
                "ui.license_management_dialog.button.web_top.label");
        JButton goWebsiteBtn = new JButton(webString);
        goWebsiteBtn.setActionCommand("WEB");
        goWebsiteBtn.addActionListener(this);

        String closeString = ResourceManager.getProjectViewMessages()
                .getString("projectview.button.close.label");
        JButton confirmBtn = new JButton(closeString);
        // No action command is set, so JButton reports its label text as the command, which
        // reaches the final branch of actionPerformed and closes with choice 3.
        confirmBtn.addActionListener(this);

        // Button order follows the platform: close comes first on macOS and second elsewhere.
        if (ResourceManager.isMacOs()) {
            buttonPanel.add(confirmBtn);
            buttonPanel.add(goWebsiteBtn);
        } else {
            buttonPanel.add(goWebsiteBtn);
            buttonPanel.add(confirmBtn);
        }

        return buttonPanel;
    }

    public int getChoice() {
        return choice;
    }

    private FileChooser createFileChooserDialog() {
        String userDir = AppContext.getUserDir();
        // The chooser opens in the user directory with XMI file defaults applied.
        FileChooser fc = AppContext.FigureFactory.createFileChooser(
                userDir, "Open Dialog");
        fc.setDefaultNameAndDir("xml", "XMI Files ");
        return fc;
    }

    public void actionPerformed(ActionEvent ev) {
        String command = ev.getActionCommand();
        if (command.equals("Evaluation")) {
            choice = 1;
            this.dispose();
        } else if (command.equals("UserLicense")) {
            // A message naming the config directory and the default model file path is shown
            // before the chooser opens.
            MessageView.showMessageWithArgs("app", "choose_license.message",
                    new Object[] { ResourceManager.getConfigDirectory(),
                            IconLoader.getDefaultModelFilePath() });
            // choice becomes 2 before the chooser opens, so it stays 2 even if the user cancels or
            // the file is rejected; only a non-null userLicensePath shows that a file was taken.
            choice = 2;
            String target = ResourceManager.getEdition();
            ChooserBase chooser = (ChooserBase) createFileChooserDialog();
            // Cast to ChooserBase to reach the Swing JFileChooser underneath, whose tooltip and
            // approve button are set here.
            JFileChooser fc = (JFileChooser) chooser.getFileChooser();
            fc.setToolTipText(ResourceManager.getProjectViewMessages().getString(
                    "ui.license_management_dialog.file_chooser.select_user_license_file.tooltip"));
            fc.setApproveButtonText(ResourceManager.getProjectViewMessages().getString(
                    "ui.license_management_dialog.button.select_user_license_file.label"));
            fc.setApproveButtonToolTipText(ResourceManager.getProjectViewMessages().getString(
                    "ui.license_management_dialog.button.select_user_license_file.tooltip"));
            // Preselects the current edition's license file in the chooser.
            fc.setSelectedFile(LicenseManager.getLicenseFile(target));

            FrameWrapper holder = (FrameWrapper) AppContext.sessionManager
                    .getProjectPane().getWrapper();
            // Parented to the project pane's component, so the chooser is shown over the main
            // window.
            int retval = fc.showOpenDialog(holder.getComponent());
            if (retval != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fc.getSelectedFile();
            // A typed name may point to no file, which is reported and ends the flow.
            if (!file.exists()) {
                MessageView.showInfo("app", "cannot_find_jude_file.message");
                return;
            }
            String dirPath = ResourceManager.getConfigDirectory()
                    + File.separator;
            String targetPath = dirPath
                    + LicenseInfo.getLicenseFileName(target);
            // The target is the config directory plus this edition's license file name; picking
            // the file already at that exact path is rejected with a warning and leaves the dialog
            // open.
            if (file.getAbsolutePath().equals(targetPath)) {
                MessageView
                        .showWarning("app", "cannot_overwrite.message");
                return;
            }
            // This is the only branch that sets userLicensePath before closing.
            userLicensePath = file.getAbsolutePath();
            this.dispose();
        } else if (command.equals("WEB")) {
            OpenURLCommand oc = new OpenURLCommand();
            // The start page depends on whether product info is present.
            if (LicenseManager.hasProductInfo()) {
                oc.setUrl("http://partner.example/product/");
            } else {
                oc.setUrl("http://vendor.example/web/index.html");
            }
            oc.execute();
        } else if (command.equals("BUY")) {
            OpenURLCommand oc = new OpenURLCommand();
            oc
                    .setUrl("http://vendor.example/web/shopping/index.html");
            oc.execute();
        } else if ("EVALUATION".equals(command)) {
            OpenURLCommand oc = new OpenURLCommand();
            oc
                    .setUrl("https://vendor.example/web/getEvaluationLicenseButton.do");
            oc.execute();
        } else if (command.startsWith("PCInfo")) {
            openPcInfoDialog();
        } else {
            // Every other command, including the close button's label, records choice 3 and closes
            // the dialog.
            choice = 3;
            this.dispose();
        }
    }

    /**
     * Parented to the main window. The main window's context is a FrameWrapper whose component is a
     * Frame.
     */
    private void openPcInfoDialog() {
        FrameWrapper holder2 = (FrameWrapper) AppContext.sessionManager
                .getProjectPane().getWrapper();
        Frame parentFrame = (Frame) holder2.getComponent();
        PcInformationDialog pcInformationDialog = new PcInformationDialog(
                parentFrame);
        pcInformationDialog.setLocationRelativeTo(parentFrame);
        pcInformationDialog.setVisible(true);
    }
}
