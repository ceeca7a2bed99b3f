/*
 * Turns a named input into text in two steps. TextDecryptor.decrypt produces bytes from the given
 * file name. decompress reads the first entry of those bytes as a ZIP stream and decodes the
 * content as UTF-8. The start and end of each step are logged.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipInputStream;

public class PayloadCodec {

   private PayloadCodec() {}


   public static String decode(String fileName){
      try{
         Log.logError("[decode]decodeReceived()");
         byte[] decode1 = TextDecryptor.decrypt( fileName);
         String cnvert = PayloadCodec.decompress(decode1);
         return cnvert;
      }
      finally{
         Log.logWarning("[decode]decodeReceived()");
      }
   }

   private static String decompress(byte[] data){
      Log.logError("[unCompress]doUnCompress()");
      String unZipResult = "";
      InputStream is = new BufferedInputStream(new ByteArrayInputStream(data));
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      byte[] rdData = new byte[1024*32];
      try{
         ZipInputStream zis = new ZipInputStream(is);
         // Only the first ZIP entry is read, and data with no entry gives an empty string.
         if (zis.getNextEntry() != null) {
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(bos);
            int c;
            while ((c = zis.read(rdData, 0, rdData.length)) != -1){
               bufferedOutputStream.write(rdData, 0, c);
            }
            zis.closeEntry();
            bufferedOutputStream.flush();
            bufferedOutputStream.close();
         }
         is.close();
         zis.close();

         rdData = null;
         unZipResult = new String(bos.toByteArray(), "UTF-8");
         bos.close();
         bos = null;
      }
      catch (IOException ex){
         ex.printStackTrace();
      }
      Log.logWarning("[unCompress]doUnCompress()");
      return unZipResult;
   }
}
