/*
 * Draws an object node in one of three forms, rebuilt from its presentation on each update. The
 * forms are a plain box with a name label, a base figure chosen from the classifier's kind and
 * stereotype with the label under it, or a stereotype icon via updateFigure. initHooks is the one
 * path: it sets depth, ensures and styles the box and label, then picks the form from the notation
 * type (1 with an iconic classifier role, 2 with a valid icon, otherwise box). objectFigure,
 * baseFigure, primaryNode and stereotypeBox are shared by all methods, and switching form removes
 * the other form's figures and nulls their fields so later calls recreate them.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.ClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.ModelManagement.USubsystem;

import java.util.Observable;

/**
 * オブジェクトのFigure<br>
 * ステレオタイプに応じたアイコン表示に対応する<br>
 */
public class SequenceObjectFigure extends StereotypeIconNode {

    /**
     * Box of the plain form. removeBox nulls it whenever another form is shown, so ensureBox
     * rebuilds it at the start of every initHooks.
     */
    public BoxFigure objectFigure;
    /**
     * オブジェクトのアイコン指定時のベースのFigure
     * 
     */
    public AbstractLinePresenter baseFigure;
    
    /**
     * Presentation handed to the base figure; createBaseFigure makes a new one and
     * createBaseAndLayout sets its location.
     */
    private IClassifierPresentation classifierPresentation;

    public SequenceObjectFigure(IObjectPresentation presentation) {
        super(presentation);
    }

    public void initHooks() {
        // initFigures must run before the form branch, because its style, border and lifeline
        // calls need objectFigure and primaryNode, and the branch may then remove the box again.
        this.setZOrder(presentation.getDepth());    
        initFigures();
        layoutLifelines();
        
        // Same icon rule as in isSimpleBox, ensureBaseFigure and updateNameLabel; keep all four in
        // step when changing it.
        if(presentation.getNotationType() == 1
                && StereotypeUtils.isIconicClassifierRole((UClassifierRole) presentation.getModel())){
            //簡略表記でアイコン指定がある場合
            createBaseAndLayout();
            updateNameLabel();
        }else if(presentation.getNotationType() == 2
                && hasValidIcon()){
            //アイコン表記でアイコン指定がある場合
            updateFigure();
        }else{
            //上記以外：形無し
            updateBoxBounds();
            updateNameLabel();
        }
        layoutDiagramIcon();
    }
    
    /**
     * Returns false exactly when initHooks would take one of its two icon branches, so callers can
     * tell which form is drawn without rebuilding.
     */
    public boolean isSimpleBox(){
        //アイコンありなら false
        if((presentation.getNotationType() == 1
                && StereotypeUtils.isIconicClassifierRole((UClassifierRole) presentation.getModel()))
                || (presentation.getNotationType() == 2
                        && hasValidIcon())){
            return false;
        }
        return true;
    }

    public void update(Observable observable, Object obj) {
        // Notifications are ignored while the presentation is invalid.
        if (!presentation.isValid()) {
            return;
        }
        // The active state is read before initHooks, because the rebuild removes and recreates
        // figures; markDirty puts it back afterwards.
        boolean refresh = shouldRefresh();
        initHooks();
        if (refresh) {
            markDirty();
        }
    }

    /**
     * Looks at stereotypeBox when it exists and at objectFigure only when it does not; a missing
     * figure counts as inactive.
     */
    private boolean shouldRefresh() {
        boolean refresh = false;
        if (stereotypeBox != null && stereotypeBox.isActive()) {
            refresh = true;
        } else if (stereotypeBox == null && objectFigure != null
                && objectFigure.isActive()) {
            refresh = true;
        }
        return refresh;
    }

    /**
     * Restores the state onto whichever of stereotypeBox or objectFigure exists, preferring
     * stereotypeBox, and does nothing when the label is already active.
     */
    private void markDirty() {
        if (!primaryNode.isActive()) {
            if (stereotypeBox != null) {
                stereotypeBox.setActive(true);
            } else if (objectFigure != null) {
                objectFigure.setActive(true);
            }
        }
    }

