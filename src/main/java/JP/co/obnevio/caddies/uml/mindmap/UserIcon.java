/*
 * Holds one user icon: an id, a label, a file extension and the image stored as an encoded string,
 * plus a decoded image and a small thumbnail built from that string. setIcon reads an image file,
 * scales it to 16×16, re-encodes it and stores the result. The four-argument constructor instead
 * decodes existing content through setupCacheImage. setupCacheImage remembers the content it last
 * decoded in currentCacheIcon, so repeated calls with the same string skip the work.
 * setupThumbnail fits the decoded image into a 16-pixel box while keeping its aspect ratio. The
 * class extends Observable; setIcon marks it changed, but nothing here calls notifyObservers.
 */
package JP.co.obnevio.caddies.uml.mindmap;

import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import unnamed.MessageView;
import unnamed.PasswordEncryptor;

/**
 * ユーザインコン情報を扱うクラス
 *
 */
public class UserIcon extends Observable{

    /** id */
    private String uuid = null;

    /** アイコンコンテント */
    private String iconContent = null;

    /** アイコン拡張子 */
    private String iconExtension = null;

    /** アイコンテキスト */
    private String iconLabel = null;

    /** 画像情報 */
    private Image cacheImage = null;

    /** サムネイル情報 */
    private ImageIcon thumbnail = null;

    /** 画像情報の生成元となったアイコンコンテント */
    private String currentCacheIcon = null;

    /** サムネイルサイズ */
    private static int THUMBNAIL_SIZE = 16;

    /**
     * constructor.
     */
    public UserIcon(){
        // Strings start empty rather than null, and nothing is decoded, so cacheImage and
        // thumbnail stay null.
        super();
        uuid = "";
        iconContent = "";
        iconExtension = "";
        iconLabel = "";
    }

    /**
     * constructor.
     * @param uuid ユーザインコンの id
     * @param icon ユーザインコンの内容。
     * エンコードされた何らかの画像、または空の文字列
     * @param extension 拡張子
     * @param label ラベル
     */
    public UserIcon(String uuid,String icon,String extension,String label){
        this.uuid = uuid;
        this.iconContent = icon;
        this.iconExtension = extension;
        this.iconLabel = label;
        // Decodes the given content at once; a null or empty icon leaves the image and the
        // thumbnail null.
        setupCacheImage();
    }

    /**
     * constructor.
     * @param uuid ユーザインコンの id
     */
    public UserIcon(String uuid){
        // this() first sets all four strings to empty, then only the id is replaced.
        this();
        this.uuid = uuid;
    }

