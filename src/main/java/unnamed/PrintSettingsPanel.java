/*
 * Builds a print settings form from an ordered list of preference keys and maps each built
 * component back to its key. rebuild clears the shared maps, installs a ColumnLayout and calls
 * addRow per key; addRow picks a builder from the key's type, and each builder adds rows and
 * registers its components in components. Initial values come from getSettingValue, which looks in
 * the active editor's style map in project mode, then the current model, then the defaults.
 * Buttons and the project check box route back through actionPerformed by action command. The
 * panel also listens to combo models so each combo keeps one empty entry.
 */
package unnamed;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 *
 * Panel that builds its print setting rows from resource keys.
 * The type of each key decides which components are created for it.
 *
 * This class uses the ColumnLayout
 *
 */

public class PrintSettingsPanel extends BasePanel implements ListDataListener{

    /**
     * Preferred width in pixels given to every style combo box.
     */
    private int comboWidth = 50;
    private String titleKey = "";
    /**
     * In project mode settings are first read from the active editor's diagram or use case, and
     * the project check box is shown.
     */
    private boolean projectMode = false;

    public void setProjectMode(boolean projectMode) {
        this.projectMode = projectMode;
    }


    public PrintSettingsPanel(boolean projectMode) {
        setLayout(new ColumnLayout());
        this.projectMode = projectMode;
    }

     /**
      * Every builder casts the layout to ColumnLayout, so callers must pass one; a key whose type
      * matches no case adds no row and registers no component.
      */
     public void addRow(GridBagLayout gridbag, GridBagConstraints c, String key){
        String type = (String) getType(key);

        if ("boolean".equals(type))
            addCheckBox(gridbag,c,key);
        else if ("customedTextField".equals(type))
            addTextField(gridbag,c,key);
        else if ("customedCombo".equals(type))
            addComboBox(gridbag,c,key);
        else if ("radioGroup".equals(type))
            addRadioGroup(gridbag,c,key);
        else if ("marginTextGroup".equals(type))
           addMarginGroup(gridbag,c,key);
        else if ("orientationRadioGroup".equals(type))
           addOrientationGroup(gridbag,c,key);
        else if ("paperCombo".equals(type))
           addPaperSizeRow(gridbag,c,key);
    }


    /**
     * Lists the paper sizes the default print service supports and preselects the one matching the
     * stored width and height in points.
     */
    private void addPaperSizeRow(GridBagLayout gridbag, GridBagConstraints c, String key){
        JLabel label1 = new JLabel(getLabel(key)+":");
        JLabel description1 = new JLabel(" ");

        //this combo contains the supported paper sizes
        ModelComboBox paperCombo = new ModelComboBox();
        paperCombo.setRenderer(new PaperSizeRenderer());



        // Without a print service the user is told and the row is skipped, so nothing is
        // registered under this key.
        if (PrinterJob.getPrinterJob().getPrintService() == null){
            MessageView.showQuestion("app","system_no_printer.message");
            return;
        }

        Media[] sizes;

        // The Media class object is resolved once and cached in the static mediaClass field.
        sizes = (Media[])PrinterJob.getPrinterJob().getPrintService().
               getSupportedAttributeValues(mediaClass == null? (mediaClass = classForName("javax.print.attribute.standard.Media")) : mediaClass,null,null);
        int i;

        // Stored paper width and height are in points, read from key + ".width" and key +
        // ".height".
        double userWidth =  getDoubleSetting(key+".width");
        double userHeight = getDoubleSetting(key+".height");
        boolean isMatch = false;

        // Only named media with a known MediaSize become combo items; other supported values are
        // skipped.
        for (i = 0;i<sizes.length;i++){
            if (sizes[i] instanceof MediaSizeName){
                MediaSize size = MediaSize.getMediaSizeForName((MediaSizeName) sizes[i]);
                if (size !=null){
                    paperCombo.addItem(sizes[i]);
                    //one inch = 72 points = 25.4 millimeters,
                    //so one millimeter is about 2.8346 points.

                    double width = 2.834645669291339*size.getX(MediaSize.MM);
                    // A4 is 210 x 297 mm, which gives about 595.28 x 841.89 points.
                    double height = 2.834645669291339*size.getY(MediaSize.MM);
                    double widthDiff = Math.abs(width -userWidth);
                    double heightDiff = Math.abs(height-userHeight);

                    // A size matches when both sides are within 0.01 points of the stored values;
                    // if several match, the last one stays selected.
                    if (widthDiff <= 1d/100d &&  Math.abs(heightDiff) <= 1d/100d){
                        paperCombo.setSelectedItem(sizes[i]);
                        isMatch = true;
                    }
                }
            }
        }


        // With no matching size, A4 is selected.
        if (!isMatch)
            paperCombo.setSelectedItem(MediaSizeName.ISO_A4);

        components.put(key,paperCombo);
        ((ColumnLayout)gridbag).addRow(this,new JComponent[]{label1,paperCombo,description1});
        ((ColumnLayout)gridbag).addRow(this,new JLabel[]{new JLabel(" ")});
    }


