/*
 * Diagram editor view that hands most work to a DiagramViewListener, obtained by casting the
 * inherited controller field, while it keeps the selection flag, zoom, dirty flag and a
 * presentation map itself. Selection changes go through setSelected, which fires events through a
 * PropertyChangeSupport created on first use and turns style copy and paste on or off. The view
 * listens to camera and ViewPreferences events and applies grid, background and palette changes to
 * each diagram element. It also observes ER diagrams and swaps toolbar labels by notation. Message
 * resources sit in one static field shared by every instance and are reloaded when found missing;
 * open() unregisters the global listeners and clears all state.
 */
package unnamed;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.er.ERSubtypeRelationship;
import JP.co.obnevio.caddies.er.UERDiagram;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.jomt.jmodel.DiagramViewInfo;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jviewElement.DiagramViewElement;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JToolBar;
import javax.swing.undo.StateEditable;

public class DiagramEditorView extends AbstractDiagramView implements PropertyChangeListener, DiagramContainer, Observer {

  /**
   * Supplies the action map and creates the project, workspace, editor and context-menu listeners,
   * so setFactory must run before any of those methods; open() sets it to null.
   */
  private DescriptionModel factory;

  /**
   * Written only by setLabel; getLabel builds its text from the diagram instead.
   */
  private String label;

  /**
   * Source of the selected objects and all presentation values; each selected child is expected to
   * be a PresentationRef.
   */
  private CollectionAccessor style;

  /**
   * Created on the first addChangeListener call; until then every fire method does nothing.
   */
  private PropertyChangeSupport changeSupport;
  /**
   * Static, so one copy serves every view; open() on any view clears it, and the next
   * isUpdateAllProperty call reloads it.
   */
  private static ConfigProperties resources;

  /**
   * Starts empty in both constructors; open() clears it and then sets it to null, so
   * getPresentationMap returns null afterwards.
   */
  private HashMap presentationMap;
  private boolean selected;
  private boolean dirty;
  /**
   * Public and changed only by setZoom or direct writes; zoomTo does not update it.
   */
  public double zoom;

  /**
   * Needed by updateToolbarLabel; while it is null, notation changes leave the toolbar labels as
   * they are.
   */
  private ResourceUiFactory helper;
  /**
   * Wrappers kept after registration: open() removes the workspace and editor ones, and the
   * project one is only handed out through getProjectListener.
   */
  private ActionBinderGroup workspaceListener;
  private ActionBinderGroup editorListener;
  private ActionBinderGroup projectListener;

  /**
   * Cleared on every deactivation.
   */
  private boolean pendingRefresh;
  private boolean disposed;

  /**
   * getVisibleBounds and getContentBounds overwrite and return these same instances on each call,
   * so a caller that keeps a result must copy it.
   */
  private Rectangle2d visibleBounds;
  private Rectangle2d contentBounds;

  /**
   * Sets only field defaults: the controller is not opened and resources are not loaded.
   */
  public DiagramEditorView() {
    selected = false;
    zoom = 1.0D;
    pendingRefresh = false;
    presentationMap = new HashMap();
    disposed = false;
    visibleBounds = new Rectangle2d();
    contentBounds = new Rectangle2d();
  }

  /**
   * Passes true so the view is activated when it opens.
   */
  public DiagramEditorView(DiagramViewInfo info, UseCaseContext context) {
    this(info, context, true);

  }

  public DiagramEditorView(DiagramViewInfo info, UseCaseContext context, boolean setIsActivating) {
    selected = false;
    zoom = 1.0D;
    pendingRefresh = false;
    presentationMap = new HashMap();
    disposed = false;
    visibleBounds = new Rectangle2d();
    contentBounds = new Rectangle2d();
    // Only the first view loads the shared resources; if they are not found, construction stops
    // with a RuntimeException before the controller is opened.
    if (resources == null) {
      resources = ResourceManager.getDiagramEditorMessages();
      if (resources == null) {
        throw new RuntimeException("resource for diagram editor was not found");
      }
    }
    // The controller opens before the preference listener is added, so an exception here leaves no
    // listener registered.
    getController2().open(info, context, setIsActivating);
    // Removed again in open().
    AppContext.viewPreferences.addPropertyChangeListener(this);

  }

