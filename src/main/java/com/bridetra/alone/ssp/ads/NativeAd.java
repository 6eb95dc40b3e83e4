/*
 * Holds the text, image and click fields of one native ad. The two tracker setters take JSON array
 * text and split it into String arrays, which are read back through the getters ending in "2".
 * Plain fields are public and also reachable through getters and setters.
 */
package com.bridetra.alone.ssp.ads;

import java.io.Serializable;

import org.json.JSONArray;

/**
 * 原生广告参数
 *
 */
public class NativeAd implements Serializable{

	public String clk;
	public String clktracker;	//点击监测地址JsonArray		
	public String ctatext;
	public String iconimage;
	public String imptracker;
	public String mainimage;
	public String text;
	public String title;
	private String[] clktrackerUrls;	//点击监测JsonArray解析后的String数组
	private String[] imptrackerUrls;

	public String getClk() {
		return clk;
	}

	/**
	 * Returns null until setClktracker has parsed a non-empty array.
	 */
	public String[] getClktracker2() { return clktrackerUrls; }

	public String getCtatext() {return ctatext;}

	public String getIconimage() {
		return iconimage;
	}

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

	public void setClk(String clk) {
		this.clk = clk;
	}

	/**
	 * For example, "[\"a\",\"b\"]" yields an array of two URLs. An empty array keeps the earlier
	 * result. Null or malformed text throws inside JSONArray, and that error is caught and
	 * printed, never thrown to the caller.
	 */
	public void setClktracker(String clktracker) {
	    try{
            JSONArray jarray = new JSONArray(clktracker);
            if(jarray.length()>0){
                clktrackerUrls = new String[jarray.length()];
                for (int i = 0; i < jarray.length(); i++) {
                    clktrackerUrls[i] = jarray.getString(i);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

	public void setCtatext(String ctatext) {
		this.ctatext = ctatext;
	}

	public void setIconimage(String iconimage) {
		this.iconimage = iconimage;
	}

	/**
	 * Works the same way as setClktracker, for impression URLs. A failed parse keeps any earlier
	 * array, so a caller cannot tell failure from success.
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

	/** Called when the placer drops the ad; an ADX ad holds no views or connections to release. */
	public void destroy() {
	}
}
