/*
 * Applies a font to diagram presentations: either to the given or active editor's ones or, in
 * document scope, to every presentation in the store's diagrams. execute resolves the store and
 * targets and keeps only those supporting the font style key. Unless a font was set beforehand, it
 * seeds the ViewSettings font state from one source and reads the chosen font back. The changes
 * run inside one transaction when the inherited useTransaction flag is set. Document scope also
 * writes font entries to the model style map and the project font, activity diagrams with swimlane
 * targets shift their elements by the label width change, and failures roll back.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.TextPresentation;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.ArrowStyleUtil;
import unnamed.Drawable;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.FontConverter;
import unnamed.HyperlinkHolder;
import unnamed.MessageView;
import unnamed.SwimlaneUtils;
import unnamed.TextMetrics;
import unnamed.ElementUtil;
import unnamed.ViewSettings;

/**
 *
 * フォント設定コマンド.<br>
 *
 */
public class SetFontCommand extends SetStyleValueCommand {
    /**
     * Targets of the command. When null, execute falls back to the active editor's presentations,
     * and document scope replaces it with every collected presentation. execute also overwrites it
     * with its filtered copy, so after a run it holds only font-capable presentations or null.
     */
    public UPresentation[] presentations;
    private boolean documentScope = false;
    /**
     * Font to apply. When it is set before execute, the ViewSettings seeding and dialog result are
     * skipped, and the three auto flags written in document scope stay false.
     */
    private JFont font = null;
    private UDiagram currentDiagram = null;
    /**
     * Store to change. When null, execute takes the current project's document and keeps it for
     * later runs.
     */
    private EntityStore document = null;

    /**
     * @param presentations provide access to the presentations field
     */
    public void setPresentations(UPresentation[] presentations) {
        this.presentations = presentations;
    }

    /**
     * {@inheritDoc}
     */
    public void setParameter(String value) {
        // Boolean.valueOf gives true only for "true" in any letter case, so any other text,
        // including null, turns document scope off.
        if (Boolean.valueOf(value) != null) {
            setDocumentScope(Boolean.valueOf(value).booleanValue());
        }
    }

    /**
     * @param documentScope provide access to the documentScope field
     */
    public void setDocumentScope(boolean documentScope) {
        this.documentScope = documentScope;
    }
    
    public void setDocument(EntityStore doc) {
        this.document = doc;
    }

