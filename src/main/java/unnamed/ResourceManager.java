package unnamed;

import java.io.File;
import java.util.ResourceBundle;

/**
 * アプリケーションのリソースバンドルを管理するクラスです。
 * 各バンドルは "jude-gui" バンドルの上に重ねた ConfigProperties として返します。
 * getInstance() は全バンドルを重ねた ConfigProperties です。
 */
public class ResourceManager extends ConfigProperties {

	/**
	 * リソースバンドルのパッケージ名です。
	 */
	private static final String RESOURCE_PACKAGE = "JP.co.obnevio.caddies.jomt.resource.";

	private static ResourceManager instance;

	private static ConfigProperties judeMessages;
	private static ConfigProperties managementWindowMessages;
	private static ConfigProperties projectViewMessages;
	private static ConfigProperties diagramEditorMessages;
	private static ConfigProperties ucLimitationMessages;
	private static ConfigProperties mindmapMessages;
	private static ConfigProperties collaborationMessages;
	private static ConfigProperties ucDescriptionMessages;
	private static ConfigProperties appMessages;
	private static ConfigProperties umlMessages;
	private static ConfigProperties erMessages;
	private static ConfigProperties erDomainMessages;
	private static ConfigProperties erDataTypeTemplateMessages;

	private ResourceManager() {
	}

	/**
	 * バンドルを読み込みます。二度目以降の呼び出しは何もしません。
	 */
	public static synchronized void initialize() {
		if (instance != null) {
			return;
		}
		ResourceBundle jude = loadBundle("JudeProp");
		ResourceBundle managementView = loadBundle("ManagementViewProp");
		ResourceBundle projectView = loadBundle("ProjectViewProp");
		ResourceBundle diagramEditor = loadBundle("DiagramEditorProp");
		ResourceBundle ucLimitation = loadBundle("UCLimitationProp");
		ResourceBundle mindmap = loadBundle("MindmapProp");
		ResourceBundle collaboration = loadBundle("CollaborationProp");
		ResourceBundle ucDescription = loadBundle("UcDescriptionProp");
		ResourceBundle app = loadBundle("AppMessageProp");
		ResourceBundle uml = loadBundle("UmlMessageProp");
		ResourceBundle er = loadBundle("ERMessageProp");
		ResourceBundle erDomain = loadBundle("ERDomainProp");
		ResourceBundle erDataType = loadBundle("ERDataTypeProp");

		judeMessages = createProperties(jude);
		// An edition with resources of its own (JudePropB for "B") has them laid over JudeProp.
		ResourceBundle edition = loadBundle("JudeProp" + jude.getString("jude.edition"));
		judeMessages.addBundle(edition);
		managementWindowMessages = createProperties(managementView);
		projectViewMessages = createProperties(projectView);
		diagramEditorMessages = createProperties(diagramEditor);
		ucLimitationMessages = createProperties(ucLimitation);
		mindmapMessages = createProperties(mindmap);
		collaborationMessages = createProperties(collaboration);
		ucDescriptionMessages = createProperties(ucDescription);
		appMessages = createProperties(app);
		umlMessages = createProperties(uml);
		erMessages = createProperties(er);
		erDomainMessages = createProperties(erDomain);
		erDataTypeTemplateMessages = createProperties(erDataType);

		// 後から追加したバンドルが優先されるので、JudeProp を最後に置きます。
		ResourceManager all = new ResourceManager();
		all.addBundle(GuiResources.getInstance().getBundle());
		all.addBundle(erDataType);
		all.addBundle(erDomain);
		all.addBundle(er);
		all.addBundle(uml);
		all.addBundle(app);
		all.addBundle(ucDescription);
		all.addBundle(collaboration);
		all.addBundle(mindmap);
		all.addBundle(ucLimitation);
		all.addBundle(diagramEditor);
		all.addBundle(projectView);
		all.addBundle(managementView);
		all.addBundle(jude);
		all.addBundle(edition);
		instance = all;
	}

	/**
	 * クラスパスからバンドルを読み込みます。
	 * @param name パッケージを除いたバンドル名
	 * @return バンドル。存在しない場合は null
	 */
	private static ResourceBundle loadBundle(String name) {
		return ResourceLoader.loadBundle(RESOURCE_PACKAGE + name);
	}

