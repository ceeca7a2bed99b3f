/*
 * Holds the user's activity template list as one shared instance, read from a properties file in
 * the user's home directory whose name depends on the edition, with a bundled resource bundle as
 * fallback for values. Templates are numbered from 1 under "template.N.file" and
 * "template.N.enable", counted by "template_num". A successful load sets the static hasLoaded
 * flag; reLoad clears it and builds a new instance that getInstance returns from then on.
 */
package com.fenralia.judebiz.model;

import JP.co.obnevio.caddies.golf.util.GolfProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import unnamed.ButtonModel;
import unnamed.ResourceManager;

public class ActivityTemplateProperties extends GolfProperties{
	private static final String DEFAULT_RESOURCE_FILEPATH = "com.fenralia.judebiz.resource.ActivityTemplate";
	private ResourceBundle default_resource_bundle;

	// activityテンプレートプロパティがすでにロードされているかどうかを参照します。
	public static boolean hasLoaded = false;
	/**
	 * Declared after hasLoaded, so the flag is already false when this first instance is built.
	 */
	private static ActivityTemplateProperties prop = new ActivityTemplateProperties();
	public String fileName = null;

	private ActivityTemplateProperties() {
		ResourceManager.initialize();
		default_resource_bundle = ResourceBundle.getBundle(DEFAULT_RESOURCE_FILEPATH);
		if(ResourceManager.getEdition().equals("P")){
			fileName = getLocation() + File.separator + "ActivityTemplatePropP.properties";
		}else{
			fileName = getLocation() + File.separator + "ActivityTemplateProp.properties";
		}
		// Once a load has succeeded, later constructions skip the file; reLoad clears the flag so
		// its instance does read it.
		if(!hasLoaded){
			load(fileName);
		}
	}

	/**
	 * プロパティを再ロードします。
	 */
	public static void reLoad(){
		hasLoaded = false;
		// References taken earlier from getInstance keep pointing at the old instance.
		prop = new ActivityTemplateProperties();
	}
	
	public static ActivityTemplateProperties getInstance(){
		return prop;
	}

	public void load(String filepath) {
		try {
			FileInputStream in = new FileInputStream(filepath);
			load(in);
			in.close();
			// Reached only if opening and reading succeed, so a failed load leaves the flag
			// unchanged.
			hasLoaded = true;
		} catch (Exception ex) {
		}
	}

	private String getLocation() {
		return System.getProperty("user.home");
	}

