/*
 * A mutable, serializable record of one product: plain fields with getters and setters, plus
 * several constructors that each fill a different subset of fields. No method computes anything or
 * checks its input. Every value is stored and returned as given, so a field that no constructor or
 * setter has written stays null for references and 0 for the int and long fields. Seller details
 * sit in a nested SellerPojo, and related demand and image data are held by reference in demand
 * and images.
 */
package com.norririx.norririx.entity.product;

import com.norririx.norririx.entity.DemandPojo;
import com.norririx.norririx.entity.plaza.CoverImagePoJo;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization writes the whole object graph, so any non-null demand, seller and image
 * elements must also be serializable, or writeObject throws NotSerializableException.
 */
public class ProductPojo implements Serializable {
    private String id;
    /**
     * Price is a String, so nothing here formats it or does arithmetic on it; callers that compare
     * or sum prices must parse it themselves.
     */
    private String price;
    private String materialId;
    private String lock_id;
    private String title;//商品title
    /**
     * demand_id and demandId are separate fields with separate accessors. Setting one leaves the
     * other unchanged, so a reader must use the same field the writer filled.
     */
    private String demand_id;
    private String cover_image;//商品封面图
    /**
     * time and return_deadline are Strings, while first_available_time, next_available_time and
     * order_deadline are longs that default to 0 when unset.
     */
    private String time;
    private String zsb_price;
    private String comment;
    private String type;
    private int state;//商品状态
    /**
     * status is distinct from state. No constructor sets status, so it stays 0 until setStatus
     * runs, whereas state is filled by the ten- and seven-argument constructors.
     */
    private int status;
    /**
     * amount is a long; the fifteen-argument constructor takes it as an int and widens it.
     */
    private long amount;
    private long first_available_time;
    private long next_available_time;//开始时间
    private long order_deadline;
    private String order_id;
    private String chat_id;
    private String tags;
    private String subtitle;
    private String demandId ;

    /**
     * No constructor takes width or height, so both read 0 until their setters are called.
     */
    private int width;
    private int height;
    private String flash_product_id;
    /**
     * Only setDemand assigns demand; every constructor leaves it null.
     */
    private DemandPojo demand;
    private String return_deadline;
    private int support_zsb;
    private String share_url;
    private String favourite_count;//收藏数
    private int is_favourite;//是否被收藏

    private String zsb_description;
    private String showId;

    /**
     * Only the fifteen-argument constructor or setSeller fills seller; otherwise it is null.
     */
    private SellerPojo seller;

    private String introduction;
    /**
     * The caller's list reference is stored as is, so later changes to that list show through
     * getImages.
     */
    private List<CoverImagePoJo> images;
    /**
     * Leaves every field at its default, so all data must come through setters.
     */
    public ProductPojo() {
    }

    public int getSupport_zsb() {
        return support_zsb;
    }

    public String getReturn_deadline() {
        return return_deadline;
    }

    public void setReturn_deadline(String return_deadline) {
        this.return_deadline = return_deadline;
    }

