/*
 * Works out the default width, height and on/off flag to use for a rectangle shape. The
 * constructor does all the work, and callers only read the results through the three getters
 * afterwards. computeDefaultSize picks a preference key prefix, sizeKey, from the shape's
 * presentation type, the diagram type and, for some shapes, its stereotypes. It stores the shape's
 * minimum sizes in the static fields and then calls loadSizeDefaults. loadSizeDefaults reads three
 * preference values under that prefix and keeps each size between the shape's minimum and 500.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IAssociationClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IChoicePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierRolePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ICompositeStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDeepHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFinalStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IImagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInitialStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJunctionPointPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMergePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectClassPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectFlowStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IObjectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IShallowHistoryPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IStateInvariantPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubactivityStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubmachineStatePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ITextPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.java.JUStereotype;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 図形デフォルトサイズ判別クラスです。
 *
 */
public class DefaultSizeResolver {
    /**
     * サイズキーのHeightを表す接尾辞を定義します。
     */
    private final String heightKeySuffix = ".default_height";

    /**
     * サイズキーのWidthを表す接尾辞を定義します。
     */
    private final String widthKeySuffix = ".default_width";

    /**
     * デフォルトを使う/使わない場合のキーを表す接尾辞を定義します。
     */
    private final String useKeySuffix = ".default_use";

    /**
     * デフォルトサイズを定義します。
     */
    private double defaultWidth;
    /**
     * These values belong to this instance and hold what was computed for its shape.
     */
    private double defaultHeight;

    /**
     * デフォルトを使う/使わない場合を定義します。
     */
    private boolean defaultUse;

    /**
     * 図形毎にデフォルトサイズを指定するキーを格納します。
     */
    private String sizeKey;

    /**
     * 図形の最小サイズを格納します。
     */
    private static double minWidth;
    /**
     * Static, unlike the defaults; set from the target shape before the properties are read, and used
     * as the lower bound when clamping.
     */
    private static double minHeight;

    /**
     * 図形デフォルトサイズ判別クラスの新しいインスタンスを構築します。
     *
     */
    public DefaultSizeResolver(IUPresentation targetPres) {
        // All work happens here, so the getters reflect this shape.
        computeDefaultSize(targetPres);
    }

