/*
 * A plain tree node holding offsets, flags, depth, label, index and a parent link; toString
 * returns the label.
 */
package unnamed;

/**
 * ツリーノードクラスです。
 * 
 * 
 */
public class TreeNode2 {
  
  public int startOffset;

  
  public int endOffset;

  
  public int flags;

  
  public int depth;

  
  public String label;

  
  public int index;

  
  public TreeNode2 parent;

  
  public final String toString() {
    return this.label;
  }

  
  /**
   * Every type value falls to the default branch and yields a new node with all fields unset.
   */
  public static final TreeNode2 createNode(int type)
  {
    switch (type) {
    
    
    default:
       return new TreeNode2();
    }

    
  }
}