    public void setSupport_zsb(int support_zsb) {
        this.support_zsb = support_zsb;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public DemandPojo getDemand() {
        return demand;
    }

    public void setDemand(DemandPojo demand) {
        this.demand = demand;
    }

    public String getDemand_id() {
        return demand_id;
    }

    public void setDemand_id(String demand_id) {
        this.demand_id = demand_id;
    }

    public String getChat_id() {
        return chat_id;
    }

    public void setChat_id(String chat_id) {
        this.chat_id = chat_id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setNext_available_time(long next_available_time) {
        this.next_available_time = next_available_time;
    }

    public long getNext_available_time() {
        return next_available_time;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public int getIs_favourite() {
        return is_favourite;
    }

    public void setIs_favourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Returns demandId, not demand_id; nothing in this class copies a value between the two.
     */
    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Sets only id and title; everything else keeps its default.
     */
    public ProductPojo(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * The argument order differs from the field order, with amount second and price sixth, so
     * positional calls must follow this signature exactly. It sets no materialId, tags,
     * introduction, images or seller.
     */
    public ProductPojo(String id, long amount, String subtitle, long first_available_time, String favourite_count,
                       String price, String title, String cover_image, long next_available_time, int state) {
        this.id = id;
        this.amount = amount;
        this.subtitle = subtitle;
        this.first_available_time = first_available_time;
        this.favourite_count = favourite_count;
        this.price = price;
        this.title = title;
        this.cover_image = cover_image;
        this.next_available_time = next_available_time;
        this.state = state;
    }

    public String getMaterialId() {
        return materialId;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    /**
     * This is the only constructor that sets materialId, tags, introduction, images, is_favourite
     * and seller. The int amount is widened to long, so values above Integer.MAX_VALUE cannot be
     * passed here, and state is left at 0.
     */
    public ProductPojo(String id, long first_available_time, String favourite_count, String price, String title,
                       String subtitle, String cover_image, long next_available_time, int amount, String materialId, String tags, String introduction,
                       List<CoverImagePoJo> images, int is_favourite, SellerPojo seller) {

        this.id = id;
        this.first_available_time = first_available_time;
        this.favourite_count = favourite_count;
        this.price = price;
        this.title = title;
        this.subtitle = subtitle;
        this.cover_image = cover_image;
        this.next_available_time = next_available_time;
        this.amount = amount;
        this.materialId = materialId;
        this.tags = tags;
        this.introduction = introduction;
        this.images = images;
        this.is_favourite = is_favourite;
        this.seller = seller;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public List<CoverImagePoJo> getImages() {
        return images;
    }

    public void setImages(List<CoverImagePoJo> images) {
        this.images = images;
    }

    /**
     * A second accessor pair for the same is_favourite field as getIs_favourite and
     * setIs_favourite, so a write through either pair is seen by both.
     */
    public int getIsFavourite() {
        return is_favourite;
    }

    public void setIsFavourite(int is_favourite) {
        this.is_favourite = is_favourite;
    }

    public SellerPojo getSeller() {
        return seller;
    }

    public void setSeller(SellerPojo seller) {
        this.seller = seller;
    }

    /**
     * Sets type along with id, title, price and cover_image; order_id stays null.
     */
    public ProductPojo(String id, String title, String price, String cover_image, String type) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.cover_image = cover_image;
        this.type = type;
    }

    /**
     * Here the fourth argument goes to order_id, type is fifth and the cover image sixth, unlike
     * the five-argument form. Example: new ProductPojo(id, t, p, "o1", "x", "img") gives order_id
     * "o1", type "x" and cover_image "img".
     */
    public ProductPojo(String id, String title, String price, String orderid, String type, String coverImag) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.order_id = orderid;
        this.cover_image = coverImag;
        this.type = type;
    }

    /**
     * The sixth argument is stored in next_available_time and the last in state. Unlike the
     * ten-argument form, this one leaves amount, subtitle and favourite_count unset.
     */
    public ProductPojo(String id, long first_available_time, String price, String title, String cover_image,
                       long next_acailableTime, int state) {
        this.id = id;
        this.title = title;
        this.price = price;
        this.cover_image = cover_image;
        this.next_available_time = next_acailableTime;
        this.state = state;
        this.first_available_time = first_available_time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_image() {
        return cover_image;
    }

    public void setCover_image(String cover_image) {
        this.cover_image = cover_image;
    }

    public long getFirst_available_time() {
        return first_available_time;
    }

    public void setFirst_available_time(long first_available_time) {
        this.first_available_time = first_available_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * comment, order_deadline, lock_id, flash_product_id, zsb_description, showId and zsb_price
     * are never set by a constructor, so they hold null or 0 until their setters run.
     */
    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public long getOrder_deadline() {
        return order_deadline;
    }

    public void setOrder_deadline(long order_deadline) {
        this.order_deadline = order_deadline;
    }

    public String getLock_id() {
        return lock_id;
    }

    public void setLock_id(String lock_id) {
        this.lock_id = lock_id;
    }

    public String getFlash_product_id() {
        return flash_product_id;
    }

    public void setFlash_product_id(String flash_product_id) {
        this.flash_product_id = flash_product_id;
    }

    public String getFavourite_count() {
        return favourite_count;
    }

    public void setFavourite_count(String favourite_count) {
        this.favourite_count = favourite_count;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public String getZsb_description() {
        return zsb_description;
    }

    public void setZsb_description(String zsb_description) {
        this.zsb_description = zsb_description;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    /**
     * zsb_price is a String independent of price, and nothing here derives one from the other.
     */
    public String getZsb_price() {
        return zsb_price;
    }

    public void setZsb_price(String zsb_price) {
        this.zsb_price = zsb_price;
    }
}
