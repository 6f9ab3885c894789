/*
 * Serializable model of one scanned product, filled field by field by other code. Most getters
 * scan the BaseInfo entries, match on key or display text, and return or concatenate the value,
 * url or color of the matches. The date getters and getinfo(String) instead search the data list
 * inside each ProductInfoItem in ProductInfo. Match policies differ: some getters return the first
 * match or a fallback such as "无", others concatenate every match, and getcolor keeps the last.
 */
package com.garrofen.acscan.util;

import java.io.Serializable;
import java.util.ArrayList;

public class ProductInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	public enum ProductStatus {
		NotActive,Active,Recalled;
		
		/**
		 * Only indexes past the end are clamped to 0, so enumFromInt(5) gives NotActive; a
		 * negative index still reaches values()[index] and throws ArrayIndexOutOfBoundsException.
		 */
		public static ProductStatus enumFromInt(int index) {
			if (index > ProductStatus.values().length - 1) {
				index = 0;
			}
			return ProductStatus.values()[index];
		}
	}

	public static enum _TagType {
		UnKnown, Normal, Coating, Chip;

		/**
		 * Same clamping as ProductStatus: enumFromInt(4) returns UnKnown.
		 */
		public static _TagType enumFromInt(int index) {
			if (index > _TagType.values().length - 1) {
				index = 0;
			}
			return _TagType.values()[index];
		}

	}

	public ProductStatus status;
	public String statusDesc;
	public String CommentLevel = "";
	public String BestComment = "";
	public ActivityInfo ActivityInfo = new ActivityInfo();
	public ImageTextInfo ImageTextInfo = new ImageTextInfo();
	public VendorIntro _VendorIntro = new VendorIntro();
	public SaleInfo _saleinfo = new SaleInfo();
	public GraphicIntro _graphicIntro = new GraphicIntro();
	public ArrayList<ProductInfoItem> items;
	public _TagType tagType;
	public int IDType;
	public int Status;
	public int Result;
	public int provienceid;
	public int authid;
	public int vendorid;
	public long typeid;
	public long productid;
	public String CoatCode = "";
	public String orgname = "";
	public String color = "";
	public String tagposition = "";
	public int inspectid;
	public String inspectcode = "";
	public int getInspectid() {
		return inspectid;
	}

	public void setInspectid(int inspectid) {
		this.inspectid = inspectid;
	}

	public String getInspectcode() {
		return inspectcode;
	}

	public void setInspectcode(String inspectcode) {
		this.inspectcode = inspectcode;
	}

	public String mcode = "";
	public int CategoryType;

	public String isver = "";

	public String getMcode() {
		return mcode;
	}

	public void setMcode(String mcode) {
		this.mcode = mcode;
	}

	public String[] ProdPics;

	public ArrayList<ExInfo> exInfo = new ArrayList<ExInfo>();
	/**
	 * Entries with key, text, value, url, type and color that most getters below search, and that
	 * ListViewAdapterUpload renders as rows.
	 */
	public ArrayList<BaseInfo> BaseInfo = new ArrayList<BaseInfo>();
	// 基本信息
	public ArrayList<ProductInfoItem> ProductInfo = new ArrayList<ProductInfoItem>();
	public int TagType;
	public int SaleFlag;
	public String json;
	public ArrayList<String> chineseurl = new ArrayList<String>();

	public ArrayList<String> InspectReportUrl = new ArrayList<String>();

	public ArrayList<String> otherFile = new ArrayList<String>();

	/**
	 * Joins "text:value" pairs with "υ": non-LabelProof entries first, then LabelProof entries,
	 * then a "检验字体颜色:" pair with the color of each StatusDesc entry. The trailing separator is
	 * cut, so entries A=x and LabelProof P=u give "A:xυP:u", and an empty list gives "".
	 */
	public String getinfo() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if(!"LabelProof".equals(BaseInfo.get(i).key))
			  _sb.append(BaseInfo.get(i).text+":"+BaseInfo.get(i).value+"υ");
		}
		for (int i = 0; i < BaseInfo.size(); i++) {
			if("LabelProof".equals(BaseInfo.get(i).key))
				  _sb.append(BaseInfo.get(i).text+":"+BaseInfo.get(i).value+"υ");
		}
		for(int i=0;i<BaseInfo.size();i++)
		{
			if("StatusDesc".equals(BaseInfo.get(i).key))
			{
				_sb.append("检验字体颜色:"+BaseInfo.get(i).color+"υ");
			}
		}
		return _sb.length()>=1?_sb.substring(0, _sb.length()-1):"";
	}
	public String getcolor()
	{
		// Keeps the color of the last StatusDesc entry, and turns a null color into an empty
		// string.
		String colors="";
		for(int i=0;i<BaseInfo.size();i++)
		{
			if("StatusDesc".equals(BaseInfo.get(i).key))
			{
				colors=BaseInfo.get(i).color;
			}
		}
		if(colors==null)
		{
			colors="";
		}
		return colors;
	}
	/**
	 * Concatenates the values of every ProductName entry with no separator; returns an empty
	 * string when there are none.
	 */
	public String getProductname() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("ProductName".equals(BaseInfo.get(i).key))
				_sb.append(BaseInfo.get(i).value);
		}
		return _sb.toString();
	}

	/**
	 * getImage and getImageUrl both concatenate every LabelProof value with no separator.
	 */
	public String getImage() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("LabelProof".equals(BaseInfo.get(i).key))
				_sb.append(BaseInfo.get(i).value);
		}
		return _sb.toString();
	}

	public String getImageUrl() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("LabelProof".equals(BaseInfo.get(i).key))
				_sb.append(BaseInfo.get(i).value);
		}
		return _sb.toString();
	}

	/**
	 * Matches on the display text "商品图片", not on a key.
	 */
	public String getImageTextUrl() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("商品图片".equals(BaseInfo.get(i).text))
				_sb.append(BaseInfo.get(i).value);
		}
		return _sb.toString();
	}

	public String getGoodsImage() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("MultiLabelProof".equals(BaseInfo.get(i).key))
				_sb.append(BaseInfo.get(i).url);
		}
		return _sb.toString();
	}

	/**
	 * Appends each non-LabelProof entry as "text:value" plus two spaces, keeping the trailing
	 * spaces.
	 */
	public String getStatus() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if (!"LabelProof".equals(BaseInfo.get(i).key))
				_sb.append(BaseInfo.get(i).text + ":" + BaseInfo.get(i).value
						+ "  ");
		}
		return _sb.toString();
	}

	public String Checkstatus() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("StatusDesc".equals(BaseInfo.get(i).key))
				_sb.append(BaseInfo.get(i).value);
		}
		return _sb.toString();
	}

	/**
	 * Unlike getcolor, a null color here is appended by StringBuffer as the text "null".
	 */
	public String CheckstatusColor() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("StatusDesc".equals(BaseInfo.get(i).key))
				_sb.append(BaseInfo.get(i).color);
		}
		return _sb.toString();
	}

	/**
	 * Returns the first Count entry's value, or "无" when there is none; getstatusdesc and
	 * getMproff follow the same first-match pattern.
	 */
	public String getCount() {
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("Count".equals(BaseInfo.get(i).key)) {
				return BaseInfo.get(i).value;
			}
		}
		return "无";
	}

	public String getstatusdesc() {

		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("StatusDesc".equals(BaseInfo.get(i).key)) {
				return BaseInfo.get(i).value;
			}
		}

		return "无";
	}

	public String getMproff() {
		for (int i = 0; i < BaseInfo.size(); i++) {
			if ("MultiLabelProof".equals(BaseInfo.get(i).key)) {
				return BaseInfo.get(i).url;
			}
		}
		return "";
	}

	/**
	 * For each ProductInfoItem, only the first ExpireDate value in its data is appended, so two
	 * dated items give both strings back to back; getShelfLife and getProductDate work the same
	 * way.
	 */
	public String getExpireDate() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < ProductInfo.size(); i++) {
			ProductInfoItem pdt = ProductInfo.get(i);
			ArrayList<BaseInfo> dArrayList = pdt.data;
			for (int z = 0; z < dArrayList.size(); z++) {
				if ("ExpireDate".equals(dArrayList.get(z).key)) {
					_sb.append(dArrayList.get(z).value);
					break;
				}
			}
		}
		return _sb.toString();
	}

	public String getShelfLife() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < ProductInfo.size(); i++) {
			ProductInfoItem pdt = ProductInfo.get(i);
			ArrayList<BaseInfo> dArrayList = pdt.data;
			for (int z = 0; z < dArrayList.size(); z++) {
				if ("ShelfLife".equals(dArrayList.get(z).key)) {
					_sb.append(dArrayList.get(z).value);
					break;
				}
			}
		}
		return _sb.toString();
	}

	public String getProductDate() {
		StringBuffer _sb = new StringBuffer();
		for (int i = 0; i < ProductInfo.size(); i++) {
			ProductInfoItem pdt = ProductInfo.get(i);
			ArrayList<BaseInfo> dArrayList = pdt.data;
			for (int z = 0; z < dArrayList.size(); z++) {
				if ("ProductDate".equals(dArrayList.get(z).key)) {
					_sb.append(dArrayList.get(z).value);
					break;
				}
			}
		}
		return _sb.toString();
	}

	/**
	 * Returns the value of the first entry, across all items in order, whose display text equals
	 * the argument. It returns "" when nothing matches or ProductInfo is null or empty; an entry
	 * with a null text throws NullPointerException.
	 */
	public String getinfo(String text) {

		if (ProductInfo != null && ProductInfo.size() > 0) {
			ProductInfoItem infoItem = null;
			for (int i = 0; i < ProductInfo.size(); i++) {
				infoItem = ProductInfo.get(i);

				for (int k = 0; k < infoItem.data.size(); k++) {
					if (infoItem.data.get(k).text.equals(text)) {
						return infoItem.data.get(k).value;
					}
				}
			}
		} else {
			return "";
		}
		return "";
	}

	@Override
	public String toString() {
		return "ProductInfo [status=" + status + ", statusDesc=" + statusDesc
				+ ", items=" + items + ", tagType=" + tagType + ", IDType="
				+ IDType + ", Status=" + Status + ", Result=" + Result
				+ ", provienceid=" + provienceid + ", authid=" + authid
				+ ", vendorid=" + vendorid + ", typeid=" + typeid
				+ ", productid=" + productid + ", CoatCode=" + CoatCode
				+ ", orgname=" + orgname + ", color=" + color
				+ ", tagposition=" + tagposition + ", inspectid=" + inspectid
				+ ", inspectcode=" + inspectcode + ", mcode=" + mcode
				+ ", exInfo=" + exInfo + ", BaseInfo=" + BaseInfo
				+ ", ProductInfo=" + ProductInfo + ", TagType=" + TagType
				+ ", SaleFlag=" + SaleFlag + ", json=" + json + ", chineseurl="
				+ chineseurl + ", InspectReportUrl=" + InspectReportUrl
				+ ", otherFile=" + otherFile + "]";
	}
}