    /**
     * targetPresからデフォルトサイズを計算します。
     *
     * @param targetPres 判別する図形情報
     */
    private void computeDefaultSize(IUPresentation targetPres) {
        // The editor's diagram is used only by the swimlane branch; every other branch asks the
        // shape itself for its diagram. When no editor is active, diagram stays null and is passed
        // on unchanged to isFlowChartDiagram.
        DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
        UDiagram diagram = null;
        if (editor != null) {
            diagram = editor.getDiagram2();
        }

        // Shapes that are not rectangles leave sizeKey null and never touch the fields, so
        // the getters return zero sizes and false.
        if (targetPres instanceof IRectPresentation) {
            // Each branch below only sets sizeKey, and the first matching instanceof test wins.
            // Loading happens once after the chain, except for iconic action states, which load
            // and return early.
            if (targetPres instanceof ISwimlanePresentation) {
                if (isFlowChartDiagram(diagram)) {
                    sizeKey = "default_size.partition.flow.chart";
                } else {
                    sizeKey = "default_size.partition";
                }
            } else if (targetPres instanceof IActionStatePresentation) {
                // Only the first stereotype (i == 0) can select an icon key; later entries are
                // visited but can never match. For example, an action state whose "process"
                // stereotype comes second gets the plain action_state key.
                List stereotypes = targetPres.getModel().getStereotypes();
                for (int i = 0; i < stereotypes.size(); i++) {
                    String pattern = ((JUStereotype) (stereotypes.get(i))).getNameString();
                    // The minimums are set inside the loop because the early returns below skip
                    // the assignment at the end of the method. loadSizeDefaults needs them for its
                    // range checks. With no stereotypes the loop body never runs.
                    minWidth = ((IActionStatePresentation) targetPres)
                            .getMinWidth();
                    minHeight = ((IActionStatePresentation) targetPres)
                            .getMinHeight();

                    // Each icon key needs both the stereotype name and icon notation. A first
                    // stereotype "process" shown as an icon selects default_size.process, while
                    // the same stereotype in another notation falls through to
                    // default_size.action_state.
                    if (i == 0
                            && "process".equals(pattern)
                            && ((IActionStatePresentation) targetPres)
                                    .getNotationType() == IJomtPresentation.NOTATION_ICON) {
                        sizeKey = "default_size.process";
                        // Returning here skips the shared load at the end, so the preferences are
                        // read only once.
                        loadSizeDefaults();
                        return;
                    } else if (i == 0
                            && "signal sending".equals(pattern)
                            && ((IActionStatePresentation) targetPres)
                                    .getNotationType() == IJomtPresentation.NOTATION_ICON) {
                        sizeKey = "default_size.signal_sending";
                        loadSizeDefaults();
                        return;
                    } else if (i == 0
                            && "signal receipt".equals(pattern)
                            && ((IActionStatePresentation) targetPres)
                                    .getNotationType() == IJomtPresentation.NOTATION_ICON) {
                        sizeKey = "default_size.signal_receipt";
                        loadSizeDefaults();
                        return;
                    }
                }
                // Reached with no stereotypes, a non-icon notation, or a first stereotype other
                // than the three names above.
                sizeKey = "default_size.action_state";
            } else if (targetPres instanceof ISubactivityStatePresentation) {
                sizeKey = "default_size.sub_activity";
            } else if (targetPres instanceof IInitialStatePresentation) {
                // On a diagram that is neither an activity nor a statechart diagram, sizeKey stays
                // null and the default is switched off at the end. Activity diagrams split further
                // into flow-chart and plain keys.
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Activity Diagram")) {
                    if (isFlowChartDiagram(targetPres.getDiagram())) {
                        sizeKey = "default_size.initial_state.flow.chart";
                    } else {
                        sizeKey = "default_size.initial_state";
                    }
                } else if (targetPres.getDiagram().getDiagramType().equals(
                        "StateChart Diagram")) {
                    sizeKey = "default_size.initial_state.state.chart";
                }
            } else if (targetPres instanceof IFinalStatePresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Activity Diagram")) {
                    if (isFlowChartDiagram(targetPres.getDiagram())) {
                        sizeKey = "default_size.final_state.flow.chart";
                    } else {
                        sizeKey = "default_size.final_state";
                    }
                } else if (targetPres.getDiagram().getDiagramType().equals(
                        "StateChart Diagram")) {
                    sizeKey = "default_size.final_state.state.chart";
                }
            } else if (targetPres instanceof IMergePresentation) {
                // Merge nodes only get a key on activity diagrams.
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Activity Diagram")) {
                    if (isFlowChartDiagram(targetPres.getDiagram())) {
                        sizeKey = "default_size.merge.flow.chart";
                    } else {
                        sizeKey = "default_size.merge";
                    }
                }
            } else if (targetPres instanceof IObjectFlowStatePresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Activity Diagram")) {
                    sizeKey = "default_size.object_flow_state";
                }
            } else if (targetPres instanceof IClassifierPresentation) {
                // Classifiers on any diagram type outside these six get no key.
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Class Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "UseCase Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "Component Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "Deployment Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "CompositeStructure Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "ER Diagram")) {
                    // The specific classifier kinds are tested before any stereotype, so a use
                    // case keeps the usecase key whatever stereotype it carries.
                    if (targetPres instanceof IAssociationClassPresentation) {
                        sizeKey = "default_size.associationclass";
                    } else if (targetPres instanceof IUseCasePresentation) {
                        sizeKey = "default_size.usecase";
                    } else if (targetPres instanceof IComponentPresentation) {
                        sizeKey = "default_size.component";
                    } else if (targetPres instanceof IArtifactPresentation) {
                        sizeKey = "default_size.artifact";
                    } else if (targetPres instanceof INodePresentation) {
                        sizeKey = "default_size.node";
                    } else if (targetPres instanceof IEREntityPresentation) {
                        sizeKey = "default_size.er_entity";
                    } else {
                        IClassifierPresentation iCP = (IClassifierPresentation) targetPres;
                        // 構造化クラス
                        if (1 == iCP
                                .getClassType()) {
                            sizeKey = "default_size.structured_class";

                        } else {
                            // The model is cast to UClassifier for the stereotype tests. When
                            // several of the checked stereotypes are present, the first in the
                            // order interface, entity, boundary, control, actor decides the key.
                            // With none of them the plain class key is used.
                            UClassifier uc = (UClassifier) iCP.getModel();
                            if (isInterfaceStereotype(uc)) {
                                sizeKey = "default_size.interface";
                            } else if (isEntityStereotype(uc)) {
                                sizeKey = "default_size.entity";
                            } else if (isBoundaryStereotype(uc)) {
                                sizeKey = "default_size.boundary";
                            } else if (isControlStereotype(uc)) {
                                sizeKey = "default_size.control";
                            } else if (isActorStereotype(uc)) {
                                sizeKey = "default_size.actor";
                            } else {
                                sizeKey = "default_size.class";
                            }
                        }
                    }
                }
            } else if (targetPres instanceof IObjectClassPresentation) {
                // Objects get a key only on class and deployment diagrams.
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Class Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "Deployment Diagram")) {
                    sizeKey = "default_size.object";
                }
            } else if (targetPres instanceof IPackagePresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Class Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "UseCase Diagram")) {
                    // Subsystem and model are tested before the plain package key, so the more
                    // specific key wins.
                    if (targetPres instanceof ISubsystemPresentation) {
                        sizeKey = "default_size.subSystem";
                    } else if (targetPres instanceof IModelPresentation) {
                        sizeKey = "default_size.model";
                    } else {
                        sizeKey = "default_size.package";
                    }
                }
            } else if (targetPres instanceof ICompositeStatePresentation) {
                // A submachine state gets its key on any diagram; other composite states get one
                // only on a statechart diagram.
                if (targetPres instanceof ISubmachineStatePresentation) {
                    sizeKey = "default_size.submachine_state";
                } else {
                    if (targetPres.getDiagram().getDiagramType().equals(
                            "StateChart Diagram")) {
                        sizeKey = "default_size.state";
                    }
                }
            } else if (targetPres instanceof IShallowHistoryPresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "StateChart Diagram")) {
                    sizeKey = "default_size.shallow_history";
                }
            } else if (targetPres instanceof IDeepHistoryPresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "StateChart Diagram")) {
                    sizeKey = "default_size.deep_history";
                }
            } else if (targetPres instanceof IJunctionPointPresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "StateChart Diagram")) {
                    sizeKey = "default_size.junction_point";
                }
            } else if (targetPres instanceof IChoicePresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "StateChart Diagram")) {
                    sizeKey = "default_size.choice";
                }
            } else if (targetPres instanceof IClassifierRolePresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Sequence Diagram")) {
                    // Sequence-diagram classifier roles share the lifeline key with
                    // collaboration-diagram objects, so both read the same preference values.
                    sizeKey = "default_size.lifeline";
                }
            } else if (targetPres instanceof IStateInvariantPresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Sequence Diagram")) {
                    sizeKey = "default_size.state_invariant";
                }
            } else if (targetPres instanceof IObjectPresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Collaboration Diagram")) {
                    sizeKey = "default_size.lifeline";
                }
            } else if (targetPres instanceof INodeInstancePresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Deployment Diagram")) {
                    sizeKey = "default_size.node_instance";
                }
            } else if (targetPres instanceof IComponentInstancePresentation) {
                if (targetPres.getDiagram().getDiagramType().equals(
                        "Deployment Diagram")) {
                    sizeKey = "default_size.component_instance";
                }
            } else if (targetPres instanceof IPartPresentation) {
                // Parts get a key on composite structure and component diagrams only.
                if (targetPres.getDiagram().getDiagramType().equals(
                        "CompositeStructure Diagram")
                        || targetPres.getDiagram().getDiagramType().equals(
                                "Component Diagram")) {
                    sizeKey = "default_size.part";
                }
            } else if (targetPres instanceof IFramePresentation) {
                // Frames, notes, text and images get a key on every diagram type.
                sizeKey = "default_size.frame";
            } else if (targetPres instanceof INotePresentation) {
                sizeKey = "default_size.note";
            } else if (targetPres instanceof ITextPresentation) {
                sizeKey = "default_size.text";
            } else if (targetPres instanceof IImagePresentation) {
                sizeKey = "default_size.image";
            }

            // Reached for every rectangle shape not handled by the early returns. The minimums
            // must be stored before loadSizeDefaults runs, because its range checks and fallbacks
            // compare against them.
            minWidth = ((IRectPresentation) targetPres).getMinWidth();
            minHeight = ((IRectPresentation) targetPres).getMinHeight();
            // With no key the default is turned off, and defaultWidth and defaultHeight stay at
            // zero.
            if (sizeKey != null) {
                loadSizeDefaults();
            } else {
                defaultUse = false;
            }
        }
    }

    /**
     * デフォルトサイズを読み込みます。
     */
    private void loadSizeDefaults() {
        String tmpHeight = "";
        String tmpWidth;
        // For initial, final, history, junction and choice shapes the width is read from the
        // height key. Width and height therefore come from the same setting, and only the minimum
        // each is compared with differs.
        if ("default_size.initial_state".equals(sizeKey)
                || "default_size.initial_state.flow.chart".equals(sizeKey)
                || "default_size.initial_state.state.chart".equals(sizeKey)
                || "default_size.final_state".equals(sizeKey)
                || "default_size.final_state.flow.chart".equals(sizeKey)
                || "default_size.final_state.state.chart".equals(sizeKey)
                || "default_size.shallow_history".equals(sizeKey)
                || "default_size.deep_history".equals(sizeKey)
                || "default_size.junction_point".equals(sizeKey)
                || "default_size.choice".equals(sizeKey)) {
            tmpWidth = AppContext.viewPreferences
                    .getStringWithDefault(sizeKey + heightKeySuffix);
        } else {
            tmpWidth = AppContext.viewPreferences
                    .getStringWithDefault(sizeKey + widthKeySuffix);
        }
        // Height and the use flag are read for every key.
        tmpHeight = AppContext.viewPreferences.getStringWithDefault(sizeKey
                + heightKeySuffix);
        String tmpUse = AppContext.viewPreferences.getStringWithDefault(sizeKey
                + useKeySuffix);

        // Each size goes through three cases: a non-number falls back to the shape's minimum, an
        // in-range value is used as written, and an out-of-range value is clamped. Example with
        // minWidth 20: "abc" gives 20, "80" gives 80, "10" gives 20 and "600" gives 500.0.
        if (!isNumeric(tmpWidth)) {
            // 数値以外の場合、デフォルト値(最小サイズ)とする
            defaultWidth = minWidth;
        } else if (isWithinWidthRange(tmpWidth)) {
            defaultWidth = Double.parseDouble(tmpWidth);
        } else {
            // 設定ファイルの記載値が範囲外の場合
            double tmp = Double.parseDouble(tmpWidth);
            // Out of range means below the minimum or above 500, so these two tests between them
            // cover every value that reaches this branch.
            if (minWidth > tmp) {
                defaultWidth = minWidth;
            } else if (500.0 < tmp) {
                defaultWidth = 500.0;
            }
        }

        // Height follows the same rules against minHeight. With minHeight 30, "0.5" is numeric but
        // below the minimum, so 30 is used.
        if (!isNumeric(tmpHeight)) {
            // 数値以外の場合、デフォルト値(最小サイズ)とする
            defaultHeight = minHeight;
        } else if (isWithinHeightRange(tmpHeight)) {
            defaultHeight = Double.parseDouble(tmpHeight);
        } else {
            // 設定ファイルの記載値が範囲外の場合
            double tmp = Double.parseDouble(tmpHeight);
            if (minHeight > tmp) {
                defaultHeight = minHeight;
            } else if (500.0 < tmp) {
                defaultHeight = 500.0;
            }
        }
        // Boolean.valueOf gives true only for "true" in any letter case; any other text, or null,
        // gives false.
        defaultUse = Boolean.valueOf(tmpUse).booleanValue();
    }

    /**
     * 図形の幅が許可範囲内かを判定します。
     *
     * @param targetWidth 図形の幅
     * @return boolean
     */
    private boolean isWithinWidthRange(String targetWidth) {
        // Both bounds are inclusive, so exactly the minimum or exactly 500 is accepted. isNumeric
        // comes first so that short-circuiting keeps parseDouble away from strings it rejected.
        if (isNumeric(targetWidth)
                && minWidth <= Double.parseDouble(targetWidth)
                && 500.0 >= Double
                        .parseDouble(targetWidth)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 図形の高さが許可範囲内かを判定します。
     *
     * @param targetHeight 図形の高さ
     * @return boolean
     */
    private boolean isWithinHeightRange(String targetHeight) {
        // Same inclusive test as the width check, against minHeight.
        if (isNumeric(targetHeight)
                && minHeight <= Double.parseDouble(targetHeight)
                && 500.0 >= Double
                        .parseDouble(targetHeight)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 文字列が数字かを判別します。
     *
     * @param pattern 判別する文字列
     * @return 数値の場合はtrue,それ以外はfalse
     */
    private boolean isNumeric(String pattern) {
        // Accepts a positive integer without a leading zero ("12"), a decimal with a non-zero
        // integer part ("12.5" or "12."), or "0." followed by digits containing a non-zero digit
        // ("0.25"). Rejects "0", "0.0", signs, leading zeros such as "05", exponents and
        // surrounding spaces. Both patterns are compiled on every call.
        Pattern pattern1 = Pattern
                .compile("^[1-9]\\d*\\.\\d*|0\\.\\d*[1-9]\\d*$");
        Pattern pattern2 = Pattern.compile("^[1-9]\\d*$");
        Matcher matcher1 = pattern1.matcher(pattern);
        Matcher matcher2 = pattern2.matcher(pattern);
        // matches() requires the whole string to fit one pattern, so the anchors inside the
        // patterns add nothing beyond it.
        if (matcher1.matches() || matcher2.matches()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return defaultHeight
     */
    public double getDefaultHeight() {
        // Set once by the constructor; later preference changes are not picked up by an existing
        // instance.
        return defaultHeight;
    }

    /**
     *
     * @return defaultWidth
     */
    public double getDefaultWidth() {
        return defaultWidth;
    }

    /**
     *
     * @return defaultUse
     */
    public boolean isDefaultUse() {
        // False unless a key was found and its use setting reads as true.
        return defaultUse;
    }

    /**
     * Each of these checks asks SimpleModelElement whether the classifier carries the named
     * stereotype. computeDefaultSize calls them in a fixed order to choose one key.
     */
    private boolean isInterfaceStereotype(UClassifier c) {
        return SimpleModelElement.containsSpecifiedStereotype(c, "interface");
    }

    private boolean isBoundaryStereotype(UClassifier c) {
        return SimpleModelElement.containsSpecifiedStereotype(c, "boundary");
    }

    private boolean isEntityStereotype(UClassifier c) {
        return SimpleModelElement.containsSpecifiedStereotype(c, "entity");
    }

    private boolean isControlStereotype(UClassifier c) {
        return SimpleModelElement.containsSpecifiedStereotype(c, "control");
    }

    private boolean isActorStereotype(UClassifier c) {
        return SimpleModelElement.containsSpecifiedStereotype(c, "actor");
    }

    /**
     * Called for swimlanes with the editor's diagram, and for initial, final and merge nodes with
     * the shape's own diagram.
     */
    private boolean isFlowChartDiagram(UDiagram diagram) {
        return ActivityDiagramUtil.isFlowChart(diagram);
    }
}
