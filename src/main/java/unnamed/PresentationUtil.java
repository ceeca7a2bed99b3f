/*
 * Supports dragging diagram elements into containers: it picks the frontmost shape under a point
 * that may legally hold the dragged items, then rehomes a presentation and updates the model links
 * that containment implies. The search runs through findPresentationAt or
 * findMemberPresentationAt, which filter candidates with canPlaceElements, canPlaceIntoParents or
 * canHoldMembers. Those checks rely on canContainPresentation, canNestInClassifier and the
 * collect* helpers, which refuse a target inside the moved items' own subtree. A move goes through
 * updateNamespaceOnMove, which calls removeFromContainer before addToContainer and then resets the
 * namespace. The search loops share the lazily filled rectPresentationClass cache, and
 * computeBoundsWithMargin shares DEFAULT_BOUNDS.
 */
package unnamed;

import JP.co.obnevio.caddies.golf.geom2D.Pnt2d;
import JP.co.obnevio.caddies.golf.geom2D.Rectangle2d;
import JP.co.obnevio.caddies.jomt.jmodel.DependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IClassifierPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IComponentPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IDependencyPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IEREntityPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IJomtPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IMMTopicPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IModelPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodeInstancePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.INodePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPackagePresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IPartPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.IRectPresentation;
import JP.co.obnevio.caddies.jomt.jmodel.ISubsystemPresentation;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UComponentInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UNodeInstance;
import JP.co.obnevio.caddies.uml.Foundation.Core.IUPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAssociationEnd;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDependency;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementOwnership;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElementResidence;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNode;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UProperty;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleArtifact;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAssociationEnd;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponent;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleComponentInstance;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDependency;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleElementResidence;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PresentationUtil
 */
public class PresentationUtil {
  /**
   * Built once from createDefaultBounds; spans x from -50 to 850 and y from -50 to 630, and acts
   * as the minimum extent whenever no bounds are passed in.
   */
  private static final Rectangle2d DEFAULT_BOUNDS = createDefaultBounds();

  // 追加にあたっての余白
  private static final int BOUNDS_MARGIN = 50;

  // ---METHOD---------------------------------------------------------------------------
  //////////////////////////////////////////////////
  // static メソッド
  //////////////////////////////////////////////////
  public static Rectangle2d createDefaultBounds() {
    // Returns a new rectangle on each call, so a caller may change it without touching
    // DEFAULT_BOUNDS.
    return new Rectangle2d(-50.0, -50.0, 900.0, 680.0);
  }

  /**
   * Pads the union of the visible bounds of list by BOUNDS_MARGIN and widens it to cover bounds,
   * or DEFAULT_BOUNDS when bounds is null. When the union is empty, the result is just a copy of
   * bounds or DEFAULT_BOUNDS, with no margin.
   */
  public static Rectangle2d computeBoundsWithMargin(Rectangle2D bounds, List list) {
    Rectangle2d unionBounds = PresentationUtils.unionVisibleBounds(list, true);
    if (unionBounds.isEmpty()) {
      if (bounds == null) {
        unionBounds.setRect(DEFAULT_BOUNDS);
      } else {
        unionBounds.setRect(bounds);
      }
      return unionBounds;
    }

    // Growing to the point (min - 50, min - 50) and then to (max + 50, max + 50) pads all four
    // sides. Example: a union of (100,100,200,50) becomes (50,50,300,150).
    unionBounds.add(unionBounds.getMinX() - BOUNDS_MARGIN, unionBounds.getMinY() - BOUNDS_MARGIN);
    unionBounds.add(unionBounds.getMaxX() + BOUNDS_MARGIN, unionBounds.getMaxY() + BOUNDS_MARGIN);

    if (bounds == null) {
      // The padded rectangle is both an input and the destination, so it is widened in place.
      // Continuing the example, (50,50,300,150) lies inside the default area, so the result equals
      // (-50,-50,900,680).
      Rectangle2D.union(DEFAULT_BOUNDS, unionBounds, unionBounds);
    } else {
      Rectangle2D.union(bounds, unionBounds, unionBounds);
    }

    return unionBounds;
  }

