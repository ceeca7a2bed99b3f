package unnamed;

import JP.co.obnevio.caddies.jomt.jmodel.Project;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * プロジェクト関連の履歴や状態を保持するシングルトンクラス。
 * 
 * 同時に複数のプロジェクトが開くことをサポートするようになったので、 包含しているプロジェクトを参照は、 getCurrentProject
 * を使って現在のプロジェクトを取得するのが基本となる。
 * 
 */

public class RecentHistory {

	/**
	 * 現在のプロジェクト。
	 */
	private Project currentProject;

	/**
	 * ハッシュ値からProjectを逆引きするhashMap.
	 */
	private Map projectsByHash = new HashMap();
	/**
	 * The value starts false, and setLoaded only fires an event when this value actually changes.
	 */
	private boolean loaded = false;

	/** Property change support */
	private PropertyChangeSupport changeSupport;

	/** Recent file diagram name list */
	private List recentFileDiagrams = new ArrayList();

	/** Recent file name list */
	private List recentFileNames = new ArrayList();

	/** Recent MM template file name list */
	private List recentMMTemplates = new ArrayList();

	/** Recent activity name list */
	private List recentActivityTemplates = new ArrayList();

	/** Recent flow chart name list */
	private List recentFlowChartTemplates = new ArrayList();

	/** Recent file length */
	private int recentFileLimit;

	/** Recent template minmum model length */
	private int mmTemplateLimit;

	/** Recent activity length */
	private int activityTemplateLimit;

	/** Recent flow chart length */
	private int flowChartTemplateLimit;

	/** Project holder */
	private ProjectHolder projectHolder = null;

	/** 外部ツールの履歴 */
	private List recentExternalTools = new ArrayList();

	/**
	 * UI上で履歴として表示する外部ツールの最大数。
	 */
	private int externalToolLimit = 9;

	/**
	 * プライベートコンストラクタ
	 */
	private RecentHistory() {
	}

	/**
	 * Sets the recentFileLimit.
	 * 
	 * @param recentFileLimit
	 *            The recentFileLimit to set
	 */
	public void setRecentFileLimit(int recentFileLimit) {
		// A smaller limit is not applied to existing entries. Lists are only trimmed on the next
		// add, and by one entry at a time.
		this.recentFileLimit = recentFileLimit;
	}

	/**
	 * Sets the mmTemplateLimit.
	 * 
	 * @param mmTemplateLimit
	 *            The mmTemplateLimit to set
	 */
	public void setMMTemplateLimit(int mmTemplateLimit) {
		this.mmTemplateLimit = mmTemplateLimit;
	}

	/**
	 * Sets the activityActivityLimit.
	 * 
	 * @param activityActivityLimit
	 *            The activityActivityLimit to set
	 */
	public void setActivityTemplateLimit(int activityActivityLimit) {
		this.activityTemplateLimit = activityActivityLimit;
	}

	/**
	 * Sets the flowchart FlowChartLimit.
	 * 
	 * @param flowchartFlowChartLimit
	 *            The flowchart FlowChartLimit to set
	 */
	public void setFlowChartTemplateLimit(int flowchartFlowChartLimit) {
		this.flowChartTemplateLimit = flowchartFlowChartLimit;
	}

	/**
	 * recentFileNames and recentFileDiagrams are parallel lists. The same index always refers to
	 * the same entry, so every insert and every removal is done on both.
	 */
	public void addRecentFile(String fileName, String diagramName) {
		if (!recentFileNames.isEmpty()
				&& recentFileNames.get(0).equals(fileName)) {
			// A file already at the top with the same diagram is left as is, and no event is
			// fired.
			if (recentFileDiagrams.get(0).equals(diagramName)) {
				return;
			}
		}

		// The copies serve two purposes: the loop can iterate while removing from the live list,
		// and listeners receive the previous contents.
		List oldRecentFileNames = ColorParser.copyList(recentFileNames);
		List oldDiagramNames = ColorParser.copyList(recentFileDiagrams);

		// ファイル名のリストから過去の選択状態を削除
		for (Iterator iterator = oldRecentFileNames.iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();

			if (name.equals(fileName)) {
				int index = recentFileNames.indexOf(name);
				recentFileNames.remove(index);
				// Removing at the same index keeps the diagram list aligned with the file list.
				recentFileDiagrams.remove(index);
			}
		}

		// ファイル名のリストの先頭に今回の選択を追加
		recentFileNames.add(0, fileName);
		recentFileDiagrams.add(0, diagramName);

		// ファイル名のリストから超過分を削除
		if (recentFileNames.size() > recentFileLimit) {
			// One entry was added, so trimming a single entry at the limit index is enough to keep
			// the size within the limit.
			recentFileNames.remove(recentFileLimit);
			recentFileDiagrams.remove(recentFileLimit);
		}

		// PropertyChangeSupport fires no event when the old and new values are equal. The early
		// return above avoids building an event in that case.
		fireChange(
				"recentFileName",
				oldRecentFileNames,
				recentFileNames);
		fireChange(
				"recentFileDgm",
				oldDiagramNames,
				recentFileDiagrams);
	}

