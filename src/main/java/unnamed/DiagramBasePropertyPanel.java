/*
 * Shows a diagram's namespace, name and definition on a property tab, and turns the edited name
 * and definition back into a parameter set. initComponents builds the widgets, and refreshContent
 * fills them from the current model element, which it treats as a UDiagram. getElements wraps the
 * single result of createParameters in a list. createParameters reads both text fields, so it
 * needs initComponents to have run first.
 */
package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.ModelParameters;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class DiagramBasePropertyPanel extends PropertyPanel {

   /**
    * The constructor only clears the fields; the widgets are created later, in initComponents.
    */
   public DiagramBasePropertyPanel() {
      layout = null;
      namespaceLabel = null;
      definitionField = null;
   }

   public void initComponents() {
      panel = new JPanel();
      layout = new ColumnLayout();
      panel.setLayout( layout );
      namespaceLabel = new JLabel();
      addLabeledField( panel, layout, "projectview.item.namespace.label", namespaceLabel );
      nameField = new ModelUpdateTextField( 10 );
      addLabeledField( panel, layout, "projectview.item.name.label", nameField );
      // The definition row gets its caption only, with no field; the scrolling text area for it is
      // created separately by createScrollTextArea below.
      addLabeledField( panel, layout, "projectview.item.definition.label", null );
      add( "North", panel );
      definitionField = createScrollTextArea( this );
   }

   public String getTitle() {
      return getLocalizedString( "projectview.tab.base.label" );
   }

   public void refreshContent() {
      ensureInitialized();
      // Fields stay disabled while they are being filled and are turned back on at the end.
      setAllEnabled( false );
      // The cast throws ClassCastException if the element set on this panel is not a UDiagram.
      UDiagram base = (UDiagram) modelElement;
      String text = PropertyPanel.getNamespacePath( modelElement );
      namespaceLabel.setText( text );
      namespaceLabel.setToolTipText( text );
      namespaceLabel.setMinimumSize( new Dimension( 100, 10 ) );
      nameField.setText( base.getNameString() );
      limitMinimumSize( definitionField );
      definitionField.setText( base.getDefinitionString() );
      setAllEnabled( true );
   }

   public List getElements() {
      List list = new ArrayList();
      list.add( createParameters() );
      return list;
   }

   public ModelParameters createParameters() {
      // The UDiagram class object is looked up by name only on the first call and is kept in the
      // static diagramClass for later calls.
      ModelParameters modelparameters = new ModelParameters( modelElement, 1,
            ( diagramClass == null
            ? ( diagramClass = loadClass( "JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram" ) )
            : diagramClass ) );
      String name = nameField.getText();
      // A null field value puts no "n0" key at all, and the same holds for "d0" below.
      if( name != null )
         modelparameters.put( "n0", name );
      String definition = definitionField.getText();
      if( definition != null )
         modelparameters.put( "d0", definition );
      return modelparameters;
   }

   public void setModelElement( UModelElement modelelement ) {
      super.setModelElement( modelelement );
   }

   /**
    * 指定された名前のクラスオブジェクトを取得する。
    * @param className 取得するクラスの名前。
    * @return クラスオブジェクトを返します。
    */
   public static Class loadClass( String className ) {
      // Turns the checked ClassNotFoundException into an Error, so callers such as
      // createParameters need no throws clause.
      try {
         return Class.forName( className );
      } catch( ClassNotFoundException classnotfoundexception ) {
         throw new NoClassDefFoundError( classnotfoundexception.getMessage() );
      }
   }


   // インスタンス変数
   public ModelUpdateTextField nameField;
   public JLabel namespaceLabel;
   public EditorTextArea definitionField;
   public ColumnLayout layout;
   public JPanel panel;

   // UDiagramのクラスオブジェクトのキャッシュ
   public static Class diagramClass;
}
