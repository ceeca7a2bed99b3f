/*
 * Collects host hardware identifiers by running an operating system command and parsing its text
 * output into PhysicalAddressEntry pairs of name and value. readMacAddresses picks the path from
 * the os.name property. Windows prefers the system drive's volume serial number and falls back to
 * ipconfig /all, while Linux and Mac OS X run ifconfig -a from up to three locations. Every
 * failure, including an unsupported system, reaches the caller as an IOException. Parsing that
 * finds nothing yields one entry whose name and value are both NO_PHYSICAL_ADDRESS.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MacAddressReader
{

    /**
     *
     * 物理アドレスを読み込む。
     * <p>
     * 内部の例外に応じて、<code>IOException</code>をスローする。
     * 例外となる場合としては
     * <ul>
     * <li>OSがサポート外である。</li>
     * <li>物理アドレスの読み込みに失敗した（内部のメソッドにおける）</li>
     * </ul>
     * </p>
     * @return 物理アドレスエントリ、物理アドレスが見つからない場合は
     * "NO_PHYSICAL_ADDRESS"
     * 
     * @throws IOException OSのコマンドの実行に失敗、またはサポート外のOS
     */
    public static final PhysicalAddressEntry[] readMacAddresses()
        throws IOException
    {
        PhysicalAddressEntry macAddr[] = null;

        String osName = System.getProperty("os.name");
        try{
            // Matching is by prefix, so any name beginning with Windows, Linux or Mac OS X
            // qualifies.
            if(osName.startsWith("Windows")){
                macAddr = getMacAddressFromWin();
            }else if(osName.startsWith("Linux")){
                macAddr = getMacAddressFromLinux();
            }else if(osName.startsWith("Mac OS X")){
                macAddr = getMacAddressFromMacOSX();
            }else{
                throw new IOException("unknown operating system: " + osName);
            }
        }catch(Exception e){
            e.printStackTrace();
            // Every exception, including the unsupported-system IOException thrown just above, is
            // rewrapped into a new IOException that carries only the message, after the stack
            // trace is printed to standard error.
            throw new IOException(e.getMessage());
        }

        return macAddr;
    }

    /**
     * MacOSXから物理アドレスを読み込む。
     *
     * @return 物理アドレス、物理アドレスが見つからない場合は
     * "NO_PHYSICAL_ADDRESS"
     * 
     * @throws IOException OSのコマンドの実行に失敗
     * @throws ParseException OSから出力された文字列を解析することに失敗
     */
    private static final PhysicalAddressEntry[] getMacAddressFromMacOSX()
        throws IOException, ParseException
    {

        PhysicalAddressEntry[] ret = null;

        try{

            // Tries the bare command first, then /sbin, then /usr/sbin; an exception from the last
            // attempt propagates to readMacAddresses.
            ret = parseIfconfig(runCommand("ifconfig -a"));

        }catch(Exception e){//例外は無視する

            try{
                ret = parseIfconfig(runCommand("/sbin/ifconfig -a"));

            }catch(Exception e2){//例外は無視する

                ret = parseIfconfig(runCommand("/usr/sbin/ifconfig -a"));

            }
        }

        return ret;
    }


    /**
     * Linuxから物理アドレスを読み込む。
     *
     * @return 物理アドレス、物理アドレスが見つからない場合は
     * "NO_PHYSICAL_ADDRESS"
     * 
     * @throws IOException OSのコマンドの実行に失敗
     * @throws ParseException OSから出力された文字列を解析することに失敗
     */
    private static final PhysicalAddressEntry[] getMacAddressFromLinux()
        throws IOException, ParseException
    {

        PhysicalAddressEntry[] ret = null;

        try{

            // Same three-step search as on Mac OS X.
            ret = parseIfconfig(runCommand("ifconfig -a"));

        }catch(Exception e){//例外は無視する

            try{
                ret = parseIfconfig(runCommand("/sbin/ifconfig -a"));

            }catch(Exception e2){//例外は無視する

                ret = parseIfconfig(runCommand("/usr/sbin/ifconfig -a"));

            }
        }

        return ret;
    }

    /**
     * Unixマシン(Linux MacOSX)の「ifconfig」または「ifconfig -a」から
     * 物理アドレスを切り出す。
     *
     * @param ifConfig ifconfigの結果
     * @return 物理アドレス
     * @throws ParseException
     */
    private static final PhysicalAddressEntry[] parseIfconfig(String ifConfig)
        throws ParseException
    {
        List list = new ArrayList();
        List list2 = new ArrayList();

        Pattern macPattern = Pattern
                                .compile(
                                    "[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0 -9a-fA-F]{2}[-:][0-9a-fA-F]{2}");

        // Lines are split on the platform line separator; StringTokenizer treats its characters as
        // a set of delimiters and drops empty tokens, so blank lines never reach the loop.
        StringTokenizer st = new StringTokenizer(ifConfig,
                                                 System.getProperty("line.separator"));

        String lastHeader = "";
        while (st.hasMoreTokens())
        {
            String nextToken = st.nextToken();
            // 行頭（インタフェース名）を取得する
            if(nextToken.length() > 0
                  && !nextToken.substring(0, 1).equals(" ")
                  && !nextToken.substring(0, 1).equals("\t")
                  && nextToken.trim().length() > 0){
                // A line that does not start with a space or tab is an interface header; its name
                // is the trimmed text before the first space, so a line beginning 'eth0   Link'
                // gives eth0.
                lastHeader = nextToken.trim().substring(0,nextToken.trim().indexOf(" "));
            }

            Matcher matcher = macPattern.matcher(nextToken.trim());

            if (matcher.find()){
                int start = matcher.start();
                int end = matcher.end();

                // 末尾に「:」が続く場合は物理アドレスとみなさない
                String test = "";

                // The character after the match is checked only when at least two characters
                // follow it; if that character is a colon, the match is part of a longer
                // colon-separated value and is skipped.
                if (! (end+1 >= nextToken.trim().length())) {
                    test = nextToken.trim().substring(end, end+1);
                }

                if(test.equals(":")){

                    // 物理アドレスではないため何もしない

                }else{
                    String macFound = nextToken.trim().substring(start, end);
                    // Colons are removed but dashes are kept, so 0a:1b:2c:3d:4e:5f becomes
                    // 0a1b2c3d4e5f.
                    macFound=macFound.replaceAll(":","");
                    // ここでMacAddressを格納する。
                    list2.add(macFound);
                    list.add(lastHeader);
                    // Both lists grow together, so entries pair up by index. The header is used up
                    // by its first address, so further addresses under the same header get an
                    // empty name.
                    lastHeader = "";
                }

            }

        }

        PhysicalAddressEntry[] ret = null;
        if (list2.size() > 0)
        {
            ret = new PhysicalAddressEntry[list2.size()];
            for (int ii = 0; ii < ret.length; ii++){
                ret[ii] = new PhysicalAddressEntry((String)list.get(ii),
                                                   (String)list2.get(ii));
            }
        }
        else
        {
            // When nothing is found, a single placeholder entry is returned rather than an empty
            // array or null.
            ret = new PhysicalAddressEntry[]{new PhysicalAddressEntry("NO_PHYSICAL_ADDRESS",
                                                                      "NO_PHYSICAL_ADDRESS")};
        }
        return ret;
    }

    /**
     * windowsから物理アドレスを読み込む。
     * ボリュームシリアル番号が得られればそれを、得られなければ
     * ipconfigの物理アドレスを返す。
     *
     * @return 物理アドレス、物理アドレスが見つからない場合は
     * "NO_PHYSICAL_ADDRESS"
     * 
     * @throws IOException OSのコマンドの実行に失敗
     * @throws ParseException OSから出力された文字列を解析することに失敗
     */
    private static final PhysicalAddressEntry[] getMacAddressFromWin()
        throws IOException, ParseException
    {

        PhysicalAddressEntry[] ret = null;

        //volumeserialnumber
        String output = runCommand("cmd /c vol %SystemDrive%");

        // parseVolumeSerial returns null when no serial is found, and only then is ipconfig run
        // and parsed.
        ret = parseVolumeSerial(output);

        if(ret == null){

            ret = parseIpconfig(runCommand("ipconfig /all"));

        }

        return ret;
    }

    /**
     * volコマンドの出力からボリュームシリアル番号を切り出す。
     *
     * @param ipconfig volコマンドの結果
     * @return ボリュームシリアル番号、見つからない場合は<code>null</code>
     * @throws ParseException
     */
    private static final PhysicalAddressEntry[] parseVolumeSerial(String ipconfig)
        throws ParseException
    {

        PhysicalAddressEntry[] ret = null;

        StringTokenizer st = new StringTokenizer(ipconfig, "\n");
        while (st.hasMoreTokens())
        {
            // Splitting on newline alone can leave a trailing carriage return, which trim removes.
            String nextToken = st.nextToken().trim();
            // Only the first dash of each line is examined, and it needs 4 characters before and 4
            // after, so the candidate is exactly 9 characters; 'is 1A2B-3C4D' has its dash at 7
            // and yields substring(3,12), which is 1A2B-3C4D.
            int index = nextToken.indexOf("-");
            if(index >= 4 && index + 5 <= nextToken.length()){
                String volumeSerial = nextToken.substring(index - 4, index + 5);
                Pattern volumeSerialPattern = Pattern
                                                .compile("[0-9a-zA-Z]{4}[-:][0-9a-zA-Z]{4}");
                if(volumeSerialPattern.matcher(volumeSerial).matches()){

                    // The entry's name is a localized label from ResourceManager, and the loop
                    // stops at the first matching line.
                    ret = new PhysicalAddressEntry[]{new PhysicalAddressEntry(ResourceManager
                                                                                  .getInstance()
                                                                                  .getString("ui.pc_information_dialog.text.volume_serial_number.label"),
                                                                              volumeSerial)};

                    break;
                }
            }

        }

        return ret;
    }

    /**
     * ipconfigから物理アドレスを切りだす。
     *
     * @param ipconfig
     * @return 物理アドレス
     * @throws ParseException
     */
    private static final PhysicalAddressEntry[] parseIpconfig(String ipconfig)
        throws ParseException
    {
        List list = new ArrayList();
        List list2 = new ArrayList();

        StringTokenizer st = new StringTokenizer(ipconfig, "\n");

        // Holds an address matched on the previous line; it is added to the address list, with
        // dashes removed, when the next line is read, so 00-1A-2B-3C-4D-5E is stored as
        // 001A2B3C4D5E.
        String lastFound = null;

        while (st.hasMoreTokens())
        {
            String nextToken = st.nextToken();

            // 行頭がアダプタ名の行を取得する
            if(nextToken.length() > 0
               && !nextToken.substring(0, 1).equals(" ")
               && !nextToken.substring(0, 1).equals("\t")
               && nextToken.trim().endsWith(":")){
                list.add(nextToken.trim());
            }

            nextToken = nextToken.trim();

            // 直前に物理アドレスがマッチした
            if(lastFound != null){
                // マッチした物理アドレスを-を抜いて格納する。
                list2.add(lastFound.replaceAll("-", ""));
                lastFound = null;
            }

            int index = nextToken.indexOf(":");
            if(index > 0){
                // The value is everything after the first colon, trimmed, and it counts only if
                // the whole of it is an address, as decided by isMacAddress.
                String value = nextToken.substring(index + 1).trim();
                if(isMacAddress(value)){
                    lastFound = value;
                }
            }

        }

        PhysicalAddressEntry[] ret = null;
        if (list2.size() > 0)
        {
            ret = new PhysicalAddressEntry[list2.size()];
            for (int i = 0; i < ret.length; i++){
                // Headers and addresses are paired by position: the i-th header line with the i-th
                // stored address.
                ret[i] = new PhysicalAddressEntry((String)list.get(i),(String)list2.get(i));
            }
        }
        else
        {
            ret = new PhysicalAddressEntry[]{new PhysicalAddressEntry("NO_PHYSICAL_ADDRESS","NO_PHYSICAL_ADDRESS")};
        }
        return ret;
    }

    /**
     * 文字列が物理アドレスかどうか判断する
     * @param macAddr 文字列
     * @return 物理アドレスの場合「true」、それ以外の場合「false」
     */
    private static final boolean isMacAddress(String macAddr){
        // Unlike the find in parseIfconfig, matches() requires the entire string to be the
        // address.
        return Pattern
                .compile(
                    "[0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0-9a-fA-F]{2}[-:][0 -9a-fA-F]{2}[-:][0-9a-fA-F]{2}")
                .matcher(macAddr)
                .matches();

    }

    /**
     * コマンドを実行する
     * @param syscmd システムコマンドの文字列
     * @return 実行結果の文字列
     * @throws IOException コマンドの実行に失敗
     */
    private static final String runCommand(String syscmd)
        throws IOException
    {

        // Runtime.exec(String) splits the command on whitespace without a shell, which is why the
        // Windows call goes through cmd /c to expand %SystemDrive%.
        Process p = Runtime.getRuntime().exec(syscmd);

        BufferedInputStream reader = new BufferedInputStream(p.getInputStream());

        ByteArrayOutputStream writer = new ByteArrayOutputStream();

        int in;
        do {
            // Reads the process's standard output byte by byte until end of stream; standard error
            // is not read.
            while ((in = reader.read()) != -1)
                writer.write(in);
        } while (in != -1);

        // Bytes are decoded with the platform default charset.
        String ret = writer.toString();
        writer.close();
        reader.close();

        return ret;
    }

}
