/*
 * Gson reads the choices from the key recharge_list. Because the list starts empty,
 * getRechargeList returns an empty list rather than null when that key is absent.
 */
package com.garlanex.app.store.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The recharge price choices.
 */
public class RechargeModel {
    @SerializedName("recharge_list")
    private List<RechargeListBean> rechargeList = new ArrayList<>();

    public List<RechargeListBean> getRechargeList() {
        return rechargeList;
    }

    /**
     * Each choice keeps a name, id, price and selected flag, but only the name and the selected
     * flag can be read back.
     */
    public static class RechargeListBean {
        private String name;
        private String id;
        private int price;
        private boolean selected;

        public RechargeListBean(String name, String id, int price, boolean selected) {
            this.name = name;
            this.id = id;
            this.price = price;
            this.selected = selected;
        }

        public String getName() {
            return name;
        }

        public boolean isSelected() {
            return selected;
        }
    }
}
