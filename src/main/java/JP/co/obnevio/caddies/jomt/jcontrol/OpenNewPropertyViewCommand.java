/*
 * Base for commands that open a separate property dialog for one model element. The element is
 * either set beforehand through setModelElement or, if still null when execute runs, fetched from
 * the subclass's findModelElement; with neither, execute does nothing. showPropertyDialog then
 * builds a fresh editor and dialog for the current project and titles the dialog by element type.
 * It loads the element and registers both windows with the session manager before showing the
 * dialog.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;

import java.awt.Point;

import unnamed.ElementKey;
import unnamed.ViewController;
import unnamed.ResourceManager;
import unnamed.PropertyPanel;
import unnamed.BaseCommand;
import unnamed.AppContext;
import unnamed.DiagramEditorPanel;
import unnamed.MapViewAdapter;
import unnamed.ElementPropertyView;
import unnamed.MessageView;

/**
 * プロパティ・ビュー上から新しくモデルを作るためのコマンドクラスです。<br>
 * このクラスのインスタンスは直接の使用は不可能です。
 * 継承して使用します。
 */
public abstract class OpenNewPropertyViewCommand extends BaseCommand {


	/** モデル要素 */
	private UModelElement modelElement;

	/**
	 * コンストラクタです。
	 */
	public OpenNewPropertyViewCommand() {
	}

	/**
	 * 新しく作られる要素を設定します。
	 * @param modelElement 新しく作られる要素
	 */
	public void setModelElement(UModelElement modelElement) {
		// Setting a non-null element here before execute skips findModelElement.
		this.modelElement = modelElement;
	}

	/**
	 * 新しく作られる要素のプロパティを開きます。
	 */
	public void execute() {
		try {
			// 要素が未設定なら派生クラスから取得する
			if (modelElement == null) {
				// The looked-up element is kept in the field, so a later execute on the same
				// instance reuses it without a new lookup.
				modelElement = findModelElement();
				if (modelElement == null) { return; }
			}

            showPropertyDialog();

		} catch (Exception ex) {
            // Any exception from the lookup or the dialog setup is reported here rather than
            // thrown to the caller.
            MessageView.reportException(ex);
        }
	}

	/**
	 * 新しく作られる要素を取得します。
	 * @return 新しく作られる要素
	 */
	abstract public UModelElement findModelElement();

	/**
	 * プロパティダイアログをオープンします。
	 */
	private void showPropertyDialog() {

		Project project = AppContext.recentHistory.getCurrentProject();
		// The project pane's wrapper is cast to ElementKey and serves as the controller's entry
		// and, for a UModel, as the cursor source.
		ElementKey entry = (ElementKey) AppContext.sessionManager.getProjectPane().getWrapper();
		DiagramEditorPanel editor = new DiagramEditorPanel(new MapViewAdapter(new ElementPropertyView(project)));
		ViewController view = new ViewController(editor, entry, true);

		String title = null;
		// The first matching type wins, so the order of these checks decides the title when an
		// element matches more than one. An element matching none of them gets the method-property
		// title.
		if (modelElement instanceof UAttribute) {
			title = ResourceManager.getInstance().getString("ui.dialog.attribute_property.title");
		} else if (modelElement instanceof UClassifier) {
			title = ResourceManager.getInstance().getString("ui.dialog.classifier_property.title");
		} else if (modelElement instanceof UAssociation) {
			title = ResourceManager.getInstance().getString("ui.dialog.association_property.title");
		} else if (modelElement instanceof UModel) {
			title = ResourceManager.getInstance().getString("ui.set_customized_icon_dialog.title");
		} else {

			title = ResourceManager.getInstance().getString("ui.dialog.method_property.title");
		}
		view.getDialog().setText(title);
		// The dialog always opens at position 200,200 with a size of 300 by 350.
		view.getDialog().setLocation(new Point(200, 200));
		view.getDialog().setSize(300, 350);
		editor.getModelHandle().resize(100, 100);
		// Only a UModel takes its dialog cursor from the active frame's element key.
		if (modelElement instanceof UModel) {
			view.getDialog().setCursor(entry.getCursor());
		}
		// The element is loaded and both windows are registered before the dialog is made visible.
		editor.propagateElement(modelElement);
		AppContext.sessionManager.addPropertyWindow(view);
		AppContext.sessionManager.addGraphWindow(editor);
		view.getDialog().window.setVisible(true);
	}

    /**
     * ツリー上で選択されている要素があるPanelを取得する
     * @return ツリーで選択されているPanel
     */
    public PropertyPanel getSelectedItem(){
        return AppContext.sessionManager.getPropertyView().getModelHandle().getPresentation().getCurrentTab();
    }

}
