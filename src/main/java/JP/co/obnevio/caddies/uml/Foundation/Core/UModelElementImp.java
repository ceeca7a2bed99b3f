/*
 * Implements the general UML model element. It holds a name, a definition and lists of
 * constraints, supplier and client dependencies, tagged values, stereotypes, presentations, state
 * machines, comments and element residences, plus an optional namespace ownership and an optional
 * reference-element list. Every mutator edits one of these fields and then calls setChanged.
 * storeState and restoreState move the fields into and out of a Hashtable under fixed keys and are
 * meant to be used as a pair. Other methods walk the namespace chain to build names and ids, check
 * well-formedness, clone, collect related elements for XMI and merge, and compare attributes with
 * another element.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UClassifierInState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UClassifierRole;
import JP.co.obnevio.caddies.uml.BehavioralElements.Collaborations.UMessage;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UAction;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.UInstance;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULink;
import JP.co.obnevio.caddies.uml.BehavioralElements.CommonBehavior.ULinkEnd;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateChartDiagram;
import JP.co.obnevio.caddies.uml.BehavioralElements.StateMachines.UStateMachine;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UUninterpreted;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UStereotype;
import JP.co.obnevio.caddies.uml.Foundation.ExtensionMechanisms.UTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleModelElement;
import JP.co.obnevio.caddies.uml.exception.UMLSemanticsException;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Observer;

import unnamed.IconLoader;
import unnamed.ColorParser;

/**
 * ModelElement のデフォルトでの実装。
 */
public class UModelElementImp extends UElementImp implements UModelElement {

    /**
     * Fixed serial version; readObject below also replaces a null elementResidence after default
     * deserialization, so the rest of the class can treat that list as non-null.
     */
    public static final long serialVersionUID = 6503275615930165386L;

    /**
     * 名前。
     */
    public UName name;

    /**
     * 定義。
     */
    public UUninterpreted definition;

    /**
     * 制約リスト。
     */
    public List constraint;

    /**
     * サプライヤ依存リスト。
     */
    public List supplierDependency;

    /**
     * クライアント依存リスト。
     */
    public List clientDependency;

    /**
     * タグ付き値リスト。
     */
    public List taggedValue;

    /**
     * ステレオタイプリスト。
     */
    public List stereotype;

    /**
     * 名前スペースとの所有権。
     */
    public UElementOwnership namespaceOwnership;

    /**
     * パッケージリスト。
     */
    public List uPackage;

    /**
     * 参照要素リスト。
     */
    public List elemRefer;

    /**
     * 図データリスト。
     */
    public List presentation;

    /**
     * 状態マシン。
     */
    public List behavior;

    /**
     * コメント。 
     */
    public List annotatedElementInv;

    /**
     * ElementResidence リスト
     */
    public List elementResidence;

    /**
     * 新しい UML 意味モデル要素を構築します。
     */
    public UModelElementImp() {
        super();
        name = new UName();
        definition = new UUninterpreted();
        // Most list fields start empty rather than null, and most add, remove and clear methods
        // below call them without a null check, so they rely on this.
        constraint = new ArrayList( 0 );
        elementResidence = new ArrayList( 0 );
        supplierDependency = new ArrayList( 0 );
        clientDependency = new ArrayList( 0 );
        taggedValue = new ArrayList( 0 );
        stereotype = new ArrayList( 0 );
        // These three start null: getNamespace returns null until an ownership is set, and
        // elemRefer is only created by the first addElemRefer call.
        namespaceOwnership = null;
        uPackage = null;
        elemRefer = null;
        presentation = new ArrayList( 0 );
        behavior = new ArrayList( 0 );
        annotatedElementInv = new ArrayList( 0 );
    }

    /**
	 * Add an element to the reference element
	 * @param element
	 */
	public void addElemRefer(UModelElement element) {
		// elemRefer is created lazily and set back to null once emptied, so null means "no
		// references" and getElemRefer callers must handle it.
		if(this.elemRefer == null) {
			this.elemRefer = new ArrayList();
		}
		this.elemRefer.add(element);
		this.setChanged();
	}
	
	/**
	 * A new element to the reference element at the specified position
	 * @param element
	 * @param index
	 */
	public void addElemRefer(UModelElement element,int index) {
		if(this.elemRefer == null) {
			this.elemRefer = new ArrayList();
		}
		// The index must lie between 0 and the current size; on a freshly created list only 0 is
		// accepted, and anything else makes List.add(int, Object) throw.
		this.elemRefer.add(index,element);
		this.setChanged();
	}
	
	/**
	 * Remove specified element from reference element
	 * @param element
	 */
	public void removeElemRefer(UModelElement element) {
		if(this.elemRefer == null) {
			return;
		}
		this.elemRefer.remove(element);
		// An emptied list is dropped back to null to keep the null-means-none rule that storeState
		// records with its own flag.
		if(this.elemRefer.isEmpty()) {
			this.elemRefer = null;
		}
		this.setChanged();
	}
	
	/**
	 * Remove the element at the specified position from reference element
	 * @param index
	 */
	public UModelElement removeElemRefer(int index) {
		// With no list this returns null without calling setChanged; otherwise List.remove(int)
		// throws for an index outside 0..size-1.
		if(this.elemRefer == null) {
			return null;
		}
		UModelElement modelElement = (UModelElement)this.elemRefer.remove(index);
		if(this.elemRefer.isEmpty()) {
			this.elemRefer = null;
		}
		this.setChanged();

		return modelElement;
	}
	
	/**
	 * Reference element getter
	 * @return elemRefer
	 */
	public java.util.List getElemRefer(){
		// May be null; see addElemRefer.
		return this.elemRefer;
	}
	
