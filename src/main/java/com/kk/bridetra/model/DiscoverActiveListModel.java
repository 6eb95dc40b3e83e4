/*
 * Not a reply itself: it has no fields and does not extend BaseModel. It only holds ActiveModel,
 * which SaveMoneyModel's result lists as banners.
 */
package com.kk.bridetra.model;

/** The home tab's banners. */
public class DiscoverActiveListModel {

    /** One banner: its picture and the goods page it opens. */
    public static class ActiveModel {
        private int id;
        private String icon;
        private String activityContent;
        /**
         * A String, so the id is kept as text.
         */
        private String skuId;
        private int sourceType;

        public int getId() {
            return id;
        }

        public String getIcon() {
            return icon;
        }

        public String getActivityContent() {
            return activityContent;
        }

        public String getSkuId() {
            return skuId;
        }

        public int getSourceType() {
            return sourceType;
        }
    }
}
