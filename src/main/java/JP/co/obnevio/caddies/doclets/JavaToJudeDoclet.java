package JP.co.obnevio.caddies.doclets;

import JP.co.obnevio.caddies.golf.model.EntityStoreException;
import JP.co.obnevio.caddies.golf.model.SaveFailedException;
import JP.co.obnevio.caddies.golf.util.CancelException;
import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.uml.Foundation.Core.UAttribute;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UModelElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;
import JP.co.obnevio.caddies.uml.Foundation.Core.UOperation;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UCallConcurrencyKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UChangeableKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UMultiplicityRange;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UName;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UParameterDirectionKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UPrimitive;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind;
import JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleParameter;
import JP.co.obnevio.caddies.uml.SimpleUML.JSimpleStereotype;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleAttribute;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClass;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleClassifier;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleGeneralization;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleInterface;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleOperation;
import JP.co.obnevio.caddies.uml.SimpleUML.SimplePackage;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleTaggedValue;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUml;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUmlUtil;
import JP.co.obnevio.caddies.uml.SimpleUML.SimpleUsage;
import JP.co.obnevio.caddies.uml.java.JUPrimitive;

import com.sun.javadoc.ClassDoc;
import com.sun.javadoc.ConstructorDoc;
import com.sun.javadoc.Doc;
import com.sun.javadoc.FieldDoc;
import com.sun.javadoc.MethodDoc;
import com.sun.javadoc.PackageDoc;
import com.sun.javadoc.ParamTag;
import com.sun.javadoc.Parameter;
import com.sun.javadoc.ProgramElementDoc;
import com.sun.javadoc.RootDoc;
import com.sun.javadoc.Tag;
import com.sun.javadoc.Type;

import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.AppContext;
import unnamed.AsyncTask;
import unnamed.Cancelable;
import unnamed.EntityStore;
import unnamed.ErrorReporter;
import unnamed.LongTaskProgress;
import unnamed.ModelDocument;
import unnamed.ProgressTracker;
import unnamed.ElementUtil;

/**
 * <p>Javaソースコードを jude のモデルに変換するドックレットです。
 * 
 */
public class JavaToJudeDoclet implements Cancelable {

	// プログレスクラス
	public ProgressTracker progress = new ProgressTracker();
	// キャンセル可能フラグ
	public boolean cancellable = true;
	public Component parentComponent = null;

	/**
	 * <p>トップレベル RootDoc を保持します。
	 */
	public RootDoc root = null;

	/**
	 * <p>モデルファイル名を保持します。
	 */
	public String judeFileName = null;

	/**
	 * <p>モデルストアを保持します。
	 */
	public EntityStore entityStore = null;

	/**
	 * <p>コード中のインタフェースのリスト
	 * 
	 * UClassifier と UInterface のいずれで生成するかの判定に使用する
	 * 
	 */
	public ClassDoc[] interfaceDocs;

	/**
	 * These Class objects are compared by reference against the expectedClass argument of
	 * createOrGetModelElement. Callers must pass these exact fields.
	 */
	public static Class packageClass = class$("JP.co.obnevio.caddies.uml.ModelManagement.UPackage");

	public static Class classifierClass = class$("JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier");

	public static Class interfaceClass = class$("JP.co.obnevio.caddies.uml.Foundation.Core.UInterface");

	/**
	 * <p>進捗を監視するオブジェクトを返します。
	 * 
	 * @return 進捗用
	 */
	public ProgressTracker getProgress() {
		return progress;
	}

	/**
	 * <p>処理を非同期で実行します。
	 */
	public void go() {
		new AsyncTask() {
			public Object construct() {
				startGeneration();
				return this;
			}
		}.start();
	}

	/**
	 * <p>キャンセルします。
	 * 
	 * @see Cancelable
	 */
	public boolean cancel() {
		// Only the flag is set here. The generation loops call progress.pollTimer() between
		// fields, constructors, methods and supertypes.
		if (cancellable) {
			progress.setCancelled(true);
			return true;
		} else {
			return false;
		}
	}

	/**
	 * <p>操作完了後の処理を行います。
	 * 
	 * @see Cancelable
	 */
	public void postOperation() {
	}

	/**
	 * <p>キャンセル可能か調べます。
	 * 
	 * @see Cancelable
	 */
	public boolean canCancel() {
		return cancellable;
	}

	// 始動
	public void start() {
		LongTaskProgress ltp = new LongTaskProgress(parentComponent, this);
		ltp.start();
	}

