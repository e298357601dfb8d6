/*
 * Plain bean for one material category: an integer id, a name in three language variants (en,
 * zhtw, zhcn), a thumbnail string and a material count, each read and written through a getter and
 * setter that does no checks.
 */
package com.sytelio.model;

public class MaterialCategoryList {
	
	private int category_id;
	private String name_en;
	private String name_zhtw;
	private String name_zhcn;
	private String thumbnail;
	/**
	 * Holds whatever count is set; nothing here ties it to the size of any list.
	 */
	private int material_count;
	public int getCategory_id() {
		return category_id;
	}
	public void setCategory_id(int category_id) {
		this.category_id = category_id;
	}
	public String getName_en() {
		return name_en;
	}
	public void setName_en(String name_en) {
		this.name_en = name_en;
	}
	public String getName_zhtw() {
		return name_zhtw;
	}
	public void setName_zhtw(String name_zhtw) {
		this.name_zhtw = name_zhtw;
	}
	public String getName_zhcn() {
		return name_zhcn;
	}
	public void setName_zhcn(String name_zhcn) {
		this.name_zhcn = name_zhcn;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public int getMaterial_count() {
		return material_count;
	}
	public void setMaterial_count(int material_count) {
		this.material_count = material_count;
	}

}
