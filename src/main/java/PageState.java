/**
 * One level of the page stack: the entry index, the page type (0 menu,
 * 1 chapter prompt, 2 verse prompt, 3 text, 4 options, 5 about, 6 help,
 * 7 screen metrics, 8 hardware string) and the position, the first item or
 * line shown.
 */
public final class PageState {
    private int index;
    private int type;
    private int position;

    /**
     * @param canvas
     *            the canvas that keeps the page stack
     */
    public PageState(BookCanvas canvas) {
    }

    public static void setIndex(PageState state, int index) {
        state.index = index;
    }

    public static int getIndex(PageState state) {
        return state.index;
    }

    public static void setType(PageState state, int type) {
        state.type = type;
    }

    public static int getType(PageState state) {
        return state.type;
    }

    public static void setPosition(PageState state, int position) {
        state.position = position;
    }

    public static int getPosition(PageState state) {
        return state.position;
    }

    /** Move the position back by count items or lines. */
    public static void moveBack(PageState state, int count) {
        state.position = state.position - count;
    }

    /** Move the position forward by count items or lines. */
    public static void moveForward(PageState state, int count) {
        state.position = state.position + count;
    }
}
