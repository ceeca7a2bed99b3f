/*
 * Holds custom tagged-value definitions as properties read from one file in the config directory,
 * reached through a lazily created shared instance. Keys follow the pattern tag.<id>.<field>, and
 * each getter builds that key for one field. Listeners receive change events through a
 * PropertyChangeSupport created on the first add.
 */
package JP.co.obnevio.caddies.jomt.jmodel;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import unnamed.ResourceManager;

public class CustomProperty extends GolfProperties {

	public String fileName = null;
	private PropertyChangeSupport propChangeSupport;
	public static boolean hasLoaded = false;
	public static CustomProperty instance;

	/**
	 * fileName is set only for edition "P"; otherwise it stays null. load catches any exception,
	 * so the instance can start with no properties and hasLoaded unchanged.
	 */
	public CustomProperty() {
		String target = ResourceManager.getEdition();
		if (target.equals("P")) {
			StringBuffer sbFileName = new StringBuffer();
			sbFileName.append(getLocation());
			sbFileName.append(File.separator);
			sbFileName.append("jude_customproperty_def.properties");
			fileName = sbFileName.toString();
		}
		load(fileName);
	}

	private String getLocation() {
		return ResourceManager.getConfigDirectory();
	}

	/**
	 * Write failures are ignored silently.
	 */
	public void store() {
		try {
			store(new FileOutputStream(fileName), null);
		} catch (Exception e) {
			// do nothing.
		}
	}

	/**
	 * Splits the value on commas; for example, "A,B" gives ["A","B"]. Returns null when the key is
	 * absent.
	 */
	public String[] getSubkey(String key) {
		String propValue = getString(key);
		propertyNames();
		if (propValue == null) {
			return null;
		} else {
			return propValue.split(",");
		}
	}

	public String[] getTaggedValueIds() {
		List aList = new ArrayList();
		// startIndex 4 skips "tag." and the trailing 5 strips ".name". Only keys exactly equal to
		// tag.<id>.name add an id, and duplicates are skipped. For example, "tag.author.name"
		// gives "author", while "tag.author.target" yields "author.t", which fails the check.
		int startIndex = 4;
		Enumeration keys = propertyNames();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			if (key.indexOf("tag") == 0 && key.length() >= startIndex + 5) {
				String aTaggedId = key.substring(startIndex, key.length() - 5);
				if (!aList.contains(aTaggedId)) {
					String checkKey = new StringBuffer().append("tag.")
							.append(aTaggedId).append(".name").toString();
					if (key.equals(checkKey)) {
						aList.add(aTaggedId);
					}
				}
			}
		}
		return (String[]) aList.toArray(new String[0]);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		// The support object is created lazily; remove and fire do nothing before the first add.
		if (propChangeSupport == null) {
			propChangeSupport = new PropertyChangeSupport(this);
		}
		propChangeSupport.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		if (propChangeSupport != null) {
			propChangeSupport.removePropertyChangeListener(l);
		}
	}

	public void firePropertyChange(String propName, Object oldValue,
			Object newValue) {
		if (propChangeSupport != null) {
			propChangeSupport.firePropertyChange(propName, oldValue, newValue);
		}
	}

	public void load(String name) {
		try {
			load(new FileInputStream(name));
			// The flag is set only after a successful read. It is static, so it is shared by all
			// instances.
			hasLoaded = true;
		} catch (Exception e) {
			// do nothing.
		}
	}

	public String getTargetName(String targetId) {
		return getString(new StringBuffer().append("tag.").append(targetId)
				.append(".name").toString());
	}

	public String[] getTargetClass(String targetId) {
		return getSubkey(new StringBuffer().append("tag.").append(targetId)
				.append(".target").toString());
	}

	public String[] getTargetStereotype(String targetId) {
		return getSubkey(new StringBuffer().append("tag.").append(targetId)
				.append(".stereotype").toString());
	}

	public String getTargetDefaultValue(String targetId) {
		return getString(new StringBuffer().append("tag.").append(targetId)
				.append(".defaultvalue").toString());
	}

	public String getTargetDefinition(String targetId) {
		return getString(new StringBuffer().append("tag.").append(targetId)
				.append(".definition").toString());
	}

	public boolean getTargetShowInDiagram(String targetId) {
		// The result is true only when the value equals "true", ignoring case; an absent key gives
		// false.
		return Boolean.valueOf(getString(new StringBuffer().append("tag.")
				.append(targetId).append(".showInDiagram").toString())).booleanValue();
	}

	public void setTableForPropertyFile(Hashtable tableForPropertyFile) {
	}

	public static CustomProperty getInstance() {
		// The instance is created on the first call and reused afterwards.
		if (instance == null) {
			instance = new CustomProperty();
		}
		return instance;
	}
}
