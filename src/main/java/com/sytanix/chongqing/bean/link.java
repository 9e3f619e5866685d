/*
 * Plain holder for one entry with an int id, a name, a URL, a type and an icon string. It has a
 * getter and setter for each, plus a one-line toString().
 */
package com.sytanix.chongqing.bean;

public class link {

    /**
     * An int, so it reads 0 when never set, while the String fields read null.
     */
    private int Id;
    private String Name;
    private String Url;
    private String Type;
    private String Icon;

    public int getId() {
        return Id;
    }

    public void setId(int Id) {
        this.Id = Id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String Url) {
        this.Url = Url;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getIcon() {
        return Icon;
    }

    public void setIcon(String Icon) {
        this.Icon = Icon;
    }

    @Override
    public String toString() {
        // Quotes the strings but not Id. With Id 3 and everything else unset, the output starts
        // link{Id=3, Name='null'.
        return "link{" +
                "Id=" + Id +
                ", Name='" + Name + '\'' +
                ", Url='" + Url + '\'' +
                ", Type='" + Type + '\'' +
                ", Icon='" + Icon + '\'' +
                '}';
    }
}
