/*
 * Stand-in account list, written for this project: the accounts that the sign-in SDK stand-in
 * accepts and that the stand-in servers know, with the A2 tickets signed out to them. A server
 * derives an account's ST key from its uin without asking the SDK. Plain Java.
 */
package standin;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Accounts {

    /** One account. */
    public static final class Account {
        public final long uin;
        public final String password;
        public final String nick;
        /** 1 male, 2 female */
        public final int gender;

        Account(long uin, String password, String nick, int gender) {
            this.uin = uin;
            this.password = password;
            this.nick = nick;
            this.gender = gender;
        }
    }

    private static final String SECRET = "standin-ticket-secret";
    private static final List<Account> ACCOUNTS = new ArrayList<Account>(Arrays.asList(
            new Account(10001, "alice123", "Alice", 2),
            new Account(10002, "bob123", "Bob", 1),
            new Account(10003, "carol123", "Carol", 2),
            new Account(10004, "dave123", "Dave", 1)));

    private static final Map<Long, byte[]> A2_TICKETS = new HashMap<Long, byte[]>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    /**
     * @param nameAccount the decimal uin
     */
    public static synchronized Account find(String nameAccount) {
        try {
            return nameAccount == null ? null : find(Long.parseLong(nameAccount.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static synchronized Account find(long uin) {
        for (Account a : ACCOUNTS) {
            if (a.uin == uin) {
                return a;
            }
        }
        return null;
    }

    public static synchronized Account register(String password, String nick, int gender) {
        long uin = 10001;
        for (Account a : ACCOUNTS) {
            uin = Math.max(uin, a.uin + 1);
        }
        Account account = new Account(uin, password, nick, gender);
        ACCOUNTS.add(account);
        return account;
    }

    public static synchronized List<Account> all() {
        return new ArrayList<Account>(ACCOUNTS);
    }

    /** The 16-byte key that the sign-in SDK hands out as the ST key. */
    public static byte[] stKey(long uin) {
        return Arrays.copyOf(digest("st:" + uin + ":" + SECRET), 16);
    }

    /** Signs out a new 32-byte A2 ticket; it replaces the account's earlier one. */
    public static synchronized byte[] issueA2(long uin) {
        byte[] a2 = new byte[32];
        RANDOM.nextBytes(a2);
        A2_TICKETS.put(uin, a2);
        return a2.clone();
    }

    /** Whether this is the A2 ticket last signed out to the account. */
    public static synchronized boolean checkA2(long uin, byte[] a2) {
        return Arrays.equals(A2_TICKETS.get(uin), a2);
    }

    private static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