	/**
	 * Reference element clear
	 */
	public void clearElemRefer() {
		// When there is no list nothing changes and setChanged is not called; otherwise the list
		// is emptied, dropped and marked changed.
		if(this.elemRefer == null) {
			return;
		}
		this.elemRefer.clear();
		this.elemRefer = null;
		this.setChanged();
	}

    /**
     * 名前を得ます。
     * @return 名前。
     */
    public UName getName() {
        return name;
    }

    /**
     * 名前の文字列を得ます。
     * @return 名前の文字列。
     */
    public String getNameString() {
        // A null name gives an empty string; otherwise the body field of the UName is read
        // directly rather than through getName().
        if( name == null ) {
            return "";
        } else {
            return name.body;
        }
    }

    /**
     * 名前を設定します。
     * @param newName 名前。 
     */
    public void setName( UName newName ) {
        name = newName;
        setChanged();
    }

    /**
     * 名前をエンコードして設定する。
     * @param newName 名前。 
     */
    @Override
    public void setEncodeName( UName newName ) {
        // The argument must be non-null. The encoded form of its name becomes its label, with a
        // null encoding replaced by an empty label, so the caller's UName object is modified
        // before it is stored.
        String label = ColorParser.urlEncode( newName.getName() );
        if( label == null ) {
            label = "";
        }
        newName.setLabel( label );
        name = newName;
        setChanged();
    }

    /**
     * 名前を設定します。
     * @param newName 名前。 
     */
    public void setNameString( String newName ) {
        // Wraps the plain string in a new UName instead of changing the current one, so other
        // holders of the old UName keep the old value.
        name = new UName( newName );
        setChanged();
    }

    /**
     * 制約リストを返す。
     * @return 制約リスト。
     */
    public List getConstraints() {
        return constraint;
    }

    /**
     * 制約を add する。
     * @param newConstraint 制約。
     */
    public void addConstraint( UConstraint newConstraint ) {
        constraint.add( newConstraint );
        setChanged();
    }

    /**
     * 制約を remove する。
     * @param oldConstraint 制約。
     */
    public void removeConstraint( UConstraint oldConstraint ) {
        constraint.remove( oldConstraint );
        setChanged();
    }

    /**
     * 制約を clear する。
     */
    public void removeAllConstraints() {
        constraint.clear();
        setChanged();
    }

    /**
     * サプライヤ依存リストを返す。
     * @return サプライヤ依存リスト。
     */
    public List getProvisions() {
        // Provision methods and the SupplierDependency methods below share the single
        // supplierDependency list; a change made through either set of methods shows up in both.
        return supplierDependency;
    }

    /**
     * サプライヤ依存を add する。
     * @param dependency サプライヤ依存。
     */
    public void addProvision( UDependency dependency ) {
        supplierDependency.add( dependency );
        setChanged();
    }

    /**
     * サプライヤ依存を remove する。
     * @param dependency サプライヤ依存。
     */
    public void removeProvision( UDependency dependency ) {
        supplierDependency.remove( dependency );
        setChanged();
    }

    /**
     * サプライヤ依存を clear する。
     */
    public void removeAllProvisons() {
        supplierDependency.clear();
        setChanged();
    }

    /**
     * クライアント依存リストを返す。
     * @return クライアント依存リスト。
     */
    public List getRequirements() {
        // Requirement methods and the ClientDependency methods below share the single
        // clientDependency list.
        return clientDependency;
    }

    /**
     * クライアント依存を add する。
     * @param dependency クライアント依存。
     */
    public void addRequirement( UDependency dependency ) {
        clientDependency.add( dependency );
        setChanged();
    }

    /**
     * クライアント依存を remove する。
     * @param dependency クライアント依存。
     */
    public void removeRequirement( UDependency dependency ) {
        clientDependency.remove( dependency );
        setChanged();
    }

    /**
     * クライアント依存を clear する。
     */
    public void removeAllRequirements() {
        clientDependency.clear();
        setChanged();
    }

    /**
     * サプライヤ依存リストを返す。
     * @return サプライヤ依存リスト。
     */
    public List getSupplierDependencys() {
        return supplierDependency;
    }

    /**
     * サプライヤ依存を add する。
     * @param dependency サプライヤ依存。
     */
    public void addSupplierDependency( UDependency dependency ) {
        supplierDependency.add( dependency );
        setChanged();
    }

    /**
     * サプライヤ依存を remove する。
     * @param dependency サプライヤ依存。
     */
    public void removeSupplierDependency( UDependency dependency ) {
        supplierDependency.remove( dependency );
        setChanged();
    }

    /**
     * サプライヤ依存を clear する。
     */
    public void removeAllSupplierDependencys() {
        supplierDependency.clear();
        setChanged();
    }

    /**
     * クライアント依存リストを返す。
     * @return クライアント依存リスト。
     */
    public List getClientDependencys() {
        return clientDependency;
    }

    /**
     * クライアント依存を add する。
     * @param dependency クライアント依存。
     */
    public void addClientDependency( UDependency dependency ) {
        clientDependency.add( dependency );
        setChanged();
    }

    /**
     * クライアント依存を remove する。
     * @param dependency クライアント依存。
     */
    public void removeClientDependency( UDependency dependency ) {
        clientDependency.remove( dependency );
        setChanged();
    }

    /**
     * クライアント依存を clear する。
     */
    public void removeAllClientDependency() {
        clientDependency.clear();
        setChanged();
    }

    /**
     * タグ付き値リストを返す。
     * @return タグ付き値リスト。
     */
    public List getTaggedValue() {
        return taggedValue;
    }

