/*
 * An order comes from Gson or from the ten-argument constructor. Either way, the id is the only
 * value that can be changed afterwards. Serializing an order also writes its nested products,
 * address, seller and express, so those types must stay Serializable.
 */
package com.norririx.norririx.entity.order;

import com.norririx.norririx.entity.AddressPojo;
import com.norririx.norririx.entity.product.ProductPojo;
import com.norririx.norririx.entity.product.SellerPojo;

import java.io.Serializable;
import java.util.List;

/**
 * An order, filled by Gson from the order replies (new order, ORDER_DETAILS_URL,
 * SHOW_REFERENCE_ORDERS_URL) or built from ORDER_LIST_URL by the ten-argument constructor.
 * Times are Unix seconds; money is in cents; status, refund and pay_type are integer strings.
 */
public class OrderPojo implements Serializable {
    private String id;
    private String total_money;//分
    private String refund;
    /**
     * The times are primitive longs, so an absent JSON key leaves 0 rather than null, and 0 also
     * stands for a missing time.
     */
    private long time;
    private String pay_type;
    private long expire_time;
    private long auto_complete_time;
    private String status;
    private RefundExpress express;
    /**
     * When set by the constructor, this is the caller's list, kept by reference.
     */
    private List<ProductPojo> products;
    private AddressPojo customer_address;
    private String comment;//订单备注
    private SellerPojo seller;
    private String chat_username;
    private String chat_id;
    /**
     * type is a primitive int, so it reads 0 when the reply lacks it.
     */
    private int type;
    private String demand_id;

    /**
     * Gson can build instances through this no-argument constructor and then set the fields by
     * reflection.
     */
    public OrderPojo() {
    }

    /**
     * Sets only these ten fields. customer_address, comment, seller, chat_username, chat_id and
     * demand_id stay null, and type stays 0, on an order built this way.
     */
    public OrderPojo(String id, String total_money, String refund, long time, String pay_type, long expire_time, long auto_complete_time, String status, RefundExpress express, List<ProductPojo> products) {
        this.id = id;
        this.total_money = total_money;
        this.refund = refund;
        this.time = time;
        this.pay_type = pay_type;
        this.expire_time = expire_time;
        this.auto_complete_time = auto_complete_time;
        this.status = status;
        this.express = express;
        this.products = products;
    }

    public String getId() {
        return id;
    }

    /**
     * The only setter, so the id alone can be replaced after construction.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getTotal_money() {
        return total_money;
    }

    public String getRefund() {
        return refund;
    }

    public long getTime() {
        return time;
    }

    public String getPay_type() {
        return pay_type;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public long getAuto_complete_time() {
        return auto_complete_time;
    }

    public String getStatus() {
        return status;
    }

    public RefundExpress getExpress() {
        return express;
    }

    public List<ProductPojo> getProducts() {
        return products;
    }

    public AddressPojo getCustomer_address() {
        return customer_address;
    }

    public String getComment() {
        return comment;
    }

    public SellerPojo getSeller() {
        return seller;
    }

    public String getChat_username() {
        return chat_username;
    }

    public String getChat_id() {
        return chat_id;
    }

    public int getType() {
        return type;
    }

    public String getDemand_id() {
        return demand_id;
    }
}
