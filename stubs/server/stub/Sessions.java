package stub;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The signs handed out by ValidateUser, each tied to one account until LoginOut. */
public final class Sessions {
    private static final Map<String, String> SIGNS = new ConcurrentHashMap<>();

    public static String open(String account) {
        String sign = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        SIGNS.put(sign, account);
        return sign;
    }

    public static String account(String sign) {
        return sign == null ? null : SIGNS.get(sign);
    }

    public static void close(String sign) {
        if (sign != null) {
            SIGNS.remove(sign);
        }
    }
}
