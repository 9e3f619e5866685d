/*
 * Pairs an option's display title with its string id; the constructor takes the title first and
 * then the id, and setters can replace either later.
 */
package exam.bean;

public class OptionItemsBean {

    private String OptionTitle;
    private String OptionId;

    public String getOptionId() {
        return OptionId;
    }

    public void setOptionId(String optionId) {
        OptionId = optionId;
    }

    public String getOptionTitle() {
        return OptionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        OptionTitle = optionTitle;
    }

    public OptionItemsBean(String optionTitle, String optionId) {
        OptionTitle = optionTitle;
        OptionId = optionId;
    }
}