	public void addMMTemplate(String templateFileName) {
		List oldValues = ColorParser.copyList(recentMMTemplates);

		// addToRecentList returns false when the name is already first. Nothing changes then and
		// no event is sent.
		if (!addToRecentList(
				recentMMTemplates,
				templateFileName,
				mmTemplateLimit)) {
			return;
		}

		fireChange(
				"recentTemplateMMFileName",
				oldValues,
				recentMMTemplates);

	}

	public void addActivityTemplate(String templateFileName) {
		List oldValues = ColorParser.copyList(recentActivityTemplates);

		if (!addToRecentList(
				recentActivityTemplates,
				templateFileName,
				activityTemplateLimit)) {
			return;
		}

		fireChange(
				"recentTemplateActivityFileName",
				oldValues,
				recentActivityTemplates);

	}

	public void addFlowChartTemplate(String templateFileName) {
		List oldValues = ColorParser.copyList(recentFlowChartTemplates);

		if (!addToRecentList(
				recentFlowChartTemplates,
				templateFileName,
				flowChartTemplateLimit)) {
			return;
		}

		fireChange(
				"recentTemplateFlowChartFileName",
				oldValues,
				recentFlowChartTemplates);
	}

	/**
	 * Add the given fileName to the list
	 * 
	 * @param recentItems
	 *            The recent list
	 * @param fileName
	 *            One of the recent item
	 * @param itemLimit
	 *            Maximum number of items
	 * @return true when an item is indeed added
	 */
	private boolean addToRecentList(List recentItems, String fileName, int itemLimit) {
		// A repeated top entry is not treated as a change.
		if (!recentItems.isEmpty() && recentItems.get(0).equals(fileName)) {
			return false;
		}

		List oldList = ColorParser.copyList(recentItems);

		for (Iterator iterator = oldList.iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			if (name.equals(fileName)) {
				int index = recentItems.indexOf(name);
				recentItems.remove(index);
			}
		}

		recentItems.add(0, fileName);

		// For a limit of 5 and a new sixth entry, the oldest entry at index 5 is dropped.
		if (recentItems.size() > itemLimit) {
			recentItems.remove(itemLimit);
		}

		return true;
	}

	/**
	 * Removes the file names that have dissapeared from the list
	 */
	public void removeMissingFiles() {
		boolean changed = false;
		// Walks backwards so that removing an entry leaves the lower indexes of both lists intact.
		for (int i = recentFileNames.size() - 1; i >= 0; --i) {
			File file = new File((String) recentFileNames.get(i));
			if (!file.canRead()) {
				recentFileNames.remove(i);
				if (i < recentFileDiagrams.size()) {
					recentFileDiagrams.remove(i);
				}
				changed = true;
			}
		}
		if (changed) {
			fireChange("recentFileName", null, recentFileNames);
			fireChange("recentFileDgm", null, recentFileDiagrams);
		}
	}

	/**
	 * Removes the model template file names that have dissapeared from the list
	 */
	public void removeMissingMMTemplates() {
		removeMissingItems(
				recentMMTemplates,
				"recentTemplateMMFileName");
	}

