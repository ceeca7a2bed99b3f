/*
 * Brings a diagram in line with a list of element specs. It finds the diagram of the configured
 * type and name in the owning package, or creates one. It then removes presentations of
 * classifiers and relations that no spec names, adds or updates a presentation for each spec, adds
 * relation lines and resizes labels. All of this runs in one optional transaction in execute, and
 * any exception rolls the run back and is printed to standard output. The public fields must be
 * set first: subclasses set the type and the creating command, and callers set the package, name
 * and specs.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.jomt.jmodel.BinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.JomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.LabelPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UGeneralizableElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.DiagramNodeInfo;
import unnamed.EntityStore;
import unnamed.ModelDocument;
import unnamed.RelationPresenter;
import unnamed.Paint;

/**
 * Create or Update Diagram コマンド
 *<p>
 */
public class CreateOrUpdateDiagramCommand extends BaseCommand {

	/** Diagram Type */
	public String diagramType = "Class Diagram";

	/** Diagram command */
	public CreateDiagramFromPrjCommand diagramCommand = null;

	/** Owning package */
	public UPackage owningPackage = null;

	/** The wanted diagram name */
	public String diagramName = null;

	/** Elements to show in the created diagram */
	public List elementSpecs = null;

	/** The Diagram to be created or updated */
	public UDiagram diagram = null;

	/**
	 * There shall be only one diagram with a
	 * given type and name in a package.
	 * So if this method finds diagram of type and name
	 * it returns that diagram, otherwise it creates one.
	 * @return diagram
	 * @throws IllegalModelTypeException if the diagram cannot be created
	 */
	public UDiagram getOrCreateDiagram() throws IllegalModelTypeException {

		// owningPackage must be set before this call. The first diagram whose type and name both
		// match is returned. With diagramName null, String.equals(null) is false, so no diagram
		// matches and a new one is always created.
		Iterator it = owningPackage.getAllOwnedElements().iterator();
		while(it.hasNext()) {

			UElement ele = (UElement)it.next();
			if(!(ele instanceof UDiagram)) {continue;}

			UDiagram diagram = (UDiagram)ele;
			if(diagram.getDiagramType().equals(this.diagramType) &&
				diagram.getNameString().equals(this.diagramName)) {
				return diagram;
			}
		}
		return this.createDiagram();
	}

	/**
	 * Create diagram
	 * @return created UDiagram
	 * @throws IllegalModelTypeException if the diagram cannot be created
	 */
	private UDiagram createDiagram() throws IllegalModelTypeException {
		ModelDocument doc = AppContext.sessionManager.getCurrentProject().doc;
		// diagramCommand is null in this class and is set by the subclasses, which choose what
		// kind of diagram is built.
		UDiagram diagram = diagramCommand.createDiagram(doc, this.owningPackage);
		// Without a name, the diagram keeps whatever name the delegated command gave it.
		if(diagramName != null) {
			diagram.setNameString(this.diagramName);
		}
		return diagram;
	}

	/**
	 * コマンドを実行する。<br>
	 */
	public void execute() {
		EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
		try {
			if (useTransaction) {
				doc.startTransaction();
			}
			// The order matters. Stale presentations are removed before building, so the relation
			// pass in buildPresentations starts only from kept or new nodes. Labels are resized
			// last, once the list also holds the relation lines.
			this.diagram = getOrCreateDiagram();
			removeStalePresentations(this.diagram);
			List presentations = buildPresentations(this.diagram);
			resizeLabels(presentations);
			if (useTransaction) {
				doc.commitTransaction();
			}
		} catch (Exception e) {
			// The rollback covers whatever creation, removal and building had done. this.diagram
			// still holds the diagram if it was found or created before the failure.
			if (useTransaction) {
				doc.rollbackTransaction();
			}
			System.out.println(e);
		}
	}

	/**
	 * Remove stale presentations.
	 * They are classifier or relation presentations that are no longer
	 * part of wanted elements, and shall be removed.
	 */
	private void removeStalePresentations(UDiagram diagram) {
		// Candidates are gathered first and removed in a single call afterwards, so the diagram's
		// presentation collection is not changed while it is being iterated.
		List removes = new ArrayList();
		Iterator it = diagram.getPresentations().iterator();
		while(it.hasNext()) {
			UPresentation pre = (UPresentation)it.next();
			// A presentation is removed when isStale returns false. That happens when it has a
			// model that is a classifier, or is a binary relation presentation, and no spec names
			// that model.
			if(this.isStale(pre)) {continue;}
			removes.add(pre);
		}

		UPresentation[] pres = (UPresentation[])removes.toArray(
				new UPresentation[0]);

		DeleteFromDgmCommand.removePresentationsFromDiagram(
			AppContext.sessionManager.getCurrentProject().doc, diagram, pres);

	}

