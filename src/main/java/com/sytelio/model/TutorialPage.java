/*
 * Holds one tutorial page: an integer id and three image strings, one for each language variant
 * (En, Cn, Tw); the fields are public and also reachable through plain getters and setters that do
 * no checks.
 */
package com.sytelio.model;

public class TutorialPage {
	public int tutorial_id;
	public String imageEn;	
	public String imageCn;
	public String imageTw;
	
	
	public int getTutorial_id() {
		return tutorial_id;
	}
	public void setTutorial_id(int tutorial_id) {
		this.tutorial_id = tutorial_id;
	}
	public String getImageEn() {
		return imageEn;
	}
	public void setImageEn(String imageEn) {
		this.imageEn = imageEn;
	}
	public String getImageCn() {
		return imageCn;
	}
	public void setImageCn(String imageCn) {
		this.imageCn = imageCn;
	}
	public String getImageTw() {
		return imageTw;
	}
	public void setImageTw(String imageTw) {
		this.imageTw = imageTw;
	}	
	
}
