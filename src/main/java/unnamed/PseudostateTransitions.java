/*
 * Answers questions about a modelled process by following tagged links. Action states and
 * operations are tied by base dependencies, operations lead to activity graphs through process
 * dependencies, and each graph's initial pseudostate leads to socket vertices whose joint action
 * states start it. The recursive walkers collectGraphs, collectReachableStates with
 * collectInitialStates, and findOperationFromVertex with findOperation share a graphList of
 * visited graphs. Each one expands a graph only when it is not yet in that list, which ends the
 * recursion on cyclic models. Most lookups cast the first client or supplier of a dependency.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.IActionStatePresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActivityGraph;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UCompositeState;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateVertex;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UTransition;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleCompositeState;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Static helpers that walk activity graphs, operations and tagged dependencies of the project
 * document held by AppContext.recentHistory, so every call depends on an open project.
 */
public class PseudostateTransitions {

  /*
   * 1分岐から派生したアクション状態を同じプロセスの同じ分岐から生成されたアクション状態を取得する。
   */
  public static List<UActionState> getSameGraphStates(UActionState baseState) {
    // Collects every other port that is both an action and a vertex port and whose chain of
    // graphs, gathered by collectGraphs, includes the graph showing baseState. If baseState has no
    // presentation, originalGraph is null, and since collectGraphs never stores null the result is
    // then empty.
    List<UActionState> result = new ArrayList<UActionState>();
    UActivityGraph originalGraph = getActivityGraph(baseState);
    List baseList = getAllVertices();
    baseList.remove(baseState);
    for (int i = 0; i < baseList.size(); i++) {
      // Each vertex from getAllVertices is cast to UActionState, so every such port has to be one.
      UActionState state = (UActionState)baseList.get(i);
      // A fresh list per state keeps the graphs visited for one state out of another state's
      // search.
      List graphList = collectGraphs(state,  new ArrayList<UActivityGraph>());
      if(graphList.contains(originalGraph)){
        result.add(state);
      }
    }
    return result;
  }

  //オペレーションを持つ図を格納していく
  private  static List<UActivityGraph> collectGraphs(UActionState state, List<UActivityGraph> graphList){
    //アクション状態のベースとなっているオペレーションを取得
    UOperation operation = PseudostateTransitions.getTaggedOperation(state);
    // Adds the graph of the state's tagged operation, then lets findOperation add each further
    // graph reached through the first socket after each initial state. Only the growth of
    // graphList is used, not the operation findOperation returns.
    UActivityGraph graph = PseudostateTransitions.getActivityGraphOf(operation);
    //既にリストの中にこの図があれば追加しない
    if (graphList.contains(graph) || graph == null) {
      return graphList;
    }
    //現在のオペレーションの図をリストに追加
    graphList.add(graph);
    //現在のオペレーションを持つ図の最初の分岐からアクセスできるオペレーションを再帰的に取得する
    findOperation(graph, graphList);
    return graphList;
  }

  /*
   * 引数として渡されたアクション状態が持つ、分岐を持つアクティビティ図を取得する
   */
  public static UActivityGraph getActivityGraph(UActionState state) {
    // Uses the first presentation only, so a state shown on several diagrams reports the graph of
    // the first one; with no presentations the result is null.
    List list = state.getPresentations();
    if (list != null && !list.isEmpty()){
      IActionStatePresentation presentation = (IActionStatePresentation)state.getPresentations().get(0);
      UActivityDiagram diagram = (UActivityDiagram)presentation.getDiagram();
      return (UActivityGraph)diagram.getStateMachine();
    }
    return null;
  }

  /*
   * オペレーション名からＩ／Ｏを取得する
   * 引数…アクション状態の持つオペレーション
   */
  public static List<UDependency> getFilteredClientDependencies(UOperation operation){
    //依存先　IODependencyから取得する
    List inputOutputList = new ArrayList<UDependency>();
    // Keeps the operation's client dependencies that AtlieTags marks as I/O, in their original
    // order.
    List list = operation.getClientDependencys();
    for(int i = 0; i < list.size(); i++){
      UDependency tdepend = (UDependency)list.get(i);
      if (AtlieTags.isIoDependency(tdepend)) {
        inputOutputList.add(tdepend);
      }
    }
    return inputOutputList;
  }

