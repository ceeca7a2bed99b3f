/*
 * Connector property panel that shows the inherited constraint editor when a model element is set,
 * and otherwise shows only a centered "no type" label. refreshContent compares the built layout
 * with whether a model element is present. When they disagree, it clears the panel and marks it
 * uninitialized so that the right layout is built again.
 */
package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConnectorPropView extends ConnectorPropViewBase {
	
	private JLabel noTypeLabel ;
	
	public void initComponents(){
		
		if( modelElement != null ){
			super.initComponents() ;
		} else {
			setAllEnabled(false);
			JPanel contentPanel = new JPanel(new BorderLayout());
			noTypeLabel = new JLabel() ;
			noTypeLabel.setText( getLocalizedString("projectview.item.connector_no_type.label") ) ;
			noTypeLabel.setHorizontalAlignment( JLabel.CENTER ) ;
			contentPanel.add( BorderLayout.NORTH ,noTypeLabel);
			this.add( contentPanel );
			
			// In the no-type layout these inherited fields are cleared, so nothing keeps pointing
			// at components from an earlier full layout.
			association = null ;
			constraintTable = null ;
			
			resetManager = null ;
			
	        setAllEnabled(true);
		}		
	}
	
	public void refreshContent(){
		if( this.isNoTypeState() ){
			// Clearing the marker of the layout being left and resetting the initialized flag
			// makes the next ensureInitialized or refresh rebuild the panel from scratch.
			removeAll() ;
			if( modelElement != null ){
				noTypeLabel = null ;
			} else {
				associationEnd = null ;
			}
			setInitialized(false);
		}
		if( modelElement != null ){
			super.refreshContent();
		} else {
			super.ensureInitialized();
		}
	}
	
	// 表示中のレイアウトがモデルの有無と合っていないか
	private boolean isNoTypeState(){
		// noTypeLabel and associationEnd act as markers of the built layout: with no model the
		// label must exist, and with a model associationEnd must exist.
		if( modelElement == null && noTypeLabel == null ){
			return true ;
		}
		if( modelElement != null && associationEnd == null ){
			return true ;
		}
		return false ;
	}
	
	private int endIndex = -1 ;
	
	public void setEndIndex( int endIndex ){
		this.endIndex = endIndex ;
	}
	
	public String getTitle(){
		// endIndex 0 and 1 pick the role A and role B titles; the default -1 or any other value
		// gives the generic role title.
		if( endIndex == 0 ){
			return getLocalizedString("projectview.tab.role_a_constraint.label");
		} else if( endIndex == 1 ){
			return getLocalizedString("projectview.tab.role_b_constraint.label");			
		}
		return getLocalizedString("projectview.tab.role_constraint.label");		
	}

}
