/*
 * Builds a modal dialog that explains and lists the network adapters read by MacAddressReader,
 * each with a button that copies its value to the clipboard, above a row of buttons that open web
 * pages. buildContent fills the adapters field inside createAdapterPane. Sizing, isSingleAdapter
 * and the copy actions all read that field later, so the adapter pane has to be built before any
 * of them. Which web buttons appear depends on LicenseManager.hasProductInfo.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jcontrol.OpenURLCommand;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.LineBorder;

public class PcInformationDialog extends JDialog
	implements ActionListener {
	/**
	 * Stays null until createAdapterPane runs, and becomes an empty array there when reading
	 * throws IOException.
	 */
	private PhysicalAddressEntry[] adapters = null;

	public PcInformationDialog(Frame p) {
		super(p, true);
		buildContent();
	}

	private void buildContent() {
		this.setTitle( ResourceManager.getProjectViewMessages().getString("ui.pc_information_dialog.title"));
		JPanel contentPanel = new JPanel();
		JLabel explain = null;
		explain = new JLabel(translate("ui.pc_information_dialog.text.explain.label"));
		JLabel needInfo = null;
		needInfo = new JLabel(translate("ui.pc_information_dialog.text.need_info.label"));
		String groupTitle = ResourceManager.getProjectViewMessages().getString("ui.pc_information_dialog.group.explain.label");
		needInfo.setBorder(
			BorderFactory.createTitledBorder(
				new CompoundBorder(
					new LineBorder(Color.black),
					new LineBorder(Color.white)),
				groupTitle));

		JLabel memoInfo = null;
		memoInfo = new JLabel(translate("ui.pc_information_dialog.text.memo_info.label"));
		String memoTitle = ResourceManager.getProjectViewMessages().getString("ui.pc_information_dialog.text.memo.label");
		memoInfo.setBorder(
			BorderFactory.createTitledBorder(
				new CompoundBorder(
					new LineBorder(Color.black),
					new LineBorder(Color.white)),
				memoTitle));

		contentPanel.add(explain);
		contentPanel.add(needInfo);
		contentPanel.add(memoInfo);
		contentPanel.setPreferredSize(new Dimension(getWidth(), 260));

		JScrollPane pcInfoPanel = createAdapterPane();

		JPanel rootPanel = new JPanel(new BorderLayout());
		rootPanel.add(contentPanel, BorderLayout.NORTH);
		rootPanel.add(pcInfoPanel, BorderLayout.CENTER);
		rootPanel.add(createButtonPanel(), BorderLayout.SOUTH);

		this.getContentPane().add(rootPanel);

		// Dialog height grows by 25 per adapter up to three: 2 adapters give 360 + 50 = 410, 3
		// give 435, and four or more stay at 435 with the scroll pane holding the rest.
		if (adapters.length < 4) {
			this.setSize(800, 360 + adapters.length * 25);
		} else {
			this.setSize(800, 435);
		}
	}

	/**
	 * True only for exactly one adapter whose value is 9 characters long; this switches the
	 * header's first label.
	 */
	private boolean isSingleAdapter() {
		if (adapters.length == 1 && adapters[0].getValue().length() == 9) {
			return true;
		} else {
			return false;
		}
	}

	private JScrollPane createAdapterPane() {
		try {
			// On IOException the list becomes empty, and if the message mentions ifconfig, a
			// warning about setting the ifconfig path is shown.
			adapters = MacAddressReader.readMacAddresses();
		} catch (IOException e) {
			adapters = new PhysicalAddressEntry[0];
			if (e.getMessage().indexOf("ifconfig") != -1) {
				MessageView.showWarning("app", "set_ifconfig_path.message");
			}
		}

		// One grid row per adapter plus one for the header.
		JPanel adapterList =
			new JPanel(new GridLayout(adapters.length + 1, 0));
		JPanel header = new JPanel(new GridLayout(0, 3));
		JLabel adapterText = null;
		if (isSingleAdapter()) {
			adapterText =
				new JLabel(
					ResourceManager.getProjectViewMessages().getString("projectview.item.name.label"));
		} else {
			adapterText =
				new JLabel(
					ResourceManager.getProjectViewMessages().getString("ui.pc_information_dialog.text.ethernet_adapter.label"));
		}
		JLabel pcInfoText =
			new JLabel(
				ResourceManager.getProjectViewMessages().getString("ui.pc_information_dialog.text.pc_information.label"));
		
		JLabel pcInfoTextCopy = new JLabel("");
		header.add(adapterText);
		header.add(pcInfoText);
		header.add(pcInfoTextCopy);
		header.setPreferredSize(new Dimension(getWidth(), 20));
		adapterList.add(header);
		for (int i = 0; i < adapters.length; i++) {
			JPanel row = new JPanel(new GridLayout(0, 3));
			JLabel label = new JLabel(adapters[i].getKey());
			JLabel value = new JLabel(adapters[i].getValue());

			// Button labels count from 1 while action commands count from 0: the first adapter's
			// button ends in 1 and sends "COPY0".
			String cmd =
				ResourceManager.getProjectViewMessages().getString("ui.pc_information_dialog.button.pc_information_copy.label")
					+ (i + 1);
			JButton button = new JButton(cmd);
			button.setActionCommand("COPY" + i);
			button.addActionListener(this);

			row.add(label);
			row.add(value);
			row.add(button);
			row.setPreferredSize(new Dimension(getWidth(), 20));
			adapterList.add(row);
		}
		JScrollPane scrollPane = new JScrollPane(adapterList);
		scrollPane.setPreferredSize(new Dimension(getWidth(), 110));
		return scrollPane;
	}

	/**
	 * Returns the key itself when the bundle has no entry for it.
	 */
	private String translate(String key) {
		try {
			return ResourceManager.getProjectViewMessages().getString(key);
		} catch (MissingResourceException ex) {
			return key;
		}
	}

	private JPanel createButtonPanel() {
		JButton okButton = new JButton(ResourceManager.getProjectViewMessages().getString("projectview.button.ok.label"));
		okButton.setToolTipText(ResourceManager.getProjectViewMessages().getString("projectview.button.ok.label"));
		okButton.setActionCommand("OK");
		okButton.addActionListener(this);

		JButton webRegister =
			new JButton(
				ResourceManager.getProjectViewMessages().getString("ui.license_management_dialog.button.web_register.label"));
		webRegister.setActionCommand("LICENSE");
		webRegister.addActionListener(this);

		JButton webTop =
			new JButton(
				ResourceManager.getProjectViewMessages().getString("ui.license_management_dialog.button.web_top.label"));
		webTop.setActionCommand("SUPERV");
		webTop.addActionListener(this);

		JButton registerMember =
			new JButton(
				ResourceManager.getProjectViewMessages().getString("ui.license_management_dialog.button.web_register_member.label"));
		registerMember.setActionCommand("ESMMEMBERS");
		registerMember.addActionListener(this);

		JButton pcInfo =
			new JButton(
				ResourceManager.getProjectViewMessages().getString("ui.license_management_dialog.button.web_what_is_pc_information.label"));
		pcInfo.setActionCommand("PC_INFO");
		pcInfo.addActionListener(this);

		// Without product info the panel offers member registration, the explanation page, web
		// registration and OK; with it, only the product page button and OK.
		JPanel p = new JPanel();
		if (!LicenseManager.hasProductInfo()) {

			p.add(registerMember);
			p.add(pcInfo);
			p.add(webRegister);
			p.add(okButton);
		} else {
			p.add(webTop);
			p.add(okButton);
		}
		return p;
	}

	/**
	 * OK hides and disposes the dialog, each web button opens its fixed page through
	 * OpenURLCommand, and COPY commands carry the adapter index.
	 */
	public void actionPerformed(ActionEvent evt) {
		String menuCmd = evt.getActionCommand();
		if ("OK".equals(menuCmd)) {
			setVisible(false);
			dispose();
		} else if ("SUPERV".equals(menuCmd)) {
			OpenURLCommand command = new OpenURLCommand();
			command.setUrl("http://www.reseller.example/product/");
			command.execute();
		} else if ("LICENSE".equals(menuCmd)) {
			OpenURLCommand command = new OpenURLCommand();
			command.setUrl("https://license.vendor.example/web/inputLicenseButton.do");
			command.execute();
		} else if ("ESMMEMBERS".equals(menuCmd)) {
			OpenURLCommand command = new OpenURLCommand();
			command.setUrl("https://license.vendor.example/web/registerLink.do");
			command.execute();
		} else if ("PC_INFO".equals(menuCmd)) {
			OpenURLCommand command = new OpenURLCommand();
			command.setUrl("http://license.vendor.example/web/support/licensefaq.html#6");
			command.execute();
		} else if (menuCmd.startsWith("COPY")) {
			// Strips the prefix and parses the rest: "COPY2" gives 2, so the value of adapters[2]
			// is copied.
			String value = menuCmd.substring("COPY".length(), menuCmd.length());
			Integer key = new Integer(value);
			copyToClipboard(adapters[key.intValue()].getValue());
		}
	}
	/**
	 * Puts the presentation container in mode 0 before handing it the text. Empty text, any
	 * Exception and an OutOfMemoryError all end in the same failure warning, while success shows
	 * the copy message.
	 */
	private void copyToClipboard(String text) {
		PresentationContainer manager = AppContext.presentationContainer;
		manager.setMode(0);
		try {
			if (!text.equals("")) {
				StringSelection clip = new StringSelection(text);
				if (clip != null) {
					manager.setContents(clip);
				}
				MessageView.showQuestion(
				"app",
					"copy_pc_information.message");
			} else {
				MessageView.showWarning(
						"app",
					"copy_pc_information_failure.message");
			}
		} catch (Exception ex) {
			MessageView.showWarning(
						"app",
				"copy_pc_information_failure.message");
		} catch (OutOfMemoryError ooe) {
			MessageView.showWarning(
						"app",
				"copy_pc_information_failure.message");
		}
	}

}
