/*
 * Holds one list entry: an integer id, a title, a type string, a double target and an optional
 * nested options block. The constructor sets everything except the options, which stay null until
 * setOptions is called. The nested OptionsBean pairs an option count, kept as a string, with a
 * list of OptionItemsBean entries, and its getter returns the stored list reference itself.
 */
package exam.bean;

import java.util.List;

public class ListInfo {

    private int Id;
    private String Title;
    private String Type;
    private double Target;
    /**
     * The constructor does not set this field, so getOptions returns null until setOptions runs.
     */
    private OptionsBean Options;

    public ListInfo(int id, String title, String type, double target) {
        Id = id;
        Title = title;
        Type = type;
        Target = target;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public double getTarget() {
        return Target;
    }

    public void setTarget(double target) {
        Target = target;
    }

    public OptionsBean getOptions() {
        return Options;
    }

    public void setOptions(OptionsBean options) {
        Options = options;
    }

    public static class OptionsBean {

        private String OptionCount;
        private List<OptionItemsBean> OptionItems;

        public String getOptionCount() {
            return OptionCount;
        }

        public void setOptionCount(String optionCount) {
            OptionCount = optionCount;
        }

        public List<OptionItemsBean> getOptionItems() {
            return OptionItems;
        }

        public void setOptionItems(List<OptionItemsBean> optionItems) {
            OptionItems = optionItems;
        }


    }
}