    /**
     * Stacks children below the node's depth d: the box at d−1, and the label and node offset at
     * d−2. For example, d 10 gives 9 and 8. Needs objectFigure and primaryNode to be non-null.
     */
    public void layoutLifelines() {
        int depth = getDepth();
        objectFigure.setDepth(depth - 1);
        primaryNode.setDepth(depth - 2);
        setNodeOffset(depth - 2);
        setDepth(depth);
    }

    /**
     * Box and label are ensured before styling, since the style and border calls dereference
     * objectFigure and primaryNode.
     */
    public void initFigures() {
        ensureFigures();
        refresh(getClassifier());
        updateDiagramIcon();
        applyStyles();
        applyBorders();
        layoutLifelines();
    }

    /**
     * Box comes before label because ensureNameLabel registers the new label as a listener on
     * objectFigure.
     */
    public void ensureFigures() {
        ensureBox();
        ensureNameLabel();
    }

    /**
     * Hides the text and removes, rather than hides, both the box and the base figure:
     * setBoxVisible(false) and setBaseVisible(false) drop them from the children and null their
     * fields.
     */
    public void onLayout() {
        setTextVisible(false);
        setBoxVisible(false);
        setBaseVisible(false);
    }
    
    public void ensureBaseFigure() {
        ensureStereotypeBox();
        //ベースクラスが変更している場合はFigureごと作成しなおす
        if(!matchesClassifier()){
            removeBaseFigure();
        }
        //　baseFigureがまだ作成されていない場合だけ処理
        if (baseFigure == null) {
            String type = "object";
            // アイコン指定
            if (presentation.getNotationType() == 1
                    && StereotypeUtils.isIconicClassifierRole((UClassifierRole) presentation.getModel())) {
                PresentationRef presentationRef = (PresentationRef) getPresentationRef();
                //アイコン指定の場合のみFigure生成
                baseFigure = createBaseFigure(); 
                baseFigure.setLineWidth(2);
                // Each figure gets its own copy of the node's presentation reference with extra
                // set to "object", as ensureBox does for the box.
                PresentationRef ref2 = new PresentationRef(presentationRef);
                ref2.setExtra(type);
                baseFigure.setPresentationRef(ref2);
                // The base figure listens to stereotypeBox, which ensureStereotypeBox created
                // above.
                stereotypeBox.addFigureListener((FigureListener) baseFigure);
                addChild(baseFigure);
            }
        }
    }
    
