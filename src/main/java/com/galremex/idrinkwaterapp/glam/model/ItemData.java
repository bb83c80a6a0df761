/*
 * Holds the text values for one displayed item, such as its name, price, picture URLs,
 * descriptions and buy URL, each as a plain String with a getter and setter. No value is checked
 * or converted, so null, empty or price text in any format is stored exactly as given.
 */
package com.galremex.idrinkwaterapp.glam.model;

public class ItemData{
    private String itemname;
    private String itemprice;
    private String itemhilight;
    private String itemsubtitle;
    private String itempicurl_s;
    private String itempicurl_l;
    private String itemdesc1;
    private String itemdesc2;
    private String itemdesc3;
    /**
     * The buy URL is kept as text; nothing here parses or validates it.
     */
    private String itembuyurl;


    /**
     * All ten arguments are positional Strings, so swapping two still compiles. itemhilight is the
     * third argument and itemsubtitle the fourth, and the small picture URL comes before the large
     * one. Each value passes through its setter, so any check added to a setter also applies here.
     */
    public ItemData(String itemname,String itemprice, String itemhilight, String itemsubtitle,String itempicurl_s,String itempicurl_l,String itemdesc1,String itemdesc2,String itemdesc3,String itembuyurl){
        setItemname(itemname);
        setItemprice(itemprice);
        setItemhilight(itemhilight);
        setItemsubtitle(itemsubtitle);
        setItempicurl_s(itempicurl_s);
        setItempicurl_l(itempicurl_l);
        setItemdesc1(itemdesc1);
        setItemdesc2(itemdesc2);
        setItemdesc3(itemdesc3);
        setItembuyurl(itembuyurl);
    }

    public String getItemname() {
        return itemname;
    }

    public void setItemname(String itemname) {
        this.itemname = itemname;
    }

    public String getItemprice() {
        return itemprice;
    }

    public void setItemprice(String itemprice) {
        this.itemprice = itemprice;
    }

    public String getItemsubtitle() {
        return itemsubtitle;
    }

    public void setItemsubtitle(String itemsubtitle) {
        this.itemsubtitle = itemsubtitle;
    }

    public String getItempicurl_s() {
        return itempicurl_s;
    }

    public void setItempicurl_s(String itempicurl_s) {
        this.itempicurl_s = itempicurl_s;
    }

    public String getItempicurl_l() {
        return itempicurl_l;
    }

    public void setItempicurl_l(String itempicurl_l) {
        this.itempicurl_l = itempicurl_l;
    }

    public String getItemdesc1() {
        return itemdesc1;
    }

    public void setItemdesc1(String itemdesc1) {
        this.itemdesc1 = itemdesc1;
    }

    public String getItemdesc2() {
        return itemdesc2;
    }

    public void setItemdesc2(String itemdesc2) {
        this.itemdesc2 = itemdesc2;
    }

    public String getItemdesc3() {
        return itemdesc3;
    }

    public void setItemdesc3(String itemdesc3) {
        this.itemdesc3 = itemdesc3;
    }

    public String getItembuyurl() {
        return itembuyurl;
    }

    public void setItembuyurl(String itembuyurl) {
        this.itembuyurl = itembuyurl;
    }

    public String getItemhilight() {
        return itemhilight;
    }

    public void setItemhilight(String itemhilight) {
        this.itemhilight = itemhilight;
    }
}
