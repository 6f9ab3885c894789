/*
 * Serializable group of product entries: its own key, text, value and type, plus a data list of
 * BaseInfo rows; toString reports only the row count.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductInfoItem  implements Serializable{
	private static final long serialVersionUID =2L;
   public String key;
   public String text;
   public String value;
   public int type;
   //基本信息
   public ArrayList<BaseInfo> data=new ArrayList<BaseInfo>();
@Override
public String toString() {
	return "ProductInfoItem [key=" + key + ", text=" + text + ", value="
			+ value + ", type=" + type + ", data=" + data.size() + "]";
}
}
