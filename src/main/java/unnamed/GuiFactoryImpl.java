package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * The GUI factory of the application: Swing dialogs and choosers, and the text figures of the
 * diagram editors.
 */
public class GuiFactoryImpl extends GuiFactory {

    /**
     * The project file chooser is shared; the filter and folder it was last given stay set.
     */
    private ProjectFileChooser projectFileChooser = null;

    /** The open dialog of project files. */
    private ProjectOpenCommand projectOpenCommand = null;

    /**
     * One logger is created per factory. createSelectionModel always returns this same instance.
     */
    private MessageLogger messageLogger = new AlertDialogs();

    public ActiveFigure createLabel() {
        return new AlignedTextField();
    }

    public ActiveFigure createLabel(PresentationRef ref) {
        return new AlignedTextField(ref);
    }

    /**
     * Colours come from ColorSettings, not from plain Color objects. The named colours go through
     * fromColor or fromRgb, with components from 0 to 255.
     */
    public Paint defaultColor() {
        return ColorSettings.getInstance().getDefaultColor();
    }

    public Paint red() {
        return ColorSettings.getInstance().fromColor(Color.RED);
    }

    public Paint purple() {
        return rgb(0x80, 0x00, 0x80);
    }

    public Paint blueGreen() {
        return rgb(0x00, 0x80, 0x80);
    }

    public Paint orange() {
        return ColorSettings.getInstance().fromColor(Color.ORANGE);
    }

    public Paint pink() {
        return ColorSettings.getInstance().fromColor(Color.PINK);
    }

    public Paint green() {
        return ColorSettings.getInstance().fromColor(Color.GREEN);
    }

    public Paint yellowGreen() {
        return rgb(0x9a, 0xcd, 0x32);
    }

    public Paint lightPurple() {
        return rgb(0xcc, 0x99, 0xff);
    }

    public Paint cyan() {
        return ColorSettings.getInstance().fromColor(Color.CYAN);
    }

    public Paint yellow() {
        return ColorSettings.getInstance().fromColor(Color.YELLOW);
    }

    public Paint rgb(int red, int green, int blue) {
        return ColorSettings.getInstance().fromRgb(red, green, blue);
    }

    public Paint getColor(String stereotype) {
        // Stereotype colours come from the view preferences, keyed by the stereotype text.
        return AppContext.viewPreferences.getStereotypeColor(stereotype);
    }

    public FileChooser createFileChooser(String directory, String title) {
        ChooserBase chooser = new ChooserBase(
                FileChooserFactory.createFileChooser(directory));
        chooser.setDialogTitle(title);
        // A "Save Dialog" or "save file" chooser approves with the save button.
        if (title.toLowerCase().startsWith("save")) {
            chooser.getFileChooser().setDialogType(JFileChooser.SAVE_DIALOG);
        }
        return chooser;
    }

    public DataTable createTable(int rows, int columns) {
        return new DataTable(rows, columns);
    }

    public ProjectOpenCommand getProjectFileChooser() {
        // Created on the first call and reused after that, so later callers get the same command.
        if (projectOpenCommand == null) {
            projectOpenCommand = new ProjectOpenCommand();
        }
        return projectOpenCommand;
    }

    /**
     * Created on the first call and then shared, which keeps the filter and folder set by earlier
     * callers.
     */
    public ProjectFileChooser getFileChooser() {
        if (projectFileChooser == null) {
            projectFileChooser = new ProjectFileChooser();
        }
        return projectFileChooser;
    }

    /**
     * Null means the file could not be read or its format is not supported. Callers must handle
     * null.
     */
    public ImageData loadImage(String path) {
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
        // ImageIO gives null for a file in a format it cannot read.
        if (image == null) {
            return null;
        }
        return new IconHolder(new ImageIcon(image));
    }

    public ImageData createImageData(Image image) {
        // A large image can run out of memory while the icon is built. That case gives null
        // instead of an error.
        try {
            return new IconHolder(new ImageIcon(image));
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    public ActionMenuItem createMenuItem(String label) {
        return new MenuItemWrapper(new JMenuItem(label));
    }

    public PopupMenu createPopupMenu(String key, ResourceUiFactory factory) {
        JPopupMenu popup = factory.createPopupMenu(key);
        // The popup comes from the resource factory under the given key and is wrapped for the
        // colour menu.
        return new ColorMenuHost(popup);
    }

    public EditorCursor getWaitCursor() {
        // A new wait cursor command is built on each call.
        return new CursorCommand(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public UCDescriptionTemplateDialog createDescriptionView(ElementKey key, List templates,
            UCDescriptionTemplate template) {
        // The key's component must be a JFrame to own the dialog, or the cast throws
        // ClassCastException. The same holds for the dialog methods below.
        return new UCDescriptionTemplateDialog((JFrame) key.getComponent(), templates, template);
    }

    public IconChooserDialog createNamedListView(ElementKey key, List definitions,
            String current) {
        return new IconChooserDialog((JFrame) key.getComponent(), definitions, current);
    }

    public UserIconDialog createVisibilityView(ElementKey key) {
        return new UserIconDialog((JFrame) key.getComponent());
    }

    public ActivityTemplateDialog createEditorView(ElementKey key) {
        // The dialog comes from its static showDialog, not from a constructor.
        return ActivityTemplateDialog.showDialog((JFrame) key.getComponent());
    }

    public TemplateMap createGridView(ElementKey key) {
        return new MapDelegate(new GridDialog((JFrame) key.getComponent()));
    }

    public MessageLogger createSelectionModel() {
        return messageLogger;
    }

    public SystemPropertyDialog getSystemProperties() {
        // The project pane's wrapper must be an ElementKey whose component is a JFrame.
        JFrame frame = (JFrame) ((ElementKey) AppContext.sessionManager.getProjectPane().getWrapper())
                .getComponent();
        return new SystemPropertyDialog(frame);
    }

    public Visibility createStereotypeView(ElementKey key, StereotypeDefinition stereotype) {
        return new StereotypeDefinitionView(
                new StereotypeDefinitionDialog((JFrame) key.getComponent(), stereotype), stereotype);
    }

    public ERDataTypeDialog createStyleView(ElementKey key) {
        return new ERDataTypeDialog((JFrame) key.getComponent());
    }

    public MindmapStyleTemplateDialog createMindmapView(ElementKey key, List templates,
            MindmapStyleTemplate template, UMindMapDiagram diagram) {
        return new MindmapStyleTemplateDialog((JFrame) key.getComponent(), templates, template, diagram);
    }

    public MindmapStyleTemplateDialog getEditor(UMindMapDiagram diagram) {
        // Opens on the project pane's frame with all templates and the one currently applied.
        ElementKey key = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
        return createMindmapView(key, MindmapStyleTemplate.getAllTemplates(),
                MindmapStyleTemplate.getAppliedTemplate(), diagram);
    }
}
