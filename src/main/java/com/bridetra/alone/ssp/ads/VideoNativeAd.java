/*
 * Holds the fields of one video native ad: text, images, click target, video URL and duration.
 * Unlike NativeAd, the click tracker is kept as raw text, and only the impression tracker is
 * parsed into a String array.
 */
package com.bridetra.alone.ssp.ads;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 视频广告参数
 *
 */
public class VideoNativeAd implements Serializable{

	public String clk;
	public String clktracker;
	public String ctatext;
	public String iconimage;
	public String imptracker;
	public String mainimage;
	public String text;
	public String title;
	/**
	 * This is a boxed Integer, so it stays null when no duration was set.
	 */
	public Integer videoDuration;
	public String videoUrl;
	private String[] imptrackerUrls;

	public String getClk() {
		return clk;
	}

	public String getClktracker() {
		return clktracker;
	}

	public String getCtatext() {
		return ctatext;
	}

	public String getIconimage() {
		return iconimage;
	}

	/**
	 * Returns null until setImptracker has parsed a non-empty JSON array.
	 */
	public String[] getImptracker2() {
		return imptrackerUrls;
	}

	public String getMainimage() {
		return mainimage;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public Integer getVideoDuration() {
		return videoDuration;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setClk(String clk) {
		this.clk = clk;
	}

	public void setClktracker(String clktracker) {
		this.clktracker = clktracker;
	}

	public void setCtatext(String ctatext) {
		this.ctatext = ctatext;
	}

	public void setIconimage(String iconimage) {
		this.iconimage = iconimage;
	}

	/**
	 * Each array entry becomes one URL string. An empty array, null input or unparseable text
	 * leaves imptrackerUrls unchanged, and the error is only printed.
	 */
	public void setImptracker(String imptracker) {
	    try{
            JSONArray jarray = new JSONArray(imptracker);
            if(jarray.length()>0){
                imptrackerUrls = new String[jarray.length()];
                for (int i = 0; i < jarray.length(); i++) {
                    imptrackerUrls[i] = jarray.getString(i);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
	}

	public void setMainimage(String mainimage) {
		this.mainimage = mainimage;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setVideoDuration(Integer videoDuration) {
		this.videoDuration = videoDuration;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
}
