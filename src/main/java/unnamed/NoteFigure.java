/*
 * Draws a note as a group of child figures kept in step with an INotePresentation: a filled
 * outline, a box used for bounds and selection handles, an editable word-wrapped text label and,
 * only when the note has hyperlinks and the icon preference is on, a small icon with its own box.
 * The constructor stores the presentation, wraps it in a PresentationRef, builds the children and
 * calls refresh. refresh also runs from update while the presentation is valid. It re-runs the
 * child setup, then sets layers, geometry and the icon position from the presentation, in that
 * order, so rebuilt icons get a layer and a place.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;

import java.util.List;
import java.util.Observable;

import javax.swing.ImageIcon;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.DefaultEditorKit;

/**
 * ノート図形。
 */
public class NoteFigure extends FigureBase {

    /**
     * ラベル図形。
     */
    public NoteOutlineFigure labelFigure=null;

    /**
     * 枠図形。
     */
    public BoxFigure boxFigure=null;
    
    /**
     * ノートのプレゼンテーション。
     */
    private INotePresentation notePresentation=null;

    /**
     * ハイパーリンクアイコン図形。
     */
    private GraphicImageFigure iconFigure;
    
    /**
     * ハイパーリンクアイコンの枠図形。
     */
    private BoxFigure iconBoxFigure;
    
    /*
     * (非 Javadoc)
     * 
     * @see FigureBase#setSelected(boolean)
     */
    public void setSelected(boolean selected) {
        
        // Selection changes only for selectable notes and only when the state differs, so the text
        // label is synchronised and fireItemChanged runs once per real change, never for a repeat
        // of the current state.
        if (!isSelectable()) return;
        if (isSelected() == selected) return;

        super.setSelected(selected);
        // The text label follows the note's selection, so both show as selected together.
        if (primaryNode != null) {
            primaryNode.setSelected(selected);
        }
        fireItemChanged(selected);
    }
    

    
    /**
     * コンストラクタ。
     * @param _notePresentation ノートのプレゼンテーション
     */
    public NoteFigure(INotePresentation _notePresentation) {

        // The field must be set first: the next call reads the model from it, and later steps read
        // the presentation either from this field or back through the reference.
        this.notePresentation = _notePresentation;

        setPresentationRef(new PresentationRef(
            this.notePresentation.getModel(),
            this.notePresentation));

        // refresh calls initFigures again. For the box, label and text that second call does
        // nothing because they already exist, while the icon figures are removed and built anew.
        initFigures();
        refresh();
    }

    /**
     * 図形をリフレッシュします。
     */
    public void refresh() {

        // The note's layer is re-read from the presentation's depth each time, and layoutChildren
        // derives every child's layer from it.
        this.setLayer(this.notePresentation.getDepth());

        // Rebuilding here lets a hyperlink added or removed since the last refresh show or hide
        // the icon; z-order and styles are re-applied as well.
        this.initFigures();

        this.layoutChildren();
        this.updateLayout();
        
        // Geometry is copied after the layers are set, and the icon is placed last from the note's
        // location and width.
        this.updateGeometry();
        this.updateIconLayout();
    }

    /**
     * プレゼンテーションが有効な場合に図形をリフレッシュします。
     */
    public void update(Observable o, Object arg) {

        PresentationRef presentationRef = (PresentationRef) this
            .getPresentationRef();

        // Notifications for a presentation that is no longer valid are ignored, so refresh never
        // reads from an invalid presentation.
        if (!presentationRef.getPresentation().isValid()) return;

        this.refresh();

    }

    /**
     * 子図形のレイヤーを設定します。
     */
    public void layoutChildren() {
        // Label and icons at the note's layer, text and box two below, and the stereotype nodes
        // three below. With layer 10 that gives label 10, text and box 8 and stereotypes 7. A
        // click picks the lowest layer hit, so a click on the text selects the text with the box,
        // as a click on a class's name selects the name with the class.
        labelFigure.setLayer(getLayer());
        primaryNode.setLayer(getLayer() - 2);
        boxFigure.setLayer(getLayer() - 2);
        this.setNodeOffset(getLayer() - 3);
        this.setIconLayer(getLayer());
    }
    
    /**
     * 子図形を初期化します。
     */
    private void initFigures()
    {
        this.initBoxFigure();
        this.rebuildStereotypes();
        // The note's shape is drawn first, behind its text.
        this.initLabelFigure();
        this.initTextFigure();
        this.initIconFigures();

        // Z-order and styles are applied on every call, after all children exist, since both touch
        // the box, label and text figures.
        applyZOrder();
        applyStyles();
    }