	/**
	 * "jude-gui" バンドルの上に引数のバンドルを重ねた ConfigProperties を作ります。
	 * @return バンドルがない場合は null
	 */
	private static ConfigProperties createProperties(ResourceBundle bundle) {
		if (bundle == null) {
			return null;
		}
		ConfigProperties properties = new ConfigProperties();
		properties.addBundle(GuiResources.getInstance().getBundle());
		properties.addBundle(bundle);
		return properties;
	}

	/**
	 * 全バンドルを重ねた ConfigProperties を返します。
	 */
	public static ResourceManager getInstance() {
		initialize();
		return instance;
	}

	public static ConfigProperties getJudeMessages() {
		initialize();
		return judeMessages;
	}

	public static ConfigProperties getManagementWindowMessages() {
		initialize();
		return managementWindowMessages;
	}

	public static ConfigProperties getProjectViewMessages() {
		initialize();
		return projectViewMessages;
	}

	public static ConfigProperties getDiagramEditorMessages() {
		initialize();
		return diagramEditorMessages;
	}

	public static ConfigProperties getUCLimitationMessages() {
		initialize();
		return ucLimitationMessages;
	}

	public static ConfigProperties getMindmapMessages() {
		initialize();
		return mindmapMessages;
	}

	public static ConfigProperties getCollaborationMessages() {
		initialize();
		return collaborationMessages;
	}

	public static ConfigProperties getUCDescriptionMessages() {
		initialize();
		return ucDescriptionMessages;
	}

	public static ConfigProperties getAppMessages() {
		initialize();
		return appMessages;
	}

	public static ConfigProperties getUmlMessages() {
		initialize();
		return umlMessages;
	}

	public static ConfigProperties getErMessages() {
		initialize();
		return erMessages;
	}

	public static ConfigProperties getErDomainMessages() {
		initialize();
		return erDomainMessages;
	}

	public static ConfigProperties getErDataTypeTemplateMessages() {
		initialize();
		return erDataTypeTemplateMessages;
	}

	/**
	 * エディションを返します (J, T, P, N, B, E, Z, S, ZS)。
	 * JudeProp の "jude.edition" から読みます。
	 */
	public static String getEdition() {
		return getJudeMessages().getString("jude.edition");
	}

	/**
	 * 簡易マージモードかどうかを返します。
	 * JudeProp の "jude.easy_merge_mode" から読みます。
	 */
	public static boolean isEasyMergeMode() {
		return "true".equals(getJudeMessages().getString("jude.easy_merge_mode"));
	}

	/**
	 * Mac OS 上で動作しているかを返します。
	 */
	public static boolean isMacOs() {
		String os = System.getProperty("os.name");
		// A Mac's own Java also names itself by "mrj.version".
		return (os != null && os.toLowerCase().startsWith("mac"))
				|| System.getProperty("mrj.version") != null;
	}

	/**
	 * 作業ディレクトリ (ユーザー設定や設定ファイルを置くディレクトリ) のパスを返します。
	 * ユーザーのホームディレクトリの下の、JudeProp の "jude.work_directory" で名付けたディレクトリです。
	 */
	public static String getConfigDirectory() {
		return System.getProperty("user.home") + File.separator
				+ getJudeMessages().getString("jude.work_directory");
	}

	/*
	 * エンティティレポート (Excel) のテンプレートで使う変数名・シート名と、
	 * ER 属性の PK/FK/NOT NULL の表示文字列です。
	 */

	public static String getSystemName() {
		return getInstance().getString("variable.system.name");
	}

	public static String getSystemDefinition() {
		return getInstance().getString("variable.system.definition");
	}

	public static String getEntityLogicalName() {
		return getInstance().getString("variable.entity.logical_name");
	}

	public static String getEntityPhysicalName() {
		return getInstance().getString("variable.entity.physical_name");
	}

	public static String getEntityAlias1() {
		return getInstance().getString("variable.entity.alias1");
	}

	public static String getEntityAlias2() {
		return getInstance().getString("variable.entity.alias2");
	}

	public static String getEntityKind() {
		return getInstance().getString("variable.entity.kind");
	}

	public static String getEntityDefinition() {
		return getInstance().getString("variable.entity.definition");
	}