  /**
   * Returns the frontmost rectangular presentation containing p that passes the placement check,
   * or null. isContainer selects canPlaceElements, whose filter holds model elements, and
   * otherwise canPlaceIntoParents, whose filter holds presentations.
   */
  public static IJomtPresentation findPresentationAt(
      UDiagram diagram, List filter, Pnt2d p, boolean isContainer) {
    IRectPresentation tmpRectPresentation = null;
    // A smaller depth counts as nearer the front; starting at Integer.MAX_VALUE lets the first
    // qualifying hit win.
    int tmpDepth = Integer.MAX_VALUE;

    // Diagram内のPresentationを取得し、現時点では
    // 座標位置にある最前面のPresentationを調べる
    List presentations = new ArrayList();
    presentations.addAll(diagram.getPresentations());
    if (filter != null) {
      // Filter entries that are also diagram presentations are dropped, so a dragged shape is
      // never picked as its own target.
      presentations.removeAll(filter);
    }

    for (Iterator iter = presentations.iterator(); iter.hasNext(); ) {
      Object element = iter.next();
      if (element instanceof IRectPresentation == false) {
        continue;
      }
      IRectPresentation wk = (IRectPresentation) element;

      // Skips any presentation for which ColorParser.classOf yields exactly the cached
      // RectPresentation class, and loads that class on first use. Frames are also skipped, so
      // neither kind can act as a container.
      if (ColorParser.classOf(wk).equals(rectPresentationClass == null ? (rectPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.RectPresentation")) : rectPresentationClass)) {
        continue;
      }
      if (wk instanceof IFramePresentation) {
        continue;
      }
      if (wk.getRect().contains(p)) {
        // A hit replaces the current best only if it is strictly nearer the front. When depths are
        // equal, the earlier entry in the diagram's list is kept.
        if (tmpDepth > wk.getDepth()) {
          // The previous best is kept so it can be restored when the nearer candidate fails the
          // placement check. A rejected shape therefore does not lower tmpDepth.
          IRectPresentation old = tmpRectPresentation;
          tmpRectPresentation = wk;
          if (isContainer) {
            if (canPlaceElements(filter, tmpRectPresentation)) {
              tmpDepth = tmpRectPresentation.getDepth();
            } else {
              tmpRectPresentation = old;
            }
          } else {
            //引数が持つ要素を配置しようとする部分にあるPresentationの比較
            if (canPlaceIntoParents(filter, tmpRectPresentation)) {
              tmpDepth = tmpRectPresentation.getDepth();
            } else {
              tmpRectPresentation = old;
            }
          }
        }
      }
    }

    return tmpRectPresentation;
  }

  /**
   * With presentations as the filter, it returns false when a structural item cannot take target
   * as its parent. It also returns false when target lies inside one of the moved packages,
   * components or component instances. A null or empty filter yields true.
   */
  private static boolean canPlaceIntoParents(List filter, IRectPresentation target) {
    List parents = new ArrayList();
    List movableElements = new ArrayList();
    if (filter != null && filter.size() > 0) {
      for (Iterator iter = filter.iterator(); iter.hasNext(); ) {
        IJomtPresentation elm = (IJomtPresentation) iter.next();
        // Only packages, instances, classifiers, topics and parts must have a legal parent; other
        // kinds of presentation pass the first loop regardless.
        boolean isStructural =
            elm instanceof IPackagePresentation
                || elm instanceof IInstancePresentation
                || elm instanceof IClassifierPresentation
                || elm instanceof IMMTopicPresentation
                || elm instanceof IPartPresentation;
        boolean isValid = elm.isLegalParent(target);
        if (!isValid) {
          // When isLegalParent refuses, the classifier nesting rules get a second chance, using
          // the presentation's own model because the element argument is null.
          isValid = canNestInClassifier((UModelElement) null, elm, target);
        }

        // 構造要素について親が合法かどうか
        if (isStructural && !isValid) {
          return false;
        }
      }

      for (Iterator iter = filter.iterator(); iter.hasNext(); ) {
        IJomtPresentation elm = (IJomtPresentation) iter.next();
        UModelElement umodelElement = elm.getModel();
        if (umodelElement instanceof UPackage) {
          movableElements.add(elm.getModel());
          // Gathers the nested presentations of every view of the package plus the package models
          // beneath it, so a drop into its own descendants is caught.
          parents = collectPackagePresentationElements((UPackage) umodelElement, parents);
          movableElements = collectNestedPackages((UPackage) umodelElement, movableElements);
          // Adds the models of package presentations nested inside this particular presentation,
          // to catch nesting that is only drawn and not owned in the model.
          movableElements.addAll(
              collectPackageSubElements((IPackagePresentation) elm, new ArrayList()));
        } else if (umodelElement instanceof UComponent) {
          movableElements.add(elm.getModel());
          parents = collectComponentPresentationElements((UComponent) umodelElement, parents);
          movableElements = collectNestedComponents((UComponent) umodelElement, movableElements);
          movableElements.addAll(
              collectComponentSubElements((IComponentPresentation) elm, new ArrayList()));
        } else if (umodelElement instanceof UComponentInstance) {
          movableElements.add(elm.getModel());
          movableElements = collectInstanceElements((UComponentInstance) umodelElement, movableElements);
        }
      }

      for (Iterator iter = movableElements.iterator(); iter.hasNext(); ) {
        UModelElement movableElement = (UModelElement) iter.next();
        // Converts each collected model into all of its presentations, so target is tested against
        // every view of the subtree.
        parents.addAll(movableElement.getPresentations());
      }

      if (parents.contains(target)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Variant of canPlaceIntoParents for a filter of model elements; filter must be non-null, and an
   * empty filter yields true.
   */
  private static boolean canPlaceElements(List filter, IRectPresentation target) {
    List parents = new ArrayList();
    List movableElements = new ArrayList();
    if (filter.size() > 0) {
      for (Iterator iter = filter.iterator(); iter.hasNext(); ) {
        UModelElement elm = (UModelElement) iter.next();
        // Instances, classifiers, properties and packages pass only if canContainPresentation
        // accepts target; any other kind of element passes this test unconditionally.
        if (((elm instanceof UInstance == false
                    && elm instanceof UClassifier == false
                    && elm instanceof UProperty == false)
                || (canContainPresentation(elm, target)))
            && ((elm instanceof UPackage == false) || canContainPresentation(elm, target))) {
        } else {
          return false;
        }
      }

      for (Iterator iter = filter.iterator(); iter.hasNext(); ) {
        UModelElement umodelElement = (UModelElement) iter.next();
        if (umodelElement instanceof UPackage) {
          movableElements.add(umodelElement);
          parents = collectPackagePresentationElements((UPackage) umodelElement, parents);
          // Unlike canPlaceIntoParents, only the model-side nesting is collected here; no
          // sub-elements are read from a particular presentation.
          movableElements = collectNestedPackages((UPackage) umodelElement, movableElements);
        } else if (umodelElement instanceof UComponent) {
          movableElements.add(umodelElement);
          parents = collectComponentPresentationElements((UComponent) umodelElement, parents);
          movableElements = collectNestedComponents((UComponent) umodelElement, movableElements);
        } else if (umodelElement instanceof UComponentInstance) {
          movableElements.add(umodelElement);
          movableElements = collectInstanceElements((UComponentInstance) umodelElement, movableElements);
        }
      }

      for (Iterator iter = movableElements.iterator(); iter.hasNext(); ) {
        UModelElement movableElement = (UModelElement) iter.next();
        parents.addAll(movableElement.getPresentations());
      }

      if (parents.contains(target)) {
        return false;
      }
    }

    return true;
  }

  /**
   * Wrapper for presentation filters; the cast is safe because findPresentationAt only ever
   * returns IRectPresentation or null.
   */
  public static IRectPresentation findPresentationAtPoint(
      UDiagram diagram, List filter, Pnt2d p) {
    return (IRectPresentation) findPresentationAt(diagram, filter, p, false);
  }

  /**
   * 座標位置にあるPresentationのうち、filterの要素を配置できる最前面のPresentationを返します。
   * @param diagram 配置要素表示状態の調査を行うDiagram
   * @param filter 移動を行いたい要素群
   * @param p 調べる座標
   * @return 条件に合うもののうち最前面のPresentation、無ければnull
   */
  public static IRectPresentation findContainerAtPoint(
      UDiagram diagram, List filter, Pnt2d p) {
    return (IRectPresentation) findPresentationAt(diagram, filter, p, true);
  }

  /**
   * elementをpresentationの中に配置できるかを判定します。
   * @param element 配置したい要素
   * @param presentation 配置先のPresentation
   * @return 配置可能ならtrue、不可能ならばfalseを返します。
   */
  private static boolean canContainPresentation(
      UModelElement element, IJomtPresentation presentation) {
    // Only a UModel may go into a model or subsystem shape; any other package may only go into a
    // package shape. The empty branch below falls through to the final false.
    if (element instanceof UPackage) {
      if (element instanceof UModel) {
        if ((presentation instanceof IModelPresentation == false)
            && (presentation instanceof ISubsystemPresentation == false)) {
          return false;
        }
        return true;
      } else if (presentation instanceof IPackagePresentation == false) {
      } else {
        return true;
      }
    } else if (element instanceof UClassifier) {
      // Nodes never nest. Components fit in component, node or node-instance shapes, and any other
      // combination reaches the final false.
      if (element instanceof UNode) {
        return false;
      } else if (element instanceof UComponent) {
        if (presentation instanceof IComponentPresentation == false) {
          if (presentation instanceof INodePresentation == false) {
            if (presentation instanceof INodeInstancePresentation == false) {
            } else {
              return true;
            }
          } else {
            return true;
          }
        } else {
          return true;
        }
      } else if (SimpleClassifier.isDomain((UClassifier) element) == false) {
        if ("interface".equals(element.getStereotypeString())
            && presentation instanceof INodePresentation) {
          return true;
        }
        if (presentation instanceof IComponentPresentation == false) {
          if (presentation instanceof IPackagePresentation == false) {
            if (presentation instanceof IClassifierPresentation) {
              if (presentation instanceof IClassifierPresentation) {
                return canNestInClassifier(
                    element, null, (IClassifierPresentation) presentation);
              }
            }
          } else {
            return true;
          }
        } else {
          return true;
        }
      } else {
        return true;
      }
    } else if (element instanceof UInstance) {
      // Objects and component instances fit in component, component-instance, node and
      // node-instance shapes; any other UInstance is refused.
      if ((element instanceof UObject) || (element instanceof UComponentInstance)) {
        if (presentation instanceof IComponentPresentation == false) {
          if (presentation instanceof IComponentInstancePresentation == false) {
            if (presentation instanceof INodePresentation == false) {
              if (presentation instanceof INodeInstancePresentation == false) {
              } else {
                return true;
              }
            } else {
              return true;
            }
          } else {
            return true;
          }
        } else {
          return true;
        }
      }
    } else if (element instanceof UProperty) {
      // A property fits only in a classifier shape, subject to the duplicate-part check in
      // canNestInClassifier.
      if (presentation instanceof IClassifierPresentation) {
        return canNestInClassifier(element, null, (IClassifierPresentation) presentation);
      }
    }

    return false;
  }

  /**
   * presentationの中に要素を配置できるかを判定します。
   * @param uModelElement 配置を行う要素のModel（nullならchildのModelを使う）
   * @param child 配置しようとしている要素
   * @param presentation 配置場所と考えるPresentation
   * @return 配置可能ならtrue、不可能ならfalse
   */
  public static boolean canNestInClassifier(
      UModelElement uModelElement,
      IJomtPresentation child,
      IRectPresentation presentation) {
    // The explicit model element takes priority; child's model is used only when none is given,
    // and with neither there is nothing to test.
    UModelElement strandedElement = uModelElement;
    if (strandedElement == null) {
      if (child == null) {
        return false;
      }
      strandedElement = child.getModel();
    }

    if (presentation instanceof IClassifierPresentation) {
      IClassifierPresentation container = (IClassifierPresentation) presentation;

      // A classifier shape is refused unless its class type is 1 or it is a component or ER-entity
      // shape.
      if ((container.getClassType() != 1 )
          && (container instanceof IComponentPresentation == false)
          && (container instanceof IEREntityPresentation == false)) {
        return false;
      }

      // A null child means a new element is being dropped rather than an existing part being
      // moved, which lets a bare classifier be turned into a property below.
      boolean isNew = (child == null);

      if (strandedElement instanceof UProperty
          || (strandedElement instanceof UClassifier && isNew)) {
        UProperty newProperty = null;
        if (strandedElement instanceof UProperty) {
          newProperty = (UProperty) strandedElement;
        } else {
          // A dropped classifier is resolved to the container's property of that type. With zero
          // matches, or two or more, nothing can be compared, so the drop is allowed.
          List properties = container.getSameTypeProperty(strandedElement);
          if (properties.size() != 1) {
            return true;
          }
          newProperty = (UProperty) properties.get(0);
        }

        List childs = container.getAllSubElements();
        for (Iterator i = childs.iterator(); i.hasNext(); ) {
          Object subElement = i.next();
          if (subElement instanceof IPartPresentation == false) {
            continue;
          }
          IPartPresentation aChild = (IPartPresentation) subElement;
          // The moving part is skipped so it is not counted as a duplicate of itself.
          if ((child != null) && (aChild == child)) {
            continue;
          }
          // A duplicate needs the same name, the same type and the very same property model; any
          // part matching all three blocks the drop.
          if (aChild.getProperty().getName().equals(newProperty.getName())
              && aChild.getProperty().getType().equals(newProperty.getType())
              && aChild.getModel().equals(newProperty)) {
            return false;
          }
        }
        return true;
      }
    }

    // Reached when the container is not a classifier shape, or the element is neither a property
    // nor a new classifier. An ER entity then accepts only topic children.
    if (presentation instanceof IEREntityPresentation) {
      if (child instanceof IMMTopicPresentation) {
        return true;
      }
    }

    return false;
  }

  /**
   * Depth-first: appends the model of each nested component presentation before descending into
   * it, then returns the same list it was given, now extended.
   */
  public static List collectComponentSubElements(
      IComponentPresentation component, List list) {
    List elementList = component.getAllSubElements();
    for (int i = 0; i < elementList.size(); i++) {
      IUPresentation presentation = (IUPresentation) elementList.get(i);
      if (presentation instanceof IComponentPresentation) {
        list.add(presentation.getModel());
        collectComponentSubElements((IComponentPresentation) presentation, list);
      }
    }
    return list;
  }

  /**
   * Assumes every presentation of the component is an IComponentPresentation, because the cast has
   * no guard. Appends each one's deep sub-elements to list.
   */
  private static List collectComponentPresentationElements(
      UComponent component, List list) {
    List componentPresentation = component.getPresentations();
    for (int i = 0; i < componentPresentation.size(); i++) {
      list.addAll(
          ((IComponentPresentation) componentPresentation.get(i)).getAllSubSubElements(
              new ArrayList()));
    }
    return list;
  }

  /**
   * Same walk as collectComponentSubElements, but over nested package presentations.
   */
  public static List collectPackageSubElements(IPackagePresentation pack, List list) {
    List elementList = pack.getAllSubElements();
    for (int i = 0; i < elementList.size(); i++) {
      IUPresentation presentation = (IUPresentation) elementList.get(i);
      if (presentation instanceof IPackagePresentation) {
        list.add(presentation.getModel());
        collectPackageSubElements((IPackagePresentation) presentation, list);
      }
    }
    return list;
  }

  /**
   * Appends the deep sub-elements of each presentation of the package; every presentation is cast
   * to IPackagePresentation.
   */
  public static List collectPackagePresentationElements(UPackage pack, List list) {
    List packagePresentation = pack.getPresentations();
    for (int i = 0; i < packagePresentation.size(); i++) {
      list.addAll(((IPackagePresentation) packagePresentation.get(i)).getAllSubSubElements());
    }
    return list;
  }

  /**
   * Follows the model's ownership links, not the diagram, and adds each owned package before
   * recursing into it.
   */
  private static List collectNestedPackages(UPackage parent, List child) {
    List childList = parent.getOwnedElementOwnerships();
    for (int i = 0; i < childList.size(); i++) {
      UElementOwnership own = (UElementOwnership) childList.get(i);
      if (own.getOwnedElement() instanceof UPackage) {
        UPackage pack = (UPackage) own.getOwnedElement();
        child.add(pack);
        collectNestedPackages(pack, child);
      }
    }
    return child;
  }

  /**
   * Model-side counterpart for components, following owned elements that are themselves
   * components.
   */
  private static List collectNestedComponents(UComponent parent, List child) {
    List childList = parent.getOwnedElementOwnerships();
    for (int i = 0; i < childList.size(); i++) {
      UElementOwnership own = (UElementOwnership) childList.get(i);
      if (own.getOwnedElement() instanceof UComponent) {
        UComponent component = (UComponent) own.getOwnedElement();
        child.add(component);
        collectNestedComponents(component, child);
      }
    }
    return child;
  }

  /**
   * For each component-instance view of ins, adds the model of every sub-element and recurses into
   * those that are component instances; views of other types are ignored.
   */
  private static List collectInstanceElements(UComponentInstance ins, List list) {
    List componentPresentation = ins.getPresentations();
    for (int i = 0; i < componentPresentation.size(); i++) {
      if (componentPresentation.get(i) instanceof IComponentInstancePresentation == false) {
      } else {
        List allSubElement = ((IComponentInstancePresentation) componentPresentation.get(i))
            .getAllSubElements();
        for (int j = 0; j < allSubElement.size(); j++) {
          UModelElement movableElement = ((IUPresentation) allSubElement.get(j))
              .getModel();
          list.add(movableElement);
          if (movableElement instanceof UComponentInstance) {
            collectInstanceElements((UComponentInstance) movableElement, list);
          }
        }
      }
    }
    return list;
  }

  /**
   * Returns the classifier, instance, package and part presentations in filter, each followed by
   * its deep sub-elements; other entries are dropped. A null filter gives an empty list.
   */
  public static List collectMovableElements(List filter) {
    List movableElements = new ArrayList();
    if (filter == null) {
      return movableElements;
    }

    for (Iterator iter = filter.iterator(); iter.hasNext(); ) {
      Object element = iter.next();
      if (((element instanceof IClassifierPresentation) == false)
          && (element instanceof IInstancePresentation == false)
          && (element instanceof IPackagePresentation == false)
          && (element instanceof IPartPresentation == false)) {
        continue;
      }
      IJomtPresentation wkp = (IJomtPresentation) element;
      movableElements.add(wkp);
      // Package is tested before classifier, and part presentations match none of the three
      // branches, so they are added alone.
      if (wkp instanceof IPackagePresentation) {
        movableElements.addAll(
            ((IPackagePresentation) wkp).getAllSubSubElements());
      } else if (wkp instanceof IClassifierPresentation) {
        movableElements.addAll(
            ((IClassifierPresentation) wkp).getAllSubSubElements(new ArrayList()));
      } else if (wkp instanceof IInstancePresentation) {
        movableElements.addAll(
            ((IInstancePresentation) wkp).getAllSubSubElements(new ArrayList()));
      }
    }
    return movableElements;
  }

  public static void updateNamespaceOnMove(
      EntityStore store,
      UDiagram diagram,
      IJomtPresentation oldParant,
      IJomtPresentation newParant,
      IJomtPresentation presentation,
      Pnt2d p) {
    UModelElement elm = presentation.getModel();
    // The simple wrapper of the moved element is used below to change its namespace once the
    // container links are updated.
    SimpleModelElement sm = (SimpleModelElement) SimpleUmlUtil.getSimpleUml(elm);

    // 古い親から除去して新たな親の下
    // 新しい親があるか無いかで処理が変わってくる
    if (oldParant != null) {
      // Detaching must come before attaching, because removeFromContainer clears the container
      // that addToContainer then sets.
      removeFromContainer(store, oldParant, newParant, presentation);

      // 移動要素が interface のときは Implemented ( 継承線) の先も移動させる
      if (StereotypeUtils.isInterfaceClassifier(presentation.getModel())) {
        // An interface's partners, reached through getPartner, move with it; the cast assumes that
        // an interface classifier is shown by an IClassifierPresentation.
        for (Iterator i = ((IClassifierPresentation) presentation).getPartner().iterator();
            i.hasNext();
            ) {
          IJomtPresentation slave = (IJomtPresentation) i.next();
          removeFromContainer(store, oldParant, newParant, slave);
        }
      }
    }
    if (newParant != null) {
      addToContainer(store, newParant, presentation, p);

      // 移動要素が interface のときは Implemented ( 継承線) の先も移動させる
      if (StereotypeUtils.isInterfaceClassifier(presentation.getModel())) {
        for (Iterator i = ((IClassifierPresentation) presentation).getPartner().iterator();
            i.hasNext();
            ) {
          IJomtPresentation slave = (IJomtPresentation) i.next();
          addToContainer(store, newParant, slave, p);
        }
      }

      UModelElement newModel = newParant.getModel();
      // Nodes and components do not become the namespace of the moved element; any other namespace
      // parent does. A parent that is not a namespace passes on its own namespace instead.
      if (newModel instanceof UNamespace) {
        if (newModel instanceof UNode) {
        } else if (newModel instanceof UComponent) {
        } else {
          sm.setNamespace((UNamespace) newModel, elm);
          newModel.ensureWellFormed();
        }
      } else {
        UNamespace n = newModel.getNamespace();
        sm.setNamespace(n, elm);
        n.ensureWellFormed();
      }
    } else {
      UNamespace ownerNamespace = diagram.getNamespace();
      // Dropped on empty space, the element moves to the diagram's namespace. The check stops an
      // element from being made its own namespace when it is the diagram's owner.
      if (ownerNamespace != elm) {
        sm.setNamespace(ownerNamespace, elm);
        diagram.getNamespace().ensureWellFormed();
      }
    }
    // Runs in every case, after the parent's check, so the moved element is checked against its
    // new namespace.
    elm.ensureWellFormed();
  }

  /**
   * 移動対象のPresentationを古い親から外し、親への関わりを整理します。
   * @param oldParant 移動前の親
   * @param newParant 移動後の親
   * @param presentation 移動対象のPresentation
   */
  public static void removeFromContainer(
      EntityStore store,
      IJomtPresentation oldParant,
      IJomtPresentation newParant,
      IJomtPresentation presentation) {
    // Clears the back link first; the branches below then remove the forward link according to the
    // old parent's type.
    presentation.setContainer(null);
    if (oldParant instanceof IPackagePresentation) {
      ((IPackagePresentation) oldParant).removeSubElement(presentation);
      // A subsystem shape also keeps specification and realization lists; the presentation is
      // removed from the list that holds it, checked in that order.
      if (oldParant instanceof ISubsystemPresentation) {
        if (((ISubsystemPresentation) oldParant)
            .getAllSpecificationElements()
            .contains(presentation)) {
          ((ISubsystemPresentation) oldParant)
              .removeSpecificationElement(presentation);
        } else if (((ISubsystemPresentation) oldParant)
            .getAllRealizationElements()
            .contains(presentation)) {
          ((ISubsystemPresentation) oldParant)
              .removeRealizationElement(presentation);
        }
      }
    } else if (oldParant instanceof IComponentPresentation) {
      ((IComponentPresentation) oldParant).removeSubElement(presentation);
      // Component and node parents also hold model relations (implementation, residence,
      // deployment), which the helpers undo only if no other view still shows the nesting.
      removeComponentRelations(store, oldParant, newParant, presentation);
    } else if (oldParant instanceof INodePresentation) {
      ((INodePresentation) oldParant).removeSubElement(presentation);
      unlinkComponentFromNode(store, oldParant, presentation);
    } else if (oldParant instanceof INodeInstancePresentation) {
      ((INodeInstancePresentation) oldParant).removeSubElement(presentation);
      unlinkInstanceFromNodeInstance(store, oldParant, newParant, presentation);
    } else if (oldParant instanceof IComponentInstancePresentation) {
      ((IComponentInstancePresentation) oldParant).removeSubElement(presentation);
    } else if (oldParant instanceof IClassifierPresentation) {
      ((IClassifierPresentation) oldParant).removeSubElement(presentation);
    }
  }

  /**
   * Dispatches on the moved presentation: artifacts lose their implementation location,
   * classifiers lose their residence, and anything else keeps its model links.
   */
  public static void removeComponentRelations(
      EntityStore store,
      IJomtPresentation oldParant,
      IJomtPresentation newParant,
      IJomtPresentation presentation) {
    if (presentation instanceof IArtifactPresentation) {
      removeArtifactFromComponent(
          store,
          oldParant,
          newParant,
          (IArtifactPresentation) presentation);
    } else if (presentation instanceof IClassifierPresentation) {
      removeClassifierFromComponent(
          store,
          oldParant,
          newParant,
          (IClassifierPresentation) presentation);
    }
  }

  /**
   * NodeからComponentを外したとき、Nodeに共通の表示が残っていなければ
   * 配置場所の関係を解除します。
   * @param node 以前の親
   * @param component 移動対象のPresentation
   */
  private static void unlinkComponentFromNode(
      EntityStore store,
      IJomtPresentation node,
      IJomtPresentation component) {
    // Only component shapes carry a deployment link. It is removed only when no view of the node
    // still contains a view of the component.
    if (component instanceof IComponentPresentation) {
      UNode uNode = (UNode) node.getModel();
      UComponent uComponent = (UComponent) component.getModel();
      if (!haveSharedClassifierViews(uNode, uComponent)) {
        new SimpleComponent(store, uComponent)
            .removeDeploymentLocation(uNode);
      }
    }
  }

  /**
   * Clears the component instance's node instance when no view of the old node instance still
   * contains a view of it. Only the first and last arguments are read.
   */
  private static void unlinkInstanceFromNodeInstance(
      EntityStore store,
      IJomtPresentation component,
      IJomtPresentation node,
      IJomtPresentation instance) {
    if (instance instanceof IComponentInstancePresentation) {
      UNodeInstance uNode = (UNodeInstance) component.getModel();
      UComponentInstance uComponent = (UComponentInstance) instance.getModel();

      if (!haveSharedInstanceViews(uNode, uComponent)) {
        new SimpleComponentInstance(store, uComponent).setNodeInstance(null);
      }
    }
  }

  public static void removeArtifactFromComponent(
      EntityStore store,
      IJomtPresentation component,
      IJomtPresentation node,
      IArtifactPresentation arti) {
    UComponent uComponent = (UComponent) component.getModel();
    UArtifact uArtifact = (UArtifact) arti.getModel();
    // Some other view of the component may still contain this artifact; in that case the
    // implementation link stays.
    if (!haveSharedClassifierViews(uComponent, uArtifact)) {
      new SimpleArtifact(store, uArtifact)
          .removeImplementationLocation(uComponent);
      // node is the new parent. When the artifact lands on empty space, the removed containment is
      // replaced by an explicit «implement» dependency.
      if (node == null) {
        createImplementsDependency(store, arti, uArtifact, uComponent);
      }
    }
  }

  public static void removeClassifierFromComponent(
      EntityStore store,
      IJomtPresentation component,
      IJomtPresentation node,
      IClassifierPresentation cls) {
    UComponent uComponent = (UComponent) component.getModel();
    UClassifier uClassifier = (UClassifier) cls.getModel();

    if (haveSharedClassifierViews(uComponent, uClassifier)) {
      // nop
    } else {
      // フラグを下げて、去ったことを伝言
      List residents = uClassifier.getElementResidences();
      // Walks from the end, so if remove() drops an entry from this list, the indices not yet
      // visited do not shift.
      for (int i = residents.size(); i > 0; --i) {
        UElementResidence resident = (UElementResidence) residents.get(i - 1);
        if (resident.getContainer() != component.getModel()) {
          // nop
        } else {
          new SimpleElementResidence(store, resident).remove();
        }
      }

      // Components themselves get no «reside» dependency. Other classifiers get one only when
      // dropped on empty space and not shown as an interface icon.
      if (!(uClassifier instanceof UComponent)) {
        if ((node == null) && (!cls.isInterfaceAndInIconStatus())) {
          // 自動で残留成立
          createResidesDependency(store, cls, uComponent, uClassifier);
        } else {
          // nop
        }
      } else {
        // nop
      }
    }
  }

  /**
   * 空所に配置したときの配置処理をおこないます。
   * 以下に概要を示します。
   * 1.artifactならば<br>
   *     implementLocationを追加します。同時に既にもう配置対象の依存関係あるなら消します。<br>
   * 2.componentならば<br>
   *     同時に既にもう配置対象の依存関係あるなら消します。<br>
   * 3.classifierならば<br>
   *   resideする。<br>
   *   加えて、既にもう配置対象の依存関係あるなら消します。<br>
   * 4.depthの計算<br>
   * @param container 配置先の親
   * @param presentation 配置要素表示要素
   * @param p 配置する座標
   */
  public static void addToContainer(
      EntityStore store,
      IJomtPresentation container,
      IJomtPresentation presentation,
      Pnt2d p) {
    // Sets the back link and forward link for package, component, node, node-instance and
    // component-instance parents; a plain classifier parent is handled further down.
    if (container instanceof IPackagePresentation) {
      presentation.setContainer((IPackagePresentation) container);
      ((IPackagePresentation) container).addSubElement(presentation);
    } else if (container instanceof IComponentPresentation) {
      presentation.setContainer((IComponentPresentation) container);
      ((IComponentPresentation) container).addSubElement(presentation);
    } else if (container instanceof INodePresentation) {
      presentation.setContainer((INodePresentation) container);
      ((INodePresentation) container).addSubElement(presentation);
    } else if (container instanceof INodeInstancePresentation) {
      presentation.setContainer((INodeInstancePresentation) container);
      ((INodeInstancePresentation) container).addSubElement(presentation);
    } else if (container instanceof IComponentInstancePresentation) {
      presentation.setContainer((IComponentInstancePresentation) container);
      ((IComponentInstancePresentation) container).addSubElement(presentation);
    }

    // Subsystem is tested before component because a subsystem shape is a package shape. It lets
    // the subsystem decide from p where the element belongs.
    if (container instanceof ISubsystemPresentation) {
      ((ISubsystemPresentation) container).addElementsDueToLocation(p, presentation);
    } else if (container instanceof IComponentPresentation) {
      UComponent uComponent = (UComponent) container.getModel();

      // Artifact is tested before component and component before classifier, so each presentation
      // gets only the most specific model update.
      if (presentation instanceof IArtifactPresentation) {
        addArtifactToComponent(store, presentation, uComponent);
      } else if (presentation instanceof IComponentPresentation) {
        addComponentToComponent(store, presentation, uComponent);
      } else if (presentation instanceof IClassifierPresentation) {
        addClassifierToComponent(store, presentation, uComponent);
      }

      // A property dropped on a component is linked as a sub-element of the component viewed as a
      // classifier, and its association end, if any, gets the component as owner.
      if (presentation.getModel() instanceof UProperty) {
        presentation.setContainer((IClassifierPresentation) container);
        ((IClassifierPresentation) container).addSubElement(presentation);
        UClassifier classifier = (UClassifier) container.getModel();
        if (presentation instanceof IPartPresentation) {
          setPartOwner(store, presentation, classifier);
        }
      }
    } else if (container instanceof INodePresentation) {
      UNode uNode = (UNode) container.getModel();
      if (presentation instanceof IComponentPresentation) {
        addComponentToNode(store, presentation, uNode);
      }
    } else if (container instanceof INodeInstancePresentation) {
      UNodeInstance uNode = (UNodeInstance) container.getModel();
      if (presentation instanceof IComponentInstancePresentation) {
        addComponentInstanceToNodeInstance(store, presentation, uNode);
      }
    } else if (container instanceof IClassifierPresentation) {
      // A plain classifier parent takes only properties; for any other kind of presentation, no
      // link is set here.
      if (presentation.getModel() instanceof UProperty) {
        presentation.setContainer((IClassifierPresentation) container);
        ((IClassifierPresentation) container).addSubElement(presentation);
        UClassifier classifier = (UClassifier) container.getModel();
        if (presentation instanceof IPartPresentation) {
          setPartOwner(store, presentation, classifier);
        }
      }

    }

    // A container that itself has a container puts the child one step in front of it: a container
    // at depth 10 gives the child depth 9. A top-level container leaves the depth unchanged.
    if (container.getContainer() == null) {
      // nop
    } else {
      presentation.setDepth(container.getDepth() - 1);
    }

    return;
  }

  private static void setPartOwner(
      EntityStore store,
      IJomtPresentation presentation,
      UClassifier container) {
    // Only association ends get a new owner; other properties are left as they are.
    UProperty property = (UProperty) ((IPartPresentation) presentation).getModel();
    if (property instanceof UAssociationEnd) {
      ((SimpleAssociationEnd) SimpleUmlUtil.getSimpleUml(property)).setOwner(container);
    }
  }

  public static void addArtifactToComponent(
      EntityStore store,
      IJomtPresentation arti,
      UComponent component) {
    UArtifact artifact = (UArtifact) arti.getModel();

    // 配置の場所登録
    if (!isImplementedIn(component, artifact)) {
      new SimpleArtifact(store, artifact).addImplementationLocation(component);
    }

    // 既にもうあなたの依存関係はいらねえよ
    List dependencies = artifact.getSupplierDependencys();
    // Containment now expresses the relation, so supplier dependencies of the artifact whose
    // clients include the component are deleted; the loop runs backwards for the same index reason
    // as the residence loop.
    for (int i = dependencies.size(); i > 0; --i) {
      UDependency dependency = (UDependency) dependencies.get(i - 1);
      if (!dependency.getClient().contains(component)) {
        // nop
      } else {
        new SimpleDependency(store, dependency).remove();
      }
    }
  }

  public static void addComponentToComponent(
      EntityStore store,
      IJomtPresentation component,
      UComponent uComponent) {
    // Drops any supplier dependency of the nested component whose clients include the new parent;
    // no other model link is made for component-in-component.
    UComponent componentInstance = (UComponent) component.getModel();

    // 既にもうあなたの依存関係はいらねえよ
    List dependencies = componentInstance.getSupplierDependencys();
    for (int i = dependencies.size(); i > 0; --i) {
      UDependency dependency = (UDependency) dependencies.get(i - 1);
      if (!dependency.getClient().contains(uComponent)) {
        // nop
      } else {
        new SimpleDependency(store, dependency).remove();
      }
    }
  }

  public static void addClassifierToComponent(
      EntityStore store,
      IJomtPresentation cls,
      UComponent component) {
    UClassifier classifier = (UClassifier) cls.getModel();

    // 既にもうフラグが立っているか調べて、無ければフラグを上げる
    if (!isResidentIn(component, classifier)) {
      new SimpleElementResidence(store).createElementResidence(classifier, component);
    }

    // 既にもうあなたの依存関係はいらねえよ
    List dependencies = classifier.getSupplierDependencys();
    for (int i = dependencies.size(); i > 0; --i) {
      UDependency dependency = (UDependency) dependencies.get(i - 1);
      List clients = dependency.getClient();
      // Scans each dependency's clients from the end and removes the dependency when one of them
      // is this very component object.
      for (int j = clients.size(); j > 0; --j) {
        if ((UModelElement) clients.get(j - 1) != component) {
          // nop
        } else {
          new SimpleDependency(store, dependency).remove();
        }
      }
    }
  }

  private static void addComponentToNode(
      EntityStore store,
      IJomtPresentation component,
      UNode node) {
    UComponent componentInstance = (UComponent) component.getModel();

    // 配置の場所登録
    if (!isDeployedOn(node, componentInstance)) {
      new SimpleComponent(store, componentInstance).addDeploymentLocation(node);
    }
  }

  private static void addComponentInstanceToNodeInstance(
      EntityStore store,
      IJomtPresentation component,
      UNodeInstance node) {
    UComponentInstance componentInstance = (UComponentInstance) component.getModel();

    // 配置の場所登録
    if (!isDeployedOnInstance(node, componentInstance)) {
      // A component instance has at most one node instance, so it is set directly rather than
      // added to a list.
      new SimpleComponentInstance(store, componentInstance).setNodeInstance(node);
    }
  }

  /**
   * containerに、classifierが住んでいるかを問います。
   * @param container 配置場所
   * @param classifier 住んでいる要素
   * @return 住んでいたらtrue、住んでいなかったらfalse
   */
  private static boolean isResidentIn(
      UModelElement container,
      UClassifier classifier) {
    // Compares containers by identity, not equals, so only that exact model object counts.
    List residents = classifier.getElementResidences();
    for (int i = 0; i < residents.size(); ++i) {
      UElementResidence resident = (UElementResidence) residents.get(i);
      if (resident.getContainer() != container) {
        // nop
      } else {
        return true;
      }
    }
    return false;
  }

  private static boolean isDeployedOn(UNode node, UComponent component) {
    List nodes = component.getAllDeploymentLocations();
    if (nodes.contains(node)) {
      return true;
    }
    return false;
  }

  private static boolean isDeployedOnInstance(
      UNodeInstance node,
      UComponentInstance component) {
    // Identity check against the single node instance; a null node matches an instance that has no
    // node instance.
    return (component.getNodeInstance() == node);
  }

  private static boolean isImplementedIn(
      UModelElement component,
      UArtifact artifact) {
    List components = artifact.getAllImplementationLocations();
    if (components.contains(component)) {
      return true;
    }
    return false;
  }

  /**
   * True when any view of element sits anywhere inside a component-instance or node-instance view
   * of container; views of other types add nothing.
   */
  private static boolean haveSharedInstanceViews(
      UInstance container,
      UInstance element) {
    int count = 0;
    List containerElements = new ArrayList();
    List containerPresentations = container.getPresentations();
    for (int i = 0; i < containerPresentations.size(); i++) {
      Object presentation = containerPresentations.get(i);
      if (presentation instanceof IComponentInstancePresentation) {
        containerElements.addAll(
            ((IComponentInstancePresentation) presentation).getAllSubSubElements(
                new ArrayList()));
      } else if (presentation instanceof INodeInstancePresentation) {
        containerElements.addAll(
            ((INodeInstancePresentation) presentation).getAllSubSubElements(
                new ArrayList()));
      }
    }

    List elementPresentations = element.getPresentations();
    for (int i = 0; i < elementPresentations.size(); i++) {
      if (containerElements.contains((IUPresentation) elementPresentations.get(i))) {
        count++;
      }
    }

    if (count > 0) {
      return true;
    }
    return false;
  }

  /**
   * Same test for classifiers, using the component and node views of container. Callers keep a
   * model link while this returns true.
   */
  private static boolean haveSharedClassifierViews(UClassifier container, UClassifier element) {
    int count = 0;
    List containerElements = new ArrayList();
    List containerPresentations = container.getPresentations();
    for (int i = 0; i < containerPresentations.size(); i++) {
      Object presentation = containerPresentations.get(i);
      if (presentation instanceof IComponentPresentation) {
        containerElements.addAll(
            ((IComponentPresentation) presentation).getAllSubSubElements(
                new ArrayList()));
      } else if (presentation instanceof INodePresentation) {
        containerElements.addAll(
            ((INodePresentation) presentation).getAllSubSubElements(new ArrayList()));
      }
    }

    List elementPresentations = element.getPresentations();
    for (int i = 0; i < elementPresentations.size(); i++) {
      if (containerElements.contains((IUPresentation) elementPresentations.get(i))) {
        count++;
      }
    }

    if (count > 0) {
      return true;
    }
    return false;
  }

  private static void createResidesDependency(
      EntityStore store,
      IJomtPresentation cls,
      UComponent component,
      UClassifier classifier) {
    if (component == null) {
      // nop
    } else {
      // When the classifier is later dropped back in, addClassifierToComponent deletes supplier
      // dependencies of the classifier whose client is this component.
      SimpleDependency wk = new SimpleDependency(store);
      UDependency dep = wk.createDependency(component, classifier);
      wk.addStereotype("reside");

      // 同じDiagram上の表現も新設
      List p0List = component.getPresentations();
      // Draws the new dependency on each diagram that shows both ends, once per pair of views. For
      // example, if the component appears on two diagrams and the classifier on one of them, one
      // line is drawn.
      for (int i = 0; i < p0List.size(); ++i) {
        IUPresentation p0 = (IUPresentation) p0List.get(i);
        UDiagram d = p0.getDiagram();
        List p1List = classifier.getPresentations();
        for (int j = 0; j < p1List.size(); ++j) {
          IUPresentation p1 = (IUPresentation) p1List.get(j);
          if (p1.getDiagram() != d) {
            // nop
          } else {
            IDependencyPresentation d0 = new DependencyPresentation();
            store.addEntity(d0);
            SimpleDiagram sm = new SimpleDiagram(store, d);
            // A refused presentation type is ignored so the remaining pairs are still drawn; the
            // source is the classifier's view and the target is the component's view.
            try {
              sm.addPresentation(d0, dep);
              d0.setSourcePresentation(p1);
              d0.setTargetPresentation(p0);
            } catch (IllegalModelTypeException ignored) {
            }
          }
        }
      }
    }
  }

  /**
   * Climbs the namespace chain until it meets a UPackage; an element directly in a package returns
   * that package.
   */
  public static UPackage getOwningPackage(UModelElement element) {
    UPackage owner = null;
    UNamespace namespace = element.getNamespace();
    if (namespace instanceof UPackage) {
      owner = (UPackage) namespace;
    } else {
      owner = getOwningPackage(namespace);
    }
    return owner;
  }

  private static void createImplementsDependency(
      EntityStore store,
      IJomtPresentation arti,
      UArtifact artifact,
      UComponent component) {
    if (component == null) {
      // nop
    } else {
      // Same pattern as createResidesDependency, with the «implement» stereotype; when the
      // artifact is put back, addArtifactToComponent deletes supplier dependencies whose clients
      // include the component.
      SimpleDependency wk = new SimpleDependency(store);
      UDependency dep = wk.createDependency(component, artifact);
      wk.addStereotype("implement");

      // 同じDiagram上の表現も新設
      List p0List = component.getPresentations();
      for (int i = 0; i < p0List.size(); ++i) {
        IUPresentation p0 = (IUPresentation) p0List.get(i);
        UDiagram d = p0.getDiagram();
        List p1List = artifact.getPresentations();
        for (int j = 0; j < p1List.size(); ++j) {
          IUPresentation p1 = (IUPresentation) p1List.get(j);
          if (p1.getDiagram() != d) {
            // nop
          } else {
            IDependencyPresentation d0 = new DependencyPresentation();
            store.addEntity(d0);
            SimpleDiagram sm = new SimpleDiagram(store, d);
            try {
              sm.addPresentation(d0, dep);
              d0.setSourcePresentation(p1);
              d0.setTargetPresentation(p0);
            } catch (IllegalModelTypeException ignored) {
            }
          }
        }
      }
    }
  }

  /**
   * Diagram内のpresentationsから,引数の座標位置にあるIRectPresentationのうち、
   * 引数のfilterで指定されたElementのPresentationを要素に含み得るIRectPresentationの中から一番前面に出ているものを返します。
   * 条件に合致する候補が1つもない場合はnullを返します。
   * @param diagram 調べるDiagram
   * @param filter 配置したい要素群
   * @param p 調べる座標
   * @return IRectPresentation
   */
  public static IRectPresentation findMemberPresentationAt(
      UDiagram diagram, List filter, Pnt2d p) {
    IRectPresentation tmpRectPresentation = null;
    int tmpDepth = Integer.MAX_VALUE;

    // Diagram内のPresentationを取得し、現時点では
    // 座標位置にある最前面のPresentationを調べる
    List presentations = new ArrayList();
    presentations.addAll(diagram.getPresentations());
    if (filter != null) {
      presentations.removeAll(filter);
    }

    for (Iterator iter = presentations.iterator(); iter.hasNext(); ) {
      Object element = iter.next();
      if (!(element instanceof IRectPresentation)) {
        continue;
      }
      IRectPresentation wkp = (IRectPresentation) element;

      // Same exclusions as in findPresentationAt, sharing the same cached class.
      if (ColorParser.classOf(wkp).equals(rectPresentationClass == null ? (rectPresentationClass = loadClass("JP.co.obnevio.caddies.jomt.jmodel.RectPresentation")) : rectPresentationClass)) {
        continue;
      }
      if ((wkp instanceof IFramePresentation)) {
        continue;
      }
      if (wkp.getRect().contains(p)) {
        if (tmpDepth > wkp.getDepth()) {
          IRectPresentation old = tmpRectPresentation;
          tmpRectPresentation = wkp;
          // The previous best is restored when the nearer shape cannot hold all members, so it
          // does not block shapes further back.
          if (canHoldMembers(filter, tmpRectPresentation)) {
            tmpDepth = tmpRectPresentation.getDepth();
          } else {
            tmpRectPresentation = old;
          }
        }
      }
    }
    return tmpRectPresentation;
  }

  /**
   * Attributes need a classifier shape, and operations need a classifier or subsystem shape; other
   * members add no constraint. filter must be non-null, and an empty filter yields true.
   */
  private static boolean canHoldMembers(List filter, IRectPresentation target) {
    for (Iterator iter = filter.iterator(); iter.hasNext(); ) {
      UModelElement umodelElement = (UModelElement) iter.next();
      if (umodelElement instanceof UAttribute) {
        if (target instanceof IClassifierPresentation == false) {
          return false;
        }
      } else if (umodelElement instanceof UOperation) {
        if ((target instanceof IClassifierPresentation == false) &&
            (target instanceof ISubsystemPresentation == false) ){
          return false;
        }
      }
    }
    return true;
  }

  // クラス名からClassを読み込む
  public static Class loadClass(String className) {
    Class clazz = null;
    try {
      // A missing class becomes an unchecked error, so callers, including the inline cache fill,
      // need no catch.
      clazz = Class.forName(className);
    } catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
    return clazz;
  }

  /**
   * Holds the RectPresentation class once it is loaded; it stays null until the first search loop
   * reaches a rectangular candidate.
   */
  public static Class rectPresentationClass;// キャッシュ
}