    /**
     * タグ付き値を add する。
     * @param newTaggedValue タグ付き値。
     */
    public void addTaggedValue( UTaggedValue newTaggedValue ) {
        taggedValue.add( newTaggedValue );
        setChanged();
    }

    /**
     * タグ付き値を remove する。
     * @param oldTaggedValue タグ付き値。
     */
    public void removeTaggedValue( UTaggedValue oldTaggedValue ) {
        taggedValue.remove( oldTaggedValue );
        setChanged();
    }

    /**
     * タグ付き値を clear する。
     */
    public void removeAllTaggedValues() {
        taggedValue.clear();
        setChanged();
    }

    /**
     * 名前スペースの所有権を返す。
     * @return 所有権。
     */
    public UElementOwnership getNamespaceOwnership() {
        return namespaceOwnership;
    }

    /**
     * 名前スペースの所有権を設定する。
     */
    public void setNamespaceOwnership( UElementOwnership newOwnership ) {
        namespaceOwnership = newOwnership;
        setChanged();
    }

    /**
     * AnnotatedElement inv を add する。
     * @param newComment コメント。
     */
    public void addAnnotatedElementInv( UComment newComment ) {
        annotatedElementInv.add( newComment );
        setChanged();
    }

    /**
     * AnnotatedElement inv を remove する。
     * @param oldComment コメント。
     */
    public void removeAnnotatedElementInv( UComment oldComment ) {
        annotatedElementInv.remove( oldComment );
        setChanged();
    }

    /**
     * AnnotatedElement inv を clear する。
     */
    public void removeAllAnnotatedElementInv() {
        // Unlike the other clear methods, setChanged is called here only when the list held at
        // least one comment.
        if( !annotatedElementInv.isEmpty() ) {
            annotatedElementInv.clear();
            setChanged();
        }
    }

    /**
     * AnnotatedElement inv リストを返す。
     * @return AnnotatedElement inv リスト。
     */
    public List getAnnotatedElementInv() {
        return annotatedElementInv;
    }

    /**
     * 定義を得ます。
     * @return 定義。
     */
    public UUninterpreted getDefinition() {
        return definition;
    }

    /**
     * 定義を設定します。
     * @param newDefinition 定義。
     */
    public void setDefinition( UUninterpreted newDefinition ) {
        definition = newDefinition;
        setChanged();
    }

    /**
     * encoded setDefinition
     * @param newDefinition
     */
    @Override
    public void setEncodeDefinition( UUninterpreted newDefinition ) {
        // The body of the caller's UUninterpreted is overwritten with its encoded form, and that
        // same object is then stored.
        newDefinition.setBody( ColorParser.urlEncode( newDefinition.getBody() ) );
        definition = newDefinition;
        setChanged();
    }

    /**
     * ステレオタイプを得ます。
     * @return ステレオタイプ。
     */
    public UStereotype getStereotype() {
        // Only the first stereotype counts as "the" stereotype; any further ones are reachable
        // only through getStereotypes.
        if( stereotype.size() == 0 ) {
            return null;
        }
        return (UStereotype) stereotype.get( 0 );
    }

    /**
     * ステレオタイプ名を返す。
     * @return ステレオタイプ名。
     */
    public String getStereotypeString() {
        UStereotype stereotypeObj = getStereotype();
        if( stereotypeObj != null ) {
            // Returns null, not an empty string, when the element has no stereotype.
            return stereotypeObj.getName().getName();
        } else {
            return null;
        }
    }

    /**
     * ステレオタイプリストを返す。
     * @return ステレオタイプリスト。
     */
    public List getStereotypes() {
        return stereotype;
    }

    /**
     * ステレオタイプを add する。
     * @param newStereotype ステレオタイプ。
     */
    public void addStereotype( UStereotype newStereotype ) {
        stereotype.add( newStereotype );
        setChanged();
    }

    /**
     * ステレオタイプを remove する。
     * @param oldStereotype ステレオタイプ。
     */
    public void removeStereotype( UStereotype oldStereotype ) {
        stereotype.remove( oldStereotype );
        setChanged();
    }

    /**
     * ステレオタイプを clear する。
     */
    public void removeAllStereotypes() {
        stereotype.clear();
        setChanged();
    }

    /**
     * 図データを add する。
     */
    public void addPresentation( IUPresentation newPresentation ) {
        presentation.add( newPresentation );
        setChanged();
    }

    /**
     * 図データリストを返す。
     */
    public java.util.List getPresentations() {
        return presentation;
    }

    /**
     * 図データを remove する。
     */
    public void removePresentation( IUPresentation oldPresentation ) {
        presentation.remove( oldPresentation );
        setChanged();
    }

    /**
     * 図データを clear する。
     */
    public void removeAllPresentations() {
        presentation.clear();
        setChanged();
    }

    /**
     * 名前を比較する。
     * @param otherName 比較相手の名前。
     * @return 名前が等しい場合は true、等しくない場合は false。
     */
    public boolean hasName( UName otherName ) {
        // Compares the strings returned by getName(); a null name on this element or a null
        // argument throws NullPointerException.
        if( name.getName().equals( otherName.getName() ) ) {
            return true;
        }
        return false;
    }

    /**
     * 名前スペースを返す。
     * @return 名前スペース。
     */
    public UNamespace getNamespace() {
        if( namespaceOwnership == null ) {
            return null;
        } else {
            // The namespace is reached only through the ownership object, so clearing the
            // ownership also detaches the element from its namespace.
            return namespaceOwnership.getNamespace();
        }
    }

    /**
     * 状態マシンリストを返す。
     * @return 状態マシンリスト。
     */
    public List getBehavior() {
        return behavior;
    }

