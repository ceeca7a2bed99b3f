/*
 * Wraps a UML diagram, creating it with an optional frame presentation and managing the
 * presentations it holds. addPresentation and removePresentation keep the diagram, presentation
 * and model linked both ways and mark each as modified. Removing a presentation can also remove
 * its model. The frame presentation acts as an observer of the other presentations and of the
 * diagram; resetFrameObserveDiagramPresenations rebuilds those links. Changing the parent moves
 * the diagram's namespace, the object models shown on it and the comments annotating the old
 * parent. The "d19" parameter carries the frame's visibility.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.FramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComment;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagramImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.util.IExObservable;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observer;

import unnamed.AppContext;
import unnamed.CollectionUtils;
import unnamed.EntityStore;
import unnamed.PresentationUtils;

/**
 * <p>
 * 単純化UMLのダイアグラムです。
 */
public class SimpleDiagram extends SimpleModelElement {

    public SimpleDiagram() {
        super();
    }

    public SimpleDiagram(EntityStore entityStore) {
        super(entityStore);
    }

    public SimpleDiagram(EntityStore entityStore, UDiagram diagram) {
        super(entityStore);
        setElement(diagram);
    }

    /**
     * diagram is only replaced for a diagram or null; other elements still go to the superclass.
     */
    public void setElement(UElement element) {
        if (element instanceof UDiagram || element == null) {
            diagram = (UDiagram) element;
        }
        super.setElement(element);
    }

    /**
     * Same as the two-argument form with a frame requested.
     */
    public UDiagram createDiagram(UNamespace namespace) {
        return createDiagram(namespace, true);
    }

    /**
     * setElement must run before addNewFrame, because addNewFrame and addObservers read the
     * diagram field.
     */
    public UDiagram createDiagram(UNamespace namespace, boolean isNecessaryFramePresentation) {
        UDiagram diagram = new UDiagramImp();
        entityStore.addEntity(diagram);
        setElement(diagram);
        setNamespace(namespace, diagram);
        if (isNecessaryFramePresentation) {
            addNewFrame();
        }
        return diagram;
    }

    /**
     * Visibility comes from the view preferences when they exist. The frame is placed at (10, 10)
     * with size 640 by 480, linked to the diagram with no model, stored, and then registered as
     * observer of the diagram's other presentations. Returns true even when addPresentation threw.
     */
    public boolean addNewFrame() {
        IFramePresentation newFrame = new FramePresentation();
        if (AppContext.viewPreferences != null) {
            newFrame.setVisibility(AppContext.viewPreferences.getBooleanWithDefault("basic.frame_visibility"));
        }
        // Depth is one more than the deepest presentation. On an empty diagram it is instead the
        // count from PresentationUtils minus one, so a count of 0 gives -1.
        int depth = CollectionUtils.maxDepth(diagram.getPresentations()) + 1;
        if (diagram.getPresentations().isEmpty()) {
            int pCount = PresentationUtils.countPresentations(diagram);
            depth = pCount -1;
        } 
        newFrame.setDepth(depth);
        newFrame.setLocation(new Pnt2d(10.0, 10.0));
        newFrame.setSize(640.0, 480.0);
        try {
            // A null model means only the diagram-to-presentation links are set.
            addPresentation(newFrame, null);
        } catch (IllegalModelTypeException e) {
            e.printStackTrace();
        }
        entityStore.addEntity(newFrame);
        // Runs after the frame is added, so getFramePresentation can find it.
        addObservers();
        return true;
    }
    
