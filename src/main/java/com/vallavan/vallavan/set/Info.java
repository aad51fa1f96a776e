package com.vallavan.vallavan.set;

/**
 * 图片查看器中图片的位置信息
 */
public class Info {
}