    /**
     * 状態マシンを add する。
     * @param machine 状態マシン。
     */
    public void addBehavior( UStateMachine machine ) {
        behavior.add( machine );
        setChanged();
    }

    /**
     * 状態マシンを clear する。
     */
    public void removeAllBehavior() {
        behavior.clear();
        setChanged();
    }

    /**
     * 状態マシンを remove する。
     * @param machine 状態マシン。
     */
    public void removeBehavior( UStateMachine machine ) {
        behavior.remove( machine );
        setChanged();
    }

    /**
     * ElementResidenceを追加
     * @param elementResidence ElementResidence
     */
    public void addElementResidence( UElementResidence elementResidence ) {
        // The parameter has the same name as the field, so the field is reached through this.
        this.elementResidence.add( elementResidence );
        setChanged();
    }

    /**
     * ElementResidenceリスト
     * @return ElementResidenceリスト
     */
    public java.util.List getElementResidences() {
        return elementResidence;
    }

    /**
     * ElementResidenceリストをクリアする
     */
    public void removeAllElementResidences() {
        elementResidence.clear();
        setChanged();
    }

    /**
     * ElementResidenceを削除する
     */
    public void removeElementResidence( UElementResidence elementResidence ) {
        this.elementResidence.remove( elementResidence );
        setChanged();
    }

    /**
     * 文字列で名前の表現を返す。
     * @return 文字列で表現された名前。
     */
    public String toString() {
        // ensureNoName relies on this value: an empty name string is how a missing name is
        // detected.
        return name.getName();
    }

    /**
     * Ensure Well-Formed
     */
    public void ensureWellFormed() {
        // The only well-formedness check at this level is the name check.
        ensureNoName();
    }

    /**
     * 名前の検査。このクラスでは何もしない。
     * 
     * @param otherName 他の型と比較する名前。
     */
    public void ensureName( UModelElement otherName ) {
    }

    /**
     * 自身の名前が空でないことを確かめる。
     * @exception UMLSemanticsException 名前が空。
     */
    public void ensureNoName() {
        // 名前を必須としない要素は検査しない
        if( !( this instanceof UComment || this instanceof URelationship && !( this instanceof UAssociationClass )
                || this instanceof UAssociationEnd || this instanceof UClassifierRole || this instanceof UInstance
                || this instanceof UClassifierInState || this instanceof UObjectFlowState
                || this instanceof ULinkEnd || this instanceof ULink || this instanceof UActionState || this instanceof UAction ) ) {

            // The outer test exempts comments, associations ends, roles, instances, links, actions
            // and similar kinds. Because && binds tighter than ||, a URelationship is exempt
            // unless it is also a UAssociationClass. For the rest, an empty name is allowed only
            // for a RETURN parameter or a UMessage, and anything else throws UMLSemanticsException
            // with a message key.
            if (this.toString().equals("")){
                if( ( this instanceof UParameter ) && ( (UParameter)this ).getKind().equals( UParameterDirectionKind.RETURN ) ) {
                    return;
                }
                if(this instanceof UMessage) {
                	return;
                }else {
                	throw new UMLSemanticsException( "model_element_no_name_error.message" );
                }
            }else{
                return;
            }

        }
    }

    /**
     * Save modelelement
     */
    public void storeState( Hashtable pool ) {
        // The superclass writes its own entries first. Each non-null field is then stored under
        // its own key, and lists are passed through ColorParser.copyList before being put in the
        // pool.
        super.storeState( pool );

        if( name != null ) {
            pool.put( "n0", name );
        }
        if( definition != null ) {
            pool.put( "d0", definition );
        }
        if( constraint != null ) {
            pool.put( "c1", ColorParser.copyList( constraint ) );
        }
        if( supplierDependency != null ) {
            pool.put( "p0", ColorParser.copyList( supplierDependency ) );
        }
        if( clientDependency != null ) {
            pool.put( "r1", ColorParser.copyList( clientDependency ) );
        }
        if( taggedValue != null ) {
            pool.put( "t0", ColorParser.copyList( taggedValue ) );
        }
        if( stereotype != null ) {
            pool.put( "s2", ColorParser.copyList( stereotype ) );
        }

        // A Boolean flag goes with the ownership because restoreState only overwrites a field when
        // its key is present. Without the FALSE flag, a null ownership would leave the restored
        // element holding whatever ownership it had before.
        if( namespaceOwnership != null ) {
            pool.put( "n1", namespaceOwnership );
            pool.put( "i39", Boolean.TRUE );
        } else {
            pool.put( "i39", Boolean.FALSE );
        }

        // Same flag rule for elemRefer, whose null state is meaningful (see addElemRefer).
        if( elemRefer != null ) {
            pool.put( "e0", ColorParser.copyList( elemRefer ) );
            pool.put( "i48", Boolean.TRUE );
        } else {
            pool.put( "i48", Boolean.FALSE );
        }

        if( presentation != null ) {
            pool.put( "p4", ColorParser.copyList( presentation ) );
        }

        if( behavior != null ) {
            pool.put( "b5", ColorParser.copyList( behavior ) );
        }

        if( annotatedElementInv != null ) {
            pool.put( "a17", ColorParser.copyList( annotatedElementInv ) );
        }
        if( elementResidence != null ) {
            pool.put( "e14", ColorParser.copyList( elementResidence ) );
        }

    }