  /*
   * アクティビティ図の開始点から次の分岐を取得する
   */
  public static List<UActionState> getInitialSuccessorStates(UActionState state) {
    //アクティビティ図の開始点から
    UActivityGraph thisGraph = getActivityGraph(state);
    //引数のアクション状態の図であるかどうかを調べる
    if (thisGraph == null || !isInitialSuccessorOf(state, thisGraph)) {
      // Gives null, not an empty list, when the state has no graph or is not directly after that
      // graph's initial state; otherwise gives the graph's process-dependency clients.
      return null;
    }
    return getClientSuppliers(thisGraph);
  }

  //引数としてとられたアクション状態がアクティビティ図の開始点から出ているかどうかを調べる
  private static boolean isInitialSuccessorOf(UActionState state, UActivityGraph graph) {
    List list;
    // Compares by identity: true only when a socket directly after the initial state maps, through
    // its first presentation, to this same action state object. A graph with no initial state
    // gives false.
    ModelDocument document = AppContext.recentHistory.getCurrentProject().doc;
    //アクティビティ図の開始点を取得する
    UCompositeState compositeState = (UCompositeState)graph.getTop();
    SimpleCompositeState comp = new SimpleCompositeState(document, compositeState);
    UStateVertex initialState = comp.getInitialState();
    if(initialState != null){
      //出力遷移をリストとして取得
      list = initialState.getOutgoings();
      for (int i = 0; i < list.size(); i++) {
        //遷移先を取得
        UStateVertex tstate = ((UTransition)list.get(i)).getTarget();
        //開始点から最初のアクション状態を受け取るものが本当にアクション状態であるかを調べる
        if (AtlieTags.isSocket(tstate)) {
          //JointActionState着目しているアクション状態と同じであるかを調べる、同じものがあれば処理を抜ける
          UActionState jas = ActionUtil.findJointActionState((IActionStatePresentation)tstate.getPresentations().get(0));
          if(jas == state){
            return true;
          }
        }
      }
    }
    return false;
  }

  /*
   * 自身のアクション状態とその先につながるアクション状態をListで取得
   */
  public static List<UActionState> collectReachableStates(UActionState state, List graphList, List stateList){
    //アクション状態のベースとなっているオペレーションを取得
    UOperation operation = getTaggedOperation(state);
    // Returns the stateList it was given, filled by collectInitialStates; a graph already in
    // graphList, or no graph at all, adds nothing, so each graph is expanded once.
    UActivityGraph graph = getActivityGraphOf(operation);
    //既にリストの中にこの図があれば追加しない
    if (graphList.contains(graph) || graph == null) {
      return stateList;
    }
    graphList.add(graph);
    collectInitialStates(graph, graphList, stateList);
    return stateList;
  }

  //collectReachableStatesで行っている分岐の先にあるアクション状態をStateListへ追加していく
  public static void collectInitialStates(UActivityGraph graph, List graphList, List stateList){
    // Each vertex-port joint action state found directly after the initial state is added, and the
    // graph of its own operation is searched next, so the list grows depth first.
    ModelDocument document = AppContext.recentHistory.getCurrentProject().doc;
    //アクティビティ図の開始点を取得する
    UCompositeState compositeState = (UCompositeState)graph.getTop();
    SimpleCompositeState comp = new SimpleCompositeState(document, compositeState);
    UStateVertex initialState = comp.getInitialState();
    if(initialState != null){
      //出力遷移をリストとして取得
      List list = initialState.getOutgoings();
      for(int j = 0; j < list.size(); j++){
        //遷移先を取得
        UStateVertex tstate = ((UTransition)list.get(j)).getTarget();
        //最初のアクション状態を受け取るものが本当にアクション状態であるかを調べる
        if (AtlieTags.isSocket(tstate)) {
          //対応するアクション状態を取得し、存在すれば次の処理へ
          UActionState jas = ActionUtil.findJointActionState((IActionStatePresentation)tstate.getPresentations().get(0));
          if (jas == null) {
            continue;
          }
          if(AtlieTags.isVertexPort(jas)){
            //アクション状態が取得できたのでリストにいれ、それで自分自身を呼び出す
            stateList.add(jas);
            collectReachableStates(jas, graphList, stateList);
          }
        }
      }
    }
  }

