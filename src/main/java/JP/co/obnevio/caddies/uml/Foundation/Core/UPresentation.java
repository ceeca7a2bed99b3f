/*
 * Represents one diagram element that is bound to a model element, placed in a diagram and linked
 * to other presentations. A presentation depends on its servers, and each server lists it back as
 * a client. It observes its model and its servers, and update re-sends their notifications to its
 * own observers, so a change travels along the chain of presentations. It also holds extension
 * properties, a style map and hyperlinks, and can write all of this state to a Hashtable snapshot
 * that restoreState reads back. validate checks that every link is mutual and that every linked
 * object is in the document, and reports each problem through the static errorWriter.
 */
package JP.co.obnevio.caddies.uml.Foundation.Core;

import JP.co.obnevio.caddies.golf.util.JEntry;
import JP.co.obnevio.caddies.jomt.jmodel.Hyperlink;
import JP.co.obnevio.caddies.jomt.jmodel.IFramePresentation;
import JP.co.obnevio.caddies.jomt.jutil.JFont;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UExpression;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleDiagram;
import JP.co.obnevio.caddies.uml.exception.IllegalModelTypeException;
import JP.co.obnevio.caddies.uml.util.ExObservable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.undo.StateEditable;

import unnamed.ArrowStyleUtil;
import unnamed.ConfigProperties;
import unnamed.IdGenerator;
import unnamed.AppContext;
import unnamed.ColorParser;
import unnamed.ModelDocument;
import unnamed.ValidationListener;
import unnamed.TextMetrics;

/**
 * storeState, restoreState, resetPReference and clone read and replace the inherited ex_obs
 * observer list directly.
 */