    /**
     * ベースFigureのクラスがclassifierとステレオタイプに合っているか調べる
     * @return 合っていればtrue
     */
    private boolean matchesClassifier(){
        boolean res = false;
        boolean allowUseCase = AppContext.viewPreferences.getBooleanWithDefault(
                "basic.seq_col.allow_usecase_base_class");
        boolean allowSubsystem = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.allow_subsystem_base_class");
        //基本アイコンをドメインアイコンで提供する？
        boolean usePackage = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.use_package_icon_domain_base_class");
        UClassifier classifier = getClassifier();
        // Pairs checked: a use case with RectNodeFigure and a subsystem with PackageIcon, each
        // only if its preference allows. Otherwise it checks the stereotypes
        // interface/RectNodeFigure, actor/CompartmentFigure, control/AggregationEndFigure,
        // boundary/BoundaryStereotypeFigure, entity/EntityStereotypeFigure,
        // information/ParallelogramNode, and domain/PackageIcon only with the package-icon
        // preference. These must match createBaseFigure's choices, or the figure is rebuilt on
        // every update.
        if((classifier instanceof UUseCase && allowUseCase
                && baseFigure instanceof RectNodeFigure)
                ||(classifier instanceof USubsystem && allowSubsystem
                        && baseFigure instanceof PackageIcon)){
            res = true;
        }else if(classifier != null){
            String stereotype = classifier.getStereotypeString();
            if(("interface".equals(stereotype)
                    && baseFigure instanceof RectNodeFigure)
                    || ("actor".equals(stereotype) 
                            && baseFigure instanceof CompartmentFigure)
                    || ("control".equals(stereotype) 
                            && baseFigure instanceof AggregationEndFigure)
                    || ("boundary".equals(stereotype) 
                            && baseFigure instanceof BoundaryStereotypeFigure)
                    || ("entity".equals(stereotype)  
                            && baseFigure instanceof EntityStereotypeFigure)
                    || ("information".equals(stereotype)
                            && baseFigure instanceof ParallelogramNode)
                    || ("domain".equals(stereotype)
                            && usePackage
                            && baseFigure instanceof PackageIcon)){
                res = true;
            }
        }
        return res;
    }
    /**
     * classifierとステレオタイプに応じたベースのFigureを作成する
     */
    private AbstractLinePresenter createBaseFigure(){
        AbstractLinePresenter base = null;
        boolean allowUseCase = AppContext.viewPreferences.getBooleanWithDefault(
                "basic.seq_col.allow_usecase_base_class");
        boolean allowSubsystem = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.allow_subsystem_base_class");
        //基本アイコンをドメインアイコンで提供する？
        boolean usePackage = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.use_package_icon_domain_base_class");
        
        UClassifier classifier = getClassifier();
        
        // アイコン指定
        if (presentation.getNotationType() == 1) {
            // A new ClassifierPresentation is made on each build and sized from the kind's table,
            // e.g. 40 by 25 for boundary.
            classifierPresentation = new ClassifierPresentation();
            // classifierPresentation に適当なサイズを設定
            classifierPresentation.setSize(getFigureWidth(), getFigureHeight());
            // Use case and subsystem are tested by class before the stereotype string, so their
            // preferences take precedence; with a preference off, the classifier falls through to
            // the stereotype checks.
            if(classifier instanceof UUseCase
                    && allowUseCase){
                base = new RectNodeFigure(classifierPresentation);
            }else if(classifier instanceof USubsystem
                    && allowSubsystem){
                base = new PackageIcon(classifierPresentation);
            }else if(classifier != null){
                String stereotype = classifier.getStereotypeString();
                // インタフェース
                if ("interface".equals(stereotype)) {
                    base = new RectNodeFigure(classifierPresentation);
                }
                // actor
                else if ("actor".equals(stereotype)) {
                    base = new CompartmentFigure(classifierPresentation);
                }
                // control
                else if ("control".equals(stereotype)) {
                    base = new AggregationEndFigure(classifierPresentation);
                }
                // boundary
                else if ("boundary".equals(stereotype)) {
                    base = new BoundaryStereotypeFigure(classifierPresentation);
                }
                // entity
                else if ("entity".equals(stereotype)) {
                    base = new EntityStereotypeFigure(classifierPresentation);
                }
                // information
                else if ("information".equals(stereotype)) {
                    base = new ParallelogramNode(classifierPresentation);
                } 
                //domain
                else if ("domain".equals(stereotype) && usePackage){
                    base = new PackageIcon(classifierPresentation);
                }
            }
        }       
        return base;
    }