  /*
   * プロセValueのオペレーションの作成元から、使用されているアクション状態をListで取得する
   */
  public static List<UActionState> getSupplierStates(UOperation operation) {
    // Each base-tagged dependency that the operation supplies contributes its first client, cast
    // to UActionState.
    List<UActionState> stateList = new ArrayList<UActionState>();
    List list = operation.getSupplierDependencys();
    for (int i = 0; i < list.size(); i++) {
      UDependency tdepend = (UDependency)list.get(i);
      //オペレーションがベースとしているものを取得
      if (AtlieTags.isBase(tdepend)) {
        //作成先がオペレーションを使用するアクション状態
        stateList.add((UActionState)tdepend.getClient().get(0));
      }
    }
    return stateList;
  }

  /*
   * 指定のオペレーションをベースとするアクション状態を取得する
   * currentStateが指定されている場合は、そこへ到達可能なアクション状態に限る
   */
  public static List<UActionState> getStatesForOperation(UOperation operation, UActionState currentState){
    UActivityGraph graph;
    List resultList = new ArrayList();
    List orgList = getAllOperationClassifiers();
    // For every action state based on any sub-process operation, findOperationFromVertex walks out
    // from the state; the state qualifies when that walk ends at exactly the given operation
    // object.
    for(int i = 0; i < orgList.size(); i++){
      List stateList = getSupplierStates((UOperation)orgList.get(i));
      for (int j = 0; j < stateList.size(); j++) {
        //作成元になるアクション状態を取得
        UActionState state = (UActionState)stateList.get(j);
        graph = getActivityGraph(state);
        List graphList = new ArrayList();
        // Seeding graphList with the state's own graph stops the walk at once if the state's
        // operation leads back to that same graph.
        graphList.add(graph);
        UOperation op = findOperationFromVertex(state, graphList);
        if(op == operation && orgList.contains(state) == false){
          // With a currentState, a state is kept only if it is currentState or currentState lies
          // among its reachable states; with null every match is kept.
          if(currentState != null){
            //グラフが表示している図から到着可能なアクションであるかを調べる
            List<UActivityGraph> graphList2 = new ArrayList<UActivityGraph>();
            graphList2.add(getActivityGraph(state));
            List<UActionState> reachableList = collectReachableStates(state, graphList2, new ArrayList<UActionState>());
            if(reachableList.contains(currentState) || state == currentState){
              resultList.add(state);
            }
          }else{
            resultList.add(state);
          }
        }
      }
    }
    return resultList;
  }

  /*
   * ドキュメント内のアクションポートであるアクション状態をListとして取得
   */
  public static List<UStateVertex> getAllVertices(){
    // Scans every entity of the current document and keeps the vertices that are both action ports
    // and vertex ports.
    List<UStateVertex> verticeList = new ArrayList<UStateVertex>();
    //ドキュメントの全ての要素を取得する
    Iterator itr = AppContext.recentHistory.getCurrentProject().doc.entityIterator();
    while (itr.hasNext()) {
      Object element = itr.next();
      if(element instanceof UStateVertex){
        UStateVertex state = (UStateVertex)element;
        if(AtlieTags.isActionPort(state) && AtlieTags.isVertexPort(state)){
          verticeList.add(state);
        }
      }
    }
    return verticeList;
  }

  //サブプロセスであるClassifierが持つオペレーションをListで取得
  public static List<UOperation> getAllOperationClassifiers(){
    // Returns operations, not classifiers: the operation ports of each sub-process element,
    // without duplicates, in document order. Each sub-process element is cast to UClassifier.
    List<UOperation> opList = new ArrayList<UOperation>();
    //ドキュメントの全ての要素を取得する
    Iterator itr = AppContext.recentHistory.getCurrentProject().doc.entityIterator();
    while (itr.hasNext()) {
      Object element = itr.next();
      if(element instanceof UModelElement){
        UModelElement classifier = (UModelElement)element;
        if ((AtlieTags.isSubProcess(classifier))) {
          List<UOperation> stateList = getClassifierTargetStates((UClassifier)classifier);
          for(int j = 0; j < stateList.size(); j++){
            if(opList.contains(stateList.get(j)) == false){
              opList.add(stateList.get(j));
            }
          }
        }
      }
    }
    return opList;
  }

  //アクティビティ図にプロセスとして依存しているクライアントをListで取得
  public static List<UActionState> getClientSuppliers(UActivityGraph theGraph) {
    // Untyped list of the first client of each process dependency the graph supplies;
    // getInitialSuccessorStates hands it out as action states.
    List processList = new ArrayList();
    List<UDependency> list = theGraph.getSupplierDependencys();
    for (int i = 0; i < list.size(); i++) {
      UDependency tdepend = list.get(i);
      //プロセスの依存関係であればクライアントを追加
      if (AtlieTags.isProcessDependency(tdepend)) {
        processList.add(tdepend.getClient().get(0));
      }
    }
    return processList;
  }

