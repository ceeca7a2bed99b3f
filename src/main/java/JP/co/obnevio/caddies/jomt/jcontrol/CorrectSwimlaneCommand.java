/*
 * Tidies swimlanes of diagrams whose type string is "Activity Diagram". Partitions without any
 * presentation are removed through their simple wrapper. The remaining swimlanes that have a
 * parent partition are grouped by level, first as columns and then as rows. Within each group,
 * consecutive lanes are linked as next and previous, in the order the grouping returns them.
 */
package JP.co.obnevio.caddies.jomt.jcontrol;

import JP.co.obnevio.caddies.jomt.jmodel.ISwimlanePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagramImp;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UPartition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePartition;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.ModelDocument;
import unnamed.SwimlaneUtils;

public class CorrectSwimlaneCommand extends CorrectModelCommand {

	@Override
	public void doCorrect() throws IllegalModelTypeException{
		if(project == null){
			return;
		}
		ModelDocument doc = project.doc;
		SimpleUmlUtil.setEntityStore(doc);
		for(Object o : doc.getAllElements()){
			if(o instanceof UDiagram){
				processDiagram((UDiagram)o);
			}
		}
	}
	
	private List findEmptyPartitions(UActivityDiagram workflow){
		List result = new ArrayList();
		List partitions = SwimlaneUtils.allPartitions(workflow);
		for(int i=0; i<partitions.size(); i++){
			UPartition partition = (UPartition)partitions.get(i);
			if(partition.getPresentations().size() == 0){
				result.add(partition);
			}
		}
		return result;
	}
	
	/**
	 * Empty partitions are gathered into a separate list first and removed afterwards, so removal
	 * does not run over the partition list being scanned.
	 */
	private void removeEmptyPartitions(UActivityDiagram workflow){
		List emptyPartitionList = findEmptyPartitions(workflow);
		for(int i=0; i<emptyPartitionList.size(); i++){
			UPartition partition = (UPartition)emptyPartitionList.get(i);
			SimplePartition simple = new SimplePartition(project.doc, partition);
			simple.remove();
		}
	}
	
	private void processDiagram(UDiagram diagram){
		if(!diagram.getDiagramType().equals("Activity Diagram")){
			return;
		}
		// The cast requires the diagram to be the implementation class, not just the interface.
		removeEmptyPartitions((UActivityDiagramImp)diagram);
		List list = diagram.getPresentations();
		List swimlaneList = new ArrayList();
		for(Iterator iter = list.iterator(); iter.hasNext(); ){
			Object o = iter.next();
			if(o instanceof ISwimlanePresentation){
				ISwimlanePresentation swimlane = (ISwimlanePresentation)o;
				// Top-level partitions, whose super partition is null, are left out of the
				// linking.
				if(((UPartition)swimlane.getModel()).getSuperPartition() == null){
					continue;
				}
				swimlaneList.add(swimlane);
			}
		}
		
		ISwimlanePresentation[] swimlaneArray = (ISwimlanePresentation[]) swimlaneList.toArray(new ISwimlanePresentation[swimlaneList.size()]);
		Map columnMap = SwimlaneUtils.groupByLevel(swimlaneArray, true);
		linkLanes(columnMap);
		Map rowMap = SwimlaneUtils.groupByLevel(swimlaneArray, false);
		linkLanes(rowMap);
	}
	
	private void linkLanes(Map map){
		for(Iterator i=map.keySet().iterator(); i.hasNext(); ){
			Integer key = (Integer)i.next();
			List lanes = (List)map.get(key);
			// Stops one short of the end so each adjacent pair is linked once: lanes a, b, c give
			// a↔b and b↔c, and a single-lane group gets no link.
			for(int j=0; j<lanes.size()-1; j++){
				ISwimlanePresentation front = (ISwimlanePresentation)lanes.get(j);
				ISwimlanePresentation back = (ISwimlanePresentation)lanes.get(j+1);
				front.setNextLane(back);
				back.setPreviousLane(front);
			}
		}
	}
}