    /**
     * Restore modelelement
     * storeStateとセットで考慮する。
     * @param pool Hashtable
     */
    public void restoreState( Hashtable pool ) {

        // A key that is missing from the pool leaves the matching field as it is. Only the flag
        // checks below can set a field to null.
        UName nameObj = (UName) pool.get( "n0" );
        if( nameObj != null ) {
            name = nameObj;
        }
        UUninterpreted definitionObj = (UUninterpreted) pool.get( "d0" );
        if( definitionObj != null ) {
            definition = definitionObj;
        }
        List storeVector = (List) pool.get( "c1" );
        if( storeVector != null ) {
            constraint = ColorParser.copyList( storeVector );
        }
        storeVector = (List) pool.get( "p0" );
        if( storeVector != null ) {
            supplierDependency = ColorParser.copyList( storeVector );
        }
        storeVector = (List) pool.get( "r1" );
        if( storeVector != null ) {
            clientDependency = ColorParser.copyList( storeVector );
        }
        storeVector = (List) pool.get( "t0" );
        if( storeVector != null ) {
            taggedValue = ColorParser.copyList( storeVector );
        }
        storeVector = (List) pool.get( "s2" );
        if( storeVector != null ) {
            stereotype = ColorParser.copyList( storeVector );
        }

        UElementOwnership ownership = (UElementOwnership) pool.get( "n1" );
        if( ownership != null ) {
            namespaceOwnership = ownership;
        }
        // The ownership is cleared only when the flag is present and FALSE; a pool without the
        // flag keeps the current ownership.
        if( ( (Boolean) ( pool.get( "i39" ) ) != null ) && !( (Boolean) ( pool.get( "i39" ) ) ).booleanValue() ) {
            namespaceOwnership = null;
        }

        List elemReferVector = (List) pool.get( "e0" );
        if( elemReferVector != null ) {
            elemRefer = ColorParser.copyList( elemReferVector );
        }
        // Same rule as for the ownership: an explicit FALSE flag clears elemRefer even if an older
        // list is still set.
        if( ( (Boolean) ( pool.get( "i48" ) ) != null ) && !( (Boolean) ( pool.get( "i48" ) ) ).booleanValue() ) {
            elemRefer = null;
        }

        List presentationVector = (List) pool.get( "p4" );
        if( presentationVector != null ) {
            presentation = ColorParser.copyList( presentationVector );
        }
        List behaviorVector = (List) pool.get( "b5" );
        if( behaviorVector != null ) {
            behavior = ColorParser.copyList( behaviorVector );
        }
        List elementResidenceVector = (List) pool.get( "e14" );
        if( elementResidenceVector != null ) {
            elementResidence = ColorParser.copyList( elementResidenceVector );
        }
        List annotatedElementInvVector = (List) pool.get( "a17" );
        if( annotatedElementInvVector != null ) {
            annotatedElementInv = ColorParser.copyList( annotatedElementInvVector );
        }

        // The superclass is restored after this class's fields, the reverse of storeState, which
        // calls super first.
        super.restoreState( pool );

        // The element is marked changed once at the end, not after each field.
        setChanged();
    }

    /**
     * elementのクローンを作成する
     * @return クローンのオブジェクト
     */
    public Object clone() {
        // The name and definition are rebuilt from their strings. Constraints, tagged values,
        // stereotypes, references, presentations and behaviors go through
        // IconLoader.cloneObservables. Both dependency lists and the comment list start empty.
        // elementResidence is a new ArrayList over the same residence objects. A null name or
        // definition throws NullPointerException here.
        UModelElementImp element = (UModelElementImp) super.clone();
        element.name = new UName( this.name.getName() );
        element.definition = new UUninterpreted( this.definition.getBody() );
        element.constraint = IconLoader.cloneObservables( constraint );
        element.supplierDependency = new ArrayList();
        element.clientDependency = new ArrayList();
        element.taggedValue = IconLoader.cloneObservables( taggedValue );
        element.stereotype = IconLoader.cloneObservables( stereotype );

        if( namespaceOwnership != null ) {
            // The cast requires the ownership to be a UElementOwnershipImp; any other
            // implementation throws ClassCastException.
            element.namespaceOwnership = (UElementOwnership) ( (UElementOwnershipImp) namespaceOwnership ).clone();
        }

        element.elemRefer = IconLoader.cloneObservables( elemRefer );

        element.presentation = IconLoader.cloneObservables( presentation );
        element.behavior = IconLoader.cloneObservables( behavior );
        element.annotatedElementInv = new ArrayList();
        element.elementResidence = new ArrayList( elementResidence );
        // オブザーバは ModelElement のものだけを引き継ぐ
        if( ex_obs != null ) {
            // The new observer list gets the source size as its capacity but can end up shorter
            // after filtering.
            List list = new ArrayList( ex_obs.size() );
            for( int i = 0; i < ex_obs.size(); i++ ) {
                Observer obs = (Observer) ex_obs.get( i );
                if( obs instanceof UModelElement ) {
                    list.add( obs );
                }
            }
            element.ex_obs = list;
        }

        return element;

    }

    /**
     * マージ用のクローンを作成する。
     * ID・状態はコピーし、他要素との関係は切る。
     * @return クローンのオブジェクト
     */
    public Object mergeClone()
    {
    	// Builds on clone and then copies the id, unsolved flag and version from this element, so
    	// the copy matches the original in the merge.
    	UModelElementImp element = (UModelElementImp)this.clone();

    	element.setId( this.getId() );
    	element.setUnsolvedFlag( this.isUnsolvedFlag());
    	element.setVersion( this.getVersion());

    	// These calls cut the copy's links to behaviors, presentations, dependencies, residences
    	// and its namespace. Constraints, tagged values, stereotypes and reference elements are
    	// kept. Each call goes through the normal mutator, so the copy is marked changed.
    	element.removeAllBehavior();
    	element.removeAllPresentations();
    	element.removeAllClientDependency();
    	element.removeAllElementResidences();
    	element.removeAllSupplierDependencys();
    	element.setNamespaceOwnership( null );

    	return element;
    }

