/*
 * Builds a Swing form for one group of mind-map style properties, with a label and an editor for
 * each property key, and reports which edited values differ from the ones first shown. The
 * constructor only reads the group's ordered key list. rebuild must run before any other method,
 * because it creates the maps and components the rest relies on. rebuild sends each key through
 * addRow, which picks an editor by the key's configured type, recurses into nested group panels
 * and records every starting value in currentValues. Colour and font buttons open dialogs through
 * actionPerformed and keep the new value in the button itself. getChangedValues reads every editor
 * back through collectValues and keeps only entries that differ from currentValues.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.util.GolfProperties;
import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.jomt.jutil.JFont;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

public class MindmapPropertyPanel extends JPanel implements ActionListener{
	
	/**
	 * Group key given to the constructor; refreshGroupState compares it with the topic and edge
	 * group names to choose the enabling rule.
	 */
	private String groupName = "";

	/**
	 * Top-level property keys in display order, split from the group's configured default value;
	 * for template groups, index 0 is treated as the size spinner and later entries as the rows it
	 * controls.
	 */
	public List keys;
	
	/**
	 * Editor component for each property key, stored by the add*Row methods under
	 * template.getKey() plus a dot plus the key; group keys map to their nested JPanel.
	 */
	public Map components;
	/**
	 * Cleared by rebuild and read by collectValues and getSelectedValues as arrays of custom
	 * colour strings per key.
	 */
	public Map customValues;
	/**
	 * Values each editor showed when built; getChangedValues compares against them, and a key with
	 * no entry here always counts as changed.
	 */
	public Map currentValues;

	/**
	 * Prefix used when reading components back in collectValues, in the template-state updates and
	 * in putFontValues; those lookups find the editors only while it equals template.getKey(), the
	 * prefix the add*Row methods store them under.
	 */
	private String keyPrefix = "";

	/**
	 * Shared by every colour and font button of every panel and created once, on first use.
	 */
	private static Border buttonBorder;

	private MindmapStyleTemplate template = null;
	/**
	 * Only stores its arguments and the key list; components, currentValues and customValues stay
	 * null until rebuild is called.
	 */
	public MindmapPropertyPanel(String propName, String group, MindmapStyleTemplate template) {
		super();
		
		this.template = template;
		
		groupName = group; 
		keyPrefix = propName;
		
		keys = new ArrayList();
		
		// A missing group entry leaves keys empty, so rebuild then produces an empty panel.
		String names = MindMapUtil.getMindMapProperty().getDefaultValue(group);
		if(names != null) {
			String[] keyList = ColorParser.splitWords(names);
			for(int i = 0; i < keyList.length; ++i) {
				keys.add(keyList[i]);
			}
		}
	}
	public void rebuild() {
		
		// Removing the old children and clearing the maps lets rebuild run repeatedly without
		// stale components or baseline values.
		this.removeAll();
		if (null == customValues) {
			customValues = new HashMap();
		} else {
			customValues.clear();
		}
		if (null == components) {
			components = new HashMap();
		} else {
			components.clear();
		}
		if (null == currentValues) {
			currentValues = new HashMap();
		} else {
			currentValues.clear();
		}
		// gbc is one constraints object shared by all rows; each row sets gridwidth just before
		// adding a component, RELATIVE for the label and REMAINDER for the editor that closes the
		// row.
		GridBagLayout gbl = new GridBagLayout();
		this.setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0;
		
		Iterator it = keys.iterator(); 
		while(it.hasNext()) {
			String key = (String)it.next();			
			addRow(gbl, gbc, key, this);
		}
		
		// Runs only after every row exists, because the enabling rules look up components of later
		// keys, and those do not exist yet while the size spinner is being built.
		refreshGroupState(); 
	}
	
	public void setAllEnabled(boolean b) {
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			setKeyEnabled(key, b);
		}
	}
	
	private void setKeyEnabled(String key, boolean b) {
		String type = getType2(key);
		// For a group key, the sub-key components of every key from index 1 onward are toggled,
		// not only those of the key passed in; any other key toggles its own component, which must
		// exist.
		if (type.equals("group")) {
			for (int j = 1; j < keys.size(); ++j) {
				String itemKey = (String)keys.get(j);
				String[] subKeys = getSubKeys2(itemKey);
				setEnabledAll(subKeys, b);
			}
		} else {
			setEnabled(key, b);
		}
	}

	private void refreshGroupState() {
		// Any other group name gets no enabling rule.
		if (groupName.equals("ui.mindmapprop.group.topic")) {
			updateTopicTemplateStates();
		} else if (groupName.equals("ui.mindmapprop.group.edge")) {
			updateEdgeTemplateStates();
		}
	}
	private void updateEdgeTemplateStates() {
		
		// The cast to Integer holds only for a spinner built with the int value type.
		int itemSize
		= (Integer)((JSpinner)components.
		get(keyPrefix+"."+"layout.edge.template.size")).getModel().getValue();
	
		for (int j = 1; j < keys.size(); ++j) {
			String key = (String)keys.get(j);
			// Rows 1 to itemSize stay enabled: with itemSize 2 and five keys, indices 1 and 2 are
			// enabled and indices 3 and 4 are disabled.
			boolean b = (j <= itemSize);
			String[] subKeys = getSubKeys2(key);
			setEnabledAll(subKeys, b);
		}
	}

	private void updateTopicTemplateStates() {
		int topicCount
		= (Integer)((JSpinner)components.
		get(keyPrefix+"."+"layout.topic.template.size")).getModel().getValue();

		for (int j = 1; j < keys.size(); ++j) {
			String key = (String)keys.get(j);
			// Unlike the edge rule, this enables one extra row: with topicCount 2, indices 1, 2
			// and 3 are enabled.
			boolean b = (j-1 <= topicCount);
			String[] subKeys = getSubKeys2(key);
			setEnabledAll(subKeys, b);
		}
	}
	
	public void addRow(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {

		// A type other than the six listed adds nothing, so such a key gets neither a component
		// nor a baseline value.
		String type = getType2(key);
		if (type.equals("color")) {
			addColorRow(gbl, gbc, key, panel);
		} else if (type.equals("text")) {
			addTextRow(gbl, gbc, key, panel);
		} else if (type.equals("combobox")) {
			addComboRow(gbl, gbc, key, panel);
		} else if (type.equals("textbox")) {
			addSpinnerRow(gbl, gbc, key, panel);
		} else if (type.equals("group")) {
			addGroupRow(gbl, gbc, key, panel);
		} else if (type.equals("font")) {
			addFontRow(gbl, gbc, key, panel);
		}
	}
	private void addFontRow(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {
		
		addLabel(gbl, gbc, key, panel);
		
		// getValue2 returns the combined name,style,size string and records it under the prefixed
		// key; putFontValues then also records its three parts.
		String fontValueString = getValue2(key);
		putFontValues(key, currentValues,	fontValueString);
		
		ToolButton b = new ToolButton();
		
		b.setBorder(getButtonBorder());
		b.addActionListener(this);
		b.setActionCommand("font");
		b.setPreferredSize(new Dimension(100,15));
		b.setContentAreaFilled(false);
		b.setOpaque(true);
		// The button text holds the font setting itself; actionPerformed rewrites it and
		// collectValues parses it back.
		b.setText(fontValueString);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(b, gbc);
		panel.add(b);
		
		components.put(template.getKey()+"."+key, b);
	}
	/**
	 * @param key
	 * @param map 
	 * @param fontValueString
	 */
	public void putFontValues(String key, Map map, String fontValueString) {
		// The suffix keeps its leading dot: key "topic.font.main" gives ".main", so the entries
		// become prefix.topic.font.name.main, and likewise for style and size.
		String suffixedKey = 
			key.substring(key.lastIndexOf("."));
		// The value must contain at least two commas, otherwise indexOf yields -1 and substring
		// throws; "Serif,Plain,12" splits into "Serif", "Plain" and "12", and everything after the
		// second comma becomes the size.
		String fontName = fontValueString.substring(0, fontValueString.indexOf(','));
		String styleAndSize = fontValueString.substring(fontName.length()+1);
		String style = styleAndSize.substring(0,styleAndSize.indexOf(','));
		String size = styleAndSize.substring(style.length()+1);
		
		map.put(keyPrefix+"."+"topic.font.name"+suffixedKey, fontName );
		map.put(keyPrefix+"."+"topic.font.style"+suffixedKey, style );
		map.put(keyPrefix+"."+"topic.font.size"+suffixedKey, size );
	}

	/**
	 * The parameter shadows the keyPrefix field, and getValue2 passes template.getKey(); a part
	 * that is null is written as "null" by string concatenation.
	 */
	private String fontValueString(String keyPrefix, String key) {
		String fontName = "";
		String fontStyle ="";
		String fontSize = "";
		
		String suffixedKey = 
			key.substring(key.lastIndexOf("."));
			
		// Template items are looked up without a prefix, while the defaults need the prefixed key.
		if (null != template) {
			fontName = template.getItemValue("topic.font.name"+suffixedKey);
			fontStyle = template.getItemValue("topic.font.style"+suffixedKey);
			fontSize = template.getItemValue("topic.font.size"+suffixedKey);
		} else {
			fontName = getDefaultString2(keyPrefix+"."+"topic.font.name"+suffixedKey);
			fontStyle = getDefaultString2(keyPrefix+"."+"topic.font.style"+suffixedKey);
			fontSize = getDefaultString2(keyPrefix+"."+"topic.font.size"+suffixedKey);
		}
		return fontName+","+fontStyle+","+fontSize;
	}
	
	private void addGroupRow(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {
		// This local shadows the groupName field and holds only the display title.
		String groupName = getLabel(key);
		
		TitledBorder border = BorderFactory.createTitledBorder(
			BorderFactory.createCompoundBorder(
				BorderFactory.createLineBorder(Color.black),
				BorderFactory.createLineBorder(Color.white)),
			groupName);
			
		// Sub-keys go into their own panel with a separate layout, so each nested group forms its
		// own two-column grid inside the titled border.
		JPanel labelPanel = new JPanel();
		GridBagLayout gbl2 = new GridBagLayout();
		labelPanel.setLayout(gbl2);
		
		GridBagConstraints gbc2 = new GridBagConstraints();
		gbc2.fill = GridBagConstraints.BOTH;
		gbc2.weightx = 0.0;
		
		labelPanel.setBorder(border);
		
		// addRow recurses here, so groups can nest; every sub-key also gets its own entry in
		// components.
		String[] subKeys = getSubKeys2(key);
		for (int i = 0; i < subKeys.length; ++i) {
			addRow(gbl2, gbc2, subKeys[i], labelPanel);
		}
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(labelPanel, gbc);
		panel.add(labelPanel);
		
		components.put(template.getKey()+"."+key, labelPanel);
				
	}

	private void addSpinnerRow(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {
		addLabel(gbl, gbc, key, panel);
		
		int maxInt;
		int minInt;
		int curInt;
		int stepInt;
		double maxDouble;
		double minDouble;
		double curDouble;
		double stepDouble;
		
		SpinnerNumberModel sm = null;
		
		// The key's .value entry must be "int" or "double"; with any other value sm stays null,
		// and a missing entry throws at equals.
		String valType = MindMapUtil.getMindMapProperty().getDefaultValue(""+key+".value");
		if (valType.equals("int")) {
			minInt = MindMapUtil.getMindMapProperty().getDefaultInt(key+".min");
			maxInt = MindMapUtil.getMindMapProperty().getDefaultInt(key+".max");
			// SpinnerNumberModel throws IllegalArgumentException when this value lies outside
			// min..max.
			curInt = getIntValue(key);
			stepInt = MindMapUtil.getMindMapProperty().getDefaultInt(key+".stepSize");
			
			// Each anonymous model fixes valType in its initializer, so only the matching branch
			// of its overrides ever runs.
			sm = new SpinnerNumberModel(curInt, minInt, maxInt, stepInt){
				public String valType = "";
				{
					valType = "int";
				}
				// A value off the step grid snaps up to the next multiple instead of adding a
				// step: 7 with step 5 gives 5 * ceil(1.4) = 10, while a value on the grid takes
				// the normal step.
				public Object getNextValue() {
					if (valType.equals("int")) {
						if (getNumber().intValue()%(getStepSize().intValue()) != 0) {
							return new Integer(getStepSize().intValue()*
							((int)Math.ceil(getNumber().doubleValue()/getStepSize().doubleValue())));
						}
					} else if (valType.equals("double")) {
						if (getNumber().doubleValue()%(getStepSize().doubleValue()) != 0.0) {
							return new Double(
							getStepSize().doubleValue()*
							((int)Math.ceil(getNumber().doubleValue()/getStepSize().doubleValue())));
						}
					}
					return super.getNextValue();
				}
				// Snaps down in the same way: 7 with step 5 gives 5 * floor(1.4) = 5, while 10
				// steps normally to 5.
				public Object getPreviousValue() {
					
					if (valType.equals("int")) {
						if (getNumber().intValue()%(getStepSize().intValue()) != 0) {
							return new Integer(getStepSize().intValue()*
							((int)Math.floor(getNumber().doubleValue()/getStepSize().doubleValue())));
						}
					} else if (valType.equals("double")) {
						if (getNumber().doubleValue()%(getStepSize().doubleValue()) != 0.0) {
							return new Double(getStepSize().doubleValue()*
							((int)Math.floor(getNumber().doubleValue()/getStepSize().doubleValue())));				
						}
					}
					return super.getPreviousValue();
				}
			};
		} else if (valType.equals("double")) {
			minDouble = MindMapUtil.getMindMapProperty().getDefaultDouble(key+".min");
			maxDouble = MindMapUtil.getMindMapProperty().getDefaultDouble(key+".max");
			curDouble = getDoubleValue(key);
			stepDouble = MindMapUtil.getMindMapProperty().getDefaultDouble(key+".stepSize");
			
			// Doubles snap the same way: 0.7 with step 0.25 goes up to 0.25 * ceil(2.8) = 0.75 and
			// down to 0.5.
			sm = new SpinnerNumberModel(curDouble, minDouble, maxDouble, stepDouble){
				public String valType = "";
				{
					valType = "double";
				}
				public Object getNextValue() {
					if (valType.equals("int")) {
						if (getNumber().intValue()%(getStepSize().intValue()) != 0) {
							return new Integer(getStepSize().intValue()*
							((int)Math.ceil(getNumber().doubleValue()/getStepSize().doubleValue())));
						}
					} else if (valType.equals("double")) {
						if (getNumber().doubleValue()%(getStepSize().doubleValue()) != 0.0) {
							return new Double(
							getStepSize().doubleValue()*
							((int)Math.ceil(getNumber().doubleValue()/getStepSize().doubleValue())));
						}
					}
					return super.getNextValue();
				}
				public Object getPreviousValue() {
					
					if (valType.equals("int")) {
						if (getNumber().intValue()%(getStepSize().intValue()) != 0) {
							return new Integer(getStepSize().intValue()*
							((int)Math.floor(getNumber().doubleValue()/getStepSize().doubleValue())));
						}
					} else if (valType.equals("double")) {
						if (getNumber().doubleValue()%(getStepSize().doubleValue()) != 0.0) {
							return new Double(getStepSize().doubleValue()*
							((int)Math.floor(getNumber().doubleValue()/getStepSize().doubleValue())));				
						}
					}
					return super.getPreviousValue();
				}
			};
		}
		
		JSpinner spn = new JSpinner(sm);
		spn.setPreferredSize(new Dimension(60,20));
		// Only the two template size spinners re-run the enabling rules, each time their value
		// changes.
		if (key.equals("layout.topic.template.size")) {
			spn.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent event) {
					refreshTopic(MindmapPropertyPanel.this);
				}
			});
		} else if (key.equals("layout.edge.template.size")) {
			spn.addChangeListener(new ChangeListener(){
				public void stateChanged(ChangeEvent event) {
					refreshEdge(MindmapPropertyPanel.this);
				}
			});
		}
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(spn, gbc);
		panel.add(spn);
		
		components.put(template.getKey()+"."+key,spn);		
	}

	
	/**
	 * A stored value that is missing, fails to parse or is exactly -1 falls back to the default
	 * under the prefixed key.
	 */
	public double getDoubleValue(String key) {
		String value = template.getItemValue(key);
		double rtn = parseDouble(value);
		if (rtn == -1) {
			rtn = MindMapUtil.getMindMapProperty().getDefaultDouble(template.getKey()+"."+key);
		}
		
		currentValues.put(key, String.valueOf(template.getKey()+"."+rtn)); //$NON-NLS-1$
		return rtn;
	}

	/**
	 * -1 doubles as the not-a-number result, so callers cannot tell it apart from a real -1.
	 */
	public double parseDouble(String value) {
		double rtn = -1;
		try {
			rtn = Double.parseDouble(value);
		}
		catch(Exception e) {
		}
		return rtn;
	}

	/**
	 * key is replaced by its prefixed form only on fallback, so the baseline goes under the bare
	 * key when the template supplies a number and under the prefixed key otherwise.
	 */
	public int getIntValue(String key) {
		
		String value = template.getItemValue(key);
		int rtn = parseInt(value);
		if (rtn == -1) {
			key = template.getKey()+"."+key;
			rtn = MindMapUtil.getMindMapProperty().getDefaultInt(key);
		}
		
		currentValues.put(key, String.valueOf(rtn)); //$NON-NLS-1$
		return rtn;
	}

	/**
	 * Returns -1 for null, empty or non-numeric text, since every parse exception is swallowed.
	 */
	public int parseInt(String value) {
		int rtn = -1;
		try {
			rtn = Integer.parseInt(value);
		}
		catch(Exception e) {
		}
		return rtn;
	}
	/**
	 * Throws NullPointerException if no component was built for the key.
	 */
	private void setEnabled(String key, boolean b) {
		Component c = (Component)components.get(template.getKey()+"."+key);
		c.setEnabled(b);
	}
	
	private void setEnabledAll(String[] subKeys, boolean b) {
		
		for (int i = 0; i < subKeys.length; ++i) {
			String key = subKeys[i];
			Component c = (Component)components.get(template.getKey()+"."+key);
			c.setEnabled(b);
		}
	}

	private void addColorRow(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {
		addLabel(gbl, gbc, key, panel);
		JButton b = new JButton();
		// getColor also records the hex string as this key's baseline.
		b.setBackground(getColor(key).getColor());		
		b.setBorder(getButtonBorder());
		b.addActionListener(this);
		b.setActionCommand("color");
		b.setPreferredSize(new Dimension(100,15));
		b.setContentAreaFilled(false);
		b.setOpaque(true);
		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(b, gbc);
		panel.add(b);
		components.put(template.getKey()+"."+key, b);
	}

	/**
	 * Raised bevel outside and a black line inside; kept in a static field so it is built only
	 * once.
	 */
	private static Border getButtonBorder() {
		if (null == buttonBorder) {
			LineBorder overriddenLineBorder = new LineBorder(Color.BLACK);
			buttonBorder = BorderFactory.createCompoundBorder(
				BorderFactory.createRaisedBevelBorder(), overriddenLineBorder);
		}
		return buttonBorder;
	}

	/**
	 * A missing template colour falls back to the prefixed default; Color.decode turns "#FF8000"
	 * into red 255, green 128, blue 0, and throws NumberFormatException for text it cannot parse.
	 */
	public Paint getColor(String key) {
		String hex = template.getItemValue(key);
		String keyWithPrefix = template.getKey()+"."+key;
		if(hex == null) {
			hex = getDefaultString2(keyWithPrefix);
		}
		
		currentValues.put(keyWithPrefix, hex);
		return ColorSettings.getInstance().getPaint(Color.decode(hex));
	}

	private void addLabel(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {
		// The empty border adds 1 pixel before the label text and 5 pixels after it.
		JLabel label = new JLabel(getLabel(key));
		label.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 5));
		// RELATIVE makes the label the next-to-last cell of its row, leaving the editor added next
		// to close the row with REMAINDER.
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		gbl.setConstraints(label, gbc);
		panel.add(label);		
	}
	
	
	/**
	 * @param key
	 * @return
	 */
	public static String getLabel(String key) {

		return MindMapUtil.getMindMapProperty().getLabelValue(key);
	}

	public String getType2(String key) {

		return MindMapUtil.getMindMapProperty().getType(key);
	}

	private void addTextRow(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {
		addLabel(gbl, gbc, key, panel);
		JTextField text = new JTextField(15);
		// getValue2 also records this text as the baseline.
		text.setText(getValue2(key));		
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(text, gbc);
		panel.add(text);
		
		components.put(template.getKey()+"."+key, text);
	}
	public String getValue2(String key) {
		// The template item comes first; if it is null, font keys build the combined setting from
		// three template items, and other keys read the default under the prefixed key.
		String value = template.getItemValue(key);
		if (null == value) {
			if (-1 != key.indexOf("topic.font")) { //$NON-NLS-1$
				value = fontValueString(template.getKey(), key);
			} else {
				value = getDefaultString2(template.getKey()+"."+key);
			}
		}
		// The baseline is stored under the prefixed key, even when the value came straight from
		// the template.
		currentValues.put(template.getKey()+"."+key, value); //$NON-NLS-1$
		
		return value;
	}

	public String getDefaultString2(String key) {
		return MindMapUtil.getMindMapProperty().getDefaultString(key);
	}

	public String getImageName(String key) {
		
		// Recorded in currentValues under the bare option key, alongside the property baselines.
		String value = MindMapUtil.getMindMapProperty().getStringWithDefault(key+".image"); //$NON-NLS-1$
		currentValues.put(key, value);
		
		return value;
	}
	/**
	 * One combo choice: value is what collectValues reports when the choice is selected, label is
	 * what ItemRenderer shows, and the icon is optional.
	 */
	class ComboItem {
		private String value;
		private String label;
		private Icon icon;

		public ComboItem(String value, String label) {
			this.value = value;
			this.label = label;
		}

		public String getLabel () {
			return label;
		}
		public Icon getIcon() {
			return icon;
		}
		public void setIcon(Icon icon) {
			this.icon = icon;
		}
		public String getValue(){
			return value;
		}
	}
	public class ItemRenderer extends JLabel implements ListCellRenderer {
		public ItemRenderer() {
			// Opaque, so the background colours set for each cell are actually painted.
			setOpaque(true);
			setVerticalAlignment(SwingConstants.CENTER);
		}

		/**
		 * The same label instance is returned for every cell, which is why its colours are reset
		 * on each call.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// "value" will be a ComboItem.
			// isSelected: true if the list cell renderer component should be drawn using the selection colors

			// Set color
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}

			// Set text and icon
			if (value instanceof ComboItem) {
				ComboItem item = (ComboItem) value;
				setText(item.getLabel());
				setIcon(item.getIcon());
			}

			return this;
		}
	}
	/**
	 * Combo ボックスを設定し、パネルに追加します。
	 * @param gbl GridBagLayout
	 * @param gbc GridBagLayout 制約
	 * @param key キー
	 * @param panel JPanel
	 */
	public void addComboRow(GridBagLayout gbl, GridBagConstraints gbc, String key, JPanel panel) {
		addLabel(gbl, gbc, key, panel);
		JComboBox combo = new JComboBox();
		combo.setRenderer(new ItemRenderer());
		
		// Each sub-key is one option: its default string is the value, its .label entry the text
		// and its .image entry the icon's name.
		String[] options = getSubKeys2(key);
	
		for (int i = 0; i < options.length; ++i) {
			
			ComboItem comboItem = new ComboItem(getDefaultString2(options[i]),getDefaultString2(""+options[i]+".label")); //$NON-NLS-1$ //$NON-NLS-2$
			
			Icon icon = getIcon(getImageName(options[i]));
			comboItem.setIcon(icon);
			combo.addItem(comboItem);

			// If several options match, the last match stays selected; if none does, the combo
			// keeps its first item, which DefaultComboBoxModel selects when it is added to an
			// empty list.
			String optionValue = getValue2(key);

			if (optionValue.equals(getDefaultString2(options[i]))) {
				combo.setSelectedItem(comboItem);
			}
		}
				
		Dimension d = combo.getPreferredSize();
		// Adds 10 pixels to the computed preferred width.
		d.width += 10;
		combo.setPreferredSize(d);

				
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbl.setConstraints(combo, gbc);
		panel.add(combo);
		combo.updateUI();
	
		components.put(template.getKey()+"."+key, combo);
	}

	public String[] getSubKeys2(String key) {
		return MindMapUtil.getMindMapProperty().getSubKeys(key);
	}

	public Icon getIcon(String imageName) {
		return IconLoader.loadImageIcon(imageName);
	}

	public Map getChangedValues() {
		Map newValues = new HashMap();
		// Values are gathered under the keys collectValues builds and then compared with the
		// baselines by equals.
		collectValues(keys, newValues);

		Map values = new HashMap();
		
		Set keySet = newValues.keySet();
		Iterator it = keySet.iterator();

		while (it.hasNext()) {
			Object key = it.next();
			
			// A baseline "3" and a spinner still showing 3 are equal strings and the entry is
			// dropped, while 4 is kept; a key with no baseline is always kept.
			if (currentValues.get(key) == null 
			|| !currentValues.get(key).equals(newValues.get(key))) { 
				values.put(key, newValues.get(key));
			}
		}
		
		return values;
	}
	
	public void collectValues(List keys, Map newValues) {
		Iterator it = keys.iterator();

		while (it.hasNext()) {
			String key = (String)it.next();
			Object value = null;
			// Looked up under keyPrefix, so a key whose editor was stored under another prefix
			// yields null and adds nothing.
			Component c = 
				(Component)components.get(this.keyPrefix+"."+key);
			
			if (c instanceof JCheckBox) {
				JCheckBox cb = (JCheckBox)c;
				// Check boxes report a Boolean rather than a string.
				value = (Boolean) cb.isSelected();
			} else if (c instanceof JSpinner) {
				JSpinner spinner = (JSpinner)c;
				value = spinner.getValue();
				// Spinner numbers become strings so that they compare equal to the string
				// baselines.
				if (value instanceof Integer) {
					value = ((Integer)value).toString();
				} else if (value instanceof Double) {
					value = ((Double)value).toString();
				}
			} else if (c instanceof JPanel) {
				
				// A nested group panel contributes no value of its own; its sub-keys are read
				// recursively into the same map.
				List subKeys = new ArrayList();
				String[] keyStrings =  MindMapUtil.getMindMapProperty().getSubKeys(key);
				for (int i = 0; i < keyStrings.length; i++) {
					subKeys.add(keyStrings[i]);
				}
				collectValues(subKeys, newValues);
			} else if (c instanceof JComboBox) {
				String type = getType2(key);
				// Only keys typed "combobox" report the selected ComboItem's value; other combos
				// take the colour branch below.
				if (type.equals("combobox")) {
					JComboBox combo = (JComboBox) c;
					ComboItem selectedItem =  (ComboItem) combo.getSelectedItem();
					value = (Object) selectedItem.getValue();
				} else {
					// Each .customed sub-key gets the matching customValues entry and each
					// .selected sub-key the matching getSelectedValues entry, so both arrays need
					// at least as many elements as there are sub-keys.
					String[] colorKeys =  MindMapUtil.getMindMapProperty().getSubKeys(key+".customed");
					Object[] colors = (Object[]) customValues.get(key);
					for (int i = 0; i < colorKeys.length;i++) {
						newValues.put(keyPrefix+"."+colorKeys[i], colors[i]);	
					}
					
					colorKeys = 
					MindMapUtil.getMindMapProperty().getSubKeys(key+".selected");
					Object[] selectedColors = (Object[]) getSelectedValues(key);
					for (int i = 0; i < colorKeys.length; i++) {
						newValues.put(keyPrefix+"."+colorKeys[i], selectedColors[i]);	
					}
				}
			} else if (c instanceof ToolButton) {
				ToolButton b = (ToolButton) c;
				String fontSetting = b.getText();
				putFontValues(key, newValues, fontSetting);				
			} else if (c instanceof JButton) {
				// The background set by the colour dialog is written as "#" followed by the hex
				// forms of its red, green and blue parts.
				Color color = c.getBackground();
				String colorStr =
					"#"
					+GolfProperties.toHexStringForRGB
					(color.getRed())
					+GolfProperties.toHexStringForRGB
					(color.getGreen())
					+GolfProperties.toHexStringForRGB
					(color.getBlue());
				value = (Object) colorStr; 
			} else if (c instanceof JTextComponent) {
				JTextComponent tc = (JTextComponent)c;
				String textInput = tc.getText();
				value = (Object)textInput;
			}  else if (c instanceof RadioButtonGroup) {
				String type = getType2(key);
				if (type.equals("option")) { //$NON-NLS-1$
					RadioButtonGroup group = (RadioButtonGroup)c;
					Enumeration en = group.getButtonGroup().getElements();
					// nth is the position of the selected button in enumeration order: with three
					// buttons and the second one selected it becomes "1", and with none selected
					// it equals the button count.
					int nth = 0;
					while (en.hasMoreElements()) {
						AbstractButton b = (AbstractButton)en.nextElement();
						if (b.isSelected()) {
							break;
						}
						nth++;
					}
					value = (Object)(new StringBuffer().append(nth).append("").toString());										
				} else {
					RadioButtonGroup group = (RadioButtonGroup)c;
					Enumeration en = group.getButtonGroup().getElements();
					int nth = 0;
					while (en.hasMoreElements()) {
						AbstractButton b = (AbstractButton)en.nextElement();
						if (b.isSelected()) {
							break;
						}
						nth++;
					}
					value = (Object)(new StringBuffer().append(nth).append("").toString());															
					
					// Besides the index, each .group sub-key lists spinner keys whose numbers are
					// stored directly under the prefix.
					String[] colorKeys =  MindMapUtil.getMindMapProperty().getSubKeys(key+".group");
					
					if (colorKeys != null) {
						for (int index = 0; index < colorKeys.length; ++index) {
						String[] groupKeys = MindMapUtil.getMindMapProperty().getSubKeys(colorKeys[index]);
						if (groupKeys != null) {
							for (int i = 0; i < groupKeys.length; ++i) {
								Object cc = components.get(this.keyPrefix+"."+groupKeys[i]);
								if(cc instanceof JSpinner) {
									JSpinner spn = (JSpinner) cc;
									SpinnerModel spm = spn.getModel();
									if (spm instanceof SpinnerNumberModel) {
										SpinnerNumberModel snm = (SpinnerNumberModel) spm;
										Number number = snm.getNumber();
										// Spinners typed "cent" are stored divided by 100 as a
										// string, so 150 becomes "1.5"; other spinners keep their
										// Number object.
										if ("cent".equals(getType2(groupKeys[i]))) {
											double dbNumber = 
												number.doubleValue()/100.0;
											newValues.put(this.keyPrefix+"."+groupKeys[i],
											(new StringBuffer().append(dbNumber).append("").toString()));
										} else {
											newValues.put(
											this.keyPrefix+"."+groupKeys[i],
											number);										
										}
									}
								}
							}
						}
						}
					}					
				}
			}
			// A key that produced no value, such as a group panel or a key with no component, adds
			// nothing under its own name.
			if (value != null) {
				// Stored under template.getKey(), the same prefix the add*Row methods and
				// getValue2 use for the baselines.
				newValues.put(template.getKey()+"."+key, value);
			}
		}
	}

	/**
	 * Returns null unless the key's component is a JComboBox.
	 */
	public String[] getSelectedValues(String key) {
		String[] values = null;
	
		Component c = (Component)
		components.get(this.keyPrefix+"."+key);

		if (c instanceof JComboBox) {
			String[] colorKeys =  MindMapUtil.getMindMapProperty().getSubKeys(key+".selected");
			// The array is sized by the .selected sub-keys, so neither the custom list nor any
			// option's colour list may be longer.
			values = new String[colorKeys.length];
			JComboBox combo = (JComboBox) c;
			int index = combo.getSelectedIndex();
			String[] selectedKeys =
			MindMapUtil.getMindMapProperty().getSubKeys(key);
			// Index 0 is the custom entry and copies the customValues colours, a real option index
			// copies the defaults of that option's sub-keys, and no selection (-1) yields empty
			// strings.
			if (index == 0) {
				Object[] colorValues = (Object[])customValues.get(key);
				for(int i = 0; i < colorValues.length; i++) {
					values[i] = (String)colorValues[i];
				}
			} else if (index > 0 && index < selectedKeys.length) {
				String[] colors =
				MindMapUtil.getMindMapProperty().getSubKeys(selectedKeys[index]);

				for (int i = 0; i < colors.length; i++) {
					values[i] = MindMapUtil.getMindMapProperty().getDefaultValue(colors[i]);
				}
			} else {
				for (int i = 0; i < colorKeys.length; ++i) {
					values[i] = ""; //$NON-NLS-1$
				}
			}
		}
		return values;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("color")) {
			Color currentColor = null;
			// The button's current background seeds the colour dialog.
			if (e.getSource() instanceof Component) {
				Component cpnt = (Component)e.getSource();
				currentColor = cpnt.getBackground();
			}
			DrawingSettings.setContext(AppContext.sessionManager.getProjectPane().getWrapper());
			DrawingSettings chooser = DrawingSettings.getInstance(currentColor);
			chooser.release();
			int result = chooser.getLineWidth();
			// 1 is the dialog's OK result
			if (result == 1) {
				// On OK, the chosen Paint is applied to the source button through ButtonWrapper;
				// any other result leaves the button's colour, and so the collected value,
				// unchanged.
				Paint paint = chooser.getCanvas();

				ButtonWrapper bw =
				new ButtonWrapper((JButton)e.getSource());
				bw.setBackground(paint);
			}
		} else if (e.getActionCommand().equals("font")) {
			ViewSettings.setProvider(
			AppContext.sessionManager.getProjectPane().getWrapper());
			ViewSettings fontDialog = ViewSettings.getInstance();
			Drawable currentFont 
			= fontDialog.getDelegate();
			// Parsed the same way putFontValues does: "Serif,Plain,12" gives name "Serif", style
			// "Plain" and size 12, and a non-numeric size makes parseInt throw.
			String fontSetting = 
				((ToolButton)e.getSource()).getText();
			int iIndex = fontSetting.indexOf(",");
			String fontName 
				= fontSetting.substring(0, iIndex);
			String styleAndSize = 
				fontSetting.substring(iIndex+1);
			iIndex = styleAndSize.indexOf(",");
			String styleName 
				= styleAndSize.substring(0, iIndex);
			String size 
				= styleAndSize.substring(iIndex+1);
			
			// The delegate is seeded with the button's current font so that the dialog opens on
			// it.
			currentFont.setFontEnabled(true);
			currentFont.setFontName(fontName);
			currentFont.setFontStyle(styleName);
			currentFont.setFontSize(Integer.parseInt(size));
			currentFont.setFont(new JFont(fontName, styleName, Integer.parseInt(size)));
			disableFontOptions(currentFont);
			fontDialog.setSpacing(6, 18);
			// A result equal to either margin value ends here and leaves the button text
			// unchanged, as does a null font.
			int result = fontDialog.getLineSpacing();
			if (result == fontDialog.getMarginWidth() 
				|| result == fontDialog.getMarginHeight()) {
				return;
			}
			JFont newFont = fontDialog.getFont();
			if (newFont == null) {
				return;
			}
			
			String newFontName 
				= TextMetrics.toFontName(FontConverter.toFont(newFont));
			String newFontStyle = newFont.getFontStyle();
			int newFontSize = newFont.getFontSize();

			// The new text keeps the name,style,size form that collectValues and this method
			// parse.
			String newFontSetting 
				= newFontName+","+newFontStyle+","+String.valueOf(newFontSize);
			((JButton)e.getSource()).setText(newFontSetting);
		}
	}

	/**
	 * Clears every decoration flag so the dialog starts from name, style and size alone, the only
	 * parts the button text can hold.
	 */
	private void disableFontOptions(Drawable currentFont) {
		currentFont.setBold(false);
		currentFont.setItalic(false);
		currentFont.setUnderline(false);
		currentFont.setStrikeThrough(false);
		currentFont.setShadow(false);
		currentFont.setOutline(false);
	}

	/**
	 * Changes only the prefix used to read components back; editors already built stay stored
	 * under template.getKey().
	 */
	public void setKeyPrefix(String string) {
		keyPrefix = string;
		
	}
	
	/**
	 * Static entry point for the topic size spinner's listener; it needs the components that
	 * rebuild creates.
	 */
	public static void refreshTopic(MindmapPropertyPanel panel) {
		panel.updateTopicTemplateStates();
	}
	/**
	 * Static entry point for the edge size spinner's listener, with the same need for rebuilt
	 * components.
	 */
	public static void refreshEdge(MindmapPropertyPanel panel) {
		panel.updateEdgeTemplateStates();
	}
}
