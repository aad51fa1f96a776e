package com.vallavan.vallavan.entity;

/**
 * 报修设备分类: the same answer shape as the property list (errcode, errmsg, list of id and name).
 */
public class ReserveType extends ComproPerty {
}
