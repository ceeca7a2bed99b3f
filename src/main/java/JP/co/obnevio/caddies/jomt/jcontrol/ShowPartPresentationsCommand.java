/*
 * Lets the user choose which properties of the selected classifier appear as part shapes inside
 * its presentation, then updates the diagram to match. populateTable builds the rows from the
 * classifier's filtered attributes and association ends, followed by parts found through its
 * composite ends and through part shapes already drawn. Those parts stay in the public parts
 * field, which updateParts reads after the dialog closes, so populate must run before
 * applyPartVisibility, as the inherited execute does. Ticked properties that lack a shape are
 * first linked by connectors where they are association ends, then drawn by one nested creation
 * command.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnector;
import JP.co.obnevio.caddies.uml.Foundation.Core.UConnectorEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleConnector;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import unnamed.AppContext;
import unnamed.ColumnKey;
import unnamed.ElementKey;
import unnamed.ModelDocument;
import unnamed.MultiSelectDialog;
import unnamed.PropertySelectDialog;
import unnamed.FrameWrapper;

public class ShowPartPresentationsCommand extends
		ShowPropertyPresentationsCommand {

    /**
     * パーツのリストです。
     */
    public List parts = new ArrayList();


    /**
     * @param dialog マルチセレクトダイアログ
     * { @inheritDoc }
     */
    public void populate(MultiSelectDialog dialog) {
        // Fills the table and, as a side effect, the parts field that the apply step relies on
        // later.
        populateTable(dialog);
    }

    /**
     * @param selected 選択されたリスト
     * @param presentation 属性を持つプレゼンテーション
     * { @inheritDoc }
     */
    public void applyPartVisibility(List selected, JomtPresentation presentation) {
        // Called by the inherited execute after the dialog returns OK, while its transaction is
        // still open; selected holds the ticked rows.
        updateParts(selected, presentation);
    }

    /**
     * パーツの表示を変更します。
     * @param selectedAttributes ダイアログで表示が選択されたパーツ
     * @param presentation 属性の親となるプレゼンテーション
     */
    public void updateParts(List selectedAttributes, JomtPresentation presentation) {
        // Receives each ticked property that has no part shape inside this presentation yet; being
        // a Set, a property visited twice is still created once.
        Set oppositeElements = new HashSet();
        // This takes every owned attribute without the filtering used for the table, so a shape of
        // a property the dialog never listed is not in selectedAttributes and gets hidden.
        List attributes = ((UClassifier)presentation.getModel()).getOwnedAttributes();
        // If populate never ran on this command object, this list is empty and only owned
        // attributes are considered.
        List propertyList = getParts();
        List properties = new ArrayList();
        properties.addAll(attributes);
        properties.addAll(propertyList);

        updateProperties(selectedAttributes, presentation, oppositeElements, properties);
        // Connectors and new shapes are made only when at least one ticked property lacks a shape;
        // plain visibility toggles need neither.
        if(!oppositeElements.isEmpty()) {
            // Model connectors are created before the shapes; attribute entries of the set are
            // skipped there but still receive shapes below.
            connectAssociationEnds(oppositeElements, attributes);
            createPartPresentations((IClassifierPresentation)presentation, oppositeElements);
        }
    }

    /**
     * 全てのプロパティの表示非表示を更新します。
     * @param selectedAttributes ダイアログで表示が選択されたパーツ
     * @param presentation 属性の親となるプレゼンテーション
     * @param oppositeElements 作成されるプレゼンテーションのモデル要素を格納するセット
     * @param properties プロパティのリスト
     */
    private void updateProperties(List selectedAttributes, JomtPresentation presentation, Set oppositeElements, List properties) {
        // Each property is matched only against shapes nested in this presentation, so shapes of
        // the same property elsewhere are left alone.
        for(int i=0; i<properties.size(); i++){
            UProperty property = (UProperty)properties.get(i);
            IPartPresentation partPresentation = findPartPresentation(property, (IClassifierPresentation)presentation);
            updatePartVisibility(selectedAttributes, oppositeElements, property, partPresentation);
        }
    }

    /**
     * 引数のプレゼンテーションを更新します。
     * @param selectedAttributes ダイアログで表示が選択されたパーツ
     * @param oppositeElements 作成されるプレゼンテーションのモデル要素を格納するセット
     * @param property プレゼンテーションのモデル要素
     * @param partPresentation 更新するプレゼンテーション
     */
    private void updatePartVisibility(List selectedAttributes, Set oppositeElements, UProperty property, IPartPresentation partPresentation) {
        // Four cases: ticked without a shape is queued for creation, ticked with a shape is shown,
        // unticked with a shape is hidden and its relations removed, unticked without a shape
        // needs nothing.
        if(selectedAttributes.contains(property)){
            if(partPresentation == null) {
                oppositeElements.add(property);
            }else {
                partPresentation.setVisibility(true);
            }
        }else if(partPresentation != null){
            partPresentation.setVisibility(false);
            partPresentation.removeRelations();
        }
    }

    /**
     * 引数の要素について、プレゼンテーションを作成します。
     * @param composite パーツプレゼンテーションを所有するプレゼンテーション
     * @param elements 追加する図形要素のリスト
     */
    private void createPartPresentations(IClassifierPresentation composite, Set elements) {
        // One nested command creates all queued shapes; it runs without its own transaction
        // because the one opened by execute is still active.
        CreateModelPresentationCommand command = new CreateModelPresentationCommand();
        command.setUseTransaction(false);
        command.setElements(elements);
        // currentView is the editor that was active when this command was constructed, not
        // necessarily the one active now.
        command.setDiagram(currentView.getDiagram2());
        // Every new shape starts from the same point, and the composite is given as container so
        // the shapes nest inside it.
        command.setLocation(getPartLocation(composite));
        command.setContainerPresentation(composite);
        executeCommand(command);
    }

    /**
     * 引数のプレゼンテーションのスタイルに応じたパーツプレゼンテーションの位置を返します。
     * @param composite プレゼンテーション
     * @return パーツプレゼンテーションの位置
     */
    public Pnt2d getPartLocation(IClassifierPresentation composite) {
        // Stacks fixed offsets below the composite's top: 4, the stereotype height, 15 and 4, then
        // moves 14 right and 14 down. For a composite at (100, 50) with stereotype height 12: 54,
        // 66, 81, 85, giving (114, 99).
        Pnt2d partLocation = composite.getLocation();

        double stereoY = partLocation.y + 4;
        stereoY += composite.getStereotypesHeight();

        double nameY = 15;
        stereoY += nameY;
        stereoY += 4;

        return new Pnt2d(partLocation.x + 14, stereoY + 14);
    }

    /**
     * 引数のプロパティのプレゼンテーションを返します。
     * プロパティのプレゼンテーション集合に所有されていないプロパティを引数とすると、
     * nullが返ります。
     * @param property プレゼンテーション探索対象のプロパティ
     * @param presentation 親となるプレゼンテーション
     * @return 引数のプロパティのプレゼンテーション
     */
    private IPartPresentation findPartPresentation(UProperty property, IClassifierPresentation presentation) {
        // A property with no presentations, null or empty, has no shape to find.
        if(property.getPresentations() == null || property.getPresentations().isEmpty()){
            return null;
        }

        // Returns the first part shape of the property found anywhere in the presentation's nested
        // sub-elements; other presentation kinds are skipped.
        for (Object element : property.getPresentations()) {
            if(!(element instanceof IPartPresentation)){
                continue;

            }
            IPartPresentation attributePresentation = (IPartPresentation)element;

            List allSubElements = presentation.getAllSubElements();
            if(allSubElements.contains(attributePresentation)){
                return attributePresentation;
            }
        }

        return null;
    }

    /**
     * モデルの属性を持つダイアログのテーブルを構築します。
     * 属性は、モデルに定義された属性と、コンポジット先からアソシエーションで
     * 接続された属性、アソシエーションで接続されコンポジット先にコンポジットの対となる
     * 属性の表示を含みます。
     * @param dialog ダイアログ
     */
    public void populateTable(MultiSelectDialog dialog) {
        UClassifier classifier = (UClassifier)getSelectedPresentation().getModel();
        ArrayList attributeElements = new ArrayList();
        // collectPartProperties must follow this call, because it reads attributeElements both to
        // find composite ends and to skip entries already listed.
        collectAttributes(classifier, attributeElements);
        // Appends to the parts field itself, which getParts later returns to updateParts.
        collectPartProperties(classifier, attributeElements, parts);

        List properties = new ArrayList();
        // Attribute rows come first and part rows follow, each in the order its list was filled.
        collectProperties(attributeElements, parts, properties);

        // One row per property and as many columns as the dialog model defines; cells fillRows
        // does not write stay null.
        Object[][] data = new Object[properties.size()][dialog.getModel().getColumnCount()];
        fillRows(properties, data, dialog);
        dialog.setData(data);
    }

    /**
     * 引数のリストの要素をプロパティとして第三引数のリストに追加します。
     * @param attributes 属性のリスト
     * @param parts パーツのリスト
     * @param properties プロパティのリスト
     */
    private void collectProperties(List attributes, List parts, List properties) {
        // Copies both lists in order; each element is cast to UProperty, so any other object in
        // either list raises ClassCastException.
        for(Iterator iter = attributes.iterator(); iter.hasNext();){
            UProperty property = (UProperty)iter.next();
            properties.add(property);
        }
        for(Iterator iter = parts.iterator(); iter.hasNext();){
            UProperty property = (UProperty)iter.next();
            properties.add(property);
        }
    }

    /**
     * 引数のモデルに存在する属性を取得します。
     * @param classifier クラス
     * @param allAttributes 属性のリスト
     */
    private void collectAttributes(UClassifier classifier, List allAttributes) {
        // Keeps properties whose type is not a JUPrimitive, adding association ends whose opposite
        // type is defined and plain attributes; any other property kind is dropped, and a null
        // type passes the primitive check.
        List attributes = classifier.getOwnedAttributes();
        for(int i=0; i<attributes.size(); i++){
            Object property = attributes.get(i);
            if(!(property instanceof UProperty)){
                continue;
            }
            UProperty property2 = (UProperty)property;

            UClassifier type = property2.getType();
            if(type instanceof JUPrimitive){
                continue;
            }

            if(property2 instanceof UAssociationEnd){
                UAssociationEnd associationEnd = (UAssociationEnd)property2;
                SimpleAssociationEnd simpleAssociationEnd = (SimpleAssociationEnd)SimpleUmlUtil.getSimpleUml(associationEnd);
                if(simpleAssociationEnd.isOppositeTypeUndefined()) {
                    continue;
                }

                allAttributes.add(associationEnd);
            }else if(property2 instanceof UAttribute) {
                allAttributes.add(property2);
            }
        }
    }

    /**
     * コンポジット先の関連端と、引数のClassifierが所有するプレゼンテーションのパーツのモデル要素を取得し、第三引数のリストに格納します。
     * プレゼンテーションからはパーツのみ追加されます。
     * @param classifier クラス
     * @param attributeElements 属性のリスト
     * @param parts パーツのリスト
     */
    public void collectPartProperties(UClassifier classifier, List attributeElements, List parts) {
        // Example: if classifier A owns composite end b typed B, and B owns a non-composite end c
        // typed C, then c becomes a part; an end of B typed A itself, or one already among A's
        // attributes, is skipped.
        for(int i=0; i<attributeElements.size(); i++){
            UProperty property = (UProperty)attributeElements.get(i);
            if(!(property instanceof UAssociationEnd) || !property.isComposite()){
                continue;
            }

            UAssociationEnd composite = (UAssociationEnd) property;
            UClassifier small = composite.getType();
            List compositeAttributes = new ArrayList();
            // The composite end's type is filtered by the same rules as the classifier's own
            // properties.
            collectAttributes(small, compositeAttributes);
            for(Iterator iter = compositeAttributes.iterator(); iter.hasNext();){
                UProperty element = (UProperty)iter.next();
                if(!(element instanceof UAssociationEnd) || element.isComposite()){
                    continue;
                }

            	if(element.getType() != classifier && (!attributeElements.contains(element)))
                {
                    parts.add(element);
                }
            }
        }

        // プレゼンテーションからパーツのモデル要素を取得
        List allPresentations = classifier.getPresentations();
        // Each presentation of the classifier is cast to IClassifierPresentation, and models of
        // part shapes nested anywhere in it are added when neither list holds them, so parts drawn
        // earlier keep a row even if the first pass does not reach them.
        for (int i = 0; i < allPresentations.size(); i++) {
        	IClassifierPresentation attrPre = (IClassifierPresentation)allPresentations.get(i);
        	for(Iterator iter = attrPre.getAllSubElements().iterator(); iter.hasNext();){
        		Object element = iter.next();
        		if(!(element instanceof IPartPresentation)){
        			continue;
        		}

                IPartPresentation presentation = (IPartPresentation)element;
        		if(!attributeElements.contains(presentation.getModel()) && !parts.contains(presentation.getModel())) {
                    parts.add(presentation.getModel());
                }
        	}
        }
    }

	private void fillRows(List attributeElements, Object[][] data, MultiSelectDialog dialog) {
        // Column positions are looked up by key, so rows follow whatever column order the dialog
        // model uses.
        int viscol = dialog.getModel().indexOf(ColumnKey.VISIBILITY);
        int elemcol = dialog.getModel().indexOf(ColumnKey.ELEMENT);
        int typecol = dialog.getModel().indexOf(ColumnKey.TYPE);
        int valcol = dialog.getModel().indexOf(ColumnKey.VALUE);
        int notecol = dialog.getModel().indexOf(ColumnKey.DETAIL);
		for (int i = 0; i < attributeElements.size(); i++) {
            // A row whose element is neither an attribute nor an association end stays all null.
            if(attributeElements.get(i) instanceof UAttribute){
            	UAttribute attribute = (UAttribute)attributeElements.get(i);
            	UClassifier type = attribute.getType();
            	TypeExpression typeExp = new TypeExpression(type, attribute.getMultiplicity());
            	fillAttributeRow(attribute, typeExp, data, i, viscol, elemcol, typecol, valcol, notecol);
            }
            else if(attributeElements.get(i) instanceof UAssociationEnd){
            	UAssociationEnd end = (UAssociationEnd)attributeElements.get(i);
            	fillAssociationRow(end, data, i, viscol, elemcol, typecol, valcol, notecol);
            }
		}
	}

    private void fillAttributeRow(
        UAttribute attribute,
        TypeExpression typeExp,
        Object[][] data,
        int i,
        int viscol,
        int elemcol,
        int typecol,
        int valcol,
        int notecol)
    {
        // The cell is Boolean.TRUE only when a visible shape of this attribute lies inside the
        // currently selected presentation.
        data[i][viscol] =  getPropertyVisibility(attribute, (JomtPresentation)getSelectedPresentation());
        data[i][elemcol] =  attribute;
        data[i][typecol] =  typeExp;
        data[i][valcol] =  "";
        data[i][notecol] =  getPropertyIcon(attribute);
    }

    private void fillAssociationRow(UAssociationEnd end, Object[][] data, int i, int viscol, int elemcol, int typecol, int valcol, int notecol) {
        data[i][viscol] = getPropertyVisibility(end, (JomtPresentation)getSelectedPresentation());
        data[i][elemcol] = end;
        // An end with undefined type shows the text UnknownType instead of a type object; its
        // value cell holds the association, where attribute rows hold an empty string.
        if(toSimpleEnd(end).isTypeUndefined()){
            data[i][typecol] = "UnknownType";
        }else{
            data[i][typecol] = end.getType();
        }
        data[i][valcol] = end.getAssociation();
        data[i][notecol] = getPropertyIcon((UProperty)end);
    }

    /**
     * 引数のAssociationEndからSimpleAssociationEndを取得します。
     * @param end AssociationEnd
     * @return SimpleAssociationEnd
     */
    private SimpleAssociationEnd toSimpleEnd(UAssociationEnd end) {
        // Builds a new wrapper on every call against the current project's document.
        ModelDocument document = AppContext.sessionManager.getCurrentProject().doc;
        return new SimpleAssociationEnd(document, end);
    }

    /**
     * ダイアログのタイトルを取得します。
     * @return ダイアログのタイトル
     */
    public String getDialogTitle() {
        return localize("ui.show_part.dialog.title");
    }

    /**
     * マルチセレクトダイアログを作成します。
     * @param target { @inheritDoc }
     */
    public MultiSelectDialog createTableDialog(ElementKey target){
        // The target must be a FrameWrapper whose component is a JFrame.
        return new PropertySelectDialog((JFrame)((FrameWrapper)target).getComponent(), getDialogTitle());
    }

    /**
     * Returns the live field, not a copy, so a caller's changes affect what updateParts later
     * reads.
     */
    public List getParts() {
		return parts;
	}

	/**
     * AssociationEndを接続します。
     * @param elements 図形要素のリスト
     * @param attributes 属性のリスト
     */
    private void connectAssociationEnds(Set elements, List attributes) {
        // Works on a copy so entries can be removed without touching the caller's set; the copy
        // follows HashSet order, so which end of a pair becomes endA is not fixed.
        List toBeConnectedEnds = new ArrayList(elements);

        //Association, AssociationEndを接続する。
        for(int i = toBeConnectedEnds.size() - 1; i >= 0; i--){
            if(toBeConnectedEnds.get(i) instanceof UAttribute){
                toBeConnectedEnds.remove(i);

                continue;
            }

            UAssociationEnd oneEnd = (UAssociationEnd)toBeConnectedEnds.get(i);
            toBeConnectedEnds.remove(oneEnd);
            SimpleProperty simpleProperty = (SimpleProperty)SimpleUmlUtil.getSimpleUml(oneEnd);
            // An end of undefined type was already removed, so it is never paired in either role.
            if(simpleProperty.isTypeUndefined()){
                continue;
            }

            for(int j = toBeConnectedEnds.size() - 1 ; j >= 0; j--){
                if(toBeConnectedEnds.get(j) instanceof UAttribute){
                    continue;
                }

                UAssociationEnd theOtherEnd = (UAssociationEnd)toBeConnectedEnds.get(j);
                SimpleProperty simpleProperty2 = (SimpleProperty)SimpleUmlUtil.getSimpleUml(theOtherEnd);
                if(simpleProperty2.isTypeUndefined()){
                    continue;
                }

                createConnectors(oneEnd, theOtherEnd);
            }
        }
    }

    /**
     * 属性を接続します。
     * @param endA 属性
     * @param endB 属性
     */
    private void createConnectors(UAssociationEnd endA, UAssociationEnd endB) {
        // An end without an owner cannot own or join a connector, so nothing is created.
        if(endA.getOwner() == null || endB.getOwner() == null){
            return;
        }
        UClassifier typeA = endA.getType();
        UClassifier typeB = endB.getType();
        // Each opposite association end of typeA that is typed typeB marks an association between
        // the two types on which a connector can be based.
        List ends = typeA.getOppositeAssociationEnds();
        for(int i = ends.size() - 1; i >= 0; i--){
            UAssociationEnd theOpposite = (UAssociationEnd)ends.get(i);
            if(theOpposite.getType().equals(typeB)){
                /*
                 * まだ接続されていないならば、おおもとAssociationのend2を下の例の場合dへ接続する。
                 *    A--B             a--b
                 *    aのパーツをB cとし、cとdとを接続する。
                 *    C─D             c~d
                 */
                UAssociationEnd target = theOpposite.getAssociation().getConnection(0);
                if(theOpposite.equals(target)){
                    //自分自身を指している場合は、反対側を。
                    target = theOpposite.getAssociation().getConnection(1);
                }

                // Creation is skipped when endA already has a connector whose roles are only endA
                // and endB, so rerunning the command does not duplicate the link.
                boolean alreadyConnectOnlyTo = false;
                List connections = endA.getConnectorEnds();
                for(int j = connections.size() - 1; j >= 0; j--){
                    UConnectorEnd p = (UConnectorEnd)connections.get(j);
                    UConnector ac = (UConnector)p.getAssociation();
                    if(connectsOnlyTo(ac, endA, endB)) {
                        alreadyConnectOnlyTo = true;
                        break;
                    }
                }
                if(!alreadyConnectOnlyTo){
                    ModelDocument document = AppContext.sessionManager.getCurrentProject().doc;
                    SimpleConnector connector = new SimpleConnector(document);
                    // The connector is owned by endA's owner, has the two ends as roles, and is
                    // based on the association found between typeA and typeB.
                    connector.createConnector(endA.getOwner(), new UConnectableElement[] {endA, endB}, new ArrayList(2));
                    connector.setBase(target.getAssociation());
                }
            }
        }
    }

    /**
     * 第一引数のコネクタが第二引数と第三引数の要素のみを接続しているか否か判別します。
     * @param connector 判別対象のコネクタ
     * @param classifier1 関連端
     * @param classifier2 関連端
     * @return 第一引数のコネクタのロールが第二引数と第三引数のみの場合はtrue、そうでない場合はfalse
     */
    private boolean connectsOnlyTo(UConnector connector, UAssociationEnd classifier1, UAssociationEnd classifier2) {
    	// Roles are compared by identity; a connector with no connections, or whose roles are only
    	// one of the two ends, also counts as connecting only to them.
    	List connections = connector.getConnections();
        for(int i=connections.size()-1; i>=0; i--){
            UConnectorEnd connection = (UConnectorEnd)connections.get(i);
            UConnectableElement role = connection.getRole();
            if(role != classifier1 && role != classifier2){
                return false;
            }
        }

        return true;
    }
}