	// 生成を開始します。
	public void startGeneration() {
		try {
			progress.setProgress(10);
			// This range brackets the whole run. The inner startGeneration pushes its own range
			// for the class step.
			progress.pushRange(10, 95);
			startGeneration(root);
			progress.popRange();
			progress.setProgress(100);
		}
		catch (CancelException ce) {
			System.err.println("JavaToJudeDoclet: CANCELED");
		}
	}

	/**
	 * <p>root を設定します。これは特別な設定であり通常は使用しません。
	 * 
	 * @param root
	 *                root
	 */
	public void setRoot(RootDoc root) {
		this.root = root;
	}

	/**
	 * <p>モデルストアを設定します。これは特別な設定であり通常は使用しません。
	 * 
	 * @param entityStore
	 *                モデルストア
	 */
	public void setEntityStore(EntityStore entityStore) {
		this.entityStore = entityStore;
	}

	/**
	 * <p>オプションを指定します。コマンドラインのドックレットの引数に一致します。
	 * 
	 * @param options
	 *                オプション
	 */
	public void setOptions(String[][] options) {
		if (judeFileName == null) {
			judeFileName = "JavaDocToJude.jude";
		}
		for (int i = 0; i < options.length; ++i) {
			String[] opt = options[i];
			// The option after "-judefile" becomes the file name, and the project extension is
			// appended when the lowercased name lacks it.
			if (opt[0].equals("-judefile")) {
				judeFileName = opt[1].trim();
				if (!judeFileName.toLowerCase().endsWith(Project.FILE_EXTENTION)) {
					judeFileName += Project.FILE_EXTENTION;
				}
			}
			else if (opt[0].equals("-appendToCurrentDoc")) {
				// This option writes into the open project's store and clears the file name, so
				// save() writes no file. A "-judefile" later in the options sets a file name
				// again.
				entityStore = AppContext.recentHistory.getCurrentProject().doc;
				judeFileName = null;
			}
		}
	}

	/**
	 * <p>生成したモデルをモデルファイルに保存します。ファイル名は setOptions
	 * メソッドか、コマンドライン -judefile で指定します。
	 */
	public void save() {
		// Nothing is saved when the file name is null, as happens after "-appendToCurrentDoc".
		if (judeFileName != null) {
			try {
				entityStore.saveToFile(judeFileName);
			}
			catch (SaveFailedException sfe) {
				ErrorReporter.debugPrint("cannot save " + judeFileName);
			}
			catch (IOException ioe) {
				ErrorReporter.debugPrint("cannot save " + judeFileName);
			}
		}
	}

	/**
	 * <p>現在のモデルを標準エラー出力に書き出します。
	 */
	public void dump() {
		ErrorReporter.debugPrint(entityStore.toString());
	}

	/**
	 * <p>コマンドライン解釈用。
	 * 
	 * @return オプションの長さ
	 */
	public static int optionLength(String option) {
		// The counts include the option itself. "-judefile" takes one value, so it returns 2. A
		// return of 0 marks the option as unknown to this doclet.
		if (option.equals("-appendToCurrentDoc")) {
			return 1;
		}
		else if (option.equals("-judefile")) {
			return 2;
		}
		return 0;
	}

	public static boolean start(RootDoc root) throws EntityStoreException {
		ErrorReporter.debugPrint("JavaToJude: start...");
		try {
			JavaToJudeDoclet doclet = new JavaToJudeDoclet();

			ErrorReporter.debugPrint("Setting command-line options...");
			doclet.setOptions(root.options());

			// A new store is created only when "-appendToCurrentDoc" has not already supplied one.
			if (doclet.entityStore == null) {
				EntityStore doc = new ModelDocument();
				doc.setTransactionsEnabled(false);
				doclet.setEntityStore(doc);
			}

			doclet.setRoot(root);
			doclet.start();
			doclet.save();
		}
		catch (Exception exc) {
			ErrorReporter.debugPrint("JavaToJude: failed. " + exc);
			return false;
		}
		ErrorReporter.debugPrint("JavaToJude: finished.");
		return true;
	}

