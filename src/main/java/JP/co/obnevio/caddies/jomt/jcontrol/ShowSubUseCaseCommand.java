/*
 * Expands onto the diagram the use cases that the single selected use case includes. For each
 * include that getAdditionInvs returns, the base use case gets an include edge from the selection.
 * If the base already has presentations on this diagram, each one without such an edge gets one.
 * Otherwise a new use case presentation is created, placed by findNewLocation and avoidOverlap,
 * and linked. All changes run in one transaction on the current project's document, and the
 * editor's selection highlighting is cleared afterwards.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.golf.model.BadTransactionException;
import JP.co.obnevio.caddies.jomt.jmodel.IIncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IUseCasePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IncludePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.UseCasePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UInclude;
import JP.co.obnevio.caddies.uml.BehavioralElements.UseCases.UUseCase;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ActiveFigure;
import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.ClassifierFactory;
import unnamed.DiagramEditorView;
import unnamed.EntityStore;
import unnamed.MessageView;

/**
 * 関連するユースケース展開のコントローラクラスです。
 */
public class ShowSubUseCaseCommand extends BaseCommand {

	public void execute(){
		EntityStore doc =
			AppContext.recentHistory.getCurrentProject().doc;
		try{
			UPresentation[] p =
			AppContext.sessionManager.getActiveDiagramEditor().getPresentations();
			// Acts only when exactly one presentation is selected; a null array, no selection or
			// several selected items end the command without change.
			if(p == null || p.length != 1) return;
			if(!(p[0] instanceof IUseCasePresentation))return;
			IUseCasePresentation ps = (IUseCasePresentation)p[0];
			UUseCase useCase = (UUseCase) ps.getModel();
			List ucs = new ArrayList();
			// Each element is an UInclude, and its base is collected, so ucs has one entry per
			// include even when two includes share a base.
			List includes = useCase.getAdditionInvs();
			for(int i=0; i < includes.size(); i++){
				UUseCase uc = ((UInclude) includes.get(i)).getBase();
				ucs.add(uc);
			}
			UDiagram dgm = ps.getDiagram();
			// Returning here, before startTransaction, leaves the model untouched when there is
			// nothing to expand or no document or diagram.
			if(useCase == null || doc == null
				|| dgm == null || ucs.size() < 1) return;
			try{
				doc.startTransaction();
				//包含関係リスト作成
				List exsitsIncludes = new ArrayList();
				// Only the include presentations among the selection's clients are kept; they are
				// the existing edges used to skip bases that are already connected.
				List allIncludes = ps.getClients();
				for(int i=0; i < allIncludes.size(); i++){
					if(allIncludes.get(i) instanceof IIncludePresentation){
						exsitsIncludes.add(allIncludes.get(i));
					}
				}
				SimpleDiagram sDiagram = new SimpleDiagram(doc, dgm);
				Iterator it = ucs.iterator();	//ユースケースループ
				while(it.hasNext()){
					UUseCase uc = (UUseCase)it.next();
					List existsUcs = uc.getPresentations();
					// Only presentations of the base on this same diagram count, so a base drawn
					// only on other diagrams still gets a new node here.
					existsUcs = filterInDiagram(dgm, existsUcs);
					if(existsUcs.size() > 0){
						//既に同じダイアグラム上に存在する場合,ノード作らない
						List existsIncBases = findConnectedPresentations(ps, existsUcs ,exsitsIncludes);
						//既に包含関係があるノードについては追加しない
						existsUcs.removeAll(existsIncBases);
						// One edge is created per remaining presentation, so a base drawn twice
						// with no edge gets two edges.
						for(int i=0; i < existsUcs.size(); i++) {
							IUseCasePresentation newUcP = (IUseCasePresentation) existsUcs.get(i);
							//includeモデル作成
							UInclude include = findInclude(useCase, uc, includes);
							// findInclude needs an include whose addition is the selected use case
							// and whose base is uc; without one no edge is drawn.
							if(include == null) continue;

							// Each edge entity is registered with the document before it is added
							// to the diagram, then bound with the selection as addition and the
							// base presentation as base.
							IIncludePresentation newIP = new IncludePresentation();
							doc.addEntity(newIP);
							sDiagram.addPresentation(newIP, include);
							newIP.setAddition(ps);
							newIP.setBase(newUcP);

						}

					} else {
						//存在しない場合にはノード作る
						Pnt2d location = findNewLocation(ps, dgm);
						// The new node is placed, given the classifier display and default body
						// colour, then registered and added to the diagram bound to uc.
						UseCasePresentation newUcP = new UseCasePresentation();
						newUcP.setLocation(location);
						ClassifierFactory.applyClassifierDisplay(newUcP);
						newUcP.setBodyColorWithDefault();
						doc.addEntity(newUcP);
						sDiagram.addPresentation(newUcP, uc);
						//includeモデル作成
						UInclude include = findInclude(useCase, uc, includes);
						// Without a matching include the new node stays on the diagram with no
						// edge.
						if(include == null) continue;

						IIncludePresentation newIP = new IncludePresentation();
						doc.addEntity(newIP);
						sDiagram.addPresentation(newIP, include);
						newIP.setAddition(ps);
						newIP.setBase(newUcP);
					}
					
				}
				// Commit comes only after every base is processed, so a caught failure part way is
				// undone as a whole by the rollback below.
				doc.commitTransaction();

				resetDiagramState();     //現在のユースケース図に余計な影付け等を表示させないため.
			} catch (UMLSemanticsException sex) {
				//正常動作のケースではここにこない
				MessageView.showError("uml", sex.getMessage());
				doc.rollbackTransaction();
			} catch (BadTransactionException bte) {
				//正常動作のケースではここにこない
				MessageView.reportException(bte);
				doc.rollbackTransaction();
			} catch (IllegalModelTypeException ime) {
				//正常動作のケースではここにこない
				MessageView.reportException(ime);
			    doc.rollbackTransaction();
			}
		}catch (Exception ex1) {
			MessageView.reportException(ex1);
		}
	}