    /**
     * Builds one row holding a label and a text field for each sub key listed under key +
     * ".group".
     */
    private void addMarginGroup(GridBagLayout gridbag, GridBagConstraints c, String key)
    {
        String[] subKeys = AppContext.viewPreferences.getSubKeys(key+".group");

        JLabel label1 = new JLabel(getLabel(key)+":");
        // The grid has two rows and each margin uses three cells (label, field, spacer), so four
        // margins fill two rows of six.
        JPanel marginPanel = new JPanel(new GridLayout(2,6,5,5));

        for (int i = 0;i<subKeys.length;i++){
            JLabel label = new JLabel(getLabel(subKeys[i])+":");
            JTextField textField = new JTextField(getStringSetting(subKeys[i]));
            // Margin values must be whole numbers from 1 to 1000; invalid input is reset to the
            // stored preference for that sub key.
            textField.addFocusListener(new PageNumberFocusListener(subKeys[i]));
            components.put(subKeys[i],textField);
            marginPanel.add(label);
            marginPanel.add(textField);

            marginPanel.add(new JLabel(" "));
        }
        ((ColumnLayout)gridbag).addRow(this,new JComponent[]{label1,marginPanel});

    }


    /**
     * The selected entry is stored as an index into the sub key list, so a stored 1 selects the
     * second sub key's button.
     */
    private void addRadioGroup(GridBagLayout gridbag, GridBagConstraints c,String key){

        String[] subKeys = AppContext.viewPreferences.getSubKeys(key+".group");

        int num = getIntSetting(key);

        RadioButtonGroup group = new RadioButtonGroup();

        for (int i = 0;i<subKeys.length;i++){
            String type =(String) getType(subKeys[i]);

            // Each sub key must be of type radio or customedRadio, because the lookup below
            // expects a JRadioButton to have been registered under it.
            if ("radio".equals(type))
                addRadioButton(gridbag,c,subKeys[i]);
            else if ("customedRadio".equals(type))
                   addSpinnerGroup(gridbag,c,subKeys[i]);

            JRadioButton button = (JRadioButton)components.get(subKeys[i]);
            button.setSelected(num == i);
            group.addButton(button);
        }

        // The group is registered under the parent key so the chosen index can be read back later.
        components.put(key,group);


    }


    /**
     * Stored value 0 means landscape and 1 means portrait; portrait is shown first, each button
     * preceded by its icon.
     */
    private void addOrientationGroup(GridBagLayout gridbag, GridBagConstraints c, String key)
    {
        String[] subKeys = AppContext.viewPreferences.getSubKeys(key+".group");

        int num = getIntSetting(key);

        RadioButtonGroup group = new RadioButtonGroup();

        JRadioButton radio1 = new JRadioButton(getLabel(key+".landscape"));
        radio1.setSelected(num == 0);
        group.addButton(radio1);

        JRadioButton radio2 = new JRadioButton(getLabel(key+".portrait"));
        radio2.setSelected(num == 1);
        group.addButton(radio2);



        JLabel label1 = new JLabel(getLabel(key)+":");
        //orientation radio-button-group is layed out in its own GridLayout
        ColumnLayout layout = (ColumnLayout)gridbag;

        JPanel orientationPanel = new JPanel(new GridLayout(1,5));

        orientationPanel.add(new JLabel(ProjectViewIcons.loadProjectViewIcon("orientation_portrait")));
        orientationPanel.add(radio2);
        orientationPanel.add(new JLabel(" "));

        orientationPanel.add(new JLabel(ProjectViewIcons.loadProjectViewIcon("orientation_landscape")));
        orientationPanel.add(radio1);
        orientationPanel.add(new JLabel(" "));

        layout.addRow(this,new JComponent[]{label1,orientationPanel});
        layout.addRow(this,new JLabel[]{new JLabel(" ")});


        // Needs at least two sub keys: the first is bound to the portrait button and the second to
        // landscape.
        components.put(subKeys[0],radio2);
        components.put(subKeys[1],radio1);

        components.put(key,group);

    }