    /**
     * 枠図形を作成します。
     */
    private void initBoxFigure()
    {
    	PresentationRef presentationRef = (PresentationRef) this
        .getPresentationRef();
        // Created only once; later refreshes reuse the same box and only its position and size
        // change, in updateGeometry.
        if (this.boxFigure == null) {
        this.boxFigure = new BoxFigure();
        this.boxFigure
            .setFlags(0 | 4 | 1);
        this.boxFigure.setPresentationRef(presentationRef);
        this.boxFigure.setFilled(false);
        this.boxFigure.setLineWidth(0.0f);
        
        // Listeners are wired both ways: the box hears its own events, the note hears the box's,
        // and the box hears the note's, so events on either side reach the other.
        this.boxFigure.addFigureListener((FigureListener)this.boxFigure);
        this.boxFigure.addFigureListener((FigureListener) this);
        this.addFigureListener((FigureListener) this.boxFigure);

        this.addChild(this.boxFigure);
        }
    }
    
    /**
     * ハイパーリンクアイコンの図形を作成します。
     */
    private void initIconFigures() {

        // Existing icon figures are detached before any new ones are made, so repeated refreshes
        // do not stack icons on the note.
        if(iconFigure != null){
            this.removeChild(iconFigure);
        }
        
        if(iconBoxFigure != null){
            this.removeChild(iconBoxFigure);
        }

        List linkList = HyperlinkUtil
                .getHyperlinks(notePresentation);

        boolean iconVisible = AppContext.viewPreferences
                .getBooleanWithDefault("hyperlink.diagram_icon_visibility");

        // The icon is built only when at least one hyperlink exists and the diagram-icon view
        // preference is on.
        if (linkList.size() > 0 && iconVisible) {

            IconHolder holder = new IconHolder((ImageIcon)ProjectViewIcons.getHyperlinkIcon());

            // アイコンの図形作成
            iconFigure = new GraphicImageFigure(holder);
            this.addChild(iconFigure);

            iconBoxFigure = new BoxFigure();
            this.addChild(iconBoxFigure);

        }

    }
    
    /**
     * テキスト図形を作成します。
     */
    private void initTextFigure()
    {
        PresentationRef presentationRef = (PresentationRef) this
            .getPresentationRef();
        // Read back through the reference; this local shadows the field of the same name.
        INotePresentation notePresentation = (INotePresentation) presentationRef
            .getPresentation();
        // Created once; on later refreshes only the name, text, font and bounds change, through
        // updateGeometry.
        if (this.primaryNode == null) {
            this.primaryNode = AppContext.FigureFactory.createLabel(presentationRef);
            // 0x80 makes the text of a selected note open in place on a click or a double-click,
            // as a name label does (ExtensionPointFigure.isActivatable).
            this.primaryNode
                .setFlags(0 | 0x40 | 0x80);
            this.primaryNode.setEditable(true);
            this.primaryNode.setPresentationRef(presentationRef);
            // The text starts at the left and wraps at the width of its bounds, as the note's
            // height is measured (NotePresentation.getDefaultHeight).
            this.primaryNode
                .setAlignment(0);
            this.primaryNode.setLineWidth(0.0f);
            this.primaryNode.setFont(notePresentation.getFont());
            this.primaryNode.setMaxWidth(100);
            this.primaryNode.setWordWrap(true);
            // The field keeps the line breaks of the note's text, and Shift+Enter, a newline key
            // of DirectEditingMode, types one.
            JTextField field =
                (JTextField) ((TextComponentAdapter) this.primaryNode.editor).getComponent();
            // The cast above assumes the label's editor is a TextComponentAdapter over a
            // JTextField; any other editor type would throw ClassCastException.
            field.getDocument().putProperty("filterNewlines", Boolean.FALSE);
            field.getInputMap().put(KeyStroke.getKeyStroke("shift ENTER"),
                DefaultEditorKit.insertBreakAction);
    
            this.primaryNode.addFigureListener((FigureListener) this);
    
            this.addChild(this.primaryNode);
        }

    }
    
    /**
     * ラベル図形を作成します。
     */
    private void initLabelFigure()
    {
        PresentationRef presentationRef = (PresentationRef) this
            .getPresentationRef();
        if (this.labelFigure == null) {
            this.labelFigure = new NoteOutlineFigure();
            this.labelFigure.setPresentationRef(presentationRef);
            // The outline's handles use FRAME (1), smaller than the box's handles set in
            // applyStyles.
            this.labelFigure.setHandleSize(FRAME);
            this.labelFigure.setFillStyle(1);
            this.labelFigure.setFilled(true);
    
            this.addChild(this.labelFigure);
        }

    }
    
