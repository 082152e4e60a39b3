/*
 * Null and emptiness checks where only text counts as empty when non-null. isEmpty of an empty
 * List is therefore false, which is why lists have their own check.
 */
package com.cydanex.tscan.util.http;

import java.util.List;

public class OtherUtil {

    /**
     * True for null and for empty text.
     */
    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        return obj instanceof CharSequence && ((CharSequence) obj).length() == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }

    public static boolean isListNotEmpty(List list) {
        return list != null && !list.isEmpty();
    }
}
