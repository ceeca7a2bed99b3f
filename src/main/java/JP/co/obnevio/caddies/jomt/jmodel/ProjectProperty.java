package JP.co.obnevio.caddies.jomt.jmodel;

import java.util.Properties;

/**
 * プロジェクトの保存属性情報を保持するクラス。<br>
 */
public class ProjectProperty extends Properties {
}
