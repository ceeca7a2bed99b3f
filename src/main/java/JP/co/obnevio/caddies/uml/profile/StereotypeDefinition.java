/*
 * Describes one stereotype definition: an id, the kind of model element it applies to (a
 * typeValues entry held in metaModel), a stereotype name, definition text and an icon. The icon is
 * held as encoded content, together with a decoded ARGB image and a thumbnail that fits a 16-pixel
 * box. setIcon encodes a file's raw bytes unchanged. setIcon, setIconContent and the full
 * constructor then decode through setupCacheImage, which skips the work when the content matches
 * what it last decoded. isValidIcon matches an element's kind, found by getModelInt, and the
 * stereotype name. equals compares every stored field except the derived images.
 */
package JP.co.obnevio.caddies.uml.profile;

import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UActionState;
import JP.co.obnevio.caddies.uml.BehavioralElements.ActivityGraphs.UObjectFlowState;
import JP.co.obnevio.caddies.uml.Foundation.Core.UClassifier;
import JP.co.obnevio.caddies.uml.Foundation.Core.UDiagram;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UObject;
import JP.co.obnevio.caddies.uml.ModelManagement.UPackage;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.MissingResourceException;
import java.util.Observable;
import java.util.Observer;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import unnamed.MessageView;
import unnamed.IdGenerator;
import unnamed.ResourceManager;
import unnamed.PasswordEncryptor;

/**
 * ステレオタイプ定義を管理するクラス
 *
 */
public class StereotypeDefinition extends Observable{

    /** typeStringsのクラスのインデックス*/
    public static int CLASS_INT = 0;

    /** typeStringsのアクションステートのインデックス*/
    public static int ACTION_STATE_INT = 1;

    /** メタモデルのタイプ */
    public static String[] typeStrings = {
        getTitle("uml.classifier.label"),
        getTitle("uml.action_state.label")};

    /** typeStringsの各インデックスの値*/
    public static int[] typeValues = new int[]{
        CLASS_INT, ACTION_STATE_INT};

    /** ID */
    private String uuid = null;

    /** メタモデル */
    private int metaModel = -1;

    /** ステレオタイプ情報 */
    private String stereotype = null;

    /** 定義情報 */
    private String definition = null;

    /** アイコン拡張子 */
    private String iconExtension = null;

    /** アイコンコンテント */
    private String iconContent = null;

    /** 画像情報 */
    private Image cacheImage = null;

    /** サムネイル情報 */
    private ImageIcon thumbnail = null;

    /**
     * constructor.
     */
    public StereotypeDefinition(){
        // A fresh id is generated even when a caller supplies one, because the other constructors
        // call this() and then overwrite uuid; the definition text and icon fields start null.
        uuid = IdGenerator.nextId();
        metaModel = CLASS_INT;
        stereotype = "stereotype";
    }

    /**
     * constructor.
     * @param uuid ID
     */
    public StereotypeDefinition(String uuid){
        this();
        this.uuid = uuid;
    }

    /**
     * constructor.
     * @param uuid ID
     * @param metaModel メタモデル
     * @param stereotype ステレオタイプ
     * @param definition　定義情報
     * @param iconExtension　アイコン拡張子
     * @param iconContent アイコンコンテント
     */
    public StereotypeDefinition(String uuid,
            int metaModel,
            String stereotype,
            String definition,
            String iconExtension,
            String iconContent){
        this(uuid);
        this.metaModel = metaModel;
        this.stereotype = stereotype;
        this.definition = definition;
        this.iconExtension = iconExtension;
        this.iconContent = iconContent;
        // Decodes the icon at once; null or empty content leaves the image and the thumbnail null.
        setupCacheImage();
    }

    /**
     * 定義情報を取得する。
     * @return 定義情報
     */
    public String getDefinition(){
        return definition;
    }

    /**
     * 定義情報を設定する。
     * @param definition 定義情報
     */
    public void setDefinition(String definition){
        this.definition = definition;
    }

    /**
     * アイコンコンテントを取得する。
     * @return アイコンコンテント
     */
    public String getIconContent() {
        return iconContent;
    }

    /**
     * アイコンコンテントを設定する。
     * @param iconContent アイコンコンテント
     */
    public void setIconContent(String iconContent) {
        // Marks the object changed, stores the string, then rebuilds the image unless the string
        // equals the one last decoded.
        setChanged();
        this.iconContent = iconContent;
        setupCacheImage();
    }

    /**
     * アイコン拡張子を取得する。
     * @return アイコン拡張子
     */
    public String getIconExtension() {
        return iconExtension;
    }

    /**
     * アイコン拡張子を設定する。
     * @param iconExtension アイコン拡張子
     */
    public void setIconExtension(String iconExtension) {
        // setIconExtension, setMetaModel, setStereotype, setIconContent and setIcon mark the
        // object changed; setDefinition and setUuid do not.
        setChanged();
        this.iconExtension = iconExtension;
    }

    /**
     * メタモデルを取得する。
     * @return メタモデル
     */
    public int getMetaModel() {
        return metaModel;
    }