    /**
     * 親の名前を返す。
     * @return 親要素の名前。
     */
    public String getParentName() {
        // Recursive: an element with no namespace, or one whose namespace has no namespace of its
        // own, gets "". Example: A in Q in P in root R. Q's namespace P is not null, so parentName
        // starts as "Q". Q.getParentName() gives "P", because P's namespace R is not null and
        // R.getParentName() is "". The result is "P::Q", so the root name never appears.
        UNamespace namespace = getNamespace();
        if( namespace == null ) {
            return "";
        }
        boolean top = ( namespace.getNamespace() == null );
        if( top ) {
            return "";
        }
        String parentName = namespace.getNameString();
        String grandParentName = namespace.getParentName();
        if( grandParentName != null && !grandParentName.equals( "" ) ) {
            parentName = grandParentName + "::" + parentName;
        }
        return parentName;
    }

    /**
     * 定義の文字列を得ます。
     * 
     * @return 定義。
     */
    public String getDefinitionString() {
        // Throws NullPointerException if the definition was set to null.
        return definition.getBody();
    }
    
    /**
     * Runs in place of default deserialization so that a stream without elementResidence still
     * gives an empty list, which addElementResidence and the XMI and merge code need.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    	//デシリアライズ
    	in.defaultReadObject();   
    	//elementResidenceがnullならサイズ０のListをセット
    	if( elementResidence == null ) {
    		elementResidence = new ArrayList( 0 );
    	}
    }

    /**
     * マージを考慮
     */
    @Override
    public List getMergeSubset() {
    	//Super
    	List list = super.getMergeSubset();
    	//clientDependency
    	list.addAll(this.clientDependency);

    	//Constraint
        if( this.constraint != null ) {
        	// clientDependency is added without a null check, while constraint is checked first;
        	// supplier dependencies are not part of the merge subset.
        	list.addAll(this.constraint);
        }

        //StateMachineから StateChartDiagram を取得
        List stateMachineList = this.getBehavior();
        if( stateMachineList != null ) {
            if( !stateMachineList.isEmpty() ) {
                List UStateChartDiagramList = new ArrayList();
                for( int i = 0; i < stateMachineList.size(); i++ ) {
                    UStateMachine stateMachine = (UStateMachine) stateMachineList.get( i );
                    // For each state machine, its diagram is added when it has one. The cast
                    // requires every diagram to be a UStateChartDiagram, and every behavior entry
                    // to be a UStateMachine.
                    UStateChartDiagram uDiagram = (UStateChartDiagram) stateMachine.getDiagram();
                    if( uDiagram != null ) {
                        UStateChartDiagramList.add( uDiagram );
                    }
                }
                list.addAll(UStateChartDiagramList);
            }
        }

    	return list;
    }

    /**
     * 同一
     * @param obj 相手
     * @return 同じクラスでフルネームが等しければ true
     */
    public boolean equivalent( UElement obj ) {
        // Requires the exact same runtime class, so a subclass instance never matches its parent
        // class. The full names then decide: two classes named A directly in package P under root
        // R both give "R::P::A" and are equivalent.
        if( !( obj instanceof UModelElement ) ) { return false; }

        if( !( getClass().equals( obj.getClass() ) ) ) { return false; }

        String otherFullName = ( (UModelElement) obj ).getFullName();
        String fullName = this.getFullName();
        if( otherFullName.equals( fullName ) ) { return true; }
        return false;
    }

    /**
     * ID を親の名前スペースの ID で連結したフルネームを返す。
     * @return 親ID::...::ID の形式
     */
    public String getFullNameForHistory() {
        // Builds the id path from the element outward by putting each namespace id in front.
        // Example: element id e3 in namespace p2 in root r1 gives "r1::p2::e3".
        StringBuffer fname = new StringBuffer( this.getId() );
        UModelElement onelavel = this;
        while( onelavel.getNamespace() != null ) {
            fname.insert( 0, "::" );

            fname.insert( 0, onelavel.getNamespace().getId() );
            onelavel = onelavel.getNamespace();
        }
        return fname.toString();
    }
    
    /**
     * Records each step of the same walk, shortest first. For the example above the list is ["e3",
     * "p2::e3", "r1::p2::e3"].
     */
    public List getFullNameForHistorys() {
    	List history = new ArrayList();

        StringBuffer fname = new StringBuffer( this.getId() );
        history.add(fname.toString());
        UModelElement onelavel = this;
        while( onelavel.getNamespace() != null ) {
            fname.insert( 0, "::" );

            fname.insert( 0, onelavel.getNamespace().getId() );
            history.add(fname.toString());
            onelavel = onelavel.getNamespace();
        }
        return history;
    }

    /**
     * Full Name For Token
     * 名前中の ":" の前に改行を入れて連結する。
     * @return x::y::z
     */
    public String getFullNameForToken() {
        // Every ":" inside a name is turned into a newline followed by ":", but the "::"
        // separators inserted between names are left as they are. Example: element "a:b" in
        // package "P" gives "P::a\n:b".
        StringBuffer fname = new StringBuffer( this.getNameString().replaceAll(":", "\n:"));
        UModelElement onelavel = this;
        while( onelavel.getNamespace() != null ) {
            fname.insert( 0, "::" );

            fname.insert( 0, onelavel.getNamespace().getNameString().replaceAll(":", "\n:"));
            onelavel = onelavel.getNamespace();
        }
        return fname.toString();
    }

