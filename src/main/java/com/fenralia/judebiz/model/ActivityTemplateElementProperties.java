/*
 * Keeps one activity template's elements as flat properties keyed "element.N.field", numbered from
 * 1, with the count under "element_num" and stereotype definitions under keys that start with a
 * profile name. Reordering, moving and deleting all read an element's keys into a map with the
 * index rewritten, clear the old prefixes, then put the map back. Deleting an element renumbers
 * the later ones so the numbering has no gaps, and a stereotype definition is dropped only along
 * with its last referring element.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityTemplateElementProperties extends GolfProperties{
	private String fileName = null;

	public ActivityTemplateElementProperties(String file_path) {
		this.fileName = file_path;
		try {
			load(file_path);
		} catch (Exception ex) {
		}
	}

	public void load(String filepath) {
		try {
			InputStream in = new FileInputStream(filepath);
			load(in);
			in.close();
		} catch (Exception ex) {
		}
	}

	public void store(String filepath) {
		// A null argument writes to the path given at construction; any other path is used once
		// and not remembered.
		String path = fileName;
		if(filepath != null){
			path = filepath;
		}
		try {
			OutputStream out = new FileOutputStream(path);
			store(out, null);
			out.close();
		} catch (Exception ex) {
		}
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * 要素の順序入れ替え
	 * @param index1
	 * @param index2
	 */
	public void swapElementOrder(int index1, int index2){
		// 要素情報を退避
		Map<String, Object> index1_map = getElementInformation(index1, index2);
		// Both maps are read before either prefix is cleared, or the second read would find
		// nothing. Example: swapping 2 and 5 makes element.2.name into element.5.name and the
		// reverse.
		Map<String, Object> index2_map = getElementInformation(index2, index1);
		// 要素情報削除
		removeResources("element." + index1 + ".");
		// The trailing dot keeps element.1. from also clearing element.10 and up.
		removeResources("element." + index2 + ".");
		// 要素情報移動
		putAll(index1_map);
		putAll(index2_map);
	}

	/**
	 * 要素の順序移動
	 * @param formIndex 移動元の要素番号
	 * @param toIndex 移動先の要素番号
	 */
	private void changeElementIndex(int formIndex, int toIndex){
		// 要素情報退避
		Map<String, Object> map = getElementInformation(formIndex, toIndex);
		// 要素情報削除
		removeResources("element." + formIndex + ".");
		// The target prefix is cleared too, so fields the moved element lacks do not linger there.
		removeResources("element." + toIndex + ".");
		// 要素情報移動
		putAll(map);
	}

	/**
	 * 要素の切り取り。要素を指定のプロパティに追加し、現在のプロパティから削除する。
	 * 切り取ったあとに参照されるステレオタイプ情報も削除する。
	 * @param index 要素番号
	 * @param target_prop 要素を追加するプロパティ
	 */
	public void moveElement(int index, ActivityTemplateElementProperties target_prop){
		// プロパティ番号を設定
		int target_prop_index = target_prop.getElementNum() + 1;
		// 要素をプロパティへコピー
		target_prop.putAll(getElementInformation(index, target_prop_index));
		// 要素数設定
		target_prop.setElementNum(target_prop_index);
		// ステレオタイプのコピー
		String stereotype_profile = getStereotypeProfile(index);
		// Read before the removal below, so the target still gets the definition even when this
		// set drops it.
		Map<String, Object> profile_map = getStereotypeDefinitionInformation(stereotype_profile);
		// The profile is removed here only when this element is its last user in this set.
		if(stereotype_profile != null && getStereotypeProfileRefererNum(stereotype_profile) == 1){
			removeResources(stereotype_profile + ".");
		}
		target_prop.putAll(profile_map);
		// 要素の削除
		removeElement(index);
	}

	/**
	 * 要素の編集
	 * @param index 要素番号
	 */
	public void setElementName(int index){
		String org_value = (String) get("element." + index + "name");
		put("element." + index + "name", org_value);
	}

	/**
	 * 要素の削除
	 * @param index 要素番号
	 */
	public void removeElement(int index){
		String stereotype_profile = getStereotypeProfile(index);
		// ステレオタイププロファイルが存在し、参照が一つの場合、ステレオタイプを除去
		if(stereotype_profile != null && stereotype_profile.length() > 0 
				&& getStereotypeProfileRefererNum(stereotype_profile) == 1){
			removeResources(stereotype_profile + ".");
		}
		removeResources("element." + index + ".");
		// Example: with 4 elements, removing 2 moves 3 to 2 and 4 to 3, then the count becomes 3.
		for(int i = index; i < getElementNum(); i++){
			changeElementIndex(i + 1, i);
		}
		setElementNum(getElementNum() - 1);
	}

	/**
	 * ステレオタイプの参照数を取得
	 * @param stereotype_profile_name
	 * @return 参照数
	 */
	private int getStereotypeProfileRefererNum(String stereotype_profile_name){
		int num = 0;
		// The count includes the element being removed, so callers test for exactly 1.
		for(int i = 1; i <= getElementNum(); i++){
			if(stereotype_profile_name.equals(getStereotypeProfile(i))){
				num++;
			}
		}
		return num;
	}

	private void removeResources(String prefix){
		List<String> children = new ArrayList<String>();
		// Keys are gathered first and removed afterwards, since removing while walking keySet
		// would break the iteration.
		for(String key : (Set<String>) (Set) keySet()){
			if(key.startsWith(prefix)){
				children.add(key);
			}
		}
		for(String key : children){
			remove(key);
		}
	}
	
	private String getStereotypeProfile(int index){
		return (String)get("element." + index + "." + "stereotype_profile");
	}
	
	private Map<String, Object> getElementInformation(int index, int toIndex){
		Map<String, Object> map = new HashMap<String, Object>();
		for(String key : (Set<String>) (Set) keySet()){
			if(key.startsWith("element." + index + ".")){
				map.put(key.replaceFirst("element." + index, "element." + toIndex), get(key));
			}
		}
		return map;
	}
	
	private Map<String, Object> getStereotypeDefinitionInformation(String stereotypeProfile){
		Map<String, Object> map = new HashMap<String, Object>();
		for(String key : (Set<String>) (Set) keySet()){
			if(key.startsWith(stereotypeProfile + ".")){
				// These keys keep their names, as the profile prefix holds no element number.
				map.put(key, get(key));
			}
		}
		return map;
	}

	public void reload(){
		if(fileName != null){
			load(fileName);
		}
	}
	
	public int getElementNum(){
		return getInt("element_num");
	}
	
	public String getTemplateName(){
		return getString("template_name");
	}
	
	public void setTemplateName(String templateName){
		put("template_name", templateName);
	}
	
	public void setElementNum(int num){
		// Stored as text, the form a properties file keeps.
		put("element_num", String.valueOf(num));
	}
}
