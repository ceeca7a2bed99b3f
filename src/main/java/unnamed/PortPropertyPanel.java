/*
 * Builds the editing form for a UML port and moves values between the form and the port.
 * initComponents creates the rows and a Property/New button pair. refreshContent calls
 * ensureInitialized and loads the port's service, behavior, multiplicity, type and name.
 * buildParameters reads the widgets back into a ModelParameters under short keys for getElements.
 * The type box always lists an <<Unspecified>> placeholder before the classifiers, and the buttons
 * are switched by whether the port has a type; updateEnabledState keeps the visibility box
 * disabled.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePort;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PortPropertyPanel extends PropertyPanel {

	/* 名前 */
	public ModelUpdateTextField nameField = null;
	/* サービス */
	public ModelComboBox serviceBox = null;
	/* 可視性 */
	public ModelComboBox visibilityBox = null;
	/* 振舞 */
	public ModelComboBox behaviorBox = null;
	/* 多重度 */
	public ModelComboBox multiplicityBox = null;
	/* 型 */
	public ModelComboBox typeBox = null;
	/**
	 * Property is enabled only while the port has a type; resetTypeBox and updateEnabledState keep
	 * both buttons in step with it.
	 */
	private JButton propertyButton;
	private JButton newButton;

	/**
	 * クラスの初期化をします。
	 */
	public void initComponents() {
		setAllEnabled(false);
		JPanel tmpPanel = new JPanel(new BorderLayout());
		JPanel panel = new JPanel();
		ColumnLayout layout = new ColumnLayout();
		panel.setLayout(layout);

		/* 名前を設定 */
		nameField = new ModelUpdateTextField(10);
		addLabeledField(panel, layout
				, "projectview.item.name.label", nameField);

		/* 可視性を設定 */
		visibilityBox = new ModelComboBox();
		visibilityBox.addItem(UVisibilityKind.PUBLIC);
		visibilityBox.addItem(UVisibilityKind.PROTECTED);
		visibilityBox.addItem(UVisibilityKind.PACKAGE);
		visibilityBox.addItem(UVisibilityKind.PRIVATE);
		visibilityBox.setBackground(Color.white);
		addLabeledField(panel, layout
				, "projectview.item.visibility.label", visibilityBox);

		/* サービスを設定 */
		serviceBox = new ModelComboBox();
		// Boolean items, so the values from isService and isBehavior can be selected directly and
		// sent back as they are.
		serviceBox.addItem(Boolean.TRUE);
		serviceBox.addItem(Boolean.FALSE);
		serviceBox.setBackground(Color.white);
		addLabeledField(panel, layout
				, "projectview.item.isservice.label", serviceBox);

		/* 振舞を設定 */
		behaviorBox = new ModelComboBox();
		behaviorBox.addItem(Boolean.TRUE);
		behaviorBox.addItem(Boolean.FALSE);
		behaviorBox.setBackground(Color.white);
		addLabeledField(panel, layout
				, "projectview.item.isbehavior.label", behaviorBox);

		/* 多重度を設定 */
		addLabeledField(panel, layout
				, "projectview.item.multiplicity.label"
				, createMultiplicityBox());

		/* 型を設定 */
		typeBox = new ModelComboBox();
		// The placeholder is a plain String, which getSelectedType turns into null and
		// buildParameters also sends when nothing is selected.
		typeBox.addItem("<<Unspecified>>");
		fillClassifiers(typeBox);
		typeBox.setBackground(Color.white);
		addLabeledField(panel, layout
				, "projectview.item.type.label", typeBox);
		/* プロパティまたは新規ボタンを設定 */
		/* ボタンの設定 */
		propertyButton = new JButton(
				getLocalizedString("projectview.button.property.label"));
		propertyButton.setToolTipText(getLocalizedString(
				"projectview.button.property_base_class.tooltip"));
		propertyButton.addActionListener(
				new ToolAction("OpenClassifierPropertyView"));
		limitMinimumSize(propertyButton);
		newButton = new JButton(
				getLocalizedString("projectview.button.new.label"));
		newButton.setToolTipText(getLocalizedString(
				"projectview.button.new_base_class.tooltip"));
		newButton.addActionListener(
				new ToolAction("OpenNewClassifierPropertyView"));
		limitMinimumSize(newButton);

		JPanel p = new JPanel(new GridLayout(1, 0));
		p.add(propertyButton);
		p.add(newButton);
		JLabel spacer = new JLabel("");
		layout.addComponent(spacer, 1, false);
		panel.add(spacer);
		layout.addComponent(p, 2, true);
		panel.add(p);

		tmpPanel.add("North", panel);
		add(tmpPanel);
		setAllEnabled(true);
	}

	/**
	 * 多重度のボックスを作成します。<BR>
	 */
	private ModelComboBox createMultiplicityBox() {
		multiplicityBox = new ModelComboBox();
	      // Editable, and buildParameters reads the editor text, so a typed range such as 2..5 is
	      // sent even though it is not a listed item; the empty item sends an empty string.
	      multiplicityBox.setEditable(true);

		multiplicityBox.addItem("1");
		multiplicityBox.addItem("0..1");
		multiplicityBox.addItem("0..*");
		multiplicityBox.addItem("*");
		multiplicityBox.addItem("1..*");
		multiplicityBox.addItem("");

		multiplicityBox.setBackground(Color.white);
		return multiplicityBox;
	}

	/**
	 * ターゲットエレメントを取得します。<BR>
	 */
	public List getElements() {
		List elementList = new ArrayList();
		// buildParameters runs twice here; the first result is only tested for null, and the
		// second is the one added.
		if (buildParameters() != null) {
			elementList.add(buildParameters());
		}
		return elementList;
	}

	/**
	 * パラメータを構築します。<BR>
	 */
	public ModelParameters buildParameters() {
		/* パラメータを初期化 */
		ModelParameters parameters = new ModelParameters(
				modelElement
				, 1
				, (portClass == null) ? (portClass = classForName("JP.co.obnevio.caddies.uml.Foundation.Core.UPort")) :
					portClass);

		/* 名前を取得 */
		String value = nameField.getText();
		if (value != null) {
			parameters.put("n0", value);
		}

		/* サービスを取得 */
		parameters.put("i48", serviceBox.getSelectedItem());

		/* 振舞を取得 */
		parameters.put("i49", behaviorBox.getSelectedItem());

		/* 多重度を取得 */
		if (multiplicityBox != null) {
			parameters.put("m1", multiplicityBox.getEditor().getItem());
		}

		/* 型を取得 */
		Object val = typeBox.getSelectedItem();
		if (val != null) {
			parameters.put("t2", val);
		} else {
			// A null selection still sends the placeholder, so t2 is always present.
			parameters.put("t2", "<<Unspecified>>");
		}

		return parameters;
	}

	/**
	 * このタブ名を返します。
	 * @return タイトル
	 */
	public String getTitle() {
		return getLocalizedString("projectview.tab.base.label");
	}

	/**
	 * リフレッシュコンテントの実装です。
	 */
	public void refreshContent() {
		// The cast comes before ensureInitialized and requires modelElement to be a UPort.
		UPort thisPort = (UPort) modelElement;
		ensureInitialized();

		setAllEnabled(false);
		/* 可視性 */
		visibilityBox.setEnabled(false);

		/* サービスの設定 */
		serviceBox.setSelectedItem(thisPort.isService());

		/* 振舞の設定 */
		behaviorBox.setSelectedItem(thisPort.isBehavior());

		/* 多重度の設定 */
		SimplePort sp = (SimplePort) SimpleUmlUtil.getSimpleUml(thisPort);
		String multiplicityString = sp.getMultiplicityRangeString();
		// A null range string leaves the previous selection in place.
		if (multiplicityString != null) {
			multiplicityBox.setSelectedItem(multiplicityString);
		}

		/* 型を設定 */
		resetTypeBox();

		/* 名前の設定 */
		nameField.setText(modelElement.getNameString());

		setAllEnabled(true);
	}

	/**
	 * 型のボックスをリセットします。<BR>
	 */
	public void resetTypeBox() {
		// The list is rebuilt for each element: placeholder first, then the classifiers from
		// fillClassifiers; then the port's type or the placeholder is selected.
		typeBox.removeAllItems();
		UClassifier type = ((UPort) modelElement).getType();
		typeBox.addItem("<<Unspecified>>");
		fillClassifiers(typeBox);

		if (type != null) {
			typeBox.setSelectedItem(type);
			newButton.setEnabled(false);
			propertyButton.setEnabled(true);
		} else {
			typeBox.setSelectedItem("<<Unspecified>>");
			newButton.setEnabled(true);
			propertyButton.setEnabled(false);
		}
		typeBox.doLayout();
	}

	/**
	 * 型を設定します。<BR>
	 */
	public void setType(UClassifier type) {
		typeBox.setSelectedItem(type);
	}

	/**
	 * 選択された型を取得します。<BR>
	 */
	public UClassifier getSelectedType() {
		Object slectedType = typeBox.getSelectedItem();
		// The placeholder and any other non-classifier selection give null.
		if (slectedType instanceof UClassifier) {
			return (UClassifier) slectedType;
		}
		return null;
	}

	/**
	 * 有効状態を更新します。
	 */
	public void updateEnabledState() {
		super.updateEnabledState();
		// 可視性
		if (visibilityBox != null) {
			visibilityBox.setEnabled(false);
		}
		// ボタンの状態を更新
		if (propertyButton != null) {
			UClassifier type = ((UPort) modelElement).getType();
			// With a type, New is disabled and Property enabled; without one only Property is
			// disabled, so New keeps whatever state the superclass update left.
			if (type != null) {
				newButton.setEnabled(false);
				propertyButton.setEnabled(true);
			} else {
				propertyButton.setEnabled(false);
			}
		}
	}

    /**
     * Same lookup helper as in the attribute panel: ClassNotFoundException becomes
     * NoClassDefFoundError.
     */
    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
    /**
     * Static cache of the UPort Class, filled by the first buildParameters call.
     */
    public static Class portClass;
}
