/*
 * Holder for a tip's text with its source book name and index, all strings.
 */
package com.galremex.idrinkwaterapp.model;

public class TipItem {
	private String originBook;
	private String textContent;
	private String bookIndex;

	/**
	 * Parameter order is text, index, book, which differs from field order.
	 */
	public TipItem(String textContent, String bookIndex, String originBook){
		this.bookIndex = bookIndex;
		this.originBook = originBook;
		this.textContent = textContent;
	}
	
	/**
	 * Leaves every field null until the setters are called.
	 */
	public TipItem() {

	}
	
	/**
	 * Returns originBook; getTipIndex likewise returns bookIndex.
	 */
	public String getBookName() {
		return originBook;
	}
	public void setOriginBook(String originBook) {
		this.originBook = originBook;
	}
	public String getTextContent() {
		return textContent;
	}
	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}
	public String getTipIndex() {
		return bookIndex;
	}
	public void setBookIndex(String bookIndex) {
		this.bookIndex = bookIndex;
	}

}