	public static String getEntityTaggedValueKey() {
		return getInstance().getString("variable.entity.each_tagged_value.key");
	}

	public static String getEntityTaggedValueValue() {
		return getInstance().getString("variable.entity.each_tagged_value.value");
	}

	public static String getEntityEachValue() {
		return getInstance().getString("variable.entity.each_value");
	}

	public static String getDateVariable() {
		return getInstance().getString("variable.date");
	}

	public static String getRowNumberVariable() {
		return getInstance().getString("variable.row_number");
	}

	public static String getEachEntityLogicalName() {
		return getInstance().getString("variable.each_entity.logical_name");
	}

	public static String getEachEntityPhysicalName() {
		return getInstance().getString("variable.each_entity.physical_name");
	}

	public static String getEachEntityAlias1() {
		return getInstance().getString("variable.each_entity.alias1");
	}

	public static String getEachEntityAlias2() {
		return getInstance().getString("variable.each_entity.alias2");
	}

	public static String getEachEntityKind() {
		return getInstance().getString("variable.each_entity.kind");
	}

	public static String getEachEntityDefinition() {
		return getInstance().getString("variable.each_entity.definition");
	}

	public static String getEachEntityEachAttributeLogicalName() {
		return getInstance().getString("variable.each_entity.each_attribute.logical_name");
	}

	public static String getEachEntityEachAttributeTaggedValue() {
		return getInstance().getString("variable.each_entity.each_attribute.each_tagged_value");
	}

	public static String getEachAttributeLogicalName() {
		return getInstance().getString("variable.each_attribute.logical_name");
	}

	public static String getEachAttributePhysicalName() {
		return getInstance().getString("variable.each_attribute.physical_name");
	}

	public static String getEachAttributeAlias1() {
		return getInstance().getString("variable.each_attribute.alias1");
	}

	public static String getEachAttributeAlias2() {
		return getInstance().getString("variable.each_attribute.alias2");
	}

	public static String getEachAttributeDomain() {
		return getInstance().getString("variable.each_attribute.domain");
	}

	public static String getEachAttributeType() {
		return getInstance().getString("variable.each_attribute.type");
	}

	public static String getEachAttributeLengthPrecision() {
		return getInstance().getString("variable.each_attribute.length_prisicion");
	}

	public static String getEachAttributePk() {
		return getInstance().getString("variable.each_attribute.pk");
	}

	public static String getEachAttributeFk() {
		return getInstance().getString("variable.each_attribute.fk");
	}

	public static String getEachAttributeNotNull() {
		return getInstance().getString("variable.each_attribute.notnull");
	}

	public static String getEachAttributeInitialValue() {
		return getInstance().getString("variable.each_attribute.initial_value");
	}

	public static String getEachAttributeReference() {
		return getInstance().getString("variable.each_attribute.reference");
	}

	public static String getEachAttributeDefinition() {
		return getInstance().getString("variable.each_attribute.definition");
	}

	public static String getEachAttributeTaggedValue() {
		return getInstance().getString("variable.each_attribute.each_tagged_value");
	}

	public static String getEntityReportTemplateName() {
		return getInstance().getString("entity_report.template.file_name");
	}

	public static String getEntityReportSheetName() {
		return getInstance().getString("entity_report.sheet.name");
	}

	public static String getEntityReportSheetLabel() {
		return getInstance().getString("entity_report.sheet.label");
	}

	public static String getListSheetName() {
		return getInstance().getString("entity_report.list_sheet.name");
	}

	public static String getWorkbookName() {
		return getInstance().getString("entity_report.workbook.name");
	}

	public static String getAttributeIsPkYes() {
		return getInstance().getString("er.attribute.pk.yes");
	}

	public static String getAttributeIsPkNo() {
		return getInstance().getString("er.attribute.pk.no");
	}

	public static String getAttributeIsFkYes() {
		return getInstance().getString("er.attribute.fk.yes");
	}

	public static String getAttributeIsFkNo() {
		return getInstance().getString("er.attribute.fk.no");
	}

	public static String getAttributeIsNotNullYes() {
		return getInstance().getString("er.attribute.not_null.yes");
	}

	public static String getAttributeIsNotNullNo() {
		return getInstance().getString("er.attribute.not_null.no");
	}
}
