package exam.bean;

/** One item of a ThemeInfo; nothing in the app reads its contents. */
public class ItemInfo {
}
