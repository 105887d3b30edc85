package com.misaren.explorer.data.bean.explorer;

import java.util.List;

/**
 * 热门搜索: groups of search terms. The adapter reads the public fields directly.
 */
public class HotSearch {

    /** 一组热词 */
    public static class Classify {

        public String title;
        public List<Des> des;

        /** 一个热词; isSelect marks the tapped one */
        public static class Des {

            public String des;
            public boolean isSelect;
        }
    }
}
