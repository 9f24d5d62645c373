package com.norririx.norririx.hx.beans;

import com.norririx.norririx.entity.product.ProductPojo;

import java.io.Serializable;

/**
 * A chat's subject handed between screens (Intent extra "chatBase"): the product talked about.
 */
public class ChatBean implements Serializable {

	private ProductPojo product;

	public ProductPojo getProduct() {
		return product;
	}

	public void setProduct(ProductPojo product) {
		this.product = product;
	}
}
