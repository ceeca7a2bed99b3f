package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.MindmapStyleTemplate;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jmodel.UCDescriptionTemplate;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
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
            String translated = ResourceManager.getInstance().getString(str);
            return translated;
        } catch (MissingResourceException e) {
            return str;
        }
    }

    public abstract Command createButtonPanel();
    public abstract Command createNamedPanel(String str);
    public abstract Command createToolPanel();
    public abstract Command createMainPanel();
    
    public abstract Command createTargetPanel(ElementKey key);
    public abstract Command createHandlePanel(ElementKey key);
    public abstract Command createMindmapPanel(UMindMapDiagram diagram);
    
    public abstract Paint createDialogPanel();
    public abstract Paint createBorderPanel();
    public abstract Paint createTabPanel();
    public abstract Paint createMenuPanel();
    
    public abstract Paint createHeaderPanel();
    public abstract Paint createScrollPanel();
    public abstract Paint createRowPanel();
    public abstract Paint createCellPanel();
    public abstract Paint createFooterPanel();    
    public abstract Paint createSplitPanel();
    
    public abstract Paint createToolbarPanel();
    public abstract Paint createColorBox(int r, int g, int b);
    public abstract Paint createTextBox(String text);
    
    public abstract GridCell createGridCell(int num1,int num2);
    
    public abstract Command createContentPanel();
    public abstract Command createLabelPanel();
    public abstract Command createStatusPanel();
    
    public abstract ActiveFigure createTextView();
    public abstract ActiveFigure createTextViewFor(PresentationRef ref);
    public abstract ActiveFigure createTextViewOf(PresentationRef ref);
    public abstract ActiveFigure createLinkView();
    public abstract ActiveFigure createTextPanel();
    
    public abstract IconProvider createDefaultView();
    public abstract IconProvider createElementView(UModelElement element, String name);
    public abstract IconProvider createDiagramView(UDiagram diagram);
    public abstract IconProvider createEmptyView();
    
    public abstract TextDialog createTextDialog(String title, String text);
    public abstract TextDialog createTextMessage(String title, String text);
    public abstract NamedFrame createNamedFrame(String name);
    public abstract ProjectView createProjectView(Project project);
    public abstract ImagePanel createImagePanel(String imageName);
    public abstract ImagePanel createImagePanelFor(Image image);
    public abstract StatusView createStatusView();
    public abstract ActionView createActionView(String name, ViewAction action);
    
    public abstract StereotypeView createStereotypeView(ElementKey key, StereotypeDefinition definition);
    public abstract DescriptionView createDescriptionView(ElementKey key, List elements, UCDescriptionTemplate template);
    public abstract MindmapView createMindmapView(ElementKey key, List elements, MindmapStyleTemplate template, UMindMapDiagram diagram);
    public abstract NamedListView createNamedListView(ElementKey key, List elements, String str);
    public abstract VisibilityView createVisibilityView(ElementKey key);
    public abstract StyleView createStyleView(ElementKey key);
    public abstract ElementPanel createElementPanel(ElementKey key);
    public abstract ElementEditor createElementEditor(ElementKey key);
    public abstract ElementDialog createElementDialog(ElementKey key);
    
    public abstract MessageLogger createSelectionModel();
}