    /**
     * The first frame found becomes an observer of every non-frame IUPresentation on the diagram;
     * frames themselves are skipped.
     */
    private void addObservers() {
        IFramePresentation frame = getFramePresentation(diagram);
        if (diagram.getPresentations() == null) {
          return;
        }
        for (Iterator iter = diagram.getPresentations().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IUPresentation && !(p instanceof IFramePresentation)) {
                IUPresentation ucp = (IUPresentation) p;
                ucp.addObserver(frame);
            }
        }
    }

    /**
     * Returns the first frame in list order, or null when the diagram has none.
     */
    public static IFramePresentation getFramePresentation(UDiagram diagram) {
        for (Iterator iter = diagram.getPresentations().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IFramePresentation) {
                return (IFramePresentation) p;
            }
        }
        return null;
    }

    /**
     * Returns true only when a new frame was added; an existing frame gives false.
     */
    public boolean addNewFrameIfNeed() {
        if (!hasFrame()) {
            return addNewFrame();
        }
        return false;
    }

    private boolean hasFrame() {
        for (Iterator iter = diagram.getPresentations().iterator(); iter.hasNext();) {
            Object p = iter.next();
            if (p instanceof IFramePresentation) {
                return true;
            }
        }
        return false;
    }

    public void setDiagramType(String diagramType) {
        EntityStore.markActiveModified(diagram);
        diagram.setDiagramType(diagramType);
    }

    public String getDiagramType() {
        return diagram.getDiagramType();
    }

    /**
     * When model is null, only the diagram side is linked. setDiagram runs in both cases.
     */
    public void addPresentation(IUPresentation presentation, UModelElement model) throws IllegalModelTypeException {
        EntityStore.markActiveModified(diagram);
        diagram.addPresentation(presentation);
        if (model != null) {
            EntityStore.markActiveModified(model);
            model.addPresentation(presentation);
            presentation.setModel(model);
        }
        presentation.setDiagram(diagram);
    }

    /**
     * The model is read before any link is cut. Comments and instances are removed entirely
     * through their SimpleUml wrapper whenever one of their presentations goes. A hidden
     * dependency is removed only once its presentation list is empty after this removal. Finally
     * the presentation is unlinked from the diagram, removed, and dropped from the store.
     */
    public void removePresentation(IUPresentation presentation) {
        UModelElement model = presentation.getModel();
        EntityStore.markActiveModified(diagram);
        if (model != null) {
            EntityStore.markActiveModified(model);
            model.removePresentation(presentation);
            EntityStore.markActiveModified(presentation);
            boolean isPresentationRemove = model instanceof UComment
                    || model instanceof UInstance
                    || (model instanceof UDependency
                            && SimpleDependency.isHideDependency((UDependency) model) && ((UDependency) model)
                            .getPresentations().size() == 0);

            if (isPresentationRemove) {
                SimpleUml distance = null;
                // The utility is pointed at this store before the wrapper lookup.
                SimpleUmlUtil.setEntityStore(entityStore);
                distance = SimpleUmlUtil.getSimpleUml(model);
                if (distance != null) {
                    distance.remove();
                }
            }
        }
        diagram.removePresentation(presentation);
        presentation.remove();
        entityStore.removeEntity(presentation);
    }

    /**
     * Index 0 is taken each round because removePresentation shrinks the live list; the loop ends
     * when it is empty.
     */
    public void removeAllPresentation() {
        List presentations = diagram.getPresentations();
        while (presentations.size() > 0) {
            IUPresentation p = (IUPresentation) presentations.get(0);
            removePresentation(p);
        }
    }

    /**
     * Presentations go before the superclass removes the diagram.
     */
    public void remove() {
        EntityStore.markActiveModified(diagram);
        removeAllPresentation();
        super.remove();
    }

    /**
     * The for loop has an empty body. It climbs the namespace chain from the parent until it
     * reaches a UPackage.
     */
    public UPackage getParentPackage() {
        UModelElement parent = getParent();
        for (; !(parent instanceof UPackage); parent = parent.getNamespace());
        return (UPackage) parent;
    }

    /**
     * A Boolean under "d19" sets the frame's visibility when a frame exists. A missing key, or no
     * frame, leaves the visibility alone.
     */
    public void setParameters(Map map) {
        Boolean isVisible = (Boolean) map.get("d19");
        if (isVisible != null) {
            IFramePresentation frame = getFramePresentation(diagram);
            if (frame != null) {
                frame.setVisibility(isVisible);
            }
        }
        super.setParameters(map);
    }

    /**
     * Adds the frame's visibility under "d19" to the superclass map when a frame exists.
     */
    public Map getParameters() {
        Map m = super.getParameters();
        IFramePresentation frame = getFramePresentation(diagram);
        if (frame != null) {
            m.put("d19", frame.getVisibility());
        }
        return m;
    }

    public UNamespace getNamespace() {
        return getParentNamespace();
    }

    public UNamespace getParentNamespace() {
        return diagram.getNamespace();
    }

    /**
     * Comments are moved first, while getParent still returns the old namespace that
     * changeCommentParent needs. Then the diagram and every UObject model shown on it move to the
     * new parent. Every presentation is cast to IJomtPresentation.
     */
    public void setParent(UModelElement parent) {
        changeCommentParent(parent);
        setNamespace((UNamespace) parent, diagram);
        for (Iterator iter = diagram.getPresentations().iterator(); iter.hasNext();) {
            IJomtPresentation presentation = (IJomtPresentation) iter.next();
            UModelElement model = presentation.getModel();
            if (model instanceof UObject) {
                setNamespace((UNamespace) parent, model);
            }
        }
    }

    public UModelElement getParent() {
        return getParentNamespace();
    }

    /**
     * Each comment annotating the old namespace is redirected to the new parent if its first
     * presentation is on this diagram. The annotation list is copied to an array because the
     * redirect changes it.
     */
    public void changeCommentParent(UElement element) {
        if (element instanceof UModelElement) {
            UModelElement parent = (UModelElement) element;
            UModelElement namespace = getParent();
            Object[] annotates = namespace.getAnnotatedElementInv().toArray();
            for (int i = 0; i < annotates.length; i++) {
                UComment comment = (UComment) annotates[i];
                IUPresentation presentation = (IUPresentation) comment.getPresentations().get(0);
                if (diagram.getPresentations().contains(presentation)) {
                    SimpleComment reel = (SimpleComment) SimpleUmlUtil.getSimpleUml(comment);
                    reel.removeAnnotatedElement(namespace);
                    reel.addAnnotatedElement(parent);
                }
            }
        }
    }

    public void validate() {
        validateType();
        super.validate();
    }

    /**
     * A null diagram type is reported; any non-null string passes.
     */
    private void validateType() {
        if (diagram.getDiagramType() == null) {
            nullErrorMsg(diagram, "diagramType");
        }
    }

    /**
     * Without a frame nothing changes. Otherwise every presentation and the diagram itself end up
     * observed by this frame and by no other frame.
     */
    public void resetFrameObserveDiagramPresenations() {
        IFramePresentation frame = getFramePresentation(diagram);
        if (frame == null) {
            return;
        }
        for (Iterator iter = diagram.getPresentations().iterator(); iter.hasNext();) {
            IUPresentation p = (IUPresentation) iter.next();
            resetFrameObservers(frame, p);
        }
        resetFrameObservers(frame, diagram);
    }

    /**
     * Frame presentations are skipped. Non-frame observers are kept, other frames are deleted from
     * a snapshot array, and the frame is added only when it is missing, so it is never registered
     * twice.
     */
    private void resetFrameObservers(IFramePresentation frame, IExObservable observable) {
        if (observable instanceof IFramePresentation) {
            return;
        }
        if (observable.getObservers() != null) {
            Object[] os = observable.getObservers().toArray();
            for (int i = 0; i < os.length; i++) {
                Observer o = (Observer) os[i];
                if (o instanceof IFramePresentation) {
                    if (o == frame) {
                        continue;
                    }
                    observable.deleteObserver(o);
                }
            }
        }
        if (observable.getObservers() == null || !observable.getObservers().contains(frame)) {
            observable.addObserver(frame);
        }
    }

    /**
     * The diagram is marked modified before its style map changes.
     */
    public void addStyleMap(String key, String value) {
        EntityStore.markActiveModified(diagram);
        diagram.addStyleMap(key, value);
    }

    public void clearStyleMap() {
        EntityStore.markActiveModified(diagram);
        diagram.clearStyleMap();
    }

    private UDiagram diagram;
}
