/*
 * Lets the user choose which ports appear on a selected classifier shape or part shape, then
 * updates the diagram to match. For a classifier the rows are its owned ports; for a part they are
 * the UPort entries among its type's owned ports, and none when that type is undefined. Applying
 * the choice shows existing port shapes with their connectors, hides unticked ones and removes
 * their relations, and creates shapes for ticked ports lacking one at a point derived from the
 * container's location. Port shapes are matched through the container's clients, not its nested
 * sub-elements.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPortPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPort;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleProperty;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;

import unnamed.ColumnKey;
import unnamed.ElementKey;
import unnamed.ModelElementKindDialog;
import unnamed.MultiSelectDialog;
import unnamed.FrameWrapper;

public class ShowPortPresentationsCommand extends
		ShowPropertyPresentationsCommand {

    /**
     * {@inheritDoc}
     */
    public void populate(MultiSelectDialog dialog) {
        // Only fills the table; the apply step recomputes the ports itself, so no state is kept
        // between the two.
        populateTable(dialog);
    }

    /**
     * コネクタ情報と共にIPortPresentationの表示を行います。
     * {@inheritDoc}
     */
    public void applyPartVisibility(List selected, JomtPresentation presentation) {
        // Runs inside the transaction opened by the inherited execute.
        updatePortVisibility(selected, presentation);
    }

    /**
     * 選択されたプレゼンテーションのポートを持つダイアログのテーブルを構築します。
     * @param dialog ダイアログ
     */
    public void populateTable(MultiSelectDialog dialog) {
        // A selection that is neither a classifier nor a part shape gets no table data.
        if(getSelectedPresentation() instanceof IClassifierPresentation){
            UClassifier classifier = (UClassifier)getSelectedPresentation().getModel();

            // Rows follow getOwnedPorts directly; each entry is cast to UPort while filling,
            // unlike the filtered part branch.
            Object[][] data = new Object[classifier.getOwnedPorts().size()][dialog.getModel().getColumnCount()];
            fillOwnedPortRows(classifier, data, dialog);
            dialog.setData(data);
        } else if(getSelectedPresentation() instanceof IPartPresentation){
        	List properties = new ArrayList();
        	SimpleProperty simpleProperty = (SimpleProperty)SimpleUmlUtil.getSimpleUml((UProperty)getSelectedPresentation().getModel());
        	List portList = new ArrayList();

        	// A part whose type is undefined gets an empty table.
        	if(!simpleProperty.isTypeUndefined()){
        		portList.addAll(((UProperty)getSelectedPresentation().getModel()).getType().getOwnedPorts());
        	}

        	for (int i = 0; i < portList.size(); i++) {
				if(portList.get(i) instanceof UPort)
					properties.add(portList.get(i));
			}

        	Object[][] data = new Object[properties.size()][dialog.getModel().getColumnCount()];

        	fillPortRows(properties, data, dialog);
            dialog.setData(data);
        }
    }

    private void fillOwnedPortRows(
        UClassifier classifier,
        Object[][] data,
        MultiSelectDialog dialog)
    {
        // Only visibility, element and detail cells are written, the detail holding type with
        // multiplicity; other cells stay null.
        int visibilityColumnIndex = dialog.getModel().indexOf(ColumnKey.VISIBILITY);
        int elementColumnIndex = dialog.getModel().indexOf(ColumnKey.ELEMENT);
        int detailColumnIndex = dialog.getModel().indexOf(ColumnKey.DETAIL);

		List ports = classifier.getOwnedPorts();
        for(int i=0; i<ports.size(); i++){
        	UPort port = (UPort)ports.get(i);
        	UClassifier type = port.getType();
        	TypeExpression typeExp = new TypeExpression(type, port.getMultiplicity());

        	data[i][visibilityColumnIndex] =  getPropertyVisibility(port, (JomtPresentation)getSelectedPresentation());
            data[i][elementColumnIndex] =  port;
            data[i][detailColumnIndex] =  typeExp;
        }
    }

    /**
     * Same cell layout as fillOwnedPortRows, but from a list already reduced to UPort entries.
     */
    private void fillPortRows(List partPorts, Object[][] data, MultiSelectDialog dialog){
        int visibilityColumnIndex = dialog.getModel().indexOf(ColumnKey.VISIBILITY);
        int elementColumnIndex = dialog.getModel().indexOf(ColumnKey.ELEMENT);
        int detailColumnIndex = dialog.getModel().indexOf(ColumnKey.DETAIL);

        for(int i=0; i<partPorts.size(); i++){
        	UPort port = (UPort)partPorts.get(i);
        	UClassifier type = port.getType();
        	TypeExpression typeExp = new TypeExpression(type, port.getMultiplicity());

        	data[i][visibilityColumnIndex] =  getPropertyVisibility(port, (JomtPresentation)getSelectedPresentation());
            data[i][elementColumnIndex] =  port;
            data[i][detailColumnIndex] =  typeExp;
        }
    }

    /**
     * ポートの表示を変更します。
     * @param properties ダイアログで表示が選択されたポート
     * @param presentation パーツの親となるプレゼンテーション
     */
    public void updatePortVisibility(List properties, JomtPresentation presentation){
        Set portElements = new HashSet();
        List ports = getPorts(presentation);

        for(int i=0; i<ports.size(); i++){
            UProperty port = (UProperty)ports.get(i);
            IPortPresentation portPresentation = findPortPresentation(port, presentation);
            // Same four cases as for parts, except that a ticked port with a shape is shown
            // together with its connectors.
            if(properties.contains(port)){
                if(portPresentation == null) {
                    portElements.add(port);
                }else {
                    portPresentation.setVisibility(true);
                    showConnectors(portPresentation);
                }
            }else if(portPresentation != null){
                portPresentation.setVisibility(false);
                portPresentation.removeRelations();
            }
        }

        if(!portElements.isEmpty()) {
            // The container is cast to IRectPresentation to compute the location and nest the new
            // shapes.
            createPortPresentations((IRectPresentation)presentation, portElements);
        }
    }

    /**
     * 引数のポートプレゼンテーションのコネクタを表示します。
     */
    private void showConnectors(IPortPresentation portPresentation) {
        // Runs without its own transaction so it joins the one opened by execute.
        ShowConnectorsCommand command = new ShowConnectorsCommand();
        command.setUseTransaction(false);
        command.setPresentation(portPresentation);
        executeCommand(command);
    }

    /**
     * 引数のプレゼンテーションが持つModelElementのポートを全て取得します。
     * @param presentation プレゼンテーション
     * @return modelElementに設定されたポートのリスト
     */
    private List getPorts(JomtPresentation presentation) {
        List ports = new ArrayList(0);
        // Any other presentation kind yields an empty list, and a part with no type contributes no
        // ports.
        if(presentation instanceof IClassifierPresentation){
            ports.addAll(((UClassifier)presentation.getModel()).getOwnedPorts());
        }else if(presentation instanceof IPartPresentation){
            UClassifier type = ((UProperty)presentation.getModel()).getType();
            if(type != null){
                ports.addAll(type.getOwnedPorts());
            }
        }
        return ports;
    }

    /**
     * 引数のプロパティのプレゼンテーションを返します。
     * プロパティのプレゼンテーション集合に所有されていないプロパティを引数とすると、
     * nullが返ります。
     * @param property プレゼンテーション探索対象のプロパティ
     * @param presentation 親となるプレゼンテーション
     * @return 引数のプロパティのプレゼンテーション
     */
    private IPortPresentation findPortPresentation(UProperty property, JomtPresentation presentation) {
        if(property.getPresentations() == null || property.getPresentations().isEmpty()){
            return null;
        }

        // Returns the first port shape of the port that is among the presentation's clients; other
        // presentation kinds are skipped.
        for (Object element : property.getPresentations()) {
            if(!(element instanceof IPortPresentation)){
                continue;
            }
            IPortPresentation portPresentation = (IPortPresentation)element;

            if(presentation.getClients().contains(portPresentation)){
                return portPresentation;
            }
        }

        return null;
    }


    /**
     * 引数の要素について、プレゼンテーションを作成します。
     * @param partPresentation パーツプレゼンテーションを所有するプレゼンテーション
     * @param elements 追加する図形要素のリスト
     */
    private void createPortPresentations(IRectPresentation partPresentation, Set elements) {
        CreateModelPresentationCommand command = new CreateModelPresentationCommand();
        // Shares the caller's transaction; all new port shapes start at the same point, contained
        // by the given shape.
        command.setUseTransaction(false);
        command.setElements(elements);
        command.setDiagram(currentView.getDiagram2());
        command.setLocation(getPortLocation(partPresentation));
        command.setContainerPresentation(partPresentation);
        executeCommand(command);
    }

    /**
     * 引数のプレゼンテーションのスタイルに応じたポートプレゼンテーションの位置を返します。
     * @param partPresentation プレゼンテーション
     * @return ポートプレゼンテーションの位置
     */
    public Pnt2d getPortLocation(IRectPresentation partPresentation) {
        // Places new ports 14 left of and 14 below the container's location: a container at (100,
        // 50) gives (86, 64).
        Pnt2d presentationLocation = partPresentation.getLocation();
        double x = presentationLocation.x;
        double y = presentationLocation.y;
        x -= 14;
        y += 14;

        return new Pnt2d(x, y);
    }

    /**
     * ダイアログのタイトルを取得します。
     * @return ダイアログのタイトル
     */
    public String getDialogTitle() {
        return localize("ui.show_port.dialog.title");
    }

    /**
     * ポート表示のマルチセレクトダイアログを作成します。
     * @param target { @inheritDoc }
     */
    public MultiSelectDialog createTableDialog(ElementKey target) {
        // The target is cast to FrameWrapper and its component to JFrame, which becomes the
        // dialog's parent.
        return new ModelElementKindDialog((JFrame)((FrameWrapper)target).getComponent(), getDialogTitle());
    }
}