	/**
	 * <p>生成操作を行います。インスタンスは root で構築しておく必要はありません。
	 * 
	 * @param root
	 *                root
	 */
	public void startGeneration(RootDoc root) {
		this.root = root;

		// インタフェースドキュメントのリストを保存（UClassifier/UInterfaceを判定のため）
		List<ClassDoc> iList;
		// The interface list must be filled before any generation step, because
		// createOrGetClassifierInNamespace reads it.
		iList = new ArrayList<>();
		ClassDoc[] classes = root.classes();
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].isInterface()) {
				iList.add(classes[i]);
			}
		}
		interfaceDocs = iList.toArray(new ClassDoc[iList.size()]);

		try {
			// All generation runs inside one transaction, and a CancelException rolls back
			// everything created so far.
			entityStore.startTransaction();
			if (judeFileName == null) {
				ErrorReporter.debugPrint("JavaToJude: Generating models for Jude...");
			}
			else {
				ErrorReporter.debugPrint("JavaToJude: Generating " + judeFileName + "...");
			}

			// Packages are generated first, then the specified classes. Classes already built
			// through a package are found again by the lookups and not duplicated.
			generatePackageFiles(root.specifiedPackages());
			progress.setProgress(5);
			progress.pushRange(5, 100);
			generateClassFiles(root.specifiedClasses());
			progress.popRange();
			progress.setProgress(100);
			entityStore.commitTransaction();
		}
		catch (CancelException ce) {
			entityStore.rollbackTransaction();
		}
	}

	/**
	 * <p>パッケージ単位でモデルの作成を行います。モデル情報、説明を設定します。
	 * 
	 * @param packages
	 *                パッケージのリスト
	 * @exception CancelException
	 *                キャンセルされた場合
	 */
	public void generatePackageFiles(PackageDoc[] packages) throws CancelException {
		for (int i = 0; i < packages.length; i++) {
			genPackageDocumentation(packages[i]);
		}
	}

	/**
	 * <p>クラス単位でモデルの作成を行います。モデル情報、説明を設定します。
	 * 
	 * @param classes
	 *                クラスのリスト
	 * @exception CancelException
	 *                キャンセルされた場合
	 */
	public void generateClassFiles(ClassDoc[] classes) throws CancelException {
		debug(" generateClassFiles in ");
		progress.setProgress(0);
		for (int i = 0; i < classes.length; i++) {
			// Multiplying before dividing keeps integer precision. With 3 classes this reports 0,
			// 33 and 66, and then 100 after the loop. With no classes the loop is skipped and only
			// 0 and 100 are reported.
			progress.setProgress(100 * i / classes.length);
			genClassDocumentation(classes[i]);
		}
		progress.setProgress(100);
	}

	/**
	 * <p>現在のモデルのトップレベルから名前ネームスペースを持たない
	 * UModelElement のリストを返します。
	 * 
	 * @return トップレベルの UModelElement
	 */
	public List getRootOwnedElements() {
		// Every call scans all entities in the store and returns those with no namespace.
		List ret = new ArrayList<>();
		Iterator i = entityStore.entityIterator();
		while (i.hasNext()) {
			Object o = i.next();
			if (o instanceof UModelElement) {
				UModelElement me = (UModelElement) o;
				UNamespace namespace = me.getNamespace();
				if (namespace == null) {
					ret.add(o);
				}
			}
		}
		return ret;
	}

	/**
	 * <p>ネームスペース内のモデルエレメントを名前を検索して取得します。
	 * 見つからなければ作成します。
	 * 
	 * @param name
	 *                name
	 * @param namespace
	 *                namespace
	 * @param expectedClass
	 *                作成するモデルエレメントの種類
	 * @return モデルエレメント
	 */
	public UModelElement createOrGetModelElement(String name, UNamespace namespace, Class expectedClass) {
		ErrorReporter.debugPrint("cgme " + name + " " + namespace + " " + expectedClass);
		// Primitive names return the shared primitive element and never create a model element.
		UPrimitive primitive = JUPrimitive.getPrimitive(name);
		if (primitive != null) {
			return primitive;
		}
		// An empty package name stands for the default package. It maps to the model root from
		// ElementUtil instead of creating a package with no name.
		if (name.length() == 0 && expectedClass == packageClass) {
			return ElementUtil.getModel(entityStore);
		}
		// Only the simple name after the last dot is looked up or created, so "a.b.C" becomes "C".
		// Nesting must come from the namespace argument, not from the name.
		int dot = name.lastIndexOf('.');
		if (dot >= 0) {
			name = name.substring(dot + 1);
		}
		List oeList = null;
		if (namespace != null) {
			oeList = namespace.getOwnedElements(new UName(name));
		}
		else {
			oeList = getRootOwnedElements();
		}

		Iterator j = oeList.iterator();
		while (j.hasNext()) {
			UModelElement mElement = (UModelElement) j.next();
			// The root list from getRootOwnedElements is not filtered by name, so the names are
			// compared here. The first match wins, whatever its kind.
			if (mElement.getName().getName().equals(name)) {
				return mElement;
			}
		}
		UModelElement ret;
		if (expectedClass == classifierClass) {
			ret = new SimpleClass(entityStore).createClass(namespace, name);
		}
		else if (expectedClass == interfaceClass) {
			ret = new SimpleInterface(entityStore).createInterface(namespace, name);
		}
		else if (expectedClass == packageClass) {
			SimplePackage ep = new SimplePackage(entityStore);
			// When there is no namespace, a root package is created and named after creation.
			if (namespace == null) {
				ret = ep.createRootPackage();
				ep.setName(name);
			}
			else {
				ret = ep.createPackage((UPackage) namespace, name);
			}
		}
		else {
			// An expectedClass that matches none of the three static classes falls back to
			// creating a class.
			ret = new SimpleClass(entityStore).createClass(namespace, name);
		}
		return ret;
	}

	/**
	 * <p>型ドキュメントからタイプのクラスを作成/取得します。
	 * 
	 * @param type
	 *                型
	 * @return UClassifier
	 */
	public UClassifier createOrGetClassifier(Type type) {
		String fullId = type.typeName();
		UPrimitive primitive = JUPrimitive.getPrimitive(fullId);
		if (primitive != null) {
			return primitive;
		}
		ClassDoc cd = type.asClassDoc();
		String fqn = cd.name();
		String pkg = cd.containingPackage().name();
		UNamespace namespace = createOrGetPackage(pkg);

		// For a nested class, ClassDoc.name() returns the outer names too, for example
		// "Outer.Inner". Each token gets or creates a classifier inside the previous one, starting
		// from the package. The prefix grows from "pkg.Outer" to "pkg.Outer.Inner" and is used
		// only for the interface check.
		StringTokenizer st = new StringTokenizer(fqn, ".");
		String prefix = pkg.length() == 0 ? null : pkg;
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			if (prefix == null) {
				prefix = name;
			}
			else {
				prefix = prefix + "." + name;
			}
			namespace = createOrGetClassifierInNamespace(namespace, prefix, name);
		}
		return (UClassifier) namespace;
	}

	/**
	 * <p>ネームスペース内のクラスを取得/作成します。
	 * 
	 * @param ns
	 *                namespace
	 * @param fqn
	 *                クラス名
	 * @param name
	 *                単純名
	 * @return クラス
	 */
	private UNamespace createOrGetClassifierInNamespace(UNamespace ns, String fqn, String name) {
		boolean isInterface = false;
		// The interface check uses only interfaceDocs, which is built from root.classes(). Any
		// type not listed there is created or looked up as a class.
		for (int i = 0; i < interfaceDocs.length; i++) {
			if (interfaceDocs[i].qualifiedName().equals(fqn)) {
				isInterface = true;
			}
		}

		UNamespace ret;
		if (isInterface) {
			ret = (UNamespace) createOrGetModelElement(name, ns, interfaceClass);
		}
		else {
			ret = (UNamespace) createOrGetModelElement(name, ns, classifierClass);
		}
		return ret;
	}

	/**
	 * <p>デバッグ出力用（何も出力しません）
	 * 
	 * @param msg
	 *                メッセージ
	 */
	public void debug(String msg) {
	}

	/**
	 * <p>クラスドキュメントからネームスペースを作成／取得します。
	 * 
	 * @param classDoc
	 *                クラスドキュメント
	 * @param packages
	 *                パッケージ
	 * @return ネームスペース
	 */
	public UNamespace createOrGetNamespace(ClassDoc classDoc, UPackage packages) {
		debug("cns c:" + classDoc + " p:" + packages);
		String fqn = classDoc.name();
		UNamespace namespace = packages;
		String pkgName = classDoc.containingPackage().name();
		String prefix = pkgName.length() == 0 ? null : pkgName;
		StringTokenizer st = new StringTokenizer(fqn, ".");
		// Only the enclosing names are walked, never the last token. "Outer.Inner" therefore
		// yields the classifier Outer, and a top-level "Foo" yields the package itself. The caller
		// then creates the type inside that namespace.
		for (;;) {
			String name = st.nextToken();
			if (!st.hasMoreTokens()) {
				break;
			}
			if (prefix == null) {
				prefix = name;
			}
			else {
				prefix = prefix + "." + name;
			}
			namespace = createOrGetClassifierInNamespace(namespace, prefix, name);
		}
		return namespace;
	}

	/**
	 * <p>パッケージ名からパッケージを作成、取得します。パッケージ階層がある場合には
	 * 順次構築されます。
	 * 
	 * @param pkgName
	 *                パッケージ名
	 * @return 取得オブジェクト
	 */
	public UPackage createOrGetPackage(String pkgName) {
		debug("cpkg " + pkgName);
		UPackage pkg = ElementUtil.getModel(entityStore);
		if (pkgName.length() == 0) {
			return (UPackage) createOrGetModelElement(pkgName, pkg, packageClass);
		}
		StringTokenizer st = new StringTokenizer(pkgName, ".");
		// "a.b.c" yields package a in the store's model, then b inside a, then c inside b. Existing
		// packages are reused at each step, so shared prefixes are built only once.
		while (st.hasMoreTokens()) {
			String name = st.nextToken();
			pkg = (UPackage) createOrGetModelElement(name, pkg, packageClass);
		}
		return pkg;
	}

	/**
	 * <p>パッケージからモデルエレメントを作成／取得し、ドキュメントからの情報を設定します。
	 * 
	 * @param packageDoc
	 *                パッケージドキュメント
	 */
	public void genPackageDocumentation(PackageDoc packageDoc) throws CancelException {
		ErrorReporter.debugPrint("- Generating " + packageDoc.name() + "...");
		ClassDoc[] iFaces = packageDoc.interfaces();
		// allClasses() also lists interfaces, so interfaces are skipped in its loop below.
		ClassDoc[] cFaces = packageDoc.allClasses();
		UPackage pkg = createOrGetPackage(packageDoc.name());
		for (int i = 0; i < iFaces.length; i++) {
			genClassDocumentationContents(iFaces[i], pkg);
		}
		for (int i = 0; i < cFaces.length; i++) {
			if (!cFaces[i].isInterface()) {
				genClassDocumentationContents(cFaces[i], pkg);
			}
		}
		ErrorReporter.debugPrint("done.");
	}

	/**
	 * <p>クラスからモデルエレメントを作成／取得し、ドキュメントからの情報を設定します。
	 * 
	 * @param classDoc
	 *                クラスドキュメント
	 */
	public void genClassDocumentation(ClassDoc classDoc) throws CancelException {
		debug("genClassDocumentation in ");
		ErrorReporter.debugPrint("- Generating " + classDoc.name());
		PackageDoc pkgDoc = classDoc.containingPackage();
		UPackage pkg = createOrGetPackage(pkgDoc.name());

		genClassDocumentationContents(classDoc, pkg);
		ErrorReporter.debugPrint("done.");
	}

	/**
	 * <p>クラスドキュメントからクラスモデルを構築します。
	 * 
	 * @param classDoc
	 *                クラスドキュメント
	 * @param pkg
	 *                パッケージ
	 */
	public void genClassDocumentationContents(ClassDoc classDoc, UPackage pkg) throws CancelException {
		boolean isInterface = classDoc.isInterface();
		String name = classDoc.name();
		ErrorReporter.debugPrint("--- Checking " + name + "...");
		if (isInterface) {
			UClassifier uInterface = (UClassifier) createOrGetModelElement(name, createOrGetNamespace(classDoc, pkg), interfaceClass);
			SimpleInterface si = new SimpleInterface(entityStore, uInterface);

			setVisibility(classDoc, si);
			setDescription(classDoc, si, uInterface);
			ErrorReporter.debugPrint("----- checking " + "fields");
			FieldDoc[] fields = classDoc.fields();
			for (int i = 0; i < fields.length; i++) {
				progress.checkCancelled();
				genFieldDocumentation(fields[i], uInterface);
			}
			ErrorReporter.debugPrint("----- checking " + "methods");
			MethodDoc[] methods = classDoc.methods();
			for (int i = 0; i < methods.length; i++) {
				progress.checkCancelled();
				genMethodDocumentation(methods[i], uInterface);
			}
			ClassDoc[] ifaces = classDoc.interfaces();
			for (int i = 0; i < ifaces.length; i++) {
				progress.checkCancelled();
				UPackage subPkg = createOrGetPackage(ifaces[i].containingPackage().name());
				UClassifier supInterface = (UClassifier) createOrGetModelElement(
					ifaces[i].name(),
					createOrGetNamespace(ifaces[i], subPkg),
					interfaceClass);
				SimpleGeneralization sg = new SimpleGeneralization(
					entityStore);
				sg.createGeneralization(supInterface, uInterface);
			}
			ClassDoc superClass = classDoc.superclass();
			if (superClass != null) {
				UClassifier uc = (UClassifier) createOrGetModelElement(
					superClass.name(),
					createOrGetNamespace(superClass, createOrGetPackage(superClass.containingPackage().name())),
					classifierClass);
				SimpleGeneralization sg = new SimpleGeneralization(
					entityStore);
				sg.createGeneralization(uc, uInterface);
			}
		}
		else {
			UClassifier uClassifier = (UClassifier) createOrGetModelElement(name, createOrGetNamespace(classDoc, pkg), classifierClass);
			SimpleClassifier sc = new SimpleClassifier(entityStore, uClassifier);
			sc.setAbstract(classDoc.isAbstract());
			sc.setFinal(classDoc.isFinal());
			setVisibility(classDoc, sc);
			setDescription(classDoc, sc, uClassifier);
			ErrorReporter.debugPrint("----- checking " + "fields");
			FieldDoc[] fields = classDoc.fields();
			for (int i = 0; i < fields.length; i++) {
				progress.checkCancelled();
				genFieldDocumentation(fields[i], uClassifier);
			}
			ErrorReporter.debugPrint("----- checking " + "constructors");
			ConstructorDoc[] ctor = classDoc.constructors();
			for (int i = 0; i < ctor.length; i++) {
				progress.checkCancelled();
				genConstructorDocumentation(ctor[i], uClassifier);
			}
			ErrorReporter.debugPrint("----- checking " + "methods");
			MethodDoc[] methods = classDoc.methods();
			for (int i = 0; i < methods.length; i++) {
				progress.checkCancelled();
				genMethodDocumentation(methods[i], uClassifier);
			}
			ClassDoc[] ifaces = classDoc.interfaces();
			for (int i = 0; i < ifaces.length; i++) {
				progress.checkCancelled();
				UPackage subPkg = createOrGetPackage(ifaces[i].containingPackage().name());
				UClassifier supInterface = (UClassifier) createOrGetModelElement(
					ifaces[i].name(),
					createOrGetNamespace(ifaces[i], subPkg),
					interfaceClass);
				// A class implementing an interface gets a realization. An interface extending
				// another interface gets a generalization instead.
				SimpleUsage su = new SimpleUsage(entityStore);
				su.createRealization(uClassifier, supInterface);
			}
			ClassDoc superClass = classDoc.superclass();
			if (superClass != null) {
				UPackage subPkg = createOrGetPackage(superClass.containingPackage().name());
				UClassifier uc = (UClassifier) createOrGetModelElement(
					superClass.name(),
					createOrGetNamespace(superClass, subPkg),
					classifierClass);
				SimpleGeneralization sg = new SimpleGeneralization(
					entityStore);
				sg.createGeneralization(uc, uClassifier);
			}

		}
	}

	/**
	 * <p>フィールドからモデルエレメントを作成／取得し、ドキュメントからの情報を設定します。
	 * 
	 * @param fieldDoc
	 *                フィールドドキュメント
	 * @param uClassifier
	 *                クラス
	 */
	public void genFieldDocumentation(FieldDoc fieldDoc, UClassifier uClassifier) {
		// Attributes are matched by name only, so a second field-like entry with the same name is
		// skipped.
		if (SimpleUmlUtil.hasEquivalentAttribute(uClassifier, fieldDoc.name())) {
			// 既に同じ属性があればそのまま返す
			return;
		}
		UClassifier type = createOrGetClassifier(fieldDoc.type());
		SimpleAttribute sa = new SimpleAttribute(entityStore);
		UAttribute uAttribute = sa.createAttribute(uClassifier, type, fieldDoc.name());
		String dimension = fieldDoc.type().dimension();
		// The dimension string holds one "[]" pair per array level, so its length halved is the
		// rank: "[][]" has length 4, giving 2 levels. Each level is added with -100, which the
		// existing comment marks as "no size given".
		int size = dimension.length() / 2;
		for (int i = 0; i < size; i++) {
			// サイズ指定なし
			sa.addArray(UMultiplicityRange.UNDEFINED);
		}
		if (fieldDoc.isFinal()) {
			sa.setChangeable(UChangeableKind.FROZEN);
		}
		else {
			sa.setChangeable(UChangeableKind.NONE);
		}

		setDescription(fieldDoc, sa, uAttribute);
		setVisibility(fieldDoc, sa);
		setOwnerScope(fieldDoc, sa);
	}

	/**
	 * <p>コンストラクタからモデルエレメントを作成／取得し、ドキュメントからの情報を設定します。
	 * 
	 * @param md
	 *                コンストラクタ
	 * @param uClassifier
	 *                クラス
	 */
	public void genConstructorDocumentation(ConstructorDoc md, UClassifier uClassifier) {
		Parameter[] params = md.parameters();
		String[] pnames = new String[params.length];
		String[] pdimes = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			pnames[i] = params[i].type().typeName();
			pdimes[i] = params[i].type().dimension();
		}
		// Operations are matched by name plus each parameter's type name and array dimension.
		// Overloads therefore stay separate, while a repeated run over an existing store adds no
		// duplicates.
		if (SimpleUmlUtil.hasEquivalentOperation(uClassifier, md.name(), pnames, pdimes)) {
			// 既に同じメソッドがあればそのまま返す
			return;
		}

		// The operation gets only the part of the name after the last dot.
		String opName = md.name();
		int dot = opName.lastIndexOf('.');
		if (dot >= 0) {
			opName = opName.substring(dot + 1);
		}

		SimpleOperation sc = new SimpleOperation(entityStore);
		UOperation uOperation = sc.createOperation(uClassifier, opName);
		setDescription(md, sc, uOperation);
		setVisibility(md, sc);
		setOwnerScope(md, sc);

		Parameter[] parms = md.parameters();
		for (int i = 0; i < parms.length; i++) {
			genParametersDocumentation(parms[i], uOperation, uClassifier, md.paramTags());
		}
	}

	/**
	 * <p>メソッドからモデルエレメントを作成／取得し、ドキュメントからの情報を設定します。
	 * 
	 * @param md
	 *                メソッド
	 * @param uClassifier
	 *                クラス
	 */
	public void genMethodDocumentation(MethodDoc md, UClassifier uClassifier) {
		Parameter[] params = md.parameters();
		String[] pnames = new String[params.length];
		String[] pdimes = new String[params.length];
		for (int i = 0; i < params.length; i++) {
			pnames[i] = params[i].type().typeName();
			pdimes[i] = params[i].type().dimension();
		}
		if (SimpleUmlUtil.hasEquivalentOperation(uClassifier, md.name(), pnames, pdimes)) {
			// 既に同じメソッドがあればそのまま返す
			return;
		}
		generateMethodDoc(md, uClassifier);
	}

	/**
	 * <p>メソッドを生成します。
	 * 
	 * @param md
	 *                メソッド
	 * @param uClassifier
	 *                クラス
	 */
	public void generateMethodDoc(MethodDoc md, UClassifier uClassifier) {
		SimpleOperation sc = new SimpleOperation(entityStore);
		UOperation uOperation = sc.createOperation(uClassifier, md.name());
		setDescription(md, sc, uOperation);
		setVisibility(md, sc);
		setOwnerScope(md, sc);
		// Synchronized methods are marked CONCURRENT and all others SEQUENTIAL.
		if (md.isSynchronized()) {
			sc.setConcurrency(UCallConcurrencyKind.CONCURRENT);
		}
		else {
			sc.setConcurrency(UCallConcurrencyKind.SEQUENTIAL);
		}
		sc.setAbstract(md.isAbstract());

		// 戻り値のパラメータもここで一緒に作成
		UClassifier type = createOrGetClassifier(md.returnType());
		JSimpleParameter sp = new JSimpleParameter(entityStore);
		// The return value is modeled as a parameter with RETURN direction, named after the
		// method. Its array levels use the same halved-length rule as fields.
		sp.createParameter(uOperation, type, md.name(), UParameterDirectionKind.RETURN);
		String rDimension = md.returnType().dimension();
		int rSize = rDimension.length() / 2;
		sp.addArrays(rSize);

		Tag[] tags = md.tags("return");
		if (tags != null && 0 < tags.length) {
			if (tags[0].text() != "") {
				sp.setDefinition(tags[0].text());
			}
		}
		Parameter[] parms = md.parameters();
		for (int i = 0; i < parms.length; i++) {
			genParametersDocumentation(parms[i], uOperation, uClassifier, md.paramTags());
		}
	}

	/**
	 * <p>パラメータからモデルエレメントを作成／取得し、ドキュメントからの情報を設定します。
	 * 
	 * @param parm
	 *                パラメータ
	 * @param uOperation
	 *                オペレーション
	 * @param uClassifier
	 *                クラス
	 * @param tags
	 *                パラメータタグ
	 */
	public void genParametersDocumentation(Parameter parm, UOperation uOperation, UClassifier uClassifier, ParamTag[] tags) {
		String name = parm.name();
		UClassifier type = createOrGetClassifier(parm.type());
		JSimpleParameter sp = new JSimpleParameter(entityStore);
		sp.createParameter(uOperation, type, name, UParameterDirectionKind.IN);
		// ここでサイズを追加
		String dimension = parm.type().dimension();
		int size = dimension.length() / 2;
		sp.addArrays(size);
		// Every @param tag whose name matches sets the definition, so if a parameter is documented
		// twice the last tag wins.
		for (int i = 0; i < tags.length; i++) {
			if (tags[i].parameterName().equals(name)) {
				sp.setDefinition(tags[i].parameterComment());
			}
		}
	}

	/**
	 * <p>説明をモデルエレメントに設定します。
	 * 
	 * @param doc
	 *                doc
	 * @param m
	 *                モデルエレメント生成オブジェクト
	 * @param me
	 *                モデルエレメント
	 */
	public void setDescription(Doc doc, SimpleUml m, UModelElement me) {
		// Tags named "@stereotype" become stereotypes. Every other tag, including @param and
		// @return, becomes a tagged value whose name keeps the leading "@".
		String body = doc.commentText();
		if (body != null) {
			m.setDefinition(body);
		}
		Tag[] in = doc.tags();
		for (int i = 0; i < in.length; i++) {
			Tag tag = in[i];
			String tn = tag.name();
			if (tn.equals("@stereotype")) {
				JSimpleStereotype ss = new JSimpleStereotype(entityStore);
				ss.createStereotype(me);
				ss.setName(tag.text());
			}
			else {
				SimpleTaggedValue stv = new SimpleTaggedValue(entityStore);
				stv.createTaggedValue(me);
				stv.setName(tn);
				stv.setValue(tag.text());
			}
		}

	}

	public static Class visibilityKindClass;

	/**
	 * <p>可視性をモデルエレメントに設定します。
	 * 
	 * @param pe
	 *                ドキュメント要素
	 * @param m
	 *                モデルエレメント
	 */
	public void setVisibility(ProgramElementDoc pe, SimpleUml m) {
		UVisibilityKind visibility;
		if (pe.isPrivate()) {
			visibility = UVisibilityKind.PRIVATE;
		}
		else if (pe.isPackagePrivate()) {
			visibility = UVisibilityKind.PACKAGE;
		}
		else if (pe.isProtected()) {
			visibility = UVisibilityKind.PROTECTED;
		}
		else if (pe.isPublic()) {
			visibility = UVisibilityKind.PUBLIC;
		}
		else {
			// If none of the four access flags is set, visibility is left unchanged.
			return;
		}
		// Visibility is set by looking up setVisibility(UVisibilityKind) at run time on the
		// concrete SimpleUml class. getMethod finds only public methods. If none is found, or the
		// call fails, the error is logged and the element keeps its visibility.
		try {
			Class c = m.getClass();
			Method method = c.getMethod(
				"setVisibility", visibilityKindClass == null ? visibilityKindClass = class$(
					"JP.co.obnevio.caddies.uml.Foundation.DataTypes.UVisibilityKind") : visibilityKindClass);
			method.invoke(m, new Object[] {visibility });
		}
		catch (Exception ex) {
			ErrorReporter.debugPrint("setVisibility reflection error. class = " + m.getClass().toString());
		}
	}

	public static Class scopeKindClass;

	/**
	 * <p>スコープをモデルエレメントに設定します。
	 * 
	 * @param pe
	 *                ドキュメント要素
	 * @param m
	 *                モデルエレメント
	 */
	public void setOwnerScope(ProgramElementDoc pe, SimpleUml m) {
		UScopeKind visibility;
		if (pe.isStatic()) {
			visibility = UScopeKind.CLASSIFIER;
		}
		else {
			visibility = UScopeKind.INSTANCE;
		}
		// This works like setVisibility. Static members get classifier scope and all others get
		// instance scope.
		try {
			Class c = m.getClass();
			Method method = c.getMethod(
				"setOwnerScope", scopeKindClass == null ? scopeKindClass = class$(
					"JP.co.obnevio.caddies.uml.Foundation.DataTypes.UScopeKind") : scopeKindClass);
			method.invoke(m, new Object[] {visibility });
		}
		catch (Exception ex) {
			ErrorReporter.debugPrint("setOwnerScope reflection error. class = " + m.getClass().toString());
		}
	}

	public boolean isFinishedCancel() {
		return false;
	}

	public boolean isAutoCloseProgressAfterFinishSucessfully() {
		return false;
	}

	public static Class class$(String className) {
		try {
			return Class.forName(className);
		}
		catch (ClassNotFoundException e) {
			// A missing model class is rethrown as an error, so it is not caught by the Exception
			// handlers in setVisibility and setOwnerScope.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