    /**
     * Size table per kind, width × height with the height from getFigureHeight: use case 30×20,
     * subsystem 20×20, interface 20×20, actor 20×25, control 25×25, boundary 40×25, entity 25×25,
     * domain 20×20 (only with the package-icon preference), information 30×20; anything else gives
     * 0. The same preference gates as createBaseFigure apply.
     */
    private double getFigureWidth(){
        double value = 0.0;
        boolean allowUseCase = AppContext.viewPreferences.getBooleanWithDefault(
        "basic.seq_col.allow_usecase_base_class");
        boolean allowSubsystem = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.allow_subsystem_base_class");
        //基本アイコンをドメインアイコンで提供する？
        boolean usePackage = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.use_package_icon_domain_base_class");
        UClassifier classifier = getClassifier();
        
        if(classifier instanceof UUseCase
                && allowUseCase){
            value = 30.0;
        }else if(classifier instanceof USubsystem
                && allowSubsystem){
            value = 20.0;
        }else if(classifier != null){
            String stereotype = classifier.getStereotypeString();
            // インタフェース
            if ("interface".equals(stereotype)) {
                value = 20.0;
            }
            // actor
            else if ("actor".equals(stereotype)) {
                value = 20.0;
            }
            // control
            else if ("control".equals(stereotype)) {
                value = 25.0;
            }
            // boundary
            else if ("boundary".equals(stereotype)) {
                value = 40.0;
            }
            // entity
            else if ("entity".equals(stereotype)) {
                value = 25.0;
            }
            //domain
            else if ("domain".equals(stereotype) && usePackage){
                value = 20.0;
            }
            // information
            else if ("information".equals(stereotype)) {
                value =  30.0;
            } 
        }
        return value;
    }
    
    /**
     * Uses the same gates and branch order as getFigureWidth, so each kind's width and height come
     * from matching branches.
     */
    private double getFigureHeight(){
        double value = 0.0;
        boolean allowUseCase = AppContext.viewPreferences.getBooleanWithDefault(
        "basic.seq_col.allow_usecase_base_class");
        boolean allowSubsystem = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.allow_subsystem_base_class");
        //基本アイコンをドメインアイコンで提供する？
        boolean usePackage = AppContext.viewPreferences.getBooleanWithDefault(
            "basic.seq_col.use_package_icon_domain_base_class");
        
        UClassifier classifier = getClassifier();
        
        if(classifier instanceof UUseCase 
                && allowUseCase){
            value = 20.0;
        }else if(classifier instanceof USubsystem && allowSubsystem){
            value = 20.0;
        }else if(classifier != null){
            String stereotype = classifier.getStereotypeString();
            // インタフェース
            if ("interface".equals(stereotype)) {
                value = 20.0;
            }
            // actor
            else if ("actor".equals(stereotype)) {
                value = 25.0;
            }
            // control
            else if ("control".equals(stereotype)) {
                value = 25.0;
            }
            // boundary
            else if ("boundary".equals(stereotype)) {
                value = 25.0;
            }
            // entity
            else if ("entity".equals(stereotype)) {
                value = 25.0;
            }
            //domain
            else if ("domain".equals(stereotype) && usePackage){
                value = 20.0;
            }
            // information
            else if ("information".equals(stereotype)) {
                value = 20.0;
            } 
        }
        return value;
    }
    
    public void ensureNameLabel() {
        // Builds the label only once; later calls keep the existing one. objectFigure must already
        // exist, since the label is registered as its listener.
        if (primaryNode == null) {
            primaryNode = AppContext.FigureFactory.createLabel();
            primaryNode.setFont(presentation.getFont());
            primaryNode.setEditable(true);
            primaryNode.setAlignment(1);
            primaryNode.setPresentationRef(getPresentationRef());
            primaryNode.setLineWidth(0.0f);
            primaryNode.setTextVisible(true);
            // The flags combine to 0xC0 (192).
            primaryNode.setFlags(0 | 0x40 | 0x80);
            objectFigure.addFigureListener((FigureListener) primaryNode);
            addChild(primaryNode);
        }
    }

    /**
     * Same 4-unit top offset as updateNameLabel, without the stereotype shift.
     */
    public double getNameY() {
        return presentation.getLocation().y + 4;
    }

    /**
     * オブジェクトの枠のFigureを作成し、表示状態にする<br>
     * PresentationRefの type には "object" を設定する
     * 
     */
    private void ensureBox() {
        PresentationRef presentationRef = (PresentationRef) getPresentationRef();
        String type = "object";
        if (objectFigure == null) {
            objectFigure = new BoxFigure();
            PresentationRef ref2 = new PresentationRef(presentationRef);
            ref2.setExtra(type);
            objectFigure.setPresentationRef(ref2);
            int flags = 0 | 4 | 1;
            objectFigure.setFlags(flags);
            objectFigure.setSelectable(true);
            objectFigure.setShapeMode(2);
            // The box listens to itself as well as to this node.
            objectFigure.addFigureListener((FigureListener) objectFigure);
            objectFigure.addFigureListener((FigureListener) this);
            addChild(objectFigure);
        }
        // Runs on every call, so an existing box is also made selectable and visible again.
        objectFigure.setSelectable(true);
        objectFigure.setVisible(true);
        objectFigure.setVisible(true);
    }