    /**
     * フルネーム(パッケージパスあり)の取得
     * 
     * UMLエレメントが属するフルパスでのオブジェクト名を取得する。
     * 例：ルートパッケージ名が"aiueo"で、
     *    そのパッケージ下のクラス名が"クラスA"のとき、
     *    fullname=aiueo::クラスA
     * @see UModelElement#getFullName(String)
     * 
     * @return フルネーム(パッケージパスあり)。
     */
    public String getFullName() {
        // "::" is the default separator; the walk itself is in getFullName(String).
        return getFullName( "::" );
    }

    /**
     * 指定した区切り文字でフルネームを取得する。
     * 
     * UMLエレメントが属するフルパスでのオブジェクト名を取得する。
     * 例：ルートパッケージ名が"aiueo"で、
     *    そのパッケージ下のクラス名が"クラスA"、区切り文字が"."のとき、
     *    fullname=aiueo.クラスA
     * @see UModelElement#getFullName()
     * 
     * @param classSep 区切り文字
     * @return フルネーム
     */
    public String getFullName( String classSep ) {
        // The walk stops at the element with no namespace, and that top name is included. Example:
        // class A in package P under root R with separator "/" gives "R/P/A".
        StringBuffer fname = new StringBuffer( this.getNameString() );

        UModelElement onelavel = this;
        while( onelavel.getNamespace() != null ) {
            fname.insert( 0, classSep );

            fname.insert( 0, onelavel.getNamespace().getNameString() );
            onelavel = onelavel.getNamespace();
        }
        return fname.toString();
    }

    /**
     * Full Name without Root Name
     * @param classSep
     * @return
     */
    public String getFullNameWithoutRoot( String classSep ) {
        // The loop also stops when the namespace has no namespace of its own, so the top name is
        // skipped. For A in P under root R this gives "P::A" with "::", and an element directly
        // under the root gives just its own name.
        StringBuffer fname = new StringBuffer( this.getNameString() );

        UModelElement onelavel = this;
        while( onelavel.getNamespace() != null && onelavel.getNamespace().getNamespace() != null ) {
            fname.insert( 0, classSep );

            fname.insert( 0, onelavel.getNamespace().getNameString() );
            onelavel = onelavel.getNamespace();
        }
        return fname.toString();
    }
    
    /**
     * XMI の namespace を返す。
     * @return 名前スペース。
     */
    @Override
    public UElement getXMINamespace() {
        // For XMI the namespace is the one reached through namespaceOwnership.
        return getNamespace();
    }
    
    /**
     * XMI の相互参照要素を返す。
     */
    @Override
    public List getXMIReferenceElements() {
        // The list always has exactly one entry, which is null when no ownership is set.
        List refElts = new ArrayList( 1 );
        refElts.add( namespaceOwnership );
        return refElts;
    }
    
    @Override
    public List getXMISubset() {
        // Order of additions after the superclass entries: behaviors, client dependencies and
        // their constraints, residences, supplier dependencies and their constraints, comments,
        // then this element's own constraints.
        List subset = super.getXMISubset();
        subset.addAll( behavior );

        subset.addAll( clientDependency );
        subset.addAll( getDependencyConstraints( clientDependency ) );
        
        subset.addAll( elementResidence );
        
        subset.addAll( supplierDependency );
        subset.addAll( getDependencyConstraints( supplierDependency ) );

        subset.addAll( annotatedElementInv );

        subset.addAll( constraint );
        
        return subset;
    }
    
    /*
     * 依存リストの各依存が持つ制約をまとめて返す。
     */
    private List getDependencyConstraints( List dependencies ) {
        // Flattens the constraint lists of all given dependencies into one new list. Each entry
        // must be a UDependency whose getConstraints is non-null.
        List allConstraints = new ArrayList();
        for (Iterator iter = dependencies.iterator(); iter.hasNext();) {
            UDependency dependency = (UDependency) iter.next();
            allConstraints.addAll( dependency.getConstraints() );
        }

        return allConstraints;
    }

    /**
     * 名前スペース所有権の可視性を設定する。
     */
    public void setOwnershipVisibility(UVisibilityKind visibility){
        // Does nothing when the element has no namespace ownership.
        UElementOwnership ownership = this.getNamespaceOwnership();
        if(ownership != null) {
        	ownership.setVisibility(visibility);
        }
    }

    /**
     * The superclass check runs first. The argument is then cast to UModelElement, and the checks
     * stop at the first failure in this order: stereotypes, constraints, tagged values,
     * definition. Namespace visibility is not part of this comparison; see visibilityEqual.
     */
    public boolean attributesEqual(UElement aOther){
        boolean rc = super.attributesEqual(aOther);
        if(!rc) {
        	return false;
        }
        UModelElement newElem = (UModelElement) aOther;
        if(!stereotypesEqual(newElem)) {
        	rc = false;
        }else if(!constraintsEqual(newElem)) {
        	rc = false;
        }else if(!taggedValuesEqual(newElem)) {
        	rc = false;
        }else if(!definitionEqual(newElem)) {
        	rc = false;
        }
        return rc;
    }


    /**
     * 名前スペース所有権の可視性を比較する。
     * @param me 比較相手
     * @return 両方に所有権があり可視性が異なる場合のみ false
     */
    public boolean visibilityEqual (UModelElement me){
      // Starts true, so a missing ownership on either side counts as equal visibility.
      boolean rc=true;
      
      UElementOwnership me1 =me.getNamespaceOwnership();
      UElementOwnership me2 = this.namespaceOwnership;
      if( me2!=null && me1 !=null) {
    	  if(!me2.getVisibility().equals(me1.getVisibility())) {
    		  rc=false;
    	  }
      }
      return rc;
    }


