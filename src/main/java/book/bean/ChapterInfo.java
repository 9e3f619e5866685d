package book.bean;

/** One chapter of GetBookChapterInfoList: its title and text. */
public class ChapterInfo {
    private String ChapterName;
    private String Content;

    public String getChapterName() {
        return ChapterName;
    }

    public String getContent() {
        return Content;
    }
}
