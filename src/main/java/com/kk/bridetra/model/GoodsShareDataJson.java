/*
 * A read-only reply bean; result bundles the share page and the goods item.
 */
package com.kk.bridetra.model;

/** Reply of the share route: the goods item to share and the page the share points to. */
public class GoodsShareDataJson extends BaseModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String shareUrl;
        private GoodsVOBean goodsVO;

        public String getShareUrl() {
            return shareUrl;
        }

        public GoodsVOBean getGoodsVO() {
            return goodsVO;
        }

        /**
         * Adds nothing to JdGoodsVOModel, so it reads exactly like any other goods item.
         */
        public static class GoodsVOBean extends JdGoodsVOModel {
        }
    }
}
