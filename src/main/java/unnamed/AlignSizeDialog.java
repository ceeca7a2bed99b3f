/*
 * Modal dialog that lets the user pick a target width and height, either from a row in a table of
 * the label elements passed in or by typing values into two fields. The constructor builds the
 * input panel, the read-only table and the OK/Cancel buttons, and the radio buttons switch whether
 * the text fields can be edited. On OK the chosen size is stored as a Pnt2d with the width in x
 * and the height in y, and the dialog disposes. getResult then returns that value, or null after
 * Cancel or rejected input.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.MissingResourceException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

public class AlignSizeDialog extends JDialog implements ActionListener {
	/**
	 * Objects to list in the table; only those that are ILabelPresentation become rows, and the
	 * others are skipped.
	 */
	private Collection elements;
	private JTable table;
	/**
	 * Chosen size, with the width in x and the height in y; stays null until OK is accepted and is
	 * reset to null on Cancel or on invalid input.
	 */
	private Pnt2d result;
	private JRadioButton alignBySizeButton;
	private JRadioButton customSizeButton;
	private JTextField widthField;
	private JTextField heightField;
	private JButton okButton;
	private JButton cancelButton;

	public AlignSizeDialog(Collection elements, JFrame owner) {
		super(owner, localize("ui.align_dialog.align_size.title"), true);
		this.elements = elements;
		layoutDialog(owner);
	}

	private void layoutDialog(JFrame owner) {
		JPanel inputPanel = createInputPanel();
		JPanel tablePanel = createTablePanel();
		JPanel buttonPanel = createButtonPanel();

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(inputPanel, BorderLayout.NORTH);
		contentPane.add(tablePanel, BorderLayout.CENTER);
		contentPane.add(buttonPanel, BorderLayout.SOUTH);

		pack();
		// The fixed size is set after pack, so it replaces the packed preferred size with 410 by
		// 300.
		setSize(410, 300);
		setLocationRelativeTo(owner);
	}

	private JPanel createButtonPanel() {
		okButton = createButton(localize("OK"));
		cancelButton = createButton(localize("CANCEL"));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		return buttonPanel;
	}

	private JPanel createInputPanel() {
		ButtonGroup bg = new ButtonGroup();
		alignBySizeButton = new JRadioButton(localize("ui.align_dialog.align_by_size.label"));
		customSizeButton = new JRadioButton(localize("ui.align_dialog.align_size.label"));
		JLabel widthLabel = new JLabel(localize("ui.align_dialog.width.label") + ":");
		JLabel heightLabel = new JLabel(localize("ui.align_dialog.height.label") + ":");
		widthField = new JTextField(8);
		heightField = new JTextField(8);
		// The fields start disabled because the align-by-size option is selected by default below.
		widthField.setEnabled(false);
		heightField.setEnabled(false);
		// Keeping the minimum at the preferred size stops GridBagLayout from shrinking the fields
		// to almost nothing when space runs short.
		widthField.setMinimumSize(widthField.getPreferredSize());
		heightField.setMinimumSize(heightField.getPreferredSize());
		alignBySizeButton.setSelected(true);
		bg.add(alignBySizeButton);
		bg.add(customSizeButton);

		alignBySizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (alignBySizeButton.isSelected()) {
					widthField.setEnabled(false);
					heightField.setEnabled(false);
				}
			}
		});

		customSizeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (customSizeButton.isSelected()) {
					widthField.setEnabled(true);
					heightField.setEnabled(true);
				}
			}
		});

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(layout);
		c.anchor = GridBagConstraints.WEST;
		inputPanel.add(customSizeButton, c);
		// Blank labels act as horizontal spacers between the groups on the first row.
		inputPanel.add(new JLabel("    "), c);
		inputPanel.add(widthLabel, c);
		inputPanel.add(widthField, c);
		inputPanel.add(new JLabel("    "), c);
		inputPanel.add(heightLabel, c);
		// REMAINDER ends the row after the height field, and because c is reused, the
		// align-by-size button also takes a whole row of its own.
		c.gridwidth = GridBagConstraints.REMAINDER ;
		inputPanel.add(heightField, c);
		inputPanel.add(alignBySizeButton, c);
		return inputPanel;
	}

	private JPanel createTablePanel() {
		JPanel tablePanel = new JPanel(new BorderLayout());
		tablePanel.add(BorderLayout.CENTER, createTable());
		return tablePanel;
	}

	private JButton createButton(String caption) {
		JButton button = new JButton(caption);
		// The caption also serves as the action command, so actionPerformed tells the buttons
		// apart by comparing it with the same localized strings.
		button.setActionCommand(caption);
		button.addActionListener(this);
		return button;
	}

	private JScrollPane createTable() {
		// One array is reused for every row, and each addRow call reads its current contents.
		Object[] names = new Object[5];
		DefaultTableModel model = new DefaultTableModel() {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		table = new JTable(model);
		model.addColumn(localize("ui.align_dialog.name.label"));
		model.addColumn(localize("ui.align_dialog.coordinate_x.label"));
		model.addColumn(localize("ui.align_dialog.coordinate_y.label"));
		// Columns 3 and 4 hold width and height, and actionPerformed reads the size back by these
		// positions.
		model.addColumn(localize("ui.align_dialog.width.label"));
		model.addColumn(localize("ui.align_dialog.height.label"));
		table.getColumn(localize("ui.align_dialog.name.label")).setMinWidth(75);
		table.sizeColumnsToFit(0);

		for (Object object : elements) {
			if (object instanceof ILabelPresentation) {
				ILabelPresentation label = (ILabelPresentation)object;
				names[0] = label.getName();
				// Values are stored as strings, which actionPerformed later parses back with
				// Double.parseDouble.
				names[1] = String.valueOf(label.getLocation().x);
				names[2] = String.valueOf(label.getLocation().y);
				names[3] = String.valueOf(label.getWidth());
				names[4] = String.valueOf(label.getHeight());
				model.addRow(names);
			}
		}
		// With single selection, getSelectedRow names exactly one row whose size is used.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return new JScrollPane(table);
	}

	public Pnt2d getResult() {
		return this.result;
	}

    /** 正の数（整数または小数）かどうか検査する*/
	private boolean isValidNumber(String s) {
		// Accepts an integer without a leading zero, such as 12 through match2, or a decimal such
		// as 1.5, 1. or 0.25 through match; 0, 0.0, -3, 05 and empty text are rejected.
		Matcher match = Pattern.compile("^[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*$").matcher(s);
		Matcher match2 = Pattern.compile("^[1-9]\\d*$").matcher(s);
		if ((match.matches()) || (match2.matches())) {
			return true;
		}
		return false;
	}

	/**
	 * Falls back to the key itself when no entry is found, so a missing translation shows the raw
	 * key instead of failing.
	 */
	private static String localize(String key) {
		try {
			return ResourceManager.getInstance().getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}

	public void actionPerformed(ActionEvent ae) {
		String command = ae.getActionCommand();
		// Calling localize again yields the caption set in createButtonPanel, since both use the
		// same key.
		if (command.equals(localize("CANCEL"))) {
			result = null;
			dispose();
		} else if (command.equals(localize("OK"))) {
			// 一覧からサイズを選ぶラジオボタンが選択されたか？
			if (alignBySizeButton.isSelected()) {
				// With no row selected, getSelectedRow returns -1, so the user is asked to pick a
				// row and the dialog stays open.
				int selectedIndex = table.getSelectedRow();
				if (selectedIndex >= 0) {
					Object width = table.getModel().getValueAt(selectedIndex, 3);
					Object height = table.getModel().getValueAt(selectedIndex, 4);
					result = new Pnt2d(Double.parseDouble((String)width), Double.parseDouble((String)height));
					dispose();
				} else {
					MessageView.showQuestion("app", "align_dialog_select.message");
				}
			} else {
				// サイズを入力するラジオボタンが選択された場合
				boolean accepted = false;
				String widthStr = widthField.getText();
				String heightStr = heightField.getText();
				// When only one field is filled, the other dimension becomes 0 in the result; for
				// example, an empty width and a height of 250 give (0, 250).
				if ((!widthStr.equals("")) || (!heightStr.equals(""))) {
					if (widthStr.equals("")) {
						if (isValidNumber(heightStr)) {
							result = new Pnt2d(0, Double.parseDouble(heightStr));
							// Values above 1000 are refused and the dialog stays open.
							if (result.y <= 1000) {
								accepted = true;
								dispose();
							}
						}
					} else if (heightStr.equals("")) {
						if (isValidNumber(widthStr)) {
							result = new Pnt2d(Double.parseDouble(widthStr), 0);
							if (result.x <= 1000) {
								accepted = true;
								dispose();
							}
						}
					} else {
						// Both values must pass isValidNumber and each must be at most 1000; for
						// example, 500 and 1200 leave accepted false.
						if (isValidNumber(widthStr) && isValidNumber(heightStr)) {
							result = new Pnt2d(Double.parseDouble(widthStr), Double.parseDouble(heightStr));
							if (result.x <= 1000 && result.y <= 1000) {
								accepted = true;
								dispose();
							}
						}
					}
				}
				// This path is also reached when both fields are empty or a value fails
				// isValidNumber. The dialog stays open, and the error message receives 1000 as
				// both limits.
				if (!accepted) {
					result = null;
					MessageView.showErrorWithArgs("app", "align_dialog_invalid_data.message",
							new Object[] { String.valueOf(1000), String.valueOf(1000) });
				}
			}
		}
	}
}
