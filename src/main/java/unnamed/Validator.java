/*
 * Argument checks that throw IllegalArgumentException on bad input and return normally otherwise.
 * Callers such as GuildApi catch that exception and report INVALID_ARGUMENT to their listener
 * instead of letting it escape.
 */
package unnamed;

public final class Validator {

    /**
     * String配列のnullチェック
     *
     * @param strArray チェックする配列
     */
    public static void checkStringArrayNotNull(String[] strArray) {
        if(strArray == null)
        {
            throw new IllegalArgumentException("string array validate error, String[] is null");
        }
    }

    /**
     * Stringのnull/空判定
     * 
     * @param str チェックする文字列
     */
    public static void checkString(String str) {
        // Whitespace-only strings pass, because only length zero is rejected.
        if (str == null || str.length() == 0) {
            throw new IllegalArgumentException("string validate error");
        }
    }    

    /**
     * StringArrayのチェック    
     * 
     * @param strArray チェックする配列
     */    
    public static void checkStrings(String[] strArray) {
        if (strArray == null || strArray.length == 0) {
            throw new IllegalArgumentException("string array validate error");
        }
        
        // Each element must also be non-empty, so {"a", ""} fails on the second element.
        for(int i = 0; i < strArray.length; i++) {
            checkString(strArray[i]);
        }
    }
    
    /**
     * int配列のnull/空判定
     * @param intArray チェックする配列
     */
    public static void checkIntArray(int[] intArray) {
        // Only the array itself is checked, not its values, so {0} passes.
        if (intArray == null || intArray.length == 0) {
            throw new IllegalArgumentException("int array validate error");
        }
    }

    /**
     * Applies the same rule as checkIntArray to object arrays; null elements are not checked.
     */
    public static void checkObjectArray(Object[] objectArray) {
        if (objectArray == null || objectArray.length == 0) {
            throw new IllegalArgumentException("object array validate error");
        }
    }
}