  //ソケットなら最初の入力遷移、アクションポートなら最初の出力遷移を取得
  public static UTransition getFirstTransition(UStateVertex vertex){
    // A vertex that is both a socket and an action port gets its first outgoing transition,
    // because that test comes second. One that is neither leaves list null, so the vertex has to
    // be one of the two.
    List list = null;
    if(AtlieTags.isSocket(vertex)){
      //入力遷移のリストを保持
      list = vertex.getIncomings();
    }
    if(AtlieTags.isActionPort(vertex)){
      //出力の遷移の集まりを保持
      list = vertex.getOutgoings();
    }
    if(list.size() > 0){
      return (UTransition)list.get(0);
    }
    return null;
  }

  //引数のUClassifierが従属先にあるものを取得
  public static List getDependentClients(UClassifier vertex){
    // Keeps the first client of each base dependency the classifier supplies when it is an
    // activity instance; getFilteredDependentClients does the same for process instances.
    List classifierList = new ArrayList();
    List<UDependency> list = vertex.getSupplierDependencys();
    for(UDependency dep : list){
      if(AtlieTags.isBase(dep)){
        UModelElement client = (UModelElement)dep.getClient().get(0);
        if(AtlieTags.isActivityInstance(client)){
          classifierList.add(client);
        }
      }
    }
    return classifierList;
  }

  public static List getFilteredDependentClients(UClassifier vertex){
    List classifierList = new ArrayList();
    List<UDependency> list = vertex.getSupplierDependencys();
    for(UDependency dep : list){
      if(AtlieTags.isBase(dep)){
        UModelElement client = (UModelElement)dep.getClient().get(0);
        if(AtlieTags.isProcessInstance(client)){
          classifierList.add(client);
        }
      }
    }
    return classifierList;
  }

  //出力遷移の遷移先のうちソケットであるものをListで取得
  public static List<UStateVertex> getOutgoingTargetStates(UStateVertex vertex) {
    // Despite its name this list holds target vertices, only the sockets, in transition order.
    List<UStateVertex> transitions = new ArrayList<UStateVertex>();
    List list = vertex.getOutgoings();
    for (int i = 0; i < list.size(); i++) {
      UTransition transition = (UTransition)list.get(i);
      UStateVertex state = transition.getTarget();
      if (!AtlieTags.isSocket(state)) {
        continue;
      }
      transitions.add(state);
    }
    return transitions;
  }

  //Classifierのオペレーションを新しいListに入れて取得
  public static List<UOperation> getClassifierTargetStates(UClassifier classifier) {
    // Copies the result of getOperations into a new typed list of operations.
    List<UOperation> stateList = new ArrayList<UOperation>();
    List list = getOperations(classifier);
    for (int i = 0; i < list.size(); i++) {
      stateList.add((UOperation)list.get(i));
    }
    return stateList;
  }

  //ｵﾍﾟﾚｰｼｮﾝに従属しているアクションポートを取得
  public static List<UStateVertex> getOperationClients(UOperation operation){
    List stateList = new ArrayList();
    // Anything that is not an operation port gives an empty list; otherwise the first client of
    // each base dependency is kept when it is an action port.
    if (!AtlieTags.isOperationPort(operation)){
      return stateList;
    }

    List list = operation.getSupplierDependencys();
    for(int i = 0 ; i < list.size(); i++){
      UDependency dep = (UDependency)list.get(i);
      if(AtlieTags.isBase(dep)){
        UModelElement client = (UModelElement)dep.getClient().get(0);
        if(AtlieTags.isActionPort(client)){
          stateList.add(client);
        }
      }
    }
    return stateList;
  }

