/*
 * Creates a mind-map diagram from the project view. isValidTarget accepts classifiers other than
 * ER entities and domains, and packages other than schemas and ER models, while createElement
 * supplies the current model as the parent. buildDiagram creates the diagram and copies the
 * applied style's built-in values into it. createModel then gives it a centered root topic, and
 * afterDiagramCreated can scroll the editor to that root.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.er.EREntity;
import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.MMTopicPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleMindMapDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.mindmap.UMindMapDiagram;

import unnamed.AppContext;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MMTopicUtil;
import unnamed.MindMapUtil;
import unnamed.PresentationUtils;
import unnamed.ResourceManager;
import unnamed.ElementUtil;

public class CreateMindMapDiagramFromPrjCommand
	extends CreateDiagramFromPrjCommand {

	/**
	 * createDiagram() メソッドで図を生成する親オブジェクトの型判定用メソッドです.
	 * @param obj 選択された要素
	 * @return true だったらdiagramを作れる条件を満たしています.
	 */
	public boolean isValidTarget(Object obj) {

		if ((obj instanceof UClassifier)
			&& (!(obj instanceof EREntity))
		    && !SimpleClassifier.isDomain((UClassifier) obj)) {
			return true;
		} else if (obj instanceof UPackage) {
			UPackage pkg = (UPackage) obj;
			SimplePackage simplePackage = 
				(SimplePackage) SimpleUmlUtil.getSimpleUml(pkg);
			if (simplePackage.isSchema()) {
				return false;
			}
			// A package qualifies only when it is not a schema and, if it is a model, not an ER
			// model.
			if (simplePackage instanceof SimpleModel) {
				if (((SimpleModel) simplePackage).isERModel()) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @return UNamespaceからUDiagramを作る場合の親NameSpace
	 */
	public UModelElement createElement() {

		return ElementUtil.getCurrentModel();
	}

	/**
	 * UModelElement を与えて、ダイアグラムを作る。
	 * @param doc EntityStore
	 * @param parent UDiagramの親になる UModelElement
	 * @return 作成されたダイアグラム
	 */
	public UDiagram buildDiagram(EntityStore doc, UModelElement parent) {

		SimpleMindMapDiagram sd = new SimpleMindMapDiagram(doc);
		UDiagram d = sd.createDiagram((UNamespace) parent);
		sd.setDiagramType("MindMap");
		
		/** 適用スタイルが未設定の場合 */
		if (getAppliedStyleName() == null ||
			getAppliedStyleName().equals("")) {

			MindMapUtil.getMindMapProperty().setValue(
				"mindmap_style.applied",
				"basic");
			MindMapUtil.getMindMapProperty().store(null);
		}
		/** 適用するスタイルに変更 */
		String applied = getAppliedStyleName();
		String[] built_in =
			MindMapUtil.getMindMapProperty().getTemplateItems("mindmap_style.built_in.template");
		for (int i = 0; i < built_in.length; ++i) {
            String key =
                applied +
                "." +
                built_in[i];
			String value = MindMapUtil.getMindMapProperty()
				                      .getStringWithDefault(key);
			MMTopicUtil.putStyleMap(d, built_in[i], value);
		}

		return d;
	}

	/**
	 * @return 現在選択されているデザインテンプレートの名前
	 */
	private String getAppliedStyleName() {

		return MindMapUtil.getMindMapProperty().getAppliedTemplate();
	}

	/**
	 * @return 作成されるダイアグラムの名前
	 */
	public String computeDiagramName() {

		// mindMapDiagramNum is post-incremented, so each new diagram gets the next number.
		return ResourceManager.getProjectViewMessages().getString("uml.mindmap_diagram.label")
			+ AppContext.recentHistory.getCurrentProject().mindMapDiagramNum++;
	}

	/**
	 * @throws JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException
	 */
	public void createModel() throws IllegalModelTypeException {

		// モデルをつくる．個々のdiagram種に依存
		IMMTopicPresentation present = new MMTopicPresentation();
		// The root topic starts at (200, 200).
		present.setLocation(new Pnt2d(200.0, 200.0));
		// Depth is one less than the diagram's presentation count, e.g. 0 existing presentations
		// gives -1.
		present.setDepth(PresentationUtils.countPresentations(getDiagram()) - 1);

		EntityStore doc = AppContext.recentHistory.getCurrentProject().doc;

		UMindMapDiagram diagram = (UMindMapDiagram) getDiagram();
		SimpleMindMapDiagram sd = new SimpleMindMapDiagram(doc, diagram);

		// The root takes position center and the diagram's name as its text.
		diagram.setRoot(present);
		present.setDiagram(diagram);
		present.setPosition("center");
		present.setText(diagram.getNameString());

		doc.addEntity(present);
		sd.addPresentation(present, null);

		// 次にEditorにModelのselectを送る．
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		// Selection is sent only when the active editor shows this new diagram.
		if (editor != null) {
			if (editor.getDiagram2() == getDiagram()) {
				editor.setSelected(true);
			}
		}
	}

	/**
	 * ダイアグラム作成成功後の動作を行います.
	 */
	public void afterDiagramCreated(UDiagram diagram) {
		// Centering happens only when the basic.show_root_at_the_center preference is on and the
		// active editor holds a mind map that has a root.
		boolean showRootAtCenter = AppContext.viewPreferences.getBooleanWithDefault(
			"basic.show_root_at_the_center");

		if (showRootAtCenter) {
			DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();

			if (editor == null
				|| !MindMapUtil.isMindMap(editor.getDiagram2())) {
				return;
			}
			IMMTopicPresentation root =
				((UMindMapDiagram) editor.getDiagram2()).getRoot();
			if (root != null) {
				editor.centerOn(root);
			}
		}
	}
}