	/**
	 * Removes the programs that have dissapeared from the list
	 */
	public void removeMissingExternalTools() {
		boolean changed = false;
		// Iterates over an array copy so that entries can be removed from the live list during the
		// loop.
		String[] toolKeys = (String[]) recentExternalTools.toArray(new String[0]);
		// ツールキーごとに繰り返す
		for (int i = 0; i < toolKeys.length; i++) {
			String toolKey = toolKeys[i];
			// このツールのプログラムファイルフルパスを取得する。
			String toolProgramFullPath = AppContext.viewPreferences
					.getStringWithDefault(toolKey + ".program"); //$NON-NLS-1$
			// The tool key is resolved to its program path through the ".program" property.
			File toolFile = new File(toolProgramFullPath);
			// ファイルが読めるかどうかをチェックする。
			boolean exists = toolFile.canRead();

			// ファイルが存在しない場合には、履歴から削除する。
			if (!exists) {
				recentExternalTools.remove(toolKey);
				changed = true;
			}
		}

		// 変更された場合は通知する。
		if (changed) {
			// Passing null as the old value means PropertyChangeSupport fires even though the old
			// and new values would otherwise compare equal.
			fireChange(
					"recentExternalToolName",
					null,
					recentExternalTools);
		}
	}

	/**
	 * Removes the missing items from a recent list
	 * 
	 * @param recentItems
	 *            The recent list
	 * @param recentItemId
	 *            The property name to notify
	 */
	private void removeMissingItems(List recentItems, String recentItemId) {
		boolean changed = false;
		// Any file that can no longer be read, whether missing or without permission, is removed.
		String[] fileNames = (String[]) recentItems.toArray(new String[0]);
		for (int i = 0; i < fileNames.length; ++i) {
			String fileName = fileNames[i];
			File file = new File(fileName);
			if (!file.canRead()) {
				recentItems.remove(fileName);
				changed = true;
			}
		}
		if (changed) {
			fireChange(recentItemId, null, recentItems);
		}
	}

	/**
	 * ファイル名履歴を取得する。
	 * 
	 * @return
	 */

	public List getRecentFileNames() {
		// The live list is returned, so any change made by a caller bypasses the limits and fires
		// no event.
		return recentFileNames;
	}

	/**
	 * Returns the recent MM template list
	 * 
	 * 
	 * @return
	 */
	public List getMMTemplates() {
		return recentMMTemplates;
	}

	/**
	 * Returns the recent activity template list
	 * 
	 * 
	 * @return
	 */
	public List getActivityTemplates() {
		return recentActivityTemplates;
	}

	/**
	 * Returns the recent flow chart template list
	 * 
	 * 
	 * @return
	 */
	public List getFlowChartTemplates() {
		return recentFlowChartTemplates;
	}

	/**
	 * ファイルが開かれたときのダイアグラム名履歴を取得する。
	 * 
	 * 
	 * @return
	 */
	public List getRecentFileDiagrams() {
		return recentFileDiagrams;
	}

	/** このクラスのインスタンス */
	private static RecentHistory instance;

	/**
	 * このクラスのインスタンスを返す
	 * 
	 * 
	 * @return RecentHistory
	 */
	public static RecentHistory getInstance() {
		// The instance is created lazily on first use. The check has no synchronization.
		if (instance == null) {
			instance = new RecentHistory();
		}
		return instance;
	}

	/**
	 * 現在のプロジェクトを返す。
	 * 
	 * @return
	 */
	public Project getCurrentProject() {

		// projectHolderが設定されている場合には毎回、projectHolderから取得するようにする。
		if (projectHolder == null)
			return currentProject;
		else
			return projectHolder.getProject();
	}

	/**
	 * プロジェクトを登録し、現在のプロジェクトとする。
	 * 
	 * @param project
	 */
	public void registerProject(Project project) {
		// Projects are keyed by their hashCode. A second project with an equal hash replaces the
		// first one in the map.
		Integer key = new Integer(project.hashCode());
		projectsByHash.put(key, project);
		currentProject = project;

		// Called after the put, so "isLoadedPrj" becomes true with the first registered project.
		setLoaded(hasProjects());

	}

	/**
	 * プロジェクトの登録を解除する。
	 * 
	 * @param project
	 */
	public void unregisterProject(Project project) {
		projectsByHash.remove(new Integer(project.hashCode()));
		setLoaded(hasProjects());

		// The current project is cleared even if other projects are still registered.
		currentProject = null;
	}

	public void setLoaded(boolean flag) {
		if (flag == loaded)
			return;
		boolean old = loaded;
		loaded = flag;
		fireBooleanChange(
				"isLoadedPrj",
				old,
				flag);
	}

