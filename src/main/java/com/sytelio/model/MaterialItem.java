package com.sytelio.model;

/**
 * A material from the server. The list gives id and thumbnail, the detail gives id and video.
 */
public class MaterialItem {
	
	public int material_id;
	private String thumbnail;
	private String video;
	private boolean tick;
	public void setMaterial_id(int material_id) {
		this.material_id = material_id;
	}
	public String getThumbnail() {
		return thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	public String getVideo() {
		return video;
	}
	public void setVideo(String video) {
		this.video = video;
	}
	public boolean isTick() {
		return tick;
	}
	public void setTick(boolean tick) {
		this.tick = tick;
	}
}