  public Rectangle2d getVisibleBounds() {
    // Converts the pixel size of the visible area into diagram units by dividing by the camera
    // scale and uses the camera offset as origin; at offset (100, 50), scale 2 and an 800x600 area
    // the frame is (100, 50, 400, 300).
    Rectangle rectangle = getController2().getVisibleArea();
    double d = getViewport().getOffsetX();
    double d1 = getViewport().getOffsetY();
    double d2 = getViewport().getScale();
    visibleBounds.setFrame(d, d1, rectangle.getWidth() / d2, rectangle
        .getHeight()
        / d2);
    return visibleBounds;
  }

  public Rectangle2d getContentBounds() {
    DiagramViewElement diagramviewelement = getDiagramElement().viewElement;
    contentBounds.setFrame(diagramviewelement.getFrameX(),
        diagramviewelement.getFrameY(), diagramviewelement.getFrameWidth(),
        diagramviewelement.getFrameHeight());
    return contentBounds;
  }

  public void setName(String s) {
    getController2().updateTitle(s);
  }

  public String getLabel() {
    // Formats the diagram's name rather than returning the stored label field.
    return LanguageAliasUtil.formatName(getDiagram2());

  }

  public ImageData getImageData() {
    return getController2().getEditorModel();
  }

  public ItemContainer getPresentationByName(String s) {
    return getController2().getModeToolBar(s);
  }

  public void setLabel(String s) {
    label = s;

  }

  public void scrollBy(Vec2d vec2d) {
    getController2().scrollCameraTo(vec2d);
  }

  public void zoomTo(double d, boolean flag) {
    getController2().zoom(d, flag);
  }

  /**
   * Limits a zoom factor to [0.05, 4] without applying it: 5 becomes 4, 0.01 becomes 0.05 and 1.5
   * is returned unchanged.
   */
  public double clampZoom(double d) {
    double d1 = d;
    if (d1 > 4D) {
      d1 = 4D;
    } else if (d1 < 0.050000000000000003D) {
      d1 = 0.050000000000000003D;
    }
    return d1;
  }

  public void updateSelection(ExtensionPointFigure aextensionpointfigure[]) {
    // A null or empty array leaves the view's selection flag unchanged.
    if (aextensionpointfigure == null || aextensionpointfigure.length == 0) {
			return;
		}
    for (int i = 0; i < aextensionpointfigure.length; i++) {
			aextensionpointfigure[i].setSelected(true);
		}
    // Each figure was just marked selected, so the view's flag follows whatever the figures report
    // back through isSelected.
    setSelected(containsSelected(aextensionpointfigure));
  }

  /**
   * Stops at the first selected figure and returns false when none is selected.
   */
  private boolean containsSelected(ExtensionPointFigure aextensionpointfigure[]) {
    for (int i = 0; i < aextensionpointfigure.length; i++) {
			if (aextensionpointfigure[i].isSelected()) {
				return true;
			}
		}

    return false;
  }

  public void selectInArea(Rectangle rectangle, int i, boolean flag) {
    // After the region is processed, the selection flag comes from isGridEnabled, not from the
    // figures that were picked.
    getController2().paintRegion(rectangle, i, flag);
    setSelected(isGridEnabled());
  }

  public void selectInArea(Rectangle rectangle, int i) {
    selectInArea(rectangle, i, false);
  }

  public void selectPresentation(IUPresentation iupresentation) {
    // Uses mode 1 and flag false.
    selectPresentation(iupresentation, 1);
  }

  public void selectPresentation(IUPresentation iupresentation, int i) {
    selectPresentation(iupresentation, i, false);
  }

