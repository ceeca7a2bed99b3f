/*
 * Wraps one association end (aEnd) and keeps the links around it consistent when it is created,
 * retyped, qualified, re-aggregated, merged or removed. The part factories build a two-ended
 * association whose other end is composite, and the external-part factory delegates to
 * SimpleAssociation. Both leave this wrapper pointing at the returned end through setElement. Most
 * mutators mark the end and any touched classifier or association modified in EntityStore, call
 * notifyObserverModels, and only then change the model, so observers of the association, the
 * opposite end and related connectors hear of it. Parameter maps round-trip the end's settings
 * under short keys, and validate reports broken back-references through the inherited
 * error-message helpers.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEndImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UAggregationKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AppContext;
import unnamed.IconLoader;
import unnamed.EntityStore;
import unnamed.ResourceManager;

/**
 * <p>UAssociationEndのロジックをカプセル化する。</p>
 * <p>ヘルパーの機能も持っている</p>
 *
 */
public class SimpleAssociationEnd extends SimpleProperty {
    
    /**
     * Typed view of the wrapped element, filled only by setElement; nearly every method
     * dereferences it unchecked, so an end must be set first.
     */
    private UAssociationEnd aEnd;
    
    /**
     *  オブジェクトを構築します。
     */
    public SimpleAssociationEnd(){
    }
    
    /**
     *  オブジェクトを構築します。
     */
    public SimpleAssociationEnd(EntityStore entityStore){
        super(entityStore);
    }
    
    /**
     *  オブジェクトを構築します。
     */
    public SimpleAssociationEnd(EntityStore entityStore, UAssociationEnd uElement) {
        // setElement must run after super so both the base element and aEnd refer to the given
        // end.
        super(entityStore);
        setElement(uElement);
    }
    
    /**
     *  新しく U 関連端を作成します。
     *  @param namespace 作成される U 関連端を所有する U 名前空間
     *  @param association 作成される U 関連端に接続する U 関連
     *  @param classifier 作成された U 関連端のタイプとなる U 分類子
     *  @return 作成される U 関連端
     */
    public UAssociationEnd createAssociationEnd(UNamespace namespace, 
            UAssociation association, UClassifier classifier){
        // setElement comes before setNamespace and setType because setType and setSimpleType act
        // on aEnd, not on a parameter.
        UAssociationEnd newAssociationEnd = new UAssociationEndImp();
        entityStore.addEntity(newAssociationEnd);
        
        // aEnd 設定
        setElement(newAssociationEnd);
        
        setNamespace(namespace, newAssociationEnd);
        
        // 可視性をプライベートに設定
        aEnd.setVisibility(UVisibilityKind.PRIVATE);
        
        // Besides linking the end into the classifier's association ends, setType moves the end
        // into the classifier's parent package when there is one, so the namespace argument only
        // sticks if that package is null.
        setType(classifier);
        
        // U 関連端の接続先となる UAssociation を関連付ける。
        EntityStore.markActiveModified(association);
        // Both directions are set so that the association's connections contain the end and the
        // end names the association, which validateAssociationAndClassifier checks.
        association.addConnection(aEnd);
        aEnd.setAssociation(association);
        
        return aEnd;
    }
    
    public UAssociationEnd createPart(UClassifier classifier) {
        // Null namespace and null owner fall through to the defaults chosen in the four-argument
        // overload.
        return createPart(null, classifier);
    }
    
    public UAssociationEnd createPart(UNamespace namespace, UClassifier classifier) {
        return createPart(namespace, null, classifier);
    }
    
    /**
     * アソシエーションコンポジティブ関係を作成する。
     * 
     * @param namespace 作成される U 関連を所有する U 名前空間。
     * @param owner 返される関連端のタイプとなる U 分類子（null の場合は classifier）。
     * @param classifier コンポジット集約側の関連端のタイプとなる U 分類子。
     * @return 部品。
     */
    public UAssociationEnd createPart(UNamespace namespace, UClassifier owner, 
            UClassifier classifier){
        String partLabel = ResourceManager.getInstance().getString("uml.part.label");
        // The project counter is post-incremented: with partNum at 3 the name is the label
        // followed by 3 and the counter becomes 4, even when no part is created later.
        String newPartName = partLabel + AppContext.recentHistory.getCurrentProject().partNum ++; 
        return createPart(namespace, owner, classifier, newPartName);
    }
    