  //引数に渡されたアクティビティ図のベースとなっているオペレーションを返す。
  //ないならばnull
  public static UOperation findOperationFromGraph(UActivityGraph graph, List graphList, ModelDocument document){
    // The first socket after the initial state that maps to a joint action state decides the
    // result. If that state has a linked operation, the walk moves into that operation's graph and
    // repeats there; otherwise its tagged operation is returned. So the walk ends at the first
    // graph whose entry state has no linked operation. It gives null when an operation on the way
    // has no graph or its graph is already in graphList.
    UCompositeState compositeState = (UCompositeState)graph.getTop();
    SimpleCompositeState comp = new SimpleCompositeState(document, compositeState);
    UStateVertex initialState = comp.getInitialState();
    if(initialState != null){
      //出力遷移をリストとして取得
      List list = initialState.getOutgoings();
      for (int i = 0; i < list.size(); i++) {
        //遷移先を取得
        UStateVertex tstate = ((UTransition)list.get(i)).getTarget();
        //開始点から最初のアクション状態を受け取るものが本当にアクション状態であるかを調べる
        if (AtlieTags.isSocket(tstate)) {
          //ベースとなっているオペレーションを取得
          UActionState jas = ActionUtil.findJointActionState((IActionStatePresentation)tstate.getPresentations().get(0));
          if(jas != null){
            if(AtlieTags.hasLinkedOperation(jas, document)){
              return findOperationFromVertex(jas, graphList);
            }
            return getTaggedOperation(jas, document);
          }
        }
      }
    }
    return null;
  }

  //グラフからベースとなるオペレーションを取得
  public static UOperation findOperation(UActivityGraph graph, List graphList){
    return findOperationFromGraph(graph, graphList, AppContext.recentHistory.getCurrentProject().doc);
  }

  //アクション状態からベースとなるオペレーションを取得
  public static UOperation findOperationFromVertex(UStateVertex vertex, List graphList){
    // Null when the vertex has no base-tagged operation, the operation has no graph, or that graph
    // was already visited; the graph is recorded before recursing, so a cycle back to it stops.
    UOperation operation = getTaggedOperation(vertex);
    if (operation == null) {
      return null;
    }

    UActivityGraph graph = getActivityGraphOf(operation);
    if (graphList.contains(graph) || graph == null) {
      return null;
    }
    graphList.add(graph);
    return findOperation(graph, graphList);
  }

  //タグ(jude.atlie.base)が"true"の依存関係の依存先オペレーションを取得
  public static UOperation getTaggedOperation(UStateVertex vertex, ModelDocument document){
    // Returns the first supplier of the first client dependency whose "jude.atlie.base" tagged
    // value has the body exactly "true"; a missing tag or any other body is passed over, and no
    // match gives null.
    List list;
    list = vertex.getClientDependencys();
    for(int i = 0; i < list.size(); i++){
      UDependency dep = (UDependency)list.get(i);
      SimpleDependency simpleDep = new SimpleDependency(document, dep);
      UTaggedValue value = simpleDep.getTaggedValue("jude.atlie.base");
      if(value != null){
        if(value.getValue().getBody().equals("true")){
          list = dep.getSupplier();
          return (UOperation)list.get(0);
        }
      }
    }
    return null;
  }

  public static UOperation getTaggedOperation(UStateVertex vertex){
    return getTaggedOperation(vertex, AppContext.recentHistory.getCurrentProject().doc);
  }

  //タグ(jude.atlie.base)が"true"の依存関係の依存先Classifierを取得
  public static UClassifier getTaggedClassifier (UModelElement element, ModelDocument document){
    // Same search as getTaggedOperation, but the first supplier is cast to UClassifier.
    List list;
    list = element.getClientDependencys();
    for(int i = 0; i < list.size(); i++){
      UDependency dep = (UDependency)list.get(i);
      SimpleDependency simpleDep = new SimpleDependency(document, dep);
      UTaggedValue value = simpleDep.getTaggedValue("jude.atlie.base");
      if(value != null){
        if(value.getValue().getBody().equals("true")){
          list = dep.getSupplier();
          return (UClassifier)list.get(0);
        }
      }
    }
    return null;
  }

  public static UClassifier getTaggedClassifier(UModelElement element){
    return getTaggedClassifier(element, AppContext.recentHistory.getCurrentProject().doc);
  }

  //Classifierの提供しているオペレーションをListで取得
  public static List getOperations(UClassifier classifier) {
    // A null classifier yields an empty list; each behavioral feature is cast to UOperation, and
    // only operation ports are kept.
    List operationList = new ArrayList();
    if (classifier != null) {
      List list = classifier.getBehavioralFeatures();
      for (int i = 0; i < list.size(); i++) {
        UOperation operation = (UOperation)list.get(i);
        if (AtlieTags.isOperationPort(operation)) {
          operationList.add(operation);
        }
      }
    }
    return operationList;
  }

