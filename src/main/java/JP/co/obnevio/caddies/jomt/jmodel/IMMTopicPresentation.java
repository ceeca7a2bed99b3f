/*
 * Text presentation for a node in a tree of topics. Each topic has a parent, an ordered child list
 * and a String position, and its children can be queried all together, by left or right side, or
 * by hierarchy. A node also carries folding state, a branch height per side, a note, an edge, a
 * boundary, an optional image presentation and a list of icon names. The String constants at the
 * end name the right, left and center positions, matching the String parameters of setPosition and
 * getChildren.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.List;

public interface IMMTopicPresentation extends ITextPresentation {

    public boolean isRoot();


    /**
     * Child counts, each an int: all children, the left side and the right side.
     */
    public int getAllChildrenTopicNumber();

    public int getLeftChildrenTopicNumber();

    public int getRightChildrenTopicNumber();

    public int getTopicIndex();

    public double getTopicHeight();

    public double getTopicWidth();

    public double getAllIconsHeight();

    public double getAllIconsWidth();

    public double getImageHeight();

    public double getImageWidth();

    public IMMTopicPresentation getLastChildWithSameHierarchy(int count);

    public IMMTopicPresentation getFirstChildWithSameHierarchy(int i);

    public IMMTopicPresentation getPreChildTopic();

    public IMMTopicPresentation getNextChildTopic();

    public IMMTopicPresentation getNextRootChildTopic();

    public void setParent(IMMTopicPresentation parent);

    public IMMTopicPresentation getParent();

    /**
     * Children move in and out as raw Lists, so the compiler does not check element types; callers
     * cast each element, which is expected to be an IMMTopicPresentation like the arguments of
     * addChildren and removeChildren.
     */
    public void setChildren(List children);

    public List getChildren();

    public List getChildren(String position);

    public void addChildren(IMMTopicPresentation child);

    public List getLeftChildrenTopics();

    public List getRightChildrenTopics();

    public IMMTopicPresentation getRightFirstChild();

    public IMMTopicPresentation getRightLastChild();

    public IMMTopicPresentation getLeftFirstChild();

    public IMMTopicPresentation getLeftLastChild();

    public void addChildren(IMMTopicPresentation child, int i);

    public List getAllChildren();

    public List getAllParents();

    public void removeChildren(IMMTopicPresentation child);

    public void setPosition(String direction);
    
    public String getPosition();

    /**
     * Branch heights are kept separately for the right and left sides, each as a double with its
     * own getter and setter.
     */
    public double getRightBranchHeight();

    public void setRightBranchHeight(double rightBranchHeight);

    public double getLeftBranchHeight();

    public void setLeftBranchHeight(double leftBranchHeight);

    public void setFolded(boolean isFolded);

    public boolean isFolded();

    public boolean isParentFolded();

    public boolean isShowWithFolded();

    public void setFixHorizontalPosition(boolean isFixed);

    public boolean getFixHorizontalPosition();

    public void setNote(String note);

    public String getNote();

    public void setEdge(IMMEdgePresentation edge);

    public IMMEdgePresentation getEdge();

    /**
     * Icons are named by String: setIcon takes one name, setIcons takes a raw List, and addIcon,
     * removeIcon and removeIconFromIndex edit the list by value or by index.
     */
    public void setIcon(String icon);
    
    public void setIcons(List icons);  

    public List getIcons();

    public void addIcon(String icon);

    public void removeAllIcons();

    public void removeIcon(String icon);

    public void removeIconFromIndex(int index);

    public void setImagePresentation(IImagePresentation imagePresentation);

    public void removeImagePresentation();

    public IImagePresentation getImagePresentation();

    public void setBoundary(IMMBoundaryPresentation boundary);
    public IMMBoundaryPresentation getBoundary();

    public void updateChildrenDepth();
    
    
    /**
     * POSITION_RIGHT, POSITION_LEFT and POSITION_CENTER are the strings right, left and center;
     * compare them with equals, because a position String built elsewhere need not be the same
     * object as the constant.
     */
    public static final String POSITION_RIGHT = "right";
    
    public static final String POSITION_LEFT = "left";
    public static final String POSITION_CENTER = "center";

    public static final String ICON_REFIX = "diagramview.popupmenu.mm_";
    
    /**
     * Topic icons are 16.0 by 16.0, smaller than the 20.0 default icon size in IJomtPresentation.
     */
    public static final double ICON_WIDTH = 16.0d;   
    public static final double ICON_HEIGHT = 16.0d;
    
}
