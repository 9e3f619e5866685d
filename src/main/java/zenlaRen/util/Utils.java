package zenlaRen.util;

import java.util.List;

public class Utils {

    /** true for a null or empty list. */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
