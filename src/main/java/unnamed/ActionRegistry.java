/*
 * Builds and resolves actions from configuration lists of space-separated keys. getActions creates
 * new ToolAction objects for each listed name. loadActions and bindActions instead look names up
 * in actionMap, which this class never assigns, so it must be filled before any lookup. For each
 * list, the ".common" variant is read before the plain key, which puts shared entries first; an
 * absent list counts as empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;

import javax.swing.Action;

public abstract class ActionRegistry {

	public Map actionMap;

	public ToolAction getAction(String key) {
		return (ToolAction) actionMap.get(key);
	}

	public Map getActionMap() {
		return actionMap;
	}

	/**
	 * For base "menu" listing "file edit", the actions come from file.common, file, edit.common
	 * and edit, in that order.
	 */
	public ToolAction[] getActions(ConfigProperties resources, String base) {
		List list = new ArrayList();
		String keys[] = resources.getStringArray(base);
		for (int i = 0; i < keys.length; i++) {
			list = collectActions(resources, keys[i], list);
		}
		return (ToolAction[]) list.toArray(new ToolAction[list.size()]);
	}

	private List collectActions(ConfigProperties resources, String key, List actionList) {
		actionList = addActions(resources, key + ".common", actionList);
		actionList = addActions(resources, key, actionList);
		return actionList;
	}

	private List addActions(ConfigProperties resources, String key, List actionList) {
		try {
			String keys[] = resources.getStringArray(key);
			for (int i = 0; i < keys.length; i++) {
				actionList.add(new ToolAction(keys[i]));
			}
		} catch (MissingResourceException e) {
		}
		return actionList;
	}

	public ToolAction[] loadActions(ConfigProperties resources, String base) {
		List actionList = new ArrayList();
		actionList = addActionsFrom(resources, base + ".common", actionList);
		actionList = addActionsFrom(resources, base, actionList);
		return (ToolAction[]) actionList.toArray(new ToolAction[actionList.size()]);
	}

	// Actionを取得する
	private List addActionsFrom(ConfigProperties resources, String base, List actionList) {
		// Names absent from actionMap are logged and skipped, so the result can be shorter than
		// the key list.
		String keys[] = resources.getStringArray(base);
		for (int i = 0; i < keys.length; i++) {
			ToolAction action = getAction(keys[i]);
			if (action != null) {
				actionList.add(action);
			} else {
				System.out.println("action = null, action = " + keys[i]);
			}
		}
		return actionList;
	}

	/**
	 * A missing name keeps a null slot, so each index still matches its key.
	 */
	private Action[] toActions(String[] keys) {
		Action[] actions = new Action[keys.length];
		for (int i = 0; i < actions.length; i++) {
			actions[i] = getAction(keys[i]);
			if (actions[i] == null) {
				System.out.println("action[" + i + "] = null, action = " + keys[i]);
			}
		}
		return actions;
	}

	public void setAllEnabled(ToolAction[] actions, boolean b) {
		for (int i = 0; i < actions.length; i++) {
			if (actions[i] != null) {
				actions[i].setEnabled(b);
			}
		}
	}

	/**
	 * Each listed key needs .property and .is_sync entries, or MissingResourceException stops the
	 * loop; only .actions may be missing. is_sync counts as true only for "true" in any letter
	 * case.
	 */
	public ActionBinderGroup bindActions(ConfigProperties resources, Object target, ActionBinderGroup binder, String base) {
		String keys[] = resources.getStringArray(base);
		for (int i = 0; i < keys.length; i++) {
			String property = resources.getString(keys[i] + ".property");
			String[] actionKeys = readKeys(resources, keys[i] + ".actions");
			String isSync = resources.getString(keys[i] + ".is_sync");
			Action[] actions = toActions(actionKeys);
			if (isSync.equalsIgnoreCase("true")) {
				binder.addActionHandlers(target, property, actions, true);
			} else {
				binder.addActionHandlers(target, property, actions, false);
			}
		}
		return binder;
	}

	/**
	 * For example, a ".common" value of "cut copy" and a plain value of "paste" give cut, copy,
	 * paste; a missing part is simply left out.
	 */
	public String[] readKeys(ConfigProperties resources, String base) {
		String keys = "";
		try {
			keys += resources.getString(base + ".common");
		} catch (MissingResourceException e) {
		}
		try {
			keys += " " + resources.getString(base);
		} catch (MissingResourceException e) {
		}
		return ColorParser.splitWords(keys);
	}

}