    private void addRadioButton(GridBagLayout gridbag, GridBagConstraints c, String key){

        ColumnLayout layout = (ColumnLayout)gridbag;

        JRadioButton button = new JRadioButton(getLabel(key));
        layout.addRow(this,new JComponent[]{button});
        components.put(key,button);
    }


    /**
     * Builds one row with a radio button followed by a labelled spinner for each sub key; changing
     * any spinner selects that radio button.
     */
    private void addSpinnerGroup(GridBagLayout gridbag, GridBagConstraints c, String key)
    {
        ColumnLayout layout = (ColumnLayout)gridbag;

        SelectingRadioButton button = new SelectingRadioButton(getLabel(key));
        List buttons = new ArrayList();
        buttons.add(button);

        components.put(key,button);

        String[] subKeys = AppContext.viewPreferences.getSubKeys(key);

        for (int i = 0; i < subKeys.length ; i++){

            String text = getLabel(subKeys[i]);

            int min = AppContext.viewPreferences.getDefaultInt(subKeys[i]+".min");
            int max = AppContext.viewPreferences.getDefaultInt(subKeys[i]+".max");
            // percentage settings are stored as fractions
            int num = Math.max("cent".equals(getType(subKeys[i])) ? (int) Math.round(getDoubleSetting(subKeys[i]) * 100.0) : getIntSetting(subKeys[i]),min);
            // Clamping keeps the value inside min and max, which SpinnerNumberModel requires when
            // it is constructed.
            num = Math.min(num,max);

            int stepSize = AppContext.viewPreferences.getDefaultInt(subKeys[i]+".stepSize");

            SpinnerModel model = new StepSpinnerModel(num,min,max,stepSize);
            // The radio button listens to the model, so editing the spinner selects its option.
            model.addChangeListener(button);

            JSpinner spinner = new JSpinner(model);
            spinner.setPreferredSize(new Dimension(60,20));
            // Only these two keys get range checking on their typed text: component 0 of the
            // spinner editor is its formatted text field.
            if(key.equals("basic.print.diagram.multi.page") || key.equals("basic.print.diagram.multi.scale"))
            {
                Component component = spinner.getEditor().getComponent(0);
                component.addFocusListener(new FormattedNumberFocusListener(subKeys[i]));
            }
            JPanel description = new JPanel();
            description.add(new JLabel(text));
            description.add(spinner);
            if ("cent".equals(getType(subKeys[i])))
               description.add(new JLabel("%"));
            else{
               description.add(new JLabel(" "));
            }

            buttons.add(description);

            // Spinners are registered under their sub keys, the radio button under the parent key.
            components.put(subKeys[i],spinner);
        }
        layout.addRow(this,(JComponent[])buttons.toArray(new JComponent[] {}));
    }


    /**
     * The project check box appears only in project mode and is the only check box wired to
     * actionPerformed; it sits after a blank row and is indented by a spacer.
     */
    public void addCheckBox(GridBagLayout gridbag,GridBagConstraints c, String key){

        ColumnLayout layout = (ColumnLayout)gridbag;

        JCheckBox checkBox =  new JCheckBox(getLabel(key),getBooleanSetting(key));


        JComponent[] comp = new JComponent[] {checkBox};
        // Outside project mode the project check box is neither shown nor registered.
        if (!projectMode
                && key.equals("basic.print.project")) {
            return;
        }
        if (key.equals("basic.print.project")) {
            checkBox.setActionCommand(key);
            checkBox.addActionListener(this);
            comp = new JComponent[]{new JLabel(" "),checkBox};
            layout.addRow(this,new JComponent[]{new JLabel(" ")});
            layout.addRow(this,comp);

            components.put(key,checkBox);
            return;
        }


        layout.addRow(this,comp);

        components.put(key,checkBox);

    }


