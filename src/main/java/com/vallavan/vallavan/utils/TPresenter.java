/*
 * Holds the screen callback that presenters report to; a presenter built with the no-argument
 * constructor has none until setITViewUpdate is called.
 */
package com.vallavan.vallavan.utils;

/**
 * Presenter基类，创建Presenter基本包括两个类，一个presenter，一个接口类viewupdate
 */
public class TPresenter{
    public TViewUpdate ifViewUpdate;
    public TPresenter(){}
    public TPresenter(TViewUpdate ifViewUpdate){
        this.ifViewUpdate = ifViewUpdate;
    }
    public void setITViewUpdate(TViewUpdate ifViewUpdate){
        this.ifViewUpdate = ifViewUpdate;
    }
}