    /**
     * アソシエーションコンポジティブ関係を作成する。
     * 
     * @param namespace 作成される U 関連を所有する U 名前空間。
     * @param owner 返される関連端のタイプとなる U 分類子（null の場合は classifier）。
     * @param classifier コンポジット集約側の関連端のタイプとなる U 分類子。
     * @param name　関連端名。
     * @return 部品。
     */
    public UAssociationEnd createPart(UNamespace namespace, UClassifier owner, 
            UClassifier classifier, String name){
        // owner が null の場合は、classifier をオーナとし、型未定義として扱う。
        boolean isMaster = (owner == null) ? true : false;
        
        // With no owner, both ends are typed by classifier and the returned end is later flagged
        // type-undefined so setOwner can retype it.
        if(isMaster){
            owner = classifier;
        }
        
        //namespace が null の場合は、オーナ(owner)の所属するパッケージを設定する。
        if(namespace == null && owner != null){
            // Only the association uses this namespace; each end is placed in the parent package
            // of its own type.
            UPackage pkg = SimpleModelElement.getParentPackage(owner);
            namespace = pkg;
        }
        
        UAssociation association;
        UAssociationEnd newAssociationEnd = null;
        
        SimpleAssociation sAssociation;
        SimpleAssociationEnd sAssociationEnd, sAssociationEnd2;
        
        // If either classifier is null nothing is built, aEnd is cleared by setElement(null) and
        // null is returned.
        if(owner != null && classifier != null){
            
            // 新しく UAssociation を生成する。
            sAssociation = new SimpleAssociation(entityStore);
            association = new UAssociationImp();
            entityStore.addEntity(association);
            
            // 引数のネームスペースを設定
            setNamespace(namespace, association);
            
            sAssociationEnd = new SimpleAssociationEnd(entityStore);
            UPackage pkg = SimpleModelElement.getParentPackage(owner);
            // The returned end is typed by owner through a separate wrapper, so this wrapper's
            // aEnd is not touched until setElement below.
            newAssociationEnd = sAssociationEnd.
                    createAssociationEnd(pkg, association, owner);
            
            sAssociationEnd2 = new SimpleAssociationEnd(entityStore);
            pkg = SimpleModelElement.getParentPackage(classifier);
            UAssociationEnd composite = sAssociationEnd2.
                    createAssociationEnd(pkg, association, classifier);
            // Set directly on the model object, so the opposite end is not reset to NONE and no
            // notification is sent, unlike setAggregation here.
            composite.setAggregation(UAggregationKind.COMPOSITE);
            
            sAssociation.setAssociationEndsOwner(association);
        }
        
        // Must precede setTypeUndefined, which acts on the current element.
        setElement(newAssociationEnd);
        if (newAssociationEnd != null) {
            if (isMaster) {
                setTypeUndefined(true);
            }
            // 名前をセット
            newAssociationEnd.setNameString(name);
        }
        return newAssociationEnd;
    }
    
    public UAssociationEnd createExternalPart(UNamespace namespace, 
            UClassifier owner, UClassifier classifier){
        
        UAssociationEnd newAssociationEnd = null;
        
        String externalpartLabel = ResourceManager.getInstance().getString("uml.externalpart.label");
        // Same post-increment naming as parts, using a separate counter that is consumed even when
        // owner or classifier is null.
        String newExternalPartName = externalpartLabel + 
                AppContext.recentHistory.getCurrentProject().externalPartNum ++; 
        
        if(owner != null && classifier != null){
            // Owner is placed second in the array, and connection 1 of the new association is
            // taken as the returned end.
            UClassifier[] ends = new UClassifier[]{classifier, owner};
            SimpleAssociation simpleAssociation = new SimpleAssociation(
                    entityStore);
            UAssociation association = simpleAssociation.createAssociation(ends);
            newAssociationEnd = association.getConnection(1);
   
            //エレメントに代入
            setElement(newAssociationEnd);
            EntityStore.markActiveModified(newAssociationEnd);
  
            //名前をセット
            newAssociationEnd.setNameString(newExternalPartName);
        }
        
        return newAssociationEnd;
    }
    
