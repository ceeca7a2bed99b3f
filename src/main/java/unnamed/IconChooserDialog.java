/*
 * A modal dialog shows one button per stereotype definition icon in a scrollable grid. The buttons
 * are rebuilt whenever the scroll pane is resized, with the column count taken from the dialog
 * width and a fixed 100x100 cell. Clicking an icon records that definition, sets the confirmed
 * flag and hides the dialog, while Close disposes it without a choice. Callers read isConfirmed
 * and refresh after the modal show returns.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class IconChooserDialog extends javax.swing.JDialog
		implements
			ActionListener
{
	/**
	 * Length in pixels of the longer side of each scaled icon.
	 */
	private static int iconSize = 80;
	private StereotypeDefinition selectedDefinition;
	private List definitions;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JButton[] iconButtons;
	/**
	 * Set only by an icon click; Close leaves it false.
	 */
	private boolean chosen;
	private int columnCount;
	/**
	 * Its button is painted red and labelled as the current icon.
	 */
	private StereotypeDefinition currentDefinition;
	/**
	 * 現在のアイコンを持つボタンのインデックス
	 */
	private int currentIndex = -1;

	/**
	 * The list must hold StereotypeDefinition elements, because they are cast when buttons are
	 * built and when one is clicked.
	 */
	public IconChooserDialog(JFrame owner, List definitions, String current)
	{
		super(owner, true);
		this.definitions = definitions;
		this.currentDefinition = UMLProfileManager.instance()
				.getStereotypeDefinition(current);
		initialize(owner);
	}

	private void initialize(JFrame owner)
	{
		this.setTitle(getLocalizedString("ui.set_customized_icon_dialog.title"));
		Container contentPane = this.getContentPane();
		JPanel panel = refreshIfInitialized();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(panel, BorderLayout.SOUTH);
		scrollPane = new JScrollPane();
		scrollPane.getVerticalScrollBar().setUnitIncrement(40);
		scrollPane.getHorizontalScrollBar().setUnitIncrement(40);
		// Fills the grid before the final size is set; the resize listener below rebuilds it once
		// the scroll pane has its real size.
		getSelectedAssociations();
		getContentPane().add(scrollPane, java.awt.BorderLayout.CENTER);
		// Each resize rebuilds every button, so the column count follows the dialog width.
		scrollPane.addComponentListener(new ComponentListener()
		{
			public void componentHidden(ComponentEvent e)
			{
			}

			public void componentMoved(ComponentEvent e)
			{
			}

			public void componentShown(ComponentEvent e)
			{
			}

			public void componentResized(ComponentEvent e)
			{
				relayout(IconChooserDialog.this);
			}
		});
		this.pack();
		// The fixed size replaces the packed size.
		setSize(370, 220);
		setLocationRelativeTo(owner);
	}

	private void getSelectedAssociations()
	{
		Dimension buttonDimension = isInitialized();
		int buttonCount = definitions.size();
		// Example: width 370 with 100-pixel cells gives 3.7, which rounds to 4, minus 1 gives 3
		// columns.
		columnCount = Math.round((float)(getWidth() / buttonDimension
				.getWidth())) - 1;
		// The column count is capped at the button count, and a result below one becomes one.
		if (columnCount > buttonCount) {
			columnCount = buttonCount;
		}
		else if (columnCount < 1) {
			columnCount = 1;
		}
		// Ceiling division: 7 buttons in 3 columns gives 2 with remainder 1, so 3 rows.
		int rowCount = buttonCount / columnCount;
		if (buttonCount % columnCount != 0)
			rowCount++;
		JPanel panel = new JPanel(new GridLayout(0, columnCount, 10, 10));
		Dimension panelDimension = computePanelSize(rowCount, columnCount);
		panel.setMinimumSize(panelDimension);
		panel.setPreferredSize(panelDimension);
		// configureButton sets currentIndex, so the current-icon label check in the loop below
		// depends on this call coming first.
		createIconButtons(buttonCount, buttonDimension);
		for (int i = 0; i < iconButtons.length; ++i) {
			JPanel buttonPanel = new JPanel();
			buttonPanel.add(iconButtons[i]);
			if (i == this.currentIndex) {
				buttonPanel
						.add(new JLabel(
								getLocalizedString("ui.set_customized_icon_dialog.text.current_icon.label")));
			}
			// The extra 30 pixels of height leave room for the current-icon label.
			buttonPanel.setMinimumSize(new Dimension((int)buttonDimension
					.getWidth(), (int)buttonDimension.getHeight() + 30));
			panel.add(buttonPanel);
		}
		// A FlowLayout wrapper keeps the grid at its preferred size instead of stretching it to
		// the viewport.
		JPanel panel1 = new JPanel();
		panel1.add(panel);
		scrollPane.setViewportView(panel1);
		scrollPane.setViewport(scrollPane.getViewport());
		repaint();
	}

	/**
	 * A ratio above 1 means the image is taller than wide.
	 */
	private float aspectRatio(Image icon)
	{
		int width = icon.getWidth(null);
		int height = icon.getHeight(null);
		return (float)height / (float)width;
	}

	private void configureButton(StereotypeDefinition def,
			JButton currentButton, int currentPos)
	{
		Image icon = def.getIconImage();
		// A definition without an icon image gets a blank button with no listener, so it cannot be
		// chosen.
		if (icon != null) {
			currentButton.setMargin(new Insets(0, 0, 0, 0));
			int width = iconSize;
			int height = iconSize;
			float rate = aspectRatio(icon);
			// Example: a 200-wide, 100-high icon gives 0.5, so it becomes 80x40; a 100-wide,
			// 200-high icon gives 2, so it becomes 40x80.
			if (rate >= 1.0) {
				width = Math.round((float)iconSize / rate);
			}
			else {
				height = Math.round((float)iconSize * rate);
			}
			Image resizedIcon = icon.getScaledInstance(width, height,
					java.awt.Image.SCALE_FAST);
			// Compared by identity with the definition looked up in the constructor.
			if (def == currentDefinition) {
				currentButton.setBackground(Color.RED);
				this.currentIndex = currentPos;
			}
			currentButton.setIcon(new javax.swing.ImageIcon(resizedIcon));
			// The command is the list index, which actionPerformed parses back.
			currentButton.setActionCommand(String.valueOf(currentPos));
			currentButton.addActionListener(this);
		}
	}

	private void createIconButtons(int buttonCount, Dimension buttonDimension)
	{
		iconButtons = new JButton[buttonCount];
		for (int i = 0; i < buttonCount; i++) {
			JButton currentButton = new JButton();
			configureButton((StereotypeDefinition)definitions.get(i),
					currentButton, i);
			currentButton.setMaximumSize(buttonDimension);
			currentButton.setMinimumSize(buttonDimension);
			currentButton.setPreferredSize(buttonDimension);
			iconButtons[i] = currentButton;
		}
	}

	private Dimension computePanelSize(int rowCount, int columnCount)
	{
		Dimension dimension = isInitialized();
		// Example: 3 columns and 2 rows give 300+30 = 330 wide and 200+80 = 280 high.
		int width = dimension.width * columnCount + 10 * columnCount;
		int height = dimension.height * rowCount + 40 * rowCount;
		return new Dimension(width, height);
	}

	/**
	 * Fixed cell size shared by the buttons, the column count and the panel size.
	 */
	private Dimension isInitialized()
	{
		return new Dimension(100, 100);
	}

	private JPanel refreshIfInitialized()
	{
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(createCloseButton());
		return buttonPanel;
	}

	private JButton createCloseButton()
	{
		JButton button = new JButton(
				getLocalizedString("projectview.button.close.label"));
		button.setActionCommand("CLOSE");
		button.addActionListener(this);
		return button;
	}

	/**
	 * Falls back to the key itself when the bundle has no entry.
	 */
	public static String getLocalizedString(java.lang.String key)
	{
		try {
			return ResourceManager.getProjectViewMessages().getString(key);
		}
		catch (java.util.MissingResourceException e) {
			return key;
		}
	}

	public boolean isConfirmed()
	{
		return chosen;
	}

	/**
	 * Returns the clicked definition, or null when none was clicked.
	 */
	public StereotypeDefinition refresh()
	{
		return selectedDefinition;
	}

	public void actionPerformed(ActionEvent actionEvent)
	{
		String iconIdString = actionEvent.getActionCommand();
		if (iconIdString.equals("CLOSE")) {
			dispose();
			return;
		}
		// Any command other than CLOSE is an icon index into the definitions list.
		int iconId = Integer.parseInt(iconIdString);
		selectedDefinition = (StereotypeDefinition)definitions.get(iconId);
		chosen = true;
		// Hiding rather than disposing lets the modal caller resume and read the result.
		setVisible(false);
	}

	public static void relayout(IconChooserDialog dialog)
	{
		dialog.getSelectedAssociations();
	}
}