	/**
	 * 現在位置してい図（IUseCasePresentation図）に余計な影( dropShadow)や選択枠等が表示される対応
	 */
	private void resetDiagramState() {
		// Each selected ActiveFigure is redrawn as deselected and unfilled, then the selection
		// model is revalidated and the view repainted.
		DiagramEditorView editor = AppContext.sessionManager.getActiveDiagramEditor();
		List selecteds = editor.getSelectionModel().getSelectedItems();
		for (int i = 0; i < selecteds.size(); i++) {
			if (selecteds.get(i) instanceof ActiveFigure) {
				((ActiveFigure)selecteds.get(i)).onSelectChanged(false);
				((ActiveFigure)selecteds.get(i)).setFilled(false);
			}
		}
	    editor.getSelectionModel().validateView();
	    editor.repaintView();
	}

	/**
	 * 追加する位置を計算する。
	 */
	private Pnt2d findNewLocation(IUseCasePresentation p, UDiagram dgm) {
		Pnt2d location = p.getLocation();
		double width = p.getWidth();
		double height = p.getHeight();
		double w2 = width/2;
		double h2 = height/2;
		//指定位置(200,100)
		Pnt2d point = new Pnt2d( (location.x + 200 + w2), (location.y + 100 + h2));
		//指定位置のくくぎり線
		Rectangle2d rect = p.getRect();
		UUseCase uc = (UUseCase)p.getModel();
		//ダイアグラムに既に存在するユースケースの一覧
		List presentations = getIncludeBases(uc);
		// Candidates are checked against every presentation on this diagram of any base use case
		// that the selection includes.
		List existsPresentations = getPresentationsInDiagram(presentations, dgm);
		//重なる場合の回避処理
		return avoidOverlap(existsPresentations,point,rect,w2);
	}
	/**
	 * 
	 * ユースケースのプレゼンテーションのうちダイアグラム上にあるものの一覧を取得
	 */
	private List getPresentationsInDiagram(List ucs, UDiagram dgm){
		List presentations = new ArrayList();
		for(int i=0; i < ucs.size(); i++){
			List uPres = ((UUseCase)ucs.get(i)).getPresentations();
			List inList = dgm.getPresentations();
			for(int j=0; j < uPres.size(); j++){
				if(inList.contains(uPres.get(j))){
					presentations.add(uPres.get(j));
				}
			}
		}
		return presentations;
	}