    /**
     * メタモデルを設定する。
     * @param metaModel メタモデル
     */
    public void setMetaModel(int metaModel) {
        setChanged();
        this.metaModel = metaModel;
    }

    /**
     * ステレオタイプを取得する。
     * @return ステレオタイプ
     */
    public String getStereotype() {
        return stereotype;
    }

    /**
     * ステレオタイプを設定する。
     * @param stereotype ステレオタイプ
     */
    public void setStereotype(String stereotype) {
        setChanged();
        this.stereotype = stereotype;
    }

    /**
     * IDを取得する。
     * @return ID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * IDを設定する。
     * @param uuid ID;
     */
    public void setUuid(String uuid){
        this.uuid = uuid;
    }

    /**
     * アイコンを設定する。
     * @param path アイコンのパス
     */
    public void setIcon(String path){
        setChanged();

        // The extension is taken from the text after the last dot, so "icons/actor.png" gives
        // "png"; a path with no dot becomes its own extension.
        iconExtension = path.substring(path.lastIndexOf('.')+1);

        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream os = null;
        try {
            // The file's bytes are copied unchanged, 1024 at a time; unlike UserIcon.setIcon, the
            // image is neither scaled nor re-encoded, so its original format is kept.
            fis = new FileInputStream(path);
            bis = new BufferedInputStream(fis);
            byte[] buf = new byte[1024];
            int len = 0;
            os = new ByteArrayOutputStream();

            while((len = bis.read(buf)) != -1){
                os.write(buf, 0 ,len);
            }

            // iconContent is replaced only after the whole file has been read; if the file is
            // missing or a read fails, the earlier content stays, although the extension has
            // already changed.
            iconContent = PasswordEncryptor.encode(os.toByteArray());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException ie) {}
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ie) {}
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ie) {}
        } finally {

            // Closing the BufferedInputStream also closes the FileInputStream it wraps.
            if(bis != null){
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // After a failed read the content is unchanged, so the memo check in setupCacheImage
        // returns without decoding.
        setupCacheImage();

    }

    /**
     * @param image 画像
     * @param imageType 画像タイプ
     * @return 画像
     */
    public static BufferedImage convertType(BufferedImage image, int imageType){
        int width = image.getWidth();
        int height = image.getHeight();

        // Produces a same-size copy in the requested pixel type by drawing the source onto it.
        BufferedImage newImage = new BufferedImage(width, height, imageType);
        Graphics2D g2 = newImage.createGraphics();
        g2.drawRenderedImage(image, null);
        g2.dispose();

        return newImage;
    }

    /** 画像情報の生成元となったアイコンコンテント */
    private String currentCacheIcon = null;

    /**
     * 画像をセットアップする。
     */
    public void setupCacheImage(){

        // Null or empty content clears the image, the thumbnail and the memo of what was last
        // decoded.
        if((iconContent == null) || iconContent.equals("")) {

            cacheImage = null;
            currentCacheIcon = null;
            thumbnail = null;
            return;
        }

        // The decode is skipped when the content string equals the one last decoded.
        if(currentCacheIcon != null && currentCacheIcon.equals(iconContent)) {
            return;
        }

        // The memo is recorded before decoding, so unreadable content is not decoded again until
        // the string changes.
        currentCacheIcon = iconContent;

        byte[] iconBinary = PasswordEncryptor.decode(iconContent);

        InputStream iconStream = new ByteArrayInputStream(iconBinary);

            try {
                BufferedImage readImage = ImageIO.read(iconStream);
                // An unrecognised format gives null from ImageIO.read and leaves cacheImage null;
                // a readable image is copied into TYPE_INT_ARGB.
                cacheImage = (readImage == null) ? null
                        : convertType(readImage, BufferedImage.TYPE_INT_ARGB);
            } catch (IOException e) {
                MessageView.showInfo("app",
                        "tell_bad_content.message");
                e.printStackTrace();
            }
            finally{
                try {
                    if (iconStream != null) {
                        iconStream.close();
                    }
                } catch (IOException e) {}
            }

        // The thumbnail is rebuilt after every decode attempt, and it becomes null when no image
        // was produced.
        setupThumbnail();

    }

    /**
     * @return 画像
     */
    public Image getIconImage() {
        // Decodes the content lazily on first use; for content already marked as decoded but
        // unreadable, it returns null without trying again.
        if(cacheImage == null){
            setupCacheImage();
        }
        return cacheImage;
    }

    /**
     * 正当であるかチェックする。
     * @param element UElement
     * @param diagram UDiagram
     * @param stereotype ステレオタイプ
     * @return
     * true : 正当である
     * false : 不正である
     */
    public boolean isValidIcon(UElement element, UDiagram diagram, String stereotype){
        // stereotype must be non-null. For example, a UObject checked against a definition with
        // metaModel CLASS_INT and the stereotype "entity" is valid when the name passed in is
        // "entity". A UPackage maps to -1 and so never matches a definition whose metaModel is 0
        // or 1.
        boolean valid = false;
        if (getModelInt(element, diagram) == metaModel
                && stereotype.equals(this.stereotype)) {
            valid = true;
        }
        return valid;
    }

    /**
     * @param element UElement
     * @param diagram UDiagram
     * @return メタモデル
     */
    private int getModelInt(UElement element, UDiagram diagram){
        int modelInt = -1;
        // The tests run in this order and the first match wins, so a UPackage gets -1 and a
        // UObject is classed before the UClassifier test; UClassifier and UObjectFlowState also
        // map to the class kind.
        if(element instanceof UPackage){
            // パッケージは対象外
        }else if(element instanceof UObject){
            modelInt = typeValues[CLASS_INT];
        }else if(element instanceof UActionState){
            modelInt = typeValues[ACTION_STATE_INT];
        }else if(element instanceof UClassifier
                || element instanceof UObjectFlowState){
            modelInt = typeValues[CLASS_INT];
        }
        return modelInt;
    }

    /**
     * ステレオタイプ定義を変更する。
     * @param metaModel メタモデル
     * @param stereotype ステレオタイプ
     * @param definition 定義情報
     * @param iconPath アイコンのパス
     */
    public void changeStereotypeDefinition(
            int metaModel,
            String stereotype,
            String definition,
            String iconPath){
        // Each setter marks the object changed. setIcon runs last and needs a non-null path; if
        // its file read fails, the other three fields are already updated.
        this.setMetaModel(metaModel);
        this.setStereotype(stereotype);
        this.setDefinition(definition);
        this.setIcon(iconPath);
    }

    /**
     * 変更ありとしてマークする。
     */
    public void setChanged(){
        // Observable.setChanged is protected; making it public lets UMLProfile mark a definition
        // changed when removing it.
        super.setChanged();
    }

    /**
     * ローカライズする。
     * @param title ローカライズ元の文字列
     * @return ローカライズ変換後の文字列
     */
    public static String getTitle(String title){
        // A key missing from the resources is returned unchanged; the static typeStrings array
        // uses this method while the class loads.
        try{
            return ResourceManager.getInstance().getString(title);
        }catch(MissingResourceException e){
            return title;
        }
    }

    /**
     * 同一性を比較する。
     * @param obj 比較対象
     * @return
     * true : 同一
     * false : 同一ではない
     */
    public boolean equals(Object obj) {
        // A null argument, or any other type, fails the instanceof test and gives false.
        if (obj instanceof StereotypeDefinition) {
            StereotypeDefinition d = (StereotypeDefinition)obj;
            if (equalsString(uuid, d.getUuid())
                    && equalsString(definition, d.getDefinition())
                    && metaModel == d.getMetaModel()
                    && equalsString(iconExtension, d.getIconExtension())
                    && equalsString(iconContent, d.getIconContent())
                    && equalsString(stereotype, d.getStereotype())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 文字列の同一性を比較する。
     * @param s1 比較対象
     * @param s2 比較対象
     * @return
     * true : 同一である
     * false : 同一ではない
     */
    private boolean equalsString(String s1, String s2) {
        // Two nulls count as equal; a null compared with a non-null value does not.
        if (s1 == null) {
            if (s2 == null) {
                return true;
            }
            return false;
        }
        return s1.equals(s2);
    }

    /**
     * Observerを追加する。
     * @param o Observer
     */
    public void addObserver(Observer o){
        super.addObserver(o);
    }

    /**
     * Observerを削除する。
     * @param o Observer
     */
    public void deleteObserver(Observer o){
        super.deleteObserver(o);
    }

    /**
     * サムネイルを取得する。
     * @return サムネイル
     */
    public ImageIcon getThumbnail() {
        return thumbnail;
    }

    /** サムネイルのサイズ */
    private static int THUMBNAIL_SIZE = 16;

    /**
     * サムネイルをセットアップする。
     */
    private void setupThumbnail() {
        // Same fitting rule as UserIcon: for a 48 wide by 24 high image, ratio = 0.5, thumbH =
        // round(16 × 0.5) = 8, so the thumbnail is 16×8.
        thumbnail = null;
        Image iconImage = getIconImage();
        if (iconImage != null) {
            int thumbW = THUMBNAIL_SIZE;
            int thumbH = THUMBNAIL_SIZE;

            float ratio = getHeightWidthRatio(iconImage);

            if (ratio >= 1) {
                thumbW = Math.round(THUMBNAIL_SIZE / ratio);
            }else {
                thumbH = Math.round(THUMBNAIL_SIZE * ratio);
            }

            Image thumb = iconImage.getScaledInstance(
                    thumbW, thumbH, Image.SCALE_FAST);

            thumbnail = new ImageIcon(thumb);
        }
    }

    /**
     * @param image 画像
     * @return 画像比率
     */
    private float getHeightWidthRatio(Image image){
        // Height over width, so a value above 1 means the image is taller than it is wide.
        return (float)image.getHeight(null) / (float)image.getWidth(null);
    }

}