    /**
     * Do apply.
     */
    public void execute() {
        if (document == null) {
            document = AppContext.recentHistory.getCurrentProject().doc;
        }
        // When the store already has a transaction open and this command would start its own,
        // execute changes nothing, so no second transaction is started inside the first.
        if (document.isInTransaction() && this.useTransaction) {
            return;
        }
        
        // Points the SimpleUmlUtil helpers at this store before any model is read or changed.
        SimpleUmlUtil.setEntityStore(document);
        try {
            DiagramEditorView ud = AppContext.sessionManager.getActiveDiagramEditor();
            if (currentDiagram == null && ud != null) {
                currentDiagram = ud.getDiagram2();
            }
            //Document Scopeならカレントドキュメントの全てのPresentationを対象にする
            if (documentScope) {
                // Document scope ignores any given or selected presentations and rebuilds the list
                // from every diagram of the store. Mind map diagrams contribute only their text
                // presentations; other diagrams contribute all of theirs.
                List diaList = ElementUtil.getDiagrams(document);
                List pList = new ArrayList();
                for (Iterator ite = diaList.iterator(); ite.hasNext();) {
                    UDiagram diagram = (UDiagram) ite.next();
                    //Mindmap Diagramのテキストのみ対象にする
                    if (diagram instanceof UMindMapDiagram) {
                        List list = diagram.getPresentations();
                        for (Iterator iter = list.iterator(); iter.hasNext();) {
                            UPresentation pre = (UPresentation) iter.next();
                            if (pre instanceof ITextPresentation) {
                                pList.add(pre);
                            }
                        }
                    } else {
                        pList.addAll(diagram.getPresentations());
                    }
                }
                presentations = new UPresentation[pList.size()];
                presentations = (UPresentation[]) pList.toArray(presentations);
            }
            // 対象が未指定なら選択中のプレゼンテーションを使う
            if (presentations == null && ud != null) {
                // With no explicit targets, the active editor's presentations are used; with no
                // active editor the list stays null.
                presentations = ud.getPresentations();
            }
            // Keeps only presentations supporting the font style key. An empty result becomes
            // null, which the check below treats like no targets.
            presentations = filterFontPresentations(presentations);
            
            // Outside document scope there is nothing to change, so the editor goes back to the
            // default mode and it stops. Document scope goes on with no targets because the style map and project
            // font are still written.
            if (!documentScope 
                    && (presentations == null || presentations.length == 0)) {
                AppContext.modeManager.update(false);
                return;
            }
            
            // The auto flags are set only from the dialog state; when a font was preset they
            // remain false.
            boolean fontNameAuto = false;
            boolean fontStyleAuto = false;
            boolean fontSizeAuto = false;
            //フォントプロパティは ViewSettings から初期値を読み込む
            if (this.font == null) {
                ViewSettings.setProvider(AppContext.sessionManager.getProjectPane().getWrapper());
                ViewSettings vs = ViewSettings.getInstance();
                HyperlinkHolder presentation =  null;
                // The source for the initial font is the current model in document scope,
                // otherwise the first target, which exists because the empty case returned above.
                if (documentScope) {
                    presentation = ElementUtil.getCurrentModel();
                } else {
                    presentation = presentations != null ? presentations[0] : null;
                }
                // Bold and italic are cleared before loading, so earlier values are not kept.
                vs.setBold(false);
                vs.setItalic(false);

                //フォントプロパティの初期設定
                Drawable manager = vs.getDelegate();
                copyLabelText(presentation, manager);
                // The source's effective font replaces the dialog font only when one can be built;
                // null leaves the previous font in place.
                JFont font_tmp = ArrowStyleUtil.createFont(presentation);
                if (font_tmp != null) {
                    manager.setFont(font_tmp);
                }
                // Name, style and size are then set one by one, each together with its auto flag.
                loadFontAttributes(presentation, manager);

                vs.setSpacing(6, documentScope ? 18 :96);
                //フォント設定ダイアログを表示
                if (this.font == null) {
                    
                    // A cancelled dialog is recognised by the line spacing coming back equal to
                    // either margin value. execute then returns before any change is made.
                    int tmp_spacing = vs.getLineSpacing();
                    //Cancel時にはそのまま返る
                    if (tmp_spacing == vs.getMarginWidth()
                            || tmp_spacing == vs.getMarginHeight()) {
                        return;
                    }

                    //ダイアログで指定されたフォントを取得
                    this.font = vs.getFont();
                    // After a confirmed choice, the auto flags are taken from the dialog state and
                    // stored with the font in document scope.
                    fontNameAuto = manager.isFontNameAuto();
                    fontStyleAuto = manager.isFontStyleAuto();
                    fontSizeAuto = manager.isFontSizeAuto();
                }
            }
            // This is reached with no font only if the dialog produced none, and then nothing is
            // changed.
            if (this.font == null) {
                return;
            }
            
            JFont projectFont = TextMetrics.getProjectFont(document);
            // Document Scopeでプロジェクトフォントと同じなら何もしない
            if (documentScope && this.font.equals(projectFont)) {
                return;
            }
            
            try {
                // トランザクションを開始
                if(this.useTransaction){
                    document.startTransaction();
                }

                //フォント属性をStyleMapに登録
                if(documentScope){
                    // The font is stored as string entries on the model's style map. For example,
                    // a size of 12 becomes "12" under font.size, and each auto flag becomes "true"
                    // or "false".
                    SimpleModel sm = new SimpleModel(document, ElementUtil.getModel(document));
                    sm.addStyleMap("font.name", this.font.getFontName());
                    sm.addStyleMap("font.style", this.font.getFontStyle());
                    sm.addStyleMap("font.size",  String.valueOf(this.font.getFontSize()));
                    // StyleのAutoのフラグをStyleMapに保存
                    sm.addStyleMap("font.name.auto", String.valueOf(fontNameAuto));
                    sm.addStyleMap("font.style.auto",String.valueOf(fontStyleAuto));
                    sm.addStyleMap("font.size.auto", String.valueOf(fontSizeAuto));
                    
                    // プロジェクトフォントを更新
                    AppContext.recentHistory.getCurrentProject().projectFont = FontConverter.toFont(this.font);
                }

                // フォントを対象プレゼンテーションに設定
                double maxTextWidth = 0;
                // Each font-capable target is marked changed first. Text presentations get the
                // font only outside document scope and are just resized inside it. Other
                // presentations get the font unless, in document scope, they sit on a mind map
                // diagram.
                if (presentations != null) {
                    for (int i = 0; i < presentations.length; i ++) {
                        if (presentations[i].isSupportedStyleKey("font")) {
                            UPresentation p = presentations[i];
                            ((IUPresentation) p).setChanged();
                            if (p instanceof TextPresentation) {
                                if (!documentScope) {
                                    ArrowStyleUtil.setFont(p, this.font);
                                } else {
                                    ((TextPresentation) p).resize();
                                }
                            } else {
                                if (documentScope && presentations[i].getDiagram() instanceof UMindMapDiagram) {
                                    continue;
                                } else {
                                    ArrowStyleUtil.setFont(p, this.font);
                                }
                            }
                            
                            if (presentations[i] instanceof ISwimlanePresentation) {
                                ISwimlanePresentation swimlane = (ISwimlanePresentation) presentations[i];
                                // maxTextWidth holds the label width change between the project
                                // font and the new font for a swimlane target. Each later swimlane
                                // overwrites it, so the last one decides the shift.
                                maxTextWidth = TextMetrics.calcLabelWidthDiff(FontConverter.toFont(projectFont)
                                                , FontConverter.toFont(this.font)
                                                , swimlane.getLabel());
                            }
                        }
                    }
                }

                // スイムレーン専用処理
                if (getSwimlaneDiagrams().isEmpty() == false) {
                    // Swimlane diagrams are collected again here from the final target list, one
                    // entry per distinct diagram.
                    List diaList = getSwimlaneDiagrams();
                    for (Iterator iter = diaList.iterator(); iter.hasNext();) {
                        UDiagram uDia = (UDiagram) iter.next();
                        if (uDia instanceof UActivityDiagram) {
                             UActivityDiagram swimDia = (UActivityDiagram) uDia;
                             // A non-zero width change is multiplied by the lane count per
                             // direction. For example, a change of 10 with vertical max level 2
                             // and horizontal max level 1 gives 20 for the move flagged true and
                             // 30 for the one flagged false. All leaf lanes are resized
                             // afterwards.
                             if (maxTextWidth != 0) {
                                int hWide = swimDia.getVerticalMaxLevel() + 1;
                                int vWide = swimDia.getHorizontalMaxLevel() + 1;
                                double rWide = maxTextWidth * vWide;
                                double mWide = maxTextWidth * hWide;
                                SwimlaneUtils.moveElements(swimDia, rWide, true);
                                SwimlaneUtils.moveElements(swimDia, mWide, false);
                                SwimlaneUtils.resizeAllLeafLanes(swimDia);
                             }
                        }
                    }
                }
                //Diagramのフォント差分をStyleで保存
                //現在は、親モデルのStyleにまとめて保存
                if (documentScope) {
                    // In document scope, the font difference is also saved on the current model's
                    // style after the presentations were updated.
                    HyperlinkHolder model = ElementUtil.getCurrentModel();
                    ArrowStyleUtil.setFontDiff(model, this.font);
                }
                // トランザクションをコミット
                if(this.useTransaction){
                    document.commitTransaction();
                }

                // The editor goes back to the default mode only on success. After a
                // BadTransactionException the mode stays.
                AppContext.modeManager.update(false);
            } catch (BadTransactionException e) {
                // A failed transaction is reported and rolled back, and execute then returns
                // normally.
                MessageView.reportException(e);
                if (this.useTransaction) {
                    document.rollbackTransaction();
                }
            } catch (RuntimeException e) {
                // Any other runtime failure rolls back an open transaction and is rethrown, so the
                // outer handler reports it.
                if (this.useTransaction && document.isInTransaction()) {
                    document.rollbackTransaction();
                }
                throw e;
            } finally {
            }

        } catch (Exception ex) {
            // Every exception from execute ends here and is reported instead of being thrown to
            // the caller. This includes rethrown runtime failures and parse errors while loading
            // font attributes.
            MessageView.reportException(ex);
        }
    }