    /**
     *  このオブジェクトの U 要素を設定します。
     *  @param element このオブジェクトの U 要素
     */
    public void setElement(UElement element){
        
        // Elements that are not association ends change the base element but leave aEnd at its
        // previous value.
        if(element instanceof UAssociationEnd || element == null){
            this.aEnd = (UAssociationEnd)element;
        }
        super.setElement(element);
    }
    
    /**
     * Extends the base notifications to the association, the opposite end, and every connector end
     * linked to ends or properties of this end's type.
     */
    public void notifyObserverModels() {
        super.notifyObserverModels();
        notify(aEnd.getAssociation());
        notify(getOppositeAssociationEnd(aEnd));
        notifyConnectorOfAssociationEnd(aEnd);
    }
    
    /**
     * Returns early for an untyped end; otherwise covers both the association ends attached to the
     * type and each UProperty found in its getTypeInv list.
     */
    private void notifyConnectorOfAssociationEnd(UAssociationEnd associationEnd) {
        UClassifier classifier = associationEnd.getType();
        if (classifier == null) {
            return;
        }
        for (UAssociationEnd connection : (List<UAssociationEnd>) classifier.getAssociationEnds()) {
            notifyConnector(connection);
        }
        for (Object obj : classifier.getTypeInv()) {
            if (obj instanceof UProperty) {
                notifyConnector((UProperty) obj);
            }
        }
    }
    
    private void notifyConnector(UProperty property) {
        // Both the connector end and its association are notified for every connector end of the
        // property.
        for (UConnectorEnd connector : (List<UConnectorEnd>) property.getConnectorEnds()) {
            notify(connector);
            notify(connector.getAssociation());
        }
    }

    /**
     *  このオブジェクトの U 関連端がナビゲート可能かどうか指定します
     *  @param navigable U 関連端がナビゲート可能な場合は、 true
     */
    public void setNavigable(boolean navigable){
        // Notification happens before the flag is changed, matching the order used by the other
        // mutators.
        EntityStore.markActiveModified(aEnd);
        notifyObserverModels();
        aEnd.setNavigable(navigable);
    }

    /**
     *  このオブジェクトの U 関連端がナビゲート可能かどうかを決定します。
     *  @return U 関連端がナビゲート可能な場合は、 true
     */
    public boolean getNavigable(){
        return aEnd.isNavigable();
    }

    /**
     *  このオブジェクトの U 関連端のナビゲート可能矢印のタイプを指定します。
     *  @param type ナビゲート可能矢印のタイプ
     */
    public void setNavigableType(String type){
        EntityStore.markActiveModified(aEnd);
        notifyObserverModels();
        aEnd.setNavigableType(type);
    }
    
    /**
     * このオブジェクトの U 関連端のナビゲート可能矢印のタイプを返します。
     * @return ナビゲート可能矢印のタイプ
     */
    public String getNavigableType(){
        return aEnd.getNavigableType();
    }

    public List getQualifiers(){
        return aEnd.getQualifiers();
    }

    /**
     * The link is made through the attribute's own wrapper, whereas removeQualifier edits both
     * sides directly here.
     */
    public void addQualifier(UAttribute attribute){
        EntityStore.markActiveModified(aEnd);
        notifyObserverModels();
        EntityStore.markActiveModified(attribute);
        ((SimpleAttribute)SimpleUmlUtil.getSimpleUml(attribute)).setAssociationEnd(aEnd);
    }

    public void removeQualifier(UAttribute attribute){
        EntityStore.markActiveModified(aEnd);
        notifyObserverModels();
        aEnd.removeQualifier(attribute);
        EntityStore.markActiveModified(attribute);
        attribute.setAssociationEnd(null);
    }

    public void removeAllQualifier(){
        if (!aEnd.getQualifiers().isEmpty()) {
            // A snapshot is iterated because removeQualifier removes entries from the qualifier
            // list while the loop runs.
            Object[] qua = aEnd.getQualifiers().toArray();
            
            for (int i = 0; i < qua.length; i++) {
                removeQualifier((UAttribute)qua[i]);
            }
        }
    }
    