  //オペレーション作成元のアクティビティ図を返す。ない場合はnull
  public static UActivityGraph getActivityGraphOf(UOperation operation){
    List list;
    //オペレーションがサブプロセスポート以外のものの場合は無視ということ
    if (!AtlieTags.isSubProcessPort((UModelElement)operation)) {
      return null;
    }
    list = operation.getClientDependencys();
    for (int i = 0; i < list.size(); i++) {
      UDependency tdepend = (UDependency)list.get(i);
      //プロセスの依存関係であれば、その依存先のアクティビティ図を返す
      if (AtlieTags.isProcessDependency(tdepend)) {
        Object obj = tdepend.getSupplier().get(0);
        if (obj instanceof UActivityGraph) {
          return (UActivityGraph)obj;
        }
      }
    }
    return null;
  }

  //プロセスInstanceから従属先のClassを取得
  public static UClassifier getSupplierClassifier(UModelElement modelelement){
    // Only process instances are looked at; the first base dependency whose first supplier is a
    // classifier gives the result.
    if (!AtlieTags.isProcessInstance(modelelement)) {
      return null;
    }
    List list = modelelement.getClientDependencys();
    for (int i = 0; i < list.size(); i++) {
      UDependency tdepend = (UDependency)list.get(i);
      //存在すればそのBaseを取得
      if (AtlieTags.isBase(tdepend)) {
        Object element = tdepend.getSupplier().get(0);
        if (element instanceof UClassifier) {
          return (UClassifier)element;
        }
      }
    }
    return null;
  }

    //オペレーションの作成で元になったアクティビティ図
  public static List<UActivityGraph> getOperationNames(UClassifier classifier){
    //各オペレーションのベースとなるアクティビティ図をListで取得
    List<UActivityGraph> orgList = new ArrayList<UActivityGraph>();
    // One entry per operation port, in the same order, with null where an operation has no graph,
    // so the list size always equals the operation count.
    List<UOperation> stateList = getClassifierTargetStates(classifier);
    for(int i = 0; i < stateList.size(); i++){
      orgList.add(getActivityGraphOf(stateList.get(i)));
    }
    return orgList;
  }


    /*
   * アクション状態と入出力の遷移でつながるアクション状態の検索
   */
  public static List getAdjacentStates(UStateVertex state){

    // Sources of incoming transitions come first, then targets of outgoing ones; getIncomingStates
    // builds a new list, so adding to it alters no model data.
    List adjacents = getIncomingStates(state);
    adjacents.addAll(getOutgoingStates(state));

    return adjacents;
  }

  /*
   * 入力遷移の遷移元であるアクション状態の検索
   */
  public static List getIncomingStates(UStateVertex state){
    List list = state.getIncomings();
    List adjacents = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      UTransition transition = (UTransition)list.get(i);
      UStateVertex state1 = transition.getSource();
      // Transitions without a source are skipped before the action port test.
      if(state1 == null){
        continue;
      }
      //アクション状態以外はパス
      if(!AtlieTags.isActionPort(state1)){
        continue;
      }
      adjacents.add(state1);
    }
    return adjacents;
  }

  /*
   * 出力遷移の遷移先であるアクション状態の検索
   */
  public static List getOutgoingStates(UStateVertex state){
    // Same filtering as getIncomingStates, applied to the targets of outgoing transitions.
    List list = state.getOutgoings();
    List adjacents = new ArrayList();
    for (int i = 0; i < list.size(); i++) {
      UTransition transition = (UTransition)list.get(i);
      UStateVertex state1 = transition.getTarget();
      if(state1 == null){
        continue;
      }
      //アクション状態以外はパス
      if(!AtlieTags.isActionPort(state1)){
        continue;
      }
      adjacents.add(state1);
    }
    return adjacents;
  }

  //nameが使用禁止の名前であるかを調べる
  public static boolean isForbiddenName(String name){
    //使用NGの名前をリソースから取得する
    String[] names = ResourceManager.getProjectViewMessages().getStringArray("projectview.property.forbid_names");
    // Names come from the project-view resource array; the match is exact and case-sensitive, so
    // "Name" and "name" differ, and a null name matches nothing.
    for(int i = 0; i < names.length; i++){
      if(names[i].equals(name)){
        return true;
      }
    }
    return false;
  }
}
