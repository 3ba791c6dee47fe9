/*
 * Holds three static tables meant to be read by the same index. labelGroupA and labelGroupB hold
 * seven strings each, and amounts holds six numbers. getAmount therefore accepts only 0 to 5:
 * index 6 has labels but throws ArrayIndexOutOfBoundsException there.
 */
package app.ui;

public final class ItemTable {
    public static String[] labelGroupA = {
        "\u56de\u590d\u751f\u547d\u503c300", "\u56de\u590d\u751f\u547d\u503c500", 
        "\u56de\u590d\u751f\u547d\u503c1000", "\u56de\u590d\u4f53\u529b100", 
        "\u56de\u590d\u4f53\u529b150", "\u56de\u590d\u4f53\u529b300", 
        "\u6740\u4f24\u529b+100%"
    };
    public static String[] labelGroupB = {
        "\u901f\u6548\u751f\u547d\u836f\u5242", "\u4e2d\u6548\u751f\u547d\u836f\u5242", 
        "\u5f3a\u6548\u751f\u547d\u836f\u5242", "\u901f\u6548\u4f53\u529b\u836f\u5242", 
        "\u4e2d\u6548\u4f53\u529b\u836f\u5242", "\u5f3a\u6548\u4f53\u529b\u836f\u5242", 
        "\u519b\u7528\u624b\u96f7"
    };

    public static int[] amounts = {
        300, 500, 1000, 100, 150, 300
    };

    public static int getAmount(int index) {
        return amounts[index];
    }
}