	public void store() {
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			store(out, null);
			out.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * デフォルトテンプレートのStringを取得する
	 * @param key
	 * @return
	 */
	public String getDefaultString(String key){
		return getDefaultValue(key);
	}

	/**
	 * デフォルトテンプレートのintを取得する
	 * @param key
	 * @return
	 */
	public int getDefaultInt(String key){
		return parseInt(getDefaultValue(key));
	}

	/**
	 * デフォルトテンプレートのintを取得する
	 * @param key
	 * @param defaultValue 不正の数値の場合はdefaultValueを返す
	 * @return
	 */
	public int getDefaultIntWithDefault(String key, int defaultValue){
		// Example: "12" gives 12, while "abc" or a key absent from both sources gives
		// defaultValue.
		return parseIntWithDefault(getDefaultValue(key), defaultValue);
	}

	private int parseIntWithDefault(String value, int defaultValue){
		int result = defaultValue;
		try {
			result = Integer.parseInt(value);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * デフォルトテンプレートのbooleanを取得する
	 * @param key
	 * @return
	 */
	public boolean getDefaultBoolean(String key){
		return toBoolean(getDefaultValue(key));
	}

	/**
	 * デフォルトテンプレートの値を取得する
	 * @param key
	 * @return
	 */
	public String getDefaultValue(String key){
		String value = null;
		try {
			// テンプレートが定義されている場合
			if((value = getString(key)) != null){
				return value;
			}else{
				value = default_resource_bundle.getString(key);
			}
		} catch (MissingResourceException e) {
			return null;
		}
		return value;
	}
	
	private void copy(int index1, int index2){
		put("template." + index2 + ".file", getString("template." + index1 + ".file"));
		put("template." + index2 + ".enable", getString("template." + index1 + ".enable"));
	}
	
	/**
	 * テンプレートの削除
	 * @param index テンプレート番号
	 */
	public void removeElement(int index){
		// Example: with 3 templates, removing 1 copies 2 to 1 and 3 to 2, removes the template.3
		// keys and stores 2.
		for(int i = index; i < getTemplateNumber(); i++){
			copy(i + 1, i);
		}
		// Runs before template_num is lowered, while getTemplateNumber still names the last slot.
		remove("template." + getTemplateNumber() + ".file");
		remove("template." + getTemplateNumber() + ".enable");
		put("template_num", String.valueOf(getTemplateNumber() - 1));
	}

	/**
	 * デフォルトテンプレートの数を返します。
	 * @return
	 */
	public int getDefaultTemplateNumber(){
		return getDefaultInt("default_template_num");
	}

	/**
	 * ActivityTemplateの数を取得する
	 * @return
	 */
	public int getTemplateNumber(){
		// Goes through getDefaultValue, so the bundle's template_num applies until the user file
		// has its own.
		return getDefaultInt("template_num");
	}

	public void setTemplateNumber(int templateNumber){
		setInt("template_num", templateNumber);
	}
	
	/**
	 * デフォルトテンプレートのパスを取得する
	 * @param index
	 * @return
	 */
	public String getDefaultTemplatePath(int index){
		// Reads the bundle only; a key it lacks throws MissingResourceException.
		return default_resource_bundle.getString("default_template." + index + ".file");
	}
	
	/**
	 * デフォルトテンプレートが有効かを返す
	 * @param index
	 * @return
	 */
	public boolean isDefaultTemplateEnable(int index){
		// Boolean.valueOf is true only for "true" in any letter case.
		return Boolean.valueOf(default_resource_bundle.getString("default_template." + index + ".enable")).booleanValue();
	}
	
	/**
	 * テンプレートのパスを取得する
	 * @param index
	 * @return
	 */
	public String getTemplatePath(int index){
		return getString("template." + index + ".file");
	}
	
	/**
	 * テンプレートのパスを設定する
	 * @param index
	 * @param templatePath
	 */
	public void setTemplatePath(int index, String templatePath){
		setString("template." + index + ".file", templatePath);
	}
	
	/**
	 * テンプレートが有効かを取得する
	 * @param index
	 * @return
	 */
	public boolean isTemplateEnable(int index){
		return Boolean.valueOf(getString("template." + index + ".enable")).booleanValue();
	}
	
	/**
	 * テンプレートの有効無効を設定する
	 * @param index
	 * @param isEnable
	 */
	public void setTemplateEnable(int index, boolean isEnable){
		setBoolean("template." + index + ".enable", isEnable);
	}

	/**
	 * テンプレートの削除
	 * @param buttonModel
	 */
	public void removeElement(ButtonModel buttonModel){
		int index = getIndex(buttonModel);
		// 0 means no template path equals the button's name, so nothing changes.
		if(index == 0){
			return;
		}
		for(int i = index; i < getTemplateNumber(); i++){
			copy(i + 1, i);
		}
		remove("template." + getTemplateNumber() + ".file");
		remove("template." + getTemplateNumber() + ".enable");
		put("template_num", String.valueOf(getTemplateNumber() - 1));
	}
	
	private int getIndex(ButtonModel buttonModel){
		int index = 0;
		// Stops at the first slot, counted from 1, whose file path equals the button's name.
		for(int i = 1; i <= getTemplateNumber(); i++){
			String fileName = (String) get("template." + i + ".file");
			if(buttonModel.getName().equals(fileName)){
				index = i;
				break;
			}
		}
		return index;
	}
}
