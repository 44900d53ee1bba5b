package com.gardadex.bodyfatscale.bean;

public class PageModel {
    /**
     * 页码
     */
    public static final String KEY_PAGE_NOW = "page_now";
    /**
     * 一页的条目
     */
    public static final String KEY_PAGE_SIZE = "page_size";

    /**
     * 当前页码
     */
    public int pageNow;

    /**
     * 一页单位
     */
    public int pageSize;

    /**
     * 是否页面结束
     */
    public boolean isPageEnd;

    /**
     * 是否进入刷新状态
     */
    private boolean tempIsRefresh;
    /**
     * When true the next checkNeedRequest goes back to page 1; when false it moves one page on.
     */
    public boolean isRefresh;
    /**
     * 暂存 页数
     */
    private int tempPageNow;
    /**
     * 是否页面结束  暂存
     */
    private boolean tempIsPageEnd;
    public boolean isApiRequesting;


    public PageModel() {

    }

    /**
     * tempPageNow starts at pageNow and tempIsPageEnd at false, so revert before any request
     * restores the start state.
     */
    public PageModel(int pageNow, int pageSize, boolean isPageEnd) {
        this.pageNow = pageNow;
        this.pageSize = pageSize;
        this.isPageEnd = isPageEnd;
        tempIsRefresh = true;
        isRefresh = true;
        tempPageNow = this.pageNow;
        tempIsPageEnd = false;
        isApiRequesting = false;
    }

    public static PageModel createDefault() {
        return new PageModel(1, 20, false);
    }



    /**
     * Saves pageNow and isPageEnd, then moves to page 1 on refresh or the next page on load.
     * Returns false only on a load after the end was reached, and then keeps pageNow. E.g. load at
     * page 3 sets 4.
     */
    public boolean checkNeedRequest() {
        if (isRefresh) {// 刷新操作
            tempPageNow = pageNow;
            pageNow = 1;
            tempIsPageEnd = isPageEnd;
            isPageEnd = false;
        } else {// 加载操作
            tempPageNow = pageNow;
            pageNow ++;
            tempIsPageEnd = isPageEnd;
        }
        if (isPageEnd) {
            pageNow = tempPageNow;
            return false;
        }
        return true;
    }


    /**
     * Restores what the last checkNeedRequest saved: refresh from page 5, then revert, gives page
     * 5 and the old isPageEnd.
     */
    public void revert() {
        this.pageNow = tempPageNow;
        this.isPageEnd = tempIsPageEnd;
    }
}
