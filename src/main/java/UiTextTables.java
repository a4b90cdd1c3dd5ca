/**
 * Supplies fixed interface text as public static string arrays that other classes read by index.
 * The position of each entry is its identity, so inserting or reordering entries shifts every
 * lookup past that point. Nearly every array is a literal filled when the class is initialized.
 * passwordPromptText is instead produced by a call to PanelPainter.wrapText. worldChannelNames and
 * shortChannelPrefixes are the only non-final fields and are filled by the static block at the
 * end. Because final fixes only each array reference, a write into an element is seen by every
 * reader of that field.
 */
public final class UiTextTables
{

    /**
     * Eight entries; a row index read from this array keeps its meaning only while the order stays
     * as written.
     */
    public static final String menuEntries[] = {
        "\u5feb\u901f\u8fdb\u5165", "\u767b\u9646\u6e38\u620f", "\u6ce8\u518c\u5e10\u53f7", "\u6e38\u620f\u5145\u503c", "\u6e38\u620f\u5e2e\u52a9", "\u6e38\u620f\u8bbe\u5b9a", "\u627e\u56de\u5bc6\u7801", "\u9000\u51fa\u6e38\u620f"
    };
    /**
     * Six entries, so valid indexes run from 0 to 5.
     */
    public static final String loginMenuLabels[] = {
        "\u7528\u6237\u767b\u9646", "\u7528\u6237\u6ce8\u518c", "\u8d26\u53f7\u5b89\u5168", "\u5bc6\u7801\u4fee\u6539", "\u8054\u7f51\u8bbe\u5b9a", "\u914d\u7f6e\u8bbe\u7f6e"
    };
    /**
     * Four entries; the last one begins with an ASCII space that is part of the stored value, so
     * trimming it changes the returned text.
     */
    public static final String loginDialogLabels[] = {
        "\u9738\u4e1aOL\u767b\u9646", "\u8d26\u53f7\uff1a", "\u5bc6\u7801\uff1a", " \u8bb0\u4f4f\u5bc6\u7801"
    };
    /**
     * Five entries; entries 1, 2 and 4 carry leading and inner ASCII spaces, so any width measured
     * from these strings includes that padding, while entries 0 and 3 have none at the start.
     */
    public static final String registerDialogLabels[] = {
        "\u7528\u6237\u6ce8 \u518c", "    \u8d26   \u53f7 \uff1a", "    \u5bc6   \u7801 \uff1a", "\u786e\u8ba4\u5bc6\u7801\uff1a", "    \u63a8\u8350\u4eba\uff1a"
    };
    /**
     * Five entries; entries 1 to 3 start with runs of ASCII spaces and entries 0 and 4 do not, so
     * the strings differ in length beyond their visible characters.
     */
    public static final String changePasswordLabels[] = {
        "\u4fee\u6539\u5bc6\u7801", "        \u8d26    \u53f7\uff1a", "        \u65e7\u5bc6\u7801\uff1a", "        \u65b0\u5bc6\u7801\uff1a", "\u786e\u8ba4\u65b0\u5bc6\u7801\uff1a"
    };
    /**
     * Three entries, indexes 0 to 2.
     */
    public static final String networkSettingsLabels[] = {
        "\u8054\u7f51\u8bbe\u5b9a", "\u8fde\u7ebf\u65b9\u5f0f\uff1a", "\u914d\u7f6e\u8bbe\u7f6e"
    };
    /**
     * Nine entries, indexes 0 to 8.
     */
    public static final String displaySettingLabels[] = {
        "\u7f51\u7edc\u65b9\u5f0f", "\u753b\u9762\u7f13\u51b2", "\u5730\u56fe\u7f13\u51b2", "\u5730\u56fe\u7ec6\u8282", "\u534a\u900f\u660e\u6548\u679c", "\u5c4f\u5e55\u89e6\u6478", "\u6e38\u620f\u914d\u8272", "\u6d41\u91cf\u8bbe\u7f6e", "\u8d44\u6e90\u5199\u5165"
    };
    /**
     * Eight groups holding 3, 2, 2, 2, 2, 3, 3 and 2 options. Groups 3 and 4 hold identical text
     * but are separate array objects, so writing into one leaves the other unchanged.
     */
    public static final String settingOptionValues[][] = {
        {
            "\u81ea\u52a8\u83b7\u53d6", "\u76f4\u8fde", "\u4ee3\u7406"
        }, {
            "\u662f", "\u5426"
        }, {
            "\u8be6\u7ec6", "\u7b80\u5355"
        }, {
            "\u5f00\u542f", "\u5173\u95ed"
        }, {
            "\u5f00\u542f", "\u5173\u95ed"
        }, {
            "\u4e91\u6bcd\u9ed1", "\u6781\u5149\u84dd", "\u5e7b\u5f69\u6a59"
        }, {
            "\u9ad8", "\u4e2d", "\u4f4e"
        }, {
            "\u6253\u5f00", "\u5173\u95ed"
        }
    };
    /**
     * Two entries, so valid indexes are 0 and 1.
     */
    public static final String connectionModeLabels[] = {
        "\u4ee3\u7406", "\u76f4\u8fde"
    };
    /**
     * Nine entries; entries 1 and 3 are the same string. Entry 6 starts with two ASCII spaces, has
     * two more between its two characters and ends with an ASCII colon.
     */
    public static final String mailLabels[] = {
        "\u5199\u4fe1", "\u6536\u4fe1", "\u6807\u9898", "\u6536\u4fe1", "\u53d1\u4fe1", "\u5185\u5bb9", "  \u9644  \u4ef6:", "\u94f6\u4e24", "\u7269\u54c1"
    };
    /**
     * Six entries, indexes 0 to 5.
     */
    public static final String mailEditLabels[] = {
        "\u7f16\u8f91", "\u6536\u4fe1\u4eba", "\u63d2\u5165\u91d1\u94b1", "\u63d2\u5165\u7269\u54c1", "\u53d6\u4e0b\u7269\u54c1", "\u53d1\u9001"
    };
    /**
     * Seven entries; entries 0, 3, 4 and 5 are the same strings that mailActionLabels lists in
     * that order, so changing one of those texts here leaves the other array showing the old text.
     */
    public static final String mailReadLabels[] = {
        "\u67e5\u770b\u9644\u4ef6", "\u6536\u53d6\u91d1\u94b1", "\u6536\u53d6\u7269\u54c1", "\u5220\u9664", "\u4e0a\u4e00\u5c01", "\u4e0b\u4e00\u5c01", "\u56de\u590d"
    };
    /**
     * Four entries equal to mailReadLabels entries 0, 3, 4 and 5. An index into this array is not
     * an index into mailReadLabels: for example, index 1 here matches index 3 there.
     */
    public static final String mailActionLabels[] = {
        "\u67e5\u770b\u9644\u4ef6", "\u5220\u9664", "\u4e0a\u4e00\u5c01", "\u4e0b\u4e00\u5c01"
    };
    /**
     * Eleven entries; entries 0 to 7 end with an ASCII colon and entries 8 to 10 do not.
     */
    public static final String attributeLabels[] = {
        "\u751f\u547d:", "\u6cd5\u529b:", "\u7ecf\u9a8c:", "\u5269\u4f59\u70b9\u6570:", "\u529b\u91cf:", "\u654f\u6377:", "\u8010\u529b:", "\u667a\u529b:", "\u5c5e\u6027", "\u6218\u6597", "\u52a0\u70b9"
    };
    /**
     * Built once during class initialization by PanelPainter.wrapText, using a width argument of
     * 220 and whatever font GameCanvas.font holds at that moment. Because the field is final, a
     * later change of that font leaves these lines as first computed. The source text contains the
     * two characters slash and n, not a Java newline escape, so any break there depends on how
     * wrapText treats that sequence. This initializer runs after the arrays above it and before
     * those below it.
     */
    public static final String passwordPromptText[] = PanelPainter.wrapText(GameCanvas.font, "\u8bf7\u8f93\u5165\u4f60\u6240\u5e0c\u671b\u7684\u8d26\u53f7\u548c\u5bc6\u7801,\u53ea\u7531\u6570\u5b57\u548c\u5b57\u6bcd\u7ec4\u6210\u3002/n\u6ce8:\u8d26\u53f7\u548c\u5bc6\u78016~16\u4f4d\u3002", 220);
    /**
     * Three entries, the same count as roleMenuTips.
     */
    public static final String roleMenuLabels[] = {
        "\u8fdb\u5165\u6e38\u620f", "\u5220\u9664\u89d2\u8272", "\u5f3a\u5236\u590d\u4f4d"
    };
    /**
     * Four entries, each ending with an ASCII colon.
     */
    public static final String roleInfoLabels[] = {
        "\u804c\u4e1a:", "\u6027\u522b:", "\u56fd\u5bb6:", "\u540d\u5b57:"
    };
    /**
     * Three groups of 4, 2 and 3 options. classDescriptions has 4 entries and nationDescriptions
     * has 3, the same counts as groups 0 and 2.
     */
    public static final String classOptionGroups[][] = {
        {
            "\u62d4\u5c71\u58eb", "\u7a7f\u6768\u624b", "\u5929\u673a\u5e08", "\u56de\u6625\u4eba"
        }, {
            "\u7537", "\u5973"
        }, {
            "\u5b8b", "\u91d1", "\u8499"
        }
    };
    /**
     * Four long entries, the same count as classOptionGroups[0]. Unlike nationDescriptions, none
     * of them contains the slash-n sequence.
     */
    public static final String classDescriptions[] = {
        "\u4ed6\u4eec\u5929\u751f\u795e\u529b,\u6325\u821e\u6c89\u91cd\u7684\u6b66\u5668,\u5bf9\u654c\u4eba\u53d1\u8d77\u5f00\u5c71\u88c2\u77f3\u7684\u8fd1\u8eab\u653b\u51fb\u3002\u6545\u5f97\u540d\u201c\u62d4\u5c71\u58eb\u201d\u3002", "\u5f00\u5f13\u82e5\u6ee1\u6708,\u7bad\u53bb\u5982\u6d41\u661f,\u98de\u79bd\u8d70\u517d\u9010\u730e\u4e2d,\u6210\u957f\u8d77\u4e00\u4e2a\u4e2a\u4f18\u79c0\u7684\u795e\u5c04\u624b\u3002\u767e\u6b65\u4e4b\u5916\u4ea6\u80fd\u7bad\u65e0\u865a\u53d1,\u4ee4\u4eba\u8d5e\u53f9\u4e0d\u5df2,\u53f7\u4e3a\u201c\u7a7f\u6768\u624b\u201d\u3002", "\u7167\u4e94\u884c\u4e4b\u6cd5\u4fee\u884c,\u53c2\u609f\u5341\u65b9\u7384\u673a,\u4e60\u6210\u9053\u672f\u795e\u4e4e\u5176\u6280,\u6709\u593a\u5929\u5730\u9020\u5316\u4e4b\u529f,\u8fd9\u4e9b\u5947\u4eba\u88ab\u79f0\u4e3a\u201c\u5929\u673a\u5e08\u201d\u3002",
        "\u533b\u8005\u7236\u6bcd\u5fc3,\u4e3a\u4e86\u80fd\u51cf\u5c11\u4eba\u95f4\u51e0\u5206\u82e6\u75db,\u4e3a\u4e86\u4ece\u960e\u738b\u624b\u4e0a\u62a2\u56de\u51e0\u6761\u4eba\u547d,\u533b\u8005\u4e5f\u8e0f\u8db3\u4e71\u4e16,\u626d\u8f6c\u751f\u6b7b\u5723\u624b\u6551\u4eba,\u5fcd\u65e0\u53ef\u5fcd\u5999\u624b\u4f24\u654c,\u88ab\u4eba\u4eec\u5c0a\u79f0\u4e3a\u201c\u56de\u6625\u4eba\u201d\u3002"
    };
    /**
     * Three entries, each holding one slash-n sequence (a slash followed by the letter n) in the
     * same form as the text given to wrapText for passwordPromptText; they also contain ASCII
     * digits and a percent sign as literal text.
     */
    public static final String nationDescriptions[] = {
        "\u5927\u5b8b\u5730\u5927\u7269\u535a\uff0c\u5175\u5f3a\u9a6c\u58ee\u5b8b\u56fd\u7684\u5b50\u6c11\u989d\u5916\u63d0\u53473%\u9632\u5fa1\u3002/n\u201c\u7f1d\u7eab\u201d\u751f\u4ea7\u6280\u80fd\u7684\u521d\u59cb\u6280\u80fd\u70b9\u6570\u4e3a10\u3002", "\u91d1\u56fd\uff1a\u73af\u5883\u6076\u52a3\u4f46\u77ff\u4ea7\u4e30\u5bcc\uff0c\u9a81\u52c7\u5584\u6218\u91d1\u56fd\u7684\u5b50\u6c11\u989d\u5916\u63d0\u53473%\u66b4\u51fb\u3002/n\u201c\u70bc\u77ff\u201d\u751f\u4ea7\u6280\u80fd\u7684\u521d\u59cb\u6280\u80fd\u70b9\u6570\u4e3a10\u3002", "\u8499\u56fd\uff1a\u8499\u53e4\u4e16\u4ee3\u4e3a\u6e38\u7267\u6c11\u65cf\uff0c\u5584\u4e8e\u9a91\u672f\u7684\u8499\u56fd\u7684\u5b50\u6c11\u9a91\u9a6c\u540e\u79fb\u52a8\u901f\u5ea6\u6bd4\u6b63\u5e38\u503c\u9ad810%./n\u201c\u953b\u9020\u201d\u751f\u4ea7\u6280\u80fd\u7684\u521d\u59cb\u6280\u80fd\u70b9\u6570\u4e3a10\u3002"
    };
    /**
     * Two entries, identical to the first two entries of shortcutActionLabels, which adds a third.
     */
    public static final String shortcutPageTitles[] = {
        "\u8bbe\u7f6e\u6280\u80fd", "\u8bbe\u7f6e\u7269\u54c1"
    };
    /**
     * Two entries, indexes 0 and 1.
     */
    public static final String reviveOptions[] = {
        "\u539f\u5730\u590d\u6d3b", "\u5893\u5730\u590d\u6d3b"
    };
    /**
     * Not final, so any class can assign a new array here. It stays null until the static block at
     * the end of the class runs, which Java does only after every field initializer written above
     * that block.
     */
    public static String worldChannelNames[];
    /**
     * Non-final like worldChannelNames and likewise null until the static block assigns it.
     */
    public static String shortChannelPrefixes[];
    /**
     * Nine entries: index 0 is an empty string, indexes 1 to 7 are single characters and index 8
     * is the two ASCII letters GM.
     */
    public static final String channelPrefixes[] = {
        "", "\u79c1", "\u7cfb", "\u56fd", "\u5450", "\u5e2e", "\u961f", "\u4e16", "GM"
    };
    /**
     * Eight single-character entries, the same count as the groups in chatMenuTable. Indexes 1 to
     * 7 hold the same seven characters as channelPrefixes indexes 1 to 7, but in another order, so
     * an index gives different text in each array. For example, channelTypeLabels[1] equals
     * channelPrefixes[2].
     */
    public static final String channelTypeLabels[] = {
        "\u7efc", "\u7cfb", "\u4e16", "\u5450", "\u56fd", "\u79c1", "\u961f", "\u5e2e"
    };
    /**
     * Twenty-eight entries, the same count as settingNames and settingOptionTable, so all three
     * can be addressed by one index from 0 to 27; entry 0 is an empty string.
     */
    public static final String settingTooltips[] = {
        "", "\u6253\u5f00\u6216\u5173\u95ed\u6e38\u620f\u97f3\u4e50\u3002", "\u8bbe\u7f6e\u6e38\u620f\u754c\u9762\u7684\u989c\u8272\u65b9\u6848\u3002", "\u5173\u95ed\u6216\u66f4\u6539\u8ff7\u4f60\u5730\u56fe\u7684\u663e\u793a\u6a21\u5f0f\u3002", "\u8bbe\u7f6e\u662f\u5426\u63a5\u53d7\u5176\u4ed6\u73a9\u5bb6\u7684\u7ec4\u961f\u9080\u8bf7\u3002", "\u8bbe\u7f6e\u662f\u5426\u63a5\u53d7\u5176\u4ed6\u73a9\u5bb6\u7684\u4ea4\u6613\u9080\u8bf7\u3002", "\u8bbe\u7f6e\u5176\u4ed6\u73a9\u5bb6\u89d2\u8272\u7684\u663e\u793a\u6a21\u5f0f\u3002", "\u8bbe\u7f6e\u6e38\u620f\u4e2d\u663e\u793a\u7684\u804a\u5929\u4fe1\u606f\u7684\u884c\u6570\u3002", "\u63a5\u6536\u6216\u5c4f\u853d\u56fd\u5bb6\u9891\u9053\u7684\u804a\u5929\u4fe1\u606f\u3002", "\u63a5\u6536\u6216\u5c4f\u853d\u5450\u558a\u9891\u9053\u7684\u804a\u5929\u4fe1\u606f\u3002",
        "\u8bbe\u7f6e\u6e38\u620f\u6587\u5b57\u7684\u6e05\u6670\u5ea6\u3002", "\u8bbe\u7f6e\u662f\u5426\u5728\u6e38\u620f\u4e2d\u663e\u793a\u73a9\u5bb6\u7684\u5f53\u524d\u79f0\u53f7\u3002", "\u8bbe\u7f6e\u662f\u5426\u663e\u793aNPC\u7684\u540d\u79f0\u3002", "\u8bbe\u7f6e\u662f\u5426\u663e\u793a\u602a\u7269\u7684\u540d\u79f0\u3002", "\u8bbe\u7f6e\u662f\u5426\u663e\u793a\u53cb\u65b9\u73a9\u5bb6\u7684\u540d\u79f0\u3002", "\u8bbe\u7f6e\u662f\u5426\u663e\u793a\u654c\u65b9\u73a9\u5bb6\u7684\u540d\u79f0\u3002", "\u8bbe\u7f6e\u5f53\u524d\u5c4f\u5e55\u6240\u663e\u793a\u7684\u6700\u5927\u73a9\u5bb6\u6570\u91cf\u3002", "\u8bbe\u7f6e\u90ae\u4ef6\u6bcf\u9875\u6240\u80fd\u663e\u793a\u4fe1\u606f\u7684\u6700\u5927\u884c\u6570\u3002", "\u8bbe\u7f6e\u7cfb\u7edf\u4fe1\u606f\u8d70\u9a6c\u706f\u7684\u6eda\u52a8\u901f\u5ea6\u3002", "\u8bbe\u7f6e\u58f0\u97f3\u7684\u5927\u5c0f",
        "\u8bbe\u7f6e\u5934\u76d4\u662f\u5426\u663e\u793a", "\u8bbe\u7f6e\u5730\u56fe\u8d44\u6e90\u663e\u793a\u60c5\u51b5,\u8bbe\u7f6e\u8be6\u7ec6\u540e\uff0c\u5207\u56fe\u540e\u624d\u80fd\u663e\u793a", "\u8bbe\u7f6e\u662f\u5426\u7ed8\u5236\u534a\u900f\u660e", "\u8bbe\u7f6e\u6e38\u620f\u8d44\u6e90\u662f\u5426\u5199\u5165\u672c\u5730\u6587\u4ef6\uff0c\u5efa\u8baeS40\u73a9\u5bb6\u5173\u95ed\u663e\u793a", "\u8bbe\u7f6e\u662f\u5426\u663e\u793a\u6218\u6597\u5149\u6548", "\u8bbe\u7f6e\u662f\u5426\u5f00\u542f\u4e2d\u95f4\u6eda\u52a8\u63d0\u793a",
        "\u63a5\u6536\u6216\u5c4f\u853d\u4e16\u754c\u9891\u9053\u7684\u804a\u5929\u4fe1\u606f\u3002", "\u63a5\u6536\u6216\u5c4f\u853d\u7cfb\u7edf\u6d88\u606f\u3002"
    };
    /**
     * Three entries, the same count as the options in settingOptionTable[0].
     */
    public static final String graphicsQualityDescriptions[] = {
        "\u9ad8\uff1a\u5c06\u4ee5\u6700\u4f18\u8d28\u7684\u753b\u9762\u4e0e\u663e\u793a\u5448\u73b0\uff0c\u82e5\u9009\u62e9<\u4fdd\u5b58>\u5219\u5c06\u4fdd\u5b58\u5f53\u524d\u7684\u8bbe\u7f6e\uff0c\u60a8\u53ef\u901a\u8fc7\u7cfb\u7edf\u4e2d\u7684\u8bbe\u7f6e\u6539\u53d8\u5f53\u524d\u7684\u753b\u9762\u663e\u793a\u3002", "\u4e2d\uff1a\u7cfb\u7edf\u5c06\u4e3a\u60a8\u63d0\u9ad8\u6e38\u620f\u7684\u6d41\u7545\u7a0b\u5ea6\uff0c\u51cf\u7f13\u60a8\u7684\u5ef6\u8fdf\uff0c\u82e5\u9009\u62e9<\u4fdd\u5b58>\u5219\u5c06\u4fdd\u5b58\u5f53\u524d\u7684\u8bbe\u7f6e\uff0c\u60a8\u53ef\u901a\u8fc7\u7cfb\u7edf\u4e2d\u7684\u8bbe\u7f6e\u6539\u53d8\u5f53\u524d\u7684\u753b\u9762\u663e\u793a\u3002", "\u4f4e\uff1a\u7cfb\u7edf\u5c06\u4e3a\u60a8\u7684\u6e38\u620f\u63d0\u4f9b\u6700\u6d41\u7545\u7684\u6e38\u620f\u901f\u5ea6\uff0c\u51cf\u7f13\u60a8\u7684\u5ef6\u8fdf\uff0c\u82e5\u9009\u62e9<\u4fdd\u5b58>\u5219\u5c06\u4fdd\u5b58\u5f53\u524d\u7684\u8bbe\u7f6e\uff0c\u60a8\u53ef\u901a\u8fc7\u7cfb\u7edf\u4e2d\u7684\u8bbe\u7f6e\u6539\u53d8\u5f53\u524d\u7684\u753b\u9762\u663e\u793a\u3002"
    };
    /**
     * Five entries, of which only index 0 holds text; indexes 1 to 4 are empty strings.
     */
    public static final String connectionHelpText[] = {
        "\u79fb\u52a8\u68a6\u7f51(cmwap):\u6e38\u620f\u8bbe\u5b9a->\u9009\u62e9'\u4ee3\u7406';GPRS\u8fde\u63a5\u4e92\u8054\u7f51(cmnet),\u6e38\u620f\u8bbe\u5b9a->\u9009\u62e9'\u76f4\u8fde';WIFI:\u6e38\u620f\u8bbe\u5b9a->\u9009\u62e9'\u76f4\u8fde'", "", "", "", ""
    };
    /**
     * Eight groups of rows, with 6, 1, 7, 7, 7, 6, 6 and 7 rows. Each row is a two-element array:
     * display text at index 0 and an action string at index 1. Actions take two forms: "L:"
     * followed by a number, or "S:" followed by numeric fields each ended by '&'. Each
     * StringBuilder chain runs once at class initialization; for example, append("L:").append(27)
     * yields "L:27". Rows do not line up across groups: "L:27" is row 0 in groups 0 and 5 but row
     * 1 where "L:114" comes first. Group 6 is the only "L:114" group without "S:12903&0&".
     */
    public static final String chatMenuTable[][][] = {
        {
            {
                "\u79c1\u804a", (new StringBuilder()).append("L:").append(27).toString()
            }, {
                "\u67e5\u770b\u4fe1\u606f", (new StringBuilder()).append("L:").append(32).toString()
            }, {
                "\u67e5\u770b\u6b64\u4eba", "S:12215&12&"
            }, {
                "\u9080\u8bf7\u7ec4\u961f", "S:12903&0&"
            }, {
                "\u52a0\u4e3a\u597d\u53cb", "S:12207&0&0&"
            }, {
                "\u52a0\u9ed1\u540d\u5355", "S:12207&1&0&"
            }
        }, {
            {
                "\u67e5\u770b", (new StringBuilder()).append("L:").append(32).toString()
            }
        }, {
            {
                "\u9891\u9053\u53d1\u8a00", (new StringBuilder()).append("L:").append(114).toString()
            }, {
                "\u79c1\u804a", (new StringBuilder()).append("L:").append(27).toString()
            }, {
                "\u67e5\u770b\u4fe1\u606f", (new StringBuilder()).append("L:").append(32).toString()
            }, {
                "\u67e5\u770b\u6b64\u4eba", "S:12215&12&"
            }, {
                "\u9080\u8bf7\u7ec4\u961f", "S:12903&0&"
            }, {
                "\u52a0\u4e3a\u597d\u53cb", "S:12207&0&0&"
            }, {
                "\u52a0\u9ed1\u540d\u5355", "S:12207&1&0&"
            }
        }, {
            {
                "\u9891\u9053\u53d1\u8a00", (new StringBuilder()).append("L:").append(114).toString()
            }, {
                "\u79c1\u804a", (new StringBuilder()).append("L:").append(27).toString()
            }, {
                "\u67e5\u770b\u4fe1\u606f", (new StringBuilder()).append("L:").append(32).toString()
            }, {
                "\u67e5\u770b\u6b64\u4eba", "S:12215&12&"
            }, {
                "\u9080\u8bf7\u7ec4\u961f", "S:12903&0&"
            }, {
                "\u52a0\u4e3a\u597d\u53cb", "S:12207&0&0&"
            }, {
                "\u52a0\u9ed1\u540d\u5355", "S:12207&1&0&"
            }
        }, {
            {
                "\u9891\u9053\u53d1\u8a00", (new StringBuilder()).append("L:").append(114).toString()
            }, {
                "\u79c1\u804a", (new StringBuilder()).append("L:").append(27).toString()
            }, {
                "\u67e5\u770b\u4fe1\u606f", (new StringBuilder()).append("L:").append(32).toString()
            }, {
                "\u67e5\u770b\u6b64\u4eba", "S:12215&12&"
            }, {
                "\u9080\u8bf7\u7ec4\u961f", "S:12903&0&"
            }, {
                "\u52a0\u4e3a\u597d\u53cb", "S:12207&0&0&"
            }, {
                "\u52a0\u9ed1\u540d\u5355", "S:12207&1&0&"
            }
        }, {
            {
                "\u79c1\u804a", (new StringBuilder()).append("L:").append(27).toString()
            }, {
                "\u67e5\u770b\u4fe1\u606f", (new StringBuilder()).append("L:").append(32).toString()
            }, {
                "\u67e5\u770b\u6b64\u4eba", "S:12215&12&"
            }, {
                "\u9080\u8bf7\u7ec4\u961f", "S:12903&0&"
            }, {
                "\u52a0\u4e3a\u597d\u53cb", "S:12207&0&0&"
            }, {
                "\u52a0\u9ed1\u540d\u5355", "S:12207&1&0&"
            }
        }, {
            {
                "\u9891\u9053\u53d1\u8a00", (new StringBuilder()).append("L:").append(114).toString()
            }, {
                "\u79c1\u804a", (new StringBuilder()).append("L:").append(27).toString()
            }, {
                "\u67e5\u770b\u4fe1\u606f", (new StringBuilder()).append("L:").append(32).toString()
            }, {
                "\u67e5\u770b\u6b64\u4eba", "S:12215&12&"
            }, {
                "\u52a0\u4e3a\u597d\u53cb", "S:12207&0&0&"
            }, {
                "\u52a0\u9ed1\u540d\u5355", "S:12207&1&0&"
            }
        }, {
            {
                "\u9891\u9053\u53d1\u8a00", (new StringBuilder()).append("L:").append(114).toString()
            }, {
                "\u79c1\u804a", (new StringBuilder()).append("L:").append(27).toString()
            }, {
                "\u67e5\u770b\u4fe1\u606f", (new StringBuilder()).append("L:").append(32).toString()
            }, {
                "\u67e5\u770b\u6b64\u4eba", "S:12215&12&"
            }, {
                "\u9080\u8bf7\u7ec4\u961f", "S:12903&0&"
            }, {
                "\u52a0\u4e3a\u597d\u53cb", "S:12207&0&0&"
            }, {
                "\u52a0\u9ed1\u540d\u5355", "S:12207&1&0&"
            }
        }
    };
    /**
     * Twenty-eight entries; indexes 0 to 27 also address settingOptionTable and settingTooltips.
     */
    public static final String settingNames[] = {
        "\u8d44\u6e90\u914d\u7f6e", "\u6e38\u620f\u97f3\u4e50", "\u6e38\u620f\u914d\u8272", "\u8ff7\u4f60\u5730\u56fe", "\u9080\u8bf7\u7ec4\u961f", "\u9080\u8bf7\u4ea4\u6613", "\u73a9\u5bb6\u663e\u793a", "\u804a\u5929\u884c\u6570", "\u56fd\u5bb6\u804a\u5929", "\u5450\u558a\u804a\u5929", "\u6587\u5b57\u6e05\u6670\u5ea6", "\u79f0\u53f7\u663e\u793a", "NPC\u540d\u79f0", "\u602a\u7269\u540d\u79f0", "\u53cb\u65b9\u73a9\u5bb6\u540d\u79f0", "\u654c\u65b9\u73a9\u5bb6\u540d\u79f0", "\u663e\u793a\u73a9\u5bb6\u6570\u91cf", "\u9875\u9762\u884c\u6570", "\u4fe1\u606f\u901f\u5ea6", "\u97f3\u91cf\u8bbe\u7f6e", "\u5934\u76d4\u663e\u793a", "\u5730\u56fe\u7ec6\u8282", "\u534a\u900f\u660e\u663e\u793a", "\u5149\u6548\u663e\u793a", "\u5e2e\u4f1a\u663e\u793a", "\u76ee\u6807\u9009\u5b9a", "\u4e16\u754c\u804a\u5929", "\u7cfb\u7edf\u6d88\u606f"
    };
    /**
     * Twenty-eight rows of 2, 3 or 4 options; only rows 7 and 16 have four. Rows 7, 16 and 17 hold
     * ASCII number text rather than words. Row 7 runs "3", "2", "1", "0", so option index 0 shows
     * "3" and index 3 shows "0". Row 16 is "10", "20", ">20", "5", so settingOptionTable[16][2] is
     * ">20". Integer.parseInt would throw NumberFormatException on that value.
     * settingOptionTable[17][1] is "8".
     */
    public static final String settingOptionTable[][] = {
        {
            "\u9ad8", "\u4e2d", "\u4f4e"
        }, {
            "\u5f00\u542f", "\u5173\u95ed"
        }, {
            "\u4e91\u6bcd\u9ed1", "\u6781\u5149\u84dd", "\u5e7b\u5f69\u6a59"
        }, {
            "\u7b80\u5355", "\u5173\u95ed", "\u8be6\u7ec6"
        }, {
            "\u8be2\u95ee", "\u63a5\u53d7", "\u62d2\u7edd"
        }, {
            "\u8be2\u95ee", "\u63a5\u53d7", "\u62d2\u7edd"
        }, {
            "\u5168\u663e\u793a", "\u53ea\u663e\u793a\u540d\u5b57", "\u4e0d\u663e\u793a"
        }, {
            "3", "2", "1", "0"
        }, {
            "\u63a5\u6536", "\u5c4f\u853d"
        }, {
            "\u63a5\u6536", "\u5c4f\u853d"
        }, {
            "\u8d85\u6e05\u6670", "\u6e05\u6670", "\u6807\u51c6"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "10", "20", ">20", "5"
        }, {
            "5", "8", "10"
        }, {
            "\u6162", "\u4e2d", "\u5feb"
        }, {
            "\u5927", "\u4e2d", "\u5c0f"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u8be6\u7ec6", "\u6807\u51c6", "\u7b80\u5355"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u663e\u793a", "\u4e0d\u663e\u793a"
        }, {
            "\u81ea\u52a8\u9009\u5b9a", "\u624b\u52a8\u9009\u5b9a"
        }, {
            "\u63a5\u6536", "\u5c4f\u853d"
        }, {
            "\u63a5\u6536", "\u5c4f\u853d"
        }
    };
    /**
     * Five entries, each starting with an ASCII digit from 1 to 5 followed by one or two spaces,
     * so the number is part of the stored text itself.
     */
    public static final String quickChatPhrases[] = {
        "1  \u6c42\u6551", "2 \u8fc7\u6765", "3  \u8ddf\u4e0a", "4 \u8c22\u8c22", "5 \u518d\u89c1"
    };
    /**
     * Three entries; the first two equal the two entries of shortcutPageTitles.
     */
    public static final String shortcutActionLabels[] = {
        "\u8bbe\u7f6e\u6280\u80fd", "\u8bbe\u7f6e\u7269\u54c1", "\u6e05\u7a7a"
    };
    /**
     * Five entries, indexes 0 to 4.
     */
    public static final String partyActionLabels[] = {
        "\u89c2\u5bdf", "\u4ea4\u53cb", "\u7ec4\u961f", "\u4ea4\u6613", "\u79c1\u804a"
    };
    /**
     * Two entries, indexes 0 and 1.
     */
    public static final String lootModeLabels[] = {
        "\u8f6e\u6d41\u62fe\u53d6", "\u961f\u957f\u5206\u914d"
    };
    /**
     * Two entries, indexes 0 and 1.
     */
    public static final String reconnectLabels[] = {
        "\u91cd\u65b0\u8fde\u63a5", "\u9000\u51fa\u6e38\u620f"
    };
    /**
     * Two entries, indexes 0 and 1.
     */
    public static final String voteStatusMessages[] = {
        "\u60a8\u5f53\u524d\u672a\u5bf9\u8be5\u8bdd\u9898\u8fdb\u884c\u6295\u7968", "\u60a8\u5f53\u524d\u5df2\u5bf9\u8be5\u8bdd\u9898\u8fdb\u884c\u6295\u7968"
    };
    /**
     * Two rows of three entries, with row 1 giving text at the same indexes as row 0.
     * equipmentUpgradeTexts[1][2] is an empty string.
     */
    public static final String equipmentUpgradeTexts[][] = {
        {
            "\u8bf7\u6dfb\u52a0\u88c5\u5907", "\u78e8\u5200\u77f3(\u81ea\u52a8\u6dfb\u52a0)", "\u6dfb\u52a0\u5e78\u8fd0\u7b26(\u53ef\u9009)"
        }, {
            "\u8bf7\u6dfb\u52a0\u60a8\u60f3\u8981\u5347\u7ea7\u7684\u88c5\u5907\u3002\u5347\u7ea7\u63d0\u5347\u7684\u662f\u60a8\u88c5\u5907\u7684\u57fa\u7840\u653b\u9632\u503c\uff01", "\u5347\u7ea7\u62a4\u7b26\u53ef\u4ee5\u4f7f\u60a8\u7684\u5347\u7ea7\u5931\u8d25\u65f6\uff0c\u88c5\u5907\u6240\u906d\u53d7\u7684\u7b49\u7ea7\u635f\u5931\u51cf\u5c111\u7ea7\u3002", ""
        }
    };
    /**
     * Three entries, one per entry of roleMenuLabels by count.
     */
    public static final String roleMenuTips[] = {
        "\u9009\u62e9<\u8fdb\u5165\u6e38\u620f>\u5c06\u8bfb\u53d6\u5f53\u524d\u89d2\u8272\u8fdb\u5165\u6e38\u620f", "\u9009\u62e9<\u5220\u9664\u89d2\u8272>\u7cfb\u7edf\u5c06\u5220\u9664\u8be5\u89d2\u8272\u6240\u6709\u4fe1\u606f,\u5220\u9664\u540e\u65e0\u6cd5\u6062\u590d", "\u9009\u62e9<\u590d\u4f4d>\u7cfb\u7edf\u5c06\u6062\u590d\u89d2\u8272\u5728\u6e38\u620f\u4e2d\u7684\u4e00\u5207\u6545\u969c\u73b0\u8c61\uff0c\u6062\u590d\u540e\u5c06\u51fa\u73b0\u5728\u5f53\u524d\u5730\u56fe\u7684\u590d\u6d3b\u70b9\u5904"
    };
    /**
     * Three entries, indexes 0 to 2.
     */
    public static final String refineHintTexts[] = {
        "\u8bf7\u9009\u62e9\u60a8\u60f3\u8981\u70bc\u5316\u7684\u88c5\u5907\u3002\u60a8\u53ef\u5c06\u70bc\u5316\u76ee\u6807\u88c5\u5907\u7684\u5f3a\u5316\u7b49\u7ea7\u63d0\u5347\u81f3\u70bc\u5316\u6750\u6599\u88c5\u5907\u7684\u5f3a\u5316\u7b49\u7ea7\uff01", "\u8bf7\u9009\u62e9\u60a8\u8981\u6dfb\u52a0\u7684\u70bc\u5316\u6750\u6599\u88c5\u5907\uff0c\u901a\u8fc7\u70bc\u5316\u60a8\u53ef\u5c06\u70bc\u5316\u6750\u6599\u88c5\u5907\u7684\u5f3a\u5316\u7b49\u7ea7\u8f6c\u79fb\u81f3\u70bc\u5316\u76ee\u6807\u88c5\u5907\u4e0a\uff0c\u70bc\u5316\u6210\u529f\u540e\u70bc\u5316\u6750\u6599\u88c5\u5907\u5c06\u6c38\u4e45\u6d88\u5931\u3002", "\u70bc\u5316\u7684\u88c5\u5907\u7b49\u7ea7\u5c06\u88ab\u63d0\u5347\u4e3a\u70bc\u5316\u6750\u6599\u88c5\u5907\u7684\u7b49\u7ea7,\u70bc\u5316\u540e\u88c5\u5907\u5c06\u88ab\u7ed1\u5b9a!"
    };
    /**
     * Four entries; entries 2 and 3 include ASCII parentheses as part of the text.
     */
    public static final String refineMaterialLabels[] = {
        "\u70bc\u5316\u76ee\u6807\u88c5\u5907", "\u70bc\u5316\u6750\u6599\u88c5\u5907", "\u7cbe\u5143(\u81ea\u52a8\u6dfb\u52a0)", "\u70bc\u5316\u77f3(\u81ea\u52a8\u6dfb\u52a0)"
    };

    /**
     * Runs once, after every static field initializer above it, because Java executes static
     * initializers and static field initializers in source order. No earlier initializer reads
     * worldChannelNames or shortChannelPrefixes, so none of them sees these fields as null.
     */
    static 
    {
        // Five entries, the same count as shortChannelPrefixes.
        worldChannelNames = (new String[] {
            "\u4e16\u754c", "\u5450\u558a", "\u56fd\u5bb6", "\u961f\u4f0d", "\u5e2e\u4f1a"
        });
        // Each entry is the first character of the worldChannelNames entry at the same index, so
        // indexes 0 to 4 pair the two arrays. Editing one array without the other breaks that
        // pairing.
        shortChannelPrefixes = (new String[] {
            "\u4e16", "\u5450", "\u56fd", "\u961f", "\u5e2e"
        });
    }
}
