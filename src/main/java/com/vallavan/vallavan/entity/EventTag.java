/*
 * Carries a set of untyped tag values (strings, ints, a boolean) as one mutable object; each field
 * is read and written on its own through its getter and setter, with no checks or links between
 * fields.
 */
package com.vallavan.vallavan.entity;

public class EventTag {
    /**
     * Only field with an explicit default: it starts as an empty string, while str_tag1 to
     * str_tag3 start as null and the int and boolean fields start as 0 and false.
     */
    private String str_tag = "";
    private int int_tag;
    private int int_flag;//防止重复


    private boolean bo_tag;
    private int int_tag1;
    private String str_tag1;

    //疑问方法：根据字典:是否维修（修改页面最后显示）
    private String str_tag2;
    //记录是否维修页面/1表示从重复点击跳转维修页面，2表示正常添加工单 ,3表示图片数量不对
    private String str_tag3;

    public String getStr_tag2() {
        return str_tag2;
    }

    public void setStr_tag2(String str_tag2) {
        this.str_tag2 = str_tag2;
    }

    public String getStr_tag3() {
        return str_tag3;
    }

    public void setStr_tag3(String str_tag3) {
        this.str_tag3 = str_tag3;
    }

    public int getInt_tag1() {
        return int_tag1;
    }

    public void setInt_tag1(int int_tag1) {
        this.int_tag1 = int_tag1;
    }

    public String getStr_tag1() {
        return str_tag1;
    }

    public void setStr_tag1(String str_tag1) {
        this.str_tag1 = str_tag1;
    }

    public String getStr_tag() {
        return str_tag;
    }

    public void setStr_tag(String str_tag) {
        this.str_tag = str_tag;
    }

    public int getInt_tag() {
        return int_tag;
    }

    public void setInt_tag(int int_tag) {
        this.int_tag = int_tag;
    }

    public boolean isBo_tag() {
        return bo_tag;
    }

    public void setBo_tag(boolean bo_tag) {
        this.bo_tag = bo_tag;
    }

    public int getInt_flag() {
        return int_flag;
    }

    public void setInt_flag(int int_flag) {
        this.int_flag = int_flag;
    }
}