    /**
     * The browse button carries the key as its action command; actionPerformed finds a JTextField
     * under that key and opens the image chooser.
     */
    private void addTextField(GridBagLayout gridbag, GridBagConstraints c, String key){

        ColumnLayout layout = (ColumnLayout)gridbag;

        JLabel label1 = new JLabel(getLabel(key));

        JTextField textField = new JTextField(getStringSetting(key));

        JButton button = new JButton(getButtonLabel(key));
        button.setActionCommand(key);
        button.addActionListener(this);

        layout.addRow(this,new JComponent[]{label1,textField,button});
        layout.addRow(this,new JLabel[]{new JLabel(" ")});

        components.put(key,textField);
    }

    /**
     * Builds a combo whose items are each sub key's values joined by commas, plus one empty item,
     * and preselects the stored selection.
     */
    private void addComboBox(GridBagLayout layout, GridBagConstraints c, String key){

        ColumnLayout columnlayout = (ColumnLayout)layout;
        JButton button = new JButton(getButtonLabel(key));
        button.setActionCommand(key);
        button.addActionListener(this);

        String[][] result = readComboValues(key);
        String[] itemsStrings =  toJoinedStrings(result);
        JComboBox box = new JComboBox(itemsStrings);

        box.setPreferredSize(new Dimension(comboWidth,10));
        // Adding the empty entry before the renderer is created makes the tooltip item list
        // include it.
        ensureEmptyItem(box);

        box.setRenderer(new TooltipComboBoxRenderer(getComboItems(box)));
        // After later additions to the model, intervalAdded removes duplicate empty entries again.
        box.getModel().addListDataListener(this);

        // If the joined stored value matches no item, nothing is selected and the first item is
        // chosen below.
        box.setSelectedItem(getSelectedValues(key));

        if (box.getSelectedIndex() == -1)
            box.setSelectedIndex(0);


        columnlayout.addRow(this,new JComponent[]{new JLabel(getLabel(key)),box,button});
        columnlayout.addRow(this,new JLabel[]{new JLabel(" ")});

        // The first item's raw values are kept for the style editor dialog, so the key needs at
        // least one sub key.
        firstValues.put(key,result[0]);

        components.put(key,box);

    }

    private String[] getComboItems(JComboBox box)
    {
        String[] result = new String[box.getItemCount()];
        for(int i=0; i<result.length; i++)
            result[i] = (String)box.getItemAt(i);
        return result;
    }

    /**
     * Joins the values of the sub keys under key + ".selected" with commas, for example
     * "Arial,12,bold", in the same form as the combo items.
     */
    private Object getSelectedValues(String key)
    {
        String selectedItem = "";

        String[] selectedKeys = AppContext.viewPreferences.getSubKeys(key+".selected");
        String[] selectedItems = new String[selectedKeys.length];
        for (int i = 0;i<selectedItems.length;i++){
            selectedItems[i] = getStringSetting(selectedKeys[i]);
            if (selectedItems[i] == null)
                selectedItems[i] = AppContext.viewPreferences.getDefaultValue(selectedKeys[i]);
            selectedItem += selectedItems[i]+",";
        }
        // remove the last ","
        if (selectedItem.equals(",,,"))
            selectedItem = "";
        else
            selectedItem = selectedItem.substring(0,selectedItem.length()-1);

        return selectedItem;
    }

    /**
     * Turns each row into one comma-joined string; a row of three empty strings becomes "" so it
     * matches the empty combo entry.
     */
    private String[] toJoinedStrings(String[][] strings)
    {
        String[] result = new String[strings.length];

        for(int i=0; i< result.length; i++){
            result[i] = "";
            for(int j=0; j<strings[i].length; j++)
                result[i] += strings[i][j]+",";

            // remove the last ","
            if (result[i].equals(",,,"))
                result[i] = "";
            else
                result[i] = result[i].substring(0,result[i].length()-1);
        }

        return result;
    }

