/*
 * Holds a fixed set of connection parameters: a login and password, a mode, three servers each
 * with a port and a flag, a fallback server with its own user and password, and five paths. Most
 * text values are stored as digit strings and decrypted during construction through DesHelper with
 * a fixed key, so every instance holds the same values. A value that fails to decrypt becomes an
 * empty string. The constructor also sets the static logger and owner.
 */
package app.session;

import app.base.DialogHandler;
import lib.android.common.log.LogFactory;
import lib.android.common.log.TaggedLogger;
import app.crypto.CryptoException;
import app.crypto.DesHelper;

public class ConnectionSettings {

    private static TaggedLogger logger;
    private static DialogHandler owner;
    /**
     * Field initializers like this one run before the constructor body and call decrypt on the
     * instance being built. A stored value must be whole 24-digit blocks; for example 144 digits
     * give 48 bytes, which is one length byte plus up to 47 characters.
     */
    private final String accessName = decrypt("153046099000030022154083191135150084095080160145035148210251080230056098128143094040251118177003232008078226028245197079242184161252172004027018");
    private final String accessKey = decrypt("167006242163032183005102094103130003247073230246143176064100217155183023192096229023074181181051038012085015120187228082011077187178154071057104");
    private final String login;
    private final String password;
    private final int mode;
    private final String primaryServer;
    private final int primaryPort;
    private final int primaryFlag;
    private final String secondaryServer;
    private final int secondaryPort;
    private final int secondaryFlag;
    private final String tertiaryServer;
    private final int tertiaryPort;
    private final int tertiaryFlag;
    private final String fallbackServer;
    private final int fallbackPort;
    private final String fallbackUser;
    private final String fallbackPassword;
    final String pathA;
    final String pathB;
    final String pathC;
    final String pathD;
    final String pathE;

    /**
     * Each new instance replaces the static logger and owner, so the last constructed object
     * decides them for all instances.
     */
    public ConnectionSettings(TaggedLogger logger, DialogHandler owner) {
        login = "sampleuser";
        password = "<password>";
        mode = 1;
        // Every server, credential and path below is decrypted the same way. Values with identical
        // stored digits, such as the primary and fallback servers or pathA and pathB, come out
        // identical.
        primaryServer = decrypt("103139071142121142145184234049143068156210017111048172133046204042052113042242072193193213127215094249150157165121244204118060235103008252160245");
        // Ports and flags are stored as plain numbers, not encrypted.
        primaryPort = 989;
        primaryFlag = 1;
        secondaryServer = decrypt("164057091164093100062052077189255202166157181114026012111118133250028213204100029250117147097230011166094112198065077190234179178161011222226218");
        secondaryPort = 989;
        secondaryFlag = 0;
        tertiaryServer = decrypt("225160172214128094035109255085220078111232045084206233227243123150083042084172026045034252239209022006038032029192018218035027212181222183060071");
        tertiaryPort = 991;
        tertiaryFlag = 0;
        fallbackServer = decrypt("103139071142121142145184234049143068156210017111048172133046204042052113042242072193193213127215094249150157165121244204118060235103008252160245");
        fallbackPort = 21;
        fallbackUser = decrypt("014020145075085049216141193237237241087050073004011184243155110231141096125210251186041137211188182193020228075102221115179173056254086088039151");
        fallbackPassword = decrypt("049099074151196018022194212085234032145023048222016201055110157082187158217233191049214128236119097156023160226214095030191142120019232155238228");
        pathA = decrypt("165003203131155167072219022115189178063045030038239077217184180186206149218200057177064034216177152255041151059230193117018161042047119168192211");
        pathB = decrypt("165003203131155167072219022115189178063045030038239077217184180186206149218200057177064034216177152255041151059230193117018161042047119168192211");
        pathC = decrypt("125227156006015029079214170131043120215180108166123008200097089039058016085231019240133015135000215122235125189212053037248104065060188158006149");
        pathD = decrypt("147152140164201002101172173247008033125176247202069126239146189178178215083199197021078093026038078201067085123066131232099174197233240104210136");
        pathE = decrypt("158155224245212232040196025217231095193059076071084128239231126029228176001144102203031020175083042030076219159199053019021132091080027078018048");
        // The stored logger is the one LogFactory.create returns for tag "SER" and the given
        // logger, not the given logger itself.
        ConnectionSettings.logger = LogFactory.create("SER", logger);
        ConnectionSettings.owner = owner;
    }

    // Odszyfrowuje zapisana wartosc; przy bledzie zwraca pusty tekst
    private String decrypt(String data) {
        try {
            // Digit strings whose length is not a multiple of 24, or that hold non-digits, raise
            // CryptoException, which becomes an empty string here; any other exception still
            // propagates.
            return DesHelper.decryptToString(data, "<decryption-key>");
        } catch (CryptoException e) {
            return "";
        }
    }
}
