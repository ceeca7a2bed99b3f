/*
 * Writes the active diagram as text into the overview window. Six diagram types are rejected with
 * a message. The command takes the editor's presentations, or all of the diagram's presentations
 * when the editor gives none. It expands them with generalization groups, copies them, and drops
 * excluded notes and anchors plus relations between a package and its sub-elements. The remainder
 * is turned into a header and a body, which are shown in the window.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.IBinaryRelationPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ILabelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INoteAnchorPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INotePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UPresentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AppContext;
import unnamed.BaseCommand;
import unnamed.DiagramEditorView;
import unnamed.ListHeaderLabels;
import unnamed.MessageView;
import unnamed.OverviewWindow;
import unnamed.PresentationUtils;

public class OutputDgmInTextCommand extends BaseCommand {

	public void execute() {
		try {
			DiagramEditorView editor = AppContext.sessionManager.
					getActiveDiagramEditor();
			if(editor == null) return;

			String type = editor.getDiagram2().getDiagramType();
			// Only these six types are refused; any other type, such as a class diagram,
			// continues.
			if(type.equals("UseCase Diagram")) {
				MessageView.showError("app", "tell_not_for_diagram.message");
				return;
			}
			if(type.equals("Activity Diagram")) {
				MessageView.showError("app", "tell_not_for_diagram.message");
				return;
			}
			if(type.equals("Sequence Diagram")) {
				MessageView.showError("app", "tell_not_for_diagram.message");
				return;
			}
			if(type.equals("Collaboration Diagram")) {
				MessageView.showError("app", "tell_not_for_diagram.message");
				return;
			}
			if(type.equals("StateChart Diagram")) {
				MessageView.showError("app", "tell_not_for_diagram.message");
				return;
			}
			if(type.equals("Deployment Diagram")) {
				MessageView.showError("app", "tell_not_for_diagram.message");
				return;
			}
			OverviewWindow view = AppContext.sessionManager.getOverview();
			if (view == null) {
				// OpenTextView creates the window and runs this command again, so the nested run
				// fills the view once before this run refills it.
				executeCommand("OpenTextView");
				view = AppContext.sessionManager.getOverview();
			}

			
			IUPresentation[] presenations = editor.getPresentations();
			if (presenations == null || presenations.length == 0) {
				List l = editor.getDiagram2().getPresentations();
				// The list's elements must be UPresentation instances to fit the array; the
				// UPresentation[] is then used through its IUPresentation[] type.
				presenations = (IUPresentation[])l.toArray(
						new UPresentation[l.size()]);
		}
			
			if (presenations == null || presenations.length == 0) 
				return;
			
			presenations =
					PresentationUtils.withGeneralizationGroups(presenations);
			IUPresentation[] coreRelMA =
					PresentationUtils.copyDiagramPresentations(presenations, false);
			List out = Arrays.asList(coreRelMA);
			
			List otherIDs = findExcludedNotes(out);
			List result = new ArrayList();
			// Membership uses the list's contains, so an element equal to an excluded one is also
			// dropped.
			for(int i = 0; i < out.size(); i++) {
				if(!otherIDs.contains(out.get(i))){
					result.add(out.get(i));
				}
			}
			result = removeSubElements(result);
			String[] texts = ListHeaderLabels.buildHeaderLabels(result.listIterator());
			// Index 0 of the built labels is the header and index 1 is the body.
			view.setHeader(texts[0]);
			view.setBody(texts[1]);

			view.refresh();
			view.getTextPanel().setVisible(true);
			
		} catch (Exception e) {
			MessageView.reportException(e);
		}
	}
	
	/**
	 * パッケージとそのサブ要素の間の関係を除いたリストを返すメソッド
	 * @param result 対象の要素リスト
	 * @return 関係を除いたリスト
	 */
	private List removeSubElements(List result) {
		List newResult = new ArrayList();
		newResult.addAll(result);
		for(int i = 0; i < result.size(); i++) {
			if(result.get(i) instanceof IPackagePresentation){
				IPackagePresentation parent = (IPackagePresentation)result.get(i);
				List subsubs = parent.getAllSubSubElements();
				for(int j = 0; j < subsubs.size(); j++) {
					IUPresentation sp = (IUPresentation)subsubs.get(j);
					List rels = findRelationsBetween(parent, sp, result);
					newResult.removeAll(rels);
				}
			}
		}
		return newResult;
	}
	
	/**
	 * Collects the binary relations in the list whose servers contain both elements, in either
	 * order; other element kinds are ignored.
	 */
	public List findRelationsBetween(IUPresentation par, IUPresentation sub,
			List elements) {
		List list = new ArrayList();
		for(int i = 0; i < elements.size(); i++) {
			Object o = elements.get(i);
			if(o instanceof IBinaryRelationPresentation) {
				IBinaryRelationPresentation rel = (IBinaryRelationPresentation)o;
				List servs = rel.getServers();
				if(servs.contains(par) && servs.contains(sub)) {
					list.add(rel);
				}
			}
		}
		return list;
	}
	
	/**
	 * The first pass excludes every note anchor whose target is not a label and removes it from
	 * the work list. The second pass excludes every note with no client left in the work list. A
	 * note whose only clients were removed in the first pass is excluded, and so is a note with no
	 * clients at all. A note anchored to a label stays, together with its anchor.
	 */
	private List findExcludedNotes(List data) {
		List ids = new ArrayList();
		List workList = new ArrayList();
		workList.addAll(data);
		for(int i = 0; i < data.size(); i++ ) {
			if(data.get(i) instanceof INoteAnchorPresentation) {
				INoteAnchorPresentation answer = (INoteAnchorPresentation)data.get(i);
				if(!(answer.getTargetPresentation() instanceof ILabelPresentation)){
					workList.remove(answer); //基点を削除
					ids.add(answer);
				}
			}
		}
		for(int i = 0; i < workList.size(); i++ ) {
			if(workList.get(i) instanceof INotePresentation) {
				INotePresentation note = (INotePresentation)workList.get(i);
				List connections = note.getClients();
				boolean flag = true;
				for(int j = 0; j < connections.size(); j++ ) {
					if(workList.contains(connections.get(j))) {
						flag = false;
						break;
					}
				}
				if(flag) {
					ids.add(note);
				}
			}
		}
		return ids;
	}
}