  public void selectPresentation(IUPresentation iupresentation, int i, boolean flag) {
    // The presentation's own bounds are the pick area, so figures of other presentations that
    // overlap it are picked too; the loop selects only figures whose PresentationRef wraps this
    // exact presentation, compared by identity.
    Rectangle2D rectangle2d = PresentationUtils.unionBounds(new IUPresentation[] {
      iupresentation
    }, true);
    List list = getSelectionModel().pickItems(rectangle2d
        .getBounds(), i, flag);
    for (int j = 0; j < list.size(); j++) {
      ExtensionPointFigure extensionpointfigure = (ExtensionPointFigure)list
          .get(j);
      if ((extensionpointfigure.getPresentationRef() instanceof PresentationRef)
          && ((PresentationRef)extensionpointfigure.getPresentationRef())
              .getPresentation() == iupresentation) {
			 	extensionpointfigure.setSelected(true);
		  } 
    } 
  }

  public void onClose() {
    // Refreshes the controller first, then drops the selection, which also turns off style copy
    // and paste.
    getController2().refreshIfNeeded();
    setSelected(false);
  }

  public boolean isSelected() {
    return selected;
  }

  public UPresentation[] getPresentations() {
    // Each distinct presentation of the selected objects appears once, in the order it is first
    // met.
    return collectPresentations();
  }

  public boolean isGridEnabled() {
    // The mask 1 | 0x40 equals 65 and reaches the controller as one value.
    return getController2().isLayerEditable(1 | 0x40);
  }

  public void setSelected(boolean flag) {
    // Returning early on an unchanged value means listeners get no empty event and the style menus
    // are not recomputed.
    if (flag == selected) {
			return;
		}
    boolean flag1 = selected;
    selected = flag;
    // The field is updated before the event fires, so listeners that call isSelected see the new
    // state.
    fireBooleanChange("selected", flag1, selected);
    updateStyleMenus(flag);
  }

  private void updateStyleMenus(boolean flag) {
    if (flag) {
      // Copy is turned on only when at most one presentation is selected, and paste only while the
      // global paste buffer holds something; deselecting turns both off. The old values are fixed
      // constants, so the events go out whenever a listener exists.
      if (getPresentations().length <= 1) {
        fireBooleanChange("style_copy_able", false, true);
      }
      if (!AppContext.pasteBuffer.isEmpty()) {
        fireBooleanChange("style_paste_able", false, true);
      } 
    } else {
      fireBooleanChange("style_copy_able", true, false);
      fireBooleanChange("style_paste_able", true, false);
    }
  }

  public CanvasView getSelectionModel() {
    return getController2().getController();
  }

  public CoordinateMapper getViewport() {
    return getController2().getCamera();
  }

  public UDiagram getDiagram2() {
    return getDiagramViewInfo().getDiagram();
  }

  public DiagramViewPair getDiagramElement() {
    return getController2().getViewElement();
  }

  public DiagramViewInfo getDiagramViewInfo() {
    return getController2().getViewInfo();
  }

  public CollectionAccessor getStyle() {
    return style;
  }

  public PopupMenu getToolByName(String s) {
    return getController2().getPopupMenu(s);
  }

  public void repaintView() {
    getController2().repaintCanvas();
  }

  public Map getViewMap() {
    // Throws NullPointerException before setFactory is called or after open(), because the factory
    // is null then.
    return factory.getActionMap();
  }

  public void onShow() {
    getController2().onFinish();
  }


  public void onHide() {
    getController2().hidePopupMenus();
  }

  public ItemContainer getDefaultHandler() {
    return getController2().getToolPalette();
  }

  public Object[] getSelectedObjects() {
    // Both this and getPresentationObjects read from style, which is null before setStyle is
    // called and after open().
    return style.getChildren();
  }

  public Object[] getPresentationObjects() {
    return style.getAllValues();
  }

