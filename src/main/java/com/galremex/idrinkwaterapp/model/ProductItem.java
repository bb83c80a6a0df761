package com.galremex.idrinkwaterapp.model;

public class ProductItem {

	private String prodid;
	private String prodname;
	private String price;

	public ProductItem(String prodid, String prodname, String price) {
		this.prodid = prodid;
		this.prodname = prodname;
		this.price = price;
	}

	public String getProdid() {
		return prodid;
	}

	public String getProdname() {
		return prodname;
	}

	public String getPrice() {
		return price;
	}
}