    /**
     * @param presentation current presentation
     * @param manager ViewSettings
     */
    private void copyLabelText(HyperlinkHolder presentation, Drawable manager) {
        // Only a non-empty label of a text presentation becomes the sample text. Null sources,
        // other presentation types and empty labels leave the dialog's sample unchanged.
        String label = "";
        if (presentation != null && presentation instanceof TextPresentation) {
            label = ((TextPresentation) presentation).getLabel();
        }
        if (label != null && !label.equals("")) {
            manager.setSampleText(label);
        }
    }

    /**
     * 各属性を設定する。IS_AUTOは別管理にする。<br>
     *
     * setParameter()のスタイル値は使用しないので、この部分で各属性に個別対応する。
     * @param presentation 対象のプレゼンテーション
     * @param manager 設定先
     */
    private void loadFontAttributes(HyperlinkHolder presentation, Drawable manager) {
        //フォント属性を取得
        String fontName = ArrowStyleUtil.getDefaultStyle(presentation, "font.name");
        // For each attribute the default style value is applied first. If the dialog font then
        // differs from it, the attribute is not auto. Otherwise a missing raw style marks it auto,
        // or else a stored auto entry decides. With neither, the flag is left as it was.
        manager.setFontName(fontName);
        if (!manager.getFont().getFontName().equals(fontName)) {
            manager.setFontNameAuto(false);
        } else if (ArrowStyleUtil.getRawStyle(presentation, "font.name") == null) {
            manager.setFontNameAuto(true);
        } else if (ArrowStyleUtil.getRawStyle(presentation, "font.name.auto") != null) {
            boolean b = Boolean.valueOf(ArrowStyleUtil.getRawStyle(presentation, "font.name.auto")).booleanValue();
            manager.setFontNameAuto(b);
        }

        String fontStyle = ArrowStyleUtil.getDefaultStyle(presentation, "font.style");
        manager.setFontStyle(fontStyle);
        if (!manager.getFont().getFontStyle().equals(fontStyle)) {
            manager.setFontStyleAuto(false);
        } else if (ArrowStyleUtil.getRawStyle(presentation, "font.style") == null) {
            manager.setFontStyleAuto(true);
        } else if (ArrowStyleUtil.getRawStyle(presentation, "font.style.auto") != null) {
            manager.setFontStyleAuto(Boolean.valueOf(ArrowStyleUtil.getRawStyle(presentation, "font.style.auto")));
        }

        String size = ArrowStyleUtil.getDefaultStyle(presentation, "font.size");
        // A non-numeric size throws NumberFormatException here, which execute's outer handler
        // reports.
        manager.setFontSize(java.lang.Integer.parseInt(size));
        if (manager.getFont().getFontSize() != java.lang.Integer.parseInt(size)) {
            manager.setFontSizeAuto(false);
        } else if (ArrowStyleUtil.getIntStyleMap(presentation, "font.size") == -1) {
            manager.setFontSizeAuto(true);
        } else if (ArrowStyleUtil.getRawStyle(presentation, "font.size.auto") != null) {
            manager.setFontSizeAuto(Boolean.valueOf(ArrowStyleUtil.getRawStyle(presentation, "font.size.auto")));
        }
    }

