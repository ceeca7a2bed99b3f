/*
 * Resolves a type name, given as an array of name segments, to a model classifier and stores it as
 * a TypeExpression under the key "t2" in this table. resolveTypes runs the subclass hook and then
 * hands the table to the element's SimpleUml as its parameters. In registerType, a primitive name
 * maps straight to a primitive. Any other name goes through resolvePackagePath, which tries the
 * event and rule rows from settings, the project registry, class-path files, this class's
 * ClassLoader and a capitalisation rule. resolveNamespace then finds or creates the package chain,
 * in which a class or interface is found or created. Path segments ending in "$" mark outer
 * classes rather than packages.
 */
package unnamed;

import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.ModelManagement.UModel;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;
import JP.co.obnevio.caddies.uml.util.TypeExpression;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class TypeNameResolver extends Hashtable{

	/**
	 * Model element whose type is being resolved; its namespace also serves for self-references
	 * and for finding the enclosing package.
	 */
	private UModelElement element;
	/**
	 * Source of the event rows and rule rows, each row being an array of name segments that ends
	 * in a package or type name.
	 */
	public RowStore settings;
	/**
	 * This class's own loader, used both to probe whether a qualified name exists and to tell
	 * interfaces from classes.
	 */
	private ClassLoader classLoader;
	
	/**
	 * インスタンスを生成する。
	 * @param owner 処理対象のモデル要素
	 * @param settings 型解決に使用する設定
	 */
	public TypeNameResolver(UModelElement owner, RowStore settings){
		element = owner;
		this.settings = settings;
		classLoader = getClass().getClassLoader();
	}
	
	/**
	 * 名前から型を解決する。
	 * @param context 操作対象プロジェクト
	 * @param packages 検索に使用するユーザーモデル上のパッケージ
	 */
	public void resolveTypes(ModelDocument context, List<UPackage> packages){
		// The hook runs first so the registerType calls it makes have filled "t2" before this
		// table is passed on.
		onResolveTypes(context, packages);
		SimpleUmlUtil.getSimpleUml(element).setParameters(this);
	}
	
	/**
	 * 処理対象のモデル要素を返す。
	 * @return 処理対象のモデル要素
	 */
	public UModelElement getElement(){
		return element;
	}
	
	/**
	 * 型を解決する際に呼び出される。
	 * @param context 操作対象プロジェクト
	 * @param packages 検索時に参照するユーザーモデル上のパッケージのリスト
	 */
	public void onResolveTypes(ModelDocument context, List<UPackage> packages){
	}
	
	/**
	 * 型を解決する共通処理。
	 * @param context 操作対象プロジェクト
	 * @param packages 候補となるユーザーモデル上のパッケージのリスト
	 * @param type 型を表す配列
	 * @param dimension 配列の次元
	 */
	public void registerType(ModelDocument context, List<UPackage> packages, String[] type, int dimension){
		
		//JUPrimitiveの場合。
		if(type.length == 1){
			// A single segment naming a Java primitive, such as "int", skips all path resolution.
			UPrimitive primitive = JUPrimitive.getPrimitive(type[0]);
			if(primitive != null){
				put("t2", new TypeExpression(primitive, dimension));
				return;
			}
		}
		
		// A null path is accepted: resolveNamespace then returns the model root.
		String[] path = resolvePackagePath(context, type);
		UNamespace pkg = resolveNamespace(context, packages, path);
		String className = type[type.length - 1];
		boolean isInterface = false;
		try{
			String qname = joinName(path, className);
			// When the qualified name cannot be loaded, the type is treated as a class rather than
			// an interface.
			Class<?> clazz = classLoader.loadClass(qname);
			if(clazz != null){
				isInterface = clazz.isInterface();
			}
		}catch(ClassNotFoundException e){
		}
		UClassifier supplier;
		if(isInterface){
			supplier = findOrCreateInterface(context, pkg, className);
		}else{
			supplier = findOrCreateClass(context, pkg, className);
		}
		
		// Each call overwrites "t2", so the table keeps only the latest resolved type.
		put("t2", new TypeExpression(supplier, dimension));
	}
	
	/**
	 * Joins the parts with dots, except after a part ending in "$", and ends with name. For example
	 * {"java","util"} with "List" gives "java.util.List". A null array gives just name.
	 */
	private String joinName(String[] names, String name){
		StringBuffer bf = new StringBuffer();
		if(names != null){
			for(int i = 0; i < names.length; i++){
				bf.append(names[i]);
				if(!names[i].endsWith("$")){
					bf.append(".");
				}
			}
		}
		bf.append(name);
		return bf.toString();
	}
	
	/**
	 * Returns the class of that name owned by pkg, or the element's own enclosing classifier when
	 * the names match, and creates a new class only when neither exists.
	 */
	public UClassifier findOrCreateClass(ModelDocument context, UNamespace pkg, String name){
		UClassifier supplier = findOwnedClassifier(pkg, name);
		if(supplier != null){
			return supplier;
		}
		// Lets a member refer to its own class, for example a field of type Node inside class
		// Node, without creating a duplicate.
		if(element.getNamespace() instanceof UClassifier
			&& element.getNamespace().getNameString().equals(name)){
			
			return (UClassifier)element.getNamespace();
		}
		SimpleClassifier simpleClassifier = new SimpleClassifier(context);
		return simpleClassifier.createClassifier(pkg, name);
	}
	
	/**
	 * Same lookup order as findOrCreateClass, but a missing type is created as an interface.
	 */
	public UClassifier findOrCreateInterface(ModelDocument context, UNamespace pkg, String name){
		UClassifier supplier = findOwnedClassifier(pkg, name);
		if(supplier != null){
			return supplier;
		}
		if(element.getNamespace() instanceof UClassifier
			&& element.getNamespace().getNameString().equals(name)){
			
			return (UClassifier)element.getNamespace();
		}
		SimpleInterface simpleInterface = new SimpleInterface(context);
		return simpleInterface.createInterface(pkg, name);
	}
	
	/**
	 * Returns the first owned classifier with that name; a null pkg gives null.
	 */
	private UClassifier findOwnedClassifier(UNamespace pkg, String name){
		if(pkg == null){
			return null;
		}
		List<UModelElement> elements = pkg.getAllOwnedElements();
		for(int i = 0; i < elements.size(); i++){
			Object o = elements.get(i);
			if(o instanceof UClassifier){
				UClassifier supplier = (UClassifier)o;
				if(supplier.getNameString().equals(name)){
					return supplier;
				}
			}
		}
		return null;
	}
	
	/**
	 * 型のパスを解決する。
	 * @param context 操作対象プロジェクト
	 * @param type 型の配列
	 * @return パスの配列
	 */
	public String[] resolvePackagePath(ModelDocument context, String[] type){
		String[] path = null;
		// A single name is tried in this order: event rows whose last segment equals it, rule
		// rows, classifiers nested in classes of the enclosing package, then java.lang.
		if(type.length == 1){
			String[][] rows = settings.getEventRows();
			if(rows != null){
				path = findPathEndingWith(rows, type[0]);
				if(path != null){
					// An event row {"a","b","Ev"} for name "Ev" gives the path {"a","b"}.
					return removeAt(path, path.length - 1);
				}
			}
			
			rows = settings.getRuleRows();
			if(rows != null){
				path = matchQualified(context, rows, type, false);
				if(path != null){
					return path;
				}
			}
			
			// The nested-class scan only runs when the project registry knows some classifier with
			// this simple name.
			Object o = ProjectRegistry.getInstance(context).getClassifiersBySimpleName().get(type[0]);
			if(o != null){
				UPackage upkg = enclosingPackage();
				if(upkg != null){
					for(int i = 0; i < upkg.getAllOwnedElements().size(); i++){
						o = upkg.getAllOwnedElements().get(i);
						if(o instanceof UClassifier){
							List<UModelElement> elements = ((UClassifier)o).getAllOwnedElements();
							for(int j = 0; j < elements.size(); j++){
								o = elements.get(j);
								if(o instanceof UClassifier){
									if(type[0].equals(o.toString())){
										return namespacePathOf((UClassifier)o);
									}
								}
							}
						}
					}
				}
			}
			
			try{
				// A name loadable as java.lang.X, such as "String", resolves to {"java","lang"};
				// when nothing matches, the path stays null.
				classLoader.loadClass("java.lang." + type[0]);
				return new String[]{"java", "lang"};
			}catch(ClassNotFoundException e){
			}
		}else{
			// For a qualified name, a matching .java file under a class-path entry keeps the whole
			// type array as the path.
			File[] paths = classPathFiles();
			File classFile = findFileInPaths(paths, type);
			if(classFile != null){
				path = type;
			}else{
				String typeStr = type[0];
				for(int i = 1; i < type.length; i++){
					typeStr = typeStr + "." + type[i];
				}
				try{
					Object clazz = classLoader.loadClass(typeStr);
					if(clazz != null){
						// A loadable dotted name such as java.util.List drops its last segment,
						// giving {"java","util"}.
						return removeAt(type, type.length - 1);
					}
				}catch(ClassNotFoundException e){
				}
				
				String[][] rows = settings.getRuleRows();
				if(rows != null){
					path = matchQualified(context, rows, type, true);
					if(path != null){
						return path;
					}
				}
				
				rows = settings.getEventRows();
				if(rows != null){
					// Without a break, the last event row whose last segment equals the first type
					// segment wins.
					for(int i = 0; i < rows.length; i++){
						String[] row = rows[i];
						String eventName = row[row.length - 1];
						if(eventName.equals(type[0])){
							path = row;
							path[path.length - 1] += "$";
						}
					}
					if(path != null){
						return path;
					}
				}

				// Final fallback: drop the class name, and if the new last segment starts
				// upper-case, treat it as an outer class, e.g. {"java","util","Map","Entry"} gives
				// {"java","util","Map$"}.
				path = removeAt(type, type.length - 1);
				String pkg = path[path.length - 1];
				char c = pkg.charAt(0);
				if(Character.isUpperCase(c)){
					path[path.length - 1] += "$";
				}
			}
		}
		return path;
	}
	
	/**
	 * Builds the outward path of a classifier's namespaces up to the current model, marking
	 * classifiers with "$". For example, Inner inside Outer inside package p gives {"p","Outer$"}.
	 */
	private String[] namespacePathOf(UClassifier r){
		List<String> contentList = new ArrayList<String>();
		UNamespace namespace = r.getNamespace();
		
		while(namespace != null && namespace != ElementUtil.getCurrentModel()){
			String content = namespace.toString();
			if(namespace instanceof UClassifier){
				content += "$";
			}
			// Inserting at the current size appends; the loop below then reverses the list into
			// outermost-first order.
			contentList.add(contentList.size(), content);
			namespace = namespace.getNamespace();
		}
		String[] path = new String[contentList.size()];
		for(int i = 0; i < contentList.size(); i++){
			path[i] = contentList.get(contentList.size() - 1 - i);
		}
		return path;
	}
	
	/**
	 * 配列を伸張する。
	 * @param array 元になる配列
	 * @param name 追加する要素
	 * @return 配列を伸張したもの
	 */
	private static String[] appendName(String[] array, String name){
		// Copies the array and adds name at the end, e.g. {"com","x"} with "Outer$" gives
		// {"com","x","Outer$"}.
		String[] array2 = new String[array.length + 1];
		for(int i = 0; i < array2.length; i++){
			if(i < array.length){
				array2[i] = array[i];
			}else{
				array2[i] = name;
			}
		}
		return array2;
	}
	
	/**
	 * 配列の要素削除をする。
	 * @param array 元になる配列
	 * @param index 削除する要素の位置
	 * @return 新しく作られた配列
	 */
	private static String[] removeAt(String[] array, int index){
		// Callers here always pass the last index, e.g. {"java","lang","String"} at 2 gives
		// {"java","lang"}.
		String[] a = new String[array.length - 1];
		for(int i = 0; i < a.length; i++){
			if(i < index){
				a[i] = array[i];
			}else if(i != index){
				a[i - 1] = array[i];
			}
		}
		return a;
	}
	
	/**
	 * Returns the first rule row under which the type exists, as a project classifier or as a
	 * loadable class. When tail is set, nested segments are joined with "$", and a project match
	 * appends each outer segment with "$".
	 */
	private String[] matchQualified(ModelDocument context, String[][] rows, String[] type, boolean tail){
		String[] found = null;
		for(int i = 0; i < rows.length; i++){
			String[] row = rows[i];
			String pkg = row[0];
			for(int j = 1; j < row.length; j++){
				pkg = pkg + "." + row[j];
			}
			
			String separator = ".";
			if(tail){
				// With tail set, {"Outer","Inner"} becomes "Outer$Inner", the binary form that
				// Class.loadClass expects for nested classes.
				separator = "$";
			}
			String name = type[0];
			for(int j = 1; j < type.length; j++){
				name = name + separator + type[j];
			}
			if(findClassifierByName(context, pkg, name) != null){
				if(!tail){
					return row;
				}
				found = row;
				// For row {"com","x"} and type {"Outer","Inner"} this gives {"com","x","Outer$"}.
				for(int j = 0; j < type.length - 1; j++){
					found = appendName(found, type[j] + "$");
				}
				return found;
			}
			
			try{
				classLoader.loadClass(pkg + "." + name);
				return row;
			}catch(ClassNotFoundException e){
			}
		}
		return null;
	}
	
	/**
	 * 指定したプロジェクトから型を読み込む。
	 * @param context 指定したプロジェクト
	 * @param namePath 型のパス
	 * @param typeName 型の名前
	 * @return 型に対応させたユーザーモデル
	 */
	private UClassifier findClassifierByName(ModelDocument context, String namePath, String typeName){
		// String.replace changes every '$' at once, so the loop body runs at most once.
		while(typeName.indexOf('$') != -1){
			typeName = typeName.replace('$', '.');
		}
		String qName = typeName;
		// An empty or null namePath leaves the type name unqualified.
		if(namePath != null && !namePath.equals("")){
			qName = namePath + "." + typeName;
		}
		return (UClassifier)ProjectRegistry.getInstance(context).getClassifiersByQualifiedName().get(qName);
	}
	
	/**
	 * 候補となるパスのリストから対応するパスを探す。
	 * @param rows 候補のリスト
	 * @param terminus 最後の要素
	 * @return 候補のリストから見つけた対応するパス
	 */
	private static String[] findPathEndingWith(String[][] rows, String terminus){
		for(int i = 0; i < rows.length; i++){
			String[] row = rows[i];
			if(row[row.length - 1].equals(terminus)){
				return row;
			}
		}
		return null;
	}
	
	/**
	 * CLASSPATHの参照。
	 * @return CLASSPATHを表すファイルの集合
	 */
	static public File[] classPathFiles(){
		List<File> res = new ArrayList<File>();
		String classPath = System.getProperty("java.class.path");
		// Splits java.class.path on ";" only, so each token becomes one root to search.
		StringTokenizer st = new StringTokenizer(classPath, ";");
		while(st.hasMoreTokens()){
			Object obj = st.nextElement();
			res.add(new File((String)obj));
		}
		return res.toArray(new File[res.size()]);
	}
	
	/**
	 * パスの配列にあるファイルに着目する。
	 * @param dirs パスの配列
	 * @param subPath ファイルパス
	 * @return 着目したファイル
	 */
	static private File findFileInPaths(File[] dirs, String[] subPath){
		for(int i = 0; i < dirs.length; i++){
			File classFile = findFileByPath(dirs[i], subPath);
			if(classFile != null){
				return classFile;
			}
		}
		return null;
	}
	
	/**
	 * 子どもファイルパスを順にたどって、対応するファイルを探す。
	 * @param rootDir ルートディレクトリ
	 * @param subPath 子どものファイルパス
	 * @return 見つけたファイル
	 */
	static private File findFileByPath(File rootDir, String[] subPath){
		File currentDir = rootDir;
		File foundFile = null;
		// Follows each segment as a child of the previous match; any missing segment gives null.
		// For example, {"java","util","List"} finds java/util/List.java under a root.
		for(int i = 0; i < subPath.length; i++){
			foundFile =  findChildFile(currentDir, subPath[i]);
			if(foundFile == null){
				break;
			}else{
				currentDir = foundFile;
			}
		}
		return foundFile;
	}
	
	/**
	 * 子どものディレクトリの中からファイル検索をする。
	 * @param dir 検索を開始するディレクトリ
	 * @param fileName 検索するファイル名
	 * @return ファイル
	 */
	static private File findChildFile(File dir, String fileName){
		// A root that is not a directory yields null.
		if(dir.isDirectory()){
			File[] files = dir.listFiles();
			for(int i = 0; i < files.length; i++){
				File f = files[i];
				if(matchesFile(f, fileName)){
					return f;
				}
			}
		}
		return null;
	}
	
	static private boolean matchesFile(File f, String filename){
		String fname = f.getName();
		// A regular file matches only as name + ".java"; a directory matches its exact name; any
		// other file is rejected.
		if(f.isFile()){
			if(fname.endsWith(".java")){
				return fname.equals(filename + "." + "java");
			}else{
				return false;
			}
		}else{
			return fname.equals(filename);
		}
	}
	
	/**
	 * namespaceを解決する。
	 * @param context namespaceを解決させる対象のプロジェクト
	 * @param packages 解決するために使用するユーザーモデル上のパッケージ
	 * @param path パスの配列
	 * @return 解決したnamespace
	 */
	public UNamespace resolveNamespace(ModelDocument context, List<UPackage> packages, String[] path){
		UModel rootPackage = ElementUtil.getModel(context);
		
		// No path means the type belongs directly to the model root.
		if(path == null){
			return rootPackage;
		}
		
		// 末尾が"$"の場合はモデル直下のクラスを探す
		if(path.length == 1 && path[0].endsWith("$")){
			// The name without its "$" is searched among the model's top-level classifiers; if
			// none matches, resolution continues as for a package path.
			String name = path[0].substring(0, path[0].length() - 1);

                        for(Object obj : rootPackage.getAllOwnedElements()){
                                if(obj instanceof UClassifier){
                                        UClassifier c = (UClassifier)obj;
                                        if(c.getNameString().equals(name)){
                                                return c;
                                        }
                                }
                        }
		}				
		
		UPackage pkg = null;
		// The first segment is looked up among the caller's packages by name.
		for(int i = 0; i < packages.size(); i++){
			UPackage p = packages.get(i);
			if(p.getNameString().equals(path[0])){
				pkg = p;
				break;
			}
		}
		if(pkg == null){
			// A missing first package is created as a root package and added to the caller's list,
			// so later calls with the same list reuse it.
			SimplePackage simpPackage = new SimplePackage(context);
			pkg = simpPackage.createRootPackage();
			simpPackage.setName(path[0]);
			packages.add(pkg);
		}
		UNamespace currentNamespace = pkg;
		// Descends segment by segment and stops at the first classifier, so any segments after an
		// outer class are not descended into.
		for(int i = 1; i < path.length; i++){
			currentNamespace = findNamespaceChild(context, currentNamespace, path[i]);
			if(currentNamespace instanceof UClassifier){
				break;
			}
		}
		return currentNamespace;
	}
	
	/**
	 * 処理対象のモデル要素を含むパッケージを返す。
	 * @return 処理対象のモデル要素を含むパッケージ
	 */
	private UPackage enclosingPackage(){
		// Walks outward from the element until it reaches a UPackage, returning null when no
		// package encloses it.
		UNamespace namespace = element.getNamespace();
		
		while(namespace != null && !(namespace instanceof UPackage)){
			namespace = namespace.getNamespace();
		}
		return (UPackage)namespace;
	}
	
	/**
	 * namespaceの子に該当するnamespaceを見つける。
	 * @param context namepaceを見つける対象のプロジェクト
	 * @param namespace 子を探す親にあたるnamespace
	 * @param namespaceName これから見つけるnamespaceの名前
	 * @return 見つけた子のnamespace
	 */
	public UNamespace findNamespaceChild(ModelDocument context, UNamespace namespace, String namespaceName){
		// Delegates child lookup to JavaSourceParser.findOrCreateNamespace; being public,
		// subclasses can replace it.
		return JavaSourceParser.findOrCreateNamespace(context, namespace, namespaceName);
	}
}
