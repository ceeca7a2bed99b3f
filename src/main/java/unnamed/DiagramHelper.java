/*
 * Static helpers for UML diagrams in a model. They give a diagram a unique name from the current
 * project's counter, check whether a diagram's parent is still the model, reassign element ids,
 * and look up diagrams by type. They also strip a package down to one diagram and load a project
 * file before running a fixed series of model-repair commands. Shared state is reached through
 * AppContext.recentHistory, which holds the current project's counter and the registered project.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.model.EntityRoot;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.golf.util.NonCompatibleException;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForCommentAnnotatedElementCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForInvalidNamespaceCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectModelForProjectModelCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectPresentationCommand;
import JP.co.obnevio.caddies.jomt.jcontrol.CorrectUML2Command;
import JP.co.obnevio.caddies.jomt.jmodel.ModelManageInfo;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiagramHelper {
    /**
     * Builds the new label from the diagram's name plus the current project's mindMapDiagramNum,
     * retrying until the label is not a key of nameMap; for name "Map" with counter 3, it tries
     * "Map3" and, if taken, "Map4".
     */
    public static void makeNameUnique(UDiagram diag, Map nameMap)
    {
        UName name = diag.getName();
        UName uname = new UName();
        do
        {
            // Post-increment advances the project's counter on every attempt, including rejected
            // ones, and the change persists on the project.
            uname.setLabel((new StringBuffer()).append(name.getName()).append(AppContext.recentHistory.getCurrentProject().mindMapDiagramNum++).toString());
        } while(containsName(uname.body, nameMap));
        diag.setName(uname);
    }

    /**
     * Linear scan comparing with equals; every key must be a String, or toArray throws
     * ArrayStoreException, and a null key throws NullPointerException at equals.
     */
    private static boolean containsName(String name, Map map)
    {
        String keys[] = (String[])map.keySet().toArray(new String[0]);
        for(int i = 0; i < keys.length; i++)
        {
            if(keys[i].equals(name))
                return true;
        }

        return false;
    }

    /**
     * 図が別パッケージに変更されているかチェックします。
     */
    public static boolean isDiagramOutside(UModel model, UDiagram diagram)
    {
        // The diagram's parent is read through its SimpleDiagram wrapper; the result is true
        // whenever that parent is not equal to the given model.
        SimpleDiagram sd = (SimpleDiagram)SimpleUmlUtil.getSimpleUml(diagram);
        if (sd.getParent().equals(model))
        {
            return false;
        } else
        {
            return true;
        }
    }  

    /**
     * Walks every entity of the root, giving each UElement or IUPresentation a fresh id from
     * IdGenerator; other entities keep theirs.
     */
    public static void regenerateIds(EntityRoot entityRoot) {
        Iterator iterator = entityRoot.entityIterator();
        do
        {
            if(!iterator.hasNext())
                break;
            Object obj = iterator.next();
            // UElement is tested first, so an object that is both types gets exactly one new id.
            if(obj instanceof UElement)
                ((UElement)obj).setId(IdGenerator.nextId());
            else
            if(obj instanceof IUPresentation)
                ((IUPresentation)obj).setId(IdGenerator.nextId());
        } while(true);
    }

    /**
     * Maps diagram name to diagram for each owned diagram whose type equals the argument; when two
     * diagrams share a name, the later one in list order replaces the earlier.
     */
    public static Map getDiagramsByType(UModel model, String type)
    {
        Map result = new HashMap();
        List ownedElements = model.getAllOwnedElements();
        int n = ownedElements.size();
        for(int i = 0; i < n; i++)
        {
            UModelElement elm = (UModelElement)ownedElements.get(i);
            if(elm instanceof UDiagram && ((UDiagram)elm).getDiagramType().equals(type))
            {
                UDiagram diagram = (UDiagram)elm;
                result.put(diagram.getName().getName(), diagram);
            }
        }

        return result;
    }
 
    /**
     * Restricts candidates through ElementUtil.getDiagramsFiltered with the sameSpace flag, then
     * returns the alphabetically first by name, or null if none.
     */
    public static UDiagram findDiagram(EntityRoot entityRoot, String diagramType, boolean sameSpace)
    {
        List diagrams = ElementUtil.getDiagramsFiltered(entityRoot, diagramType, sameSpace);

        return pickFirstByName(diagrams);
    }

    /**
     * Same choice as above, over every diagram of the type returned by
     * ElementUtil.getDiagramsOfType.
     */
    public static UDiagram findDiagram(EntityRoot entityRoot, String diagramType)
    {
        List diagrams = ElementUtil.getDiagramsOfType(entityRoot, diagramType);

        return pickFirstByName(diagrams);
    }

    /**
     * Returns the first diagram in list order whose name is the smallest in String natural order,
     * which is case-sensitive; for names [b, a, a] it returns the diagram at index 1.
     */
    private static UDiagram pickFirstByName(List diagrams)
    {
        if (diagrams.size() == 0)
        {
            return null;
        }

        String[] names = new String[diagrams.size()];

        for(int n = 0; n < diagrams.size(); n++)
        {
            names[n] = ((UDiagram)diagrams.get(n)).getName().getName();
        }

        // Sorting a copy of the names leaves the list order untouched, so ties between equal names
        // are resolved by list position.
        Arrays.sort(names);

        for(int n = 0; n < names.length; n++)
        {
            UDiagram diagram = (UDiagram)diagrams.get(n);
            if (diagram.getName().getName().equals(names[0]))
            {
                return diagram;
            }
        }
        return null;
    }

    /**
     * Passing null projects and model skips the project registration and the entity-store and
     * transaction handling.
     */
    public static void removeOtherElements(UPackage home, UDiagram diagram)
    {
        removeElementsExcept(null, null, null, home, diagram);
    }

    /**
     * Despite its name, the except list collects what gets removed: every owned element of home
     * except the diagram, plus each behavior not tied to it. The active project is registered
     * first, and currentProject is registered at the end.
     */
    public static void removeElementsExcept(final Project currentProject,
            Project active, ModelDocument activeModel, UPackage home, 
            UDiagram diagram)
    {
        List except = new ArrayList();
        if (active != null)
        {
            AppContext.recentHistory.registerProject(active);
        }
        // 木構造データを取得
        
        
        List ownedElementList = home.getAllOwnedElements();  
        for (int i = 0; i < ownedElementList.size(); i++)
        {
            UModelElement element = (UModelElement)ownedElementList.get(i);
            // Identity comparison, so only the very same diagram object is kept.
            if (!(element == diagram))
            {
                except.add(element);
            }
        }
        
        List behaviors = home.getBehavior();
        for (int i = 0; i < behaviors.size(); i++)
        {
            // Every behavior of home must be a UStateMachine, or the cast throws
            // ClassCastException.
            UStateMachine behavior = (UStateMachine) behaviors.get(i);
            if (behavior.getDiagram() != diagram)
            {
                except.add(behavior);
            }
        }

        // With nothing to remove, the entity store is not switched and transactions stay on.
        if (except.size() > 0)
        {
            // The model's entity store is set before any removal, so the removals operate on
            // activeModel.
            if (activeModel != null)
            {
                SimpleUmlUtil.setEntityStore(activeModel);
            }
            if (activeModel != null)
            {
                // Transactions are switched off only around the removals; an exception from
                // remove() skips switching them back on below.
                activeModel.setTransactionsEnabled(false);
            } 

            //いったんすべての要素を削除
            for (int i = 0; i < except.size(); i++)
            {
                UModelElement element = (UModelElement)except.get(i);
                if (element != null)
                {
                    SimpleUml simple = SimpleUmlUtil.getSimpleUml(element);
                    // Diagrams have their type copied onto the SimpleDiagram wrapper before
                    // removal.
                    if (element instanceof UDiagram)
                    {
                        // 図種別を設定します。
                        String type = ((UDiagram)element).getDiagramType();
                        ((SimpleDiagram)simple).setDiagramType(type);


                    }                    
                    // 対象要素を削除します。
                    simple.remove();
                    
                }
            }
            if (activeModel != null)
            {
                activeModel.setTransactionsEnabled(true);
            }
        }
        
        // Runs even when nothing was removed.
        if (currentProject!= null)
        {
            AppContext.recentHistory.registerProject(currentProject);
        }
    }

    
    /**
     * Synchronized on the class, so concurrent loads are serialized.
     */
    public static synchronized Project loadProject(File projectFile, boolean loadProjectImport)
            throws ClassNotFoundException, IOException, CancelException, NonCompatibleException
    {
        ModelDocument projectmodel = new ModelDocument();
        // Version checking is skipped before the root is read.
        projectmodel.setSkipVersionCheck(true);
        projectmodel.setStreamContext(AppContext.sessionManager.getProjectPane().getWrapper());
        // For an import, manage info is cleared and the document is marked closed only while
        // loadRoot runs, then reopened.
        if(loadProjectImport)
        {
            projectmodel.setModelManageInfo((ModelManageInfo)null);
            projectmodel.setClosed(true);
        }
        EntityRoot entityroot = projectmodel.loadRoot(projectFile.getAbsolutePath());
        if(loadProjectImport)
            projectmodel.setClosed(false);
        projectmodel.setRoot(entityroot);

        // The Project wraps the loaded document, and each repair command below works on it.
        Project project = new Project(projectmodel);

        // Each log call names the step that has just finished.
        Log.log("createEntityRootFromFile");
        // モデル内の不正参照を修正します。
        CorrectModelForProjectModelCommand cmdModelFix = new CorrectModelForProjectModelCommand();
        // All five commands get the parameter "false" and run in this fixed order, each on the
        // result of the previous one; any exception they throw propagates to the caller.
        cmdModelFix.setProject(project);
        cmdModelFix.setParameter("false");
        cmdModelFix.execute();

        Log.log("CorrectModelForProjectModel");
        // 不正な名前空間を修正します。
        CorrectModelForInvalidNamespaceCommand cmdFixSpace = new CorrectModelForInvalidNamespaceCommand();
        cmdFixSpace.setProject(project);
        cmdFixSpace.setParameter("false");
        cmdFixSpace.execute();

        Log.log("CorrectModelForInvalidNamespace");
        // コメントの接続先を修正します。
        CorrectModelForCommentAnnotatedElementCommand cmdComment = new CorrectModelForCommentAnnotatedElementCommand();
        cmdComment.setProject(project);
        cmdComment.setParameter("false");
        cmdComment.execute();

        Log.log("CorrectModelForCommentAnnotatedElement");
        // UML2 関連の修正を行います。
        CorrectUML2Command cmdUml2 = new CorrectUML2Command();
        cmdUml2.setProject(project);
        cmdUml2.setParameter("false");
        cmdUml2.execute();

        Log.log("CorrectUML2");
        // プレゼンテーション情報を修正します。
        CorrectModelCommand cmdPres = new CorrectPresentationCommand();
        cmdPres.setProject(project);
        cmdPres.setParameter("false");
        cmdPres.execute();
       
        // The returned project has already gone through every repair step.
        return project;
    }

}