    private List getSwimlaneDiagrams() {
        // Returns the diagrams of swimlane targets without duplicates, in order of first
        // appearance. The list is empty when there are no targets.
        List list = new ArrayList();
        if (presentations != null) {
            for (int i = 0; i < presentations.length; i ++) {
                UPresentation p = presentations[i];
                if (p instanceof ISwimlanePresentation) {
                    if (!list.contains(p.getDiagram())) {
                        list.add(p.getDiagram());
                    }
                }
            }
        }
        return list;
    }

    public UPresentation[] filterFontPresentations(UPresentation[] presentations2) {
        // Null input gives null, and an input with no font-capable presentation also gives null
        // instead of an empty array.
        if (presentations2 == null) {
            return null;
        }
        List result = new ArrayList();
        for (int i = 0; i < presentations2.length; i++) {
            UPresentation p = presentations2[i];
            if (p.isSupportedStyleKey("font")) {
                result.add(p);
            }
        }
        if (result.size() == 0) {
            return null;
        }
        
        return (UPresentation[]) result.toArray(new UPresentation[result.size()]);
    }

    /**
     * {@inheritDoc}
     */
    public boolean isApplicable(HyperlinkHolder presentation, String key) {
        // Besides the inherited test, the presentation must be a label presentation.
        return super.isApplicable(presentation, key) && presentation instanceof ILabelPresentation;
    }