    /**
     * Discards all rows and clears the shared maps before building the panel again from keys in
     * order, so stale components are not left registered.
     */
    public void rebuild(){

        this.removeAll();
        this.setLayout(new ColumnLayout());
        if (firstValues == null)
            firstValues = new HashMap();
        else firstValues.clear();
        if (components == null)
            components = new HashMap();
        else
            components.clear();
        if (extras == null)
            extras = new HashMap();
        else
            extras.clear();

        ColumnLayout layout = new ColumnLayout();
        setLayout(layout);
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.weightx=0;

        if (titleKey != null && !titleKey.equals(""))
            layout.addRow(this,new JComponent[]{new JLabel(getLabel(titleKey))});
        // the keys in display order
        for (String key : (List<String>) keys)
            addRow(layout,c,key);

        doLayout();
        repaint();
        repaint();
    }

    /**
     * read combobox items and return them in a 2d array,
     * every row represents one combobox item
     */

    private String[][] readComboValues(String key){
        String[] subKeys = AppContext.viewPreferences.getSubKeys(key);
        String[][] result = new String[subKeys.length][3];

        for (int i = 0;i<subKeys.length;i++){
            String[] subsubKeys = AppContext.viewPreferences.getSubKeys(subKeys[i]);

            for (int j = 0; j < subsubKeys.length; j++){
                String value = getStringSetting(subsubKeys[j]);
                if (value == null)
                    value = AppContext.viewPreferences.getDefaultString(subsubKeys[j]);
                result[i][j] = value;
            }
        }
        return result;
    }

    /**
     * The component registered under the action command decides the action: a text field opens the
     * file chooser and a combo opens the style editor; the project check box toggles the other
     * settings.
     */
    public void actionPerformed(ActionEvent e) {
        String key = e.getActionCommand();
        Object component = components.get(key);

        if (component instanceof JTextField)
            browseFile(key);
        else if (component instanceof JComboBox)
            openStyleEditor(key);
        else if (component instanceof  JCheckBox && key.equals("basic.print.project"))
            updateEnabledState((JCheckBox)component);
    }

    /**
     * Selecting the project check box disables every non-label component in the sibling
     * containers, including those nested one panel deep; clearing it enables them again.
     */
    public void updateEnabledState(JCheckBox box)
    {
        Component[] components = getParent().getComponents();
        boolean selected = box.isSelected();

        for(int i=0; i<components.length; i++)
        {
            Component[] tpComponents = ((Container)components[i]).getComponents();
            for(int j=0; j<tpComponents.length; j++)
            {
                if(tpComponents[j] instanceof JPanel)
                {
                    Component[] panelComponents = ((JPanel)tpComponents[j]).getComponents();
                    for(int k=0; k<panelComponents.length; k++){
                        if (!(panelComponents[k] instanceof JLabel))
                            panelComponents[k].setEnabled(!selected);


                    }
                }
                // The check box itself is skipped so it can be cleared again.
                if (tpComponents[j] != box && !(tpComponents[j] instanceof JLabel))
                tpComponents[j].setEnabled(!selected);

            }
        }
    }

    /**
     * The owner frame comes from the project pane's wrapper component; the dialog edits the
     * registered combo and receives the first-item values from firstValues.
     */
    private void openStyleEditor(String key) {
        Object o = AppContext.sessionManager.getProjectPane().getWrapper();
        Component comp = ((ElementKey) o).getComponent();

        ValueListDialog dlg = new ValueListDialog((Frame) comp);

        dlg.setTitle(getDialogTitle(key));
        dlg.setItems(getItems(key));

        dlg.setCombo((JComboBox) components.get(key));

        dlg.setKey(key);
        dlg.setSettings(firstValues);

        dlg.setVisible(true);
    }

