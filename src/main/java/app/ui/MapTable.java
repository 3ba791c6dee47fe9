/*
 * Finds the position of a map file name in a fixed table of names, returning -1 when the name is
 * not in the table.
 */
package app.ui;

public final class MapTable {
    /**
     * A name's position in this array is the id that indexOfMap returns, so inserting or
     * reordering entries shifts the ids of every later name.
     */
    private static String[] mapNames = new String[]{"chengshi1.map", "chengshi2.map", "chengshi3.map", "chengshi4.map", "chengshiwuding1.map", "chengshiwuding2.map", "chengshiwuding3.map", "ditiezhan10.map", "ditiezhan4.map", "ditiezhan5.map", "ditiezhan6.map", "ditiezhan7.map", "ditiezhan8.map", "ditiezhan9.map", "ditiezhanboss.map", "feixu1.map", "feixu2.map", "feixu3.map", "feixu4.map", "feixu5.map", "feixu6.map", "feixu7.map", "feixuboss.map", "jidi1.map", "jidi2.map", "jidi3.map", "jidi4.map", "jidi5.map", "jidi6.map", "jidi7.map", "jidiboss.map", "jidiGK.map", "pingmingqu1.map", "pingmingqu2.map", "pingmingqu3.map", "pingmingqu4.map", "pingmingqu5.map", "pingmingqu6.map", "pingmingquboss.map", "shinei1.map", "shinei2.map", "shinei3.map", "shinei4.map", "shinei5.map", "shinei6.map", "shinei7.map", "shineiboss.map", "shineijifei.map", "shineimishi1.map", "shineimishi2.map", "xialuojifeidian.map"};

    /**
     * Uses a linear scan with exact, case-sensitive equals; a null or unknown name matches nothing
     * and gives -1.
     */
    public static int indexOfMap(String name) {
        int length = mapNames.length;

        for (int i = 0; i < length; ++i) {
            if (mapNames[i].equals(name)) {
                return i;
            }
        }

        return -1;
    }
}