    /**
     * スタイルを適用します。
     */
    public void applyStyles()
    {
        PresentationRef presentationRef = (PresentationRef) this
            .getPresentationRef();
        INotePresentation notePresentation = (INotePresentation) presentationRef
            .getPresentation();
        // The box gets handles of HANDLE + 5 = 7 and the text label HANDLE = 2, both with handle
        // style 2.
        this.boxFigure.setHandleStyle(2);
        this.boxFigure.setHandleSize(HANDLE + 5);
        this.primaryNode.setHandleSize(HANDLE);
        this.primaryNode.setHandleStyle(2);
        this.labelFigure.setShadow(2);
        // The label fill, outline and text colours follow the styles read from the presentation,
        // so a style change shows up on the next refresh.
        this.labelFigure.setFill(ArrowStyleUtil.getFillColorValue(notePresentation));
        this.labelFigure.setLineColor(ArrowStyleUtil.getLineColorValue(notePresentation));
        this.primaryNode.setTextColor(ArrowStyleUtil.getFontColorValue(notePresentation));
        this.setNodeSize(2, 2);
    }
    
    /**
     * z-order を設定します。
     */
    public void applyZOrder()
    {
        boxFigure.setZOrder(3);
        labelFigure.setBorderStyle(3);
        setZOrder( 1 );
    }
    
    /**
     * アイコン図形のレイヤーを設定します。
     * @param newLayer レイヤー
     */
    private void setIconLayer(int newLayer){
        
        // Returns early when either icon figure has never been created.
        if(iconFigure == null || iconBoxFigure == null){
            return;
        }
        
        this.iconFigure.setLayer(newLayer);
        this.iconBoxFigure.setLayer(newLayer);

    }
    
    /**
     * アイコン図形をノートの右上に配置します。
     */
    private void updateIconLayout() {
        if(iconFigure == null || iconBoxFigure == null){
            return;
        }

        // The 15 by 15 icon's top-left is at (x + width - 5, y - 10), so it straddles the
        // top-right corner: for a note at (100, 50) that is 120 wide it spans x 215 to 230 and y
        // 40 to 55, reaching 10 past the right edge and 10 above the top.
        iconFigure.setPosition(
                this.notePresentation.getLocation().x + this.notePresentation.getWidth() - 5.0
                , this.notePresentation.getLocation().y - 15.0 + 5.0);
        this.iconFigure.setWidth(15.0);
        this.iconFigure.setHeight(15.0);
        this.iconFigure.setFlags(512);

        // The box gets exactly the icon's rectangle so it frames the icon, and it is made visible,
        // selectable and tied to the note's presentation reference.
        iconBoxFigure.setPosition(
                this.notePresentation.getLocation().x + this.notePresentation.getWidth() - 5.0
                , this.notePresentation.getLocation().y - 15.0 + 5.0);
        this.iconBoxFigure.setWidth(15.0);
        this.iconBoxFigure.setHeight(15.0);
        this.iconBoxFigure.setLineWidth(0.0f);
        this.iconBoxFigure.setFlags(512);
        this.iconBoxFigure.setVisible(true);
        this.iconBoxFigure.setSelectable(true);
        this.iconBoxFigure.setPresentationRef(this.getPresentationRef());
    }
    
    /**
     * プレゼンテーションから図形の位置と内容を更新します。
     */
    public void updateGeometry() {

        PresentationRef presentationRef = (PresentationRef) this
                .getPresentationRef();
        INotePresentation notePresentation = (INotePresentation) presentationRef
                .getPresentation();

        Pnt2d loc = notePresentation.getLocation();
        double width = notePresentation.getWidth();
        double height = notePresentation.getHeight();

        // The outline reads its own position and size from the presentation, while the box and
        // text are set here.
        this.labelFigure.syncFromPresentation();

        this.boxFigure.setPosition(loc.x, loc.y);
        this.boxFigure.setWidth(width);
        this.boxFigure.setHeight(height);

        // Name, text and font are re-read each time. The bounds below inset the text 2 at the left
        // and top, under the stereotypes, and leave 12 on the right: for a note at (100, 50), 120
        // by 80, with stereotypes 20 high, the text gets (102, 72), 106 by 56.
        this.primaryNode.setName(notePresentation.getLabel());
        this.primaryNode.setTextValue(notePresentation.getNoteString());
        this.primaryNode.setFont(notePresentation.getFont());

        // ステレオタイプの高さ分だけテキストを下げる
        this.primaryNode
                .setBounds(
                        loc.x + CONSTANT2, loc.y + CONSTANT2
                                + notePresentation.getStereotypesHeight(),
                        width - CONSTANT2 - CONSTANT2 - 10.0, height
                                - CONSTANT2 - CONSTANT2
                                - notePresentation.getStereotypesHeight());
    }
    
    /**
     * 選択状態の変化を図形に反映します。
     */
    public void onStateChanged(SelectionEvent e) {
        // The event's enabled flag carries the new selection; setSelected is called only on a
        // change and checks the state again itself.
        boolean selected = e.isEnabled();
        if (isSelected() != selected) {
            setSelected(selected);
        }
    }
    
    /** 定数 */
    private static final int HANDLE = 2;
    /** 定数 */
    private static final int CONSTANT2 = 2;
    /** 定数 */
	private static final int FRAME = 1;
}
