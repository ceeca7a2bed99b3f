/*
 * Places a new simple state, built from a palette template entry, on the active state-chart
 * diagram, leaving subclasses to build the shape and the model element. The caller sets the
 * template model, element index, location and keep flag; execute then reads the current document,
 * editor and diagram, asks createPresentation for the shape and finds the composite state under
 * its location. Inside one transaction it registers the template's stereotype definition, calls
 * createState, applies the template's stereotypes and picks the shape's notation and size. A
 * template file that is no longer available is removed from the stored template list instead.
 * After a commit the palette selection is cleared unless lock mode or the keep flag says
 * otherwise.
 */
package com.fenralia.judebiz.control;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ISimpleStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.USimpleState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;
import JP.co.obnevio.caddies.uml.profile.StereotypeDefinition;
import JP.co.obnevio.caddies.uml.profile.UMLProfile;
import JP.co.obnevio.caddies.uml.profile.UMLProfileManager;

import com.fenralia.judebiz.model.ActivityTemplateProperties;

import unnamed.IconLoader;
import unnamed.ButtonModel;
import unnamed.ColorSettings;
import unnamed.EntityStoreBase;
import unnamed.BaseCommand;
import unnamed.GridMetrics;
import unnamed.AppContext;
import unnamed.DiagramViewListener;
import unnamed.DiagramEditorView;
import unnamed.ShapeDefinition;
import unnamed.StereotypeUtils;
import unnamed.EntityStore;
import unnamed.MessageView;

public abstract class CreateSimpleStateFromTemplateCommand extends BaseCommand {
    /**
     * Template model for the palette entry; it must be set through setTemplateFile before execute,
     * which reads it without a null check.
     */
    private ButtonModel templateFile;
    /**
     * Index of the element within the template; zero makes execute return at once, so it must be
     * set to a non-zero value for anything to be created.
     */
    private int templateIndex;
    /**
     * Shared template property store, edited and saved when a template file turns out to be
     * unavailable.
     */
    private ActivityTemplateProperties templateProperties;
    /**
     * When true, the palette mode is left as it is after a successful creation; starts false.
     */
    private boolean keepMode;

    /**
     * Set by execute from the active editor and read by subclasses in their hooks.
     */
    public UDiagram diagram;

    /**
     * Document of the current project, set by execute before either hook is called.
     */
    public EntityStore doc;

    /**
     * Set by execute; subclasses read it for the diagram when sizing depth or stacking shapes.
     */
    public DiagramEditorView diagramView;
    /**
     * Position of the new shape, set through setLocation; execute finds the parent composite state
     * from the shape's location.
     */
    public Pnt2d location;

    // final fields
    public final double defaultWidth = 50;
    /**
     * Paired with defaultWidth as the starting shape size; a shape definition for the stereotype
     * overrides both.
     */
    public final double defaultHeight = 50;

    /**
     * CreateSimpleStateFromTemplateCommand のインスタンスを構築します。
     */
    public CreateSimpleStateFromTemplateCommand() {
        keepMode = false;
        // The template property store is fetched once per command instance.
        templateProperties = ActivityTemplateProperties.getInstance();
    }

    public void setTemplateFile(ButtonModel file) {
        this.templateFile = file;
    }

    public void execute() {
        // A zero index ends execute before any editor or document is touched.
        if (templateIndex == 0) {
            return;
        }

        doc = AppContext.recentHistory.getCurrentProject().doc;
        diagramView = AppContext.sessionManager.getActiveDiagramEditor();
        diagram = diagramView.getDiagram2();
        // The shape is built before the null checks, with both arguments null.
        ISimpleStatePresentation pre = createPresentation(null, null);
        try {
            // A missing shape, document or diagram, or a diagram that is not a state chart, ends
            // execute without any message.
            if (pre == null || doc == null || diagram == null) {
                return;
            }
            if (!(diagram instanceof UStateChartDiagram)) {
                return;
            }
            // The parent is found from the shape's own location, so createPresentation must
            // already have placed the shape.
            UCompositeState parent = EntityStoreBase.findCompositeState((UStateChartDiagram) diagram, pre.getLocation());
            // An unavailable template file is dropped from the properties, which are saved and the
            // views refreshed; nothing is created and no transaction is opened.
            if (!templateFile.isAvailable()) {
                MessageView.showInfo("app", "remove_missing_template_file.message");
                templateProperties.removeElement(templateFile);
                templateProperties.store();
                IconLoader.refreshViews();
                return;
            }
            try {

                doc.startTransaction();
                // The stereotype definition is registered inside the transaction and before
                // createState; the returned name is empty when the element has no stereotype
                // profile.
                String name = registerStereotype();
                USimpleState state = createState(pre, parent);
                // Takes the first presentation of the new state, so createState must attach a
                // simple-state shape as its first presentation.
                ISimpleStatePresentation shape = (ISimpleStatePresentation) state.getPresentations().get(0);
                // Applies the template's stereotypes to the state, which the checks below then
                // read back through the shape.
                initPresentation(state, shape);
                // A registered user stereotype comes first: the shape switches to notation type 2
                // and shows that stereotype's icon.
                if (name.length() > 0) {
                    shape.setNotationType(2);
                    shape.setIconID(name);
                } else if (state.getStereotype() != null) {
                    // An action-state icon stereotype (process, signal sending, signal receipt) is
                    // drawn in notation type 1, as the tool that makes such an action draws it.
                    if (StereotypeUtils.isActionStateIconStereotype(shape.getStereotype())) {
                        shape.setNotationType(1);
                    }
                    // A known shape definition for the stereotype overrides the default 50 by 50
                    // size, forces notation type 1, sets auto-resize and, when one is given, the
                    // fill color.
                    ShapeDefinition s = ShapeDefinition.forName(shape.getStereotype());
                    if (s != null) {
                        shape.setWidth(s.getPreferredSize().x);
                        shape.setHeight(s.getPreferredSize().y);
                        shape.setNotationType(1);
                        shape.setAutoResize(s.isAutoResize());
                        if (s.getFillColor() != null) {
                            shape.setBodyColor(ColorSettings.getInstance().toPaint(s.getFillColor()));
                        }
                    }
                }
                // resize runs after every notation and size change above.
                shape.resize();
                doc.commitTransaction();
                // The palette mode is reset only after a successful commit.
                resetSelectionMode(keepMode);
            } catch (UMLSemanticsException e) {
                // if failed to create, show message and exit.
                MessageView.showError("uml", e.getMessage());
                // Semantic errors show their own message to the user instead of the generic
                // exception report.
                doc.rollbackTransaction();
            } catch (BadTransactionException ex) {
                MessageView.reportException(ex);
                doc.rollbackTransaction();
            } catch (IllegalModelTypeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            } catch (RuntimeException e) {
                MessageView.reportException(e);
                doc.rollbackTransaction();
            }
        } catch (Exception otherExcept) {
            MessageView.reportException(otherExcept);
        }
    }