    /**
     *  型をセットします。
     *  @param classifier 型
     */
    public void setType(UClassifier classifier){
        // Identical type is a no-op; a null type detaches the end but leaves its namespace where
        // it was.
        if(classifier == this.getType()){
            return;
        }
        
        setSimpleType(classifier);
        
        if(classifier != null){
            // 型の所属パッケージにネームスペースを合わせる
            UPackage newPackage = getParentPackage(classifier);
            if(newPackage != null){
                setNamespace(newPackage, aEnd);
            }
        }
    }
    
    /**
     *  関連端の型だけを指定します。
     *  @param classifier 型
     */
    public void setSimpleType(UClassifier classifier){
        
        // Keeps the two-way link: the old type drops this end from its association ends and the
        // new type gains it, each classifier being marked modified first.
        UClassifier type = aEnd.getType();
        
        if (type == classifier) {
            return ;
        } else {
            
            EntityStore.markActiveModified(aEnd);
            notifyObserverModels();
            // 現在セットされているタイプがあるとき
            if (type != null) {
                EntityStore.markActiveModified(type);
                type.removeAssociationEnd(aEnd);
            }
            
            aEnd.setType(classifier);
            
            // 新しくタイプをセットする。
            if (classifier != null) {
                EntityStore.markActiveModified(classifier);
                classifier.addAssociationEnd(aEnd);
            }
        }
    }
    
    /**
     *  オーナの分類子をセットします。
     *  @param classifier オーナの分類子
     */
    public void setOwner(UClassifier classifier){
        
        // The current end is saved because the wrapper is switched to the opposite end to retype
        // it and must be restored afterwards.
        UAssociationEnd thisAe = aEnd;
        UAssociationEnd opposite = getOppositeAssociationEnd(aEnd);
        
        // Only a part created without an owner has its own end retyped; the opposite end is
        // retyped in every case.
        if(isTypeUndefined()){
            setType(classifier);
        }
        //反対側の関連端の型を設定し、要素を元に戻す
        setElement(opposite);
        setType(classifier);
        setElement(thisAe);
    }
    
    /**
     *  コンテナの種別をセットします。
     *  @param aggregationKind コンテナの種別
     */
    public void setAggregation(UAggregationKind aggregationKind){
        // Skipped when the kind is unchanged by shouldChanged, so repeated calls send no
        // notifications.
        if(shouldChanged(aggregationKind)){
            EntityStore.markActiveModified(aEnd);
            notifyObserverModels();
            aEnd.setAggregation(aggregationKind);
    
            //コンポジット関連、集約関連の場合に反対側のアソシエーションエンドに
            //アグリゲーションを設定する
            
            UAssociationEnd opposite = getOppositeAssociationEnd(aEnd);
            // A throwaway wrapper is built around the opposite end only to send that end's
            // notifications.
            SimpleAssociationEnd sAssociationEnd = new SimpleAssociationEnd(
                    entityStore, opposite);
            EntityStore.markActiveModified(opposite);
            sAssociationEnd.notifyObserverModels();
            
            // COMPOSITE or AGGREGATE here forces the opposite end to NONE; for any other kind the
            // opposite end is notified but its aggregation is left as is.
            if (UAggregationKind.COMPOSITE.equals(aggregationKind)) {
                opposite.setAggregation(UAggregationKind.NONE);
            } else if (UAggregationKind.AGGREGATE.equals(aggregationKind)) {
                opposite.setAggregation(UAggregationKind.NONE);
            }
        }
    }
    
