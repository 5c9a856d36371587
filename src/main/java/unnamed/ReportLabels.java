package unnamed;

/**
 * Hint texts and content report labels.
 */
public final class ReportLabels {
    public static final String muteHint = StringUtil.join(new String[] {
        "To mute the volume press ", "0"
    }, '\u0001');
    public static final String shareHint = StringUtil.join(new String[] {
        "To share this video press ", "6"
    }, '\u0001');
    public static final String replayHint = StringUtil.join(new String[] {
        "To watch again select ", "p"
    }, '\u0001');
    public static final String relatedHint = StringUtil.join(new String[] {
        "For related videos press ", "7"
    }, '\u0001');

    public static final String reportCategories[] = {
        "Sexual Content",
        "Violent or Repulsive Content",
        "Hateful or Abusive Content",
        "Harmful Dangerous Acts",
        "Infringes My Rights",
        "Spam"
    };

    /** Subcategories/reasons for each main category. */
    public static final String sexualSubtypes[] = {
        "Graphical Sexual Activity",
        "Nudity",
        "Suggestive, But Without Nudity",
        "Other Sexual Content"
    };

    public static final String violenceSubtypes[] = {
        "Adults Fighting",
        "Physical Attack",
        "Minors Fighting",
        "Animal Abuse",
        "Shocking or Disgusting Content"
    };

    public static final String hateSubtypes[] = {
        "Promotes Hatred or Violence",
        "Bullying"
    };

    public static final String dangerSubtypes[] = {
        "Drug Abuse",
        "Abuse of Fire or Explosives",
        "Other Dangerous Acts"
    };

    public static final String rightsSubtypes[] = {
        "Infringes My Copyright",
        "Invades My Privacy",
        "Reveals Personal Information"
    };
}
