package net.valrenex.newtslwallet.rest;

/**
 * The server's address and the names of its endpoints. baseurl ends with "/" and is a setting:
 * the system property "datalink.baseurl", else port 8080 of this machine.
 */
public class DataLink {
    public static String baseurl = System.getProperty("datalink.baseurl", "http://localhost:8080/");

    public static final String verphp = "ver.php";
    public static final String registerphp = "register.php";
    public static final String userinfophp = "userinfo.php";
    public static final String coinphp = "coin.php";
    public static final String terms_register = "terms_register.html";
    public static final String terms_withdraw = "terms_withdraw.html";
}