public class UPresentation
        extends ExObservable
        implements IUPresentation {
    public static final long serialVersionUID = 4069247657887637795L;

    /**
     * setModel makes this presentation an observer of this element.
     */
    public UModelElement model;

    /**
     * setDiagram moves this presentation's observer link to the frame presentation of the new
     * diagram.
     */
    public UDiagram diagram;

    /**
     * addClient keeps this list free of duplicates and nulls.
     */
    public List clients;

    /**
     * clone resets it to 0.
     */
    private int version;

    /**
     * Entries are kept by position, and a slot can hold null after addServer(server, index) pads
     * the list.
     */
    public List servers;

    private String uid = null;

    /**
     * clone assigns a fresh id, and readObject assigns one when the stream holds none.
     */
    private String id = IdGenerator.nextId();

    /**
     * Saved under "u3" in snapshots; clone clears it.
     */
    private boolean unsolvedFlag = false;

    public boolean stereotypeVisibility = true;

    /**
     * Null means no overrides; removeStyleMap sets it back to null when the last key is removed.
     */
    private Map styleMap = null;

    /**
     * Created on the first put; snapshots also store a flag that tells whether it existed.
     */
    private Map extensionProperties;
    
    private List hyperlinks;

	/**
	 * Shared by all instances; while it is null, every *ErrorMsg method returns without output.
	 */
	public static ValidationListener errorWriter = null;

    public UPresentation() {
        clients = new ArrayList(0);
        servers = new ArrayList(0);
        hyperlinks = new ArrayList(0);
    }

    public void addextensionPropEntry(JEntry entry) {
        this.putExtensionProperty(entry.getKey(), entry.getValue());
    }

    /**
     * Stops observing the current model first, then rejects null or any model refused by
     * isValidModel with IllegalModelTypeException; otherwise it stores the model and observes it.
     */
    public void setModel(UModelElement model)
            throws IllegalModelTypeException {
        if (this.model != null) stopObserveModel();
        if (model == null || !isValidModel(model)) {
            throw new IllegalModelTypeException();
        } else {
            setChanged();
            this.model = model;
            startObserveModel();
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
        setChanged();
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public boolean isUnsolvedFlag() {
        return unsolvedFlag;
    }

    public void setUnsolvedFlag(boolean unsolvedFlag) {
        this.unsolvedFlag = unsolvedFlag;
        setChanged();
    }

    /**
     * setModel and isValid both use this check, so an override changes both.
     */
    public boolean isValidModel(UModelElement model) {
        return true;
    }
    
	/**
	 * With the check here this returns true even when model is null.
	 */
	public boolean isValid() {
		return isValidModel(model);
	}

    /**
     * stopObserveModel reads the field, so it must run before the field is cleared, or the old
     * model keeps this observer.
     */
    public void unsetModel() {

        setChanged();
        stopObserveModel();
        this.model = null;

    }

    public void startObserveModel() {
        if (this.model != null) {
            model.addObserver(this);
        }
    }

    public void stopObserveModel() {
        if (model != null) {
            model.deleteObserver(this);
        }
    }

    public UModelElement getModel() {
        return model;
    }

    public boolean isBindedByUMLNotation() {
        return false;
    }

    /**
     * setChanged runs even when the diagram is the same one. When it differs, the old diagram's
     * first IFramePresentation stops observing this presentation and the new diagram's first one
     * starts, so a frame only hears about presentations in its own diagram.
     */
    public void setDiagram(UDiagram diagram) {

        setChanged();
        if (this.diagram != diagram) {
            IFramePresentation fp = this.getFramePresentation(this.diagram);
            if (fp != null) {
                deleteObserver(fp);
            }
            this.diagram = diagram;
            fp = this.getFramePresentation(this.diagram);
            if (fp != null) {
                addObserver(fp);
            }
        }

    }

    /**
     * Returns the first IFramePresentation in the diagram's presentation list, or null if the
     * diagram or its list is null or no frame is present.
     */
    private IFramePresentation getFramePresentation(UDiagram diagram) {
        if (diagram == null || diagram.getPresentations() == null) {
            return null;
        }
        for (Object obj : diagram.getPresentations()) {
            if (obj instanceof IFramePresentation) {
                return (IFramePresentation) obj;
            }
        }
        return null;

    }

    public UDiagram getDiagram() {
        return diagram;
    }

    /**
     * Returns the name held by the model's name object, or null when no model is bound.
     */
    public String getName() {
        if (model != null) {
            return model.getName().getName();
        }
        return null;

    }

    public List getClients() {
        return clients;
    }

    /**
     * Null and duplicate clients are ignored, and the changed flag is set only when an entry is
     * actually added.
     */
    public void addClient(IUPresentation client) {
        if (client == null) return;
        if (!clients.contains(client)) {
            this.setChanged();
            clients.add(client);
        }
    }

    /**
     * Marks this presentation changed even when the client was not in the list.
     */
    public boolean removeClient(IUPresentation client) {
        if (client == null) return false;
        setChanged();
        return clients.remove(client);

    }

    public boolean hasClient() {
        return !clients.isEmpty();
    }

    public List getServers() {
        return servers;
    }

    /**
     * Appends without a duplicate check. The server records this presentation as a client, and
     * this presentation observes the server so its notifications reach update.
     */
    public void addServer(IUPresentation server) {
    	if (server == null) return;
        setChanged();
        servers.add(server);
        server.addClient(this);
		server.addObserver(this);

    }

    /**
     * Replaces or fills a slot by position, and accepts null to empty a slot. The old occupant
     * loses its client link only if it no longer appears in another slot. Its observer link is
     * dropped only if its clients no longer include this presentation.
     */
    public void addServer(IUPresentation server, int index) {
        setChanged();
        if (servers.size() > index) {
        	IUPresentation nullserver = getServer(index);
            if (nullserver != null) {
                servers.set(index, null);
                if (!servers.contains(nullserver)) {
                	nullserver.removeClient(this);
                	if (!nullserver.getClients().contains(this)) {
                		nullserver.deleteObserver(this);
                	}
                }
            }
            servers.set(index, server);
        } else {
            // Pads with nulls up to the index: with size 2 and index 4, two nulls go in (size 4),
            // then the server lands at 4 (size 5), leaving slots 2 and 3 empty.
            int space = index - servers.size();
            for (int i = 0; i < space; i++) {
                servers.add(null);
            }
            servers.add(index, server);
        }
        if (server != null) {
            server.addClient(this);
            server.addObserver(this);
        }

    }

    /**
     * Returns null for an index at or past the end instead of throwing.
     */
    public IUPresentation getServer(int index) {
        if(servers.size() > index){
            return (IUPresentation)servers.get(index);
        }
        return null;

    }

    /**
     * List.remove drops only the first matching slot, while the back link and observer link are
     * removed regardless.
     */
    public boolean removeServer(IUPresentation server) {
        if (server == null) return false;
        setChanged();
        boolean rc = servers.remove(server);
        server.removeClient(this);
        server.deleteObserver(this);
        return rc;

    }

    public boolean hasServer() {
        return !servers.isEmpty();
    }

    /**
     * The count includes null slots.
     */
    public int getServerNum() {
    	return servers.size();
    }

    public boolean isValidPReference() {
        return true;
    }

    /**
     * Iterates over copies because each removeServer call, including the ones made by clients,
     * changes the live lists. It then drops every observer and leaves the model's presentation
     * list.
     */
    public void isolate() {
        if (hasClient()) {
            List l = new ArrayList(clients);
            for (int i = 0; i < l.size(); i++) {
                ((IUPresentation) l.get(i)).removeServer(this);
            }
        }
        if (hasServer()) {
            List l = new ArrayList(servers);
            for (int i = 0; i < l.size(); i++) {
                removeServer((IUPresentation) l.get(i));
            }
        }
        stopObserveModel();
        deleteObservers();
        if (getModel() != null) getModel().removePresentation(this);
    }

    /**
     * Re-sends any notification from the model or a server to this presentation's observers with
     * the same argument. The changed flag is set first so the notification is sent.
     */
    public void update(Observable observable, Object obj) {
    	setChanged();
    	notifyObservers(obj);
    }

    /**
     * Detaches all links first. It then removes this presentation from its diagram through a
     * SimpleDiagram built on the current project's document, and clears the diagram field before
     * that removal.
     */
    public void remove() {
        isolate();
        if (getDiagram() != null) {
        	ModelDocument doc = AppContext.recentHistory.getCurrentProject().doc;
        	SimpleDiagram sd = new SimpleDiagram(doc, getDiagram());
            setDiagram(null);
            sd.removePresentation(this);
        }
        removeAllClients();
        removeAllServers();
    }

    /**
     * Missing fields are simply left out of the table. Because a Hashtable cannot hold null
     * values, the two "is_..._exist" flags record whether the extension and style maps were null.
     */
    public void storeState(Hashtable table) {
        if (this.model != null) table.put("m2", model);
        if (this.diagram != null) table.put("d3", diagram);
        if (this.id != null) table.put("u2", id);
        table.put("stereotypeVisibility", stereotypeVisibility);
        if (unsolvedFlag) {
            table.put("u3", Boolean.TRUE);
        } else {
            table.put("u3", Boolean.FALSE);
        }
        if (clients != null) table.put("clients", ColorParser.copyList(clients));
        if (servers != null) table.put("servers", ColorParser.copyList(servers));
        if (hyperlinks != null) table.put("hyperlinks", ColorParser.copyList(hyperlinks));
        if (extensionProperties != null) {
            table.put("extensionProperties", ColorParser.copyMap(extensionProperties));
            table.put("is_extensionProperties_exists", Boolean.TRUE);
        } else {
            table.put("is_extensionProperties_exists", Boolean.FALSE);
        }
        if (getStyleMap() != null) {
            table.put("styleMap", ColorParser.copyMap(getStyleMap()));
            table.put("is_styleMap_exist", Boolean.TRUE);
        } else {
            table.put("is_styleMap_exist", Boolean.FALSE);
        }
        // Saves only the observers that are presentations; restoreState keeps the other, live
        // observers.
        if (ex_obs != null) {
        	List cpl = ColorParser.copyList(ex_obs);
        	for (int i = 0; i < ex_obs.size(); i++) {
        		Observer ob = (Observer)ex_obs.get(i);
        		if (!(ob instanceof IUPresentation)) {
        			cpl.remove(ob);
        		}
        	}
        	table.put("ex_obs", cpl);
        }
    }

    /**
     * A key that is missing from the table leaves its field unchanged. uid and version are not
     * part of the snapshot, and fields are set directly, without setChanged.
     */
    public void restoreState(Hashtable table) {
        Object ob = null;
        if ((ob = table.get("m2")) != null) this.model = (UModelElement) ob;
        if ((ob = table.get("d3")) != null) this.diagram = (UDiagram) ob;
        if ((ob = table.get("u2")) != null) this.id = (String) ob;
        if ((ob = table.get("stereotypeVisibility")) != null) this.stereotypeVisibility = ((Boolean)ob).booleanValue();
        if (table.get("u3") != null) {
            this.unsolvedFlag = ((Boolean) table.get("u3")).booleanValue();
        }
        if ((ob = table.get("clients")) != null) this.clients = ColorParser.copyList((List) ob);
        if ((ob = table.get("servers")) != null) this.servers = ColorParser.copyList((List) ob);
        if ((ob = table.get("extensionProperties")) != null) this.extensionProperties = ColorParser.copyMap((Map) ob);
        if ((ob = table.get("hyperlinks")) != null) this.hyperlinks = ColorParser.copyList((List) ob);

        // A false flag means the map was null when stored, so it is cleared even if a table entry
        // set it above.
        if ((table.get("is_extensionProperties_exists") != null) && 
        		(!(((Boolean) table.get("is_extensionProperties_exists")).booleanValue()))) {
            this.extensionProperties = null;
        }

        if ((Map) table.get("styleMap") != null) {
            this.setStyleMap(ColorParser.copyMap((Map)table.get("styleMap")));
        }
        if ((table.get("is_styleMap_exist") != null) && (!(((Boolean) table.get("is_styleMap_exist")).booleanValue()))) {
            this.setStyleMap(null);
        }
        // The result is the saved presentation observers plus every current non-presentation
        // observer not already in that list.
        if ((ob = table.get("ex_obs")) != null) {
        	List cpl = ColorParser.copyList((List) ob);
        	for (int i = 0; i < ex_obs.size(); i++) {
        		Observer ob2 = (Observer)ex_obs.get(i);
        		if (!(ob2 instanceof IUPresentation) && !cpl.contains(ob2)) {
        			cpl.add(ob2);
        		}
        	}
            ex_obs = cpl;
        }
    }

    /**
     * Changes, by identity, every reference to preNew into preOld in the servers, clients and
     * observer list; a null argument does nothing. It throws if preOld is already a client,
     * because swapping it in would duplicate an entry.
     */
    public void resetPReference(IUPresentation preNew, IUPresentation preOld) {
        if (preNew == null || preOld == null) return;
        this.setChanged();
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i) == preNew) {
                servers.set(i, preOld);
            }
        }
        for (int i = 0; i < clients.size(); i++) {
            if (clients.get(i) == preNew) {
                if (clients.contains(preOld)) throw new RuntimeException();
                clients.set(i, preOld);
            }
        }
        if (ex_obs != null) {
            for (int i = 0; i < ex_obs.size(); i++) {
                if (ex_obs.get(i) == preNew) {
                    ex_obs.set(i, preOld);
                }
            }
        }
    }

    /**
     * Works on an array copy because removeServer mutates the list. removeServer(null) returns
     * early, so null slots survive the loop until clear removes them.
     */
    public void removeAllServers() {
        Object[] obj = servers.toArray();
        for (int i = 0; i < obj.length; i++) {
            removeServer((IUPresentation) obj[i]);
        }
        servers.clear();
    }

    /**
     * The array copy keeps the loop stable while removeClient shrinks the list.
     */
    public void removeAllClients() {
        Object[] obj = clients.toArray();
        for (int i = 0; i < obj.length; i++) {
            removeClient((IUPresentation) obj[i]);
        }
        clients.clear();
    }

    /**
     * The flag is ignored; the result is the same as clone().
     */
    public Object clone(boolean subModelCopy) {
        return clone();
    }

    /**
     * Model and diagram are shared with the original, and the lists and maps get their own
     * containers. The copy takes a new id, a cleared flag and version 0, and keeps only
     * presentation observers. Servers are not told about the copy, so their client lists do not
     * include it.
     */
    public Object clone() {
        UPresentation p = null;
        p = (UPresentation) (super.clone());
        p.clients = ColorParser.copyList(clients);
        p.servers = ColorParser.copyList(servers);
        p.hyperlinks = ColorParser.copyList(hyperlinks);
        if (ex_obs != null) {
	        List cpl = new ArrayList(ex_obs.size());
	        for (int i = 0; i < ex_obs.size(); i++) {
	        	Observer ob2 = (Observer)ex_obs.get(i);
	        	if (ob2 instanceof IUPresentation) {
	        		cpl.add(ob2);
	        	}
	        }
	        p.ex_obs = cpl;
        }
        if (extensionProperties != null) {
            p.extensionProperties = ColorParser.copyMap(extensionProperties);
        }
        p.id = IdGenerator.nextId();
        p.unsolvedFlag = false;
        p.version = 0;
        if (this.getStyleMap() != null) {
            p.setStyleMap(new HashMap(this.getStyleMap()));
        }
        return p;
    }

    public void setVersion(int i) {
        this.version = i;
    }

    /**
     * Integer.parseInt throws NumberFormatException for text that is not a decimal integer.
     */
    public void setVersion(String ver) {
        setVersion(Integer.parseInt(ver));
    }

    public int getVersion() {
        return version;
    }

    public boolean isSearchable() {
        return false;
    }

    public String getParentName() {
        return null;
    }

    public String getSearchableNameString() {
        return this.toString();
    }

    public String getSearchableTypeString() {
        return "";
    }

    /**
     * Field initializers do not run during deserialization, so defaults are set before
     * defaultReadObject and remain only if the stream has no value for them. An id is generated
     * afterwards if none was read.
     */
    private void readObject(ObjectInputStream in) throws IOException,
            ClassNotFoundException {
        stereotypeVisibility = true;
        if (hyperlinks == null) hyperlinks = new ArrayList(0);
        in.defaultReadObject();
        if (id == null) id = IdGenerator.nextId();
    }

    public boolean getStereotypeVisibility() {
        return stereotypeVisibility;
    }

    public void setStereotypeVisibility(boolean stp) {
        setChanged();
        stereotypeVisibility = stp;
    }

    public String getExtensionProperty(String key) {
        if(extensionProperties == null) return null;
        return (String)extensionProperties.get(key);
    }

    /**
     * Creates the map on the first put.
     */
    public void putExtensionProperty(String key, String value) {
        setChanged();
        if(extensionProperties == null) {
            extensionProperties = new HashMap();
        }
        extensionProperties.put(key, value);
    }

    public Map getAllExtensionProperties() {
        return extensionProperties;
    }

    /**
     * The key comes from the expression's language name and the value from its body. Both are
     * URL-decoded through ColorParser, and a null becomes the empty string.
     */
    public void addExtensionProperty(UExpression expression) {
        String key = ColorParser.urlDecode(expression.getLanguage().getName());
        if (key == null) {
            key = "";
        }
        String value = expression.getBody().getBody();
        if (value == null) {
            value = "";
        }
        value = ColorParser.urlDecode(value);
        putExtensionProperty(key, value);
    }

    /**
     * Only reports problems through errorWriter; nothing is repaired.
     */
    public void validate(ModelDocument entStore) {
        validateModel(entStore);
        validateDiagram(entStore);
        validateServers(entStore);
        validateClients(entStore);
    }

    /**
     * The model must be in the document and must list this presentation among its presentations.
     */
    private void validateModel(ModelDocument entStore) {
        UModelElement m = getModel();
        if (m != null) {
            if (!entStore.containsEntity((StateEditable)m)) {
                entityErrorMsg(this, "model");
            }
            if (!m.getPresentations().contains(this)) {
                inverseErrorMsg(this, "model");
            }
        }
    }

    private void validateDiagram(ModelDocument entStore) {
        UDiagram d = this.getDiagram();
        if (d != null) {
            if (!entStore.containsEntity((StateEditable)d)) {
                entityErrorMsg(this, "diagram");
            }
            if (!d.getPresentations().contains(this)) {
                inverseErrorMsg(this, "diagram");
            }
        }
    }

    /**
     * Null slots are skipped. Each server must pass isValid, be in the document and list this
     * presentation among its clients.
     */
    public void validateServers(ModelDocument entStore) {
        List l = getServers();
        int i = 0;
        for (Iterator itr = l.iterator(); itr.hasNext(); ++i) {
            UPresentation p = (UPresentation) itr.next();
            if (p != null) {
                if (!p.isValid()) {
                    isValidErrorMsg(this, "server");
                }
                if (!entStore.containsEntity(p)) {
                    entityErrorMsg(this, "server");
                }
                if (!p.getClients().contains(this)) {
                    inverseErrorMsg(this, "server");
                }
            }
        }
    }

    /**
     * There is no null check, because addClient never inserts null. Each client must list this
     * presentation among its servers.
     */
    private void validateClients(ModelDocument entStore) {
        List l = getClients();
        Iterator itr = l.iterator();
        while (itr.hasNext()) {
            UPresentation p = (UPresentation) itr.next();
            if (!p.isValid()) {
                isValidErrorMsg(this, "client");
            }
            if (!entStore.containsEntity(p)) {
                entityErrorMsg(this, "client");
            }
            if (!p.getServers().contains(this)) {
                inverseErrorMsg(this, "client");
            }
        }
    }

    /**
     * Callers pass this presentation, so both ids are its own, as in "class X : A  :  server : A :
     * ERROR : server doesn't contain in EntityStore."
     */
    public void entityErrorMsg(UPresentation p, String name) {
        if (errorWriter == null) {
	    	return;
        }
        errorWriter.addError(getClass() + " : " + getId() + "  :  " + name
                         + " : " + p.getId() + " : " + "ERROR : " + name
                         + " doesn't contain in EntityStore."
                );
    }

    public void inverseErrorMsg(UPresentation p, String name) {
    	if (errorWriter == null) {
    		return;
    	}
    	errorWriter.addError(getClass() + " : " + getId() + "  :  " + name
                         + " : " + p.getId() + " : " + "ERROR : " + name
                         + " doesn't invert " + this
                );
    }

    /**
     * Adds one "name : id : " segment for each element of s, then the size error text.
     */
    public void sizeErrorMsg(List s, String name) {
        if (errorWriter == null) {
	    	return;
        }
        StringBuffer msg = new StringBuffer();
        msg.append(getClass() + " : " + getId() + "  :  ");
        for (Iterator itr = s.iterator(); itr.hasNext(); ) {
            UPresentation p = (UPresentation) itr.next();
            msg.append(name + " : " + p.getId() + " : ");
        }
        msg.append("ERROR : " + name
                         + ".size is small."
                );
        errorWriter.addError(msg.toString());
    }

    public void isValidErrorMsg(UPresentation p, String name) {
        if (errorWriter == null) {
	    	return;
        }
        errorWriter.addError("ERROR : " + p + " : " + name + " is isValid error.");
    }

    public void nullErrorMsg(UPresentation p, String name) {
        if (errorWriter == null) {
	    	return;
        }
        errorWriter.addError("ERROR : " + p + " : " + " is null."
                );
    }

    public void errorMsg(UPresentation p, String name) {
        if (errorWriter == null) {
	    	return;
        }
        errorWriter.addError("ERROR : " + p + " : " + name
                );
    }

    /**
     * A null map and an empty map count as equal. Otherwise sizes must match and each key's value
     * must be equal: {a=1} versus null gives false, {} versus null gives true.
     */
    public boolean attributesEqual(UPresentation p) {
        if(stereotypeVisibility != p.stereotypeVisibility) return false;
        Map extProps = p.getAllExtensionProperties();
        if((extensionProperties != null && extProps == null && !extensionProperties.isEmpty())
          || (extensionProperties == null && extProps != null && !extProps.isEmpty())) return false;
        if(extensionProperties != null && extProps != null) {
            if(extensionProperties.size() != extProps.size()) return false;
            Object[] attrKeys = extensionProperties.keySet().toArray();
            for(int i=0; i<attrKeys.length; i++) {
                String key = (String)attrKeys[i];
                String v1 = this.getExtensionProperty(key);
                String v2 = p.getExtensionProperty(key);
                if((v1 == null && v2 != null) || (v1 != null && !v1.equals(v2))) return false;
            }
        }
        Map styleMap2 = p.getStyleMap();
        if((styleMap != null && styleMap2 == null && !styleMap.isEmpty())
          || (styleMap == null && styleMap2 != null && !styleMap2.isEmpty())) return false;
        if(styleMap != null && styleMap2 != null) {
            if(styleMap.size() != styleMap2.size()) return false;
            Object[] attrKeys = styleMap.keySet().toArray();
            for(int i=0; i<attrKeys.length; i++) {
                String key = (String)attrKeys[i];
                String v1 = this.getStyleMapFromKey(key);
                String v2 = p.getStyleMapFromKey(key);
                if((v1 == null && v2 != null) || (v1 != null && !v1.equals(v2))) return false;
            }
        }
        return true;
    }

    /**
     * Merges rather than replaces: extension keys found only in this presentation remain. Styles
     * are merged when p has a style map, and this presentation's styles are cleared when p has
     * none.
     */
    public void attributesCopy(UPresentation p) {
        stereotypeVisibility = p.stereotypeVisibility;
        if(p.getAllExtensionProperties() != null) {
            Object[] attrKeys = p.getAllExtensionProperties().keySet().toArray();
            for(int i=0; i < attrKeys.length; i++) {
                String key = (String)attrKeys[i];
                this.putExtensionProperty(key, p.getExtensionProperty(key));
            }
        }
        if(p.getStyleMap() != null) {
            Object[] keys = p.getStyleMap().keySet().toArray();
            for(int i=0; i<keys.length; i++) {
                String key = (String)keys[i];
                this.addStyleMap(key, p.getStyleMapFromKey(key));
            }
        } else {
            clearStyleMap();
        }
    }

    public void addHyperlink(Hyperlink hyperlink) {
        setChanged();
        this.hyperlinks.add(hyperlink);
    }
    
    /**
     * row must be an existing index, or List.set throws.
     */
    public void modifyHyperlink(int row, Hyperlink hyperlink) {
        setChanged();
        this.hyperlinks.set(row, hyperlink);
    }
    
    public List getHyperlinks() {
        return this.hyperlinks;
    }
    
    public void removeHyperlink(Hyperlink hyperlink) {
        setChanged();
        this.hyperlinks.remove(hyperlink);
    }
    
    public void removeAllHyperlinks() {
        setChanged();
        this.hyperlinks.clear();
    }

    public Map getStyleMap(){
        return styleMap;
    }

    public String getStyleMapFromKey(String key){
        if(styleMap == null) return null;
        return (String)styleMap.get(key);
    }

    public void addStyleMap(String key, String value){
        setChanged();
        if(styleMap == null) styleMap = new HashMap();
        styleMap.put(key, value);
    }

    /**
     * Sets the map back to null once it is empty, which keeps getStyleMap and attributesEqual
     * consistent with "no overrides".
     */
    public void removeStyleMap(String key){
        if(styleMap == null) return;
        setChanged();
        styleMap.remove(key);
        if(styleMap.keySet().isEmpty()) {
            styleMap = null;
        }
    }

    /**
     * Unlike removeStyleMap, this leaves an empty map rather than null.
     */
    public void clearStyleMap(){
        if(styleMap == null) return;
        setChanged();
        styleMap.clear();
    }

    /**
     * Stores the given map itself and does not mark a change.
     */
    public void setStyleMap(Map map){
        styleMap = map;
    }

    /**
     * Unlike addStyleMap, this does not mark a change.
     */
    public void addStyleEntry(JEntry entry){
        String key = entry.getKey();
        String value = entry.getValue();
        if(getStyleMap() == null) setStyleMap(new HashMap());
        Map map = getStyleMap();
        map.put(key, value);
    }

    /**
     * A key counts as supported only when this presentation's own map holds a non-null value for
     * it. As a result, getAllStyleKeys lists only local overrides and setStyles updates only keys
     * already present.
     */
    public boolean isSupportedStyleKey(String key) {
        String styleValue = getStyleMapFromKey(key);
        if(styleValue == null) return false;
        return true;
    }

    public String getValueStringWithAuto(String key){
        return StyleSupportAccessor.getValueStringWithAuto(this, key);
    }

    /**
     * This and the two methods below return the key unchanged; the getDefaultStyleFrom* methods
     * pass keys through them before each lookup.
     */
    public String getStyleKeyForDiagram(String key){
        return key;
    }

    public String getStyleKeyForProject(String key){
        return key;
    }

    public String getStyleKeyForSystem(String key){
        return key;
    }

    /**
     * Reads the diagram's own style map, or returns null without a diagram.
     */
    public String getDefaultStyleFromDiagram(String key){
        if(diagram != null){
            String diagramKey = getStyleKeyForDiagram(key);
            return diagram.getStyleMapFromKey(diagramKey);
        }
        return null;
    }

    public String getDefaultStyleFromProject(UModel project, String key){
        if(project != null){
            String projectKey = getStyleKeyForProject(key);
            return project.getStyleMapFromKey(projectKey);
        }
        return null;
    }

    /**
     * Font keys come from the system font. Other keys are read from the system configuration, and
     * null is returned when it is absent or the lookup throws.
     */
    public String getDefaultStyleFromSystem(String key){
        if(key.equals("font.name")) return getDefaultStyleFontFromSystem(key);
        if(key.equals("font.style")) return getDefaultStyleFontFromSystem(key);
        if(key.equals("font.size")) return getDefaultStyleFontFromSystem(key);
        ConfigProperties sysResource = StyleSupportAccessor.getSystemResource();
        if(sysResource == null) return null;
        try{
            String systemKey = getStyleKeyForSystem(key);
            return sysResource.getString(systemKey);
        }catch(Exception e){
            return null;
        }
    }

    /**
     * font.size is returned as a decimal string.
     */
    private String getDefaultStyleFontFromSystem(String key) {
        JFont font = TextMetrics.getSystemFont();
        if(key.equals("font.name")){
            return font.getFontName();
        }else if(key.equals("font.style")){
            return font.getFontStyle();
        }else if(key.equals("font.size")){
            return String.valueOf(font.getFontSize());
        }else{
            return null;
        }
    }

    /**
     * Keys whose resolved value is null are left out of the result.
     */
    public Map getAllStylesWithAuto() {
        Map result = new HashMap();
        List keys = getAllStyleKeys();
        for(Iterator ite = keys.iterator(); ite.hasNext(); ){
            String styleKey = (String)ite.next();
            String styleValue = getStyleForCopy(styleKey);
            if(styleValue == null) continue;
            result.put(styleKey, styleValue);
        }
        return result;
    }

    public String getStyleForCopy(String key){
        return getValueStringWithAuto(key);
    }

    /**
     * Keeps the order of ArrowStyleUtil.STYLE_KEYS.
     */
    public List getAllStyleKeys(){
        List result = new ArrayList();
        for(int i = 0; i < ArrowStyleUtil.STYLE_KEYS.length; i++){
            String styleKey = ArrowStyleUtil.STYLE_KEYS[i];
            if(isSupportedStyleKey(styleKey)) {
                result.add(styleKey);
            }
        }
        return result;
    }

    /**
     * A null map is ignored, and each accepted pair goes through addStyleMap, which marks the
     * change.
     */
    public void setStyles(Map styles) {
        if(styles == null) return;
        for(Iterator i = styles.keySet().iterator(); i.hasNext();){
            String key = (String)i.next();
            String value = (String)styles.get(key);
            if(isSupportedStyle(key, value)){
                addStyleMap(key, value);
            }
        }
    }

    public boolean isSupportedStyle(String key, String value){
        return isSupportedStyleKey(key);
    }

    public boolean isShowStereotype() {
        return getStereotypeVisibility();
    }

    public UModel getProject() {
        return StyleSupportAccessor.getProject(getDiagram());
    }

}
