package com.callafen.wegrow.model.list;

/**
 * One cell of the home grid: its picture and title.
 */
public class MenuDataSet {
    int imgRes;
    String title;

    public MenuDataSet(int imgRes, String title) {
        this.imgRes = imgRes;
        this.title = title;
    }

    public int getImgRes() {
        return imgRes;
    }

    public String getTitle() {
        return title;
    }
}