    private boolean definitionEqual(UModelElement newElem) {
        // The comparison of the two definitions is done by IconLoader.objectsEqual.
        return IconLoader.objectsEqual(definition, newElem.getDefinition());
    }

    private boolean taggedValuesEqual(UModelElement newElem) {
        // Null lists on both sides count as equal. Otherwise the sizes must match, and each of
        // this element's tagged values is matched to the other element's value with the same tag
        // name rather than by position, so list order does not matter.
        if( this.taggedValue == null ) {
            if( newElem.getTaggedValue() == null ) {
                return true;
            } else {
                return false;
            }
        } else if( this.taggedValue.size() != newElem.getTaggedValue().size() ) {
            return false;
        } else {
            for( int i = 0; i < this.taggedValue.size(); i++ ) {
                UTaggedValue taggedValue_1 = (UTaggedValue)this.taggedValue.get( i );

                // 同じタグを持つタグ付き値と比較する
                UTaggedValue taggedValue_2 =
                        SimpleModelElement.getTaggedValue( newElem, taggedValue_1.getTag().getName() );
                if( !taggedValue_1.attributesEqual( taggedValue_2 ) ) { return false; }
            }
        }
        return true;
    }

    /**
     * Stereotypes are compared by position and name only, so [A, B] against [B, A] gives false
     * even though the sets match.
     */
    private boolean stereotypesEqual(UModelElement newElem) {
        if( this.stereotype == null ) {
            if( newElem.getStereotypes() == null ) {
                return true;
            } else {
                return false;
            }
        } else if( this.stereotype.size() != newElem.getStereotypes().size() ) {
            return false;
        } else {
            for( int i = 0; i < this.stereotype.size(); i++ ) {
                UStereotype stereotype_1 = (UStereotype)this.stereotype.get( i );
                UStereotype stereotype_2 = (UStereotype)newElem.getStereotypes().get( i );
                if( !stereotype_1.getNameString().equals( stereotype_2.getNameString() ) ) { return false; }
            }
        }
        return true;
    }

    /**
     * Constraints follow the same rule: same size, and names equal position by position.
     */
    private boolean constraintsEqual(UModelElement newElem) {
        if( this.constraint == null ) {
            if( newElem.getConstraints() == null ) {
                return true;
            } else {
                return false;
            }
        } else if( this.constraint.size() != newElem.getConstraints().size() ) {
            return false;
        } else {
            for( int i = 0; i < this.constraint.size(); i++ ) {
                UConstraint constraint_1 = (UConstraint)this.constraint.get( i );
                UConstraint constraint_2 = (UConstraint)newElem.getConstraints().get( i );
                if( !constraint_1.getNameString().equals( constraint_2.getNameString() ) ) { return false; }
            }
        }
        return true;
    }

	/**
	 * The superclass adds its entries to mynewlist first. If setRefelence is true only the
	 * namespace ownership is collected. If it is false, behaviors, both dependency lists,
	 * residences, presentations and the ownership are collected. The collected list is then handed
	 * to addSubElementsIntoSurviveTogetherElements, and mynewlist is returned.
	 */
	public List getSurviveTogetherElements(boolean setRefelence,List mynewlist ){
		super.getSurviveTogetherElements(setRefelence,mynewlist);
		List elements = new ArrayList();

		if(setRefelence){
			if(namespaceOwnership != null){
				elements.add(namespaceOwnership);
			}
		}else{
			elements.addAll(behavior);
			elements.addAll(clientDependency);
			elements.addAll(supplierDependency);
			elements.addAll(elementResidence);
			elements.addAll(presentation);
			if(namespaceOwnership != null){
				elements.add(namespaceOwnership);
			}
		}


		addSubElementsIntoSurviveTogetherElements(setRefelence,mynewlist,elements);

		return mynewlist;
	}
	
	/**
     * 属性をコピーする。
     * @param element コピー元の要素
     */
    public void copyAttributes( UElement element ) {
        // The definition is assigned by reference, so both elements share one UUninterpreted
        // afterwards. Visibility is copied only when both elements have an ownership, and the name
        // only when isNameCopied is true.
        super.copyAttributes( element );
        UModelElement elem = (UModelElement)element;
        
        definition = elem.getDefinition();

        //Property Visibility
        if( ( this.namespaceOwnership != null ) && ( elem.getNamespaceOwnership() != null ) ) {
            this.namespaceOwnership.setVisibility( elem.getNamespaceOwnership().getVisibility() );
        }
        if( this.isNameCopied() ) {
            name = elem.getName();

        }

    }
    
	// 名前をコピーするかどうか
	public boolean isNameCopied() {
		// Returns false here, so copyAttributes keeps this element's own name unless a subclass
		// overrides this method.
		return false;
	}
	
	/**
	 * True only when this element has an "alias3" tagged value with a non-empty string value and
	 * the other element has an "alias3" value with the same string. Example: "X" against "X" gives
	 * true, while two empty values give false.
	 */
	public boolean ishasSameAlias3(UModelElement newElem) {
		
		boolean rc = false;
		//alias,tagged_value
		UTaggedValue tv1 = SimpleModelElement.getTaggedValue(this, "alias3" );
		if( tv1 != null ) {
			if(!tv1.getValue().toString().equals( "" )) {
					UTaggedValue tv2 =SimpleModelElement.getTaggedValue(newElem, "alias3");
					if(tv2 != null ) {
						if( tv1.getValue().toString().equals( tv2.getValue().toString() )) {
							rc = true;
						}
					}
			}
		}
		return rc;

	}

}
