/*
 * Read-only: every field of ResultBean is an int reachable only through its getter.
 */
package com.kk.bridetra.model;

/**
 * Reply of the treasure-box routes (random task, open box): the box's task, its state and, once
 * opened, the coins it gave and the bonus for watching a video.
 */
public class RandomTaskModel extends BaseModel {
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private int id;
        /** 0 closed (counting down), 1 ready to open, 2 none left. */
        private int taskStatus;
        /** Seconds until the box can be opened. */
        private int remainTime;
        private int reward;
        private int finalRewardAdd;

        public int getId() {
            return id;
        }

        public int getTaskStatus() {
            return taskStatus;
        }

        public int getRemainTime() {
            return remainTime;
        }

        public int getReward() {
            return reward;
        }

        public int getFinalRewardAdd() {
            return finalRewardAdd;
        }
    }
}