    /**
     * Called inside the transaction with the shape from createPresentation and the composite state
     * found under it; an IllegalModelTypeException is reported and rolled back by execute.
     */
    public abstract USimpleState createState(ISimpleStatePresentation pre, UCompositeState parent) throws IllegalModelTypeException;

    /**
     * execute calls this with both arguments null; the location of the result decides the parent
     * composite state.
     */
    public abstract ISimpleStatePresentation createPresentation(ISimpleStatePresentation base, UCompositeState parent);

    /**
     * 表示の初期化処理をします。
     * @param parent 作成した状態
     * @param pre 状態シンボル
     */
    private void initPresentation(USimpleState parent, ISimpleStatePresentation pre) {
        // Only the state is initialized; pre is not used.
        initState(parent);
    }

    /**
     * 状態の初期化処理をします。
     * @param parent 作成した状態
     */
    private void initState(USimpleState parent) {
        // creates stereotypes for the state
        applyStereotypes(parent);
    }

    /**
     * ステレオタイプ定義を登録し、その名前を返します。
     */
    private String registerStereotype() {
        // An empty profile key means the element has no user stereotype, and execute then keeps
        // the default notation.
        String key = templateFile.getElementStereotypeProfile(templateIndex);
        if ("".equals(key)) {
            return "";
        }
        String name = templateFile.getStereotypeName(key);
        String icon = templateFile.getStereotypeIcon(key);
        String def = templateFile.getStereotypeDefinition(key);
        // The definition name is the key without its stereotype. prefix, e.g. a key
        // stereotype.Check gives Check.
        String userStereotypeName = key.substring("stereotype.".length());
        UMLProfile profile = UMLProfileManager.instance().getProfile("jude.profiles");
        // A definition is added, and the profile stored into the document, only when the profile
        // has none of that name, so later uses of the template reuse the first definition.
        if (profile.getStereotypeDefinition(userStereotypeName) == null) {
            StereotypeDefinition sd = new StereotypeDefinition(userStereotypeName);
            sd.setStereotype(name);
            // Action-state stereotypes target the action-state metaclass; all others target
            // classes.
            if (templateFile.isStereotypeActionState(key)) {
                sd.setMetaModel(StereotypeDefinition.ACTION_STATE_INT);
            } else {
                sd.setMetaModel(StereotypeDefinition.CLASS_INT);
            }

            sd.setIconContent(icon);
            sd.setDefinition(def);
            profile.addStereotypeDefinition(sd);
            UMLProfileManager.instance().store(doc);
        }
        // The name is returned whether the definition was just added or already present.
        return userStereotypeName;
    }

    /**
     * ステレオタイプを適用します。
     * @param target 対象の状態
     */
    private void applyStereotypes(USimpleState target) {
        // Each non-empty name becomes a stereotype on the state and is validated together with the
        // state; empty entries are skipped.
        String[] sts = templateFile.getElementStereotypes(templateIndex);
        for (int i = 0; i < sts.length; i++) {
            String name = sts[i];
            if (!"".equals(name)) {
                JSimpleStereotype simple = new JSimpleStereotype(doc);
                UStereotype st = simple.createStereotype(target);
                simple.setName(name);
                target.ensureWellFormed();
                st.ensureWellFormed();
            }
        }
    }

    /**
     * マウスモードを解除します。
     */
    private void resetSelectionMode(boolean keep) {
        DiagramViewListener listener = (DiagramViewListener) diagramView.getController();
        // Lock mode is read from the editor's controller on each call.
        boolean isLock = listener.isModeSelected("diagramview.modetoolbar.lock");

        // ロック状態、または continue モードの場合は何もしない
        if (keep || isLock) {
            return;
        }
        // 通常モードに戻す
        GridMetrics metrics = (GridMetrics) listener.getTemplatePalette();
        // Clearing the palette selection and updating the mode manager returns the editor to
        // normal mode.
        metrics.clearSelection();
        AppContext.modeManager.update(false);
    }

    public String getTemplateLabel() {
        // The element's name in the template, used by subclasses to name what they create.
        return templateFile.getElementName(templateIndex);
    }

    public void setTemplateIndex(int value) {
        this.templateIndex = value;
    }

    /**
     * ロケーションを設定します。
     * @param value ロケーション
     */
    public void setLocation(Pnt2d value) {
        this.location = value;
    }

    public void setKeepMode(boolean keepMode) {
        this.keepMode = keepMode;
    }

}