	/**
	 * 既存のユースケースと重ならない位置を求める。
	 */
	private Pnt2d avoidOverlap(List existsP, Pnt2d point, Rectangle2d rect, double w2){
		// Every move restarts a full scan through recursion from the shifted point, and the loop
		// then continues with the point returned.
		for(int i=0; i < existsP.size(); i++){
			IUseCasePresentation p = (IUseCasePresentation) existsP.get(i);
			double width = 200;
			Pnt2d loc1 = p.getLocation();
			double dx = Math.abs(loc1.x - point.x);
    		double dy = Math.abs(loc1.y - point.y);
   			// Points closer than 40 in both x and y overlap; with the point at (340,170) and an
   			// existing one at (320,160), dx is 20 and dy is 10, so the point moves 50 left to
   			// (290,170).
   			if (dx < 40 && dy < 40){
   				//重なっている場合
   				Pnt2d new1 = new Pnt2d(point.x - 50, point.y);
    	    	point = new1;
    	    	point = avoidOverlap(existsP, point, rect, w2);
   			}
   			//基点のユースケースの領域内にある場合
   			if (rect.contains(point)) {
				Pnt2d new2 = new Pnt2d(point.x, point.y + 100);
				double ptZ = rect.getMaxY();
   				point = new2;
   				point = avoidOverlap(existsP, point, rect, w2);
			   	ptZ = ptZ - point.y;
			   		if (ptZ < 25) {
			    		point.y = point.y + 25;
			  		}
   			}
			//左側
			double rectX = rect.getMinX();
			double max = point.x + width;
			// If the point plus the fixed 200 is still left of the selection's left edge, the
			// point moves right by 400 plus half the selection's width and down by 100.
			if ( max < rectX ) {
				Pnt2d new3 = new Pnt2d((point.x + 2*width + w2), point.y + 100);
				point = new3;
				point = avoidOverlap(existsP, point, rect, w2);
			}
		}
		return point;
	}
	
	/**
	 * 
	 * @param useCase
	 * @return　includeモデルを持っているユースケース一覧
	 */
	private List getIncludeBases(UUseCase useCase){
		List ucs = new ArrayList();
		List includes = useCase.getAdditionInvs();
		for(int i=0; i < includes.size(); i++){
			UUseCase uc = ((UInclude) includes.get(i)).getBase();
			ucs.add(uc);
		}
		return ucs;
	}
	
	/**
	 * 
	 * @param base
	 * @param addition
	 * @param includes
	 * @return　ユースケース間のインクルード
	 */
	private UInclude findInclude(UUseCase base, UUseCase addition, List includes){
		for(int i=0; i < includes.size(); i++){
			UInclude inc = (UInclude) includes.get(i);
			// The first argument is matched against the include's addition and the second against
			// its base; the first match wins, and null means no include matches.
			if(inc.getAddition() == base && inc.getBase() == addition){
				return inc;
			}
		}
		return null;
	}
	
	private List findConnectedPresentations(IUseCasePresentation p, List ucPs, List iPs){
		List connectPs = new ArrayList();
	 	for(int i=0; i < iPs.size(); i++){
	 		IIncludePresentation iP = (IIncludePresentation) iPs.get(i);
	 		for(int j=0; j < ucPs.size(); j++){
	 			IUseCasePresentation pp = (IUseCasePresentation) ucPs.get(j);
	 			// An edge counts when its server at index 1 is the selection and its server at
	 			// index 0 is the candidate; a candidate with two such edges is added twice.
	 			if(iP.getServer(1) == p){
	 				if(iP.getServer(0) == pp){
	 					connectPs.add(pp);
	 				}
	 			}
	 		}
	 	}
	 	
	 	return connectPs;
		
	}
	
	/**
	 * 
	 * @param dgm
	 * @param presentations
	 * @return  ダイアグラム上にあるプレゼンテ―ション一覧
	 */
	private List filterInDiagram(UDiagram dgm, List presentations) {
		List ps = new ArrayList();
		List dgmPresentations = dgm.getPresentations();
		for(int i=0; i<presentations.size(); i++){
			IUPresentation p = (IUPresentation) presentations.get(i);
			// Membership is checked with contains on the diagram's presentation list, and the
			// input order is kept.
			if(dgmPresentations.contains(p)){
				ps.add(p);
			}
		}
		return ps;
	}

}