  public void firePropertyChanged(String propertyName, Object oldValue, Object newValue) {
    // Does nothing until a listener has been added.
    if (changeSupport != null) {
      changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
  }

  public void fireBooleanChange(String s, boolean flag, boolean flag1) {
    // Sends nothing when no one listens or when the old and new values are equal.
    if (changeSupport != null && flag != flag1) {
      changeSupport.firePropertyChange(s, Boolean.valueOf(flag),
          Boolean.valueOf(flag1));
    }
  }

  /**
   * Synchronized so two first registrations at the same time still create only one
   * PropertyChangeSupport.
   */
  public synchronized void addChangeListener(PropertyChangeListener propertychangelistener) {
    if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
    changeSupport.addPropertyChangeListener(propertychangelistener);
  }

  public synchronized void removeChangeListener(PropertyChangeListener propertychangelistener) {
    if (changeSupport != null) {
			changeSupport.removePropertyChangeListener(propertychangelistener);
		}
  }

  private UPresentation[] collectPresentations() {
    List list = new ArrayList();
    Object aobj[] = getSelectedObjects();
    for (int i = 0; i < aobj.length; i++) {
      // Each selected object must be a PresentationRef, otherwise the cast throws
      // ClassCastException.
      PresentationRef presentationref = (PresentationRef)aobj[i];
      IUPresentation upresentation = presentationref.getPresentation();
      // Several selected figures can share one presentation; the contains check keeps one entry
      // for it.
      if (!list.contains(upresentation)) {
				list.add(upresentation);
			}
    }

    return (UPresentation[])list.toArray(new UPresentation[list.size()]);
  }

  public ActiveFigure getActiveFigure() {
    return getController2().findActiveEditor();
  }

  public void open() {
    // Tears the view down: it unregisters from shared objects, drops its references and then runs
    // the base class's open().
    disposed = true;
    presentationMap.clear();
    // Listeners are removed before the fields that hold them are set to null; in the other order
    // the remove calls would get null and the real listeners would stay on the shared AppContext
    // objects.
    AppContext.presentationContainer.removeChangeListener(workspaceListener);
    AppContext.pasteBuffer.removePropertyChangeListener(editorListener);
    AppContext.viewPreferences.removePropertyChangeListener(this);
    getController2().close();
    style = null;
    factory = null;
    changeSupport = null;
    presentationMap = null;
    // Clears the static resources for every view; isUpdateAllProperty loads them again when
    // needed.
    resources = null;
    helper = null;
    workspaceListener = null;
    editorListener = null;
    projectListener = null;
    super.open();
  }

  public void propertyChange(PropertyChangeEvent propertychangeevent) {
    // Camera changes are passed on to this view's listeners as "camera" with a null old value, so
    // PropertyChangeSupport always delivers them.
    if (propertychangeevent.getSource() instanceof CoordinateMapper) {
			firePropertyChanged("camera", null, (CoordinateMapper)propertychangeevent.getSource());
		} else if (propertychangeevent.getSource() instanceof ViewPreferences) {
      // Grid settings are applied first for any preference change; names in the configured
      // update-all list then refresh every view element, and a background color change is applied
      // on its own.
      handleGridProperty(propertychangeevent);
      String s = propertychangeevent.getPropertyName();
      if (isUpdateAllProperty(s)) {
        refreshViewElements();
        repaintView();
      } else if (propertychangeevent.getPropertyName().equals("uml.color.background")) {
        setBackgroundColor((Color)propertychangeevent.getNewValue());
        repaintView();
      }
      // Palette width and label-visibility changes refresh the template palette; the cast requires
      // the toolbar to be a GridMetrics.
      if (getToolBar() != null && isTemplatePaletteSetting(s)) {
        ((GridMetrics)getToolBar()).refresh();
      }
    }
  }

  private boolean isTemplatePaletteSetting(String s) {
    if ("view.template_palette_width".equals(s)) {
			return true;
		}
    if ("view.template_palette.show_button_label".equals(s)) {
			return true;
		}
    return false;
  }

  private void refreshViewElements() {
    // Each diagram element is refreshed with update(null, null), then each of its FigureBase
    // children the same way; other children are skipped.
    FigureGroup afiguregroup[] = getSelectionModel().getChildren();
    for (int i = 0; i < afiguregroup.length; i++) {
      if (afiguregroup[i] instanceof DiagramViewPair) {
        DiagramViewElement diagramviewelement = ((DiagramViewPair)afiguregroup[i])
            .getViewElement();
        diagramviewelement.update(null, null);
        for (Object obj : diagramviewelement.getChildren2()) {
          if (obj instanceof FigureBase) {
						((FigureBase)obj).update(null, null);
					}
        }
      }
    }

  }

  private void setBackgroundColor(Color color) {
    getController2().setBackgroundColor(color);
  }

  private boolean isUpdateAllProperty(String s) {
    // Reloads resources that another view's open() may have cleared, and fails the same way as the
    // constructor when they are missing.
    if (getResources() == null) {
      resources = ResourceManager.getDiagramEditorMessages();
      if (resources == null) {
        throw new RuntimeException("resource for diagram editor was not found");
      }
    }
    // The list of property names is read from resources on every call, not cached.
    String as[] = getResources().getStringArray(
        "diagram.properties_to_update_all_view_elements");
    for (int i = 0; i < as.length; i++) {
			if (as[i].equals(s)) {
				return true;
			}
		}

    return false;
  }

  private void handleGridProperty(PropertyChangeEvent propertychangeevent) {
    FigureGroup afiguregroup[] = getSelectionModel().getChildren();
    for (int i = 0; i < afiguregroup.length; i++) {
      if (afiguregroup[i] instanceof DiagramViewPair) {
        GridLines griderizer = ((DiagramViewPair)afiguregroup[i])
            .getViewElement().getGrid();
        // Visibility expects a Boolean, and the intervals arrive as numeric Strings that are
        // parsed to int and widened to double, so "20" gives spacing 20.0 and a non-numeric string
        // throws NumberFormatException.
        if (propertychangeevent.getPropertyName().equals("grid.diagram_visibility")) {
          griderizer.setVisible(((Boolean)propertychangeevent.getNewValue())
              .booleanValue());
        } else if (propertychangeevent.getPropertyName().equals("grid.interval_x")) {
          griderizer.setXSpacing((double)Integer
              .valueOf((String)propertychangeevent.getNewValue())
              .intValue());
        } else if (propertychangeevent.getPropertyName().equals("grid.interval_y")) {
          griderizer.setYSpacing((double)Integer
              .valueOf((String)propertychangeevent.getNewValue())
              .intValue());
        } else if (propertychangeevent.getPropertyName().equals("grid.color")) {
          Color color = (Color)propertychangeevent.getNewValue();
          griderizer.setColor(new ColorValue(color));
        } 
        // Repaints once for each diagram element, even when the property is not a grid setting.
        repaintView();
      } 
    } 

  }


  /**
   * Any model change triggers a full repaint.
   */
  public void onChanged(ValueEvent modelchangeevent) {
    repaintView();
  }

  public void attachProjectListener(Project project) {
    // Stored only so getProjectListener can return it; open() does not detach it from the project.
    ActionBinderGroup eventwrapper = factory.createProjectListener(project);
    project.addPropertyChangeListener(eventwrapper);
    projectListener = eventwrapper;
  }

  public void attachWorkspaceListener() {
    PresentationContainer presentationcontainer = AppContext.presentationContainer;
    ActionBinderGroup eventwrapper = factory.createWorkspaceListener(presentationcontainer);
    presentationcontainer.addChangeListener(eventwrapper);
    // Saved so open() can unregister it from the shared presentation container.
    workspaceListener = eventwrapper;
  }

  public void attachEditorListener() {
    PasteBuffer pastebuffer = AppContext.pasteBuffer;
    ActionBinderGroup eventwrapper = factory.createEditorListener(pastebuffer);
    pastebuffer.addPropertyChangeListener(eventwrapper);
    // Saved so open() can unregister it from the shared paste buffer.
    editorListener = eventwrapper;
  }

  public void onDeactivate() {
    super.onDeactivate();
    pendingRefresh = false;
  }

  public void onActivate() {
    super.onActivate();
    // The old value is the negation of the new one, so listeners always see the isEntity event as
    // a change.
    boolean flag = AppContext.presentationContainer.isEntityDiagram(getDiagram2());
    AppContext.presentationContainer.firePropertyChange("isEntity", !flag, flag);
    // java.util.Observable notifies only after its changed flag is set, so setChanged must come
    // before notifyObservers.
    getDiagram2().setChanged();
    getDiagram2().notifyObservers();
  }

  public void cleanup() {
    super.cleanup();
    ActiveFigure activefigure = getActiveFigure();
    // Nothing needs committing when no in-place editor is active.
    if (activefigure == null) {
			return;
		}
    String s = "ModifyName";
    // Runs the "ModifyName" action so the name being edited is applied before editing is switched
    // off and the selection is dropped.
    new ToolAction(s).actionPerformed(new ActionEvent(this, 0, s));
    activefigure.setEditable(false);
    onClose();
  }

  public void setupContextMenu() {
    if (getDiagram2().isReadOnly()) {
      // Read-only diagrams get the read-only listener and others the editable one; either way it
      // goes through addChangeListener and so receives the selection and style events.
      addChangeListener(factory.createReadOnlyListener(this));
    } else {
      addChangeListener(factory.createEditableListener(this));
    }
  }

  public Printable getPrintable() {
    // Requires the selection model to be a DiagramViewWrapper whose component implements
    // Printable.
    return (Printable)((DiagramViewWrapper)getSelectionModel()).getComponent();
  }

  public List paginate(PageFormat pageformat) {
    return getController2().getPrintPages(pageformat);
  }

  public Context getEditorModel() {
    return super.getWrapper();
  }


  public DescriptionModel getFactory() {
    return factory;
  }

  public void setFactory(DescriptionModel apropertychangelistenerproxy) {
    factory = apropertychangelistenerproxy;
  }

  public ResourceUiFactory getHelper() {
    return helper;
  }

  public void setHelper(ResourceUiFactory resourcehelper) {
    helper = resourcehelper;
  }

  public static ConfigProperties getResources() {
    return resources;
  }

  public void setStyle(CollectionAccessor diagramstyle) {
    style = diagramstyle;
  }

  /**
   * Passes the mouse and key events the style receives from the canvas to this editor and its
   * modes.
   */
  public void applyStyle(CollectionAccessor diagramstyle) {
    diagramstyle.setObserver(this);
  }

  public boolean isDirty() {
    return dirty;
  }

  public void setDirty(boolean flag) {
    dirty = flag;
  }

  public double getZoom() {
    return zoom;
  }

  public void setZoom(double d) {
    zoom = d;
  }

  public HashMap getPresentationMap() {
    return presentationMap;
  }

  public ActionBinderGroup getProjectListener() {
    return projectListener;
  }

  public ProjectEventListener createController() {
    return AppContext.elementFactory.createEventFactory();
  }

  private DiagramViewListener getController2() {
    // Every delegation goes through this cast of the inherited controller, which throws
    // ClassCastException if the controller is of another type.
    return (DiagramViewListener) controller;
  }

  public void placeClassifier(UClassifier uclassifier, PopupMenu tool) {
    getController2().updateClassifierMenu(uclassifier, tool);
  }

  public void placePresentation(IJomtPresentation ijomtpresentation, PopupMenu tool) {
    getController2().updatePresentationMenu(ijomtpresentation, tool);
  }

  public void placeEntity(EREntity erentity, PopupMenu tool) {
    getController2().updateERAttributeMenus(erentity, tool);
  }

  public void placeTopic(IMMTopicPresentation immtopicpresentation, PopupMenu tool) {
    getController2().updateMMTopicIconMenu(immtopicpresentation, tool);
  }

  public void placeList(List list, PopupMenu tool) {
    getController2().updateMMIconMenu(list, tool);
  }

  public void placeObservable(IExObservable iexobservable, PopupMenu tool) {
    getController2().updateHyperlinkMenu(iexobservable, tool);
  }

  public void placeAssociationEnd(UAssociationEnd uassociationend, PopupMenu tool) {
    getController2().updateQualifierMenu(uassociationend, tool);
  }

  public void placeClassifierStyle(UClassifier uclassifier, PopupMenu tool) {
    getController2().updateMethodMenu(uclassifier, tool);
  }

  public PopupMenu createMouseTool(MouseEvent mouseevent, IUPresentation iupresentation, UElement uelement) {
    return getController2().createAssociationPopup(mouseevent, iupresentation, uelement);
  }

  public PopupMenu createDefaultMouseTool(MouseEvent mouseevent, IUPresentation iupresentation, UElement uelement) {
    return getController2().createERRelationshipPopup(mouseevent, iupresentation, uelement);
  }

  public void setToolProperty(PopupMenu tool, String s, boolean flag) {
    getController2().setMenuItemSelected(tool, s, flag);
  }

  public void setToolFlag(PopupMenu tool, String s, boolean flag) {
    getController2().setMenuItemVisible(tool, s, flag);
  }

  public void handleMouse(PopupMenu tool, MouseEvent mouseevent) {
    getController2().updatePasteMenu(tool, mouseevent);
  }

  public void setReadOnlyMode(boolean flag) {
    // setReadOnlyMode and isLocked set and read the same controller flag, as setLocked and
    // isAnimating do for another one.
    getController2().setRightAngleMode(flag);
  }

  public boolean isLocked() {
    return getController2().isRightAngleMode();
  }

  public void setLocked(boolean flag) {
    getController2().setIndependentSync(flag);
  }

  public boolean isAnimating() {
    return getController2().isIndependentSync();
  }

  public boolean saveState(StateEditable stateeditable) {
    // True only for this view's own diagram, compared by identity; restoreState gives the same
    // answer.
    if (stateeditable == getDiagram2()) {
			return true;
		}
    return false;
  }

  public boolean restoreState(StateEditable stateeditable) {
    return saveState(stateeditable);
  }

  public Object getTarget() {
    return getDiagram2();
  }

  public String getFileName() {
    // Returns the localized diagram type text, not a file path.
    return localize("editor.diagram.type");
  }

  public void setTool(PopupMenu tool) {
    getController2().updateMindmapTemplateMenu(tool);
  }

  public void placeSimpleState(USimpleState usimplestate, PopupMenu tool) {
    getController2().updateRiskMenu(usimplestate, tool);
  }

  public JToolBar getToolBar() {
    return getController2().getTemplatePalette();
  }

  public void centerOn(IUPresentation iupresentation) {
    List list = new ArrayList();
    list.add(iupresentation);
    Rectangle2D rectangle2d = PresentationUtils.unionVisibleBounds(list, false);
    Rectangle rectangle = getSelectionModel().getVisibleRect();
    // Returns without scrolling when the presentation has no visible bounds.
    if (rectangle2d == null || rectangle2d.isEmpty()) {
			return;
		}
    double d = getViewport().getOffsetX();
    double d1 = getViewport().getOffsetY();
    double d2 = getViewport().getScale();
    // The viewport center in diagram units is the offset plus half the visible size divided by the
    // scale, and the scroll delta is the presentation center minus it; with offset x 100, scale 2,
    // an 800-wide view and a presentation at x 400 with width 100, the center is 300 and the
    // presentation center 450, so the view scrolls by 150.
    double d3 = d + ((double)rectangle.getWidth() / 2D / d2);
    double d4 = d1 + ((double)rectangle.getHeight() / 2D / d2);
    double d5 = (rectangle2d.getX() + rectangle2d.getWidth() / 2D) - d3;
    double d6 = (rectangle2d.getY() + rectangle2d.getHeight() / 2D) - d4;
    scrollBy(new Vec2d(d5, d6));
    repaintView();
  }

  public void scrollToOrigin() {
    double d = getViewport().getOffsetX();
    double d1 = getViewport().getOffsetY();
    double d2 = 0.0D;
    double d3 = 0.0D;
    Rectangle rectangle = getController2().getVisibleArea();
    DiagramViewElement diagramviewelement = getDiagramElement().viewElement;
    // An axis scrolls only when the diagram frame is not at the default bounds' position; dx is
    // frame x plus a margin of 40, minus the offset, plus the visible area's minimum x, so frame x
    // 10, offset 100 and minimum 0 give -50.
    if (PresentationUtil.createDefaultBounds().x != diagramviewelement
        .getFrameX()) {
      d2 = ((diagramviewelement.getFrameX() + 40D) - d)
          + rectangle.getMinX();
    }
    if (PresentationUtil.createDefaultBounds().y != diagramviewelement
        .getFrameY()) {
      d3 = ((diagramviewelement.getFrameY() + 40D) - d1)
          + rectangle.getMinY();
    }
    scrollBy(new Vec2d(d2, d3));
    repaintView();
  }

  public void placeSubtypeRelationship(ERSubtypeRelationship ersubtyperelationship, PopupMenu tool) {
    getController2().updateSubtypeMenu(ersubtyperelationship, tool);
  }


  public void update(Observable observable, Object obj) {
    // Only ER diagrams are handled; other observables are ignored.
    if (observable instanceof UERDiagram) {

      // ER Notationを更新
      if (((UERDiagram)observable).getNotation()
          .equals("IE")) {
        // For IE notation each relationship tool label moves from its plain key to the matching
        // _ie key; any other notation makes the reverse replacement and restores the plain keys.
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_identifying_relationship"
            ,"diagramview.modetoolbar.er_identifying_relationship_ie");
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_nonidentifying_relationship"
            ,"diagramview.modetoolbar.er_nonidentifying_relationship_ie");
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_multitomulti_relationship"
            ,"diagramview.modetoolbar.er_multitomulti_relationship_ie");
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_subtype_relationship"
            , "diagramview.modetoolbar.er_subtype_relationship_ie");
      }else{      
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_identifying_relationship_ie"
            ,"diagramview.modetoolbar.er_identifying_relationship");
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_nonidentifying_relationship_ie"
            ,"diagramview.modetoolbar.er_nonidentifying_relationship");
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_multitomulti_relationship_ie"
            ,"diagramview.modetoolbar.er_multitomulti_relationship");
        updateToolbarLabel((UERDiagram)observable,"diagramview.modetoolbar.er_subtype_relationship_ie"
            , "diagramview.modetoolbar.er_subtype_relationship");
      
      }
    }
  }


  private void updateToolbarLabel(UDiagram udiagram, String keyOld, String keyNew){
        
        // Skips the replacement when either the helper or the default handler is missing.
        if(getHelper() == null )
            return;
        
        if(getDefaultHandler() == null) 
          return;
        
        ResourceUiFactory helper = getHelper();
        helper.replaceLabel(getDefaultHandler(), keyOld, keyNew);
  }
  
  public boolean isPanning() {
    return getController2().isReturnMessageAutomatic();
  }

  public void placeDiagram(UDiagram udiagram, PopupMenu tool) {
    getController2().updateDiagramMenu(udiagram, tool);
  }

  public boolean isDragging() {
    return getController2().isSetDepth();
  }


}
