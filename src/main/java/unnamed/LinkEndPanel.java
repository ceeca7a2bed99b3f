/*
 * A property panel for a link end that shows the name of its instance, an editable name field and
 * a definition text area, and turns edits into one ModelParameters. modelElement must be a
 * ULinkEnd before initComponents or refresh runs. The panel observes the end's instance:
 * initComponents and refresh register the observer, refresh first drops it from the previously
 * shown instance, and removeObserver drops it. refreshContent fills the fields through a
 * SimpleLinkEnd, and buildParameters stores the name under "n0" and the definition under "d0".
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleLinkEnd;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class LinkEndPanel extends PropertyPanel {

	/** 終点モデル */
	public JLabel endModelLabel = null;

	/** 名前 */
	public ModelUpdateTextField nameField = null;

	/** 定義 */
	public EditorTextArea definitionField = null;

	/** インスタンス */
	public UInstance instance;

	/** タイトルのリソースキー */
	private String resourceKey = "";
	
	public LinkEndPanel(String key) {
		super();
		resourceKey = key;
	}

	/**
	 * コンポーネントの初期化を行います。
	 */
    public void initComponents() {
		// Components stay disabled while they are built and are enabled again at the end.
		setAllEnabled(false);

		instance = ((ULinkEnd)modelElement).getInstance();
		instance.addObserver(observer);

		JPanel topPanel = new JPanel(new BorderLayout());
	    JPanel labelPanel = new JPanel();
		ColumnLayout layout = new ColumnLayout();
	    labelPanel.setLayout(layout);

		//~ Create endModelLabel
		endModelLabel = new JLabel();
		addLabeledField(
		    labelPanel,
		    layout,
		    "projectview.item.end_model.label",
		    endModelLabel);

		//~ Create nameField
		nameField = new ModelUpdateTextField(10);
		addLabeledField(
		    labelPanel,
		    layout,
		    "projectview.item.name.label",
		    nameField);

		//~ Create definitionField
		addLabeledField(
		    labelPanel,
		    layout,
		    "projectview.item.definition.label",
		    null);

		topPanel.add(BorderLayout.NORTH, labelPanel);

		// The definition row above only adds a label; the text area itself is created here, below
		// the label panel.
		definitionField = createScrollTextArea(topPanel);
		add(topPanel);

		setAllEnabled(true);
	}

	public void refresh() {
		// The null check covers the first call; dropping the old instance keeps changes to a
		// previously shown link end from reaching this panel.
		if(instance != null) {
			instance.deleteObserver(observer);
		}
		instance = ((ULinkEnd)modelElement).getInstance();
		instance.addObserver(observer);

		super.refresh();
	}

	/**
	 * 表示内容の再描画を行います。
	 */
    public void refreshContent() {
		ensureInitialized();
		setAllEnabled(false);

		String name = instance.getName().getName();
		endModelLabel.setText(name);

		SimpleLinkEnd sLink = new SimpleLinkEnd(null, (ULinkEnd)modelElement);

		String text = sLink.getName();
		// A null name or definition leaves the field's previous text in place.
		if (text != null) {
			nameField.setText(text);
		}

		text = sLink.getDefinition();
		if (text != null && definitionField != null) {
			configureLineWrap(definitionField);
			definitionField.setText(text);
		}
		setAllEnabled(true);
	}

	public void removeObserver() {
		super.removeObserver();
		instance.deleteObserver(observer);
	}

    public String getTitle() {
		return getLocalizedString(resourceKey);
	}

	public List getElements() {
		ArrayList list = new ArrayList();
		ModelParameters parameters = buildParameters();
		if (parameters != null) {
			list.add(parameters);
		}
		return list;
	}

	public ModelParameters buildParameters() {
		// The ULinkEnd class is loaded on first use and cached in the static umlLinkEndClass.
		ModelParameters param = new ModelParameters(
			modelElement,
			1,
			umlLinkEndClass != null ? umlLinkEndClass :
				(umlLinkEndClass = loadClass("JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd")));
		String text = nameField.getText();
		if (text != null) {
			param.put("n0", text);
		}
		if (definitionField != null) {
			text = definitionField.getText();
			if (text != null) {
				param.put("d0", text);
			}
		}
		return param;
	}

    public boolean canEdit() {
        return true;
	}

	public static Class umlLinkEndClass;

	/**
	 * Turns the checked ClassNotFoundException into an Error, so callers need no handler.
	 */
	public static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