    /**
     * {@inheritDoc}
     */
    public String getDefaultValue() {
        // The default is the encoded form of the application's default font.
        return TextMetrics.getDefaultJFont().encode();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isValidValue(String styleValue) {
        // Any non-empty string is accepted; its content is not checked.
        return styleValue != null && !styleValue.equals("");
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasStyleValue(HyperlinkHolder presentation, String key, String styleValue) {
        
        // Compares the font attribute named by key with the source's effective font. Unknown keys
        // give false, and a null styleValue gives false for every key.
        JFont font = ArrowStyleUtil.createFont(presentation);
        
        if (key.equals("font.name")) {
            String v = font.getFontName();
            if (styleValue != null && styleValue.equals(v)) {
                return true;
            } else {
                return false;
            }
        } else if (key.equals("font.style")) {
            String v = font.getFontStyle();
            if (styleValue != null && styleValue.equals(v)) {
                return true;
            } else {
                return false;
            }
        } else if (key.equals("font.size")) {
            int v = font.getFontSize();
            if (styleValue != null) {
                int sV = 0;
                try {
                    // Non-numeric text counts as size 0, so it matches only a font of size 0.
                    sV = Integer.parseInt(styleValue);
                } catch (NumberFormatException ex) {
                    sV = 0;
                }
                if (sV == v) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else if (key.equals("font.struckthrough")) {
            boolean v = font.isStruckthrough();
            if (styleValue != null) {
                // Booleans match only the exact text "true" or "false".
                if (styleValue.equals(Boolean.toString(v))) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        } else if (key.equals("font.underlined")) {
            boolean v = font.isUnderlined();
            if (styleValue != null) {
                if (styleValue.equals(Boolean.toString(v))) {
                    return true;
                }
                return false;
            } else {
                return false;
            }
        }
        
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public String getStyleKey() {
        return "font";
    }
    
    /**
     * @param font provide access to the font field
     */
    public void setFont(JFont font) {
        this.font = font;
    }
}