	/**
	 * ＵＭＬモデルがロードされているかどうかを返す。
	 * 
	 * @return 　プロジェクトが登録されている場合true.
	 */
	public boolean hasProjects() {
		boolean projectFlag;
		if (projectsByHash.size() > 0)
			projectFlag = true;
		else
			projectFlag = false;
		return projectFlag;
	}

	/**
	 * 変更を通知する。
	 * 
	 * @param property
	 *            　プロパティ名。
	 * @param before
	 *            　変更前
	 * @param after
	 *            　変更後
	 */
	public void fireChange(String property, Object before, Object after) {
		if (changeSupport != null) {
			changeSupport.firePropertyChange(property, before, after);
		}
	}

	/**
	 * 変更を通知する。
	 * 
	 * @param property
	 *            　プロパティ名。
	 * @param before
	 *            　変更前
	 * @param after
	 *            　変更後
	 */
	public void fireBooleanChange(
			String property,
			boolean before,
			boolean after) {
		// No event is fired for a value that has not changed, or before any listener has been
		// added.
		if (changeSupport != null && before != after) {
			changeSupport.firePropertyChange(
					property,
					Boolean.valueOf(before),
					Boolean.valueOf(after));
		}
	}

	/**
	 * プロパティ リスナを登録します。
	 * 
	 * @param listener
	 *            プロパティ リスナ
	 */
	public synchronized void addChangeListener(PropertyChangeListener listener) {
		// Created on the first registration. Until then, fireChange and fireBooleanChange do
		// nothing.
		if (changeSupport == null) {
			changeSupport = new PropertyChangeSupport(this);
		}
		changeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * 外部ツール履歴の削除
	 * 
	 * @param propertyKey
	 *            ツールのプロパティキー
	 */
	public void removeExternalTool(String propertyKey) {

		// 履歴の変更を通知するための準備
		List oldList = ColorParser.copyList(recentExternalTools);

		// Removal is driven by the copy, so the live list can change during the loop.
		for (Iterator i = oldList.iterator(); i.hasNext();) {
			String name = (String) i.next();

			if (name.equals(propertyKey)) {
				int index = recentExternalTools.indexOf(name);
				recentExternalTools.remove(index);
			}
		}

		// 変更を通知し、終了
		fireChange(
				"recentExternalToolKey",
				oldList,
				recentExternalTools);

	}

	/**
	 * 外部ツールの履歴を格納する。 リストの先頭には常に最後に呼び出された外部ツールが格納される。
	 * 
	 * @param propertyKey
	 *            ツールのプロパティキー
	 */
	public void addExternalTool(String propertyKey) {
		// 履歴の変更を通知するための準備
		List oldList = ColorParser.copyList(recentExternalTools);
		// Iterating over newList and removing from the live list avoids a
		// ConcurrentModificationException.
		List newList = ColorParser.copyList(recentExternalTools);

		// すでに先頭にある場合は、変更前の値から除いて変更が通知されるようにする。
		if (!recentExternalTools.isEmpty()
				&& recentExternalTools.get(0).equals(propertyKey)) {
			// Removing the key from the old value makes the old and new lists differ. Without it,
			// re-adding the top tool would produce equal lists and no event would fire.
			oldList.remove(propertyKey);
		}

		// 最後に選択された外部ツールのキーをリストから削除
		for (Iterator i = newList.iterator(); i.hasNext();) {
			String name = (String) i.next();

			if (name.equals(propertyKey)) {
				int index = recentExternalTools.indexOf(name);
				recentExternalTools.remove(index);
			}
		}

		// ファイル名のリストから超過分を削除
		if (recentExternalTools.size() > externalToolLimit) {
			// Trimming happens before the insert, so the list can end up holding externalToolLimit
			// + 1 entries: 10 with the default limit of 9.
			recentExternalTools.remove(externalToolLimit);
		}

		// 外部ツールの履歴を追加。
		recentExternalTools.add(0, propertyKey);

		// 変更を通知
		fireChange(
				"recentExternalToolKey",
				oldList,
				recentExternalTools);
	}

	/**
	 * 外部ツールの履歴を返す。 履歴の先頭がもっとも最近起動された外部ツール。
	 * 
	 * 
	 * @return 直近の外部ツールの一覧を返す。
	 */
	public List getExternalTools() {
		return recentExternalTools;
	}

}
