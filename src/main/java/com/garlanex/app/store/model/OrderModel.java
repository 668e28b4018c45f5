package com.garlanex.app.store.model;

/**
 * An order the server created; pay_data names what is bought (for a font, its id).
 */
public class OrderModel {
    private String order_id;
    private String pay_data;

    public String getOrder_id() {
        return order_id;
    }

    public String getPay_data() {
        return pay_data;
    }
}