    public void refreshAppearance() {
        // The fill colour comes from the presentation through ArrowStyleUtil, and the base figure,
        // when present, receives the same value.
        objectFigure.setFillColor(ArrowStyleUtil
                .getFillColorValue(presentation));
        if(baseFigure != null){
            baseFigure.setPosition(ArrowStyleUtil
                    .getFillColorValue(presentation));
        }
        setNodeSize(2, 2);
    }

    public void applyStyles() {
        objectFigure.setStartPointIndex(2);
        objectFigure.setHandleStyle(2);
        objectFigure.setHandleSize(7);
        primaryNode.setStartPointIndex(2);
        primaryNode.setHandleStyle(2);
        // baseFigure is null in the box form, hence the guard; the same holds in applyBorders.
        if(baseFigure != null){
            baseFigure.setArrowStyle(7);
            baseFigure.setLineStyle(2);
        }
        refreshAppearance();
    }

    public void applyBorders() {
        objectFigure.setLayer(3);
        if(baseFigure != null){
            baseFigure.setFillStyle(2);
        }
        primaryNode.setFillStyle(1);
        setNodeStyle(1);
    }

    public void updateNameLabel() {
        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setName(presentation.getName());
        primaryNode.setFont(presentation.getFont());
        // Multi-line labels use alignment 0; single-line ones use alignment 1, the value
        // ensureNameLabel starts with.
        if (((IObjectPresentation) presentation).getLineCount(presentation
            .getLabel()) > 1) {
            primaryNode.setAlignment(0);
        } else {
            primaryNode.setAlignment(1);
        }
        
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth();
        double height = ((IObjectPresentation) presentation).getNameHeight();
        double centerX = presentation.getCenterX();
        // Insets the label 10 on each side and 4 from the top. Location (100,50), width 120, name
        // height 16 and stereotypes hidden give the rect (110,54,100,16).
        double x = location.x + 10;
        double y = location.y + 4;
        // Shifts the label down past the stereotype lines only when they are shown.
        if (presentation.getStereotypeVisibility()) {
            y += presentation.getStereotypesHeight();
        }
        width = width - 20;
        
        // In the iconic form, auto-resize is turned on and the label is centred on centerX, just
        // under the node's height. For example, centerX 160 and the reduced width 100 give x 110.
        if(presentation.getNotationType() == 1
                && StereotypeUtils.isIconicClassifierRole((UClassifierRole) presentation.getModel())){
            presentation.setAutoResize(true);
            x = centerX - (width / 2);
            y = location.y + presentation.getHeight();
        }
        
        Rectangle2d bounds = new Rectangle2d(x, y, width, height);
        primaryNode.setRect(bounds);
    }

    /**
     * Applies the iconic-form placement of updateNameLabel (centred, below the node, 20 narrower)
     * via setBounds, without touching the name or alignment.
     */
    public void layoutLabel() {
        Pnt2d location = presentation.getLocation();
        double width = presentation.getWidth() - 20;
        double height = ((IObjectPresentation) presentation).getNameHeight();
        double centerX = presentation.getCenterX();
        double x = centerX - (width / 2);
        double y = location.y + presentation.getHeight();
        
        primaryNode.setTextValue(presentation.getLabel());
        primaryNode.setFont(presentation.getFont());
        primaryNode.setBounds(x, y, width, height);
    }
    
