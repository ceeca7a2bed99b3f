package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;

import java.awt.Image;
import java.util.List;
import java.util.MissingResourceException;

/**
 * Abstract factory for GUI pieces. The shared instance is GuiFactoryImpl.
 */
public abstract class GuiFactory {

    public static GuiFactory instance = null;
    
    
    /**
     * Lazily created without synchronization, so it should be called on one thread. Assigning
     * instance beforehand replaces the implementation.
     */
    public static GuiFactory getInstance() {
        if (instance == null) {
            GuiFactoryImpl guiFactory = new GuiFactoryImpl();
            instance = guiFactory;
        }
        return instance;
    }

    /**
     * Looks the key up in the resources (ResourceManager) and returns the key unchanged when it is missing.
     */
    public static String translate(String str) {
        try {
            return ResourceManager.getInstance().getString(str);
        } catch (MissingResourceException e) {
            return str;
        }
    }

    /**
     * An in-place editable text figure (names, labels, rows of a class).
     */
    public abstract ActiveFigure createLabel();
    public abstract ActiveFigure createLabel(PresentationRef ref);

    /**
     * The fill colours of the figures (FigureBase.fillColors).
     */
    public abstract Paint defaultColor();
    public abstract Paint red();
    public abstract Paint purple();
    public abstract Paint blueGreen();
    public abstract Paint orange();
    public abstract Paint pink();
    public abstract Paint green();
    public abstract Paint yellowGreen();
    public abstract Paint lightPurple();
    public abstract Paint cyan();
    public abstract Paint yellow();
    public abstract Paint rgb(int red, int green, int blue);

    /**
     * The colour set for the stereotype (actor, boundary, control, entity, interface), or null.
     */
    public abstract Paint getColor(String stereotype);

    /**
     * A file chooser opening on the directory, with the title.
     */
    public abstract FileChooser createFileChooser(String directory, String title);
    public abstract ProjectOpenCommand getProjectFileChooser();
    public abstract ProjectFileChooser getFileChooser();

    /**
     * An empty table of the given row capacity and number of columns.
     */
    public abstract DataTable createTable(int rows, int columns);

    /**
     * The image of the file at the path, or null when it cannot be read.
     */
    public abstract ImageData loadImage(String path);

    /**
     * The image as ImageData, or null when it is too big to hold.
     */
    public abstract ImageData createImageData(Image image);

    public abstract ActionMenuItem createMenuItem(String label);
    public abstract PopupMenu createPopupMenu(String key, ResourceUiFactory factory);
    public abstract EditorCursor getWaitCursor();

    public abstract UCDescriptionTemplateDialog createDescriptionView(ElementKey key, List templates, UCDescriptionTemplate template);
    public abstract IconChooserDialog createNamedListView(ElementKey key, List definitions, String current);
    public abstract UserIconDialog createVisibilityView(ElementKey key);
    public abstract ActivityTemplateDialog createEditorView(ElementKey key);
    public abstract TemplateMap createGridView(ElementKey key);

    /**
     * The list of the ER data types of the current ER model.
     */
    public abstract ERDataTypeDialog createStyleView(ElementKey key);
    
    public abstract MessageLogger createSelectionModel();

    /**
     * The system property (preferences) dialog, not yet shown.
     */
    public abstract SystemPropertyDialog getSystemProperties();

    /**
     * The dialog that edits the stereotype definition.
     */
    public abstract Visibility createStereotypeView(ElementKey key, StereotypeDefinition stereotype);

    /**
     * The mind map style template dialog, opening on the template and applying to the diagram.
     */
    public abstract MindmapStyleTemplateDialog createMindmapView(ElementKey key, List templates,
            MindmapStyleTemplate template, UMindMapDiagram diagram);

    /**
     * The mind map style template dialog over the main window, opening on the applied template
     * and applying to the diagram.
     */
    public abstract MindmapStyleTemplateDialog getEditor(UMindMapDiagram diagram);
}
