/*
 * Presents a UML property as a part drawn inside a classifier or component on a diagram. It builds
 * a single-line label from the property's stereotypes, name, type, multiplicity and constraints,
 * and three persisted flags decide whether the name, type and multiplicity rows appear. Its
 * default size comes from text metrics of that label. Moving, resizing, depth, visibility and
 * removal are passed on to the ports, connectors and dependencies attached as clients. On each
 * model update it recomputes the internal-part flag from ownership, then removes itself if the
 * same container already holds a part presentation for the same model.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.geom2D.Vec2d;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConstraint;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import unnamed.StereotypeUtils;
import unnamed.LanguageAliasUtil;
import unnamed.ModelDocument;
import unnamed.TextMetrics;

/**
 * Partプレゼンテーションクラス。
 */
public class PartPresentation extends LabelPresentation implements
        IPartPresentation {
    private static final long serialVersionUID = -8587326685519659167L;

    /** ラベル上部の余白。 */
    public static final double NAME_TOP_OFFSET = 10.0;

    /** ラベル下部の余白。 */
    public static final double NAME_BOTTOM_OFFSET = 10.0;

    /** 線のオフセット。 */
    public static final double LINE_OFFSET = 0.0;

    /** 最小幅。 */
    public static final double MIN_WIDTH = 80.0;

    /** 最小高さ。 */
    public static final double MIN_HEIGHT = 20.0;

    /** Type 行が表示されるべき場合は真 */
    private boolean typeVisibility = true;

    /** Name 行が表示されるべき場合は真 */
    private boolean nameVisibility = true;

    /** Multiplicity 行が表示されるべき場合は真 */
    private boolean multiplicityVisibility = true;

    /** 内部Partのフラグ。内部Partである場合はtrueが格納される。 */
    private boolean isInternalPart = true;

    /**
     * 内部Part場合はtrue。
     * @return isInternalPart
     */
    public boolean isInternalPart() {
        return isInternalPart;
    }

    /**
     * isInternalPartのsetterメソッド。
     * @param isInternalPart 内部Partの場合はtrue
     */
    public void setInternalPart(boolean isInternalPart) {
        this.isInternalPart = isInternalPart;
    }

    /**
     * プロパティであればtrue
     * @param modelElement 判断するモデル要素
     * @return プロパティの場合true
     */
    public boolean isValidModel(UModelElement modelElement) {
        // Both checks must pass: the model must be a UProperty and the superclass must also accept
        // it.
        if (modelElement instanceof UProperty) {
            if (super.isValidModel(modelElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * プロパティを取得
     * @return プロパティ
     */
    public UProperty getProperty() {
        // Depends on isValidModel having admitted only UProperty models; any other model type
        // makes this cast throw ClassCastException, while a null model gives null.
        return (UProperty) getModel();
    }

    /**
     * {@inheritDoc}
     */
    public String getLabel() {
        // The non-popup form, which honours every visibility flag.
        return getLabel(false);
    }

    /**
     * {@inheritDoc}
     */
    public String getLabel(boolean isPop) {
        // Combine stereotype, Name, Type, Multiplicity and constraint parts.
        String full = "";
        // When isPop is true, name, type and multiplicity are shown whatever their flags say, and
        // the stereotype and constraint parts are dropped.
        String name = "";
        String type = "";
        String mult = "";
        String cons = "";
        String ster = "";
        if (getProperty() != null) {
            // The stereotype part is non-empty only when the property has stereotypes, the
            // stereotype flag is on and this is not the popup form.
            if (!getSteroTypes().equals("")) {
                if (getStereotypeVisibility()) {
                    if (!isPop) {
                        ster += getSteroTypes();
                    }
                }
            }
        }
        if (getNameVisibility() || isPop) {
            // The name does not require a UProperty model; it formats whatever getModel returns.
            name += LanguageAliasUtil.formatName(getModel());
        }
        SimpleProperty sp = null;
        if(getProperty() != null){
            // The simple wrapper is fetched only when a property exists, and the type branch below
            // uses it only under the same null check.
            sp = (SimpleProperty) SimpleUmlUtil.getSimpleUml(getProperty());
        }
        if ((getProperty() != null)
                && (getProperty().getType() != null)
                && (getTypeVisibility() || isPop)) {
            // A property whose type is marked undefined shows a fixed placeholder instead of the
            // type's name.
            if(sp.isTypeUndefined()){
                type += " : UnknownType";
            }else{
                type += " : " + LanguageAliasUtil.formatName(getProperty().getType());
            }
        }
        if ((getProperty() != null) && (getMultiplicityVisibility() || isPop)) {
            // An empty range string adds nothing, so no empty brackets appear; a range string
            // "0..*" becomes "[0..*]".
            if (!getMultiplicity().equals("")) {
                mult += "[" + getMultiplicity() + "]";
            }
        }
        if (getProperty() != null) {
            if (!getConstraint().equals("")) {
                if (getConstraintVisibility()) {
                    if (!isPop) {
                        cons += getConstraints();
                    }
                }
            }
        }
        // Parts are joined with no separator beyond those built above. For example, stereotype
        // "hw", name "engine", type Motor and range "2" give "{hw}engine : Motor[2]"; the popup
        // form gives "engine : Motor[2]".
        full = ster + name + type + mult + cons;
        return full;
    }

    /**
     * このインスタンスの名前を取得する。
     * @return このインスタンスの名前
     */
    public String getName() {
        // Reads the model field directly rather than going through getProperty, so any model type
        // with a name works here.
        if (model != null) {
            return model.getName().getName();
        } else {
            return null;
        }
    }

    /**
     * Copies the property's range list into an array because toRangeString takes an array.
     */
    private String getMultiplicity() {
        List l = getProperty().getMultiplicity().getMultiplicityRanges();
        UMultiplicityRange[] mults = new UMultiplicityRange[l.size()];
        l.toArray(mults);
        return UMultiplicityRange.toRangeString(mults);
    }

    /**
     * Wraps each constraint name in braces and joins them in iteration order, for example
     * "{a}{b}"; a property with no constraints gives "".
     */
    private String getConstraints() {
        String str = "";
        Iterator itr = getProperty().getConstraints().iterator();
        while (itr.hasNext()) {
            UConstraint cons = (UConstraint) itr.next();
            str += "{" + cons.getNameString() + "}";
        }
        return str;
    }

    /**
     * Stereotypes use the same brace format as constraints, so a stereotype "hw" shows as "{hw}";
     * none gives "".
     */
    private String getSteroTypes() {
        String str = "";
        Iterator itr = getProperty().getStereotypes().iterator();
        while (itr.hasNext()) {
            UStereotype ster = (UStereotype) itr.next();
            str += "{" + ster.getNameString() + "}";
        }
        return str;
    }

    /**
     * {@inheritDoc}
     */
    public void update(Observable o, Object arg) {
        // An invalid presentation ignores notifications entirely, including the duplicate check
        // below.
        if (!isValid()) {
            return;
        }
        // モデルとコンテナ図のクラスを取得し、これらのオーナーをチェック
        if (getModel() != null) {
            UProperty part = (UProperty) getModel();
            // Compares the property's owner with the classifier shown by the container; the
            // container's model is cast to UClassifier.
            UClassifier partOwner = part.getOwner();
            UClassifier classifierOwner = null;
            if (container != null) {
                classifierOwner = (UClassifier) container.getModel();
            }

            if (partOwner != null && classifierOwner != null) {
                // part のオーナーがコンテナ図のクラスの場合は内部Part
                if (partOwner.equals(classifierOwner)) {
                    setInternalPart(part.isComposite());
                }
            }
        }
        // The superclass is updated with a null argument; the original argument reaches observers
        // only if this presentation is kept.
        super.update(o, null);

        // 同じ名前・型・モデルのPartプレゼンテーションがあれば削除する
        if (hasSameNamePresentation()) {
            remove();
        } else {
            notifyObservers(arg);
        }
    }

    /**
     * Type 行が表示されるべき場合には真である。
     * Type 行を表示するように設定されていた時は真を返す。
     * @return Type 行を表示する場合は真。
     */
    public boolean getTypeVisibility() {
        return typeVisibility;
    }

    /**
     * Type 行の表示・非表示を設定する。
     * @param newV Type 行を表示する場合は真
     */
    public void setTypeVisibility(boolean newV) {
        // Marks the presentation changed before the value changes, then resizes so the height
        // follows the new label. Name and multiplicity use the same pattern.
        setChanged();
        typeVisibility = newV;
        resize();
    }

    /**
     * Multiplicity 行が表示されるべき場合は真。
     * Multiplicity 行を表示するように設定されていた時は真を返す。
     * @return Multiplicity 行が表示される場合は真。
     */
    public boolean getMultiplicityVisibility() {
        return multiplicityVisibility;
    }

    /**
     * Multiplicity 行の表示・非表示を設定する。
     * @param newV Multiplicity 行を表示する場合は真
     */
    public void setMultiplicityVisibility(boolean newV) {
        // Same order as setTypeVisibility: mark changed, store the flag, then resize.
        setChanged();
        multiplicityVisibility = newV;
        resize();
    }

    /**
     * Name 行が表示されるべき場合には真。
     * Name 行を表示するように設定されていた時は真を返す。
     * @return Name 行が表示される場合は真。
     */
    public boolean getNameVisibility() {
        return nameVisibility;
    }

    /**
     * Name 行の表示・非表示を設定する。
     * @param newV Name 行を表示する場合は真
     */
    public void setNameVisibility(boolean newV) {
        // Same order as setTypeVisibility: mark changed, store the flag, then resize.
        setChanged();
        nameVisibility = newV;
        resize();
    }

    /**
     * 最小幅を返す。
     * @return 最小幅
     */
    public double getMinWidth() {
        return MIN_WIDTH;
    }

    /**
     * 最小の高さを返す。
     * @return 最小の高さ
     */
    public double getMinHeight() {
        return MIN_HEIGHT;
    }

    /**
     * ラベルの幅から既定の幅を計算する。
     * @return max(最小幅, ラベルの幅 + 20)
     */
    public double getDefaultWidth() {
        // Adds 20 to the label's measured width, with a floor of MIN_WIDTH. A label 45 wide gives
        // 65, raised to 80; a label 100 wide gives 120.
        double width = 20 + TextMetrics.getStringWidth(getFont(), getLabel());
        return Math.max(getMinWidth(), width);
    }

    /**
     * 高さを算出、最小の高さ以上の値を返す。
     * @return max(10.0 + getMultiLineStringHeight(getLabel())
     * + 10.0 ,最小の高さ)
     */
    public double getDefaultHeight() {
        double height = 0.0;
        // The wrapped label height plus 10 above and 10 below. A label that wraps to 16 gives 36,
        // which is above MIN_HEIGHT and so is kept; a result under 20 is raised to 20.
        height = NAME_TOP_OFFSET + getMultiLineStringHeight(getLabel())
                + NAME_BOTTOM_OFFSET;
        return Math.max(height, getMinHeight());
    }

    /**
     * 複数行の文字列の文字列高を取得する。
     * @param mutlilineString 複数行の文字列
     * @return 文字列の高さ。
     */
    public double getMultiLineStringHeight(String mutlilineString) {
        // Wraps at the current width minus 20, so a narrower part reports a taller text block; a
        // width of 100 wraps at 80.
        double wrap = getWidth() - 20;
        return TextMetrics.getWrappedTextHeight(getFont(), mutlilineString,
                wrap, 0);
    }

    /**
     * テキストを折り返したときの行数を取得する。
     * @param humanReadableText 対象のテキスト
     * @return the number of lines.
     */
    public int getLineCount(String humanReadableText) {
        // Null or empty text counts as zero lines.
        if (humanReadableText == null || humanReadableText.equals("")) {
            return 0;
        }
        double textWidth = TextMetrics.getStringWidth(getFont(),
                humanReadableText);
        double wrapWidth = getWidth() - 20;
        // Divides the text width by the wrap width, truncates and adds one. With text 170 wide and
        // a part 100 wide, the wrap width is 80, 170/80 is 2.125, and the result is 3 lines.
        return (int) (textWidth / wrapWidth) + 1;
    }

    /**
     * {@inheritDoc}
     */
    public UClassifier getBaseClass() {
        // The base class is the property's type, so the result is null both when there is no
        // property and when the property has no type.
        UProperty property = getProperty();
        if (property != null) {
            return property.getType();
        } else {
            return null;
        }
    }

    /**
     * このPartのコネクタ端に関係するコネクタプレゼンテーションの
     * 全ての点を更新し、変更ありとする。
     */
    public void notifyRelatedModel() {
        UProperty prop = getProperty();
        // For each connector end this property takes part in, takes the first presentation of that
        // end's connector, recomputes all of its points and marks it changed so observers redraw
        // it.
        Iterator j = prop.getConnectorEnds().iterator();
        while (j.hasNext()) {
            UConnectorEnd end = (UConnectorEnd) j.next();
            UConnector conn = (UConnector) end.getAssociation();
            IConnectorPresentation cp = (IConnectorPresentation) conn
                    .getPresentations().get(0);
            cp.updateAllPoints();
            cp.setChanged();
        }
    }

    /**
     * 永続的な状態の情報を保存します。
     * @param persistentState 永続的な状況を保存する変数。
     */
    public void storeState(Hashtable persistentState) {
        // The flags are autoboxed to Boolean; the keys must match those read in restoreState.
        persistentState.put("typeVisibility", typeVisibility); //$NON-NLS-1$
        persistentState.put("nameVisibility", nameVisibility); //$NON-NLS-1$
        persistentState.put("multiplicityVisibility", multiplicityVisibility); //$NON-NLS-1$
        super.storeState(persistentState);
    }

    /**
     * 保存された永続的な状態情報を復旧。
     * @param persistentState 保存された永続的な状態情報を含む Hashtable。
     */
    public void restoreState(Hashtable persistentState) {
        // Marks the presentation changed first. A missing key leaves that flag at its current
        // value, so a state saved without some flag keeps the default for it.
        setChanged();
        Object o = null;
        o = persistentState.get("typeVisibility"); //$NON-NLS-1$
        if (o != null) {
            typeVisibility = ((Boolean) o).booleanValue();
        }
        o = persistentState.get("nameVisibility"); //$NON-NLS-1$
        if (o != null) {
            nameVisibility = ((Boolean) o).booleanValue();
        }
        o = persistentState.get("multiplicityVisibility"); //$NON-NLS-1$
        if (o != null) {
            multiplicityVisibility = ((Boolean) o).booleanValue();
        }
        super.restoreState(persistentState);
    }

    /**
     * オブジェクトのコピーを作成。
     * @return オブジェクトのコピー。
     */
    public Object clone() {
        return super.clone();
    }

    /**
     * カスタムオブジェクト読み込み。
     * 名前表示を真に設定してから、oisからオブジェクトプロパティを読み込む。
     * @param ois 読み込む ObjectInputStream（{@link java.io.ObjectInputStream}）
     * @exception IOException 入出力エラーが発生した場合にスローされる。
     * @exception ClassNotFoundException クラスを配置できなかった場合にスローされる。
     */
    private void readObject(java.io.ObjectInputStream ois) throws IOException,
            ClassNotFoundException {
        nameVisibility = true;
        ois.defaultReadObject();
    }

    /**
     * {@inheritDoc}
     */
    public void resize() {
        // While resizing is suppressed, or when there is no model, nothing happens, not even port
        // or container adjustment.
        if (suppressResize) {
            return;
        }
        if (getModel() == null) {
            return;
        }
        // The bounds are captured before resizing so the ports can be moved from the old rectangle
        // to the new one.
        Rectangle2d last = getBoundsRect();
        // With auto-resize on, sizing is left to the superclass. Otherwise the height can only
        // grow: a current height of 50 with a default of 36 stays 50. The width is left as it is.
        if (doAutoResize) {
            super.resize();
        } else {
            double newHeight = getDefaultHeight();
            if (newHeight > getHeight()) {
                setHeight(newHeight);
            }
        }
        adjustPorts(last, getBoundsRect());
        // The container is resized last, after the ports have settled on the new bounds.
        resizeContainer();
    }

    /**
     * 右側リサイズで許容幅を取得。
     * @return 右側リサイズで許容幅
     */
    public double getMaxResizeRightWidth() {
        double mResizeW = Double.MAX_VALUE;
        if (container != null) {
            double mScrollW = 0;
            // Allows growth up to 15 short of the container's right edge. A container at x 0 that
            // is 300 wide, with the part's left edge at 100, gives 185; without a container there
            // is no limit.
            mResizeW = container.getMinX() + container.getWidth() - getMinX()
                    - 15;
        }
        return mResizeW;
    }

    /**
     * 下側リサイズで許容幅を取得。
     * @return 下側リサイズで許容幅
     */
    public double getMaxResizeDownHeight() {
        double mResizeH = Double.MAX_VALUE;
        if (container != null) {
            // Uses the part's location Y as its top. A container at y 50 that is 200 high, with
            // the part at y 120, gives 50 + 200 - 120 - 15 = 115.
            mResizeH = container.getLocation().getY() + container.getHeight()
                    - getLocation().getY() - 15;
        }
        return mResizeH;
    }

    /**
     * 左側リサイズで許容幅を取得。
     * @return 左側リサイズで許容幅
     */
    public double getMaxResizeLeftWidth() {
        double mResizeW = Double.MAX_VALUE;
        if (container != null) {
            double mScrollW = 0;
            double x1 = container.getMinX();
            // Measured from the part's right edge back to 15 inside the container's left edge; a
            // right edge at 250 with the container starting at 40 gives 195.
            mResizeW = getMaxX() - x1 - 15;
        }
        return mResizeW;
    }

    /**
     * 上側リサイズで許容幅を取得。
     * @return 上側リサイズで許容幅
     *
     */
    public double getMaxResizeUpHeight() {
        double mResizeH = Double.MAX_VALUE;
        if (container != null && container instanceof IClassifierPresentation) {
            double mScrollH = 0;
            double y1 = container.getMinY();
            double y2 = ((IClassifierPresentation) container).getNameHeight();
            // Also subtracts the container's name height, so the part cannot grow up into the name
            // area. With maxY 200, container minY 50 and name height 25, the result is 110. A
            // container that is not a classifier presentation imposes no limit.
            mResizeH = getMaxY() - y1 - 15 - y2;
        }
        return mResizeH;
    }

    /**
     * 左側リサイズで許容幅を取得します。
     * @return 左側リサイズで許容幅
     */
    public double getMinResizeLeftWidth() {
        // All four resize minima are fixed constants, independent of the label.
        return MIN_WIDTH;
    }

    /**
     * 上側リサイズで許容幅を取得します。
     * @return 上側リサイズで許容幅
     */
    public double getMinResizeUpHeight() {
        return MIN_HEIGHT;
    }

    /**
     * 右側リサイズで許容幅を取得します。
     * @return 右側リサイズで許容幅
     */
    public double getMinResizeRightWidth() {
        return MIN_WIDTH;
    }

    /**
     * 下側リサイズで許容幅を取得します。
     * @return 下側リサイズで許容幅
     */
    public double getMinResizeDownHeight() {
        return MIN_HEIGHT;
    }

    /**
     * 指定されたプレゼンテーションがこのパートの親として適切かどうかを返す。
     * @param parentPresentation 試される parent Presentation 要素
     * @return このパートの親として適切であれば真
     */
    public boolean isLegalParent(IJomtPresentation parentPresentation) {

        // A component presentation is always accepted, another classifier presentation only when
        // its class type is 1, and anything else is rejected.
        if (parentPresentation instanceof IClassifierPresentation) {
            // コンポーネントか、クラス種別が 1 の分類子
            if (parentPresentation instanceof IComponentPresentation) {
                return true;
            } else {
                return (1 == ((IClassifierPresentation) parentPresentation)
                        .getClassType());
            }
        } else {
            return false;
        }

    }

    /**
     * プレゼンテーションを削除する。
     * 先にこのパートに付いているポート、コネクタ、依存のプレゼンテーションを削除する。
     */
    public void remove() {
        // このパートに付いているプレゼンテーションを先に削除する
        Object[] objs = getClients().toArray();
        // The clients are copied to an array first because removing a client presentation changes
        // the live client list while the loop is running.
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof IPortPresentation) {
                UPort port = (UPort) ((IPortPresentation) objs[i]).getModel();
                SimpleUml sport = SimpleUmlUtil.getSimpleUml(port);
                // A port with no owner is removed as a model element through its simple wrapper;
                // otherwise only its presentation is removed.
                if ((sport != null) && (port.getOwner() == null)) {
                    //　所有者がいないportは削除
                    sport.remove();
                } else {
                    ((IPortPresentation) objs[i]).remove();
                }
            } else if (objs[i] instanceof IConnectorPresentation) {
                ((IConnectorPresentation) objs[i]).remove();
            } else if (objs[i] instanceof IDependencyPresentation) {
                IDependencyPresentation dep = (IDependencyPresentation) objs[i];
                // The interface that has no relation is removed before the dependency presentation
                // itself.
                dep.removeInterfaceWithoutRelation();
                dep.remove();
            }
        }
        // The part itself is removed only after all of its attached presentations.
        super.remove();
    }

    /**
     * このインスタンスの名前と型を取得する。
     * @return このインスタンスの名前と型
     */
    public String getNameAndType() {
        // Joins name and type with a bare ":" with no spaces, unlike the label's " : ". The
        // property is dereferenced directly, so a model must be present.
        UProperty partBase = getProperty();
        if (partBase.getType() != null) {
            return partBase.getName().toString() + ":"
                    + partBase.getType().getNameString();
        } else {
            return partBase.getName().toString();
        }
    }

    /**
     * このプレゼンテーションの検証を行う。
     *
     * @param p
     *            プロジェクトモデル
     */
    public void validate(ModelDocument p) {
        // The container is checked before the superclass validation runs.
        validateContainer(p);

        super.validate(p);
    }

    /**
     * コンテナ情報の検証を行う。
     * コンテナが存在し、そのサブ要素にこのプレゼンテーションが含まれるかどうか。
     *
     * @param p
     *            プロジェクトモデル
     */
    public void validateContainer(ModelDocument p) {
        // Assumes the container is a classifier presentation or null.
        IClassifierPresentation container = (IClassifierPresentation) getContainer();

        // A missing container is reported, and the sub-element check is skipped.
        if (container == null) {
            nullErrorMsg(this, "partPresentation");
            return;
        }
        List subs = container.getAllSubElements();
        // The container exists but does not list this part among its sub-elements, so the inverse
        // link is reported.
        if (!subs.contains(this)) {
            inverseErrorMsg(this, "subElements");
        }
    }

    /**
     * 表示・非表示を設定し、関係するコネクタとポートの表示も合わせる。
     * @param newV 表示する場合は真
     */
    public void setVisibility(boolean newV) {
        super.setVisibility(newV);

        // The client list is re-read on each pass rather than copied.
        for (int i = 0; i < getClients().size(); i++) {
            Object o = getClients().get(i);
            if (o instanceof IConnectorPresentation) {
                IConnectorPresentation conn = (IConnectorPresentation) o;
                //Connectorの表示、非表示設定
                conn.setConnectorVisibility(newV);
                for (int j = 0; j < conn.getServers().size(); j++) {
                    // Connector の両端のPart の表示・非表示が false の場合、
                    // Connector自身を非表示にする
                    if (!((ILabelPresentation) conn.getServer(j))
                            .getVisibility()) {
                        // Connectorを非表示
                        conn.setVisibility(false);
                        break;
                    }
                }
            }
            // Ports are only hidden here, never shown; showing the part leaves the ports as they
            // were.
            if (o instanceof IPortPresentation) {
                IPortPresentation ppre = (IPortPresentation) o;
                // Partの表示・非表示がfalseの場合
                if (!newV) {
                    // Portを非表示
                    ppre.setVisibility(newV);
                }
            }
        }
    }

    /**
     * 同じコンテナに同じ名前・型・モデルのPartプレゼンテーションが含まれるかどうか調べる。
     * @return そのようなプレゼンテーションがあった場合はtrue
     */
    private boolean hasSameNamePresentation() {
        // Only a classifier container is searched; any other container never reports a duplicate.
        if (getContainer() instanceof IClassifierPresentation) {
            for (Iterator iter = ((IClassifierPresentation) getContainer())
                    .getAllSubElements().iterator(); iter.hasNext();) {
                IUPresentation pre = (IUPresentation) iter.next();
                if (pre != this && pre instanceof IPartPresentation) {
                    IPartPresentation part = (IPartPresentation) pre;
                    // A duplicate needs both an equal name-and-type string and an equal model,
                    // meaning another part presentation of the same property in this container.
                    if (part.getNameAndType().equals(this.getNameAndType())
                            && part.getModel().equals(this.getModel())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * プレゼンテーションを移動させる。
     * また、このパートに添付されたポートも移動させる。
     * @param delta 移動させたい相対位置
     */
    public void move(Vec2d delta) {
        // Each attached port moves by the same delta, so it keeps its place relative to the part.
        super.move(delta);

        // このパートに添付されたポートも移動
        for (Iterator iter = this.getClients().iterator(); iter.hasNext();) {
            IJomtPresentation client = (IJomtPresentation) iter.next();
            if (client instanceof IPortPresentation) {
                client.move(delta);
            }
        }
    }

    /**
     * このパートに付いたポートの優先度をこのパートの一つ下に合わせる。
     * @param depth 合わせたい優先度
     */
    public void setDepth(int depth) {
        // Each port is placed one level below the part and notified at once; a part at depth 5
        // puts its ports at depth 4.
        super.setDepth(depth);

        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof IPortPresentation) {
                IPortPresentation port = (IPortPresentation) obj;
                port.setDepth(depth - 1);
                port.notifyObservers(null);
            }
        }
    }

    /**
     * Partのリサイズ時にPortの位置を再調整させる。
     * @param oldBounds リサイズの前のパートのrect
     * @param newBounds リサイズの後のパートのrect
     */
    public void adjustPorts(Rectangle2d oldBounds, Rectangle2d newBounds) {
        // Each port repositions itself from the old rectangle to the new one; other client types
        // are left alone.
        for (Iterator iter = getClients().iterator(); iter.hasNext();) {
            Object obj = iter.next();
            if (obj instanceof IPortPresentation) {
                ((IPortPresentation) obj).adjustLocation(oldBounds, newBounds);
            }
        }
    }

    /**
     * 2つのプレゼンテーションが同じ属性を持つかどうかチェックする。
     * @param p アトリビュートを比べるプレゼンテーション
     * @return 属性が等しい場合は true、 そうでない場合は false。
     */
    public boolean attributesEqual(UPresentation p) {
        // Only auto-resize and visibility are compared here before deferring to the superclass;
        // the three row flags play no part in the comparison.
        if (!(p instanceof LabelPresentation)) {
            return false;
        }
        LabelPresentation lp = (LabelPresentation) p;
        if (lp.doAutoResize != doAutoResize) {
            return false;
        }
        if (lp.visibility != visibility) {
            return false;
        }
        return super.attributesEqual(lp);
    }

    /**
     * 指定されたプレゼンテーションの属性をこのプレゼンテーションにコピーする
     * @param p 属性のコピー元のプレゼンテーション
     */
    public void attributesCopy(UPresentation p) {
        // The superclass copy runs first; auto-resize and visibility are then copied only from
        // LabelPresentation sources.
        super.attributesCopy(p);

        if (!(p instanceof LabelPresentation)) {
            return;
        }

        LabelPresentation lp = (LabelPresentation) p;
        doAutoResize = lp.doAutoResize;
        visibility = lp.visibility;
    }

    /**
     * 指定されたスタイルがPartPresentationでサポートされているかをチェックする。
     * @param style チェックするスタイル
     * @return 指定されたスタイルがサポートされているならばtrue
     */
    public boolean isSupportedStyleKey(String style) {
        // Only the fill colour and font keys are supported, and the style must be non-null.
        if (style.equals("fill.color") || style.equals("font")) {
            return true;
        }
        return false;
    }

    /**
     * このPartプレゼンテーションに関係するリレーションを削除する。
     * ポートはそのリレーションを削除し、コネクタ以外の二項関係は削除する。
     */
    public void removeRelations() {
        // The clients are snapshotted because presentations are removed during the loop.
        Object[] objs = getClients().toArray();
        for (int i = 0; i < objs.length; i++) {
            IUPresentation client = (IUPresentation) objs[i];
            // A port keeps its own presentation and only removes its relations.
            if (client instanceof IPortPresentation) {
                ((IPortPresentation) client).removeRelations();
            } else if (client instanceof IConnectorPresentation) {
                //　コネクタはここでは削除しない
            } else if (client instanceof IBinaryRelationPresentation) {
                //　二項関係の削除
                IUPresentation supplier = client.getServer(0);
                // Special handling applies only when the relation's first server is an interface
                // classifier.
                if (supplier != null
                        && StereotypeUtils.isInterfaceClassifier(supplier
                                .getModel())) {
                    IClassifierPresentation interFaceCls = (IClassifierPresentation) supplier;
                    // Interface側が足を持っていなかったらそのまま削除
                    if (interFaceCls.getClients().isEmpty()) {
                        supplier.remove();
                    } else {
                        // Interface側がこの関係でのみパートナーとつながっている場合
                        IBinaryRelationPresentation iRel = (IBinaryRelationPresentation) client;
                        // The interface is detached from its partner and removed only when this
                        // relation is its sole link to that partner; otherwise it stays.
                        if (interFaceCls.isPartnerWithRelationOnly(iRel)) {
                            // Interface側のプレゼンテーションをパートナーから切り離して削除
                            ((IClassifierPresentation) supplier)
                                    .separateFromPartner();
                            supplier.remove();
                        }
                    }
                }
                // The binary relation itself is removed in every case, whatever happened to the
                // interface.
                client.remove();

            }
        }
    }
}