	/**
	 * この図に含まれるモデル要素のプレゼンテーションを生成する。<br>
	 *
	 * @param d UDiagram
	 * @return プレゼンテーションのList
	 * @throws IllegalModelTypeException 非対応の<code>UDiagram</code>が指定された場合。<br>
	 */
	private List buildPresentations(UDiagram d) throws IllegalModelTypeException {
		EntityStore doc = AppContext.sessionManager.getCurrentProject().doc;
		SimpleDiagram smpDiagram = new SimpleDiagram(doc, d);
		List presentations = new ArrayList();	//生成したプレゼンテーションと接続線を入れる
														//仮サイズ変更用

		Iterator it = elementSpecs.iterator();
		while (it.hasNext()) {
			DiagramNodeInfo info = (DiagramNodeInfo)it.next();
			UModelElement ele = info.getModelElement();
			// Specs without a model element are skipped and produce nothing.
			if (ele == null) continue;
			IUPresentation pre = findPresentation(d, ele);
			// A presentation already on the diagram is reused. Only its color (when the spec gives
			// one) and, for classifiers, the attribute and operation visibility are updated. It is
			// not added to the returned list.
			if (pre != null && pre instanceof ILabelPresentation) {
				ILabelPresentation lp = (ILabelPresentation)pre;
				if(info.getOwner() != null) {
					((LabelPresentation)lp).setBodyColor(info.getOwner());
				}
				if(lp instanceof IClassifierPresentation) {
					((IClassifierPresentation)lp).setAllAttributeVisibility(info.isFixed());
					((IClassifierPresentation)lp).setAllOperationVisibility(info.isVisible());
				}
				continue;
			}
			// Elements that have no presentation kind for this diagram give null and are skipped.
			JomtPresentation lp = CreateModelPresentationCommand.createPresentationFor(d, ele);
			if (lp == null) continue;
			this.arrangeClassifier(lp);
			doc.addEntity(lp);
			smpDiagram.addPresentation(lp, ele);

			//座標を指定する
			Pnt2d pos = info.getOffset();
			// The spec's location is subtracted from the offset as a fraction of the default size.
			// Example: offset (100, 50), default size 80 by 40 and location (0.5, 0.5) give the
			// location (60, 30).
			if (pos != null && lp instanceof LabelPresentation) {
				double width = ((LabelPresentation)lp).getDefaultWidth();
				double height = ((LabelPresentation)lp).getDefaultHeight();
				Pnt2d locate = info.getLocation();
				double x = pos.getX() - width  * locate.x;
				double y = pos.getY() - height * locate.y;
				lp.setLocation(new Pnt2d(x, y));
			}


			//色付け
			Paint vb = info.getOwner();
			// A spec color is applied only to label presentations. Without one, the default body
			// color is set, which requires the new presentation to be a rect presentation.
			if (vb != null) {
				if (lp instanceof LabelPresentation) {
					((LabelPresentation)lp).setBodyColor(vb);
				}
			}
			else {
				((IRectPresentation)lp).setBodyColorWithDefault();
			}

			// Attribute visibility follows the spec's isFixed value and operation visibility its
			// isVisible value, as for reused presentations above.
			if(lp instanceof IClassifierPresentation) {
				((IClassifierPresentation)lp).setAllAttributeVisibility(info.isFixed());
				((IClassifierPresentation)lp).setAllOperationVisibility(info.isVisible());
			}
			presentations.add(lp);
		}

		//関係線追加
		List presentations_dep = new ArrayList();
		// A copy of the diagram's presentations is taken after all nodes were added. The loop
		// therefore covers reused and new nodes alike and is not affected by anything created
		// during the pass.
		presentations_dep.addAll(d.getPresentations());
		it = presentations_dep.iterator();

		while( it.hasNext() ) {
			UPresentation pre = (UPresentation)it.next();
			if(!(pre instanceof ILabelPresentation)) {
				continue;
			}
			UModelElement ume = ((ILabelPresentation)pre).getModel();
			// Relation lines are built from each classifier or package node, filtered by the
			// specs, and added to the returned list. The model is cast to a generalizable element
			// for the presenter.
			if(ume instanceof UClassifier || ume instanceof UPackage ) {
				RelationPresenter rp = new RelationPresenter(d, (UGeneralizableElement)ume, pre);
				rp.setFilter(elementSpecs);
				List presentation = rp.create();
				presentations.addAll(presentation);
			}

		}
		return presentations;
	}

	/**
	 * プレゼンテーションを検索する。<br>
	 *
	 * @param d 検索範囲の図
	 * @param e プレゼンテーションが表現するモデル要素
	 * @return プレゼンテーション
	 */
	private IUPresentation findPresentation(UDiagram d, UModelElement e) {
		Iterator it = d.getPresentations().iterator();
		while (it.hasNext()){
			UPresentation pre = (UPresentation)it.next();
			// Matching is by object identity, and the first match is returned. null means the
			// element is not on the diagram.
			if (e == pre.getModel()) {
				return (IUPresentation)pre;
			}
		}
		return null;
	}

	/**
	 * プレゼンテーションを図に残すかどうかを判定する。<br>
	 *
	 * @param pre 既存のプレゼンテーション
	 * @return 残す場合、true。<br>
	 */
	private boolean isStale(UPresentation pre) {
		// Returning true keeps the presentation. That covers presentations without a model, those
		// whose model is not a classifier and that are not binary relations, and those whose model
		// some spec names.
		if (pre.getModel() == null) {
			return true;
		}
		if ( !(pre.getModel() instanceof UClassifier) &&
				!(pre instanceof BinaryRelationPresentation)) {

			return true;
		}
		Iterator it = elementSpecs.iterator();
		while (it.hasNext()) {
			DiagramNodeInfo info = (DiagramNodeInfo)it.next();
			if (info.getModelElement() == pre.getModel()) {
				return true;
			}
		}
		return false;
	}

	public void arrangeClassifier(IUPresentation lp)  {
		// Only classifier presentations get the classifier display settings; anything else is left
		// unchanged.
		if (!(lp instanceof IClassifierPresentation)) return;
		ClassifierFactory.applyClassifierDisplay((IClassifierPresentation)lp);
	}

	/**
	 * プレゼンテーションのラベル幅を設定する。<br>
	 *
	 * @param iList プレゼンテーションのList
	 */
	private void resizeLabels(List iList) {
		Iterator it = iList.iterator();
	while (it.hasNext()) {
		IUPresentation pre = (IUPresentation)it.next();
		// Only label presentations are resized; other entries in the list are passed over.
		if(pre instanceof ILabelPresentation) {
			((ILabelPresentation)pre).resize();
		}

		}
	}
}