    /**
     * アイコンを設定する。
     * @param path 設定するアイコンのパス
     */
    public void setIcon(String path){
        // The object is marked changed before anything is read, so it stays marked even when the
        // file cannot be loaded.
        setChanged();

        // The extension is the text after the last dot, for example "img/face.PNG" gives "PNG";
        // with no dot, lastIndexOf returns -1 and the whole path becomes the extension.
        iconExtension = path.substring(path.lastIndexOf(".")+1);
        File photo = new File(path);

        Image iconImage = null;
        try{
            BufferedImage imgBuf = ImageIO.read(photo);
            // ImageIO.read returns null when no reader accepts the file; throwing here sends that
            // case to the same catch block, which leaves iconImage null.
            if(imgBuf == null){
                throw new IOException("unsupported image format: " + path);
            }
            if(imgBuf.getWidth() == THUMBNAIL_SIZE
                    && imgBuf.getHeight() == THUMBNAIL_SIZE){
                iconImage = imgBuf;
            }else{
                // Images that are not exactly 16×16 are stretched to 16×16 without keeping the
                // ratio, so 32×16 becomes 16×16; getScaledInstance produces pixels lazily, and the
                // MediaTracker wait blocks until they are ready so that drawImage below sees the
                // whole image.
                iconImage = imgBuf.getScaledInstance(THUMBNAIL_SIZE, THUMBNAIL_SIZE, Image.SCALE_REPLICATE);
                MediaTracker tr = new MediaTracker(new Container());
                tr.addImage(iconImage,1);
                try {
                    tr.waitForAll();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }catch(IOException e){
            e.printStackTrace();
        }
        // On any read failure the content, cache image and thumbnail keep their earlier values.
        if(iconImage == null){
            return;
        }

        // The image is redrawn into a 16×16 ARGB buffer so the writer receives one fixed pixel
        // type with alpha.
        BufferedImage image = new BufferedImage(
                THUMBNAIL_SIZE,THUMBNAIL_SIZE,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.drawImage(iconImage,0,0,null);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            // GIF input is always saved as PNG, and the stored extension follows that change.
            if("gif".equalsIgnoreCase(iconExtension)){
                iconExtension = "png";
            }
            // ImageIO.write returns false when it has no writer for this format and image; the
            // buffer is reset to drop any partial output, and PNG is written instead.
            if(!ImageIO.write(image, iconExtension, os)){
                os.reset();
                iconExtension = "png";
                ImageIO.write(image, iconExtension, os);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The stored content holds the bytes of the 16×16 re-encoded image, not the original file.
        this.iconContent = PasswordEncryptor.encode(os.toByteArray());
        try {
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The cache and thumbnail come straight from the scaled image, not from decoding the new
        // content; currentCacheIcon is left as it was.
        cacheImage = iconImage;
        thumbnail = new ImageIcon(cacheImage);
    }

    /**
     * アイコン情報から画像情報とサムネイルを生成する。
     */
    private void setupCacheImage(){

        // Null or empty content clears every derived value, including the memo, so later content
        // is always decoded afresh.
        if((iconContent == null) || iconContent.equals("")) {

            cacheImage = null;
            currentCacheIcon = null;
            thumbnail = null;
            return;
        }

        // When the content string equals the one last decoded, the existing image and thumbnail
        // are kept.
        if(currentCacheIcon != null && currentCacheIcon.equals(iconContent)) {
            return;
        }

        // The memo is set before decoding, so content that fails to decode is not tried again
        // until the string changes.
        currentCacheIcon = iconContent;

        byte[] iconBinary = PasswordEncryptor.decode(iconContent);

        InputStream iconStream = new ByteArrayInputStream(iconBinary);

            try {
                BufferedImage readImage = ImageIO.read(iconStream);
                // A null result, meaning an unrecognised format, leaves cacheImage null; otherwise
                // the image is copied into TYPE_INT_ARGB.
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

        // Runs after every decode attempt; if cacheImage is still null, getIconImage calls back
        // into setupCacheImage, which returns at the memo check, so the two calls cannot loop.
        setupThumbnail();

    }

    /**
     * サムネイルを生成する。
     */
    private void setupThumbnail() {
        thumbnail = null;
        Image iconImage = getIconImage();
        if (iconImage != null) {
            int thumbW = THUMBNAIL_SIZE;
            int thumbH = THUMBNAIL_SIZE;

            // ratio is height divided by width. For 32 wide and 64 high, ratio is 2 and thumbW =
            // round(16/2) = 8, giving 8×16. For 64 wide and 32 high, ratio is 0.5 and thumbH = 8,
            // giving 16×8. A square image stays 16×16.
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
     * @param image 画像情報
     * @return 画像長さと幅比率
     */
    private float getHeightWidthRatio(Image image){
        return (float)image.getHeight(null) / (float)image.getWidth(null);
    }

    /**
     * 画像情報を取得する。
     * @return 画像情報
     */
    private Image getIconImage() {
        // Decodes the content on first use when no image is cached yet.
        if(cacheImage == null){
            setupCacheImage();
        }
        return cacheImage;
    }

    /**
     * @param image 画像情報
     * @param imageType 画像タイプ
     * @return 画像情報
     */
    private static BufferedImage convertType(BufferedImage image, int imageType){
        int width = image.getWidth();
        int height = image.getHeight();

        // The copy keeps the source size; only the pixel type changes, and any conversion happens
        // in the drawing step.
        BufferedImage newImage = new BufferedImage(width, height, imageType);
        Graphics2D g2 = newImage.createGraphics();
        g2.drawRenderedImage(image, null);
        g2.dispose();

        return newImage;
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
     * @param uuid ID
     */
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * 変更ありとしてマークする。
     */
    public void setChanged(){
        // Observable.setChanged is protected; this public override lets other classes mark the
        // icon as changed.
        super.setChanged();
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
        this.iconExtension = iconExtension;
    }

    /**
     * アイコンコンテントを取得する。
     * @return アイコンコンテント
     */
    public String getIconContent() {
        return iconContent;
    }

    /**
     * アイコンテキストを取得する。
     * @return アイコンテキスト
     */
    public String getIconLabel() {
        return iconLabel;
    }

    /**
     * アイコンテキストを設定する。
     * @param iconLabel アイコンテキスト
     */
    public void setIconLabel(String iconLabel) {
        this.iconLabel = iconLabel;
    }

    /**
     * サムネイルを取得する。
     * @return サムネイル
     */
    public ImageIcon getThumbnail() {
        return thumbnail;
    }

    /**
     * アイコンコンテントを設定する。
     * @param iconContent アイコンコンテント
     */
    public void setIconContent(String iconContent) {
        // Stores the string only; the cached image and the thumbnail are not rebuilt here.
        this.iconContent = iconContent;
    }

}