    public boolean isOppositeTypeUndefined(){
        // Looks up the wrapper registered for the opposite end through SimpleUmlUtil and asks it
        // for its type-undefined flag.
        return ((SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(
                getOppositeAssociationEnd(aEnd))).isTypeUndefined();
    }
    
    /**
     *  初期値を指定します
     *  @param initialValue 初期値
     */
    public void setInitialValue(String initialValue){
        EntityStore.markActiveModified(aEnd);
        notifyObserverModels();
        // Null is stored as an empty expression, so getInitialValue returns an empty string
        // afterwards instead of null.
        if(initialValue == null){
            initialValue = "";
        }
        UExpression expression = new UExpression(new UUninterpreted(initialValue));
        aEnd.setInitialValue(expression);
    }
    
    /**
     *  初期値を返します。
     *  @return 属性の初期値
     */
    public String getInitialValue(){
        String value = null;
        
        if (aEnd.getInitialValue() != null) {
            // Null is returned only when no initial-value expression has been set at all.
            value = aEnd.getInitialValue().getBody().getBody();
        }
        return value;
    }
    
    /**
     *  モデルから関連端を削除する。
     */
    public void remove(){
        // Both the end and its association are marked modified before any link is cut.
        EntityStore.markActiveModified(aEnd);
        EntityStore.markActiveModified(aEnd.getAssociation());
        
        // 関連端を消すので、everTypeUndefinedをfalseにする
        setType(null);
        setTypeUndefined(false);
        
        // Qualifiers are removed through their wrappers from a snapshot, skipping any attribute
        // that has no registered wrapper, before the list is cleared.
        Object[] qua = aEnd.getQualifiers().toArray();
        for (int i = 0; i < qua.length; i++) {
            SimpleAttribute sAttribute = (SimpleAttribute)SimpleUmlUtil.getSimpleUml((UAttribute)qua[i]);
            if(sAttribute != null){
                sAttribute.remove();
            }
        }
        
        aEnd.removeAllQualifiers();
        
        // Every classifier listed as a specification drops this end as a participant before the
        // specifications list is emptied.
        Object[] specifications = aEnd.getSpecifications().toArray();
        for (int i = 0; i < specifications.length; i++) {
            UClassifier classifier = (UClassifier)specifications[i];
            EntityStore.markActiveModified(classifier);
            classifier.removeParticipant(aEnd);
        }
        aEnd.removeAllSpecifications();
        
        // The association reference is cleared last, after qualifiers, type and specifications
        // have been detached.
        aEnd.setAssociation(null);
        super.remove();
    }
    
    /**
     *  パラメータをセットします。
     *  @param parameters パラメータ
     */
    public void setParameters(Map parameters) {
        // Keys read here are n2 for navigable type, i44 for the derived flag, a3 for aggregation
        // and i4 for the initial value; absent keys leave the value unchanged, and the superclass
        // applies the rest afterwards.
        String navType = (String)parameters.get("n2");
        if(navType != null){
            setNavigableType(navType);
        }
        
        Boolean isDerive = (Boolean)parameters.get("i44");
        if(isDerive != null){
            setIsDerivedElement(isDerive);
        }
        // 集約
        UAggregationKind kind = (UAggregationKind)parameters.get("a3");
        if(kind != null){
            setAggregation(kind);
        }
        // 初期値
        String init = (String)parameters.get("i4");
        if(init != null){
            setInitialValue(init);
        }
        
        super.setParameters(parameters);
    }
    
    /**
     *  パラメータを返します。
     *  @return パラメータ
     */
    public Map getParameters(){
        Map parameters = super.getParameters();
        // String.valueOf turns a null navigable type into the text "null", so this key is always
        // written.
        parameters.put("n2", String.valueOf(getNavigableType()));
        
        // isDerivedElement returns a primitive boolean, so the boxed value is never null and i44
        // is always written.
        Boolean derive = isDerivedElement();
        if(derive != null){
            parameters.put("i44", derive);
        }
        
        UAggregationKind kind = getAggregation();
        if(kind != null){
            parameters.put("a3", kind);
        }
        
        String init = getInitialValue();
        if(init != null){
            parameters.put("i4", init);
        }
        
        UClassifier type = getType();
        if(type != null){
            parameters.put("t2", type);
        }
        
        return parameters;
    }
    
    public boolean isDerivedElement() {
        // The derived flag lives in a tagged value named derive; it reads true only when the body
        // is exactly "true", and an absent tag or any other body reads false.
        UTaggedValue taggedValue = getTaggedValue("derive");
        if (taggedValue != null) {
            if (taggedValue.getValue().getBody().equals("true")) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The value must not be null because it is unboxed. True writes the tag only when it is not
     * already "true". False deletes an existing tag, and with no tag false does nothing.
     */
    public void setIsDerivedElement(Boolean value) {
        UTaggedValue taggedValue = getTaggedValue("derive");
        if (taggedValue != null) {
            if (value.booleanValue()) {
                if (!taggedValue.getValue().getBody().equals("true")) {
                    setTaggedValue("derive", "true");
                }
            } else {
                new SimpleTaggedValue(entityStore, taggedValue).remove();
            }
        } else {
            if (value.booleanValue()) {
                setTaggedValue("derive", "true");
            }
        }
    }

    /**
     * Swaps the qualifier with its predecessor in the list returned by getQualifiers, so [a, b, c]
     * with c becomes [a, c, b]; the first item or an absent one leaves the list unchanged.
     */
    public void upAttribute(UAttribute attribute){
        List list = aEnd.getQualifiers();
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i) == attribute) && (i > 0)) {
                EntityStore.markActiveModified(aEnd);
                notifyObserverModels();
                list.set(i, list.get(i - 1));
                list.set(i - 1, attribute);
                aEnd.setChanged();
                break;
            }
        }
    }
    
    /**
     * Mirror of upAttribute: [a, b, c] with a becomes [b, a, c], while the last item or an absent
     * one changes nothing.
     */
    public void downAttribute(UAttribute attribute){
        List list = aEnd.getQualifiers();
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i) == attribute) && (i < list.size() - 1)) {
                EntityStore.markActiveModified(aEnd);
                notifyObserverModels();
                list.set(i, list.get(i + 1));
                list.set(i + 1, attribute);
                aEnd.setChanged();
                break;
            }
        }
    }
    
    /**
     * 関連端ではエンティティストアからの削除は行わない。
     */
    public void removeElementFromEntityStore() {
        // do nothing
    }
    
    /**
     * マージ親モデルと共存するエレメントに対して、リレーションをリセットする。
     * 型が異なる場合はマージ親の型に合わせる。
     * 
     * @param mergeParent マージ親のエレメント
     * @param sameIdOnly 同一要素の判定に使うフラグ
     * @param undoable undo可能フラグ
     */
    public void resetMergeRelation(UElement mergeParent, boolean sameIdOnly, boolean undoable) {
        // Runs the inherited merge reset first; the type and connector handling below applies only
        // when the merge parent is itself an association end.
        super.resetMergeRelation(mergeParent, sameIdOnly, undoable);
        
        if (!(mergeParent instanceof UAssociationEnd)) {
            return;
        }
        UAssociationEnd mergeAsEnd = (UAssociationEnd) mergeParent;
        UClassifier type = aEnd.getType();
        UClassifier mergeType = mergeAsEnd.getType();
        // When the types differ, the merge parent's end gives up its type and this end takes it
        // through setSimpleType, so the namespace is set explicitly to the type's namespace rather
        // than its package.
        if (!IconLoader.isSameElement(type, mergeType, sameIdOnly)) {
            // マージ親側モデルを親に設定
            mergeType.removeAssociationEnd(mergeAsEnd);
            mergeAsEnd.setType(null);
            // setTypeではなくsetSimpleTypeで型だけを設定する
            setSimpleType(mergeType);
            setNamespace(mergeType.getNamespace(), aEnd);
            // アソシエーション変更
            UAssociation oldAssoc = aEnd.getAssociation();
            // The association's namespace follows only when this end is connection 0, so the
            // association moves once however many of its ends are merged.
            if (oldAssoc != null && aEnd == oldAssoc.getConnection(0)) {
                ((SimpleModelElement) SimpleUmlUtil.getSimpleUml(oldAssoc))
                        .setNamespace(mergeType.getNamespace(), oldAssoc);
            }
        }
        
        // コネクタエンドについてはマージ親に従う
        List<UConnectorEnd> connectors = new ArrayList<UConnectorEnd>(aEnd.getConnectorEnds());
        for (Object mergeCEParent : mergeAsEnd.getConnectorEnds().toArray()) {
            UConnectorEnd mergeConnector = (UConnectorEnd) mergeCEParent;
            if (!IconLoader.containsElement(connectors, mergeConnector, sameIdOnly)) {
                SimpleConnectorEnd connectorEnd = (SimpleConnectorEnd) SimpleUmlUtil.getSimpleUml(mergeConnector);
                connectorEnd.setRole(aEnd);
            }
        }
    }
    
    /**
     * 自身のプロパティに問題が無いか検査する。
     */
    public void validate() {
        // Runs this class's checks first and the inherited checks last.
        this.validateInitialValue();
        this.validateAggregation();
        this.validateAssociationAndClassifier();
        validateNamespace();
        super.validate();
    }
    
    public void validateAssociation(){
        UAssociation assoc = aEnd.getAssociation();
        if (assoc == null) {
            nullErrorMsg(assoc, "association of AssociationEnd");
            return;
        }
        
        if (!entityStore.containsEntity(assoc)) {
            entityStoreErrorMsg(assoc, 
                    assoc.getNameString());
        }
    }
    
    /**
     * UAssociationEndの持つUClassifierについて検査する。
     */
    public void validateType() {
        UClassifier type = aEnd.getType();
        if(type == null){
            nullErrorMsg(aEnd, "type of AssociationEnd/AssociationEndRole");
            return;
        }
        if (!entityStore.containsEntity(type)) {
            entityStoreErrorMsg(type, 
                    "type of AssociationEnd/AssociationEndRole");
        }
    }
    
    /**
     * Reports a missing association, one absent from the entity store, or one whose connections
     * omit this end, and a type that does not list this end; a null type is not reported here.
     */
    public void validateAssociationAndClassifier() {
        UAssociation assoc = aEnd.getAssociation();
        if (assoc == null) {
            nullErrorMsg(aEnd, "association of AssociationEnd/AssociationEndRole");
        }
        if ((assoc != null) && (!entityStore.containsEntity(assoc))) {
            entityStoreErrorMsg(assoc, 
                    "association of AssociationEnd/AssociationEndRole");
        }
        if ((assoc != null) && (!assoc.getConnections().contains(aEnd))) {
            inverseErrorMsg(assoc, 
                    "association of AssociationEnd/AssociationEndRole");
        }
        UClassifier type = aEnd.getType();
        if ((type != null) && (!type.getAssociationEnds().contains(aEnd))) {
            inverseErrorMsg(type, 
                    "type of AssociationEnd/AssociationEndRole");
        }
    }
    
    private void validateInitialValue() {
        UExpression expression = aEnd.getInitialValue();
        if (expression == null) {
            nullErrorMsg(aEnd, "initialValue");
        }
    }
    
    private void validateAggregation() {
        UAggregationKind agg = aEnd.getAggregation();
        if (agg == null) {
            nullErrorMsg(aEnd, "aggregation");
        }
    }
    
    /**
     * 「型の所有ネームスペースが所属する最初のパッケージ」とネームスペースの対応を検査する。
     */
    public void validateNamespace() {
        // Reports only when the end's namespace is a package other than the first package above
        // its type; a null namespace, an untyped end or a non-package namespace passes.
        UNamespace namespace = aEnd.getNamespace();
        UPackage firstPackage = firstParentPackage();
        if (namespace == null || firstPackage == null) {
            return;
        }
        if (namespace instanceof UPackage && namespace != firstPackage) {
            inverseErrorMsg(firstPackage, "firstParentPackage");
        }
    }
    
    private UPackage firstParentPackage() {
        if (aEnd.getType() == null) {
            return null;
        }
        UNamespace namespace = aEnd.getType().getNamespace();
        // Walks up from the type's namespace until it reaches a UPackage.
        while (!(namespace instanceof UPackage)) {
            namespace = namespace.getNamespace();
        }
        return (UPackage) namespace;
    }
    
    public void changeMergeParent(UElement parent) {
        // do nothing
    }
    
    /**
     * An end that is not connection 0 gets connection 0 back, so this assumes a two-ended
     * association; an end with no association yields null.
     */
    static public UAssociationEnd
            getOppositeAssociationEnd(UAssociationEnd aeEnd) {
        
        UAssociation as = aeEnd.getAssociation();
        if (as == null) {
            return null;
        } else {
            if (as.getConnection(0) == aeEnd) {
                return as.getConnection(1);
            } else {
                return as.getConnection(0);
            }
        }
    }
    
    /**
     * アグリゲーションが変化していればtrue、変化していなければfalseを返す。
     * @param kind アグリゲーションの値
     * @return 変化していればtrue
     */
    private boolean shouldChanged(UAggregationKind kind) {
        // Kinds are compared by toString; both null means no change, and exactly one null counts
        // as a change.
        UAggregationKind currentKind = aEnd.getAggregation();
        if (currentKind == null && kind == null) {
            return false;
        }
        if (currentKind != null && kind != null && currentKind.toString()
                .equals(kind.toString())) {
            return false;
        }
        return true;
    }
}