    private void updateBoxBounds() {
        // Switches to the box form first, which drops the icon, stereotype box and base figure.
        // The box is then fitted to the presentation's rectangle, with shape mode 3 for an active
        // object and 2 otherwise.
        setBoxVisible(true);
        final Pnt2d location = presentation.getLocation();
        final double width = presentation.getWidth();
        final double height = presentation.getHeight();
        objectFigure.setBounds(location.x, location.y, width, height);
        if (((IObjectPresentation) presentation).getActive()) {
            objectFigure.setShapeMode(3);
        } else {
            objectFigure.setShapeMode(2);
        }
        
        layoutStereotypes(getClassifier());
    }

    private void createBaseAndLayout() {
        // Order matters: ensureBaseFigure builds baseFigure before setBaseVisible shows it, and
        // setBoxVisible(false) then removes the box that initFigures built.
        ensureBaseFigure();
        setBaseVisible(true);
        setBoxVisible(false);
        updateBaseBounds();
        //--classifierPresentation に座標を設定
        Pnt2d p = presentation.getLocation();
        // Centres the icon horizontally and keeps y at the top. Location x 100, width 120 and a
        // boundary width of 40 give x 140.
        p = new Pnt2d(p.x + (presentation.getWidth() - getFigureWidth()) / 2, p.y);
        classifierPresentation.setLocation(p);
               
        baseFigure.refresh();
        styleBaseFigure();
        styleBaseLabel();
        updateLifelineIndexes();        
    }
    
    private void updateBaseBounds(){
        // stereotypeBox covers the whole presentation rectangle, while the base figure keeps its
        // fixed table size.
        Pnt2d p = presentation.getLocation();
        stereotypeBox.setLocation(p.x,p.y);
        stereotypeBox.setWidth(presentation.getWidth());
        stereotypeBox.setHeight(presentation.getHeight());
    }
    
    private void styleBaseFigure(){
        baseFigure.setArrowStyle(7);
        baseFigure.setLineStyle(2);
        baseFigure.setPosition(ArrowStyleUtil
                .getFillColorValue(presentation));
        stereotypeBox.setHandleStyle(2);
    }
    
    private void styleBaseLabel(){
        baseFigure.setFillStyle(2);
        stereotypeBox.setFillStyle(1);
    }

    /**
     * Counterpart of layoutLifelines for the icon form: stereotypeBox at depth−1 and the base
     * figure at depth−2.
     */
    private void updateLifelineIndexes() {
        stereotypeBox.setZOrder(getDepth() - 1);
        baseFigure.setZOrder(getDepth() - 2);
    }
    
    private void setBoxVisible(boolean flag){
        // true clears the other forms and re-shows the box if it exists; false removes the box and
        // nulls objectFigure instead of hiding it.
        if(flag){
            removeIcon();
            removeStereotypeBox();
            this.removeBaseFigure();
            if(objectFigure != null){
                objectFigure.setSelectable(flag);
                objectFigure.setVisible(flag);
                objectFigure.setVisible(flag);
            }
            setTextVisible(true);
        }else{
            removeBox();
        }   
    }
    
    private void setBaseVisible(boolean flag){
        // true removes the icon and box and turns text off; false removes the base figure
        // entirely.
        if(flag){
            removeIcon();
            this.setVisibleState(true);
            removeBox();
            if(baseFigure != null){
                baseFigure.setVisible(flag);
            }
            setTextVisible(false);
        }else{
            removeBaseFigure();
        } 
    }
    
    private void removeBaseFigure(){
        if(baseFigure != null){
            removeChild(baseFigure);
            // Nulling the field lets ensureBaseFigure build a new figure next time.
            baseFigure = null;
        }   
    }

    private void removeBox() {
        if (objectFigure != null) {
            removeChild(objectFigure);
            objectFigure = null;
        }
    }

    public UClassifier getClassifier() {
        // Returns the base classifier of the object's classifier role. The size and figure choices
        // treat a null base as no icon, with size 0 and no figure.
        return ((IObjectPresentation) presentation).getClassifierRole()
                .getBase();
    }
    

}
