/*
 * Both reply shapes share ResultModel, so each caller reads only the lists its request fills. The
 * other lists are not initialised here, so they can be null.
 */
package com.kk.bridetra.model;

import java.util.List;

/**
 * Reply of the goods list route: the categories and banners of the home tab, or one page of a
 * category's goods with the listId to send back for the next page.
 */
public class SaveMoneyModel extends BaseModel {
    private ResultModel result;

    public ResultModel getResult() {
        return result;
    }

    public static class ResultModel {
        private List<DiscountGoodsConfigModel> goodsCatalogs;
        /**
         * Banners reuse DiscoverActiveListModel.ActiveModel, the same type as the home tab's
         * banner list.
         */
        private List<DiscoverActiveListModel.ActiveModel> banners;
        private List<JdGoodsVOModel> goods;
        /**
         * An opaque paging token: send it back unchanged to get the next page of the same
         * category.
         */
        private String listId;
        private int changedNum;

        public List<DiscountGoodsConfigModel> getGoodsCatalogs() {
            return goodsCatalogs;
        }

        public List<DiscoverActiveListModel.ActiveModel> getBanners() {
            return banners;
        }

        public List<JdGoodsVOModel> getGoods() {
            return goods;
        }

        public String getListId() {
            return listId;
        }

        public int getChangedNum() {
            return changedNum;
        }
    }

    /** One category tab. */
    public static class DiscountGoodsConfigModel {
        /**
         * Identifies the category; tabName is the label shown on its tab.
         */
        private int id;
        private String tabName;

        public int getId() {
            return id;
        }

        public String getTabName() {
            return tabName;
        }
    }
}