    private void browseFile(String key){
        JFileChooser fileChooser = FileChooserFactory.createFileChooser(null);
        fileChooser.setDialogTitle(getDialogTitle(key)); 
        // Only image files are offered by default; the chosen file's absolute path is written into
        // the text field for the key.
        String [] postFix = new String[] {"gif", "jpg", "jpeg", "png"};
        ImageFileFilter imageFilter = new ImageFileFilter(postFix, "graphics");                
        fileChooser.addChoosableFileFilter(imageFilter);
        fileChooser.setFileFilter(imageFilter);
        int button = fileChooser.showOpenDialog( this);

        if (button == JFileChooser.APPROVE_OPTION ) {
            File file = fileChooser.getSelectedFile(); 
            JTextField field = (JTextField)components.get(key);
            field.setText(file.getAbsolutePath()); 
        }        
    }


    private String getDialogTitle(String key){
        return AppContext.viewPreferences.getDefaultValue(key+".title");
    }

    private String getButtonLabel(String key){
        return AppContext.viewPreferences.getDefaultValue(key+".button.label");
    }

    /**
     * A JComboBox registers itself as a listener on its own model, which is how the combos on this
     * model are found. Adding an empty entry fires this method again, but then one empty entry
     * exists, so the recursion stops.
     */
    public void intervalAdded(ListDataEvent e) {
        if (e.getSource() instanceof DefaultComboBoxModel){
            ListDataListener[] listener = ((DefaultComboBoxModel)e.getSource()).getListDataListeners();
            for (int i = 0;i<listener.length;i++){
                if (listener[i] instanceof JComboBox)
                    ensureEmptyItem((JComboBox)listener[i]);
            }
        }
    }

    public void intervalRemoved(ListDataEvent e) {}
    public void contentsChanged(ListDataEvent e) {}

    /**
     * Keeps exactly one empty entry: one at index 0 wins, otherwise the highest-indexed one is
     * kept and earlier ones are removed. For example, "a","","b","" loses index 1. If there is
     * none, an empty entry is appended.
     */
    private void ensureEmptyItem(JComboBox box){
        if (box == null)
            return;
        if (box.getItemCount() == 0)
            box.addItem("");
        else {
            boolean isEmptyExists = box.getItemAt(0).equals("");
            for (int i =box.getItemCount() -1; i > 0 ;i--){
                if (box.getItemAt(i).equals("")){
                    if (isEmptyExists){
                        box.removeItemAt(i);
                    }else
                        isEmptyExists = true;
                }

            }
            if (!isEmptyExists)
                box.addItem("");
        }

    }

    private boolean getBooleanSetting(String key){
        // Any value other than "true", ignoring case, gives false.
        return Boolean.valueOf(getSettingValue(key)).booleanValue();
    }

    private String getStringSetting(String key){
        return getSettingValue(key);
    }

    private int getIntSetting(String key){
        // A value that is not an integer throws NumberFormatException.
        return Integer.valueOf(getSettingValue(key)).intValue();
    }

    private double getDoubleSetting(String key){
        return Double.valueOf(getSettingValue(key)).doubleValue();
    }

    /**
     * Lookup order is active editor (project mode only), then the current model's style map, then
     * the panel default; the first non-null value wins.
     */
    private String getSettingValue(String key){
        String value = null;
        if (projectMode ){
            AbstractDiagramView editor= AppContext.sessionManager.getActiveEditor();
            if (editor instanceof UseCasePresenter)
                value = ((UseCasePresenter) editor).getUseCase().getStyleMapFromKey(key);
            else if (editor instanceof DiagramEditorView)
                value = ((DiagramEditorView) editor).getDiagram2().getStyleMapFromKey(key);
        }
        if (value == null) //see if it found the key
            value = ElementUtil.getCurrentModel().getStyleMapFromKey(key);

        if (value == null) //defaultValue
            value = getDefaultSetting(key);

        return value;
    }

    /**
     * Lets callers fetch the built component for a key to read the edited value.
     */
    public Component getComponent2(String key){
        return (Component)components.get(key);
    }

    /**
     * Radio button that selects itself whenever a spinner model it listens to changes.
     */
    class SelectingRadioButton extends JRadioButton implements ChangeListener{

        public SelectingRadioButton (String text)
        {
            super(text);
        }

        public void stateChanged(ChangeEvent e) {
            setSelected(true);
        }
    }
    
    /**
     * Cached Media class, filled on first use by addPaperSizeRow.
     */
    public static Class mediaClass;
    
    public static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class is rethrown as an unchecked NoClassDefFoundError.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
